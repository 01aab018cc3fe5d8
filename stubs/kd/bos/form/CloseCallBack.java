// Stand-in for the host platform's CloseCallBack: which plug-in hears that a shown form closed, under which action id.
package kd.bos.form;

import java.io.Serializable;

public class CloseCallBack implements Serializable {

    private final Object plugin;

    private final String actionId;

    public CloseCallBack(Object plugin, String actionId) {
        this.plugin = plugin;
        this.actionId = actionId;
    }

    public CloseCallBack(String className, String actionId) {
        this((Object) className, actionId);
    }

    public Object getPlugin() {
        return plugin;
    }

    public String getActionId() {
        return actionId;
    }
}
