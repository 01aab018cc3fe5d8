// Stand-in for the host platform's BasedataEdit: a base-data field's control with its picker listeners.
package kd.bos.form.field;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.control.Control;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.mvc.form.FormView;

public class BasedataEdit extends Control {

    private final List<BeforeF7SelectListener> f7Listeners = new ArrayList<>();

    public void addBeforeF7SelectListener(BeforeF7SelectListener listener) {
        f7Listeners.add(listener);
    }

    public List<BeforeF7SelectListener> getBeforeF7SelectListeners() {
        return f7Listeners;
    }

    /** Whether saving needs a value in this field. */
    public void setMustInput(boolean mustInput) {
        ((FormView) getView()).setMustInput(getKey(), mustInput);
    }

    /** Whether picking several rows fills several entry rows; the stand-in's picker picks none. */
    public void setF7BatchFill(boolean batchFill) {
    }
}
