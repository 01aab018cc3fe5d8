// Stand-in for the host platform's MessageBoxResult: the button a user answered a message box with.
package kd.bos.form;

public enum MessageBoxResult {
    Yes, No, Cancel, OK;

    /** The button's value; OK reports the value of Yes, as an OK/Cancel box answers. */
    public int getValue() {
        return this == OK ? Yes.ordinal() : ordinal();
    }
}
