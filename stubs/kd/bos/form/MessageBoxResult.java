// Stand-in for the host platform's MessageBoxResult: the button a user answered a message box with.
package kd.bos.form;

public enum MessageBoxResult {
    Yes, No, Cancel, OK;

    /** The button's number, as the keys of custom button captions. */
    public int getValue() {
        return ordinal();
    }
}
