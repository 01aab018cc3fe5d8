// Stand-in for the host platform's RowClickEventListener: a plug-in told of list row clicks.
package kd.bos.form.control.events;

import kd.bos.list.events.ListRowClickEvent;

public interface RowClickEventListener {

    default void listRowDoubleClick(ListRowClickEvent evt) {
    }
}
