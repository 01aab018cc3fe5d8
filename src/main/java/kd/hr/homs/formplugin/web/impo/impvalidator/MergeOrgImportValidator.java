/*
 * Runs the standard merge checks of one row through the shared ImportCommonValidator, collects
 * them in one list, then passes that list with the merge scene to the customer checks; the row
 * comes from thread-locals set by the caller.
 */
package kd.hr.homs.formplugin.web.impo.impvalidator;

import com.google.common.collect.Lists;

import java.util.List;

import kd.hr.homs.common.constants.impo.ImportConstants;
import kd.hr.homs.common.model.CalibratorBean;
import kd.hr.homs.formplugin.web.impo.impvalidator.ext.BatchExtendValidator;

/**
 * Validates one imported row that merges orgs into one: every org of the row, the orgs' numbers and
 * names, and the change scene and reason. Every error is kept.
 */
public class MergeOrgImportValidator implements IValidator<ImportValidationModel> {
    private ImportCommonValidator importCommonValidator;
    private List<BatchExtendValidator> batchExtendValidators;

    public MergeOrgImportValidator(ImportCommonValidator importCommonValidator, List<BatchExtendValidator> batchExtendValidators) {
        this.importCommonValidator = importCommonValidator;
        this.batchExtendValidators = batchExtendValidators;
    }

    @Override
    public List<CalibratorBean> validate(ImportValidationModel importValidationModel, Object... args) {
        // validateOrg's list is the one every later check appends to, so it must be mutable; each
        // check runs even when an earlier one failed.
        List<CalibratorBean> calibratorBeanList = this.importCommonValidator.validateOrg(importValidationModel, ImportConstants.CHANGE_TYPE_MERGE);
        calibratorBeanList.addAll(this.importCommonValidator.doMergeOrgCheck(importValidationModel));
        calibratorBeanList.addAll(this.importCommonValidator.baseDataWithBuCheck(importValidationModel));
        calibratorBeanList.addAll(this.importCommonValidator.validateChangeInfo(importValidationModel, ImportConstants.CHANGE_TYPE_MERGE));
        // Only the change description's length is checked, not the text-length set of an add row.
        calibratorBeanList.addAll(this.importCommonValidator.validateFiledTextLength(Lists.newArrayList("changedescription")));

        // Runs last, since customer checks are given the errors found so far.
        executeExtendValidator(importValidationModel, this.batchExtendValidators, calibratorBeanList, BatchExtendValidator.MERGE_SCENE);
        return calibratorBeanList;
    }
}
