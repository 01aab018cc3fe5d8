// Stand-in for the host platform's OperateErrorInfo: a message about one row of an operation.
package kd.bos.entity.operate.result;

public class OperateErrorInfo implements IOperateInfo {

    private final String message;

    private final Object pkValue;

    public OperateErrorInfo(String message, Object pkValue) {
        this.message = message;
        this.pkValue = pkValue;
    }

    @Override
    public String getMessage() {
        return message;
    }

    @Override
    public Object getPkValue() {
        return pkValue;
    }
}
