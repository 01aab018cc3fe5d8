// Stand-in for the host platform's cancellable event: a plug-in may cancel what follows.
package kd.bos.form;

import java.util.EventObject;

public class CancelEvent extends EventObject {

    private boolean cancel;

    public CancelEvent(Object source) {
        super(source);
    }

    public boolean isCancel() {
        return cancel;
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }
}
