/*
 * Checks one imported administrative-organization row against a four-layer rule set over the
 * standard categories GROUP, COMPANY, REGION and DEPARTMENT, and returns any violations as
 * CalibratorBean messages. doValidation reads the current row from ImportValidationModel.rowData
 * and first resolves the row's own category, checking it against its parent. Only when a category
 * was resolved does it go on to check the children and the columns that category may not fill.
 * Categories are always compared by standard id, through the model's orgTypeAndTypeStdMap. Parent
 * and child categories are taken from the current bill's entries, the current Excel rows or the
 * model's stored records, and are also checked against future-effective and in-transit versions.
 */
package kd.hr.homs.formplugin.web.impo.impvalidator;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.MuliLangTextProp;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.haos.business.service.adminorg.bean.Pair;
import kd.hr.haos.common.constants.MultiLangEnum;
import kd.hr.haos.common.constants.masterdata.AdminOrgType;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.homs.common.model.CalibratorBean;
import kd.hr.homs.formplugin.web.impo.importdata.MultiSheetRowData;

/**
 * 行政组织四层模型校验
 * <br/>
 * 1. 集团的上级只能是集团或大区；<br/>
 * 2. 公司的上级只能是集团、公司或大区；<br/>
 * 3. 公司的下级只能是公司、大区或部门；<br/>
 * 4. 部门的下级只能是大区或部门；<br/>
 * 5. 部门、大区不允许填写公司类型和行业类型；<br/>
 * 6. 部门、大区、公司不允许填写集团愿景和集团使命；<br/>
 * 7. 非部门不允许填写部门类型。<br/>
 *
 */
public class Org4LayerModelValidator {
    /**
     * 组织分类为集团的   上级组织允许的行政组织分类
     */
    private static final Set<AdminOrgType> LAYER4_ABOVE_GROUP = Sets.newHashSet(AdminOrgType.GROUP, AdminOrgType.REGION);

    /**
     * 组织分类为公司的   上级组织允许的行政组织分类
     */
    private static final Set<AdminOrgType> LAYER4_ABOVE_COMPANY = Sets.newHashSet(AdminOrgType.GROUP, AdminOrgType.COMPANY, AdminOrgType.REGION);

    /**
     * 组织分类为公司的   下级组织允许的行政组织分类
     */
    private static final Set<AdminOrgType> LAYER4_LOWER_COMPANY = Sets.newHashSet(AdminOrgType.COMPANY, AdminOrgType.REGION, AdminOrgType.DEPARTMENT);

    /**
     * 组织分类为部门的   下级组织允许的行政组织分类
     */
    private static final Set<AdminOrgType> LAYER4_LOWER_DEPT = Sets.newHashSet(AdminOrgType.REGION,AdminOrgType.DEPARTMENT);

    /**
     * 在途变更的行政组织
     * 键是其上级组织id，值是该上级组织下在途变更的行政组织
     */
    private Map<Long, List<DynamicObject>> applyingChgOrgUnderParent;

    /**
     * Set before the grouping is built, so init runs its body only once per instance; synchronized
     * keeps two rows from entering that body together.
     */
    private boolean initiated = false;

    /**
     * Builds applyingChgOrgUnderParent from the first model passed in. Later calls return at once,
     * even with a different model, so one instance keeps the in-transit grouping of the first
     * import it served.
     */
    private synchronized void init(ImportValidationModel importValidationModel) {
        if (initiated) {
            return;
        }
        // Each in-transit record's DynamicObject is filed under its parent org's boid, which
        // validateWithChildren later looks up by the current org id.
        initiated = true;
        //按上级组织分组在途变更的行政组织
        this.applyingChgOrgUnderParent = importValidationModel.getApplyingChgOrgMap().values().stream()
                .map(OrgInfoVO::getDy)
                .collect(Collectors.groupingBy(orgInfo -> orgInfo.getLong("parentorg.boid")));
    }

    /**
     * Runs the checks in a fixed order and returns the collected messages, empty when the row
     * passes. The children and fill checks need the category returned by validateWithParent. A
     * null there means nothing to check, or a filled category that did not resolve, and it skips
     * both.
     */
    public List<CalibratorBean> doValidation(ImportValidationModel importValidationModel) {
        init(importValidationModel);
        // Capacity 2 is only a sizing hint; the parent and child checks can each add several
        // messages, one per data source, so the list can grow past it.
        List<CalibratorBean> validateResult = Lists.newArrayListWithCapacity(2);

        DynamicObject curOrgType = validateWithParent(importValidationModel, validateResult);
        if (curOrgType != null) {
            //校验与下级的关系
            validateWithChildren(importValidationModel, validateResult, curOrgType);

            //校验不允许填写的字段
            relatedInfoFillCheck(importValidationModel, validateResult, curOrgType);
        }

        return validateResult;
    }

    /**
     * 根据行政组织分类，校验不允许填写的字段是否被填写
     * 取导入的原始数据进行判断
     * @param importValidationModel
     * @param validateResult
     * @param curOrgType
     */
    private void relatedInfoFillCheck(ImportValidationModel importValidationModel, List<CalibratorBean> validateResult, DynamicObject curOrgType) {
        // Maps the row's category id to its standard id, then to the AdminOrgType enum that the
        // switch branches on.
        Long curOrgTypeStdId = importValidationModel.getOrgTypeAndTypeStdMap().get(curOrgType.getLong("id"));
        AdminOrgType orgType = AdminOrgType.getById(curOrgTypeStdId);
        List<String> errorFillProp = Lists.newArrayListWithCapacity(2);
        //取原始填列数据
        MultiSheetRowData rowData = ImportValidationModel.rowData.get();
        JSONObject importExcelData = rowData.getBillData().getData().getJSONObject("data");
        importExcelData = importExcelData.getJSONObject(rowData.getMainEntity());
        DynamicObjectType dynamicObjectType = rowData.getOpEntity().getDynamicObjectType();
        // The cases fall through with no break. DEPARTMENT and REGION run all three blocks,
        // COMPANY runs the last two and GROUP only the last. For example, a REGION row is checked
        // for companytype, industrytype, groupvision, groupmission and departmenttype, and a
        // DEPARTMENT row for the first four only. Any other category is not checked.
        switch (orgType) {
            case DEPARTMENT:
            case REGION:
                //部门、大区不允许填写公司类型和行业类型
                shouldNotFillPropCheck(dynamicObjectType, Lists.newArrayList("companytype", "industrytype"), importExcelData, errorFillProp);
            case COMPANY:
                //部门、大区、公司不允许填写集团愿景和集团使命
                shouldNotFillPropCheck(dynamicObjectType, Lists.newArrayList("groupvision", "groupmission"), importExcelData, errorFillProp);
            case GROUP:
                //非部门不允许填写部门类型
                if (orgType != AdminOrgType.DEPARTMENT) {
                    shouldNotFillPropCheck(dynamicObjectType, Lists.newArrayList("departmenttype"), importExcelData, errorFillProp);
                }
                break;
            default:
                break;
        }

        // One message names the category and lists every filled forbidden column by display name.
        // For example, a region that filled company type and group vision gets its category name
        // plus a bracketed list of those two display names.
        if (!CollectionUtils.isEmpty(errorFillProp)) {
            validateResult.add(new CalibratorBean(
                    "Org4LayerModelValidator_4",
                    ResManager.loadKDString("行政组织类型为“%1$s”不能填写“%2$s”", "Org4LayerModelValidator_4",
                            "odc-homs-formplugin", new Object[0]),
                    new Object[]{curOrgType.getString("name"), errorFillProp.toString()}
            ));
        }
    }

    /**
     * 校验字段不能被填写，不填写则不会产生日志
     * @param dynamicObjectType   键值对属性类型
     * @param propNames   被校验的属性
     * @param importExcelData  excel中数据
     * @param errorFillProp  填写的错误的属性名称
     */
    private void shouldNotFillPropCheck(DynamicObjectType dynamicObjectType,
                                        List<String> propNames, JSONObject importExcelData,
                                        List<String> errorFillProp) {
        // A column absent from the row JSON is skipped. Otherwise it counts as filled unless the
        // value tested equals the text "null", ignoring case.
        for (String propName : propNames) {
            Object propValue = importExcelData.get(propName);
            if (propValue == null) {
                continue;
            }
            boolean haveValue = false;
            // The property type decides how the value is read, because basedata and multilingual
            // cells hold nested JSON objects rather than plain values.
            DynamicProperty property = dynamicObjectType.getProperty(propName);
            //对于基础资料、多语言文本字段，需要做排除判断
            if (property instanceof BasedataProp) {
                // A basedata cell names, in importprop, the key that carries the entered value;
                // only that key's value is tested.
                JSONObject baseDataPropData = importExcelData.getJSONObject(propName);
                String importProp = baseDataPropData.getString("importprop");
                String value = baseDataPropData.getString(importProp);
                if (!HRStringUtils.equalsIgnoreCase("null", value)) {
                    haveValue = true;
                }
            } else if (property instanceof MuliLangTextProp) {
                JSONObject multiLangPropData = importExcelData.getJSONObject(propName);
                // A multilingual cell counts as filled if any language code from MultiLangEnum has
                // a value other than "null"; the loop stops at the first such language.
                for (MultiLangEnum multiLangEnum : MultiLangEnum.values()) {
                    if (!HRStringUtils.equalsIgnoreCase("null", multiLangPropData.getString(multiLangEnum.getCode()))) {
                        haveValue = true;
                        break;
                    }
                }
            } else {
                // Plain values are turned into strings first, so a Boolean false or a number 0
                // still counts as filled.
                if (!HRStringUtils.equalsIgnoreCase("null", String.valueOf(propValue))) {
                    haveValue = true;
                }
            }
            if (haveValue) {
                // The property's display name in the current locale is recorded, not its key,
                // because the list goes straight into the message shown to the user.
                errorFillProp.add(property.getDisplayName().getLocaleValue());
            }
        }
    }

    /**
     * Resolves a row's category and is also reused for child rows by validateWithChildren. A
     * category filled in the row wins. Returns null when the row has neither org nor category, or
     * when the adminorgtype cell was filled but did not resolve. With no such cell it falls back
     * to the org's stored category in curBatchChgOrgInfoInDB, which must then contain the org id.
     */
    private DynamicObject getCurOrgAdminOrgType(MultiSheetRowData sheetRowData, Map<Long, DynamicObject> curBatchChgOrgInfoInDB) {
        DynamicObject opEntity = sheetRowData.getOpEntity();
        DynamicObject adminOrgType = opEntity.getDynamicObject("adminorgtype");
        //非新增时取当前行的行政组织
        DynamicObject curOrg = null;
        // Add rows describe an org being created, so their adminorg is ignored and only a filled
        // category counts.
        if (!HRStringUtils.equals(sheetRowData.getMainEntity(), "homs_batchorgentityadd")) {
            curOrg = opEntity.getDynamicObject("adminorg");
        }

        JSONObject importData = sheetRowData.getBillData().getData().getJSONObject("data");
        importData = importData.getJSONObject(sheetRowData.getMainEntity());

        if (curOrg == null && adminOrgType == null) {
            //既没有行政组织也没有行政组织分类，不需要校验
            return null;
        } else {
            //本次填写了行政组织分类，优先使用
            if (adminOrgType != null) {
                return adminOrgType;
            } else {
                // Tells an absent adminorgtype key apart from an unresolved one: only an absent
                // key falls back to the stored category.
                JSONObject orgType = importData.getJSONObject("adminorgtype");
                //未填写行政组织分类时，取库中原分类
                if (orgType == null) {
                    DynamicObject curOldInfo = curBatchChgOrgInfoInDB.get(curOrg.getLong("id"));
                    return curOldInfo.getDynamicObject("adminorgtype");
                }
            }
        }
        //填写了行政组织分类但未解析出分类
        return null;
    }

    /**
     * 校验当前行政组织与上级组织之间的行政组织分类关系是否合规
     * @param importValidationModel
     * @param calibratorBeanList
     * @return 当前行政组织分类，为空时不再进行后续校验
     */
    private DynamicObject validateWithParent(ImportValidationModel importValidationModel, List<CalibratorBean> calibratorBeanList) {
        // The parent's category comes from one of three places. It is taken from the row's
        // resolved parentorg, or from the raw row data and stored records when parentorg did not
        // resolve. An add row without a resolved parent is accepted with no parent check.
        MultiSheetRowData sheetRowData = ImportValidationModel.rowData.get();
        DynamicObject curAdminOrgType = getCurOrgAdminOrgType(sheetRowData, importValidationModel.curBatchChgOrgInfoInDB);
        if (curAdminOrgType == null) {
            return curAdminOrgType;
        }

        // Standard id of the row's own category, compared below against each version of the
        // parent.
        Long adminOrgTypeStd = importValidationModel.getOrgTypeAndTypeStdMap().get(curAdminOrgType.getLong("id"));

        DynamicObject parentOrg = sheetRowData.getOpEntity().getDynamicObject("parentorg");
        Long parentAdminOrgTypeStd = null;
        if (parentOrg != null) {
            parentAdminOrgTypeStd = getParentOrgTypeStd(importValidationModel, parentOrg);
        } else {
            // An add row with no resolved parent has no stored record to fall back on, so the
            // parent check ends here.
            if (HRStringUtils.equals("homs_batchorgentityadd", sheetRowData.getMainEntity())) {
                return curAdminOrgType;
            }
            Pair<Long, DynamicObject> pair = getParentOrgTypeStd(sheetRowData, importValidationModel);
            // The pair's DynamicObject is null whenever the parentorg cell was filled, which skips
            // the future and in-transit checks further down.
            if (pair != null) {
                parentAdminOrgTypeStd = pair.getKey();
                parentOrg = pair.getValue();
            }
        }

        // A parent whose category cannot be found is not reported as an error.
        if (parentAdminOrgTypeStd == null) {
            return curAdminOrgType;
        }
        // Receives the names of every category record whose standard may sit above the current
        // category; it is filled only when a fault is found.
        List<String> parentOrgTypeShouldBe = Lists.newArrayListWithCapacity(4);
        boolean haveFaultRelation = haveFaultRelationWithParentCheck(adminOrgTypeStd, parentAdminOrgTypeStd, importValidationModel.getOrgTypeStdIdAndTypeNameMap(), parentOrgTypeShouldBe);
        // When the parent has a future-effective record, this plain message is held back and the
        // future check below judges the future category instead. For example, a COMPANY row whose
        // parent is now a DEPARTMENT but is due to become a GROUP gets no message from these two
        // checks.
        if (haveFaultRelation && (parentOrg == null || !importValidationModel.futureChgOrgMap.containsKey(parentOrg.getLong("id")))) {
            calibratorBeanList.add(new CalibratorBean(
                    "Org4LayerModelValidator_0",
                    ResManager.loadKDString("行政组织类型“%1$s”的上级行政组织类型只能为“%2$s”，请修改",
                            "Org4LayerModelValidator_0", "odc-homs-formplugin", new Object[0]),
                    new Object[]{curAdminOrgType.getString("name"), parentOrgTypeShouldBe.toString()}));
        }

        //未来待生效的上级行政组织
        if (parentOrg != null && importValidationModel.futureChgOrgMap.containsKey(parentOrg.getLong("id"))) {
            DynamicObject futureParentOrg = importValidationModel.futureChgOrgMap.get(parentOrg.getLong("id"));
            // The future record carries its standard directly through
            // adminorgtype.adminorgtypestd.id, so no map lookup is needed.
            Long futureParentOrgTypeStd = futureParentOrg.getLong("adminorgtype.adminorgtypestd.id");
            List<String> futureParentOrgTypeShouldBe = Lists.newArrayListWithCapacity(4);
            haveFaultRelation = haveFaultRelationWithParentCheck(adminOrgTypeStd, futureParentOrgTypeStd,
                                importValidationModel.getOrgTypeStdIdAndTypeNameMap(), futureParentOrgTypeShouldBe);
            if (haveFaultRelation) {
                calibratorBeanList.add(new CalibratorBean(
                        "ImportCommonValidator_43",
                        ResManager.loadKDString("行政组织类型“%1$s”的上级行政组织类型只能为“%2$s”，目前有未来待生效行政组织数据不满足，请修改。",
                                "ImportCommonValidator_43", "odc-homs-formplugin", new Object[0]),
                        new Object[]{curAdminOrgType.getString("name"), futureParentOrgTypeShouldBe.toString()}));
            }
        }

        //上级行政组织在途变更了组织分类
        if (parentOrg == null) {
            return curAdminOrgType;
        }
        // An in-transit change to the parent may move it to another category; a second check runs
        // only when that standard differs from the one already checked.
        OrgInfoVO applyingChgParentOrg = importValidationModel.getApplyingChgOrgMap().get(parentOrg.getLong("id"));
        if (applyingChgParentOrg == null) {
            return curAdminOrgType;
        }
        // parentAdminOrgTypeStd cannot be null here because of the earlier return, so the equals
        // call below is reached only with a known parent standard.
        long typeId = applyingChgParentOrg.getDy().getLong("adminorgtype.id");
        Long changedParentOrgTypeStd = importValidationModel.orgTypeAndTypeStdMap.get(typeId);
        if (!parentAdminOrgTypeStd.equals(changedParentOrgTypeStd)) {
            // Cleared so that the message lists only the names allowed for the in-transit
            // category, not those gathered by the first check.
            parentOrgTypeShouldBe.clear();
            haveFaultRelation = haveFaultRelationWithParentCheck(adminOrgTypeStd, changedParentOrgTypeStd, importValidationModel.getOrgTypeStdIdAndTypeNameMap(), parentOrgTypeShouldBe);
            if (haveFaultRelation) {
                calibratorBeanList.add(new CalibratorBean(
                        "Org4LayerModelValidator_1",
                        ResManager.loadKDString("行政组织类型“%1$s”的上级行政组织类型只能为“%2$s”，目前有在途单数据不满足，请修改",
                                "Org4LayerModelValidator_1", "odc-homs-formplugin", new Object[0]),
                        new Object[]{curAdminOrgType.getString("name"), parentOrgTypeShouldBe.toString()}));
            }
        }

        return curAdminOrgType;
    }

    /**
     * 获取 上级行政组织的分类标准
     * @param sheetRowData
     * @param importValidationModel
     * @return pair
     *            Long adminOrgTypeStd
     *             DynamicObject 上级行政组织
     *
     */
    private Pair<Long, DynamicObject> getParentOrgTypeStd(MultiSheetRowData sheetRowData, ImportValidationModel importValidationModel) {
        // Used only for non-add rows whose parentorg did not resolve. With no parentorg cell, the
        // parent is taken from the current org's stored record, which curBatchChgOrgInfoInDB must
        // contain. With a filled cell only the parent's number is known, so the returned org stays
        // null and only its standard is looked up.
        Long parentAdminOrgTypeStd = null;
        DynamicObject parentOrg = null;
        DynamicObject curOrg = sheetRowData.getOpEntity().getDynamicObject("adminorg");
        JSONObject importData = sheetRowData.getBillData().getData().getJSONObject("data");
        importData = importData.getJSONObject(sheetRowData.getMainEntity());
        JSONObject parenOrgData = importData.getJSONObject("parentorg");
        //没有填写父组织
        if (parenOrgData == null) {
            if (curOrg == null) {
                return null;
            }
            DynamicObject curOldInfo = importValidationModel.curBatchChgOrgInfoInDB.get(curOrg.getLong("id"));
            parentOrg = curOldInfo.getDynamicObject("parentorg");
            if (Objects.isNull(parentOrg)) {
                return null;
            }
            DynamicObject parentOrgType = null;
            String parentNumber = parentOrg.getString("number");
            //在当前单据中是否存在其信息
            Map<String, DynamicObject> infoMap = importValidationModel.getCurrentBillEntryData().get("homs_batchorgentityinfo");
            if (infoMap != null) {
                for (DynamicObject dy : infoMap.values()) {
                    if (dy.getLong("adminorg.boid") == parentOrg.getLong("id")) {
                        parentOrgType = dy.getDynamicObject("adminorgtype");
                        break;
                    }
                }
            }
            if (parentOrgType == null) {
                Map<String, DynamicObject> parentMap = importValidationModel.getCurrentBillEntryData().get("homs_batchorgentityparent");
                if (parentMap != null) {
                    for (DynamicObject dy : parentMap.values()) {
                        if (dy.getLong("adminorg.boid") == parentOrg.getLong("id")) {
                            parentOrgType = dy.getDynamicObject("adminorgtype");
                            break;
                        }
                    }
                }
            }
            // 是否存在于当前导入的数据中
            if (parentOrgType == null && importValidationModel.getCurExcelOrgCache().containsKey(parentNumber)) {
                MultiSheetRowData parentRowData = importValidationModel.getCurExcelOrgCache().get(parentNumber);
                DynamicObject parentOpEntity = parentRowData.getOpEntity();
                parentOrgType = parentOpEntity.getDynamicObject("adminorgtype");
            }
            // 取上级组织自身的行政组织分类
            if(Objects.isNull(parentOrgType)){
                parentOrgType = parentOrg.getDynamicObject("adminorgtype");
            }
            // A parent with no category in any source leaves the standard null, which the caller
            // treats as nothing to check.
            if (parentOrgType != null) {
                long parentAdminOrgType = parentOrgType.getLong("id");
                parentAdminOrgTypeStd = importValidationModel.orgTypeAndTypeStdMap.get(parentAdminOrgType);
            }

        } else {
            //填写了父组织
            String parentOrgNumber = parenOrgData.getString("number");
            // In this branch the parent is searched by number, first in the bill's add entries and
            // then in the current Excel file. A parent found in neither place leaves the standard
            // null.
            if (parentOrgNumber == null) {
                return null;
            }
            DynamicObject parentDy = null;
            //上级组织是否为当前单据中新增的行政组织
            Map<String, DynamicObject> newMap = importValidationModel.getCurrentBillEntryData().get("homs_batchorgentityadd");
            if (newMap != null) {
                parentDy = newMap.get(parentOrgNumber);
                // Finding the parent among add entries skips the Excel lookup even when its
                // category is empty, because that lookup requires parentDy to be null.
                if (parentDy != null) {
                    DynamicObject orgType = parentDy.getDynamicObject("adminorgtype");
                    if (orgType != null) {
                        parentAdminOrgTypeStd = importValidationModel.orgTypeAndTypeStdMap.get(orgType.getLong("id"));
                    }
                }
            }
            // 是否存在于当前导入的数据中
            if (parentDy == null && importValidationModel.curExcelOrgCache.containsKey(parentOrgNumber)) {
                MultiSheetRowData parentRowData = importValidationModel.getCurExcelOrgCache().get(parentOrgNumber);
                DynamicObject orgType = parentRowData.getOpEntity().getDynamicObject("adminorgtype");
                //上级组织没有行政组织分类时，不再取值
                if(orgType == null) {
                    // Returning null has the same effect for the caller as a pair with a null
                    // standard: no parent check.
                    return null;
                }
                parentAdminOrgTypeStd = importValidationModel.orgTypeAndTypeStdMap.get(orgType.getLong("id"));
            }
        }

        return new Pair<>(parentAdminOrgTypeStd, parentOrg);
    }

    /**
     * 获取上级组织的分类标准
     * <p>依次从当前单据的上级调整、信息变更数据，当前导入的数据，库中数据中获取</p>
     *
     * @param importValidationModel
     * @param parentOrg
     * @return
     */
    private Long getParentOrgTypeStd(ImportValidationModel importValidationModel, DynamicObject parentOrg) {
        // Lookup order is the bill's parent-adjust entries, then its info-change entries, then the
        // current Excel row, then the stored record. The first two are keyed by the parent's
        // number and read the standard directly from adminorgtype.adminorgtypestd.id.
        String parentNumber = parentOrg.getString("number");
        Long parentAdminOrgTypeStd = null;
        Map<String, DynamicObject> parentMap = importValidationModel.getCurrentBillEntryData().get("homs_batchorgentityparent");
        if (parentMap != null) {
            DynamicObject dynamicObject = parentMap.get(parentNumber);
            if (dynamicObject != null) {
                return dynamicObject.getLong("adminorgtype.adminorgtypestd.id");
            }
        }
        Map<String, DynamicObject> infoChgMap = importValidationModel.getCurrentBillEntryData().get("homs_batchorgentityinfo");
        if (infoChgMap != null) {
            DynamicObject dynamicObject = infoChgMap.get(parentNumber);
            if (dynamicObject != null) {
                return dynamicObject.getLong("adminorgtype.adminorgtypestd.id");
            }
        }
        MultiSheetRowData parentOrgInCurExcel = importValidationModel.curExcelOrgCache.get(parentOrg.getString("number"));
        if (parentOrgInCurExcel != null) {
            DynamicObject newParentOrgType = parentOrgInCurExcel.getOpEntity().getDynamicObject("adminorgtype");

            JSONObject importData = parentOrgInCurExcel.getBillData().getData().getJSONObject("data");
            importData = importData.getJSONObject(parentOrgInCurExcel.getMainEntity());
            JSONObject orgTypeJsonObject = importData.getJSONObject("adminorgtype");
            //填写了分类但未解析出分类时，不再取值
            if (orgTypeJsonObject != null && newParentOrgType == null) {
                return null;
            }

            //优先按当前分类
            if (newParentOrgType != null) {
                parentAdminOrgTypeStd = importValidationModel.orgTypeAndTypeStdMap.get(newParentOrgType.getLong("id"));
            }
        }
        // Reached when the parent is not in the Excel file or its row left the category blank;
        // curBatchChgOrgInfoInDB must then contain the parent id.
        if (parentAdminOrgTypeStd == null) {
            DynamicObject parentOrgInfo = importValidationModel.curBatchChgOrgInfoInDB.get(parentOrg.getLong("id"));
            parentAdminOrgTypeStd = parentOrgInfo.getLong("adminorgtype.adminorgtypestd.id");
        }
        return parentAdminOrgTypeStd;
    }

    /**
     * 判断上下级构成关系是否错误，错误时记录上级组织允许的行政组织分类名称
     * @param adminOrgTypeStd  当前组织对应的标准分类
     * @param parentAdminOrgTypeStd  父组织对应的标准分类
     * @param orgTypeStdIdAndTypeNameMap  分类标准id与行政组织分类名称的映射
     * @param parentOrgTypeShouldBe   结果集，记录父组织与当前行政组织错误关系时，父组织能为分类的行政组织分类名称
     * @return   true  构成错误的关系      false 构成正常的关系
     */
    private boolean haveFaultRelationWithParentCheck(Long adminOrgTypeStd, Long parentAdminOrgTypeStd,
                                                     Map<Long, List<String>> orgTypeStdIdAndTypeNameMap,
                                                     List<String> parentOrgTypeShouldBe) {
        // Only GROUP and COMPANY have a rule about their parent, so any other current category
        // returns false. For example, a COMPANY under a DEPARTMENT is a fault, and the names of
        // every category whose standard is GROUP, COMPANY or REGION are appended.
        AdminOrgType curOrgType = AdminOrgType.getById(adminOrgTypeStd);
        AdminOrgType parentOrgType = AdminOrgType.getById(parentAdminOrgTypeStd);
        boolean haveFaultRelation = false;
        if (curOrgType == AdminOrgType.GROUP && !LAYER4_ABOVE_GROUP.contains(parentOrgType)) {
            haveFaultRelation = true;
            for (AdminOrgType orgType : LAYER4_ABOVE_GROUP) {
                long typeStdId = orgType.getId();
                // Standards with no category records add no names. The names follow the HashSet's
                // iteration order, not the order written in the set.
                if (orgTypeStdIdAndTypeNameMap.get(typeStdId) != null) {
                    parentOrgTypeShouldBe.addAll(orgTypeStdIdAndTypeNameMap.get(typeStdId));
                }
            }
        } else if (curOrgType == AdminOrgType.COMPANY && !LAYER4_ABOVE_COMPANY.contains(parentOrgType)) {
            haveFaultRelation = true;
            for (AdminOrgType orgType : LAYER4_ABOVE_COMPANY) {
                long typeStdId = orgType.getId();
                if (orgTypeStdIdAndTypeNameMap.get(typeStdId) != null) {
                    parentOrgTypeShouldBe.addAll(orgTypeStdIdAndTypeNameMap.get(typeStdId));
                }
            }
        }
        return haveFaultRelation;
    }

    /**
     * 校验当前行政组织与下级组织之间的行政组织分类关系是否合规
     * @param importValidationModel
     * @param calibratorBeanList
     * @param curOrgType
     */
    private void validateWithChildren(ImportValidationModel importValidationModel, List<CalibratorBean> calibratorBeanList, DynamicObject curOrgType) {
        // Checks the org's children from three sources in turn: children listed under its number
        // from the current Excel file, its stored children minus those in the Excel file, and
        // children with an in-transit change. Each source adds at most one message.
        MultiSheetRowData sheetRowData = ImportValidationModel.rowData.get();
        DynamicObject opEntity = sheetRowData.getOpEntity();
        DynamicObject curOrg = opEntity.getDynamicObject("adminorg");
        String chgOrNewOrgNumber = null;
        // An add row is identified by the number it creates and other rows by their resolved
        // adminorg; with neither, no child check runs.
        if (HRStringUtils.equals(sheetRowData.getMainEntity(), "homs_batchorgentityadd")) {
            chgOrNewOrgNumber  = opEntity.getString("number");
        } else if (curOrg != null) {
            chgOrNewOrgNumber = curOrg.getString("number");
        }
        //只有新增或变更的行政组织才校验下级
        Optional.ofNullable(chgOrNewOrgNumber).ifPresent(orgNumber -> {
            // The set stored under this org's number is treated as the child numbers to check; a
            // missing or empty set skips this part.
            Set<String> childNumberSet = importValidationModel.getParentNumberAndChildrenNumberMapInExcel().get(orgNumber);
            Set<String> childOrgTypeShouldBe = Sets.newHashSetWithExpectedSize(4);
            Long curOrgTypeStdId = importValidationModel.orgTypeAndTypeStdMap.get(curOrgType.getLong("id"));
            if (!CollectionUtils.isEmpty(childNumberSet)) {
                //校验当前导入的下级组织
                for (String number : childNumberSet) {
                    MultiSheetRowData childRowData = importValidationModel.curExcelOrgCache.get(number);
                    DynamicObject childAdminOrgType;
                    //下级组织不在当前excel中或导入失败时，从当前单据数据中取
                    if (childRowData == null || childRowData.getImportLogger().getLogCache().get(childRowData.getRownum()) != null) {
                        DynamicObject data = null;
                        for (Map.Entry<String, Map<String, DynamicObject>> entry :
                                importValidationModel.getCurrentBillEntryData().entrySet()) {
                            data = entry.getValue().get(number);
                            if (data != null) {
                                break;
                            }
                        }
                        // A child found in neither place is skipped, and the children after it
                        // in the set are still checked.
                        if (data == null) {
                            continue;
                        }
                        //下级存在于单据中时，使用单据的数据
                        childAdminOrgType = data.getDynamicObject("adminorgtype");
                    } else {
                        // Otherwise the child row's category is resolved the same way as the
                        // current row's, including the fallback to its stored category.
                        childAdminOrgType = getCurOrgAdminOrgType(childRowData, importValidationModel.curBatchChgOrgInfoInDB);
                    }

                    if (childAdminOrgType == null) {
                        continue;
                    }

                    // Passes the child's category id, not its standard; the check maps it itself.
                    // The loop stops at the first fault, so the allowed names are gathered only
                    // once.
                    boolean haveFaultRelation = haveFaultRelationWithChildrenCheck(childAdminOrgType.getLong("id"), curOrgTypeStdId, importValidationModel, childOrgTypeShouldBe);
                    if (haveFaultRelation) {
                        //存在不合规的下级时结束校验
                        break;
                    }
                }

                // childOrgTypeShouldBe is filled only on a fault, so a non-empty set means a bad
                // child was found.
                if (!CollectionUtils.isEmpty(childOrgTypeShouldBe)) {
                    calibratorBeanList.add(new CalibratorBean(
                            "Org4LayerModelValidator_2",
                            ResManager.loadKDString("行政组织类型“%1$s”的下级行政组织类型只能为“%2$s”，请修改",
                                    "Org4LayerModelValidator_2", "odc-homs-formplugin", new Object[0]),
                            new Object[]{curOrgType.getString("name"), childOrgTypeShouldBe.toString()}));
                }

            }
            // When the row has no resolved adminorg there is no org id to look up stored children
            // with, so only the Excel children are checked.
            if (curOrg == null) {
                //新增行政组织没有库中的下级组织
                return;
            }
            long curOrgId = curOrg.getLong("id");
            //校验当前行政组织在库中的下级组织
            List<DynamicObject> childDynList = importValidationModel.getCurBatchOrgChildrenMap().get(curOrgId);
            boolean haveIllegalRelation = false;
            if (!CollectionUtils.isEmpty(childDynList)) {
                //排除当前导入的excel中的行政组织
                childDynList.removeIf(dynamicObject -> importValidationModel.getCurExcelOrgCache().containsKey(dynamicObject.getString("number")));

                childOrgTypeShouldBe.clear();
                boolean isFutureHaveIllegalRelation = false;
                for (DynamicObject childOrg : childDynList) {
                    Long childOrgTypeId = childOrg.getLong("adminorgtype.id");
                    // Children whose adminorgtype.id is 0 are skipped without a check.
                    if(childOrgTypeId == 0L) {
                        continue;
                    }
                    haveIllegalRelation = haveFaultRelationWithChildrenCheck(childOrgTypeId, curOrgTypeStdId, importValidationModel, childOrgTypeShouldBe);
                    if (haveIllegalRelation) {
                        break;
                    }
                    //下级组织存在未来待生效数据时，校验其未来待生效的分类
                    if (!importValidationModel.futureChgOrgMap.containsKey(childOrg.getLong("id"))) {
                        continue;
                    }
                    DynamicObject futureChildOrg = importValidationModel.futureChgOrgMap.get(childOrg.getLong("id"));
                    Long futureChildOrgTypeId = futureChildOrg.getLong("adminorgtype.id");
                    if (futureChildOrgTypeId == 0L) {
                        continue;
                    }
                    haveIllegalRelation = haveFaultRelationWithChildrenCheck(futureChildOrgTypeId, curOrgTypeStdId, importValidationModel, childOrgTypeShouldBe);
                    if (haveIllegalRelation) {
                        isFutureHaveIllegalRelation = true;
                        break;
                    }
                }
                if (haveIllegalRelation) {
                    if (isFutureHaveIllegalRelation) {
                        calibratorBeanList.add(new CalibratorBean(
                                "ImportCommonValidator_43",
                                ResManager.loadKDString("行政组织类型“%1$s”的上级行政组织类型只能为“%2$s”，目前有未来待生效行政组织数据不满足，请修改。",
                                        "ImportCommonValidator_43", "odc-homs-formplugin", new Object[0]),
                                new Object[]{curOrgType.getString("name"), childOrgTypeShouldBe.toString()}));
                    } else {
                        calibratorBeanList.add(new CalibratorBean(
                                "Org4LayerModelValidator_2",
                                ResManager.loadKDString("行政组织类型“%1$s”的下级行政组织类型只能为“%2$s”，请修改",
                                        "Org4LayerModelValidator_2", "odc-homs-formplugin", new Object[0]),
                                new Object[]{curOrgType.getString("name"), childOrgTypeShouldBe.toString()}));
                    }
                }
            }

            // Cleared so that the in-transit message lists only the names found by its own check.
            childOrgTypeShouldBe.clear();
            //校验当前行政组织下在途变更的下级组织
            haveIllegalRelation = false;
            // init grouped these records by parent boid, so curOrgId selects the in-transit
            // records whose parent is this org.
            if (CollectionUtils.isEmpty(applyingChgOrgUnderParent)) {
                return;
            }
            List<DynamicObject> changingChildren = applyingChgOrgUnderParent.get(curOrgId);
            if (Objects.isNull(changingChildren)) {
                return;
            }
            for (DynamicObject child : changingChildren) {
                Long childOrgTypeId = child.getLong("adminorgtype.id");
                haveIllegalRelation = haveFaultRelationWithChildrenCheck(childOrgTypeId, curOrgTypeStdId, importValidationModel, childOrgTypeShouldBe);
                if (haveIllegalRelation) {
                    break;
                }
            }
            if(haveIllegalRelation){
                calibratorBeanList.add(new CalibratorBean(
                        "Org4LayerModelValidator_3",
                        ResManager.loadKDString("行政组织类型“%1$s”的下级行政组织类型只能为“%2$s”，目前有在途单数据不满足，请修改",
                                "Org4LayerModelValidator_3", "odc-homs-formplugin", new Object[0]),
                        new Object[]{curOrgType.getString("name"), childOrgTypeShouldBe.toString()}));
            }
        });
    }

    /**
     * 判断当前行政组织是否构成与子组织之间非法的行政组织分类依赖
     * @param childOrgTypeId 子组织的行政组织分类id
     * @param curOrgTypeStdId  当前行政组织对应的行政组织分类标准
     * @param importValidationModel
     * @param childOrgTypeShouldBe  子组织分类不满足 父组织分类对其允许的分类时，将结果拼装在该结果集中
     * @return
     */
    private boolean haveFaultRelationWithChildrenCheck(Long childOrgTypeId,
                                                       Long curOrgTypeStdId,
                                                       ImportValidationModel importValidationModel,
                                                       Set<String> childOrgTypeShouldBe) {
        // Only COMPANY and DEPARTMENT limit their children; a GROUP or REGION parent accepts any
        // child. For example, a DEPARTMENT with a COMPANY child is a fault, and the names of all
        // REGION and DEPARTMENT categories are added; standards with no category records add no
        // names. The Set drops names already added by earlier calls.
        Long childOrgTypeStdId = importValidationModel.orgTypeAndTypeStdMap.get(childOrgTypeId);
        boolean haveFaultRelation = false;
        if (AdminOrgType.getById(curOrgTypeStdId) == AdminOrgType.COMPANY
                && !LAYER4_LOWER_COMPANY.contains(AdminOrgType.getById(childOrgTypeStdId))) {
            for (AdminOrgType adminOrgType : LAYER4_LOWER_COMPANY) {
                if (importValidationModel.getOrgTypeStdIdAndTypeNameMap().get(adminOrgType.getId()) != null) {
                    childOrgTypeShouldBe.addAll(importValidationModel.getOrgTypeStdIdAndTypeNameMap().get(adminOrgType.getId()));
                }
            }
            haveFaultRelation = true;
        } else if (AdminOrgType.getById(curOrgTypeStdId) == AdminOrgType.DEPARTMENT
                && !LAYER4_LOWER_DEPT.contains(AdminOrgType.getById(childOrgTypeStdId))) {
            for (AdminOrgType adminOrgType : LAYER4_LOWER_DEPT) {
                if (importValidationModel.orgTypeStdIdAndTypeNameMap.get(adminOrgType.getId()) != null) {
                    childOrgTypeShouldBe.addAll(importValidationModel.orgTypeStdIdAndTypeNameMap.get(adminOrgType.getId()));
                }
            }
            haveFaultRelation = true;
        }
        return haveFaultRelation;
    }

}
