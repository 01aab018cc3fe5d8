package kd.hr.homs.common.model;

import java.io.Serializable;

/**
 * One message of a check: its resource key, its text already loaded in the user's language, and the
 * arguments the text is formatted with.
 */
public class CalibratorBean implements Serializable {

    private final String key;

    private final String message;

    private final Object[] args;

    public CalibratorBean(String key, String message, Object[] args) {
        this.key = key;
        this.message = message;
        this.args = args;
    }

    public String getKey() {
        return key;
    }

    /**
     * The message as the user reads it. The text given to the constructor is formatted, not looked up
     * again by key: some beans carry a key other than their text's.
     */
    public String getMessage(String project) {
        return args == null || args.length == 0 ? message : String.format(message, args);
    }
}
