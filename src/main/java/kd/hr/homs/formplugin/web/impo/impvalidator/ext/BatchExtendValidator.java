package kd.hr.homs.formplugin.web.impo.impvalidator.ext;

import java.util.List;

import kd.hr.homs.common.model.CalibratorBean;
import kd.hr.homs.formplugin.web.impo.impvalidator.ImportValidationModel;

/**
 * A customer's check of imported rows, run after the standard checks of the sheets whose scene it
 * supports. The row is ImportValidationModel.rowData.get().
 */
public interface BatchExtendValidator {

    String ADD_SCENE = "add";

    String PARENT_SCENE = "parent";

    String INFO_SCENE = "info";

    String DISABLE_SCENE = "disable";

    String MERGE_SCENE = "merge";

    String SPLIT_SCENE = "split";

    boolean isSupport(String scene);

    /**
     * The messages of this check for the current row; errors holds those found so far.
     */
    List<CalibratorBean> validate(ImportValidationModel model, List<CalibratorBean> errors);
}
