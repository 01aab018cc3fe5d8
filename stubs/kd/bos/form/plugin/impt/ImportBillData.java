// Stand-in for the host platform's ImportBillData: the raw cells of one imported Excel row.
package kd.bos.form.plugin.impt;

import com.alibaba.fastjson.JSONObject;

public class ImportBillData {

    /** {"data": {sheet entity: {field: value | {importprop, number, name} | {language: text}}}} */
    private final JSONObject data;

    public ImportBillData(JSONObject data) {
        this.data = data;
    }

    /** The first and last Excel row of this data. */
    private int startIndex;

    private int endIndex;

    public ImportBillData(JSONObject data, int startIndex, int endIndex) {
        this.data = data;
        this.startIndex = startIndex;
        this.endIndex = endIndex;
    }

    public int getStartIndex() {
        return startIndex;
    }

    public int getEndIndex() {
        return endIndex;
    }

    public JSONObject getData() {
        return data;
    }
}
