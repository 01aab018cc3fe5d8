// Stand-in for the host platform's Label: a text on a form.
package kd.bos.form.control;

import standin.Host;

public class Label extends Control {

    public void setText(String text) {
        Host.print("label " + getKey() + ": " + text);
    }
}
