package kd.hr.homs.formplugin.web.impo.impvalidator;

import java.util.List;
import java.util.Map;

import kd.bos.entity.plugin.ImportLogger;
import kd.hr.homs.formplugin.web.impo.importdata.MultiSheetRowData;

/**
 * The validation of a multi-sheet import, fed batch by batch. Messages go to the sheets' loggers.
 */
public interface ImportValidator {

    /**
     * Checks one batch of rows; the rows may be held back for the final calls.
     */
    void doValidate(List<MultiSheetRowData> curBatchData, Map<String, ImportLogger> importLoggerMap, Map<String, Object> customParams);

    /**
     * After the last batch: validates the held-back disable rows and returns them, failed ones included.
     */
    List<MultiSheetRowData> finalStopUseChgValidate(Map<String, ImportLogger> importLoggerMap, Map<String, Object> customParams);

    /**
     * After the last batch: validates every other held-back row and returns them, failed ones included.
     */
    List<MultiSheetRowData> finalTobeDisabledValidate(Map<String, ImportLogger> importLoggerMap, Map<String, Object> customParams);
}
