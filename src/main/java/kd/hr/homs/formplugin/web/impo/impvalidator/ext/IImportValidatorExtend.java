package kd.hr.homs.formplugin.web.impo.impvalidator.ext;

import java.util.List;

/**
 * Extension point of the import validation: supplies the customer's checks.
 */
public interface IImportValidatorExtend {

    List<BatchExtendValidator> getExtendValidator();
}
