// Stand-in for the host platform's HyperLinkClickArgs: a list cell's link was clicked; cancelling stops the default.
package kd.bos.form.events;

import kd.bos.form.CancelEvent;

public class HyperLinkClickArgs extends CancelEvent {

    private final String fieldName;

    public HyperLinkClickArgs(Object source, String fieldName) {
        super(source);
        this.fieldName = fieldName;
    }

    public String getFieldName() {
        return fieldName;
    }
}
