// Stand-in for the host platform's ConfirmCallBackListener: the callback id a confirm box answers under.
package kd.bos.form;

import java.io.Serializable;

public class ConfirmCallBackListener implements Serializable {

    private final String callBackId;

    private final Object plugin;

    public ConfirmCallBackListener(String callBackId, Object plugin) {
        this.callBackId = callBackId;
        this.plugin = plugin;
    }

    public ConfirmCallBackListener(String callBackId) {
        this(callBackId, null);
    }

    public String getCallBackId() {
        return callBackId;
    }

    public Object getPlugin() {
        return plugin;
    }
}
