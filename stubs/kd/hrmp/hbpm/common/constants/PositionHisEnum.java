// Replacement for the maker's HR module enum PositionHisEnum: the query fields of the position history.
package kd.hrmp.hbpm.common.constants;

public enum PositionHisEnum {
    ADMINORG("adminorg"), ISLEADER("isleader"), JOBCLASS("jobclass"), JOBSEQ("jobseq"), JOBFAMILY("jobfamily");

    private final String operateName;

    PositionHisEnum(String operateName) {
        this.operateName = operateName;
    }

    public String getOperateName() {
        return operateName;
    }
}
