// Stand-in for the host platform's AnchorItems: an anchor that jumps to a panel, with its caption.
package kd.bos.entity;

import java.util.List;

public class AnchorItems {

    private final String key;

    private final String name;

    public AnchorItems(String key, String name, List<AnchorItems> children) {
        this.key = key;
        this.name = name;
    }

    public String getKey() {
        return key;
    }

    public String getName() {
        return name;
    }
}
