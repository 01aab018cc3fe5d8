/*
 * Validates one imported row for a parent-org change. validate runs the ImportCommonValidator
 * checks with the parent change type, including the common parent-org check and the
 * cooperation-relation loop check. Every error is collected in the list returned by validateOrg,
 * which then goes to the extension validators for the parent scene, so all failures are reported
 * together.
 */
package kd.hr.homs.formplugin.web.impo.impvalidator;

import java.util.Arrays;
import java.util.List;

import kd.hr.homs.common.constants.impo.ImportConstants;
import kd.hr.homs.common.model.CalibratorBean;
import kd.hr.homs.formplugin.web.impo.impvalidator.ext.BatchExtendValidator;

public class ParentChgImportValidator  implements IValidator<ImportValidationModel> {
    private ImportCommonValidator importCommonValidator;
    private List<BatchExtendValidator> batchExtendValidators;

    public ParentChgImportValidator(ImportCommonValidator importCommonValidator, List<BatchExtendValidator> batchExtendValidators) {
        this.importCommonValidator = importCommonValidator;
        this.batchExtendValidators = batchExtendValidators;
    }

    @Override
    public List<CalibratorBean> validate(ImportValidationModel importValidationModel, Object... args) {
        // The list from validateOrg must be mutable, because every later result is appended to it
        // in the order the checks run.
        List<CalibratorBean> calibratorBeanList = this.importCommonValidator.validateOrg(importValidationModel, ImportConstants.CHANGE_TYPE_PARENT);

        calibratorBeanList.addAll(this.importCommonValidator.validateNotNullableProp(ImportValidationModel.rowData.get(),
                Arrays.asList("name", "number", "adminorgtype", "adminorg", "parentorg")));
        calibratorBeanList.addAll(this.importCommonValidator.baseDataWithBuCheck(importValidationModel));
        calibratorBeanList.addAll(this.importCommonValidator.futureCheck(importValidationModel));
        calibratorBeanList.addAll(this.importCommonValidator.orgNameAndNumberCheck(importValidationModel));
        // The parent check here comes from ImportCommonValidator and depends on the change type
        // passed in, instead of the local check used for info changes.
        calibratorBeanList.addAll(this.importCommonValidator.doParentOrgCheck(importValidationModel, ImportConstants.CHANGE_TYPE_PARENT));
        calibratorBeanList.addAll(this.importCommonValidator.validateEstablishmentDate(importValidationModel));
        // The info-change validator skips this loop check, because its own parent check already
        // rejects any parent that differs from the stored one.
        calibratorBeanList.addAll(this.importCommonValidator.validateCoopRelLoop(importValidationModel));
        calibratorBeanList.addAll(this.importCommonValidator.validateOrg4LayerModel(importValidationModel));
        calibratorBeanList.addAll(this.importCommonValidator.validateChangeInfo(importValidationModel, ImportConstants.CHANGE_TYPE_PARENT));
        calibratorBeanList.addAll(this.importCommonValidator.validateCompanyAreaCity(importValidationModel));
        calibratorBeanList.addAll(this.importCommonValidator.validateIndex());
        calibratorBeanList.addAll(this.importCommonValidator.validateFiledTextLength(ImportCommonValidator.getTextLenNeedCheckProps()));

        // 增加组织变更扩展校验逻辑
        executeExtendValidator(importValidationModel, this.batchExtendValidators, calibratorBeanList, BatchExtendValidator.PARENT_SCENE);

        return calibratorBeanList;
    }

}
