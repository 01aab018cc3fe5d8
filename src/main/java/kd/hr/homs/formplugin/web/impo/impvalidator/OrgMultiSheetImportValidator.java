/*
 * Validates the rows of a multi-sheet import of organization batch changes (add, parent change,
 * info change, disable, merge, split) and completes the rows that pass so they can be saved on the
 * bill. doValidate builds a shared ImportValidationModel once and bulk-loads what each batch
 * needs. It runs cross-row checks such as repeated numbers, repeated names under one parent and
 * one change type per org, then moves every row out of the batch into two instance caches.
 * finalStopUseChgValidate and finalTobeDisabledValidate, called after the last batch, run the
 * per-sheet validators inline or on a shared pool, add a parent check for new orgs and drop rows
 * that gained log entries. They then fill back-end fields, history versions, display indexes and
 * extension fields on the rest. The model, the caches, maxIndexUnderOrgMap and a thread-local
 * current row are shared across these steps, so one instance must serve one whole import.
 */
package kd.hr.homs.formplugin.web.impo.impvalidator;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.text.ParseException;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.Future;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.ILocaleValue;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.plugin.ImportLogger;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.entity.property.MuliLangTextProp;
import kd.bos.extplugin.PluginProxy;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.ORM;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.threads.ThreadPool;
import kd.bos.threads.ThreadPools;
import kd.hr.haos.business.service.adminorg.AdminOrgHisServiceHelper;
import kd.hr.haos.business.service.adminorg.bean.Pair;
import kd.hr.haos.business.util.NameSeparatorTipsUtil;
import kd.hr.haos.business.util.PatternUtil;
import kd.hr.haos.common.constants.MultiLangEnum;
import kd.hr.haos.common.constants.TeamCoopRelConstants;
import kd.hr.haos.common.constants.masterdata.AdminOrgConstants;
import kd.hr.haos.common.model.CoopInfoModel;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.homs.business.service.batcheffect.QueryHelper;
import kd.hr.homs.business.service.ext.function.DefaultOrgBatchBillServiceExtend;
import kd.hr.homs.business.service.helper.AdminOrgBatchChgHelper;
import kd.hr.homs.business.service.utils.OrgChgUtil;
import kd.hr.homs.common.constants.batchchg.OrgBatchChgBillConstants;
import kd.hr.homs.common.constants.impo.ImportConstants;
import kd.hr.homs.common.model.CalibratorBean;
import kd.hr.homs.formplugin.web.impo.MultiSheetImportHelper;
import kd.hr.homs.formplugin.web.impo.importdata.MultiSheetRowData;
import kd.hr.homs.formplugin.web.impo.impvalidator.ext.BatchExtendValidator;
import kd.hr.homs.formplugin.web.impo.impvalidator.ext.DefaultImportValidatorExtend;
import kd.hr.homs.formplugin.web.impo.impvalidator.ext.IImportValidatorExtend;
import kd.hrmp.hbpm.common.constants.PositionConstants;
import kd.sdk.odc.homs.service.IOrgBatchBillServiceExtend;

public class OrgMultiSheetImportValidator implements ImportValidator {
    private static final Log LOG = LogFactory.getLog(OrgMultiSheetImportValidator.class);
    /**
     * Batches of at least this many rows are split across pool tasks by multiThreadValidate;
     * smaller ones run on the caller's thread, e.g. 99 rows stay single-threaded and 100 rows use
     * two tasks.
     */
    private static final Integer MULTI_THREAD_THRESHOLD = 100;
    /**
     * Static, so every instance of this validator submits to the same pool; multiThreadValidate
     * never submits more than four tasks per batch.
     */
    private static ThreadPool threadPool = ThreadPools.newCachedThreadPool("OrgMultiSheetImportValidatorThreadPool", 1, 4);
    /**
     * The same monitor object is handed to every ImportValidationService, whether it runs inline
     * or on the pool, so all slices of one validation share it.
     */
    final Object lock = new Object();
    /**
     * Next display index to give a new child, keyed by parent org number; it lives on the instance
     * so indexes keep rising across every pass of setFieldsValueForNewAddOrg within one import.
     */
    Map<String, Integer> maxIndexUnderOrgMap = Maps.newHashMapWithExpectedSize(16);
    /**
     * Created once by init and shared by all batches, sheet validators and worker threads.
     */
    private ImportValidationModel importValidationModel;
    /**
     * Sheet entity number to its validator, filled in init and handed whole to every
     * ImportValidationService.
     */
    private Map<String, IValidator<ImportValidationModel>> validatorCache = Maps.newHashMapWithExpectedSize(4);
    /**
     * Guards init so the model is built from the first batch's customParams only; parameters of
     * later batches are not read by init.
     */
    private boolean inited = false;
    /**
     * Property names that setOldOrClearPropValue never copies from the database record; filled
     * lazily before the first completion of passing rows.
     */
    private Set<String> basicCopyIgnoreKeys;
    /**
     * Org type id to the full org type record, filled in init and used to replace each row's
     * adminorgtype reference with the complete record.
     */
    private Map<Long, DynamicObject> orgTypeMap = Maps.newHashMapWithExpectedSize(4);
    /**
     * Disable-sheet rows moved out of every doValidate batch and held until
     * finalStopUseChgValidate validates them together.
     */
    private List<MultiSheetRowData> cachedStopUseRowData = Lists.newArrayListWithCapacity(16);
    /**
     * Rows of every other sheet, held the same way until finalTobeDisabledValidate.
     */
    private List<MultiSheetRowData> cachedAllRowData = Lists.newArrayListWithCapacity(16);
    /**
     * orgNameExistInCurExcelCheck logs a separator message for every name value this reports true
     * for.
     */
    private PatternUtil patternUtil = new PatternUtil();
    /**
     * Supplies the separator list quoted in that message.
     */
    private NameSeparatorTipsUtil nameSeparatorTipsUtil = new NameSeparatorTipsUtil();

    /**
     * Builds the shared model from customParams in a fixed order: change type names, pending and
     * future-dated changes, sheet-to-type map, org types, validators, effective date, then the
     * bill's saved entries. A missing org key becomes the text null and Long.parseLong throws
     * NumberFormatException before anything is set.
     */
    private void init(Map<String, Object> customParams) {
        importValidationModel = new ImportValidationModel();
        // 初始化基本信息
        importValidationModel.setOrg(Long.parseLong(customParams.get("org") + ""));
        // String.valueOf turns a missing org.name into the text null, so the stored name is never
        // a null reference.
        importValidationModel.setOrgName(String.valueOf(customParams.get("org.name")));
        // Change type id to its base data record; validateInChg and validateInChgMergeAndSplit
        // read the display name from it for conflict messages, so every id they look up must be
        // present.
        importValidationModel.setChangeTypeInfo(ImportValidationHelper.queryBaseDataInfo("haos_orgchangetype", "id,name", importValidationModel.getOrg(), false));
        // The result is not assigned, so this call's work lands in the model collections passed
        // in, describing changes already pending elsewhere.
        ImportValidationHelper.constructApplyingChgInfos(importValidationModel.applyingOrgNumbers,
                importValidationModel.applyingOrgNameUnderParent, importValidationModel.applyingChgTypeOrgMap,
                importValidationModel.billNoOrgMap, importValidationModel.applyingChgOrgMap, importValidationModel.inWayOrgBoIdMap);
        // Same pattern for changes scheduled for a future date.
        ImportValidationHelper.constructFutureOrgInfo(importValidationModel.futureChgOrgMap,
                importValidationModel.futureOrgNames, importValidationModel.futureOrgNumbers, importValidationModel.futureNumber2ChgOrgMap);

        // Sheet entity number to change type id; validateInChg and setBackEndFieldsValue look
        // every sheet up here, and merge/split rows compare these ids with
        // OrgBatchChgBillConstants.
        importValidationModel.getEntryNumberChgTypeMap().put("homs_batchorgentityadd", ImportConstants.CHANGE_TYPE_ADD_NEW);
        importValidationModel.getEntryNumberChgTypeMap().put("homs_batchorgentityparent", ImportConstants.CHANGE_TYPE_PARENT);
        importValidationModel.getEntryNumberChgTypeMap().put("homs_batchorgentityinfo", ImportConstants.CHANGE_TYPE_INFO);
        importValidationModel.getEntryNumberChgTypeMap().put("homs_batchorgentitydisab", ImportConstants.CHANGE_TYPE_DISABLE);
        importValidationModel.getEntryNumberChgTypeMap().put("homs_batchorgmerge", ImportConstants.CHANGE_TYPE_MERGE);
        importValidationModel.getEntryNumberChgTypeMap().put("homs_batchorgsplit", ImportConstants.CHANGE_TYPE_SPLIT);

        // Fills orgTypeMap together with the two type-standard maps on the model for the HR org.
        ImportValidationHelper.orgTypeAndTypeStdMap(importValidationModel.orgTypeAndTypeStdMap, importValidationModel.orgTypeStdIdAndTypeNameMap,
                this.orgTypeMap, importValidationModel.getOrg());

        // One common validator instance and one list of extension validators are shared by all six
        // sheet validators.
        ImportCommonValidator importCommonValidator = new ImportCommonValidator(new OrgCoopRelLoopValidator(), new Org4LayerModelValidator());
        List<BatchExtendValidator> extendValidators = getExtendValidator();
        validatorCache.put("homs_batchorgentityadd", new OrgAddImportValidator(importCommonValidator, extendValidators));
        validatorCache.put("homs_batchorgentityparent", new ParentChgImportValidator(importCommonValidator, extendValidators));
        validatorCache.put("homs_batchorgentityinfo", new OrgInfoChgImportValidator(importCommonValidator, extendValidators));
        validatorCache.put("homs_batchorgentitydisab", new DisableChgImportValidator(importCommonValidator, extendValidators));
        validatorCache.put("homs_batchorgmerge", new MergeOrgImportValidator(importCommonValidator, extendValidators));
        validatorCache.put("homs_batchorgsplit", new SplitOrgImportValidator(importCommonValidator, extendValidators));

        // The date must be in yyyy-MM-dd; a ParseException is only logged, so validation goes on
        // without an effective date set here.
        String effDate = (String) customParams.get("effDate");
        try {
            importValidationModel.setEffDate(HRDateTimeUtils.parseDate(effDate, "yyyy-MM-dd"));
        } catch (ParseException e) {
            LOG.error(e);
        }
        // The model receives this very list, so disable rows added by later batches are visible to
        // validators through the model.
        importValidationModel.setCachedStopUseRowData(cachedStopUseRowData);
        try {
            Map<String, Map<String, DynamicObject>> currentBillEntryData = new HashMap<>(8);
            // Saved entries of the bill are grouped by sheet entity name, then by org number, so
            // later checks see orgs already on the bill; any failure, including customParams not
            // being a JSONObject, is logged and leaves currentBillEntryData unset.
            DynamicObject[] dysDb = QueryHelper.loadBillEntry(((JSONObject)customParams).getLong("billid"));
            if (dysDb.length > 0) {
                for (DynamicObject dyDb : dysDb) {
                    long changeType = dyDb.getLong("changetype.id");
                    String entryName = AdminOrgBatchChgHelper.getEntityNameByChangeType(changeType);
                    // 组织编码：数据
                    Map<String, DynamicObject> map = currentBillEntryData.computeIfAbsent(entryName, val -> new HashMap<>(8));
                    // A later entry with the same number replaces the earlier one in its sheet's
                    // map.
                    map.put(dyDb.getString("number"), dyDb);
                }
            }
            importValidationModel.setCurrentBillEntryData(currentBillEntryData);
        } catch (Exception ex) {
            LOG.error(ex);
        }
        // Set even when the date parse or entry load failed, so init never runs twice on one
        // instance.
        inited = true;
    }
    // 获取到所有的扩展校验类
    private List<BatchExtendValidator> getExtendValidator() {
        // Gathers extra validators from every import-validator extension into one list;
        // DefaultImportValidatorExtend is the fallback given to the proxy.
        PluginProxy<IImportValidatorExtend> importValidatorExtendPluginProxy = PluginProxy.create(new DefaultImportValidatorExtend(),
                IImportValidatorExtend.class, "kd.hr.homs.formplugin.web.impo.impvalidator.ext.importvalid");
        List<BatchExtendValidator> batchExtendValidators = Lists.newArrayListWithCapacity(16);
        importValidatorExtendPluginProxy.callReplace(plugin -> {
            LOG.info(String.format("proxy plugin: %s", plugin.getClass()));
            LOG.info("before callReplace getExtendValidator");
            List<BatchExtendValidator> extendValidators = plugin.getExtendValidator();
            // A plugin returning null contributes nothing instead of failing.
            if (extendValidators != null) {
                batchExtendValidators.addAll(extendValidators);
            }
            LOG.info("after callReplace getExtendValidator");
            // The lambda's return value is ignored; only the list it fills matters.
            return null;
        });
        return batchExtendValidators;
    }

    /**
     * Empty batches are ignored. beforeValidateDataProcess moves every row of curBatchData into
     * cachedStopUseRowData or cachedAllRowData through Iterator.remove, so the list must be
     * mutable and is empty when it reaches doValidationAndAfterValidationProcess, which then
     * returns at once. The per-sheet validation and completion of those rows happen when the two
     * final methods are called after the last batch.
     */
    @Override
    public void doValidate(List<MultiSheetRowData> curBatchData, Map<String, ImportLogger> importLoggerMap, Map<String,Object> customParams){
        if (CollectionUtils.isEmpty(curBatchData)) {
            return;
        }
        beforeValidateDataProcess(curBatchData, customParams, importLoggerMap);
        doValidationAndAfterValidationProcess(curBatchData, importLoggerMap, customParams);
    }
    // doValidate和完成前的校验调用的公共代码
    private void doValidationAndAfterValidationProcess(List<MultiSheetRowData> curBatchData,
                                                       Map<String, ImportLogger> importLoggerMap, Map<String, Object> customParams) {
        // Shared by doValidate and both final methods: validate, run an extra parent check for new
        // orgs, keep rows with no log entry and complete those for saving. The caller's list is
        // never filtered in place, so it still holds failed rows afterwards.
        if (CollectionUtils.isEmpty(curBatchData)) {
            return;
        }
        // 校验逻辑多线程处理
        if (curBatchData.size() < MULTI_THREAD_THRESHOLD) {
            // Below MULTI_THREAD_THRESHOLD the whole list is validated on this thread by one
            // ImportValidationService.
            new ImportValidationService(curBatchData, importValidationModel, importLoggerMap, validatorCache, lock).validate();
        } else {
            multiThreadValidate(curBatchData, importLoggerMap);
        }
        // 新增组织的上级行政组织为空时，单独校验上级组织
        for (MultiSheetRowData rowData : curBatchData) {
            // The common validator reads the current row from this thread-local; the finally block
            // clears it even when the row is skipped by continue.
            ImportValidationModel.rowData.set(rowData);
            try {
                // Only add-sheet rows with no log entry yet get this check, and the add sheet must
                // have a logger in importLoggerMap for the lookup to succeed.
                if (!"homs_batchorgentityadd".equals(rowData.getMainEntity()) || importLoggerMap.get(rowData.getMainEntity()).getLogCache().get(rowData.getRownum()) != null) {
                    continue;
                }
                // Rows whose parent resolved to an org record skip this check.
                DynamicObject parentOrg = rowData.getOpEntity().getDynamicObject("parentorg");
                if(parentOrg != null){
                    continue;
                }
                // Raw imported values sit under data, then the sheet entity number; the parentorg
                // column there still holds the typed number when it did not resolve, e.g. a parent
                // that is itself new in this file.
                JSONObject columnData = rowData.getBillData().getData().getJSONObject("data").getJSONObject(rowData.getMainEntity());
                if(columnData != null && columnData.get("parentorg") != null) {
                    String parentOrgNumber = columnData.getJSONObject("parentorg").getString("number");
                    //新增下级组织中，上级行政组织为空，编码不为空，校验其父级组织是否存在
                    List<CalibratorBean> validateResults = ImportCommonValidator.doParentOrgCheckWhenNull(importValidationModel, parentOrgNumber, null, PositionConstants.CHANGETYPE_NEW_ID);
                    // Every message returned is logged against the row, which also makes the
                    // filter below drop it.
                    if (!CollectionUtils.isEmpty(validateResults)) {
                        ImportLogger importLogger = importLoggerMap.get(rowData.getMainEntity());
                        Integer rowNum = rowData.getRownum();
                        for (CalibratorBean calibratorBean : validateResults) {
                            importLogger.log(rowNum, calibratorBean.getMessage("odc-homs-common"));
                        }
                    }
                }
            } finally {
                ImportValidationModel.rowData.remove();
            }
        }
        // 去除错误的行
        curBatchData = curBatchData.stream().filter(multiSheetRowData -> {
            // A row is kept only if its sheet has no logger, no log cache, or no entry for its row
            // number; reassigning curBatchData changes only the local reference. Example:
            // add-sheet rows 5 and 6 with row 6 logged leave just row 5.
            ImportLogger logger = importLoggerMap.get(multiSheetRowData.getMainEntity());
            return logger == null || logger.getLogCache() == null || !logger.getLogCache().containsKey(multiSheetRowData.getRownum());
        }).collect(Collectors.toList());
        // 验证通过的
        if(!curBatchData.isEmpty()) {
            // The ignore-key set must exist before completion, because setOldOrClearPropValue
            // reads it without a null check.
            setBasicCopyIgnoreKeysAndTransKey();
            afterDataValidatePassProcess(curBatchData, customParams);
        }
    }

    // 多线程的校验代码
    private void multiThreadValidate(List<MultiSheetRowData> curBatchData, Map<String, ImportLogger> importLoggerMap) {
        // Picks 2, 3 or 4 tasks by size and cuts the list into consecutive subList views, the last
        // taking the remainder. Example: 250 rows gives 3 tasks of 250 / 3 = 83, covering [0,83),
        // [83,166) and [166,250), so the last holds 84. The views share the backing list, which
        // must not be structurally changed until every future completes.
        int batchSize = curBatchData.size();
        int threadCount;
        if (batchSize < 200) {
            threadCount = 2;
        } else if (batchSize < 300) {
            threadCount = 3;
        } else {
            threadCount = 4;
        }
        int numPerBatch = batchSize / threadCount;
        List<Future> futures = Lists.newArrayListWithCapacity(threadCount);
        for (int i = 0; i < threadCount; i++) {
            List<MultiSheetRowData> perBatchData;
            if (i == threadCount - 1) {
                perBatchData = curBatchData.subList(i * numPerBatch, batchSize);
            } else {
                perBatchData = curBatchData.subList(i * numPerBatch, (i + 1) * numPerBatch);
            }
            futures.add(threadPool.submit(new ImportValidationService(perBatchData, importValidationModel, importLoggerMap, validatorCache, lock)));
        }
        // Waits on every task in order; an exception from one is logged and the loop keeps
        // waiting, so the method returns only after all slices finish.
        for (Future future : futures) {
            try {
                future.get();
            } catch (Exception e) {
                LOG.error(e);
            }
        }
    }

    public List<MultiSheetRowData> finalStopUseChgValidate(Map<String,ImportLogger> importLoggerMap, Map<String, Object> customParams) {
        // Call after the last doValidate. Loads database info for disabled orgs missing from
        // curBatchChgOrgInfoInDB, which each batch's prepareDataForValidation replaces, then
        // validates all cached disable rows in one go.
        Set<Long> orgIds = Sets.newHashSetWithExpectedSize(4);
        cachedStopUseRowData.forEach(rowData -> {
            DynamicObject curOrg = rowData.getOpEntity().getDynamicObject("adminorg");
            // The map is keyed by org id, so only missing ids are queried and records already
            // there are kept.
            if (curOrg != null && !importValidationModel.curBatchChgOrgInfoInDB.containsKey(curOrg.getLong("id"))) {
                orgIds.add(curOrg.getLong("id"));
            }
        });
        if (!CollectionUtils.isEmpty(orgIds)) {
            importValidationModel.curBatchChgOrgInfoInDB.putAll(ImportValidationHelper.batchQueryOrgInfoByIds(orgIds));
        }
        doValidationAndAfterValidationProcess(cachedStopUseRowData, importLoggerMap, customParams);
        // Returns the cache itself, failed rows included; the filter only builds a local list, so
        // callers must consult importLoggerMap to tell passing rows apart.
        return cachedStopUseRowData;
    }

    public List<MultiSheetRowData> finalTobeDisabledValidate(Map<String, ImportLogger> importLoggerMap, Map<String, Object> customParams) {
        // Re-parses every cached non-disable row into fresh sets and re-runs the bulk queries over
        // the whole import, because per-batch lookups such as curBatchChgOrgInfoInDB held only the
        // last batch's orgs.
        Set<String> newNameSet = Sets.newHashSet();
        Set<String> newNumberSet = Sets.newHashSet();
        Set<Long> orgIdSet = Sets.newHashSet();
        Set<Long> cityIds = Sets.newHashSet();
        Set<Long> parentBoIds = Sets.newHashSet();
        for (MultiSheetRowData curRowData : cachedAllRowData) {
            // parseData also dispatches merge and split rows, and logs the parent-by-name hint
            // again for add and parent rows whose parent did not resolve.
            parseData(curRowData, newNameSet, newNumberSet, orgIdSet, cityIds, parentBoIds, importLoggerMap.get(curRowData.getMainEntity()));
        }
        prepareDataForValidation(newNameSet, newNumberSet, orgIdSet, cityIds, parentBoIds);
        for(MultiSheetRowData rowData : cachedAllRowData) {
            // Swaps each row's org type reference for the full record from orgTypeMap; an id
            // absent from the map sets null.
            rowData.getOpEntity().set("adminorgtype", orgTypeMap.get(rowData.getOpEntity().getLong("adminorgtype.id")));
        }
        doValidationAndAfterValidationProcess(cachedAllRowData, importLoggerMap, customParams);
        return cachedAllRowData;
    }
    // 完成校验通过的数据的后置处理
    private void afterDataValidatePassProcess(List<MultiSheetRowData> curBatchData, Map<String, Object> customParams) {
        // Completion is the only step after validation; it mutates the rows' op entities in place.
        completeOpEntityForSave(curBatchData, customParams);
    }

    // doValidate之前的准备动作
    private void beforeValidateDataProcess(List<MultiSheetRowData> curBatchData, Map<String, Object> customParams,
                                           Map<String, ImportLogger> importLoggerMap) {
        // The first batch's customParams build the model; later batches reuse it.
        if (!inited) {
            init(customParams);
        }
        // Counts doValidate calls on the shared model.
        importValidationModel.curBatchNo++;
        Set<String> newNameSet = Sets.newHashSet();
        Set<String> newNumberSet = Sets.newHashSet();
        Set<Long> orgIdSet = Sets.newHashSet();
        Set<Long> cityIds = Sets.newHashSet();
        Set<Long> parentBoIds = Sets.newHashSet();
        // First pass only gathers names, numbers, org ids, city ids and parent ids; merge and
        // split rows contribute just the org ids on both of their sides.
        for (MultiSheetRowData curRowData : curBatchData) {
            String entityNumber = curRowData.getMainEntity();
            if (HRStringUtils.equals(entityNumber, "homs_batchorgmerge")) {
                parseMergeData(curRowData, orgIdSet, importLoggerMap.get(curRowData.getMainEntity()));
                continue;
            }
            if (HRStringUtils.equals(entityNumber, "homs_batchorgsplit")) {
                parseSplitData(curRowData, orgIdSet, importLoggerMap.get(curRowData.getMainEntity()));
                continue;
            }
            parseData(curRowData, newNameSet, newNumberSet, orgIdSet, cityIds, parentBoIds, importLoggerMap.get(curRowData.getMainEntity()));
        }
        // All database lookups for the batch happen in bulk before any per-row check, so the
        // checks below read from the model.
        prepareDataForValidation(newNameSet, newNumberSet, orgIdSet, cityIds, parentBoIds);
        Iterator<MultiSheetRowData> iterator = curBatchData.iterator();
        while (iterator.hasNext()) {
            MultiSheetRowData curRowData = iterator.next();
            // The helpers below read the row from this thread-local, which each iteration
            // overwrites. validateInChg records each org under its change type, so in file order
            // the first row naming an org claims it and later rows are flagged.
            ImportValidationModel.rowData.set(curRowData);

            // 补充协作关系及上下级关系
            addCoopInfoModelAndParentChildRelation(importValidationModel);
            // 校验编码和名称在当前导入文件中是否重复
            orgNameAndNumberExistInCurExcelCheck(curRowData, importLoggerMap.get(curRowData.getMainEntity()));
            //校验该组织是否能够进行本次变更
            validateInChg(importValidationModel, importLoggerMap.get(curRowData.getMainEntity()));
            // Every row leaves the incoming list whether or not the checks above logged errors:
            // disable rows into cachedStopUseRowData, the rest into cachedAllRowData.
            if (HRStringUtils.equals("homs_batchorgentitydisab", curRowData.getMainEntity())) {
                cachedStopUseRowData.add(curRowData);
                iterator.remove();
                continue;
            }
            cachedAllRowData.add(curRowData);
            iterator.remove();
        }
    }

    /**
     * Existing numbers, city areas, bos org numbers and parent records accumulate across calls,
     * while the names-under-parent map, org info by id and children map are replaced by this
     * call's results.
     */
    private void prepareDataForValidation(Set<String> newNameSet, Set<String> newNumberSet, Set<Long> orgIdSet, Set<Long> cityIds, Set<Long> parentBoIds) {
        importValidationModel.curBatchNewNumberExistInDb.putAll(ImportValidationHelper.queryExistNumber(newNumberSet));
        // query exist admin names under parent org
        importValidationModel.curBatchUnderParentOrgNameSetMap = ImportValidationHelper.queryExistName(newNameSet, importValidationModel.getEffDate());
        importValidationModel.curBatchChgOrgInfoInDB = ImportValidationHelper.batchQueryOrgInfoByIds(orgIdSet);
        importValidationModel.curBatchOrgChildrenMap = ImportValidationHelper.queryChildrenOrgSpecInfo(orgIdSet);
        importValidationModel.cityCompanyareaMapDB.putAll(ImportValidationHelper.queryCityCompanyareaMap(cityIds));
        importValidationModel.bosOrgNumbers.addAll(ImportValidationHelper.queryBosOrgNumbers(newNumberSet));
        // Base data ids for the HR org are fetched again on every call.
        importValidationModel.setEntity2BaseData(MultiSheetImportHelper.getBaseDataIdsByHrOrgBuID(MultiSheetImportHelper.baseDataEntityType, importValidationModel.getOrg()));
        importValidationModel.parentBoIdToDyn.putAll(ImportValidationHelper.queryAdminOrgByBoId(parentBoIds));
    }

    /**
     * Collects lookup keys for one row and registers it in the model's in-file caches; merge and
     * split rows are delegated and return early. The logger receives only the hint about parents
     * given by name.
     */
    private void parseData(MultiSheetRowData curRowData, Set<String> newNameSet, Set<String> newNumberSet, Set<Long> orgIdSet, Set<Long> cityIds, Set<Long> parentBoIds, ImportLogger importLogger) {
        String entityNumber = curRowData.getMainEntity();
        DynamicObject opEntity = curRowData.getOpEntity();
        if (HRStringUtils.equals(entityNumber, "homs_batchorgmerge")) {
            parseMergeData(curRowData, orgIdSet, importLogger);
            return;
        }
        if (HRStringUtils.equals(entityNumber, "homs_batchorgsplit")) {
            parseSplitData(curRowData, orgIdSet, importLogger);
            return;
        }
        ILocaleString localeString = opEntity.getLocaleString("name");
        // Every non-empty language value of the name is queued, so the existing-name query covers
        // all languages.
        localeString.forEach((code, value) -> {
            if (HRStringUtils.isEmpty(value)) {
                return;
            }
            newNameSet.add(value);
        });
        String newName = localeString.getLocaleValue();
        String newNumber = opEntity.getString("number");
        // New orgs with a number are indexed by (number, name) and by number in curExcelOrgCache,
        // which later lets other rows and setParentOrg resolve a parent that is itself new in this
        // file.
        if(HRStringUtils.equals(entityNumber, "homs_batchorgentityadd") && HRStringUtils.isNotEmpty(newNumber)){
            importValidationModel.newAddOrgNumberNamePairMap.put(new Pair(newNumber, newName), curRowData);
            importValidationModel.curExcelOrgCache.put(newNumber, curRowData);
        }
        // The literal text null, in any case, is not queued.
        if (newNumber != null && !HRStringUtils.equalsIgnoreCase("null", newNumber)) {
            newNumberSet.add(newNumber);
        }
        DynamicObject city = opEntity.getDynamicObject("city");
        // Cities with id 0 or already mapped to a company area are not queried again.
        if (city != null && city.getLong("id") != 0L && !importValidationModel.cityCompanyareaMapDB.containsKey(city.getLong("id"))) {
            cityIds.add(city.getLong("id"));
        }
        DynamicObject orgDyn = opEntity.getDynamicObject("adminorg");
        if (orgDyn != null) {
            orgIdSet.add(orgDyn.getLong("id"));
            // Changed orgs are cached under their existing number too; a later row with the same
            // number replaces the earlier one.
            importValidationModel.curExcelOrgCache.put(orgDyn.getString("number"), curRowData);
        }
        DynamicObject parentOrg = opEntity.getDynamicObject("parentorg");
        // A resolved parent's id goes to both the parent-record query and the org-info query.
        if (parentOrg != null) {
            parentBoIds.add(parentOrg.getLong("id"));
            orgIdSet.add(parentOrg.getLong("id"));
        }
        //上级为空时，按名称导入的上级需提示改填编码
        else if (HRStringUtils.equals(entityNumber, "homs_batchorgentityadd") || HRStringUtils.equals(entityNumber, "homs_batchorgentityparent")) {
            // An unresolved parent on the add or parent sheet whose column was matched by name
            // gets a hint to fill in the number, since new orgs of this file are only cached by
            // number.
            JSONObject importData = curRowData.getBillData().getData().getJSONObject("data").getJSONObject(entityNumber);
            JSONObject parentData = importData.getJSONObject("parentorg");
            Optional.ofNullable(parentData).ifPresent(data -> {
                if(HRStringUtils.equals(data.getString("importprop"), "name")) {
                    if(HRStringUtils.equals(entityNumber, "homs_batchorgentityadd")) {
                        importLogger.log(curRowData.getRownum(), ResManager.loadKDString("若上级行政组织为本模板中的新增组织，需填写新增组织的行政组织编码", "OrgMultiSheetImportValidator_6", "odc-homs-formplugin"));
                    } else {
                        importLogger.log(curRowData.getRownum(), ResManager.loadKDString("若组织调整后的上级为本模板中的新增组织，则调整后的上级行政组织需填写新增组织的组织编码", "OrgMultiSheetImportValidator_7", "odc-homs-formplugin"));
                    }
                }
            });
        }
        // Disable rows record their org id in stopUseOrgInCurExcel.
        if (HRStringUtils.equals(entityNumber, "homs_batchorgentitydisab")) {
            DynamicObject org = opEntity.getDynamicObject("adminorg");
            if (org != null) {
                importValidationModel.stopUseOrgInCurExcel.add(org.getLong("id"));
            }
        }
        // Info and parent rows with tobedisableflag set record their org in
        // inCurCellTobeDiSabledOrg.
        if (HRStringUtils.equals(entityNumber, "homs_batchorgentityinfo") || HRStringUtils.equals(entityNumber, "homs_batchorgentityparent")) {
            DynamicObject org = opEntity.getDynamicObject("adminorg");
            if (org != null && opEntity.getBoolean("tobedisableflag")) {
                importValidationModel.inCurCellTobeDiSabledOrg.add(org.getLong("id"));
            }
        }
    }

    /**
     * Adds the id of the merged-into org and of every merged org; the logger is not written to.
     */
    private void parseMergeData(MultiSheetRowData curRowData,  Set<Long> orgIdSet, ImportLogger importLogger) {
        DynamicObject opEntity = curRowData.getOpEntity();
        DynamicObject afterMergeOrg = opEntity.getDynamicObject("aftermerge_org");
        DynamicObjectCollection beforeMergeOrgs = opEntity.getDynamicObjectCollection("beforemerge_org");
        if (afterMergeOrg != null) {
            orgIdSet.add(afterMergeOrg.getLong("id"));
        }
        if (!CollectionUtils.isEmpty(beforeMergeOrgs)) {
            for (DynamicObject beforeMergeOrg : beforeMergeOrgs) {
                orgIdSet.add(beforeMergeOrg.getLong("id"));
            }
        }
    }

    /**
     * Same for split: the org being split and every resulting org.
     */
    private void parseSplitData(MultiSheetRowData curRowData, Set<Long> orgIdSet, ImportLogger importLogger) {
        DynamicObject opEntity = curRowData.getOpEntity();
        DynamicObject beforeSplitOrg = opEntity.getDynamicObject("beforesplit_org");
        DynamicObjectCollection afterSplitOrgs = opEntity.getDynamicObjectCollection("aftersplit_org");
        if (beforeSplitOrg != null) {
            orgIdSet.add(beforeSplitOrg.getLong("id"));
        }
        if (!CollectionUtils.isEmpty(afterSplitOrgs)) {
            for (DynamicObject afterSplitOrg : afterSplitOrgs) {
                orgIdSet.add(afterSplitOrg.getLong("id"));
            }
        }
    }

    // 校验在其他类型变更中是否存在
    private void validateInChg(ImportValidationModel importValidationModel, ImportLogger importLogger) {
        // Enforces one change type per org across the file. For rows of ordinary sheets other than
        // add, an org already recorded under any type gets a conflict naming that type; otherwise
        // it is recorded under this sheet's type and compared with entries already saved on the
        // bill. Merge and split rows go to their own checks.
        MultiSheetRowData curRowData = ImportValidationModel.rowData.get();
        String mainEntity = curRowData.getMainEntity();
        if (!HRStringUtils.equals(mainEntity, "homs_batchorgmerge") && !HRStringUtils.equals(mainEntity, "homs_batchorgsplit")) {
            DynamicObject curOrg = curRowData.getOpEntity().getDynamicObject("adminorg");
            if(!HRStringUtils.equals(mainEntity, "homs_batchorgentityadd")) {
                if(curOrg != null) {
                    // 如果该组织上次存在其余变更类型中，则不允许这次再变了 也就是说，一个组织只允许做一种导入变更
                    Long orgId = curOrg.getLong("id");
                    // Returns 0 when the org is not recorded yet. Since the org is recorded under
                    // its own type too, the same org twice in one sheet also trips this: the
                    // second row is told it exists in that sheet's change type.
                    Long sceneTypeId = getSceneTypeByChgSceneOrg(importValidationModel.getCurExcelChgTypeOrgMap(), orgId, Boolean.FALSE);
                    if (!sceneTypeId.equals(0L)) {
                        importLogger.log(curRowData.getRownum(), String.format(Locale.ROOT,
                                ResManager.loadKDString("“%1$s”已存在“%2$s”中，不允许同时对组织进行多种变动操作", "OrgMultiSheetImportValidator_5", "odc-homs-formplugin"),
                                curOrg.getString("number") + "/" + curOrg.getString("name"), importValidationModel.changeTypeInfo.get(sceneTypeId).getString("name")));
                    } else {
                        // 将数据存到内存之中
                        Long changeTypeId = importValidationModel.getEntryNumberChgTypeMap().get(mainEntity);
                        // Get-or-create of the org set for this change type, written back to the
                        // model.
                        Set<Long> orgIdSet = importValidationModel.getCurExcelChgTypeOrgMap().get(changeTypeId);
                        if (orgIdSet == null) {
                            orgIdSet = Sets.newHashSetWithExpectedSize(4);
                        }
                        orgIdSet.add(orgId);
                        importValidationModel.curExcelChgTypeOrgMap.put(changeTypeId, orgIdSet);
                        // 存在于已经加入批次数据中 不允许变更
                        for (Map.Entry<String, Map<String, DynamicObject>> entry : importValidationModel.getCurrentBillEntryData().entrySet()) {
                            // Saved add entries and empty sheet maps are skipped; entries match on
                            // adminorg.boid against the imported org id, with orgId unboxed so
                            // values are compared. break stops at the first match in a sheet, so
                            // at most one message per sheet.
                            if (!HRStringUtils.equals(entry.getKey(), "homs_batchorgentityadd") && !CollectionUtils.isEmpty(entry.getValue())) {
                                for (DynamicObject dynamicObject : entry.getValue().values()) {
                                    if (dynamicObject.getLong("adminorg.boid") == orgId) {
                                        long typeId = AdminOrgBatchChgHelper.getChangeTypeByEntityName(entry.getKey());
                                        importLogger.log(curRowData.getRownum(), String.format(Locale.ROOT,
                                                ResManager.loadKDString("行政组织（%1$s）已存在“%2$s”页签中。", "OrgMultiSheetImportValidator_11", "odc-homs-formplugin"),
                                                curOrg.getString("number") + "/" + curOrg.getString("name"),
                                                importValidationModel.changeTypeInfo.get(typeId).getString("name")));
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } else {
            // Merge and split rows are checked against other merge and split rows, then for
            // merging or splitting an org into itself.
            validateInChgMergeAndSplit(importValidationModel, importLogger);
            inThisImportRowCheck(curRowData, importLogger);
        }
    }

    private void validateInChgMergeAndSplit(ImportValidationModel importValidationModel, ImportLogger importLogger) {
        // Collects every org on both sides of the row and flags each one already recorded under
        // merge or split: merged twice, split twice, or a mix; or under any other change type.
        // Example: org A recorded by a merge row, then a split row listing A, gives the mixed
        // message. Two mentions of one org within the same row are not compared here.
        MultiSheetRowData curRowData = ImportValidationModel.rowData.get();
        String mainEntity = curRowData.getMainEntity();
        DynamicObjectCollection orgDyCollection = new DynamicObjectCollection();
        if (HRStringUtils.equals(mainEntity, "homs_batchorgmerge")) {
            DynamicObjectCollection beforeMergeOrgS = curRowData.getOpEntity().getDynamicObjectCollection("beforemerge_org");
            DynamicObject afterMergeOrg = curRowData.getOpEntity().getDynamicObject("aftermerge_org");
            if (!CollectionUtils.isEmpty(beforeMergeOrgS)) {
                orgDyCollection.addAll(beforeMergeOrgS);
            }
            if (afterMergeOrg != null) {
                orgDyCollection.add(afterMergeOrg);
            }
        } else {
            // 拆分
            DynamicObjectCollection afterSplitOrgS = curRowData.getOpEntity().getDynamicObjectCollection("aftersplit_org");
            DynamicObject beforeSplitOrg = curRowData.getOpEntity().getDynamicObject("beforesplit_org");
            if (!CollectionUtils.isEmpty(afterSplitOrgS)) {
                orgDyCollection.addAll(afterSplitOrgS);
            }
            if (beforeSplitOrg != null) {
                orgDyCollection.add(beforeSplitOrg);
            }
        }
        Long changeTypeId = importValidationModel.getEntryNumberChgTypeMap().get(mainEntity);
        for (DynamicObject orgDy : orgDyCollection) {
            Long orgId = orgDy.getLong("id");
            // TRUE makes the lookup prefer a merge or split type when the org is recorded under
            // several types.
            Long existsChangeTypeId =  getSceneTypeByChgSceneOrg(importValidationModel.getCurExcelChgTypeOrgMap(), orgId, Boolean.TRUE);
            // Orgs recorded only under other change types get the conflict message of the
            // ordinary sheets.
            if (existsChangeTypeId.equals(OrgBatchChgBillConstants.CHANGE_TYPE_MERGE) || existsChangeTypeId.equals(OrgBatchChgBillConstants.CHANGE_TYPE_SPLIT)) {
                if(changeTypeId.equals(existsChangeTypeId) && existsChangeTypeId.equals(OrgBatchChgBillConstants.CHANGE_TYPE_MERGE)) {
                    importLogger.log(curRowData.getRownum(), String.format(Locale.ROOT,
                            ResManager.loadKDString("“%1$s”已存在“%2$s”中，同一个组织在一个申请单中只能做一次合并", "OrgMultiSheetImportValidator_8", "odc-homs-formplugin"),
                            orgDy.getString("number") + "/" + orgDy.getString("name"), importValidationModel.changeTypeInfo.get(existsChangeTypeId).getString("name")));
                } else if (changeTypeId.equals(existsChangeTypeId) && existsChangeTypeId.equals(OrgBatchChgBillConstants.CHANGE_TYPE_SPLIT)) {
                    importLogger.log(curRowData.getRownum(), String.format(Locale.ROOT,
                            ResManager.loadKDString("“%1$s”已存在“%2$s”中，同一个组织在一个申请单中只能做一次拆分", "OrgMultiSheetImportValidator_9", "odc-homs-formplugin"),
                            orgDy.getString("number") + "/" + orgDy.getString("name"), importValidationModel.changeTypeInfo.get(existsChangeTypeId).getString("name")));
                } else {
                    importLogger.log(curRowData.getRownum(), String.format(Locale.ROOT,
                            ResManager.loadKDString("“%1$s”已存在“%2$s”中，不允许同时对组织进行合并拆分", "OrgMultiSheetImportValidator_10", "odc-homs-formplugin"),
                            orgDy.getString("number") + "/" + orgDy.getString("name"), importValidationModel.changeTypeInfo.get(existsChangeTypeId).getString("name")));
                }
                continue;
            }
            if (!existsChangeTypeId.equals(0L)) {
                importLogger.log(curRowData.getRownum(), String.format(Locale.ROOT,
                        ResManager.loadKDString("“%1$s”已存在“%2$s”中，不允许同时对组织进行多种变动操作", "OrgMultiSheetImportValidator_5", "odc-homs-formplugin"),
                        orgDy.getString("number") + "/" + orgDy.getString("name"), importValidationModel.changeTypeInfo.get(existsChangeTypeId).getString("name")));
            }
        }
        // 将数据存到内存之中
        for (DynamicObject orgDy : orgDyCollection) {
            // Recording runs for every org of the row regardless of the messages above, so a
            // flagged org is still claimed by this change type.
            Long orgId = orgDy.getLong("id");
            Set<Long> orgIdSet = importValidationModel.getCurExcelChgTypeOrgMap().get(changeTypeId);
            if (orgIdSet == null) {
                orgIdSet = Sets.newHashSetWithExpectedSize(4);
            }
            orgIdSet.add(orgId);
            importValidationModel.curExcelChgTypeOrgMap.put(changeTypeId, orgIdSet);
        }
    }

    // 合并拆分：如果合并的都是组织本身，则提示无法合并
    private void inThisImportRowCheck(MultiSheetRowData curRowData, ImportLogger importLogger) {
        // Flags only the exact self case, one org on the multiple side equal to the single side.
        // Example: beforemerge_org [A] with aftermerge_org A is logged; [A, B] with A is not.
        String mainEntity = curRowData.getMainEntity();
        if (HRStringUtils.equals(mainEntity, "homs_batchorgmerge")) {
            DynamicObjectCollection beforeMergeOrgS = curRowData.getOpEntity().getDynamicObjectCollection("beforemerge_org");
            DynamicObject afterMergeOrg = curRowData.getOpEntity().getDynamicObject("aftermerge_org");
            if (beforeMergeOrgS.size() == 1 && afterMergeOrg != null) {
                Long beforeMergeId = beforeMergeOrgS.get(0).getLong("id");
                Long afterMergeId = afterMergeOrg.getLong("id");
                String afterMergeName = afterMergeOrg.getString("name");
                if (beforeMergeId.equals(afterMergeId)) {
                    importLogger.log(curRowData.getRownum(),
                            String.format(Locale.ROOT, ResManager.loadKDString("不允许将组织“%s”合并为组织本身，请填写更多合并前组织。",
                                    "OrgBatchChgFeasibleCheckServiceImpl_22", "odc-homs-business"), afterMergeName));
                }
            }
        } else if (HRStringUtils.equals(mainEntity, "homs_batchorgsplit")) {
            // 拆分
            DynamicObjectCollection afterSplitOrgS = curRowData.getOpEntity().getDynamicObjectCollection("aftersplit_org");
            DynamicObject beforeSplitOrg = curRowData.getOpEntity().getDynamicObject("beforesplit_org");
            if (afterSplitOrgS.size() == 1 && beforeSplitOrg != null) {
                Long afterSplitId = afterSplitOrgS.get(0).getLong("id");
                Long beforeSplitId = beforeSplitOrg.getLong("id");
                String beforeSplitName = beforeSplitOrg.getString("name");
                if (afterSplitId.equals(beforeSplitId)) {
                    importLogger.log(curRowData.getRownum(),
                            String.format(Locale.ROOT, ResManager.loadKDString("不允许将组织“%s”拆分为组织本身，请填写更多拆分后组织。",
                                    "OrgBatchChgFeasibleCheckServiceImpl_23", "odc-homs-business"),beforeSplitName));
                }
            }
        }
    }

    /**
     * Returns the change type whose org set holds orgId, or 0 when none does or the map is empty.
     * With mergeOrSplit false the first match in HashMap iteration order wins; with true the scan
     * goes on until a merge or split type matches, else the last match is returned. Example: an
     * org in both the info and merge sets gives merge with true, either type with false.
     */
    private Long getSceneTypeByChgSceneOrg(Map<Long, Set<Long>> chgSceneOrgMap, Long orgId, boolean mergeOrSplit) {
        Long sceneTypeId = 0L;
        if(CollectionUtils.isEmpty(chgSceneOrgMap)) {
            return sceneTypeId;
        }
        for(Map.Entry<Long, Set<Long>> entry : chgSceneOrgMap.entrySet()) {
            if (!entry.getValue().contains(orgId)) {
                continue;
            }
            sceneTypeId = entry.getKey();
            if(!mergeOrSplit || sceneTypeId.equals(OrgBatchChgBillConstants.CHANGE_TYPE_SPLIT) || sceneTypeId.equals(OrgBatchChgBillConstants.CHANGE_TYPE_MERGE)) {
                break;
            }
        }
        return sceneTypeId;
    }

    private void orgNameAndNumberExistInCurExcelCheck(MultiSheetRowData curRowData, ImportLogger importLogger) {
        // Skips merge and split rows. getCurExcelNewNumbers spans all batches, so the first row
        // with a number keeps it and any later row reusing it is logged.
        String mainEntity = ImportValidationModel.rowData.get().getMainEntity();
        if(!HRStringUtils.equals(mainEntity, "homs_batchorgmerge") && !HRStringUtils.equals(mainEntity, "homs_batchorgsplit")) {
            // 新增页签中的新增编码，如果只在这一个excel中，则当前批次中是否使用了该编码
            String newNumber = curRowData.getOpEntity().getString("number");
            if (HRStringUtils.isNotEmpty(newNumber)) {
                // Set.add returns false for a repeat, which triggers the message.
                if (!importValidationModel.getCurExcelNewNumbers().add(newNumber)) {
                    importLogger.log(curRowData.getRownum(),
                            String.format(Locale.ROOT, ResManager.loadKDString("行政组织编码“%s”已存在，请修改",
                                    "OrgMultiSheetImportValidator_0", "odc-homs-formplugin"), newNumber));
                }
            }
            // 所属组织&组织名称在导入模板中是否重复
            orgNameExistInCurExcelCheck(curRowData, importLogger);
        }
    }

    private void orgNameExistInCurExcelCheck(MultiSheetRowData curRowData, ImportLogger importLogger) {
        // Tracks names per parent number and language code across the file; rows with no parent
        // number are not checked. Example: two rows under parent P with the same name in one
        // language log the second; equal names in different languages are not compared. GLang
        // values are skipped, and every other value is also checked for separators.
        DynamicObject opEntity = curRowData.getOpEntity();
        ILocaleString nameLocaleString = opEntity.getLocaleString("name");
        Pair<String, String> parentNumberNamePair = getOrgParentNumberAndNamePair(curRowData);
        String parentNumber = parentNumberNamePair.getKey();   // 上级组织编码
        String parentName = parentNumberNamePair.getValue();   // 上级组织名称

        if (HRStringUtils.isEmpty(parentNumber)) {
            return;
        }

        nameLocaleString.forEach((code, nameVal) -> {
            if (HRStringUtils.isEmpty(nameVal) || HRStringUtils.equalsIgnoreCase("GLang", code)) {
                return;
            }
            // The nested maps are get-or-create and written back on every value.
            Map<String, Set<String>> nameMultiLangMap = importValidationModel.getCurExcelUnderParentOrgNameSetMap().get(parentNumber);    // 编号-名称（多语言）
            if (nameMultiLangMap == null) {
                nameMultiLangMap = Maps.newHashMapWithExpectedSize(4);
            }
            Set<String> nameSet = nameMultiLangMap.get(code);    // String(名称) set
            if (nameSet == null) {
                nameSet = Sets.newHashSetWithExpectedSize(4);
            }
            if (!nameSet.add(nameVal)) {
                importLogger.log(curRowData.getRownum(),
                        String.format(Locale.ROOT, ResManager.loadKDString("“%1$s”下已存在“%2$s”名称“%3$s”的行政组织，请修改",
                                "OrgMultiSheetImportValidator_1", "odc-homs-formplugin"), parentName, MultiLangEnum.getName(code), nameVal));
            }
            nameMultiLangMap.put(code, nameSet);
            importValidationModel.getCurExcelUnderParentOrgNameSetMap().put(parentNumber, nameMultiLangMap);
            if(patternUtil.validName4Config(nameVal)) {
                importLogger.log(curRowData.getRownum(), String.format(Locale.ROOT,ResManager.loadKDString("行政组织“%1$s”名称不允许有特殊的分隔符（%2$s），请修改",
                                "OrgMultiSheetImportValidator_3", "odc-homs-formplugin"),
                        MultiLangEnum.getName(code), nameSeparatorTipsUtil.getAllSeparator()));
            }
        });
    }

    private Pair<String, String> getOrgParentNumberAndNamePair(MultiSheetRowData curRowData) {
        // Resolves the parent in order: the resolved parentorg; else the raw parentorg column,
        // taking the name from the column or from the in-file row with that number; else, for
        // sheets other than add, the current parent from curBatchChgOrgInfoInDB, which must hold
        // the row's org. Returns empty strings when none applies, e.g. an add row with no parent
        // column.
        DynamicObject opEntity = curRowData.getOpEntity();
        DynamicObject parentOrg = opEntity.getDynamicObject("parentorg");
        String parentNumber = "", parentName = "";
        if (parentOrg == null) {
            String entityNumber = curRowData.getMainEntity();
            JSONObject importData = curRowData.getBillData().getData().getJSONObject("data").getJSONObject(entityNumber);
            JSONObject parentJsonObject = importData.getJSONObject("parentorg");
            if (parentJsonObject != null) {
                parentNumber = parentJsonObject.getString("number");
                MultiSheetRowData parentRowData = importValidationModel.curExcelOrgCache.get(parentNumber);
                parentName = parentJsonObject.getString("name");
                if (HRStringUtils.isEmpty(parentName) && parentRowData != null) {
                    parentName = parentRowData.getOpEntity().getString("name");
                }
            } else {
                if (!HRStringUtils.equals(entityNumber, "homs_batchorgentityadd")) {
                    DynamicObject curOrg = opEntity.getDynamicObject("adminorg");
                    if (curOrg != null) {
                        DynamicObject curOrgFromDb = importValidationModel.curBatchChgOrgInfoInDB.get(curOrg.getLong("id"));
                        DynamicObject parent = curOrgFromDb.getDynamicObject("parentorg");
                        if (parent != null) {
                            parentNumber = parent.getString("number");
                            parentName = parent.getString("name");
                        }
                    }
                }
            }
        } else {
            parentNumber = parentOrg.getString("number");
            parentName = parentOrg.getString("name");
        }
        return new Pair<>(parentNumber, parentName);
    }


    // 组织之间加入到excel层级关系内存中
    private void addCoopInfoModelAndParentChildRelation(ImportValidationModel importValidationModel) {
        // Only add, parent and info rows reach the relation step, and only when both the row's org
        // number and parent number are non-empty and not the text null.
        String mainEntity = ImportValidationModel.rowData.get().getMainEntity();
        if (HRStringUtils.equals(mainEntity, "homs_batchorgentitydisab")
                || HRStringUtils.equals(mainEntity, "homs_batchorgmerge")
                || HRStringUtils.equals(mainEntity, "homs_batchorgsplit")) {
            return;
        }
        String curOrgNumber = ImportValidationHelper.getCurOrgNumber(importValidationModel);
        String parentOrgNumber = ImportValidationHelper.getParentOrgNumber(importValidationModel);
        if(HRStringUtils.equalsIgnoreCase("null", curOrgNumber) || HRStringUtils.equalsIgnoreCase("null", parentOrgNumber)) {
            return;
        }
        if (HRStringUtils.isEmpty(curOrgNumber) || HRStringUtils.isEmpty(parentOrgNumber)) {
            return;
        }
        // Info rows add no affiliation record but still enter the parent-to-children map below.
        if (!HRStringUtils.equals(mainEntity, "homs_batchorgentityinfo")) {
            CoopInfoModel<String> coopInfoModel = new CoopInfoModel<>();
            coopInfoModel.setOrg(curOrgNumber);
            coopInfoModel.setCoopOrg(parentOrgNumber);
            coopInfoModel.setCooprelType(TeamCoopRelConstants.AFFILIATION_ID);
            coopInfoModel.setBsed(importValidationModel.getEffDate());
            coopInfoModel.setBsled(OrgChgUtil.getDefaultBsled());
            importValidationModel.curExcelAffiliationRelInfos.computeIfAbsent(curOrgNumber, key -> Lists.newArrayListWithCapacity(1)).add(coopInfoModel);
        }
        // 上下级关系尚为空时，先补充单据中已有分录的关系
        addEntryData(importValidationModel);
        // Parent number to child numbers, built across all batches of the file after addEntryData
        // seeds it.
        importValidationModel.getParentNumberAndChildrenNumberMapInExcel().computeIfAbsent(parentOrgNumber, key -> Sets.newHashSetWithExpectedSize(4)).add(curOrgNumber);
    }

    // 将单据中已有分录的行政组织补齐
    private void addEntryData(ImportValidationModel importValidationModel) {
        // Runs only while the parent-children map is empty; the caller adds a relation right
        // after, so this seeds the map once, on the first row that reaches it, with every saved
        // bill entry that has both an org and a parent number.
        if (!importValidationModel.getParentNumberAndChildrenNumberMapInExcel().isEmpty()) {
            return;
        }
        for (Map.Entry<String, Map<String, DynamicObject>> entry : importValidationModel.getCurrentBillEntryData().entrySet()) {
            for (DynamicObject dynamicObject : entry.getValue().values()) {
                String curOrgNumber = dynamicObject.getString("adminorg.number");
                String parentOrgNumber = dynamicObject.getString("parentorg.number");
                if (HRStringUtils.isNotEmpty(curOrgNumber) && HRStringUtils.isNotEmpty(parentOrgNumber)) {
                    CoopInfoModel<String> coopInfoModel = new CoopInfoModel<>();
                    coopInfoModel.setOrg(curOrgNumber);
                    coopInfoModel.setCoopOrg(parentOrgNumber);
                    coopInfoModel.setCooprelType(TeamCoopRelConstants.AFFILIATION_ID);
                    coopInfoModel.setBsed(importValidationModel.getEffDate());
                    coopInfoModel.setBsled(OrgChgUtil.getDefaultBsled());
                    importValidationModel.curExcelAffiliationRelInfos.computeIfAbsent(curOrgNumber, key -> Lists.newArrayListWithCapacity(1)).add(coopInfoModel);
                    importValidationModel.getParentNumberAndChildrenNumberMapInExcel().computeIfAbsent(parentOrgNumber, key -> Sets.newHashSetWithExpectedSize(4)).add(curOrgNumber);
                }
            }
        }
    }


    // 进行保存前操作
    public void completeOpEntityForSave(List<MultiSheetRowData> rowDataList, Map<String, Object> customParams) {
        // 补充新增行政组织的信息
        setFieldsValueForNewAddOrg(rowDataList, customParams);

        // 补充关停、变更上级、信息变更的组织的信息
        setFieldsValueForChgOrg(rowDataList, customParams);

        // 补充合并/拆分的信息
        setFieldsValueForMergeOrSplit(rowDataList);


        // 处理扩展信息的补充
        setFieldsValueForExt(rowDataList, customParams);
    }

    /*
     * 处理扩展信息的补充
     * 由扩展插件指定实体，并对这些实体的数据批量补充扩展字段
     * */
    private void setFieldsValueForExt(List<MultiSheetRowData> rowDataList, Map<String, Object> customParams) {
        // First asks the extension which sheet entities it extends (keys of its parameter map),
        // then passes all matching op entities in one call; no second call is made when none
        // match.
        PluginProxy<IOrgBatchBillServiceExtend> extendPluginProxy = PluginProxy.create(
                new DefaultOrgBatchBillServiceExtend(),
                IOrgBatchBillServiceExtend.class, "kd.hr.homs.business.service.ext.function.DefaultOrgBatchBillServiceExtend");
        List<String> entityNames = Lists.newArrayListWithExpectedSize(16);
        extendPluginProxy.callReplace(plugin -> {
            Map<String, Map<String, Object>> entityParamMap = plugin.getBatchBillExtendParam();
            if (!CollectionUtils.isEmpty(entityParamMap)) {
                entityNames.addAll(entityParamMap.keySet());
            }
            return null;
        });
        List<DynamicObject> opEntities = rowDataList.stream().filter(rowData -> entityNames.contains(rowData.getMainEntity())).map(MultiSheetRowData::getOpEntity).collect(Collectors.toList());
        if(!CollectionUtils.isEmpty(opEntities)) {
            //批量补充扩展字段
            extendPluginProxy.callReplace(plugin -> {
                plugin.importCompleteOpEntityForExt(opEntities, customParams);
                return null;
            });
        }
    }

    /**
     * Handles disable, info and parent rows that name an org, keyed by org id; Collectors.toMap
     * throws IllegalStateException if two rows share an org id, which validateInChg otherwise
     * reports. Merge and split rows only get billid and importbatch here. A first pass gathers
     * version ids, a second rewrites org, parents and coop entries from the history data.
     */
    private void setFieldsValueForChgOrg(List<MultiSheetRowData> rowDataList, Map<String, Object> customParams) {
        // 将变更的数据取出进行单独处理
        Map<Long, MultiSheetRowData> changingOrgDynMap = rowDataList.stream()
                .filter(rowData -> !StringUtils.equals("homs_batchorgentityadd", rowData.getMainEntity())
                        && !StringUtils.equals("homs_batchorgsplit", rowData.getMainEntity())
                        && !StringUtils.equals("homs_batchorgmerge", rowData.getMainEntity()))
                .filter(rowData -> rowData.getOpEntity().getDynamicObject("adminorg") != null)
                .collect(Collectors.toMap(rowData -> rowData.getOpEntity().getDynamicObject("adminorg").getLong("id"),
                        rowData -> rowData));
        // 对拆分和合并进行单独处理
        rowDataList.stream().filter(rowData -> StringUtils.equals("homs_batchorgsplit", rowData.getMainEntity())
                || StringUtils.equals("homs_batchorgmerge", rowData.getMainEntity()))
                .forEach(rowData -> {
                    rowData.getOpEntity().set("billid", customParams.get("billid"));
                    rowData.getOpEntity().set("importbatch", customParams.get("importbatch"));
                });
        if (changingOrgDynMap.isEmpty()) {
            return;
        }

        // 当前系统所有的字段
        Set<String> propSet = new HashSet<>();
        // Property names of the database org type, taken from any loaded record; with none loaded
        // the set is empty and setOldOrClearPropValue copies nothing.
        Optional<DynamicObject> optional = importValidationModel.curBatchChgOrgInfoInDB.values().stream().findAny();
        optional.ifPresent(dynamicObject -> {
            DataEntityPropertyCollection properties = dynamicObject.getDataEntityType().getProperties();
            for (IDataEntityProperty property : properties) {
                propSet.add(property.getName());
            }
        });

        // Version ids (sourcevid) of each org, its current parent and, when loaded, its new
        // parent, all queried together below.
        Set<Long> orgCurHisIds = Sets.newHashSetWithExpectedSize(changingOrgDynMap.size());

        changingOrgDynMap.forEach((orgId, rowData) -> {
            // The org must be in curBatchChgOrgInfoInDB, loaded by prepareDataForValidation or
            // finalStopUseChgValidate.
            DynamicObject dynamicObject = importValidationModel.curBatchChgOrgInfoInDB.get(orgId);
            MultiSheetRowData entityRowData = changingOrgDynMap.get(orgId);
            JSONObject columnData = entityRowData.getBillData().getData().getJSONObject("data").getJSONObject(entityRowData.getMainEntity());
            DynamicObject opEntity = entityRowData.getOpEntity();
            // 设置公共字段
            setBackEndFieldsValue(entityRowData, customParams);

            // 非导入或者被清空的字段填充值
            setOldOrClearPropValue(columnData, opEntity, propSet, dynamicObject);
            // 设置字段'组织当前名称'
            opEntity.set("orgoriname", dynamicObject.get("name"));

            orgCurHisIds.add(dynamicObject.getLong("sourcevid"));
            // 当前组织的上级行政组织
            Optional.ofNullable(dynamicObject.getDynamicObject("parentorg")).ifPresent(p -> orgCurHisIds.add(p.getLong("sourcevid")));

            // 如果导入数据中有上级行政组织，则获取
            long parentOrgId = opEntity.getLong("parentorg.id");
            // A new parent from the import contributes its version id only when its record was
            // loaded.
            DynamicObject newParentDyn = importValidationModel.curBatchChgOrgInfoInDB.get(parentOrgId);
            if (newParentDyn != null) {
                orgCurHisIds.add(newParentDyn.getLong("sourcevid"));
            }
        });

        // 按版本号查询组织历史数据
        Map<Long, DynamicObject> orgHisData = AdminOrgHisServiceHelper.batchQueryOrgHisData(orgCurHisIds);

        // 查询所有组织的协作关系信息
        Map<Long, List<DynamicObject>> orgCoopInfoMap = ImportValidationHelper.batchGetOrgCoopInfo(changingOrgDynMap.keySet());

        // Each org reference is replaced by the entry orgHisData holds for its id, and the
        // original parent by the entry for the database parent's id; the new parent is replaced
        // only when an entry exists.
        changingOrgDynMap.forEach((orgId, rowData) -> {
            DynamicObject dynamicObject = importValidationModel.curBatchChgOrgInfoInDB.get(orgId);
            DynamicObject opEntity = changingOrgDynMap.get(orgId).getOpEntity();
            // 修改当前版本数据为最新版本数据
            opEntity.set("adminorg", orgHisData.get(opEntity.getLong("adminorg.id")));

            long parentOrgId = opEntity.getLong("parentorg.id");
            if (orgHisData.containsKey(parentOrgId)) {
                opEntity.set("parentorg", orgHisData.get(parentOrgId));
            }

            // 原上级行政组织
            opEntity.set("oriparentorg", orgHisData.get(dynamicObject.getLong("parentorg.id")));

            // 协作关系分录
            if (orgCoopInfoMap.containsKey(orgId)) {
                // Coop relations are appended as new rows with seq counting from 0 in list order,
                // each holding the relation type, a team object whose only field is id set to the
                // team's version id, and the relation's version id.
                DynamicObjectCollection collection = opEntity.getDynamicObjectCollection("cooprelentryentity");
                List<DynamicObject> coopInfoList = orgCoopInfoMap.get(orgId);
                int i = 0;
                for (DynamicObject coopInfo : coopInfoList) {
                    DynamicObjectType dynamicObjectType = collection.getDynamicObjectType();
                    DynamicObject object = new DynamicObject(dynamicObjectType);
                    object.set("coopreltyp", coopInfo.getDynamicObject("coopreltype"));
                    DynamicObject orgTeam = new DynamicObject(MetadataServiceHelper.getDataEntityType("haos_adminorgteam"));
                    orgTeam.set("id", coopInfo.getLong("cooporgteam.sourcevid"));
                    object.set("cooporgteam", orgTeam);
                    object.set("cooprelid", coopInfo.getLong("sourcevid"));
                    object.set("seq", i++);
                    collection.add(object);
                }
            }
        });
    }

    // 合并拆分增加对新增组织和已有组织的关系处理
    private void setFieldsValueForMergeOrSplit(List<MultiSheetRowData> rowDataList) {
        // Merge and split rows are completed one at a time, each with its raw column data and
        // change type.
        List<MultiSheetRowData> mergeList = rowDataList.stream().filter(rowData -> StringUtils.equals("homs_batchorgmerge", rowData.getMainEntity())).collect(Collectors.toList());
        List<MultiSheetRowData> splitList = rowDataList.stream().filter(rowData -> StringUtils.equals("homs_batchorgsplit", rowData.getMainEntity())).collect(Collectors.toList());
        if(!CollectionUtils.isEmpty(mergeList)) {
            for (MultiSheetRowData multiSheetRowData : mergeList) {
                JSONObject columnData = multiSheetRowData.getBillData().getData().getJSONObject("data").getJSONObject(multiSheetRowData.getMainEntity());
                setNewOrgToMergeOrSplit(multiSheetRowData, columnData, OrgBatchChgBillConstants.CHANGE_TYPE_MERGE);
            }
        }
        if(!CollectionUtils.isEmpty(splitList)) {
            for (MultiSheetRowData multiSheetRowData : splitList) {
                JSONObject columnData = multiSheetRowData.getBillData().getData().getJSONObject("data").getJSONObject(multiSheetRowData.getMainEntity());
                setNewOrgToMergeOrSplit(multiSheetRowData, columnData, OrgBatchChgBillConstants.CHANGE_TYPE_SPLIT);
            }
        }
    }

    private void setFieldsValueForNewAddOrg(List<MultiSheetRowData> rowDataList, Map<String, Object> customParams) {
        // Every passing row of any sheet gets the HR org; the rest of the method applies to add
        // rows only.
        for (MultiSheetRowData sheetRowData : rowDataList) {
            DynamicObject opEntity = sheetRowData.getOpEntity();
            opEntity.set("org", importValidationModel.getOrg());
        }
        List<MultiSheetRowData> newAddOrg = rowDataList.stream()
                .filter(rowData -> StringUtils.equals("homs_batchorgentityadd", rowData.getMainEntity()))
                .collect(Collectors.toList());
        if(CollectionUtils.isEmpty(newAddOrg)){
            return;
        }
        // 父节点并且要查询其当前历史子版本
        Map<String, Long> needQueryParentHisOrg = newAddOrg.stream().map(MultiSheetRowData::getOpEntity)
                .filter(dy -> dy.getDynamicObject("parentorg") != null)
                .collect(Collectors.toMap(dy -> dy.getString("name") + dy.getLong("parentorg.id"), dy -> {
                    // Key is name plus parent id, and the parent must be loaded in
                    // curBatchChgOrgInfoInDB. toMap throws IllegalStateException on two new orgs
                    // with the same key, which orgNameExistInCurExcelCheck otherwise reports as a
                    // repeated name.
                    long parentOrgId = dy.getLong("parentorg.id");
                    return importValidationModel.curBatchChgOrgInfoInDB.get(parentOrgId).getLong("sourcevid");
                }));
        // History records of those parents by version id, used at the end of the method.
        Map<Long, DynamicObject> orgHisData = AdminOrgHisServiceHelper.batchQueryOrgHisData(Sets.newHashSet(needQueryParentHisOrg.values()));

        Map<Long, String> orgIdParentNumberMap = Maps.newHashMapWithExpectedSize(newAddOrg.size());
        Set<Long> needQueryMaxIndexOrgId = Sets.newHashSetWithExpectedSize(4);

        // 为新增组织生成ID
        long[] orgIds = ORM.create().genLongIds("haos_adminorgdetail", newAddOrg.size());
        // One generated id per add row, paired by list order; each row's adminorg then holds a
        // bare long id, not an object, which setBackEndFieldsValue and setParentOrg rely on.
        int idx = 0;
        for (MultiSheetRowData sheetRowData : newAddOrg) {
            DynamicObject opEntity = sheetRowData.getOpEntity();
            long orgId = orgIds[idx++];
            // 新增组织ID
            opEntity.set("adminorg", orgId);
            DynamicObject parentOrg = opEntity.getDynamicObject("parentorg");
            String parentOrgNumber;
            // A resolved parent queues its id for the max-index query unless its number already
            // has a next index; a parent known only by imported number, i.e. new in this file,
            // starts at index 1.
            if (parentOrg != null) {
                parentOrgNumber = parentOrg.getString("number");
                if (!maxIndexUnderOrgMap.containsKey(parentOrgNumber)) {
                    needQueryMaxIndexOrgId.add(parentOrg.getLong("id"));
                }
            } else {
                JSONObject importData = sheetRowData.getBillData().getData().getJSONObject("data").getJSONObject(sheetRowData.getMainEntity());
                parentOrgNumber = importData.getJSONObject("parentorg").getString("number");
                if (!maxIndexUnderOrgMap.containsKey(parentOrgNumber)) {
                    maxIndexUnderOrgMap.put(parentOrgNumber, 1);
                }
            }
            DynamicObject corporateOrg = opEntity.getDynamicObject("corporateorg");
            if (corporateOrg == null) {
                orgIdParentNumberMap.put(orgId, parentOrgNumber);
            }
        }

        Map<Long, DynamicObject> orgMap = newAddOrg.stream().map(MultiSheetRowData::getOpEntity)
                .collect(Collectors.toMap(dy -> dy.getLong("adminorg"), dy -> dy));
        // New orgs without a corporate org inherit the nearest one above them.
        findParentCorporateOrg(orgMap, orgIdParentNumberMap, Maps.newHashMapWithExpectedSize(4), 0);

        // Index value per queried parent id, consulted only when the in-memory map has no entry
        // for the parent number.
        Map<Long, Integer> maxIndexUnderOrg = AdminOrgHisServiceHelper.batchGetMaxIndexUnderOrg(needQueryMaxIndexOrgId);

        for (MultiSheetRowData rowData : newAddOrg) {
            // Back-end fields come first; for a parent given only by number this builds parentorg
            // through setParentOrg, so the parent reads below find it set.
            setBackEndFieldsValue(rowData, customParams);
            // 设置其他字段
            DynamicObject opEntity = rowData.getOpEntity();
            // An index is assigned only when the import left it empty. Source order: the in-memory
            // next index, then the database value, else 1; capped at MAX_INDEX, with index + 1
            // stored for the next child. Example: database value 5 gives children 5, 6, 7; a
            // parent new in the file gives 1, 2, 3; at the cap every later child also gets
            // MAX_INDEX.
            if (opEntity.get("index") == null) {
                DynamicObject parentOrg = opEntity.getDynamicObject("parentorg");
                long parentOrgId = parentOrg.getLong("id");
                String parentOrgNumber = parentOrg.getString("number");
                Integer index = 1;
                if (maxIndexUnderOrgMap.containsKey(parentOrgNumber)) {
                    index = maxIndexUnderOrgMap.get(parentOrgNumber);
                } else if (maxIndexUnderOrg.containsKey(parentOrgId)) {
                    // 取上级组织下已有的最大顺序号
                    index = maxIndexUnderOrg.get(parentOrgId);
                }
                if (index > AdminOrgConstants.MAX_INDEX) {
                    // 顺序号不超过上限
                    index = AdminOrgConstants.MAX_INDEX;
                }
                opEntity.set("index", index);
                maxIndexUnderOrgMap.put(parentOrgNumber, index + 1);
            }
            long parentOrgId = opEntity.getLong("parentorg.id");
            // adminorgboid holds the parent's id.
            opEntity.set("adminorgboid", parentOrgId);
            // Only a parent that is not a new number of this file and was keyed above is swapped
            // for its entry in orgHisData.
            if (!importValidationModel.getCurExcelNewNumbers().contains(opEntity.getDynamicObject("parentorg").getString("number"))
                    && needQueryParentHisOrg.containsKey(opEntity.getString("name") + opEntity.getLong("parentorg.id"))) {
                opEntity.set("parentorg", orgHisData.get(opEntity.getLong("parentorg.id")));
            }
        }
    }


    // 向上寻找最近的法人组织
    private void findParentCorporateOrg(Map<Long, DynamicObject> orgMap,
                                        Map<Long, String> orgIdParentNumberMap,
                                        Map<String, DynamicObject> parentOrgCorporateOrgMap, int recursionDepth) {
        // Fills corporateorg for new orgs, one level per pass, caching results by parent number
        // and removing resolved entries. A parent new in the file without one is retried next
        // pass, by which time this method may have set it. Example: existing A with corporate C,
        // new B under A, new D under B: B gets C on the first pass, D on the same pass if B came
        // first, else on the second. Stops when all resolve or depth exceeds MAX_ORG_LEVEL,
        // logging the rest.
        if(CollectionUtils.isEmpty(orgIdParentNumberMap)) {
            return;
        }
        if (recursionDepth > AdminOrgConstants.MAX_ORG_LEVEL) {
            LOG.info(String.format(Locale.ROOT,"The following org don't have corporateorg %s", orgIdParentNumberMap.values()));
            return;
        }
        Iterator<Map.Entry<Long, String>> iterator = orgIdParentNumberMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<Long, String> next = iterator.next();
            Long orgId = next.getKey();
            String parentOrgNumber = next.getValue();
            DynamicObject corporateOrg = parentOrgCorporateOrgMap.get(parentOrgNumber);
            // A null found for a parent is cached too, so that parent number is not looked up
            // again on later passes.
            if (!parentOrgCorporateOrgMap.containsKey(parentOrgNumber)) {
                MultiSheetRowData sheetRowData = importValidationModel.curExcelOrgCache.get(parentOrgNumber);
                if (sheetRowData != null) {
                    corporateOrg = sheetRowData.getOpEntity().getDynamicObject("corporateorg");
                    if (corporateOrg != null) {
                        parentOrgCorporateOrgMap.put(parentOrgNumber, corporateOrg);
                    } else if (!HRStringUtils.equals("homs_batchorgentityadd", sheetRowData.getMainEntity())) {
                        long parentOrgId = sheetRowData.getOpEntity().getLong("adminorg.id");
                        corporateOrg = importValidationModel.curBatchChgOrgInfoInDB.get(parentOrgId).getDynamicObject("corporateorg");
                        parentOrgCorporateOrgMap.put(parentOrgNumber, corporateOrg);
                    }
                } else {
                    // Parent outside the file: read the corporate org from the loaded database
                    // record of this org's parent id; a parent with no stored record, such as a
                    // new org already on the bill, gives none.
                    DynamicObject curOrgDyn = orgMap.get(orgId);
                    long parentOrgId = curOrgDyn.getLong("parentorg.id");
                    DynamicObject parentOrgInfo = importValidationModel.curBatchChgOrgInfoInDB.get(parentOrgId);
                    corporateOrg = parentOrgInfo == null ? null : parentOrgInfo.getDynamicObject("corporateorg");
                    parentOrgCorporateOrgMap.put(parentOrgNumber, corporateOrg);
                }
            }
            if (corporateOrg != null) {
                orgMap.get(orgId).set("corporateorg", corporateOrg);
                iterator.remove();
            }
        }
        findParentCorporateOrg(orgMap, orgIdParentNumberMap, parentOrgCorporateOrgMap, recursionDepth + 1);
    }

    private void setOldOrClearPropValue(JSONObject columnData, DynamicObject opEntity, Set<String> propSet, DynamicObject oldEntity) {
        // For each property shared with the database type, not ignored and not named with _id or
        // multilanguagetext: an imported text null in any case clears it, any other imported value
        // stays, and a column absent from the import takes the database value. Multi-language
        // values are copied per language into the existing locale value; multi-basedata rows are
        // appended carrying only fbasedataid.
        DataEntityPropertyCollection properties = opEntity.getDynamicObjectType().getProperties();
        for (IDataEntityProperty property : properties) {
            String propertyName = property.getName();
            if (basicCopyIgnoreKeys.contains(propertyName)
                    || !propSet.contains(propertyName)
                    || propertyName.contains("_id")
                    || "multilanguagetext".equals(propertyName)) {
                continue;
            }
            Object excelData = columnData.get(propertyName);

            // 如果不为空的话脏数据处理
            if (excelData != null) {
                // Any present column ends the work for that property; only the text null changes
                // it.
                if (HRStringUtils.equalsIgnoreCase("null", String.valueOf(excelData))) {
                    opEntity.set(property, null);
                }
                continue;
            }

            if (property instanceof MuliLangTextProp) {
                ILocaleString oldLocaleString = oldEntity.getLocaleString(propertyName);
                ILocaleString curOrgLocalString = opEntity.getLocaleString(propertyName);
                oldLocaleString.forEach(((ILocaleValue) curOrgLocalString)::setItem);
            } else if (property instanceof MulBasedataProp) {
                DynamicObjectCollection oldMulBaseData = oldEntity.getDynamicObjectCollection(propertyName);
                if (!CollectionUtils.isEmpty(oldMulBaseData)) {
                    DynamicObjectCollection curMulBaseData = opEntity.getDynamicObjectCollection(propertyName);
                    for (DynamicObject oldMulBaseDatum : oldMulBaseData) {
                        DynamicObject curMulBaseDatum = new DynamicObject(curMulBaseData.getDynamicObjectType());
                        curMulBaseDatum.set("fbasedataid", oldMulBaseDatum.get("fbasedataid"));
                        curMulBaseData.add(curMulBaseDatum);
                    }
                }
            } else {
                opEntity.set(propertyName, oldEntity.get(propertyName));
            }
        }
        // 添加市和国家的连带处理
        Object cityImportData = columnData.get("city");
        Object countryImportData = columnData.get("companyarea");
        // City and company area are in the ignore set and copied as a pair only when neither
        // column was imported; importing just one keeps the other as already set, which
        // setBackEndFieldsValue fills from the city when empty.
        if (cityImportData == null && countryImportData == null) {
            opEntity.set("city", oldEntity.get("city"));
            opEntity.set("companyarea", oldEntity.get("companyarea"));
        }
    }

    // 设置后端公共填充字段
    private void setBackEndFieldsValue(MultiSheetRowData entityRowData, Map<String, Object> customParams) {
        // Sets the fields every saved entry needs. For add rows, orgid copies the generated
        // adminorg id, so setFieldsValueForNewAddOrg must assign ids first, and bsed becomes the
        // establishment date instead of the import date.
        DynamicObject opEntity = entityRowData.getOpEntity();
        // 生效日期
        opEntity.set("bsed", importValidationModel.getEffDate());
        JSONObject columnData = entityRowData.getBillData().getData().getJSONObject("data").getJSONObject(entityRowData.getMainEntity());

        // 新增组织取组织ID和成立日期
        if (HRStringUtils.equals("homs_batchorgentityadd", entityRowData.getMainEntity())) {
            opEntity.set("orgid", opEntity.getLong("adminorg"));
            opEntity.set("bsed", opEntity.getDate("establishmentdate"));
        }

        opEntity.set("adminorgtype", orgTypeMap.get(opEntity.getLong("adminorgtype.id")));

        opEntity.set("bsled", OrgChgUtil.getDefaultBsled());
        opEntity.set("billid", customParams.get("billid"));
        // billid and importbatch come straight from customParams; the next line stores the row
        // number minus 4 as sequence, e.g. row 5 gives 1.
        opEntity.set("importbatch", customParams.get("importbatch"));
        // 序列号
        opEntity.set("sequence", entityRowData.getRownum() - 4);
        opEntity.set("createtime", new Date());
        opEntity.set("creator", RequestContext.get().getCurrUserId());
        opEntity.set("issyspreset", 0);
        // 设置字段变更类型
        opEntity.set("changetype", importValidationModel.getEntryNumberChgTypeMap().get(entityRowData.getMainEntity()));

        // 上级为空时按导入的上级编码设置
        DynamicObject parentOrg = opEntity.getDynamicObject("parentorg");
        // Only an unresolved parent with an imported parent column is rebuilt by setParentOrg,
        // from the in-file row or the bill's saved add entries.
        if (parentOrg == null) {
            if (columnData.getJSONObject("parentorg") != null) {
                setParentOrg(entityRowData, columnData);
            }
        }
        // 刷新为最新父级版本
        long parentOrgId = opEntity.getLong("parentorg.id");
        // A parent whose record is in curBatchChgOrgInfoInDB replaces the current reference with
        // that record; id 0 means no parent and is skipped.
        if (parentOrgId != 0 && importValidationModel.curBatchChgOrgInfoInDB.containsKey(parentOrgId)) {
            opEntity.set("parentorg", importValidationModel.curBatchChgOrgInfoInDB.get(parentOrgId));
        }

        // 新增处理市和国家字段
        DynamicObject city = opEntity.getDynamicObject("city");
        // With a city and no company area, a country object carrying only the id mapped from the
        // city in cityCompanyareaMapDB is created.
        if (city != null) {
            DynamicObject country = opEntity.getDynamicObject("companyarea");
            if (country == null) {
                country = new DynamicObject(MetadataServiceHelper.getDataEntityType("bd_country"));
                country.set("id", importValidationModel.cityCompanyareaMapDB.get(city.getLong("id")));
                opEntity.set("companyarea", country);
            }
        }

    }


    /**
     * Filled once per instance; these keys are never copied from the database record.
     */
    private void setBasicCopyIgnoreKeysAndTransKey() {
        if (CollectionUtils.isEmpty(basicCopyIgnoreKeys)) {
            basicCopyIgnoreKeys = Sets.newHashSet("id", "bsed", "bsled", "billid", "importbatch", "sequence",
                    "createtime", "creator", "issyspreset", "modifytime", "modifier", "changedescription", "city", "companyarea", "cooprelentryentity");
        }
    }

    /**
     * Builds a bare org detail object for a parent given by number: from the in-file row in
     * curExcelOrgCache, whose adminorg is the generated long id, or else from the bill's saved add
     * entries, whose adminorg is an object read as adminorg.id. id and boid both get that id;
     * number and org type are copied.
     */
    private void setParentOrg(MultiSheetRowData entityRowData, JSONObject columnData) {
        // Sets the thread-local current row; it is not cleared here.
        ImportValidationModel.rowData.set(entityRowData);
        String parentOrgNumber = columnData.getJSONObject("parentorg").getString("number");
        DynamicObject parentOrgDyn = new DynamicObject(MetadataServiceHelper.getDataEntityType("haos_adminorgdetail"));
        DynamicObject parentOpEntity;
        MultiSheetRowData parentRowData = importValidationModel.curExcelOrgCache.get(parentOrgNumber);
        if (parentRowData == null) {
            Map<String, DynamicObject> curEntryData = importValidationModel.getCurrentBillEntryData().get("homs_batchorgentityadd");
            parentOpEntity = curEntryData.get(parentOrgNumber);
            parentOrgDyn.set("id", parentOpEntity.getLong("adminorg.id"));
            parentOrgDyn.set("boid", parentOpEntity.getLong("adminorg.id"));
        } else {
            parentOpEntity = parentRowData.getOpEntity();
            parentOrgDyn.set("id", parentOpEntity.getLong("adminorg"));
            parentOrgDyn.set("boid", parentOpEntity.getLong("adminorg"));
        }
        parentOrgDyn.set("number", parentOpEntity.getString("number"));
        parentOrgDyn.set("adminorgtype", parentOpEntity.getDynamicObject("adminorgtype"));
        entityRowData.getOpEntity().set("parentorg", parentOrgDyn);
    }


    /**
     * Merge treats aftermerge_org as the single side and beforemerge_org as the multiple side;
     * split reverses them. The single side is filled from its in-file row only when it did not
     * resolve.
     */
    private void setNewOrgToMergeOrSplit(MultiSheetRowData entityRowData, JSONObject columnData, Long changeType) {
        String singleName = "", multipleName = "";
        if (OrgBatchChgBillConstants.CHANGE_TYPE_MERGE.equals(changeType)) {
            singleName = "aftermerge_org";
            multipleName = "beforemerge_org";
        } else {
            singleName = "beforesplit_org";
            multipleName = "aftersplit_org";
        }
        ImportValidationModel.rowData.set(entityRowData);
        String singleOrgNumber = columnData.getJSONObject(singleName).getString("number");
        MultiSheetRowData singleRowData = importValidationModel.curExcelOrgCache.get(singleOrgNumber);
        if (singleRowData != null && entityRowData.getOpEntity().getDynamicObject(singleName) == null) {
            DynamicObject singleOpEntity = singleRowData.getOpEntity();
            DynamicObject singleOrgDyn = new DynamicObject(MetadataServiceHelper.getDataEntityType("haos_adminorgdetail"));
            // Copies the in-file entity into a new detail object and sets id to that row's
            // adminorg value.
            HRDynamicObjectUtils.copy(singleOpEntity, singleOrgDyn);
            singleOrgDyn.set("id", singleOpEntity.get("adminorg"));
            entityRowData.getOpEntity().set(singleName, singleOrgDyn);
        }
        String multipleOrgNumber = columnData.getJSONObject(multipleName).getString("number");
        // 多组织编码
        String[] orgNumberArr = multipleOrgNumber.split(",");
        // The multiple column holds comma-separated numbers; each found in curExcelOrgCache as a
        // row of the add sheet (the cache also holds change-sheet rows by org number, whose orgs
        // are resolved) adds a copy of that row's entity, and resolved entries follow, each copied
        // with its own id. Example: text N1,A with N1 new in the file and A resolved gives a copy
        // of N1's row, then A.
        DynamicObjectCollection dynamicObjects = new DynamicObjectCollection();
        for (String orgNumber : orgNumberArr) {
            MultiSheetRowData addRowData = importValidationModel.curExcelOrgCache.get(orgNumber);
            if (addRowData != null && HRStringUtils.equals("homs_batchorgentityadd", addRowData.getMainEntity())) {
                DynamicObject addOpEntity = addRowData.getOpEntity();
                DynamicObject addOrgDyn = new DynamicObject(MetadataServiceHelper.getDataEntityType("haos_adminorgdetail"));
                HRDynamicObjectUtils.copy(addOpEntity, addOrgDyn);
                addOrgDyn.set("id", addOpEntity.get("adminorg"));
                dynamicObjects.add(addOrgDyn);
            }
        }
        DynamicObjectCollection multipleDys = entityRowData.getOpEntity().getDynamicObjectCollection(multipleName);
        for (DynamicObject dynamicObject : multipleDys) {
            DynamicObject chgOrgDyn = new DynamicObject(MetadataServiceHelper.getDataEntityType("haos_adminorgdetail"));
            HRDynamicObjectUtils.copy(dynamicObject, chgOrgDyn);
            chgOrgDyn.set("id", dynamicObject.getLong("id"));
            dynamicObjects.add(chgOrgDyn);
        }
        // The collection is replaced only when something was found; otherwise the resolved one
        // stays as imported.
        if (!CollectionUtils.isEmpty(dynamicObjects)) {
            entityRowData.getOpEntity().set(multipleName, dynamicObjects);
        }
    }

}
