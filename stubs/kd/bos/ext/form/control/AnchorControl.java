// Stand-in for the host platform's AnchorControl: the bar of anchors that jump to a form's panels.
package kd.bos.ext.form.control;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.entity.AnchorItems;
import kd.bos.form.control.Control;
import standin.Host;

public class AnchorControl extends Control {

    public void addItems(List<AnchorItems> items) {
        Host.print("anchors: " + items.stream().map(i -> i.getKey() + " " + i.getName()).collect(Collectors.joining(", ")));
    }

    public void setHighlight(boolean highlight) {
    }
}
