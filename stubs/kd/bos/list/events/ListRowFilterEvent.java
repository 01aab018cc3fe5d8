// Stand-in for the host platform's ListRowFilterEvent: a list row is about to be shown.
package kd.bos.list.events;

import java.util.EventObject;

public class ListRowFilterEvent extends EventObject {

    public ListRowFilterEvent(Object source) {
        super(source);
    }
}
