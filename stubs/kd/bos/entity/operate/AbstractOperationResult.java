// Stand-in for the host platform's AbstractOperationResult: what every operation result tells.
package kd.bos.entity.operate;

public abstract class AbstractOperationResult {

    public abstract String getMessage();
}
