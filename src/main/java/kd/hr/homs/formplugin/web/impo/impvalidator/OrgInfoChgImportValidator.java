/*
 * Validates one imported row for an org basic-info change. validate collects error beans from the
 * shared ImportCommonValidator checks, run with the info change type, and then adds two local
 * checks. The first requires the row's parent org to equal the one stored for the org; the second
 * requires a root org to have a type in OrgBatchCheckConstants.LEVEL4_COMPANY_GROUP. The
 * accumulated list then goes to the extension validators for the info scene, and every error is
 * kept rather than stopping at the first.
 */
package kd.hr.homs.formplugin.web.impo.impvalidator;

import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.hr.homs.business.service.helper.OrgBatchBillCheckHelper;
import kd.hr.homs.business.service.validcommon.OrgBatchCheckConstants;
import kd.hr.homs.common.constants.impo.ImportConstants;
import kd.hr.homs.common.model.CalibratorBean;
import kd.hr.homs.formplugin.web.impo.impvalidator.ext.BatchExtendValidator;

public class OrgInfoChgImportValidator implements IValidator<ImportValidationModel> {
    private ImportCommonValidator importCommonValidator;
    private List<BatchExtendValidator> batchExtendValidators;

    public OrgInfoChgImportValidator(ImportCommonValidator importCommonValidator, List<BatchExtendValidator> batchExtendValidators) {
        this.importCommonValidator = importCommonValidator;
        this.batchExtendValidators = batchExtendValidators;
    }

    @Override
    public List<CalibratorBean> validate(ImportValidationModel importValidationModel, Object... args) {
        // The list from validateOrg collects every later result, so it must be mutable. Errors
        // appear in the order the checks run below.
        List<CalibratorBean> calibratorBeanList = this.importCommonValidator.validateOrg(importValidationModel, ImportConstants.CHANGE_TYPE_INFO);

        // The parent org is required even though this change type may not alter it, because
        // doParentOrgCheck compares it with the stored value.
        calibratorBeanList.addAll(this.importCommonValidator.validateNotNullableProp(ImportValidationModel.rowData.get(), Arrays.asList("name", "number", "adminorgtype", "adminorg", "parentorg")));
        calibratorBeanList.addAll(this.importCommonValidator.baseDataWithBuCheck(importValidationModel));
        calibratorBeanList.addAll(this.importCommonValidator.futureCheck(importValidationModel));
        calibratorBeanList.addAll(this.importCommonValidator.orgNameAndNumberCheck(importValidationModel));
        calibratorBeanList.addAll(this.importCommonValidator.validateEstablishmentDate(importValidationModel));
        calibratorBeanList.addAll(this.importCommonValidator.validateOrg4LayerModel(importValidationModel));
        calibratorBeanList.addAll(this.importCommonValidator.validateChangeInfo(importValidationModel, ImportConstants.CHANGE_TYPE_INFO));
        calibratorBeanList.addAll(this.importCommonValidator.validateCompanyAreaCity(importValidationModel));
        calibratorBeanList.addAll(this.importCommonValidator.validateIndex());
        calibratorBeanList.addAll(this.importCommonValidator.validateFiledTextLength(ImportCommonValidator.getTextLenNeedCheckProps()));
        // Both local checks run after all common checks. executeExtendValidator then receives the
        // full list together with INFO_SCENE.
        calibratorBeanList.addAll(doParentOrgCheck(importValidationModel));
        calibratorBeanList.addAll(doRootOrgTypeCheck(importValidationModel));

        // 增加组织变更扩展校验逻辑
        executeExtendValidator(importValidationModel, this.batchExtendValidators, calibratorBeanList, BatchExtendValidator.INFO_SCENE);
        return calibratorBeanList;
    }

    /**
     * 基础信息变更不允许修改上级行政组织
     */
    private List<CalibratorBean> doParentOrgCheck(ImportValidationModel importValidationModel) {
        // Reads the parent from the current row. When the row's parent or org is empty, no error
        // is raised here, and the missing value is left to validateNotNullableProp.
        DynamicObject parentOrg = ImportValidationModel.rowData.get().getOpEntity().getDynamicObject("parentorg");
        List<CalibratorBean> errorList = Lists.newArrayListWithCapacity(1);
        if (parentOrg != null) {
            long parentOrgId = parentOrg.getLong("id");
            DynamicObject curOrg = ImportValidationModel.rowData.get().getOpEntity().getDynamicObject("adminorg");
            if (curOrg != null) {
                // Looks up the stored record for this org in curBatchChgOrgInfoInDB and compares
                // parent ids. A different org with the same name therefore still counts as a
                // change. Orgs missing from curBatchChgOrgInfoInDB are skipped.
                DynamicObject curOrgOldInfo = importValidationModel.curBatchChgOrgInfoInDB.get(curOrg.getLong("id"));
                if (curOrgOldInfo != null && parentOrgId != curOrgOldInfo.getLong("parentorg.id")) {
                    errorList.add(new CalibratorBean("OrgInfoChgImportValidator_1", ResManager.loadKDString("变更信息不允许调整上级行政组织", "OrgInfoChgImportValidator_1", "odc-homs-formplugin", new Object[0]), new Object[0]));
                }
            }
        }

        return errorList;
    }

    /**
     * 如果是根组织，　行政组织类型只能为　集团/公司
     */
    private List<CalibratorBean> doRootOrgTypeCheck(ImportValidationModel importValidationModel) {
        DynamicObject opEntity = ImportValidationModel.rowData.get().getOpEntity();
        List<CalibratorBean> errorList = Lists.newArrayListWithCapacity(1);

        // An id of 0 means no org was resolved for the row, so the check is skipped.
        long orgID = opEntity.getLong("adminorg.id");
        if (orgID != 0) {
            DynamicObject dynamicObject = importValidationModel.curBatchChgOrgInfoInDB.get(orgID);

            // A stored record with no parentorg marks a root org. Orgs missing from
            // curBatchChgOrgInfoInDB are skipped.
            if (dynamicObject != null && dynamicObject.getString("parentorg") == null) {
                Long orgTypeId = opEntity.getLong("adminorgtype.id");
                // Type ids outside the allowed set produce an error whose %s is filled with
                // OrgBatchBillCheckHelper.groupCompanyStr().
                if (!OrgBatchCheckConstants.LEVEL4_COMPANY_GROUP.contains(orgTypeId)) {
                    // 根组织的行政组织类型只能为“%s”。
                    errorList.add(new CalibratorBean("OrgChgFeasibleCheckServiceImpl_11", ResManager.loadKDString("根组织的行政组织类型只能为“%s”。", "OrgChgFeasibleCheckServiceImpl_11", "odc-homs-business", new Object[0]), new Object[]{OrgBatchBillCheckHelper.groupCompanyStr()}));
                }
            }
        }
        return errorList;
    }

}
