// Stand-in for the host platform's OpenStyle: the show type of a form.
package kd.bos.form;

import java.io.Serializable;

public class OpenStyle implements Serializable {

    private ShowType showType = ShowType.MainNewTabPage;

    private String targetKey;

    public ShowType getShowType() {
        return showType;
    }

    public void setShowType(ShowType showType) {
        this.showType = showType;
    }

    public String getTargetKey() {
        return targetKey;
    }

    public void setTargetKey(String targetKey) {
        this.targetKey = targetKey;
    }
}
