package kd.hr.homs.formplugin.web.impo.impvalidator;

import java.util.Arrays;
import java.util.List;

import kd.hr.homs.common.constants.impo.ImportConstants;
import kd.hr.homs.common.model.CalibratorBean;
import kd.hr.homs.formplugin.web.impo.impvalidator.ext.BatchExtendValidator;

/**
 * Validates one imported row that adds a new org. The row has no stored org yet, so the checks that
 * compare with one (org permission, future versions) do not run; every error is kept.
 */
public class OrgAddImportValidator implements IValidator<ImportValidationModel> {
    private ImportCommonValidator importCommonValidator;
    private List<BatchExtendValidator> batchExtendValidators;

    public OrgAddImportValidator(ImportCommonValidator importCommonValidator, List<BatchExtendValidator> batchExtendValidators) {
        this.importCommonValidator = importCommonValidator;
        this.batchExtendValidators = batchExtendValidators;
    }

    @Override
    public List<CalibratorBean> validate(ImportValidationModel importValidationModel, Object... args) {
        // The parent is required: the new org is placed under it when the row is saved.
        List<CalibratorBean> calibratorBeanList = this.importCommonValidator.validateNotNullableProp(ImportValidationModel.rowData.get(),
                Arrays.asList("name", "number", "adminorgtype", "parentorg", "establishmentdate"));
        calibratorBeanList.addAll(this.importCommonValidator.baseDataWithBuCheck(importValidationModel));
        calibratorBeanList.addAll(this.importCommonValidator.orgNameAndNumberCheck(importValidationModel));
        calibratorBeanList.addAll(this.importCommonValidator.doParentOrgCheck(importValidationModel, ImportConstants.CHANGE_TYPE_ADD_NEW));
        calibratorBeanList.addAll(this.importCommonValidator.validateEstablishmentDate(importValidationModel));
        // Two new orgs of the file may name each other as parent.
        calibratorBeanList.addAll(this.importCommonValidator.validateCoopRelLoop(importValidationModel));
        calibratorBeanList.addAll(this.importCommonValidator.validateOrg4LayerModel(importValidationModel));
        calibratorBeanList.addAll(this.importCommonValidator.validateChangeInfo(importValidationModel, ImportConstants.CHANGE_TYPE_ADD_NEW));
        calibratorBeanList.addAll(this.importCommonValidator.validateCompanyAreaCity(importValidationModel));
        calibratorBeanList.addAll(this.importCommonValidator.validateIndex());
        calibratorBeanList.addAll(this.importCommonValidator.validateFiledTextLength(ImportCommonValidator.getTextLenNeedCheckProps()));

        executeExtendValidator(importValidationModel, this.batchExtendValidators, calibratorBeanList, BatchExtendValidator.ADD_SCENE);
        return calibratorBeanList;
    }
}
