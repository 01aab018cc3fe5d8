/*
 * Validates one row of a multi-sheet batch import that changes administrative organizations, and
 * returns each problem as a CalibratorBean made from a resource key, a localized message and its
 * format arguments. Every check reads the current row from ImportValidationModel.rowData. That row
 * holds the converted op entity, the raw Excel JSON and the sheet's main entity, and the checks
 * compare it with lookup data already loaded into the model: stored org versions, in-flight bills,
 * future-effective versions, name and number caches, permission results and the current bill's
 * entries. The model must be filled for the row before any public check runs. Most checks branch
 * on the main entity (add, info, parent, disable, merge, split sheets) or on the change type id.
 * Cooperation-loop and four-layer checks are handed to the two validators given to the
 * constructor.
 */
package kd.hr.homs.formplugin.web.impo.impvalidator;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;

import java.time.LocalDate;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IMetadata;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.MuliLangTextProp;
import kd.bos.entity.property.TextProp;
import kd.bos.form.plugin.impt.ImportBillData;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.login.utils.DateUtils;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.orm.util.StringUtils;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.hr.haos.business.service.adminorg.bean.Pair;
import kd.hr.haos.common.constants.MultiLangEnum;
import kd.hr.haos.common.constants.masterdata.AdminOrgConstants;
import kd.hr.hbp.common.model.AuthorizedOrgResult;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.homs.business.service.helper.OrgBatchBillCheckHelper;
import kd.hr.homs.business.service.helper.SystemParamHelper;
import kd.hr.homs.business.service.orgbatch.OrgBatchBaseDataWithBuCheckServiceImpl;
import kd.hr.homs.common.constants.batchchg.OrgBatchChgBillConstants;
import kd.hr.homs.common.constants.impo.ImportConstants;
import kd.hr.homs.common.model.CalibratorBean;
import kd.hr.homs.common.model.OrgNameBean;
import kd.hr.homs.formplugin.web.impo.MultiSheetImportHelper;
import kd.hr.homs.formplugin.web.impo.importdata.MultiSheetRowData;

/**
 @description 批量导入通用校验器
 */
public class ImportCommonValidator {

    /**
     * Used only to log when an org id has no entry in curBatchChgOrgInfoInDB during the permission
     * checks.
     */
    private static final Log logger = LogFactory.getLog(ImportCommonValidator.class);
    //需校验字符文本长度的属性名称
    private static List<String> textLenNeedCheckProps = Lists.newArrayList("changedescription", "number", "name", "simplename",
            "description", "positioning", "mainduty", "safedescription", "detailaddress", "groupvision", "groupmission")
            ;

    /**
     * Target of validateCoopRelLoop; no other method here uses it.
     */
    private OrgCoopRelLoopValidator coopRelLoopValidator;

    /**
     * Target of validateOrg4LayerModel; no other method here uses it.
     */
    private Org4LayerModelValidator org4LayerModelValidator;

    /**
     * Stores both collaborators without checking for null, so a missing one fails only when its
     * delegating method is called.
     */
    public ImportCommonValidator(OrgCoopRelLoopValidator coopRelLoopValidator, Org4LayerModelValidator org4LayerModelValidator) {
        this.coopRelLoopValidator = coopRelLoopValidator;
        this.org4LayerModelValidator = org4LayerModelValidator;
    }

    /**
     * Returns the shared static list itself rather than a copy, so a caller that adds or removes
     * names changes the property set for every later caller.
     */
    public static List<String> getTextLenNeedCheckProps() {
        return textLenNeedCheckProps;
    }

    /**
     * 行政组织字段的校验
     */
    public List<CalibratorBean> validateOrg(ImportValidationModel importValidationModel, Long changeTypeId) {
        // Picks the org references to check from the sheet type. On merge rows each pre-merge org
        // is checked and then the post-merge org. On split rows each post-split org is checked and
        // then the pre-split org. On every other sheet only the single adminorg is checked. Each
        // reference goes through the permission and business-unit checks and then the in-flight
        // bill conflict check, and all of them append to one list.
        List<CalibratorBean> errorList = Lists.newArrayListWithCapacity(4);
        MultiSheetRowData rowData = importValidationModel.rowData.get();
        String mainEntity = rowData.getMainEntity();
        if (HRStringUtils.equals(mainEntity, "homs_batchorgmerge")) {
            DynamicObjectCollection beforeMergeOrgS = rowData.getOpEntity().getDynamicObjectCollection("beforemerge_org");
            DynamicObject afterMergeOrg = rowData.getOpEntity().getDynamicObject("aftermerge_org");
            // Every entry of the multi-value field is checked on its own, so two unauthorized
            // source orgs give two separate errors.
            for (DynamicObject beforeMergeOrg : beforeMergeOrgS) {
                validateOneOrg(importValidationModel, changeTypeId, beforeMergeOrg, errorList);
                validateInOtherChg(importValidationModel, beforeMergeOrg, errorList,changeTypeId);
            }
            // The post-merge org may be null when its number did not resolve; both callees return
            // at once on null, so that case gives no error here.
            validateOneOrg(importValidationModel, changeTypeId, afterMergeOrg, errorList);
            validateInOtherChg(importValidationModel, afterMergeOrg, errorList,changeTypeId);
        } else if (HRStringUtils.equals(mainEntity, "homs_batchorgsplit")) {
            DynamicObjectCollection afterSplitOrgS = rowData.getOpEntity().getDynamicObjectCollection("aftersplit_org");
            DynamicObject beforeSplitOrg = rowData.getOpEntity().getDynamicObject("beforesplit_org");
            for (DynamicObject afterSplitOrg : afterSplitOrgS) {
                validateOneOrg(importValidationModel, changeTypeId, afterSplitOrg, errorList);
                validateInOtherChg(importValidationModel, afterSplitOrg, errorList,changeTypeId);
            }
            validateOneOrg(importValidationModel, changeTypeId, beforeSplitOrg, errorList);
            validateInOtherChg(importValidationModel, beforeSplitOrg, errorList,changeTypeId);
        } else {
            // Every sheet other than merge and split carries its target org in the adminorg field.
            DynamicObject orgDyn = rowData.getOpEntity().getDynamicObject("adminorg");
            validateOneOrg(importValidationModel, changeTypeId,orgDyn, errorList);
            validateInOtherChg(importValidationModel,orgDyn,errorList,changeTypeId);
        }
        return errorList;
    }

    /**
     * 检验单条行政组织
     */
    private void validateOneOrg(ImportValidationModel importValidationModel, Long changeTypeId, DynamicObject orgDyn, List<CalibratorBean> errorList) {
        // An empty org reference gives no error from this check.
        if (orgDyn == null) {
            return;
        }
        //过滤掉新增的(当组织变更类型为合并拆分时 可以填写根本不存在的组织)
        if (changeTypeId.equals(OrgBatchChgBillConstants.CHANGE_TYPE_MERGE)
            || changeTypeId.equals(OrgBatchChgBillConstants.CHANGE_TYPE_SPLIT)) {
            // For merge and split, an org whose number equals the number of an org newly added in
            // this import is skipped entirely, so neither permission check runs for it. Only the
            // number part of the pair is compared, and the key set is scanned linearly.
            for (Pair<String, String> numberNamePair : importValidationModel.newAddOrgNumberNamePairMap.keySet()) {
                if (HRStringUtils.equals(orgDyn.getString("number"), numberNamePair.getKey())) {
                    return;
                }
            }
        }
        //校验行政组织是否在用户数据操作权限范围内
        if(!validatePerm(importValidationModel, orgDyn.getLong("id"))){
            errorList.add(new CalibratorBean("ImportCommonValidator_15",
                    ResManager.loadKDString("行政组织“%s”不在用户权限范围内，请修改",
                            "ImportCommonValidator_15", "odc-homs-formplugin"),
                    new Object[]{orgDyn.getString("number") + "/" + orgDyn.getString("name")}));
        }
        //校验行政组织的业务组织是否和当前组织相同或者业务组织为空
        if(!validatePermWithBu(importValidationModel, orgDyn)){
            errorList.add(new CalibratorBean("ImportCommonValidator_27",
                    ResManager.loadKDString("只能调整组织体系管理组织为“%s”的行政组织。",
                            "ImportCommonValidator_27", "odc-homs-formplugin"),
                    new Object[]{importValidationModel.getOrgName()}));
        }
    }

    /**
     * 合作关系循环校验
     */
    public List<CalibratorBean> validateCoopRelLoop(ImportValidationModel importValidationModel) {
        // The result list comes straight from the cooperation-loop validator and is not copied or
        // filtered.
        return coopRelLoopValidator.validate(importValidationModel);
    }

    /**
     * 文本长度校验
     *
     * @param textLenCheckProps 需校验字符文本长度的属性名称
     */
    public List<CalibratorBean> validateFiledTextLength(List<String> textLenCheckProps) {
        // For each listed property, a multilingual value is checked separately in its zh_CN and en
        // texts and any other value as one string, each against the property's maximum length. The
        // error label carries a ".zh_CN" or ".en_US" suffix so the user can see which language is
        // too long.
        List<CalibratorBean> errorList = Lists.newArrayListWithCapacity(1);
        DynamicObject opEntity = ImportValidationModel.rowData.get().getOpEntity();
        DynamicObjectType objectType = opEntity.getDynamicObjectType();
        textLenCheckProps.forEach(prop -> {
            // Every name in the list must exist on this row's entity type and be a TextProp.
            // Otherwise the cast below or the length lookup fails for the whole row.
            DynamicProperty property = objectType.getProperty(prop);
            // These start empty, so a plain text property never reaches the English-length branch.
            String propChValue = "";
            String propEnValue = "";
            if (property instanceof MuliLangTextProp) {
                propChValue = opEntity.getLocaleString(prop).getLocaleValue_zh_CN();
                propEnValue = opEntity.getLocaleString(prop).getLocaleValue_en();
            } else {
                propChValue = opEntity.getString(prop);
            }

            TextProp textProp = (TextProp) property;
            int maxLenth = textProp.getMaxLenth();
            String propDisplayName = textProp.getDisplayName().getLocaleValue();
            // Example: maxLenth 50 and a 51-character Chinese value give one error whose label is
            // the display name plus ".zh_CN" and whose limit argument is 50. An empty value is
            // never flagged.
            if (HRStringUtils.isNotEmpty(propChValue) && propChValue.length() > maxLenth) {
                errorList.add(new CalibratorBean("ImportCommonValidator_0",
                        ResManager.loadKDString("“%1$s”内容超长，只支持填写“%2$s”",
                                "ImportCommonValidator_0", "odc-homs-formplugin"),
                        new Object[]{propDisplayName + ".zh_CN", maxLenth}));
            }
            // The English text is measured against the same maximum as the Chinese text; there is
            // no separate limit per language.
            if (HRStringUtils.isNotEmpty(propEnValue) && propEnValue.length() > maxLenth) {
                errorList.add(new CalibratorBean("ImportCommonValidator_0",
                        ResManager.loadKDString("“%1$s”内容超长，只支持填写“%2$s”",
                                "ImportCommonValidator_0", "odc-homs-formplugin"),
                        new Object[]{propDisplayName + ".en_US", maxLenth}));
            }
        });
        return errorList;
    }


    /**
     * 校验排序号
     * 排序号只能填写1-99999之间的整数
     */
    public List<CalibratorBean> validateIndex() {
        // Checks that the sort index is a whole number from 1 to 99999. The range is checked on
        // the converted entity value, and the decimal check on the raw Excel text.
        List<CalibratorBean> errorList = Lists.newArrayListWithCapacity(1);
        MultiSheetRowData curRowData = ImportValidationModel.rowData.get();
        // 未取到排序号时不校验
        String index = curRowData.getOpEntity().getString("index");
        // A null index means the column was not filled, so nothing is reported.
        if (null == index) {
            return errorList;
        }

        // 取Excel中原始填写的排序号，用于判断是否填写了小数
        JSONObject importData = curRowData.getBillData().getData().getJSONObject("data").getJSONObject(curRowData.getMainEntity());

        // Parses the converted value, which must already be integer text; only the raw Excel
        // string can still show a fractional part.
        long indexValue = Long.parseLong(index);
        // One bean is built up front and added at most once, because the range branch and the
        // decimal branch exclude each other.
        CalibratorBean bean = new CalibratorBean("ImportCommonValidator_1",
                ResManager.loadKDString("排序号只能填写1-99999之间的整数",
                        "ImportCommonValidator_1", "odc-homs-formplugin", new Object[0]), new Object[0]);
        // The raw cell text is needed because the decimal test looks for a dot, which only the
        // original entry can contain.
        String indexStr = importData.getString("index");
        //-1 表示非小数
        long decimalNum = indexStr.contains(".") ? Long.parseLong(indexStr.split("\\.")[1]) : -1;
        // Examples: "100000" or "0" fail the range. "12.5" gives decimalNum 5 and "12.0" gives 0,
        // and both fail as decimals. "12" gives -1 and passes.
        if (indexValue < 1 || indexValue > AdminOrgConstants.MAX_INDEX) {
            errorList.add(bean);
        } else {
            if (decimalNum >= 0) {
                errorList.add(bean);
            }
        }
        return errorList;
    }

    /**
     * 国家/地区和所在城市的校验
     */
    public List<CalibratorBean> validateCompanyAreaCity(ImportValidationModel importValidationModel) {
        // Checks that the chosen city belongs to the chosen country or region, using
        // cityCompanyareaMapDB, which maps a city id to the id of its country.
        List<CalibratorBean> errorList = Lists.newArrayListWithCapacity(2);
        DynamicObject countryareaDo = importValidationModel.rowData.get().getOpEntity().getDynamicObject("companyarea");
        DynamicObject cityDo = importValidationModel.rowData.get().getOpEntity().getDynamicObject("city");
        // If either field is empty, or the city has no mapped country, the check is skipped.
        if (countryareaDo != null && cityDo != null) {
            Long cityCountryId = importValidationModel.cityCompanyareaMapDB.get(cityDo.getLong("id"));
            long countryId = countryareaDo.getLong("id");
            // The boxed city-country id is unboxed for the comparison, so ids are compared by
            // value. Example: city mapped to 1001 and country 1002 gives an error naming both; a
            // country id of 0 is never compared.
            if (cityCountryId != null && countryId != 0 && cityCountryId != countryId) {
                errorList.add(new CalibratorBean("ImportCommonValidator_2",
                        ResManager.loadKDString("所在城市“%1$s”不属于国家/地区“%2$s”，请修改",
                                "ImportCommonValidator_2", "odc-homs-formplugin", new Object[0]),
                        new Object[]{cityDo.getString("name"), countryareaDo.getString("name")}));
            }
        }
        return errorList;
    }

    /**
     * 行政组织成立日期的校验
     * 新增行政组织时成立日期要求小于等于生效日期，其他情况下成立日期不允许修改
     */
    public List<CalibratorBean> validateEstablishmentDate( ImportValidationModel importValidationModel) {
        // Has three rules. On the add sheet the establishment date may not be later than the
        // effective date. On other sheets an existing establishment date may not be changed. When
        // the parent has a future-effective version, the new org's establishment date (add sheet)
        // or the effective date (parent sheet) may not be earlier than the parent's establishment
        // date.
        MultiSheetRowData curRowData = importValidationModel.rowData.get();
        DynamicObject parentOrg = importValidationModel.rowData.get().getOpEntity().getDynamicObject("parentorg");
        List<CalibratorBean> errorList = Lists.newArrayListWithCapacity(1);
        DynamicObject opEntity = importValidationModel.rowData.get().getOpEntity();
        Date establishmentdate = opEntity.getDate("establishmentdate");
        //  此处需要校验的是成立日期不能晚于生效日期
        if (HRStringUtils.equals(importValidationModel.rowData.get().getMainEntity(), "homs_batchorgentityadd")) {
            // 成立日期晚于生效日期
            Optional.ofNullable(establishmentdate).ifPresent(date -> {
                // Both dates go through formatted text into LocalDate, so the comparison is by
                // whole day and ignores time of day. getEffDate must not be null on this path.
                LocalDate localEstablishDate = LocalDate.parse(DateUtils.formatDate(date));
                LocalDate localEffDate = LocalDate.parse(DateUtils.formatDate(importValidationModel.getEffDate()));
                // Example: establishment 2024-05-02 with effective date 2024-05-01 is an error;
                // the same day passes.
                if (localEstablishDate.isAfter(localEffDate)) {
                    errorList.add(new CalibratorBean("ImportCommonValidator_18",
                            ResManager.loadKDString("成立日期应早于或等于组织调整生效日期",
                                    "ImportCommonValidator_18", "odc-homs-formplugin", new Object[]{}), new Object[0]));
                }
            });
        } else {
            // On non-add sheets the org's stored info must be in curBatchChgOrgInfoInDB, because
            // its establishment date is read without a null check.
            DynamicObject curOrg = opEntity.getDynamicObject("adminorg");
            // 校验更新的单据的成立日期是否变更
            if (Objects.nonNull(curOrg) && Objects.nonNull(establishmentdate)) {
                LocalDate newEstablishDate = LocalDate.parse(DateUtils.formatDate(establishmentdate));
                DynamicObject curOrgOldInfo = importValidationModel.curBatchChgOrgInfoInDB.get(curOrg.getLong("id"));
                Date oldEstablishDate = curOrgOldInfo.getDate("establishmentdate");

                // If the stored org has no establishment date, any imported date is accepted;
                // otherwise it must be the same day.
                Optional.ofNullable(oldEstablishDate).ifPresent(date -> {
                    LocalDate localOldEstablishDate = LocalDate.parse(DateUtils.formatDate(date));
                    if (!newEstablishDate.isEqual(localOldEstablishDate)) {
                        errorList.add(new CalibratorBean("ImportCommonValidator_23",
                                ResManager.loadKDString("成立日期不允许修改",
                                        "ImportCommonValidator_23", "odc-homs-formplugin", new Object[]{}), new Object[0]));
                    }
                });
            }
        }

        // Applies only to add and parent sheets, and only when the parent id has a
        // future-effective version in futureChgOrgMap.
        if ((HRStringUtils.equals(importValidationModel.rowData.get().getMainEntity(), "homs_batchorgentityadd")
            || HRStringUtils.equals(importValidationModel.rowData.get().getMainEntity(), "homs_batchorgentityparent"))
            && parentOrg != null
            && importValidationModel.futureChgOrgMap.containsKey(parentOrg.getLong("id"))) {
            long parentOrgId = parentOrg.getLong("id");
            DynamicObject futureParentOrg = importValidationModel.futureChgOrgMap.get(parentOrgId);
            // 上级行政组织为未来生效数据时，新增行政组织的成立日期需晚于或等于上级行政组织的成立日期
            if (curRowData.getMainEntity().equals("homs_batchorgentityadd") &&
                    HRDateTimeUtils.dayBefore(curRowData.getOpEntity().getDate("establishmentdate"), futureParentOrg.getDate("establishmentdate"))) {
                errorList.add(new CalibratorBean("ImportCommonValidator_41",
                        ResManager.loadKDString("上级行政组织为未来生效数据，新增行政组织成立日期需晚于或等于上级行政组织成立日期%1$s。",
                                "ImportCommonValidator_41", "odc-homs-formplugin", new Object[]{}),
                        new Object[]{HRDateTimeUtils.format(futureParentOrg.getDate("establishmentdate"),
                                "yyyy-MM-dd")}));
                // 上级行政组织为未来生效数据时，调整上级的生效日期需晚于或等于上级行政组织的成立日期
            } else if (curRowData.getMainEntity().equals("homs_batchorgentityparent") &&
                    HRDateTimeUtils.dayBefore(importValidationModel.getEffDate(), futureParentOrg.getDate("establishmentdate"))) {
                errorList.add(new CalibratorBean("ImportCommonValidator_42",
                        ResManager.loadKDString("上级行政组织为待生效数据，生效日期需晚于或等于上级行政组织成立日期%1$s。",
                                "ImportCommonValidator_42", "odc-homs-formplugin", new Object[]{}),
                        new Object[]{HRDateTimeUtils.format(futureParentOrg.getDate("establishmentdate"),
                                "yyyy-MM-dd")}));
            }
        }

        return errorList;
    }

    /**
     * 不可以变成四层模型
     */
    public List<CalibratorBean> validateOrg4LayerModel(ImportValidationModel importValidationModel) {
        // The result list comes straight from the four-layer validator.
        return org4LayerModelValidator.doValidation(importValidationModel);
    }

    /**
     * 校验当前操作的组织是否已存在于其他在途单据的变动中
     *
     * @param curOrg        当前的待操作的组织
     * @param errorList     报错记录
     * @param changeTypeId  变更类型
     */
    private void validateInOtherChg(ImportValidationModel importValidationModel, DynamicObject curOrg, List<CalibratorBean> errorList, Long changeTypeId) {
        // An empty org reference has nothing to compare with in-flight bills.
        if (curOrg == null) {
            return;
        }
        Long orgId = curOrg.getLong("id");
        // applyingChgTypeOrgMap groups in-flight org ids by change type; 0 means the org is in no
        // in-flight change.
        Long sceneTypeId = getSceneTypeByChgSceneOrg(importValidationModel.applyingChgTypeOrgMap, orgId);
        if (sceneTypeId.equals(0L)) {
            // 无在途变动则继续
            return;
        }
        String billNo = "";
        // The bill number comes from the first billNoOrgMap entry whose org set contains the org,
        // in the map's iteration order.
        for (Map.Entry<String, Set<Long>> entry : importValidationModel.billNoOrgMap.entrySet()) {
            if (entry.getValue().contains(orgId)) {
                billNo = entry.getKey();
                break;
            }
        }
        // An error is reported only when both a change type and a bill number are found; a change
        // type without a matching bill number gives no error. getChangeTypeInfo must hold the
        // found type id, because its name goes into the message.
        if (!HRStringUtils.isEmpty(billNo)) {
            // 存在在途变动
            errorList.add(new CalibratorBean("ImportCommonValidator_3",
                    ResManager.loadKDString("“%1$s”/“%2$s”中已存在单据“%3$s”的“%4$s”，不允许同时对组织进行多种变动操作",
                            "ImportCommonValidator_3", "odc-homs-formplugin", new Object[0]),
                    new Object[]{curOrg.getString("number"), curOrg.getString("name"),
                            billNo, importValidationModel.getChangeTypeInfo().get(sceneTypeId).getString("name")}));
        }
    }

    /**
     * Returns the key of the first entry whose set contains the org id, or 0 when the map is empty
     * or none contains it. If an org appears under several change types, the map's iteration order
     * decides which one is returned.
     */
    private Long getSceneTypeByChgSceneOrg(Map<Long, Set<Long>> chgSceneOrgMap, Long orgId) {
        Long sceneTypeId = 0L;
        if (CollectionUtils.isEmpty(chgSceneOrgMap)) {
            return sceneTypeId;
        }
        for (Map.Entry<Long, Set<Long>> entry : chgSceneOrgMap.entrySet()) {
            if (entry.getValue().contains(orgId)) {
                sceneTypeId = entry.getKey();
                break;
            }
        }
        return sceneTypeId;
    }

    /**
     * 变更场景和变更原因的校验
     *
     * 1) 变更场景和变更原因不能为空
     * 2) 变更场景的变更类型要与所选组织的变更类型相同
     * 3) 变更原因要在变更场景的关联的变更原因中
     */
    public List<CalibratorBean> validateChangeInfo(ImportValidationModel importValidationModel, Long changeTypeId) {
        // The scene is checked first because its linked reasons feed the reason check. When the
        // scene is missing or invalid the reasons stay null, so any filled reason is then reported
        // as not linked.
        List<CalibratorBean> errorList = Lists.newArrayListWithCapacity(2);
        // 变更场景校验
        DynamicObjectCollection changeReasons = validateChangeScene(importValidationModel, errorList, changeTypeId);
        // 变更原因可用校验
        validateChangeReason(importValidationModel, errorList, changeReasons, changeTypeId);
        return errorList;
    }

    /**
     * Looks only at the raw Excel JSON of this sheet. A cell filled with the text "null" counts as
     * present, which lets the following null-text check see it.
     */
    private boolean notExistsField(MultiSheetRowData rowData, String fieldName) {
        JSONObject importData = rowData.getBillData().getData().getJSONObject("data").getJSONObject(rowData.getMainEntity());
        return importData.get(fieldName) == null;
    }

    private DynamicObjectCollection validateChangeScene(ImportValidationModel importValidationModel, List<CalibratorBean> errorList, Long changeTypeId) {
        // Returns the scene's linked reasons when the scene is valid for the change type, and null
        // in every other case.
        DynamicObjectCollection changeReasons = null;
        MultiSheetRowData rowData = importValidationModel.rowData.get();
        // 是否填写了该字段,未填写则跳过校验
        if (notExistsField(rowData, "changescene")) {
            return changeReasons;
        }
        // 是否可用
        List<CalibratorBean> list = validateNotNullableProp(rowData, Collections.singletonList("changescene"));
        if(!CollectionUtils.isEmpty(list)){
            errorList.addAll(list);
            return changeReasons;
        }
        DynamicObject changeScene = (DynamicObject) importValidationModel.rowData.get().getOpEntity().get("changescene");
        // A scene that did not resolve to a record gives no error from this method.
        if (changeScene == null) {
            return changeReasons;
        }
        // The scene's org change type must equal the row's change type. Example: a scene of type 5
        // on a row of type 3 gives an error naming type 3.
        if (!changeTypeId.equals(changeScene.getLong("orgchangetype.id"))) {
            errorList.add(new CalibratorBean("ImportCommonValidator_7",
                    ResManager.loadKDString("需填写变动类型为“%s”的变动场景，请修改", "ImportCommonValidator_7", "odc-homs-formplugin"),
                    new Object[]{importValidationModel.getChangeTypeInfo().get(changeTypeId).getLocaleString("name").getLocaleValue()}));
            return changeReasons;
        }
        // The reasons are the scene's multi-value field entries, each pointing to a reason record
        // through fbasedataid.
        changeReasons = (DynamicObjectCollection) changeScene.get("changereason");
        return changeReasons;
    }

    /**
     * Checks that the filled reason is among those linked to the scene returned by
     * validateChangeScene.
     */
    private void validateChangeReason(ImportValidationModel importValidationModel, List<CalibratorBean> errorList, DynamicObjectCollection changeReasons, Long changeTypeId) {
        MultiSheetRowData rowData = importValidationModel.rowData.get();
        // 是否填写了该字段,未填写则跳过校验
        if (notExistsField(rowData, "changereason")) {
            return;
        }
        // A reason written as "null" stops the check with its not-empty errors, as the scene's do.
        List<CalibratorBean> list = validateNotNullableProp(rowData, Collections.singletonList("changereason"));
        if(!CollectionUtils.isEmpty(list)){
            errorList.addAll(list);
            return;
        }
        DynamicObject changeReasonDo = (DynamicObject) importValidationModel.rowData.get().getOpEntity().get("changereason");
        if (changeReasonDo == null) {
            return;
        }
        // getChangeTypeInfo must contain changeTypeId, because its name is read before either
        // error branch.
        String changeTypeName = importValidationModel.getChangeTypeInfo().get(changeTypeId).getLocaleString("name").getLocaleValue();
        // A null or empty reason list also covers a scene that was missing or of the wrong type,
        // so a filled reason is then always reported.
        if (CollectionUtils.isEmpty(changeReasons)) {
            errorList.add(new CalibratorBean("ImportCommonValidator_9",
                    ResManager.loadKDString("需填写变动场景为“%s”关联的的变动原因，请修改", "ImportCommonValidator_9", "odc-homs-formplugin"),
                    new Object[]{changeTypeName}));
            return;
        }
        boolean exists = false;
        for (DynamicObject changeReason : changeReasons) {
            // Compares the id of the linked reason record with the imported reason's id; the loop
            // stops at the first match.
            if (changeReason.getDynamicObject("fbasedataid").getLong("id") == changeReasonDo.getLong("id")) {
                exists = true;
                break;
            }
        }
        if (!exists) {
            errorList.add(new CalibratorBean("ImportCommonValidator_9",
                    ResManager.loadKDString("需填写变动场景为“%s”关联的的变动原因，请修改", "ImportCommonValidator_9", "odc-homs-formplugin"),
                    new Object[]{changeTypeName}));
        }
    }

    /**
     * 校验Excel中填写为“null”的字段，此类字段视为被置空
     */
    public List<CalibratorBean> validateNotNullableProp(MultiSheetRowData curRowData, List<String> props) {
        //excel的数据源
        JSONObject data = curRowData.getBillData().getData().getJSONObject("data");
        // The raw values of this sheet's columns, keyed by property name.
        JSONObject importData = data.getJSONObject(curRowData.getMainEntity());
        // 将excel数据写入的实体
        DynamicObject opEntity = curRowData.getOpEntity();
        //当前实体所有属性
        DataEntityPropertyCollection properties = opEntity.getDynamicObjectType().getProperties();
        List<CalibratorBean> result = Lists.newArrayListWithCapacity(2);
        // Only properties present in the raw data are examined; an absent column is never reported
        // as set to null.
        props.forEach(prop -> {
            IDataEntityProperty property = properties.get(prop);
            if(importData.get(prop) == null){
                return;
            }
            AtomicBoolean isSetToNull = new AtomicBoolean(false);
            // A base-data field counts as cleared only when it did not resolve and every raw key
            // except importprop holds "null", ignoring case. Example: {importprop: "number",
            // number: "NULL"} is reported; {number: "X"} that did not resolve is not reported
            // here.
            if (property instanceof BasedataProp) {
                DynamicObject dynamicObject = opEntity.getDynamicObject(prop);
                JSONObject jsonObject = importData.getJSONObject(prop);
                //  此处未取到值则判断excel中实际有没有数据
                if (dynamicObject == null && jsonObject != null) {
                    isSetToNull.set(true);
                    // 除importprop外的值都为字符串null时才视为置空
                    jsonObject.forEach((key, value) -> {
                        if (HRStringUtils.equals(key, "importprop")) {
                            return;
                        }
                        if (!HRStringUtils.equalsIgnoreCase("null", String.valueOf(value))) {
                            isSetToNull.set(false);
                        }

                    });
                }
            } else if (property instanceof MuliLangTextProp) {
                   // A multilingual field starts as cleared and stays so when every language value
                   // is "null". An empty or missing language object also counts as cleared.
                   isSetToNull.set(true);
                   JSONObject jsonObject = importData.getJSONObject(prop);
                   if (jsonObject != null && !jsonObject.isEmpty()) {
                       //所有语言的值都为字符串null时才视为置空
                       jsonObject.forEach((code,val) -> {
                           if (!HRStringUtils.equalsIgnoreCase("null", jsonObject.getString(code))) {
                               isSetToNull.set(false);
                           }
                       });
                   }

            } else {
                // A plain field counts as cleared when its raw text equals "null", ignoring case.
                if (HRStringUtils.equalsIgnoreCase("null",
                        importData.getString(prop))) {
                    isSetToNull.set(true);
                }
            }

            // The message uses the property's display name, so every checked name must exist on
            // the entity type.
            if (isSetToNull.get()) {
                result.add(new CalibratorBean("ImportCommonValidator_10",
                        ResManager.loadKDString("%s不能为空， 请修改", "ImportCommonValidator_10", "odc-homs-formplugin"),
                        new Object[]{property.getDisplayName()}));
            }
        });
        return result;
    }

    /**
     * When the org's old number has a future-effective version, an info, parent or disable row is
     * rejected with the org name and the future version's start date. Rows from other sheets get
     * nothing here. applyingFutureChgOrgMap must contain the org's id for the date lookup.
     */
    public List<CalibratorBean> futureCheck(ImportValidationModel importValidationModel) {
        List<CalibratorBean> result = Lists.newArrayListWithCapacity(2);
        // 校验待生效数据
        Map<Long, DynamicObject> applyingFutureChgOrgMap = importValidationModel.getApplyingFutureChgOrgMap();
        MultiSheetRowData curRowData = importValidationModel.rowData.get();
        // The org is read from the row's per-entity object map for the main entity, not from the
        // op entity used elsewhere.
        DynamicObject oriAdminOrg = curRowData.getRowDynamicObjectMap().get(curRowData.getMainEntity()).getDynamicObject("adminorg");
        String oldName = importValidationModel.importValidationOrgBO.get().getOldName();
        String oldNumber = importValidationModel.importValidationOrgBO.get().getOldNumber();
        if (importValidationModel.futureOrgNumbers.contains(oldNumber)) {
            if (HRStringUtils.equals(curRowData.getMainEntity(), "homs_batchorgentityinfo")) {
                result.add(new CalibratorBean(
                        "ImportCommonValidator_35",
                        ResManager.loadKDString("变更信息：“%1$s”有未来%2$s的待生效数据，需要将未来生效的数据撤销后才可变更信息。",
                                "ImportCommonValidator_35", "odc-homs-formplugin"),
                        new Object[]{oriAdminOrg.getString("name"),
                                HRDateTimeUtils.format(applyingFutureChgOrgMap.get(oriAdminOrg.getLong("id")).getDate("bsed"), "yyyy-MM-dd")}));
            } else if (HRStringUtils.equals(curRowData.getMainEntity(), "homs_batchorgentityparent")) {
                result.add(new CalibratorBean(
                        "ImportCommonValidator_34",
                        ResManager.loadKDString("调整上级：“%1$s”有未来%2$s的待生效数据，需要将未来生效的数据撤销后才可调整上级。",
                                "ImportCommonValidator_34", "odc-homs-formplugin"),
                        new Object[]{oriAdminOrg.getString("name"),
                                HRDateTimeUtils.format(applyingFutureChgOrgMap.get(oriAdminOrg.getLong("id")).getDate("bsed"), "yyyy-MM-dd")}));
            } else if (HRStringUtils.equals(curRowData.getMainEntity(), "homs_batchorgentitydisab")) {
                result.add(new CalibratorBean(
                        "ImportCommonValidator_36",
                        ResManager.loadKDString("停用组织：“%1$s”有未来%2$s的待生效数据，需要将未来生效的数据撤销后才可停用组织。",
                                "ImportCommonValidator_36", "odc-homs-formplugin"),
                        new Object[]{oriAdminOrg.getString("name"),
                                HRDateTimeUtils.format(applyingFutureChgOrgMap.get(oriAdminOrg.getLong("id")).getDate("bsed"), "yyyy-MM-dd")}));
            }
        }
        return result;
    }

    /**
     * 组织编码和组织名称的校验
     */
    public List<CalibratorBean> orgNameAndNumberCheck(ImportValidationModel importValidationModel) {
        // Runs the number checks first: existing versions, in-flight bills, future versions,
        // current bill entries, base platform numbers and forbidden characters. It then runs the
        // name check that fits the sheet. All errors are collected, so one number can get several
        // messages.
        List<CalibratorBean> result = Lists.newArrayListWithCapacity(2);
        MultiSheetRowData curRowData = importValidationModel.rowData.get();
        String newNumber = importValidationModel.importValidationOrgBO.get().getNewNumber();
        // Looked up before the null test; it is used only by the future-version message, which
        // requires an entry for the number.
        DynamicObject futureAdminOrg = importValidationModel.futureNumber2ChgOrgMap.get(newNumber);
        // A missing new number, or one written as "null", skips every number check, but the name
        // checks below still run.
        if (newNumber != null && !HRStringUtils.equalsIgnoreCase("null", newNumber)) {
            // 新编码在库中已有数据范围内查重
            Map<String, List<DynamicObject>> curBatchNewNumberExistInDb = importValidationModel.getCurBatchNewNumberExistInDb();
            if (curBatchNewNumberExistInDb.containsKey(newNumber)) {
                boolean numberExist = false;
                Date effDate = importValidationModel.getEffDate();
                // 如果是新增行政组织的话，校验新编码，使用成立日期和历史数据的结束时间比，如果是在结束范围内则报错
                // 如果不是新增行政组织的话，则使用生效日期对比,如果在生效日期范围内则报错
                if (HRStringUtils.equals(curRowData.getMainEntity(), "homs_batchorgentityadd")) {
                    // A new org is measured from its establishment date, while other sheets use
                    // the batch effective date; the current time is the fallback.
                    effDate = curRowData.getOpEntity().getDate("establishmentdate");
                }
                if (Objects.isNull(effDate)) {
                    effDate = new Date();
                }
                List<DynamicObject> numbers = curBatchNewNumberExistInDb.get(newNumber);
                for (DynamicObject number : numbers) {
                    Date endDate = number.getDate("bsled");
                    // A version clashes when its end date (bsled) is on or after the reference
                    // date. Example: a version ending 2023-12-31 does not block an org established
                    // 2024-01-01, but it blocks one established 2023-06-01.
                    if (effDate.compareTo(endDate) <= 0) {
                        numberExist = true;
                        break;
                    }
                }
                // On non-add sheets a number equal to the org's own old number is not a clash, so
                // keeping one's number passes.
                if (numberExist && HRStringUtils.equals(curRowData.getMainEntity(), "homs_batchorgentityadd")) {
                    result.add(new CalibratorBean("ImportCommonValidator_13",
                            ResManager.loadKDString("行政组织编码“%s”已存在，请修改", "ImportCommonValidator_13", "odc-homs-formplugin"),
                            new Object[]{newNumber}));
                } else if (numberExist && !HRStringUtils.equals(newNumber, importValidationModel.importValidationOrgBO.get().getOldNumber())) {
                    result.add(new CalibratorBean("ImportCommonValidator_19",
                            ResManager.loadKDString("调整后行政组织编码“%s”已存在，请修改", "ImportCommonValidator_19", "odc-homs-formplugin"),
                            new Object[]{newNumber}));
                }
            }

            // 新编码在途单据范围内查重
            if (importValidationModel.applyingOrgNumbers.contains(newNumber)) {
                if (HRStringUtils.equals(curRowData.getMainEntity(), "homs_batchorgentityadd")) {
                    result.add(new CalibratorBean("ImportCommonValidator_14",
                            ResManager.loadKDString("行政组织（编码：%s）已存在在途单据，请修改", "ImportCommonValidator_14", "odc-homs-formplugin"),
                            new Object[]{newNumber}));
                } else if (!HRStringUtils.equals(newNumber, importValidationModel.importValidationOrgBO.get().getOldNumber())) {
                    result.add(new CalibratorBean("ImportCommonValidator_20",
                            ResManager.loadKDString("调整后行政组织编码“%s”已存在在途单据中，请修改", "ImportCommonValidator_20", "odc-homs-formplugin"),
                            new Object[]{newNumber}));
                }
            }
         // 检查未来生效数据内编码重复
        if (importValidationModel.futureOrgNumbers.contains(newNumber))
        {
            // No own-number exemption applies to future versions; any match reports the future
            // version's start date.
            result.add(new CalibratorBean(
                    "ImportCommonValidator_37",
                    ResManager.loadKDString("与待生效版本重复：“%1$s”与%2$s生效的数据行政组织编码相同，请修改。",
                            "ImportCommonValidator_37", "odc-homs-formplugin"),
                    new Object[]{newNumber,
                            HRDateTimeUtils.format(futureAdminOrg.getDate("bsed"), "yyyy-MM-dd")}));
        }

            // 在当前单据分录中编码重复
            for (Map.Entry<String, Map<String, DynamicObject>> entry : importValidationModel.getCurrentBillEntryData().entrySet()) {
                // Each sheet's entry map is keyed by org number, so one error is added for every
                // sheet of the current bill that already uses the number.
                if (entry.getValue().get(newNumber) != null) {
                    result.add(new CalibratorBean("ImportCommonValidator_14",
                            ResManager.loadKDString("行政组织编码“%s”在单据分录中已存在。", "ImportCommonValidator_30", "odc-homs-formplugin"),
                            new Object[]{newNumber}));
                }
            }

            // 新编码不能与基础数据下的行政组织编码重复
            if (importValidationModel.bosOrgNumbers.contains(newNumber)) {
                // bosOrgNumbers holds numbers from the base platform's org data; non-add sheets
                // are again exempt when the number is unchanged.
                if (HRStringUtils.equals(curRowData.getMainEntity(), "homs_batchorgentityadd")) {
                    result.add(new CalibratorBean("ImportCommonValidator_17",
                            ResManager.loadKDString("行政组织编码“%s”与“基础服务云>企业建模>组织管理>行政组织/业务单元”中编码重复，请修改",
                                    "ImportCommonValidator_17", "odc-homs-formplugin"),
                            new Object[]{newNumber}));
                } else if (!HRStringUtils.equals(newNumber, importValidationModel.importValidationOrgBO.get().getOldNumber())) {
                    result.add(new CalibratorBean("ImportCommonValidator_21",
                            ResManager.loadKDString("调整后行政组织编码“%s”与“基础服务云>企业建模>组织管理>行政组织/业务单元”中编码重复，请修改",
                                    "ImportCommonValidator_21", "odc-homs-formplugin"),
                            new Object[]{newNumber}));
                }
            }

            // Both the ASCII "!" and the full-width "！" are rejected.
            if (newNumber.contains("!") || newNumber.contains("！")) {
                result.add(new CalibratorBean("ImportCommonValidator_28",
                        ResManager.loadKDString("行政组织编码中不允许有特殊的分隔符“!”，请修改",
                                "ImportCommonValidator_28", "odc-homs-formplugin"),
                        new Object[]{}));
            }
        }

        // Add rows check names under the chosen parent; all other rows check a possibly renamed
        // org under its parent.
        if (HRStringUtils.equals(curRowData.getMainEntity(), "homs_batchorgentityadd")) {
            addOrgNameExistCheck(importValidationModel, result);
        } else {
            infoOrgNameExistCheck(importValidationModel, result);
        }
        return result;
    }

    /**
     * 新增行政组织时，校验名称在上级行政组织下是否重复
     */
    private void addOrgNameExistCheck(ImportValidationModel importValidationModel, List<CalibratorBean> errorList) {
        // Compares each language of the new org's name with live versions, in-flight bills and the
        // current bill under the same parent. All of it is skipped when no parent id can be found.
        MultiSheetRowData curRowData = importValidationModel.rowData.get();
        DynamicObject parentOrg = curRowData.getOpEntity().getDynamicObject("parentorg");
        // A parent id of 0 means no parent was resolved, and the name checks below are then
        // skipped.
        long parentOrgId = 0L;
        if (parentOrg != null) {
            parentOrgId = parentOrg.getLong("id");
        } else if (!HRStringUtils.equals(curRowData.getMainEntity(), "homs_batchorgentityadd") && curRowData.getOpEntity().getDynamicObject("adminorg") != null){
            // Taken only on non-add sheets, where the parent falls back to the org's stored
            // parent. The stored info must exist for the org id.
            long orgId = curRowData.getOpEntity().getLong("adminorg.id");
            parentOrg = importValidationModel.curBatchChgOrgInfoInDB.get(orgId).getDynamicObject("parentorg");
            if (Objects.nonNull(parentOrg)){
                parentOrgId = parentOrg.getLong("id");
            }
        }
        if (parentOrgId != 0L) {
            // Both caches are keyed by parent id and then by language code; a missing entry means
            // no names to compare.
            Map<String, Set<OrgNameBean>> nameMultiLangMap = importValidationModel.curBatchUnderParentOrgNameSetMap.get(parentOrgId);
            Map<String, Set<String>> applyingNameMultiLangMap = importValidationModel.applyingOrgNameUnderParent.get(parentOrgId);
            ILocaleString nameLocaleString = curRowData.getOpEntity().getLocaleString("name");
            DynamicObject finalParentOrg = parentOrg;
            // GLang is skipped, so only concrete languages are compared.
            nameLocaleString.forEach((code, nameVal) -> {
                if (HRStringUtils.equalsIgnoreCase("GLang",code)){
                    return;
                }
                if (nameMultiLangMap != null) {
                    Set<OrgNameBean> nameSet = nameMultiLangMap.get(code);
                    if (nameSet != null) {
                        // Same reference date as the number check: establishment date on the add
                        // sheet, otherwise the effective date, with the current time as fallback.
                        Date effDate = importValidationModel.getEffDate();
                        if (HRStringUtils.equals("homs_batchorgentityadd", curRowData.getMainEntity())) {
                            effDate = curRowData.getOpEntity().getDate("establishmentdate");
                        }
                        if (effDate == null) {
                            effDate = new Date();
                        }
                        for (OrgNameBean orgNameBean : nameSet) {
                            // An existing name counts only if its version has not ended by the
                            // reference date. The loop breaks after the first clash, so one
                            // language gives at most one error.
                            if (HRStringUtils.equals(nameVal, orgNameBean.getName())
                                    && effDate.compareTo(orgNameBean.getBsled()) <= 0){
                                errorList.add(new CalibratorBean("ImportCommonValidator_11",
                                        ResManager.loadKDString("“%1$s”下已存在“%2$s”名称“%3$s”的行政组织，请修改",
                                                "ImportCommonValidator_11", "odc-homs-formplugin", new Object[0]),
                                        new Object[]{finalParentOrg.getString("name"), MultiLangEnum.getName(code), nameVal}));
                                break;
                            }
                        }
                    }
                }
                // In-flight names are compared without any date, for each language separately.
                if (applyingNameMultiLangMap != null) {
                    Set<String> nameSet = applyingNameMultiLangMap.get(code);
                    if (nameSet != null && nameSet.contains(nameVal)) {
                        errorList.add(new CalibratorBean("ImportCommonValidator_12",
                                ResManager.loadKDString("在途单据中“%1$s”下已存在“%2$s”名称“%3$s”的行政组织，请修改",
                                        "ImportCommonValidator_12", "odc-homs-formplugin", new Object[0]),
                                new Object[]{finalParentOrg.getString("name"), MultiLangEnum.getName(code), nameVal}));
                    }
                }
            });
            // 同一个批次中名称重复的校验
            // Runs once per row, after all languages are compared.
            errorList.addAll(curBillRepeatNameCheck(importValidationModel));
        }
    }
    /**
     * 同一个批次中名称重复的校验
     */
    private List<CalibratorBean>   curBillRepeatNameCheck(ImportValidationModel importValidationModel) {
        // Only for add rows with a parent number. Reports every language in which a current-bill
        // entry under the same parent number has an equal name, one error per matching entry and
        // language.
        List<CalibratorBean> result = Lists.newArrayListWithCapacity(2);
        MultiSheetRowData curRowData = importValidationModel.rowData.get();
        ILocaleString nameLocaleString = curRowData.getOpEntity().getLocaleString("name");
        String mainEntity = curRowData.getMainEntity();
        String parentOrgNumber = importValidationModel.importValidationOrgBO.get().getParentOrgNumber();
        // Rows without a parent number or name, and rows from other sheets, return no errors.
        if(parentOrgNumber == null || nameLocaleString == null || !HRStringUtils.equals(mainEntity, "homs_batchorgentityadd")){
            return result;
        }
        for (Map.Entry<String, Map<String, DynamicObject>> entry : importValidationModel.getCurrentBillEntryData().entrySet()) {
            for(DynamicObject dy:entry.getValue().values()){
                // Matching is by the parent's number text, not by id, so parents that are
                // themselves new in this import are covered.
                if(parentOrgNumber.equals(dy.getString("parentorg.number"))){
                    ILocaleString names = dy.getLocaleString("name");
                    nameLocaleString.forEach((code, nameVal) -> {
                        if (HRStringUtils.equalsIgnoreCase("GLang",code)){
                            return;
                        }
                        // Entries without names and null name values are skipped, so an empty name
                        // is never reported as a repeat.
                        if (names == null || nameVal == null ){
                            return;
                        }
                        if(nameVal.equals(names.get(code))){
                            result.add(new CalibratorBean("ImportCommonValidator_14",
                                    ResManager.loadKDString("行政组织名称“%s”在单据分录中已存在。", "ImportCommonValidator_33", "odc-homs-formplugin"),
                                    new Object[]{nameVal}));
                        }
                    });
                }
            }
        }
        return result;
    }



    /**
     * 如果发生了行政组织名称的变更
     * 变更后的名称在当前业务日期生效的组织树中和同批次的其他单据中重复则报错
     */
    private void infoOrgNameExistCheck(ImportValidationModel importValidationModel, List<CalibratorBean> errorList) {
        // Checks a possibly renamed org against names under its parent: live versions, in-flight
        // bills, future versions and the add, info and parent sheets of the current bill. Except
        // in the current-bill check, a name equal to the org's current name in the same language
        // is allowed.
        MultiSheetRowData curRowData = importValidationModel.rowData.get();
        DynamicObject parentOrg = curRowData.getOpEntity().getDynamicObject("parentorg");
        DynamicObject curOrg = curRowData.getRowDynamicObjectMap().get(curRowData.getMainEntity()).getDynamicObject("adminorg");
        long parentOrgId = 0L;
        if (parentOrg != null) {
            parentOrgId = parentOrg.getLong("id");
        } else if (!HRStringUtils.equals(curRowData.getMainEntity(), "homs_batchorgentityadd") && curRowData.getOpEntity().getDynamicObject("adminorg") != null){
            long orgId = curRowData.getOpEntity().getLong("adminorg.id");
            parentOrg = importValidationModel.curBatchChgOrgInfoInDB.get(orgId).getDynamicObject("parentorg");
            if (Objects.nonNull(parentOrg)){
                parentOrgId = parentOrg.getLong("id");
            }
        }
        if (parentOrgId != 0L) {
            //获取当前生效的版域缓存
            Map<String, Set<OrgNameBean>> nameMultiLangMap = importValidationModel.curBatchUnderParentOrgNameSetMap.get(parentOrgId);
            //获取在途中的版域缓存
            Map<String, Set<String>> applyingNameMultiLangMap = importValidationModel.applyingOrgNameUnderParent.get(parentOrgId);
            //获取待生效的版域缓存
            Map<String, Map<String, OrgNameBean>> futureNameMultiLangMap = importValidationModel.futureOrgNames.get(parentOrgId);

            //获取需修改的数据的新名称集合
            ILocaleString nameLocaleString = curRowData.getOpEntity().getLocaleString("name");
            DynamicObject finalParentOrg = parentOrg;
            // Returns before any name comparison when the row has no target org, even though the
            // parent id was found.
            if (curRowData.getOpEntity().getDynamicObject("adminorg") == null) {
                return;
            }
            //获取需修改的数据的原名称集合
            ILocaleString oldNameLocaleString = curRowData.getOpEntity().getDynamicObject("adminorg").getLocaleString("name");

            //获取当前单据的版域缓存
            Map<String,Set<String>> curBillNameMultiLangMap = getCurBillNameMultiLangMap(importValidationModel,parentOrgId);
            // Each language is checked against all four sources, so one name can give up to four
            // errors.
            nameLocaleString.forEach((code, nameVal) -> {
                if (HRStringUtils.equalsIgnoreCase("GLang", code)) {
                    return;
                }
                // The org's existing name in the same language; keeping it unchanged must not
                // count as a clash.
                String oldName = oldNameLocaleString.get(code);
                if (nameMultiLangMap != null) {
                    Set<OrgNameBean> nameSet = nameMultiLangMap.get(code);
                    if (nameSet != null) {
                        Date effDate = importValidationModel.getEffDate();
                        if (HRStringUtils.equals("homs_batchorgentityadd", curRowData.getMainEntity())) {
                            effDate = curRowData.getOpEntity().getDate("establishmentdate");
                        }
                        if (effDate == null) {
                            effDate = new Date();
                        }
                        for (OrgNameBean orgNameBean : nameSet) {
                            if (HRStringUtils.equals(nameVal, orgNameBean.getName())
                                    && effDate.compareTo(orgNameBean.getBsled()) <= 0){
                                // continue rather than break, so the scan goes on to other
                                // versions with the same name.
                                if (HRStringUtils.equals(nameVal, oldName)) {
                                    continue;
                                }
                                errorList.add(new CalibratorBean("ImportCommonValidator_11",
                                        ResManager.loadKDString("“%1$s”下已存在“%2$s”名称“%3$s”的行政组织，请修改",
                                                "ImportCommonValidator_11", "odc-homs-formplugin", new Object[0]),
                                        new Object[]{finalParentOrg.getString("name"), MultiLangEnum.getName(code), nameVal}));
                                break;
                            }
                        }
                    }
                }
                if (applyingNameMultiLangMap != null) {
                    Set<String> nameSet = applyingNameMultiLangMap.get(code);
                    if (nameSet != null && nameSet.contains(nameVal) && !HRStringUtils.equals(nameVal, oldName)) {
                        errorList.add(new CalibratorBean("ImportCommonValidator_12",
                                ResManager.loadKDString("在途单据中“%1$s”下已存在“%2$s”名称“%3$s”的行政组织，请修改",
                                        "ImportCommonValidator_12", "odc-homs-formplugin", new Object[0]),
                                new Object[]{finalParentOrg.getString("name"), MultiLangEnum.getName(code), nameVal}));
                    }
                }
                if (futureNameMultiLangMap != null) {
                    Map<String, OrgNameBean> futureNameBeanMap = futureNameMultiLangMap.get(code);
                    // The future map goes from a name to its version bean, whose start date is
                    // shown in the message.
                    if (futureNameBeanMap != null && futureNameBeanMap.containsKey(nameVal) && !HRStringUtils.equals(nameVal, oldName)) {
                            OrgNameBean nameBean = futureNameBeanMap.get(nameVal);
                            if(nameBean!=null){
                                errorList.add(new CalibratorBean(
                                        "ImportCommonValidator_38",
                                        ResManager.loadKDString("与待生效版本重复：“%1$s”与%2$s生效的数据行政组织名称相同，请修改。",
                                                "ImportCommonValidator_38", "odc-homs-formplugin"),
                                        new Object[]{nameVal,
                                                HRDateTimeUtils.format(nameBean.getBsed(), "yyyy-MM-dd")}));
                            }

                    }
                }
                // This current-bill check applies no old-name exemption and no date rule.
                Set<String> nameSet = curBillNameMultiLangMap.get(code);
                if (nameSet != null && nameSet.contains(nameVal)) {
                    errorList.add(new CalibratorBean("ImportCommonValidator_12",
                            ResManager.loadKDString("“%1$s”语言环境下，名称“%2$s”已存在。",
                                    "ImportCommonValidator_31", "odc-homs-formplugin", new Object[0]),
                            new Object[]{MultiLangEnum.getName(code),nameVal}));
                }
            });
        }
    }

    /**
     * @return 当前单据中 同一行政组织下的名称集合
     */
    private Map<String,Set<String>> getCurBillNameMultiLangMap(ImportValidationModel importValidationModel,long parentOrgId){
        // Merges the names of add, info and parent entries of the current bill whose parent
        // matches into one map from language code to name set.
        Map<String,Set<String>> curBillNameMultiLangMap = new HashMap<>(8);
        //1、新增
        Map<String, DynamicObject> newMap = importValidationModel.getCurrentBillEntryData().get("homs_batchorgentityadd");
        addInfo(curBillNameMultiLangMap,newMap,parentOrgId);
        //2、变更
        Map<String,DynamicObject> infoMap = importValidationModel.getCurrentBillEntryData().get("homs_batchorgentityinfo");
        addInfo(curBillNameMultiLangMap,infoMap,parentOrgId);
        //3、调整上级行政组织
        Map<String,DynamicObject> parentMap = importValidationModel.getCurrentBillEntryData().get("homs_batchorgentityparent");
        addInfo(curBillNameMultiLangMap,parentMap,parentOrgId);
        return curBillNameMultiLangMap;
    }

    /**
     * Entries are matched on the parent's boid; a missing sheet map, an entry without name, and
     * null codes or values are ignored.
     */
    private void addInfo(Map<String, Set<String>> curBillNameMultiLangMap,Map<String,DynamicObject> entryMap,long parentOrgId){
        if (entryMap == null){
            return;
        }
        for(DynamicObject dy:entryMap.values()){
            if(dy.getLong("parentorg.boid") == parentOrgId
                    && dy.get("name") != null){
                ILocaleString names = dy.getLocaleString("name");
                names.forEach((code, nameVal) -> {
                    if (code != null && nameVal !=null){
                        Set<String> sets = curBillNameMultiLangMap.computeIfAbsent(code,val ->new HashSet<>());
                        sets.add(nameVal);
                    }
                });
            }
        }
    }


    /**
     * 校验行政组织是否在用户数据操作权限范围内
     */
    public boolean validatePerm(ImportValidationModel importValidationModel, Long orgId) {
        // Returns false when there is no permission result, true when the user has all-org
        // permission, and otherwise whether the org id is in the permitted org list.
        AuthorizedOrgResult permResult = importValidationModel.getPermResult();
        if (permResult == null) {
            return false;
        }
        if (permResult.isHasAllOrgPerm()) {
            return true;
        }
        return !CollectionUtils.isEmpty(permResult.getHasPermOrgs()) &&
                permResult.getHasPermOrgs().contains(orgId);
    }

    /**
     * 校验用户是否拥有 当前行政组织的HR数据权限
     */
    public boolean validateHrPerm(ImportValidationModel importValidationModel, Long orgId) {
        // The HR permission is checked against the business unit (org.id) of the org's stored
        // info, not the admin org id. An org without stored info is logged and counts as not
        // permitted.
        HasPermOrgResult hrPermResult = importValidationModel.getHrPermResult();
        if (hrPermResult == null) {
            return false;
        }
        if (hrPermResult.hasAllOrgPerm()) {
            return true;
        }
        DynamicObject dynamicObject = importValidationModel.curBatchChgOrgInfoInDB.get(orgId);
        if (dynamicObject == null) {
            logger.error(" importValidationModel.curBatchChgOrgInfoInDB can not find org info");
            return false;
        }
        long buId = dynamicObject.getLong("org.id");
        return !CollectionUtils.isEmpty(hrPermResult.getHasPermOrgs()) &&
                hrPermResult.getHasPermOrgs().contains(buId);
    }


    /**
     * 校验行政组织的业务组织是否为当前组织
     * 业务组织为空时通过校验
     */
    public boolean validatePermWithBu(ImportValidationModel importValidationModel, DynamicObject orgDyn) {
        // Passes when the org's stored business unit is empty (0) or equals the model's current
        // org. Example with current org 100: business unit 100 or 0 passes, 200 fails. The
        // permission result is only checked for null here.
        long org = importValidationModel.getOrg();
        AuthorizedOrgResult permResult = importValidationModel.getPermResult();
        if (permResult == null) {
            return false;
        }
        DynamicObject dynamicObject = importValidationModel.curBatchChgOrgInfoInDB.get(orgDyn.getLong("id"));
        if (dynamicObject == null) {
            logger.error(" importValidationModel.curBatchChgOrgInfoInDB can not find org info");
            return false;
        }
        long buId = dynamicObject.getLong("org.id");
        if (buId == 0 || buId == org) {
            return true;
        }
        return false;
    }

    /**
     * 用户修改的属性一个都未变时，停止执行
     */
    public void whetherPropChangedCheck(ImportValidationModel importValidationModel, List<CalibratorBean> errorList) {
        // Adds error 22 when none of the imported columns differs from the org's stored info. The
        // row's org must exist in curBatchChgOrgInfoInDB.
        MultiSheetRowData curRowData = importValidationModel.rowData.get();
        DynamicObject opEntity = curRowData.getOpEntity();
        // 找到对应组织
        DynamicObject curOrg = opEntity.getDynamicObject("adminorg");
        if (curOrg == null) {
            return;
        }
        DynamicObject oldOrgInfo = importValidationModel.curBatchChgOrgInfoInDB.get(curOrg.getLong("id"));
        ImportBillData billData = curRowData.getBillData();
        JSONObject importData = billData.getData().getJSONObject("data").getJSONObject(curRowData.getMainEntity());
        DynamicObjectType dynamicObjectType = oldOrgInfo.getDynamicObjectType();
        AtomicBoolean hashChanged = new AtomicBoolean(false);
        // Goes through the raw Excel columns and stops comparing once a change is found; the early
        // return only skips the rest of each lambda call.
        importData.forEach((prop, data) -> {
            if (hashChanged.get()) {
                return;
            }
            // The org reference itself and the change description are not counted as changes.
            if (HRStringUtils.equals(prop, "adminorg")
                    || HRStringUtils.equals(prop, "changedescription")) {
                return;
            }
            // 是否有该属性
            if (hasProp(dynamicObjectType, prop)) {
                // Columns that are not properties of the stored entity type are ignored.
                DynamicProperty property = dynamicObjectType.getProperty(prop);
                if (property instanceof BasedataProp) {
                    // A stored base-data value that is empty counts as changed whatever was
                    // imported.
                    if (oldOrgInfo.getDynamicObject(prop) == null) {
                        hashChanged.set(true);
                        return;
                    }
                    //如果基础资料的原始值和现在的值不同，也算属性变更
                    if (!OrgBatchBillCheckHelper.dynIsSame(opEntity.getDynamicObject(prop), oldOrgInfo.getDynamicObject(prop))) {
                        hashChanged.set(true);
                    }
                } else if (property instanceof MuliLangTextProp) {
                    // The raw multilingual value is a JSON object of language code to text, read
                    // here as a map.
                    Map<String, String> multiLangData = (Map<String, String>)data;
                    ILocaleString oldLocaleString = oldOrgInfo.getLocaleString(prop);
                    // A language counts as changed when its raw text differs from the stored text
                    // in that language, or when "null" clears a stored text. Example: stored zh "A"
                    // and imported "null" is a change; stored empty and imported "null" is not.
                    Optional.of(multiLangData).ifPresent(impMultiLangData -> {
                        impMultiLangData.forEach((code, val) -> {
                            // 如果excel中填入了null字符串，但是原有数据又存在值的情况，则说明修改了
                            // 否则与原有数据不同时也说明修改了
                            if (HRStringUtils.equalsIgnoreCase(val, "null") ? HRStringUtils.isNotEmpty(oldLocaleString.get(code)) : !HRStringUtils.equals(val, oldLocaleString.get(code))) {
                                hashChanged.set(true);
                            }
                        });
                    });
                } else {
                    // Plain fields are compared as strings of the converted and stored values.
                    String curPropValue = opEntity.getString(prop);
                    String oldPropValue = oldOrgInfo.getString(prop);
                    if (!HRStringUtils.equals(curPropValue, oldPropValue)) {
                        hashChanged.set(true);
                    }
                }
            }
        });
        if(!hashChanged.get()){
            errorList.add(new CalibratorBean("ImportCommonValidator_22",
                    ResManager.loadKDString("行政组织信息未发生任何变化",
                            "ImportCommonValidator_22", "odc-homs-formplugin", new Object[0]),
                    new Object[]{}));
        }
    }

    /**
     * Applies the same per-language rule as the inline multilingual comparison above: "null"
     * against a non-empty stored value, or any other text difference, counts as a change. A null
     * map means no change.
     */
    private boolean isMultiLangeFieldPropChanged(ILocaleString oldLocaleString, Map<String, String> multiLangData) {
        AtomicBoolean hashChanged = new AtomicBoolean(false);
        if (multiLangData != null) {
            multiLangData.forEach((code, val) -> {
                // 如果excel中填入了null字符串，但是原有数据又存在值的情况，则说明修改了
                // 否则与原有数据不同时也说明修改了
                if (HRStringUtils.equalsIgnoreCase(val, "null")
                        ? HRStringUtils.isNotEmpty(oldLocaleString.get(code))
                        : !HRStringUtils.equals(val, oldLocaleString.get(code))) {
                    hashChanged.set(true);
                }
            });
        }
        return hashChanged.get();
    }

    /**
     * Scans the property names linearly for an exact match.
     */
    private boolean hasProp(DynamicObjectType dynamicObjectType, String prop) {
        return dynamicObjectType.getProperties()
                .stream()
                .map(IMetadata::getName)
                .anyMatch(p -> p.equals(prop));
    }
    /**
     * 上级行政组织的校验
     */
    public List<CalibratorBean> doParentOrgCheck(ImportValidationModel importValidationModel,Long changeTypeId){
        // When the parent resolves, it is checked against disabling (in-flight, in this Excel, in
        // this bill, future), permissions, virtual status, the to-be-disabled flag and, for parent
        // changes, being the same parent. When it does not resolve, doParentOrgCheckWhenNull
        // decides instead.
        DynamicObject parentOrg = importValidationModel.rowData.get().getOpEntity().getDynamicObject("parentorg");
        MultiSheetRowData curRowData = importValidationModel.rowData.get();
        String parentOrgName = importValidationModel.importValidationOrgBO.get().getParentOrgName();
        String parentOrgNumber = importValidationModel.importValidationOrgBO.get().getParentOrgNumber();
        List<CalibratorBean> errorList = Lists.newArrayListWithCapacity(1);

        if(parentOrg != null){
            long parentOrgId = parentOrg.getLong("id");
            //上级行政组织在途停用组织拦截
            Set<Long> orgIdSet = importValidationModel.applyingChgTypeOrgMap.get(ImportConstants.CHANGE_TYPE_DISABLE);
            if(orgIdSet != null &&  orgIdSet.contains(parentOrgId)){
                errorList.add(new CalibratorBean("ImportCommonValidator_25",
                        ResManager.loadKDString("上级行政组织存在在途单停用业务，请修改",
                                "ImportCommonValidator_25", "odc-homs-formplugin", new Object[]{}),
                        new Object[0]));
            }
            // stopUseOrgInCurExcel holds orgs disabled elsewhere in this Excel; this and the
            // bill-entry check below can both report the same parent.
            if(importValidationModel.stopUseOrgInCurExcel.contains(parentOrgId)){
                errorList.add(new CalibratorBean("ParentChgImportValidator_0",
                        ResManager.loadKDString("上级行政组织在本单已停用，请修改",
                                "ParentChgImportValidator_0", "odc-homs-formplugin", new Object[]{}),
                        new Object[0]));
            }
            //上级行政组织在本单停用情况拦截
            Map<String, DynamicObject> disableDyMap = importValidationModel.getCurrentBillEntryData().get("homs_batchorgentitydisab");
            // Entries of the current bill's disable sheet are matched on the org's boid, giving
            // one error per matching entry.
            if (!CollectionUtils.isEmpty(disableDyMap)) {
                for (DynamicObject dy : disableDyMap.values()) {
                    if (dy.getLong("adminorg.boid") == parentOrgId) {
                        errorList.add(new CalibratorBean("ParentChgImportValidator_10",
                                ResManager.loadKDString("上级行政组织在本单中已停用。",
                                        "ParentChgImportValidator_10", "odc-homs-formplugin", new Object[]{}),
                                new Object[0]));
                    }
                }
            }
            // A future version whose enable flag is false means the parent will be disabled; add
            // and parent rows get messages with its start date.
            if(importValidationModel.futureChgOrgMap.containsKey(parentOrgId)){
                DynamicObject futureParentOrg = importValidationModel.futureChgOrgMap.get(parentOrgId);
                //上级行政组织在未来生效停用情况拦截
                if(!futureParentOrg.getBoolean("enable")){
                    if(curRowData.getMainEntity().equals("homs_batchorgentityadd")){
                        errorList.add(new CalibratorBean("ImportCommonValidator_39",
                                ResManager.loadKDString("上级行政组织“%1$s”将在%2$s停用，不能在该组织下新设组织，请修改。",
                                        "ImportCommonValidator_39", "odc-homs-formplugin", new Object[]{}),
                                new Object[]{futureParentOrg.getString("name"),HRDateTimeUtils.format(futureParentOrg.getDate("bsed"),"yyyy-MM-dd")}));
                    }else if(curRowData.getMainEntity().equals("homs_batchorgentityparent")){
                        errorList.add(new CalibratorBean("ImportCommonValidator_40",
                                ResManager.loadKDString("上级行政组织“%1$s”将在%2$s停用，不能调整到该组织下，请修改。",
                                        "ImportCommonValidator_40", "odc-homs-formplugin", new Object[]{}),
                                new Object[]{futureParentOrg.getString("name"),HRDateTimeUtils.format(futureParentOrg.getDate("bsed"),"yyyy-MM-dd")}));
                    }
                }
            }

            // The data permission check and the HR permission check below share the same key and
            // message, so a parent failing both is reported twice.
            if(!validatePerm(importValidationModel, parentOrgId)) {
                errorList.add(new CalibratorBean("ParentChgImportValidator_3",
                        ResManager.loadKDString("上级行政组织“%s”不在用户权限范围内，请修改",
                                "ParentChgImportValidator_3", "odc-homs-formplugin",
                                new Object[]{}),
                        new Object[]{parentOrgNumber + "/" + parentOrg.getString("name")}));
            }
            // 再次校验发起人的HR角色数据权限范围
            if(!validateHrPerm(importValidationModel, parentOrgId)) {
                errorList.add(new CalibratorBean("ParentChgImportValidator_3",
                        ResManager.loadKDString("上级行政组织“%s”不在用户权限范围内，请修改",
                                "ParentChgImportValidator_3", "odc-homs-formplugin",
                                new Object[]{}),
                        new Object[]{parentOrgNumber + "/" + parentOrg.getString("name")}));
            }
            // parentBoIdToDyn holds the parent's record; the virtual flag is compared as the text
            // "true".
            DynamicObject parentOrgDyn = importValidationModel.parentBoIdToDyn.get(parentOrgId);
            if(parentOrgDyn != null &&"true".equals(parentOrgDyn.getString("isvirtualorg"))){
                errorList.add(new CalibratorBean("ImportCommonValidator_29",
                        ResManager.loadKDString("上级行政组织不允许为虚拟组织，请修改",
                                "ImportCommonValidator_29", "odc-homs-formplugin",
                                new Object[]{}),
                        new Object[]{}));
            }
            // For every change type other than a parent change, the three to-be-disabled checks
            // run only when the system parameter for the current org disallows changes under such
            // parents.
            if(!ImportConstants.CHANGE_TYPE_PARENT.equals(changeTypeId)){
                if(parentOrgDyn != null
                        //系统级参数  上级行政组织为待停用组织  是否允许该上级组织下新增行政组织
                        && !SystemParamHelper.getAllowTobeDisableChg(importValidationModel.getOrg())
                        && parentOrgDyn.getBoolean("tobedisableflag")){
                    errorList.add(new CalibratorBean("ParentChgImportValidator_4",
                            ResManager.loadKDString("上级行政组织“%s”为待停用组织，不能在该组织下新增组织",
                                    "ParentChgImportValidator_4", "odc-homs-formplugin",
                                    new Object[]{}),
                            new Object[]{parentOrgDyn.getString("name")}));
                }
                if(parentOrgDyn != null
                        && !SystemParamHelper.getAllowTobeDisableChg(importValidationModel.getOrg())
                        && importValidationModel.inCurCellTobeDiSabledOrg.contains(parentOrg.getLong("id"))){
                    errorList.add(new CalibratorBean("ParentChgImportValidator_9",
                            ResManager.loadKDString("上级行政组织“%s”在本单中已设置为待停用组织，不能在该组织下新增组织",
                                    "ParentChgImportValidator_9", "odc-homs-formplugin",
                                    new Object[]{}),
                            new Object[]{parentOrgDyn.getString("name")}));
                }
                // This in-flight check also requires a non-empty bill number, which the message
                // shows.
                if(!SystemParamHelper.getAllowTobeDisableChg(importValidationModel.getOrg())
                        && importValidationModel.inWayOrgBoIdMap.containsKey(parentOrgId)
                        && parentOrgDyn != null){
                    OrgInfoVO orgInfoVO = importValidationModel.inWayOrgBoIdMap.get(parentOrgId);
                    if(orgInfoVO != null
                            && orgInfoVO.getDy() != null
                            && !HRStringUtils.isEmpty(orgInfoVO.getBillNo())
                            && orgInfoVO.getDy().getBoolean("tobedisableflag")){
                        errorList.add(new CalibratorBean("ParentChgImportValidator_6",
                                ResManager.loadKDString("上级行政组织“%1$s”在在途单据（编号：%2$s）中已设置为待停用组织，不能在该组织下新增组织",
                                        "ParentChgImportValidator_6", "odc-homs-formplugin",
                                        new Object[]{}),
                                new Object[]{parentOrgDyn.getString("name"),importValidationModel.inWayOrgBoIdMap.get(parentOrgId).getBillNo()}));
                    }
                }
            }
            // Parent changes run the same three to-be-disabled checks with move wording. Here the
            // in-flight check does not require a bill number.
            if(ImportConstants.CHANGE_TYPE_PARENT.equals(changeTypeId)){
                if(parentOrgDyn != null
                        //系统级参数  上级行政组织为待停用组织  是否允许调整到该上级组织下
                        && !SystemParamHelper.getAllowTobeDisableChg(importValidationModel.getOrg())
                        && parentOrgDyn.getBoolean("tobedisableflag")){
                    errorList.add(new CalibratorBean("ParentChgImportValidator_5",
                            ResManager.loadKDString("上级行政组织“%s”为待停用组织，不能调整到该组织下",
                                    "ParentChgImportValidator_5", "odc-homs-formplugin",
                                    new Object[]{}),
                            new Object[]{parentOrgDyn.getString("name")}));
                }
                if(parentOrgDyn != null && !SystemParamHelper.getAllowTobeDisableChg(importValidationModel.getOrg())
                        && importValidationModel.inCurCellTobeDiSabledOrg.contains(parentOrg.getLong("id"))){
                    errorList.add(new CalibratorBean("ParentChgImportValidator_8",
                            ResManager.loadKDString("上级行政组织“%s”在本单中已设置为待停用组织，不能调整到该组织下",
                                    "ParentChgImportValidator_8", "odc-homs-formplugin",
                                    new Object[]{}),
                            new Object[]{parentOrgDyn.getString("name")}));
                }
                if(parentOrgDyn != null
                        && !SystemParamHelper.getAllowTobeDisableChg(importValidationModel.getOrg())
                        && importValidationModel.inWayOrgBoIdMap.containsKey(parentOrgId)){
                    OrgInfoVO orgInfoVO = importValidationModel.inWayOrgBoIdMap.get(parentOrgId);
                    if(orgInfoVO != null && orgInfoVO.getDy() != null && orgInfoVO.getDy().getBoolean("tobedisableflag")){
                        errorList.add(new CalibratorBean("ParentChgImportValidator_7",
                                ResManager.loadKDString("上级行政组织“%1$s”在在途单据（编号：%2$s）中已设置为待停用组织，不能调整到该组织下",
                                        "ParentChgImportValidator_7", "odc-homs-formplugin",
                                        new Object[]{}),
                                new Object[]{parentOrgDyn.getString("name"),importValidationModel.inWayOrgBoIdMap.get(parentOrgId).getBillNo()}));
                    }
                }
                //调整上级时上级行政组织是否有变更
                DynamicObject curOrg = importValidationModel.rowData.get().getOpEntity().getDynamicObject("adminorg");
                if (curOrg != null){
                    // The org's stored parent id is compared with the new parent; an equal id
                    // means the row changes nothing. An org without stored info is skipped.
                    DynamicObject curOrgOldInfo = importValidationModel.curBatchChgOrgInfoInDB.get(curOrg.getLong("id"));
                    if(curOrgOldInfo != null && parentOrgId == curOrgOldInfo.getLong("parentorg.id")){
                        errorList.add(new CalibratorBean("ParentChgImportValidator_2",
                                ResManager.loadKDString("调整后上级行政组织未变化", "ParentChgImportValidator_2",
                                        "odc-homs-formplugin", new Object[]{}), new Object[0]));
                    }
                }
            }
        }else {
            // A static method is used so the unresolved-parent rule can also be called without an
            // instance.
            errorList.addAll(ImportCommonValidator.doParentOrgCheckWhenNull(importValidationModel,parentOrgNumber,parentOrgName,changeTypeId));
        }
        return errorList;
    }

    /**
     * 上级行政组织不存在时的校验
     *
     */
    public static List<CalibratorBean> doParentOrgCheckWhenNull(ImportValidationModel importValidationModel,String parentOrgNumber,String parentOrgName,long changeTypeId){
            // Only a filled parent number other than "null" is examined. It must belong to an org
            // added in this import, or to an add entry of the current bill; otherwise it counts as
            // disabled or missing.
            List<CalibratorBean> errorList = Lists.newArrayListWithCapacity(1);
            if(HRStringUtils.isNotEmpty(parentOrgNumber) && !HRStringUtils.equalsIgnoreCase("null",parentOrgNumber)){
                Pair<String, String> pair = null;
                // Finds the newly added org whose number matches; the first match in key-set order
                // wins.
                for (Pair<String, String> numberNamePair : importValidationModel.newAddOrgNumberNamePairMap.keySet()) {
                    if (HRStringUtils.equals(parentOrgNumber, numberNamePair.getKey())) {
                        pair = numberNamePair;
                        break;
                    }
                }
                if(pair == null){
                    //上级行政组织为本单中新增的组织时不报错
                    Map<String, DynamicObject> curEntryData = importValidationModel.getCurrentBillEntryData().get("homs_batchorgentityadd");
                    // An add entry keyed by this number accepts the parent without further checks.
                    if (curEntryData != null && curEntryData.get(parentOrgNumber) != null){
                        return errorList;
                    }
                    errorList.add(new CalibratorBean("ParentChgImportValidator_1",
                            ResManager.loadKDString("上级行政组织已停用或不存在，请修改",
                                    "ParentChgImportValidator_1", "odc-homs-formplugin", new Object[0]),
                            new Object[0]));
                }else {
                    // When the parent's own row already logged an error for its row number, the
                    // parent is treated as unavailable.
                    MultiSheetRowData parentRowData = importValidationModel.getCurExcelOrgCache().get(parentOrgNumber);
                    if (parentRowData != null
                            && parentRowData.getImportLogger() != null
                            && parentRowData.getImportLogger().getLogCache().get(parentRowData.getRownum())!=null){
                        errorList.add(new CalibratorBean("ParentChgImportValidator_1",
                                ResManager.loadKDString("上级行政组织已停用或不存在，请修改",
                                        "ParentChgImportValidator_1", "odc-homs-formplugin", new Object[0]),
                                new Object[0]));
                    }
                    // 编码和名称均不为空时，校验编码和名称的对应关系
                    if(!HRStringUtils.isEmpty(parentOrgName) && !HRStringUtils.equals(pair.getValue(),parentOrgName)){
                        errorList.add(new CalibratorBean("ImportCommonValidator_24",
                                ResManager.loadKDString("上级行政组织的编码和名称不匹配", "ImportCommonValidator_24", "odc-homs-formplugin"),
                                new Object[]{}));
                    }
                }
            }
            return errorList;
    }

    /**
     * 基础数据是否在使用组织权限内
     */
    public List<CalibratorBean> baseDataWithBuCheck(ImportValidationModel importValidationModel) {
        // For each base-data field listed in MultiSheetImportHelper.type2EntityType and present on
        // the row, a non-zero id must be in the model's allowed set for that entity type.
        // getEntity2BaseData must contain every mapped type.
        List<CalibratorBean> errorList = Lists.newArrayListWithCapacity(1);
        MultiSheetRowData multiSheetRowData = importValidationModel.rowData.get();
        DynamicObject opEntity = multiSheetRowData.getOpEntity();
        MultiSheetImportHelper.type2EntityType.forEach((key, value) -> {
            if (opEntity.containsProperty(key)) {
                long id = opEntity.getLong(key + ".id");
                // 基础资料根据在不在使用组织内的数据中判断
                if (id != 0 && !importValidationModel.getEntity2BaseData().get(value).contains(id)) {
                    // The field's label comes from the description and resource key maps of
                    // OrgBatchBaseDataWithBuCheckServiceImpl for the same field key.
                    String type = ResManager.loadKDString(OrgBatchBaseDataWithBuCheckServiceImpl
                                    .descriptionMap.get(key),
                            OrgBatchBaseDataWithBuCheckServiceImpl
                                    .resourceMap.get(key), "odc-homs-business");

                    // The arguments are the field label, the base-data name and the current org
                    // name.
                    errorList.add(new CalibratorBean("ImportCommonValidator_26",
                            ResManager.loadKDString("“%1$s”导入失败，可能的原因：1、编码不准确；2、不符合基础资料查询条件；3、该基础资料在使用组织“%2$s”或其下级组织中不存在或没有使用权限。",
                                    "ImportCommonValidator_26", "odc-homs-formplugin", new Object[0]),
                            new Object[]{type, opEntity.getString(key + ".name"), importValidationModel.getOrgName()}));
                }
            }
        });
        return errorList;
    }
    /**
     * 行政组织合并单行政组织的校验
     */
    public List<CalibratorBean> doMergeOrgCheck(ImportValidationModel importValidationModel){
        //行政组织合并单的源数据实体
        DynamicObject opEntity = importValidationModel.rowData.get().getOpEntity();
        // A post-merge org that did not resolve must be newly added in this import with a matching
        // name. One that resolved must not be disabled in this Excel. Every pre-merge number must
        // resolve or be newly added.
        DynamicObject afterMergeOrg = opEntity.getDynamicObject("aftermerge_org");
        DynamicObjectCollection beforeMergeOrgs = opEntity.getDynamicObjectCollection("beforemerge_org");
        List<CalibratorBean> errorList = Lists.newArrayListWithCapacity(1);

        // The display names shown in the messages come from the merge entity's metadata.
        DataEntityPropertyCollection properties =  MetadataServiceHelper.getDataEntityType("homs_batchorgmerge").getProperties();
        if(afterMergeOrg == null){
            String propDisplayName = properties.get("aftermerge_org").getDisplayName().getLocaleValue();
            String afterMergeName = importValidationModel.importValidationOrgBO.get()
                    .getAfterMergeName();
            String afterMergeNumber = importValidationModel.importValidationOrgBO.get()
                    .getAfterMergeNumber();
            // checkOrgBillSatus uses the raw number and name, because no resolved record exists.
            checkOrgBillSatus(errorList, afterMergeNumber,afterMergeName, importValidationModel, propDisplayName);
        }else {
            if (importValidationModel.stopUseOrgInCurExcel.contains(afterMergeOrg.getLong("id"))) {
                errorList.add(new CalibratorBean("MergeImportValidator_1",
                        ResManager.loadKDString("“%1$s”/“%2$s”已存在停用组织中，不允许合并组织", "MergeImportValidator_1", "odc-homs-formplugin",
                                new Object[]{}),
                        new Object[]{afterMergeOrg.getString("number"), afterMergeOrg.getString("name")}));
            }
        }
        String beforeMergeName = importValidationModel.importValidationOrgBO.get().getBeforeMergeName();
        String beforeMergeNumber = importValidationModel.importValidationOrgBO.get().getBeforeMergeNumber();
        String propDisplayName = properties.get("beforemerge_org").getDisplayName().getLocaleValue();
        // The raw comma-separated numbers and names are checked against the resolved pre-merge
        // orgs.
        mulOrgStatusCheck(errorList,beforeMergeOrgs,beforeMergeNumber,beforeMergeName,importValidationModel, propDisplayName);
        return errorList;

    }

    /**
     * 行政组织拆分单的校验
     */
    public List<CalibratorBean> doSplitOrgCheck(ImportValidationModel importValidationModel){
        //行政组织拆分单的源数据实体
        DynamicObject opEntity = importValidationModel.rowData.get().getOpEntity();
        // Mirrors the merge check: an unresolved pre-split org must be newly added, the post-split
        // list is checked against raw numbers and names, and post-split orgs disabled in this
        // Excel are rejected.
        DynamicObject beforeSplitOrg = opEntity.getDynamicObject("beforesplit_org");
        DynamicObjectCollection afterSplitOrgs = opEntity.getDynamicObjectCollection("aftersplit_org");
        List<CalibratorBean> errorList = Lists.newArrayListWithCapacity(1);

        DataEntityPropertyCollection properties =  MetadataServiceHelper.getDataEntityType("homs_batchorgsplit").getProperties();
        if(beforeSplitOrg == null){
                String propDisplayName = properties.get("beforesplit_org").getDisplayName().getLocaleValue();
                String beforeSplitName = importValidationModel.importValidationOrgBO.get()
                        .getBeforeSplitName();
                String beforeSplitNumber = importValidationModel.importValidationOrgBO.get()
                        .getBeforeSplitNumber();
                checkOrgBillSatus(errorList, beforeSplitNumber,beforeSplitName, importValidationModel, propDisplayName);
        }

        String afterSplitName = importValidationModel.importValidationOrgBO.get()
                .getAfterSplitName();
        String afterSplitNumber = importValidationModel.importValidationOrgBO.get()
                .getAfterSplitNumber();
        String propDisplayName = properties.get("aftersplit_org").getDisplayName().getLocaleValue();
        // Unlike the merge check, the disabled-in-this-Excel rule applies to every target in the
        // multi-value field.
        mulOrgStatusCheck(errorList,afterSplitOrgs,afterSplitNumber,afterSplitName,importValidationModel, propDisplayName);
        for (DynamicObject afterSplitOrg : afterSplitOrgs) {
            if (importValidationModel.stopUseOrgInCurExcel.contains(afterSplitOrg.getLong("id"))) {
                errorList.add(new CalibratorBean("SplitImportValidator_1",
                        ResManager.loadKDString("“%1$s”/“%2$s”已存在停用组织中，不允许拆分组织", "SplitImportValidator_1", "odc-homs-formplugin",
                                new Object[]{}),
                        new Object[]{afterSplitOrg.getString("number"), afterSplitOrg.getString("name")}));
            }
        }
        return errorList;
    }


    /**
     * A blank or "null" number is skipped. A number that is not among the orgs newly added in this
     * import gives a disabled-or-missing error. A matching number whose filled name differs gives
     * a mismatch error.
     */
    private void checkOrgBillSatus(List<CalibratorBean> errorList, String number,String name, ImportValidationModel importValidationModel, String propDisplayName) {
        if(HRStringUtils.isNotEmpty(number) && !HRStringUtils.equalsIgnoreCase("null",number) ) {
            Pair<String, String> pair = null;
            for (Pair<String, String> numberNamePair : importValidationModel.newAddOrgNumberNamePairMap.keySet()) {
                if (HRStringUtils.equals(number, numberNamePair.getKey())) {
                    pair = numberNamePair;
                    break;
                }
            }
            if (pair == null) {
                errorList.add(new CalibratorBean("MultiEntityQueryBaseData_2", ResManager.
                        loadKDString("%s已停用或不存在，请修改", "MultiEntityQueryBaseData_2", "odc-homs-formplugin", new Object[0]),
                        new Object[]{propDisplayName}));
                return;
            }
            if (!HRStringUtils.isEmpty(name) && !HRStringUtils.equals(pair.getValue(),name)) {
                errorList.add(new CalibratorBean("MultiEntityQueryBaseData_1", ResManager.
                        loadKDString("%s的编码和名称不匹配", "MultiEntityQueryBaseData_1", "odc-homs-formplugin", new Object[0]),
                        new Object[]{propDisplayName}));
            }
        }else {
            return;
        }

    }

    /**
     * Pairs the comma-separated raw numbers and names by position and checks them against the
     * resolved orgs and the orgs newly added in this import. Every number that matches neither is
     * reported by its own text.
     */
    private static void mulOrgStatusCheck(List<CalibratorBean> errorList, DynamicObjectCollection orgDys,
                                          String numberStr,String nameStr, ImportValidationModel importValidationModel, String propDisplayName) {
        // 编码到名称的映射
        Map<String, String> orgNameNumberMap

                = orgDys.stream().collect(Collectors.toMap(dynamicObject ->
                dynamicObject.getString("number"), dynamicObject -> dynamicObject.getString("name")));
        // An empty number list gives no errors.
        if(HRStringUtils.isEmpty(numberStr)){
            return;
        }
        // Splits on the ASCII comma without trimming, so "A, B" yields " B", which matches no
        // number.
        String[] nameArr = StringUtils.isEmpty(nameStr) ? new String[0] :  nameStr.split(",") ;
        String[] numberArr = numberStr.split(",");
        // 本次新增组织的编码到名称的映射
        Map<String, String> addOrgMap = new HashMap<>(importValidationModel.newAddOrgNumberNamePairMap.size());
        for (Pair<String, String> numberNamePair : importValidationModel.newAddOrgNumberNamePairMap.keySet()) {
            addOrgMap.put(numberNamePair.getKey(), numberNamePair.getValue());
        }
        // 名称和编码的数量是否相等
        if (nameArr.length != 0) {
            if (nameArr.length != numberArr.length) {
                errorList.add(new CalibratorBean("MultiEntityQueryBaseData_1", ResManager.
                        loadKDString("%s的编码和名称不匹配", "MultiEntityQueryBaseData_1", "odc-homs-formplugin", new Object[0]),
                        new Object[]{propDisplayName}));
            } else {
                for (int i = 0; i < numberArr.length; i++) {
                    String name = nameArr[i];
                    String number = numberArr[i];
                    // 名称和编码是否匹配
                    if ((orgNameNumberMap.containsKey(number) && !HRStringUtils.equals(name, orgNameNumberMap.get(number)))
                            || (addOrgMap.containsKey(number) && !HRStringUtils.equals(name, addOrgMap.get(number)))) {
                        errorList.add(new CalibratorBean("MultiEntityQueryBaseData_1", ResManager.
                                loadKDString("%s的编码和名称不匹配", "MultiEntityQueryBaseData_1", "odc-homs-formplugin", new Object[0]),
                                new Object[]{propDisplayName}));
                    }
                }
            }
        }
        // Runs whether or not the names matched. Example: "A,C" where only A resolves gives one
        // error showing "C".
        for (int i = 0; i < numberArr.length; i++) {
            String orgNumber = numberArr[i] ;
            if (!orgNameNumberMap.containsKey(orgNumber) && !addOrgMap.containsKey(orgNumber)) {
                errorList.add(new CalibratorBean("MultiEntityQueryBaseData_2", ResManager.
                        loadKDString("%s已停用或不存在，请修改", "MultiEntityQueryBaseData_2", "odc-homs-formplugin", new Object[0]),
                        new Object[]{orgNumber}));
            }
        }
    }
}
