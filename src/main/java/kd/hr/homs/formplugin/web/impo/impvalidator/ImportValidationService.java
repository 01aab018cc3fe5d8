package kd.hr.homs.formplugin.web.impo.impvalidator;

import java.util.List;
import java.util.Map;

import kd.bos.entity.plugin.ImportLogger;
import kd.hr.homs.common.model.CalibratorBean;
import kd.hr.homs.formplugin.web.impo.importdata.MultiSheetRowData;

/**
 * Validates a slice of imported rows, inline or as a task of a pool: each row is checked by the
 * validator of its sheet and every message is logged at the row's number on the sheet's logger.
 */
public class ImportValidationService implements Runnable {

    private final List<MultiSheetRowData> rows;

    private final ImportValidationModel model;

    private final Map<String, ImportLogger> importLoggerMap;

    private final Map<String, IValidator<ImportValidationModel>> validators;

    /**
     * Shared by all slices of one validation, so that loggers are written one row at a time.
     */
    private final Object lock;

    public ImportValidationService(List<MultiSheetRowData> rows, ImportValidationModel model, Map<String, ImportLogger> importLoggerMap,
                                   Map<String, IValidator<ImportValidationModel>> validators, Object lock) {
        this.rows = rows;
        this.model = model;
        this.importLoggerMap = importLoggerMap;
        this.validators = validators;
        this.lock = lock;
    }

    @Override
    public void run() {
        validate();
    }

    public void validate() {
        for (MultiSheetRowData row : rows) {
            // The checks read the row and its org texts from these thread-locals.
            ImportValidationModel.rowData.set(row);
            model.importValidationOrgBO.set(new ImportValidationOrgBO(row));
            try {
                List<CalibratorBean> messages = validators.get(row.getMainEntity()).validate(model);
                synchronized (lock) {
                    ImportLogger logger = importLoggerMap.get(row.getMainEntity());
                    messages.forEach(message -> logger.log(row.getRownum(), message.getMessage("odc-homs-formplugin")));
                }
            } finally {
                ImportValidationModel.rowData.remove();
                model.importValidationOrgBO.remove();
            }
        }
    }
}
