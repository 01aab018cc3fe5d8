// Stand-in for the host platform's PreOpenFormEventArgs: a form is about to open with these parameters.
package kd.bos.form.events;

import kd.bos.form.CancelEvent;
import kd.bos.form.FormShowParameter;

public class PreOpenFormEventArgs extends CancelEvent {

    private String cancelMessage;

    public PreOpenFormEventArgs(Object source) {
        super(source);
    }

    public FormShowParameter getFormShowParameter() {
        return (FormShowParameter) getSource();
    }

    public String getCancelMessage() {
        return cancelMessage;
    }

    public void setCancelMessage(String cancelMessage) {
        this.cancelMessage = cancelMessage;
    }
}
