// Stand-in for the host platform's KDException: a host error with its error code.
package kd.bos.exception;

public class KDException extends RuntimeException {

    private final String errorCode;

    public KDException(String errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public String getErrorCode() {
        return errorCode;
    }
}
