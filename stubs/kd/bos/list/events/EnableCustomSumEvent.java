// Stand-in for the host platform's EnableCustomSumEvent: whether a list shows its sum row.
package kd.bos.list.events;

import java.util.EventObject;

public class EnableCustomSumEvent extends EventObject {

    private boolean enableCustomSum = true;

    public EnableCustomSumEvent(Object source) {
        super(source);
    }

    public boolean isEnableCustomSum() {
        return enableCustomSum;
    }

    public void setEnableCustomSum(boolean enableCustomSum) {
        this.enableCustomSum = enableCustomSum;
    }
}
