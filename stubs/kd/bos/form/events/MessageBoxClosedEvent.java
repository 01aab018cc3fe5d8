// Stand-in for the host platform's MessageBoxClosedEvent: the user answered a confirm box.
package kd.bos.form.events;

import java.util.EventObject;

import kd.bos.form.MessageBoxResult;

public class MessageBoxClosedEvent extends EventObject {

    private final String callBackId;

    private final MessageBoxResult result;

    private final String customVal;

    public MessageBoxClosedEvent(Object source, String callBackId, MessageBoxResult result, String customVal) {
        super(source);
        this.callBackId = callBackId;
        this.result = result;
        this.customVal = customVal;
    }

    public String getCallBackId() {
        return callBackId;
    }

    public MessageBoxResult getResult() {
        return result;
    }

    /** The answer as text: "Yes" for the OK button. */
    public String getResultValue() {
        return result == MessageBoxResult.OK ? "Yes" : result.name();
    }

    public String getCustomVal() {
        return customVal;
    }

    /** The custom value, under the spelling the platform gives it. */
    public String getCustomVaule() {
        return customVal;
    }
}
