// Stand-in for the maker's HR common-services import contract: what the import page hrcs_multientityimptstart calls
// on the process plug-in named by its oppluginPath param.
package kd.hr.hrcs.formplugin.web.imports;

import java.util.List;
import java.util.Map;

import kd.bos.entity.plugin.ImportLogger;
import kd.bos.form.plugin.impt.ImportBillData;

public interface MultiEntityImportProcess {

    /**
     * One batch of the uploaded rows: sheet entity -> its rows. A row's messages go to its sheet's logger; the
     * customParams are the page's "customParams" param.
     */
    void importBatch(Map<String, List<ImportBillData>> batch, Map<String, ImportLogger> loggers, Map<String, Object> customParams);

    /** After the last batch. */
    void afterImport(Map<String, ImportLogger> loggers, Map<String, Object> customParams);
}
