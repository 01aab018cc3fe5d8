package kd.hr.homs.formplugin.web.impo;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.cache.AppCache;
import kd.bos.entity.cache.IAppCache;
import kd.bos.entity.plugin.ImportLogger;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.IBasedataField;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.entity.property.MuliLangTextProp;
import kd.bos.form.plugin.impt.ImportBillData;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.homs.business.service.helper.AdminOrgBatchChgHelper;
import kd.hr.homs.formplugin.web.impo.importdata.BaseDataQueryDesc;
import kd.hr.homs.formplugin.web.impo.importdata.MultiEntityCallOp;
import kd.hr.homs.formplugin.web.impo.importdata.MultiSheetRowData;
import kd.hr.homs.formplugin.web.impo.impvalidator.OrgMultiSheetImportValidator;
import kd.hr.hrcs.formplugin.web.imports.MultiEntityImportProcess;

/**
 * The process plug-in that ImportStartPlugin names to the import page hrcs_multientityimptstart. It turns each
 * uploaded row into an object of its sheet's entity, lets one OrgMultiSheetImportValidator check every batch of the
 * import, saves the rows that pass as entries of the bill and leaves the outcome in the bill app's cache, where
 * ImportStartPlugin.closedCallBack looks for it.
 */
public class MultiSheetImportProcessPlugin implements MultiEntityImportProcess {

    /** The org columns that the validators resolve against the new orgs of the import and report themselves. */
    private static final Set<String> NEW_ORG_COLUMNS = Set.of("parentorg", "aftermerge_org", "beforesplit_org");

    /** One validator for the whole import: it keeps the rows of every batch until the final checks. */
    private final OrgMultiSheetImportValidator validator = new OrgMultiSheetImportValidator();

    /** The bill's parameters as the validator reads them, built on the first batch. */
    private JSONObject params;

    @Override
    public void importBatch(Map<String, List<ImportBillData>> batch, Map<String, ImportLogger> loggers, Map<String, Object> customParams) {
        List<MultiSheetRowData> rows = new ArrayList<>();
        batch.forEach((sheet, sheetRows) -> rows.addAll(toRowData(sheet, sheetRows, loggers.get(sheet))));
        validator.doValidate(rows, loggers, params(customParams));
    }

    @Override
    public void afterImport(Map<String, ImportLogger> loggers, Map<String, Object> customParams) {
        JSONObject importParams = params(customParams);
        List<MultiSheetRowData> disableRows = validator.finalStopUseChgValidate(loggers, importParams);
        List<MultiSheetRowData> otherRows = validator.finalTobeDisabledValidate(loggers, importParams);
        boolean saved = save(loggers, disableRows) | save(loggers, otherRows);
        IAppCache appCache = AppCache.get(MetadataServiceHelper.getDataEntityType("homs_orgbatchchgbill").getAppId());
        appCache.put("homs_orgbatchchgbill_import_succeed", saved);
        appCache.put("homs_orgbatchchgbill_import_success_batchnos", importParams.getLong("importbatch"));
    }

    /**
     * The bill hands its effective date as a Date and no batch number; the validator reads the date as
     * "yyyy-MM-dd" text from a JSONObject, and marks the rows it completes with the import's batch number.
     */
    private JSONObject params(Map<String, Object> customParams) {
        if (params == null) {
            params = new JSONObject(new HashMap<>(customParams));
            params.put("effDate", HRDateTimeUtils.format((Date) customParams.get("effDate"), "yyyy-MM-dd"));
            params.put("importbatch", ORM.create().genLongId("homs_batchorgentity"));
        }
        return params;
    }

    /** Saves the rows with no message, one save per sheet; tells whether any row was saved. */
    private static boolean save(Map<String, ImportLogger> loggers, List<MultiSheetRowData> rows) {
        MultiEntityCallOp.callOpSave(loggers, operation -> rows.stream()
                .collect(Collectors.groupingBy(MultiSheetRowData::getMainEntity, LinkedHashMap::new,
                        Collectors.mapping(MultiSheetRowData::getOpEntity, Collectors.toList())))
                .values().stream().map(entities -> operation.localInvokeOperation("save", entities.toArray(new DynamicObject[0])))
                .collect(Collectors.toList()), rows);
        return rows.stream().anyMatch(row -> !loggers.get(row.getMainEntity()).getLogCache().containsKey(row.getRownum()));
    }

    /** The rows of a sheet as objects of the sheet's entity. */
    @SuppressWarnings("unchecked")
    private static List<MultiSheetRowData> toRowData(String sheet, List<ImportBillData> sheetRows, ImportLogger logger) {
        MainEntityType type = MetadataServiceHelper.getDataEntityType(sheet);
        List<MultiSheetRowData> rows = new ArrayList<>(sheetRows.size());
        for (ImportBillData billData : sheetRows) {
            DynamicObject opEntity = new DynamicObject(type);
            // Each sheet stands for one change type; the validator fills it again on the rows it completes, which
            // merge and split rows are not.
            opEntity.set("changetype", AdminOrgBatchChgHelper.getChangeTypeByEntityName(sheet));
            JSONObject cells = cells(billData, sheet);
            for (IDataEntityProperty property : type.getProperties()) {
                Object cell = cells.get(property.getName());
                if (cell == null || property instanceof IBasedataField) {
                    continue;
                }
                if (property instanceof MuliLangTextProp) {
                    LocaleString text = new LocaleString();
                    ((Map<String, Object>) cell).forEach((lang, value) -> text.setItem(lang, String.valueOf(value)));
                    opEntity.set(property, text);
                } else {
                    opEntity.set(property, cell);
                }
            }
            rows.add(new MultiSheetRowData(sheet, opEntity, billData, billData.getStartIndex(), logger));
        }
        for (IDataEntityProperty property : type.getProperties()) {
            if (property instanceof IBasedataField) {
                setBaseData(property, rows);
            }
        }
        return rows;
    }

    /**
     * Resolves a base-data column of the rows by the numbers in its cells (comma-separated in a multi-value column):
     * one query for the column, current versions only where the base data keeps versions. A number that matches
     * nothing fails its row, except in the columns the validators resolve against new orgs (NEW_ORG_COLUMNS and the
     * multi-value merge and split columns), which they report themselves.
     */
    private static void setBaseData(IDataEntityProperty property, List<MultiSheetRowData> rows) {
        String field = property.getName();
        String baseEntity = ((IBasedataField) property).getBaseEntityId();
        BaseDataQueryDesc desc = property instanceof MulBasedataProp
                ? new BaseDataQueryDesc((MulBasedataProp) property, "number", Sets.newHashSet("id", "number"))
                : new BaseDataQueryDesc((BasedataProp) property, "number");
        Set<String> numbers = new HashSet<>();
        rows.forEach(row -> numbers.addAll(numbers(row, field)));
        desc.setImportValues(numbers);
        if (MetadataServiceHelper.getDataEntityType(baseEntity).getProperty("iscurrentversion") != null) {
            desc.putWhere("iscurrentversion", "1");
        }
        QFilter[] filters = desc.getQFilters();
        if (filters == null) {
            return;
        }
        Map<String, DynamicObject> byNumber = new HashMap<>();
        for (DynamicObject record : new HRBaseServiceHelper(baseEntity).loadDynamicObjectArray(filters)) {
            byNumber.putIfAbsent(record.getString("number"), record);
        }
        for (MultiSheetRowData row : rows) {
            List<DynamicObject> records = numbers(row, field).stream().map(byNumber::get).filter(Objects::nonNull)
                    .collect(Collectors.toList());
            if (property instanceof MulBasedataProp) {
                // The orgs of a multi-value column are held as the records themselves, as the validators read them.
                DynamicObjectCollection collection = new DynamicObjectCollection();
                collection.addAll(records);
                row.getOpEntity().set(field, collection);
            } else if (!records.isEmpty()) {
                row.getOpEntity().set(field, records.get(0));
            } else if (!numbers(row, field).isEmpty() && !NEW_ORG_COLUMNS.contains(field)) {
                // Logged as the validators log their messages: a logged row is not saved.
                row.getImportLogger().log(row.getRownum(), ResManager.loadKDString("%s已停用或不存在，请修改",
                        "MultiEntityQueryBaseData_2", "odc-homs-formplugin", property.getDisplayName().getLocaleValue()));
            }
        }
    }

    /** The numbers in a row's base-data cell. */
    private static List<String> numbers(MultiSheetRowData row, String field) {
        JSONObject cell = cells(row.getBillData(), row.getMainEntity()).getJSONObject(field);
        String number = cell == null ? null : cell.getString("number");
        return number == null ? List.of() : Arrays.asList(number.split(","));
    }

    /** A row's cells by field key. */
    private static JSONObject cells(ImportBillData billData, String sheet) {
        return billData.getData().getJSONObject("data").getJSONObject(sheet);
    }
}
