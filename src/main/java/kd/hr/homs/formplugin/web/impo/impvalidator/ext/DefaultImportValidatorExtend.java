package kd.hr.homs.formplugin.web.impo.impvalidator.ext;

import java.util.ArrayList;
import java.util.List;

/**
 * The extension used when no customer registers one: no extra checks.
 */
public class DefaultImportValidatorExtend implements IImportValidatorExtend {

    @Override
    public List<BatchExtendValidator> getExtendValidator() {
        return new ArrayList<>();
    }
}
