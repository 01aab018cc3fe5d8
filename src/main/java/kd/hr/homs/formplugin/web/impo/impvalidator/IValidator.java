package kd.hr.homs.formplugin.web.impo.impvalidator;

import java.util.List;

import kd.hr.homs.common.model.CalibratorBean;
import kd.hr.homs.formplugin.web.impo.impvalidator.ext.BatchExtendValidator;

/**
 * The check of one imported row of a sheet; the row is ImportValidationModel.rowData.get().
 */
public interface IValidator<T> {

    /**
     * The messages of the current row, empty when it passes.
     */
    List<CalibratorBean> validate(T model, Object... args);

    /**
     * Runs the customer's checks that support the scene and appends their messages to errors.
     */
    default void executeExtendValidator(ImportValidationModel model, List<BatchExtendValidator> extendValidators,
                                        List<CalibratorBean> errors, String scene) {
        if (extendValidators == null) {
            return;
        }
        for (BatchExtendValidator extendValidator : extendValidators) {
            if (extendValidator.isSupport(scene)) {
                errors.addAll(extendValidator.validate(model, errors));
            }
        }
    }
}
