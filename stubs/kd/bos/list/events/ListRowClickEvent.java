// Stand-in for the host platform's ListRowClickEvent: a list row was clicked; cancelling stops the default action.
package kd.bos.list.events;

import kd.bos.form.CancelEvent;

public class ListRowClickEvent extends CancelEvent {

    public ListRowClickEvent(Object source) {
        super(source);
    }
}
