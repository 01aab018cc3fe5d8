// Stand-in for the host platform's ImportBillData: the raw cells of one imported Excel row.
package kd.bos.form.plugin.impt;

import com.alibaba.fastjson.JSONObject;

public class ImportBillData {

    /** {"data": {sheet entity: {field: value | {importprop, number, name} | {language: text}}}} */
    private final JSONObject data;

    public ImportBillData(JSONObject data) {
        this.data = data;
    }

    public JSONObject getData() {
        return data;
    }
}
