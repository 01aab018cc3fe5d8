package kd.hr.homs.formplugin.web.impo.importdata;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.ImportLogger;
import kd.bos.form.plugin.impt.ImportBillData;

/**
 * One Excel row of a multi-sheet import: the sheet's entity, the row converted into an object of that
 * entity, its raw cells, its row number and the logger of its sheet.
 */
public class MultiSheetRowData {

    private final String mainEntity;

    private final DynamicObject opEntity;

    private final ImportBillData billData;

    private final Integer rownum;

    private final ImportLogger importLogger;

    /**
     * Entity -> the row converted into it; holds at least the sheet's own entity.
     */
    private final Map<String, DynamicObject> rowDynamicObjectMap = new HashMap<>(2);

    public MultiSheetRowData(String mainEntity, DynamicObject opEntity, ImportBillData billData, Integer rownum, ImportLogger importLogger) {
        this.mainEntity = mainEntity;
        this.opEntity = opEntity;
        this.billData = billData;
        this.rownum = rownum;
        this.importLogger = importLogger;
        rowDynamicObjectMap.put(mainEntity, opEntity);
    }

    public String getMainEntity() {
        return mainEntity;
    }

    public DynamicObject getOpEntity() {
        return opEntity;
    }

    public ImportBillData getBillData() {
        return billData;
    }

    public Integer getRownum() {
        return rownum;
    }

    public ImportLogger getImportLogger() {
        return importLogger;
    }

    public Map<String, DynamicObject> getRowDynamicObjectMap() {
        return rowDynamicObjectMap;
    }
}
