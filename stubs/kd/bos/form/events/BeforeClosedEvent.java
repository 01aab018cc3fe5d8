// Stand-in for the host platform's BeforeClosedEvent: a form is about to close.
package kd.bos.form.events;

import kd.bos.form.CancelEvent;

public class BeforeClosedEvent extends CancelEvent {

    public BeforeClosedEvent(Object source) {
        super(source);
    }
}
