// Stand-in for the maker's HR common-services import page hrcs_multientityimptstart: "btnok" uploads the scenario's
// "workbook", hands its rows sheet by sheet to the process plug-in named by oppluginPath and prints the import report.
package kd.hr.hrcs.formplugin.web.imports;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.entity.plugin.ImportLogger;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.form.plugin.impt.ImportBillData;
import standin.Host;

public class MultiEntityImportStartPlugin extends AbstractFormPlugin implements ClickListener {

    /** The Excel row of a sheet's first data row: rows 1 to 4 hold the template's titles. */
    private static final int FIRST_ROW = 5;

    @Override
    public void registerListener(EventObject e) {
        addClickListeners("btnok");
    }

    /**
     * The workbook is {sheet entity: [rows]}, a row's cells by field key: base data as {"number", "name"},
     * multi-language text as {language: text}.
     */
    @Override
    public void click(EventObject e) {
        FormShowParameter param = getView().getFormShowParameter();
        MultiEntityImportProcess process;
        try {
            process = (MultiEntityImportProcess) Class.forName(param.<String>getCustomParam("oppluginPath"))
                .getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException ex) {
            throw new IllegalStateException(ex);
        }
        Map<String, Object> customParams = param.getCustomParam("customParams");
        JSONObject workbook = Host.scenario().getJSONObject("workbook");
        Map<String, ImportLogger> loggers = new LinkedHashMap<>();
        workbook.keySet().forEach(sheet -> loggers.put(sheet, new ImportLogger()));
        workbook.forEach((sheet, rows) -> {
            List<ImportBillData> batch = new ArrayList<>();
            JSONArray cells = (JSONArray) rows;
            for (int i = 0; i < cells.size(); i++) {
                JSONObject data = new JSONObject(Map.of("data", new JSONObject(Map.of(sheet, cells.getJSONObject(i)))));
                batch.add(new ImportBillData(data, FIRST_ROW + i, FIRST_ROW + i));
            }
            process.importBatch(Map.of(sheet, batch), loggers, customParams);
        });
        process.afterImport(loggers, customParams);
        int imported = 0;
        int failed = 0;
        for (Map.Entry<String, ImportLogger> sheet : loggers.entrySet()) {
            new TreeMap<>(sheet.getValue().getLogCache()).forEach((row, logs) -> Host.print("import report " + sheet.getKey()
                + " row " + row + ": " + logs.stream().map(ImportLogger.ImportLog::getMessage).collect(Collectors.joining("; "))));
            imported += sheet.getValue().getDelRows().size();
            failed += sheet.getValue().getLogCache().size();
        }
        Host.print("import: " + imported + " rows imported, " + failed + " rows failed");
    }
}
