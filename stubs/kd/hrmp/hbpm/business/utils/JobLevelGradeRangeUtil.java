// Replacement for the maker's HR module class JobLevelGradeRangeUtil: the job-level and job-grade ranges of a position,
// each a scheme, a low and a high bound and the range text "low-high" built from their names.
package kd.hrmp.hbpm.business.utils;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;

public final class JobLevelGradeRangeUtil {

    private static final JobLevelGradeRangeUtil INSTANCE = new JobLevelGradeRangeUtil();

    /** Range field -> its low bound, high bound and scheme fields. */
    private static final Map<String, String[]> RANGES = Map.of(
        "joblevelrange", new String[] {"lowjoblevel", "highjoblevel", "joblevelscm"},
        "jobgraderange", new String[] {"lowjobgrade", "highjobgrade", "jobgradescm"});

    private JobLevelGradeRangeUtil() {
    }

    public static JobLevelGradeRangeUtil getInstance() {
        return INSTANCE;
    }

    /** The scheme pickers are this utility's own. */
    public void registerListener(IFormView view, AbstractFormPlugin plugin, BeforeF7SelectListener listener) {
        for (String[] keys : RANGES.values()) {
            BasedataEdit scheme = view.getControl(keys[2]);
            scheme.addBeforeF7SelectListener(listener);
        }
    }

    /** A scheme picker offers enabled schemes only; other pickers are left as they are. */
    public void beforeF7Select(BeforeF7SelectEvent evt, IDataModel model, IFormView view) {
        String key = evt.getProperty().getName();
        if (RANGES.values().stream().anyMatch(keys -> keys[2].equals(key))) {
            evt.getCustomQFilters().add(new QFilter("enable", "=", "1"));
        }
    }

    public void afterBindData(AbstractFormDataModel model, IFormView view) {
        DynamicObject data = model.getDataEntity();
        RANGES.forEach((range, keys) -> {
            if (data.getDynamicObject(keys[0]) != null || data.getDynamicObject(keys[1]) != null) {
                setFieldRange(range, data.getDynamicObject(keys[0]), keys[0], data.getDynamicObject(keys[1]), keys[1], model);
            }
        });
    }

    /** A click on a range field opens its picker, which calls the plug-in back under the range's key. */
    public void click(IDataModel model, IFormView view, String key, AbstractFormPlugin plugin) {
        String[] keys = RANGES.get(key);
        if (keys == null) {
            return;
        }
        FormShowParameter picker = new FormShowParameter();
        picker.setFormId("hbpm_levelgraderange");
        picker.setCustomParam("range", key);
        picker.setCustomParam("scm", model.getDataEntity().getLong(keys[2]));
        picker.setCustomParam("low", model.getDataEntity().getLong(keys[0]));
        picker.setCustomParam("high", model.getDataEntity().getLong(keys[1]));
        picker.setCloseCallBack(new CloseCallBack(plugin, key));
        view.showForm(picker);
    }

    /** The picker returns {"low": id, "high": id}; nothing returned (cancelled) changes nothing. */
    public void closedCallBack(IDataModel model, Map<String, Object> returnData, String actionId) {
        String[] keys = RANGES.get(actionId);
        if (keys == null || returnData == null) {
            return;
        }
        model.setValue(keys[0], returnData.get("low"));
        model.setValue(keys[1], returnData.get("high"));
        DynamicObject data = model.getDataEntity();
        setFieldRange(actionId, data.getDynamicObject(keys[0]), keys[0], data.getDynamicObject(keys[1]), keys[1], model);
    }

    /** A new scheme drops the bounds and the range taken from the old one. */
    public void propertyChanged(IDataModel model, IFormView view, String key) {
        RANGES.forEach((range, keys) -> {
            if (keys[2].equals(key)) {
                model.setValue(keys[0], null);
                model.setValue(keys[1], null);
                model.setValue(range, null);
            }
        });
    }

    public void setFieldRange(String rangeKey, DynamicObject low, String lowKey, DynamicObject high, String highKey,
        IDataModel model) {
        model.setValue(rangeKey, low == null && high == null ? null : name(low) + "-" + name(high));
    }

    private static String name(DynamicObject bound) {
        return bound == null ? "" : bound.getString("name");
    }
}
