/*
 * Checks whether the parent chosen on an imported row would create a loop in the administrative
 * org hierarchy. On first use it loads three maps of parent relations, keyed by org number:
 * current main data, in-flight change bills and future data. The load runs under the model's lock,
 * and the current Excel batch's relations are swapped in whenever the batch number changes.
 * validate walks upward from the chosen parent by depth-first search three times, once per data
 * source, and reports an error for each pass whose walk comes back to the importing org.
 */
package kd.hr.homs.formplugin.web.impo.impvalidator;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.haos.business.service.adminorg.AdminOrgHisServiceHelper;
import kd.hr.haos.common.constants.TeamCoopRelConstants;
import kd.hr.haos.common.model.CoopInfoModel;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.homs.business.service.utils.OrgChgUtil;
import kd.hr.homs.common.model.CalibratorBean;

public class OrgCoopRelLoopValidator {
    private static final Log LOG = LogFactory.getLog(OrgCoopRelLoopValidator.class);

    /**
     * Each of the three stored-data maps goes from a child org number to its parent relations,
     * with each list sorted by ascending bsed. This one holds enabled records that are valid at
     * the eff date of the model that first triggered init.
     */
    private Map<String, List<CoopInfoModel<String>>> affiliationRelFromMainData;// 主数据从属关系信息
    private Map<String, List<CoopInfoModel<String>>> affiliationRelFromFutureData;// 未来数据从属关系信息
    private Map<String, List<CoopInfoModel<String>>> affiliationRelFromApplyingChg; // 在途单据从属关系信息

    /**
     * Replaced only when the batch number changes, so all rows of one batch share the same map.
     * loopCheckUseDFS reads this map before any other source, which lets batch rows override
     * stored relations.
     */
    private Map<String, List<CoopInfoModel<String>>> affiliationRelInCurExcel; // excel表中某个组织的从属关系信息
    /**
     * Starts at Integer.MAX_VALUE, so the first init loads the batch map unless the model's batch
     * number is itself Integer.MAX_VALUE.
     */
    private int curBatchNo = Integer.MAX_VALUE;
    // 校验条件：
    // 1、组织自己不能成为自己的上级；
    // 2、不成立从属关系的情况：在excel涉及的生效时间内，主数据中a的上级为b，而b的上级为a；在在途数据中a的上级为b，而b的上级为a；
    // 3、校验步骤：
    // 先校验当前组织与主数据形成的关系；
    // 再校验当前组织与在途单据形成的关系；
    // 最后校验当前组织与未来数据形成的关系；
    private boolean inited = false;

    /**
     * Must run before any search, because loopCheckUseDFS reads all four maps. The three
     * stored-data maps are loaded once per instance using double-checked locking on the model's
     * lock, so later batches reuse them. The batch map is refreshed outside the lock.
     */
    private void init(ImportValidationModel importValidationModel) {
        if (curBatchNo != importValidationModel.curBatchNo) {
            curBatchNo = importValidationModel.curBatchNo;
            affiliationRelInCurExcel = importValidationModel.curExcelAffiliationRelInfos;
        }
        if (inited) {
            return;
        }
        // 可以在这里写入后续要使用的从属关系数据
        synchronized (importValidationModel.lock) {
            if (inited) {
                return;
            }
            // Main data is filtered by this first model's eff date. Later rows with other eff
            // dates still use this snapshot.
            affiliationRelFromMainData = getAffiliationRelationInfoFromMainData(importValidationModel.getEffDate());
            affiliationRelFromApplyingChg = getAffiliationRelationInfoFromApplyingOrg();
            affiliationRelFromFutureData = getAffiliationRelationInfoFromFutureData();
            inited = true;
        }
    }

    /**
     * Returns an empty list when either the org number or the parent number is empty, so rows
     * without a parent are never loop-checked.
     */
    public List<CalibratorBean> validate(ImportValidationModel importValidationModel) {
        this.init(importValidationModel);
        String curOrgNumber = ImportValidationHelper.getCurOrgNumber(importValidationModel);
        String curParentOrgNumber = ImportValidationHelper.getParentOrgNumber(importValidationModel);
        if (HRStringUtils.isNotEmpty(curOrgNumber) && HRStringUtils.isNotEmpty(curParentOrgNumber)) {
            return this.orgAffiliationLoopCheck(importValidationModel, curOrgNumber, curParentOrgNumber);
        } else {
            return Lists.newArrayListWithExpectedSize(0);
        }
    }

    /**
     * Runs three passes, each with a fresh visited set that holds only the current org: main data
     * alone, then in-flight bills over main data, then future data over main data. A main-data
     * loop returns at once with its single error; the later two passes can each add one.
     */
    private List<CalibratorBean> orgAffiliationLoopCheck(ImportValidationModel importValidationModel, String curOrgNumber, String curParentOrgNumber) {
        List<CalibratorBean> calibratorBeanList = Lists.newArrayListWithCapacity(2);

        AtomicBoolean existLoop = new AtomicBoolean(false);
        // The literal text null in either number is treated like a missing value and yields an
        // empty list.
        if (!HRStringUtils.equalsIgnoreCase(curOrgNumber, "null") && !HRStringUtils.equalsIgnoreCase(curParentOrgNumber, "null")) {
            LOG.info(String.format(Locale.ROOT, "curOrgNumber = %s, curParentOrgNumber = %s", curOrgNumber, curParentOrgNumber));
            // 1、先校验主数据中的从属关系
            // 1.1、先保存下当前组织形成的从属关系的信息
            Set<String> alreadyCheckedOrgNumbers = Sets.newHashSet(curOrgNumber);
            // The search window runs from the row's eff date to the default end date. Example: A
            // is imported with parent B, and main data has B under A. The search adds B, follows
            // B's record to A, fails to add A, sets existLoop and returns A, which equals
            // curOrgNumber.
            String loopedOrgNumber = this.loopCheckUseDFS(alreadyCheckedOrgNumbers, curParentOrgNumber, existLoop, importValidationModel.getEffDate(),
                    OrgChgUtil.getDefaultBsled(), false, false);
            // A loop that lies entirely above the importing org, such as B to C to B, returns B
            // rather than A and is not reported here.
            if (existLoop.get() && HRStringUtils.equals(loopedOrgNumber, curOrgNumber)) {
                // 主数据中a的上级为b，b的上级为a
                calibratorBeanList.add(new CalibratorBean("OrgCoopRelLoopValidator_0", ResManager.loadKDString(
                        "不能选择自己或自己的下级行政组织为上级行政组织，请修改", "OrgCoopRelLoopValidator_0",
                        "odc-homs-formplugin", new Object[0]), new Object[0]));
                return calibratorBeanList;
            }
            // 1.2、在校验当前组织与在途单据的从属关系
            LOG.info(String.format(Locale.ROOT, "checking applying loop curOrgNumber = %s, curParentOrgNumber = %s", curOrgNumber, curParentOrgNumber));
            // Reset to just the current org, so orgs visited in the main-data pass do not count as
            // revisits in this pass.
            alreadyCheckedOrgNumbers.clear();
            alreadyCheckedOrgNumbers.add(curOrgNumber);
            existLoop.set(false);
            loopedOrgNumber = this.loopCheckUseDFS(alreadyCheckedOrgNumbers, curParentOrgNumber, existLoop, importValidationModel.getEffDate(),
                    OrgChgUtil.getDefaultBsled(), true, false);
            if (existLoop.get() && HRStringUtils.equals(loopedOrgNumber, curOrgNumber)) {
                // 在途单据中a的上级为b，b的上级为a
                calibratorBeanList.add(new CalibratorBean("OrgCoopRelLoopValidator_1", ResManager.loadKDString(
                        "不能选择在途单据中自己的下级行政组织为上级行政组织，请修改", "OrgCoopRelLoopValidator_1",
                        "odc-homs-formplugin", new Object[0]), new Object[0]));
            }
            // 2、校验当前组织与未来数据形成的从属关系
            alreadyCheckedOrgNumbers.clear();
            alreadyCheckedOrgNumbers.add(curOrgNumber);
            existLoop.set(false);
            // Same walk with isFutureCheck set, so future records replace main data for every org
            // that is not in the batch map.
            loopedOrgNumber = this.loopCheckUseDFS(alreadyCheckedOrgNumbers, curParentOrgNumber, existLoop, importValidationModel.getEffDate(),
                    OrgChgUtil.getDefaultBsled(), false, true);
            if (existLoop.get() && HRStringUtils.equals(loopedOrgNumber, curOrgNumber)) {
                // 未来数据中a的上级为b，b的上级为a
                calibratorBeanList.add(new CalibratorBean("ImportCommonValidator_45", ResManager.loadKDString(
                        "不能选择未来调整为自己下级的行政组织为上级行政组织，请修改。", "ImportCommonValidator_45",
                        "odc-homs-formplugin", new Object[0]), new Object[0]));
            }

            return calibratorBeanList;
        } else {
            return calibratorBeanList;
        }
    }

    /**
     * Follows one parent chain upward. It returns the first org number seen twice, or null when
     * the chain ends or no record of the next org overlaps the current window. The window [bsed,
     * bsled] narrows at each step to the dates of the record just followed, so only relations
     * valid at the same time are chained together.
     */
    private String loopCheckUseDFS(Set<String> alreadyCheckedOrgNumbers, String parentOrgNumber, AtomicBoolean existLoop, Date bsed, Date bsled, boolean isCheckApplying, boolean isFutureCheck) {
        // Also stops at once when existLoop is already set, so a single flag governs the whole
        // walk.
        if (existLoop.get() || HRStringUtils.isEmpty(parentOrgNumber)) {
            return null;
        } else if (!alreadyCheckedOrgNumbers.add(parentOrgNumber)) {
            existLoop.set(true);
            return parentOrgNumber;
        } else {
            List<CoopInfoModel<String>> coopInfoModels = null;
            // Source priority: the current batch's rows always win. Otherwise the applying or
            // future map is used when its flag is set, falling back to main data for orgs it
            // lacks. With both flags false only main data is used, and the caller never sets both.
            if (this.affiliationRelInCurExcel.containsKey(parentOrgNumber)) {
                // 本批次数据
                coopInfoModels = this.affiliationRelInCurExcel.get(parentOrgNumber);
            } else if (isCheckApplying) {
                // 在途单据数据
                if (this.affiliationRelFromApplyingChg.containsKey(parentOrgNumber)) {
                    coopInfoModels = this.affiliationRelFromApplyingChg.get(parentOrgNumber); // 以此来替换掉主数据对应的部分
                } else if (this.affiliationRelFromMainData.containsKey(parentOrgNumber)){
                    // 主数据
                    coopInfoModels = this.affiliationRelFromMainData.get(parentOrgNumber);
                }
            } else if (isFutureCheck) {
                // 未来数据
                if (this.affiliationRelFromFutureData.containsKey(parentOrgNumber)) {
                    coopInfoModels = this.affiliationRelFromFutureData.get(parentOrgNumber); // 以此来替换掉主数据对应的部分
                } else if (this.affiliationRelFromMainData.containsKey(parentOrgNumber)){
                    // 主数据
                    coopInfoModels = this.affiliationRelFromMainData.get(parentOrgNumber);
                }
            } else {
                // 主数据
                if (this.affiliationRelFromMainData.containsKey(parentOrgNumber)) {
                    coopInfoModels = this.affiliationRelFromMainData.get(parentOrgNumber);
                }
            }

            // An org with no record in the chosen sources ends the chain with null.
            if (coopInfoModels != null) {
                for (CoopInfoModel<String> coopInfoModel : coopInfoModels) {
                    // A record that names the org as its own parent ends the walk with that org's
                    // number, without setting existLoop.
                    if (HRStringUtils.equals(coopInfoModel.getOrg(), coopInfoModel.getCoopOrg())) {
                        // 同一条数据中的组织是自己的上级
                        return coopInfoModel.getOrg();
                    }
                    // 判断生效时间
                    Date coopBsed = coopInfoModel.getBsed();
                    Date coopBsled = coopInfoModel.getBsled();
                    // Closed-interval overlap test. A record running from day 10 to day 20 matches
                    // a window that starts on day 15, but not one that starts on day 21.
                    if (coopBsed.compareTo(bsled) <= 0 && coopBsled.compareTo(bsed) >= 0) {
                        // Only the first overlapping record in ascending bsed order is followed.
                        // Its result is returned even when null, so later overlapping records of
                        // the same org are never tried.
                        return this.loopCheckUseDFS(alreadyCheckedOrgNumbers, coopInfoModel.getCoopOrg(), existLoop, coopBsed, coopBsled,
                                isCheckApplying, isFutureCheck);
                    }
                }
            }

            return null;
        }
    }

    /********************以下从不同数据源加载从属关系信息*****************************************************************/

    private Map<String, List<CoopInfoModel<String>>> getAffiliationRelationInfoFromApplyingOrg() {
        // 查询在途单据
        DynamicObject[] applyingChangeBill = ImportValidationHelper.queryApplyingChangeBill();
        // With no in-flight bills the map is empty, and the applying pass then uses main data for
        // every org.
        if (ObjectUtils.isEmpty(applyingChangeBill)) {
            return Maps.newHashMapWithExpectedSize(0);
        }
        // Maps each bill id to the bill's effdt, which becomes the start date of every org row on
        // that bill.
        Map<Long, Date> billIdEffDateMap = Arrays.stream(applyingChangeBill).collect(Collectors.toMap(applyingBill -> applyingBill.getLong("id"), applyingBill -> applyingBill.getDate("effdt")));
        // 查询变更单据中的子表，以此来获取每张单子下变更的哪些组织，也就是该组织影响的生效时间是什么时候到什么时候
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("homs_batchorgentity");
        // Loads the org rows of all in-flight bills in one query filtered by their bill ids.
        QFilter qFilter = new QFilter("billid", "in", billIdEffDateMap.keySet());
        DynamicObject[] dynamicObjects = serviceHelper.queryOriginalArray("id,billid,adminorg.number,parentorg.number", new QFilter[]{qFilter});
        List<CoopInfoModel<String>> coopInfos = Lists.newArrayListWithCapacity(dynamicObjects.length);
        for (DynamicObject dynamicObject : dynamicObjects) {
            CoopInfoModel<String> coopInfoModel = new CoopInfoModel<>();
            String number = dynamicObject.getString("adminorg.number");
            String parentNumber = dynamicObject.getString("parentorg.number");
            // Rows missing either the org number or the parent number add no relation.
            if (StringUtils.isEmpty(number) || StringUtils.isEmpty(parentNumber)) {
                continue;
            }
            coopInfoModel.setOrg(number);
            coopInfoModel.setCoopOrg(parentNumber);
            coopInfoModel.setCooprelType(TeamCoopRelConstants.AFFILIATION_ID);
            // Rows whose bill id has no effdt entry are dropped. Kept rows run from the bill's
            // effdt to the default end date, so the pending parent is treated as lasting
            // indefinitely.
            Date bsed = billIdEffDateMap.get(dynamicObject.getLong("billid"));
            if (bsed != null) {
                coopInfoModel.setBsed(bsed);
                coopInfoModel.setBsled(OrgChgUtil.getDefaultBsled());
                coopInfos.add(coopInfoModel);
            }
        }
        return this.sortCoopInfoModelByBsed(coopInfos);
    }

    private Map<String, List<CoopInfoModel<String>>> getAffiliationRelationInfoFromFutureData() {
        // 查询未来数据中的从属关系信息
        long startTimeStamp = System.currentTimeMillis();
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("haos_adminorgdetail");
        // Future records are selected by datastatus 0 alone, with no date or enable filter, and
        // keep their stored bsed and bsled.
        QFilter futureFilter = new QFilter("datastatus", "=", "0");
        DynamicObject[] dynamicObjects = serviceHelper.queryOriginalArray("boid,number,parentorg.number,bsed,bsled", new QFilter[]{futureFilter});
        // The parallel stream only builds the models, and collecting to a list keeps the query
        // order before grouping.
        List<CoopInfoModel<String>> coopInfos = Stream.of(dynamicObjects).parallel().map(dynamicObject -> {
            CoopInfoModel<String> coopInfoModel = new CoopInfoModel<>();
            coopInfoModel.setOrg(dynamicObject.getString("number"));
            coopInfoModel.setCoopOrg(dynamicObject.getString("parentorg.number"));
            coopInfoModel.setCooprelType(TeamCoopRelConstants.AFFILIATION_ID);
            coopInfoModel.setBsed(dynamicObject.getDate("bsed"));
            coopInfoModel.setBsled(dynamicObject.getDate("bsled"));
            return coopInfoModel;
        }).collect(Collectors.toList());

        LOG.info(String.format(Locale.ROOT, "OrgCoopRelLoopValidator.getAffiliationRelationInfoFromFutureData() cost %s milliseconds, and the size of coopInfoModel is %s",
                System.currentTimeMillis() - startTimeStamp, coopInfos.size()));
        // 按组织分组，并按生效日期进行升序排列
        return this.sortCoopInfoModelByBsed(coopInfos);
    }

    private Map<String, List<CoopInfoModel<String>>> getAffiliationRelationInfoFromMainData(Date queryDate) {
        // 查询主数据中的从属关系信息
        long startTimeStamp = System.currentTimeMillis();
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("haos_adminorgdetail");
        // Selects records valid at queryDate according to AdminOrgHisServiceHelper's history
        // filter, restricted to enabled records.
        QFilter hisQFilter = AdminOrgHisServiceHelper.queryHisQFilter(queryDate, true);
        QFilter enableFilter = new QFilter("enable", "=", "1");
        DynamicObject[] dynamicObjects = serviceHelper.queryOriginalArray("boid,number,parentorg.number,bsed,bsled", new QFilter[]{hisQFilter, enableFilter});
        List<CoopInfoModel<String>> coopInfos = Stream.of(dynamicObjects).parallel().map(dynamicObject -> {
            CoopInfoModel<String> coopInfoModel = new CoopInfoModel<>();
            coopInfoModel.setOrg(dynamicObject.getString("number"));
            coopInfoModel.setCoopOrg(dynamicObject.getString("parentorg.number"));
            coopInfoModel.setCooprelType(TeamCoopRelConstants.AFFILIATION_ID);
            coopInfoModel.setBsed(dynamicObject.getDate("bsed"));
            coopInfoModel.setBsled(dynamicObject.getDate("bsled"));
            return coopInfoModel;
        }).collect(Collectors.toList());

        LOG.info(String.format(Locale.ROOT, "OrgCoopRelLoopValidator.getAffiliationRelationInfoFromMainData() cost %s milliseconds, and the size of coopInfoModel is %s",
                System.currentTimeMillis() - startTimeStamp, coopInfos.size()));
        // 按组织分组，并按生效日期进行升序排列
        return sortCoopInfoModelByBsed(coopInfos);
    }

    private Map<String, List<CoopInfoModel<String>>> sortCoopInfoModelByBsed(List<CoopInfoModel<String>> coopInfos) {
        // Groups the records by child org number, matching how loopCheckUseDFS looks them up. The
        // grouped lists are then sorted in place.
        Map<String, List<CoopInfoModel<String>>> coopInfoModelMap = coopInfos.stream().collect(Collectors.groupingBy(CoopInfoModel::getOrg));
        coopInfoModelMap.values().forEach(coopInfoModels -> {
            // Ascending bsed matters because loopCheckUseDFS follows the earliest overlapping
            // record.
            coopInfoModels.sort(Comparator.comparing(CoopInfoModel::getBsed));
        });
        return coopInfoModelMap;
    }
}
