// Replacement for the maker's HR module class EnumHisDataVersionStatus: the status of a data version.
package kd.hr.hbp.common.constants.newhismodel;

public enum EnumHisDataVersionStatus {
    TO_BE_EFFECT("0"), EFFECTING("1"), INVALIDED("2");

    private final String status;

    EnumHisDataVersionStatus(String status) {
        this.status = status;
    }

    public String getStatus() {
        return status;
    }
}
