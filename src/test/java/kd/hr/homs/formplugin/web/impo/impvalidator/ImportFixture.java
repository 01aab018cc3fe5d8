package kd.hr.homs.formplugin.web.impo.impvalidator;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.plugin.ImportLogger;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.form.plugin.impt.ImportBillData;
import kd.hr.haos.business.service.adminorg.bean.Pair;
import kd.hr.haos.common.model.CoopInfoModel;
import kd.hr.homs.business.service.utils.OrgChgUtil;
import kd.hr.homs.formplugin.web.impo.MultiSheetImportHelper;
import kd.hr.homs.formplugin.web.impo.importdata.MultiSheetRowData;
import kd.hr.homs.formplugin.web.impo.impvalidator.ext.BatchExtendValidator;
import standin.Host;
import standin.Meta;
import standin.Store;
import standin.Values;

/**
 * Runs the rows of a scenario's "import" section through ImportValidationService, with the model filled
 * as the import's validator fills it, and keeps the messages logged per sheet and row.
 */
final class ImportFixture {

    private final ImportValidationModel model = new ImportValidationModel();

    private final Map<String, ImportLogger> loggers = new HashMap<>();

    ImportFixture(String scenario, List<BatchExtendValidator> extensions) throws IOException {
        Host.run(Path.of(scenario));
        JSONObject imp = Host.scenario().getJSONObject("import");
        model.setOrg(imp.getLongValue("org"));
        model.setOrgName(imp.getString("orgName"));
        model.setEffDate(Values.parseDate(imp.getString("effDate")));
        model.setChangeTypeInfo(ImportValidationHelper.queryBaseDataInfo("haos_orgchangetype", "id,name", model.getOrg(), false));
        ImportValidationHelper.constructApplyingChgInfos(model.applyingOrgNumbers, model.applyingOrgNameUnderParent, model.applyingChgTypeOrgMap,
            model.billNoOrgMap, model.applyingChgOrgMap, model.inWayOrgBoIdMap);
        ImportValidationHelper.constructFutureOrgInfo(model.futureChgOrgMap, model.futureOrgNames, model.futureOrgNumbers, model.futureNumber2ChgOrgMap);
        ImportValidationHelper.orgTypeAndTypeStdMap(model.orgTypeAndTypeStdMap, model.orgTypeStdIdAndTypeNameMap, new HashMap<>(), model.getOrg());
        List<MultiSheetRowData> rows = new ArrayList<>();
        Set<Long> orgIds = new HashSet<>();
        Set<Long> parentIds = new HashSet<>();
        Set<String> numbers = new HashSet<>();
        for (Object spec : imp.getJSONArray("rows")) {
            MultiSheetRowData row = row((JSONObject) spec);
            rows.add(row);
            register(row, orgIds, parentIds, numbers);
        }
        model.curBatchNewNumberExistInDb.putAll(ImportValidationHelper.queryExistNumber(numbers));
        model.curBatchUnderParentOrgNameSetMap = ImportValidationHelper.queryExistName(model.newAddOrgNumberNamePairMap.keySet().stream()
            .map(Pair::getValue).collect(Collectors.toSet()), model.getEffDate());
        model.curBatchChgOrgInfoInDB = ImportValidationHelper.batchQueryOrgInfoByIds(orgIds);
        model.curBatchOrgChildrenMap = ImportValidationHelper.queryChildrenOrgSpecInfo(orgIds);
        model.setEntity2BaseData(MultiSheetImportHelper.getBaseDataIdsByHrOrgBuID(MultiSheetImportHelper.baseDataEntityType, model.getOrg()));
        model.parentBoIdToDyn.putAll(ImportValidationHelper.queryAdminOrgByBoId(parentIds));

        ImportCommonValidator common = new ImportCommonValidator(new OrgCoopRelLoopValidator(), new Org4LayerModelValidator());
        Map<String, IValidator<ImportValidationModel>> validators = Map.of(
            "homs_batchorgentityadd", new OrgAddImportValidator(common, extensions),
            "homs_batchorgentityparent", new ParentChgImportValidator(common, extensions),
            "homs_batchorgentityinfo", new OrgInfoChgImportValidator(common, extensions),
            "homs_batchorgentitydisab", new DisableChgImportValidator(common, extensions),
            "homs_batchorgmerge", new MergeOrgImportValidator(common, extensions),
            "homs_batchorgsplit", new SplitOrgImportValidator(common, extensions));
        new ImportValidationService(rows, model, loggers, validators, new Object()).validate();
    }

    /** The messages logged for a row of a sheet, in order. */
    List<String> messages(String sheet, int row) {
        List<ImportLogger.ImportLog> logs = loggers.get(sheet).getLogCache().getOrDefault(row, List.of());
        return logs.stream().map(ImportLogger.ImportLog::getMessage).collect(Collectors.toList());
    }

    /** A row from {"sheet", "row", "op": converted values (references as pks), "raw": Excel cells}. */
    private MultiSheetRowData row(JSONObject spec) {
        String sheet = spec.getString("sheet");
        JSONObject op = spec.getJSONObject("op");
        DynamicObject entity = Store.fromJson(Meta.type(sheet), op);
        // The orgs of a multi-org cell are held as org records, as the import resolves them.
        for (IDataEntityProperty property : entity.getDynamicObjectType().getProperties()) {
            if (property instanceof MulBasedataProp && op.containsKey(property.getName())) {
                DynamicObjectCollection orgs = new DynamicObjectCollection();
                op.getJSONArray(property.getName()).forEach(pk -> orgs.add(Store.loadRef("haos_adminorgdetail", pk)));
                entity.set(property.getName(), orgs);
            }
        }
        JSONObject cells = new JSONObject(Map.of("data", new JSONObject(Map.of(sheet, spec.getJSONObject("raw")))));
        ImportLogger logger = loggers.computeIfAbsent(sheet, key -> new ImportLogger());
        return new MultiSheetRowData(sheet, entity, new ImportBillData(cells), spec.getInteger("row"), logger);
    }

    /** What the import's validator records of a row before the checks run. */
    private void register(MultiSheetRowData row, Set<Long> orgIds, Set<Long> parentIds, Set<String> numbers) {
        DynamicObject op = row.getOpEntity();
        String sheet = row.getMainEntity();
        ImportValidationModel.rowData.set(row);
        for (String field : List.of("adminorg", "parentorg", "aftermerge_org", "beforesplit_org")) {
            if (op.getDynamicObject(field) != null) {
                orgIds.add(op.getLong(field + ".id"));
            }
        }
        for (String field : List.of("beforemerge_org", "aftersplit_org")) {
            if (op.containsProperty(field)) {
                op.getDynamicObjectCollection(field).forEach(org -> orgIds.add(org.getLong("id")));
            }
        }
        if (op.getDynamicObject("parentorg") != null) {
            parentIds.add(op.getLong("parentorg.id"));
        }
        if ("homs_batchorgentityadd".equals(sheet)) {
            numbers.add(op.getString("number"));
            model.newAddOrgNumberNamePairMap.put(new Pair<>(op.getString("number"), op.getLocaleString("name").getLocaleValue()), row);
        }
        String number = ImportValidationHelper.getCurOrgNumber(model);
        String parentNumber = ImportValidationHelper.getParentOrgNumber(model);
        if (number != null) {
            model.curExcelOrgCache.put(number, row);
        }
        if ("homs_batchorgentitydisab".equals(sheet)) {
            model.stopUseOrgInCurExcel.add(op.getLong("adminorg.id"));
            model.getCachedStopUseRowData().add(row);
        } else if (number != null && parentNumber != null && !sheet.contains("merge") && !sheet.contains("split")) {
            model.getParentNumberAndChildrenNumberMapInExcel().computeIfAbsent(parentNumber, key -> new HashSet<>()).add(number);
            if (!"homs_batchorgentityinfo".equals(sheet)) {
                CoopInfoModel<String> relation = new CoopInfoModel<>();
                relation.setOrg(number);
                relation.setCoopOrg(parentNumber);
                relation.setBsed(model.getEffDate());
                relation.setBsled(OrgChgUtil.getDefaultBsled());
                model.curExcelAffiliationRelInfos.computeIfAbsent(number, key -> new ArrayList<>()).add(relation);
            }
        }
        ImportValidationModel.rowData.remove();
    }
}
