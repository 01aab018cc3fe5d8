// Stand-in for the host platform's Control: a control of a form by key, with its click listeners.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.Tips;
import kd.bos.form.IFormView;
import kd.bos.form.TipsSupport;
import kd.bos.form.control.events.ClickListener;

public class Control implements TipsSupport {

    private String key;

    private IFormView view;

    private final List<ClickListener> clickListeners = new ArrayList<>();

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public IFormView getView() {
        return view;
    }

    public void setView(IFormView view) {
        this.view = view;
    }

    public void addClickListener(ClickListener listener) {
        clickListeners.add(listener);
    }

    public List<ClickListener> getClickListeners() {
        return clickListeners;
    }

    public void setVisible(String key, boolean visible) {
        view.setVisible(visible, this.key);
    }

    @Override
    public void addTips(Tips tips) {
        // This stub prints the tips through the host, whereas the platform shows them at the
        // control on the page.
        standin.Host.print("tips " + key + " (" + tips.getTriggerType() + "): " + tips.getContent());
    }
}
