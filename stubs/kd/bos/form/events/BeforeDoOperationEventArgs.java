// Stand-in for the host platform's BeforeDoOperationEventArgs: an operation is about to run; its source is the operate.
package kd.bos.form.events;

import kd.bos.form.CancelEvent;

public class BeforeDoOperationEventArgs extends CancelEvent {

    public BeforeDoOperationEventArgs(Object source) {
        super(source);
    }
}
