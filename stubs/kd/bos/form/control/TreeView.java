// Stand-in for the host platform's TreeView: a tree control whose state holds the node the user focused.
package kd.bos.form.control;

import java.util.Map;

public class TreeView extends Control {

    private final TreeState treeState = new TreeState();

    public TreeState getTreeState() {
        return treeState;
    }

    /** The tree's state: the focused node as a map with its "id", or null. */
    public static class TreeState {

        private Map<String, Object> focusNode;

        public Map<String, Object> getFocusNode() {
            return focusNode;
        }

        public void setFocusNode(Map<String, Object> focusNode) {
            this.focusNode = focusNode;
        }
    }
}
