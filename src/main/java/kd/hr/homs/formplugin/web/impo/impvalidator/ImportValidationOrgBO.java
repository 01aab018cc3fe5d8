package kd.hr.homs.formplugin.web.impo.impvalidator;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.homs.formplugin.web.impo.importdata.MultiSheetRowData;

/**
 * The org texts of one imported row as the checks print and compare them: the stored name and number
 * of the row's org, and the raw cells of its new number, its parent and its merge or split orgs (the
 * multi-org cells hold comma-separated numbers and names).
 */
public class ImportValidationOrgBO {

    private final DynamicObject opEntity;

    /**
     * The row's raw cells by field key.
     */
    private final JSONObject cells;

    public ImportValidationOrgBO(MultiSheetRowData rowData) {
        this.opEntity = rowData.getOpEntity();
        this.cells = rowData.getBillData().getData().getJSONObject("data").getJSONObject(rowData.getMainEntity());
    }

    public String getOldName() {
        return opEntity.getString("adminorg.name");
    }

    public String getOldNumber() {
        return opEntity.getString("adminorg.number");
    }

    /**
     * The number cell, which may hold the text "null" (clear).
     */
    public String getNewNumber() {
        return cells.getString("number");
    }

    public String getParentOrgName() {
        return cell("parentorg", "name");
    }

    /**
     * The parent's number cell; when the parent was given by name, the number of the org it resolved to.
     */
    public String getParentOrgNumber() {
        String number = cell("parentorg", "number");
        return number == null ? opEntity.getString("parentorg.number") : number;
    }

    public String getBeforeMergeName() {
        return cell("beforemerge_org", "name");
    }

    public String getBeforeMergeNumber() {
        return cell("beforemerge_org", "number");
    }

    public String getAfterMergeName() {
        return cell("aftermerge_org", "name");
    }

    public String getAfterMergeNumber() {
        return cell("aftermerge_org", "number");
    }

    public String getBeforeSplitName() {
        return cell("beforesplit_org", "name");
    }

    public String getBeforeSplitNumber() {
        return cell("beforesplit_org", "number");
    }

    public String getAfterSplitName() {
        return cell("aftersplit_org", "name");
    }

    public String getAfterSplitNumber() {
        return cell("aftersplit_org", "number");
    }

    private String cell(String field, String part) {
        JSONObject cell = cells.getJSONObject(field);
        return cell == null ? null : cell.getString(part);
    }
}
