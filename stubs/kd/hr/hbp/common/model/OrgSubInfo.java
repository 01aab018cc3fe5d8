// Replacement for the maker's HR module class OrgSubInfo: a permitted org by structure number, with or without its subs.
package kd.hr.hbp.common.model;

public class OrgSubInfo {

    private String longStructNumber;

    private boolean containsSub;

    public String getLongStructNumber() {
        return longStructNumber;
    }

    public void setLongStructNumber(String longStructNumber) {
        this.longStructNumber = longStructNumber;
    }

    public boolean isContainsSub() {
        return containsSub;
    }

    public void setContainsSub(boolean containsSub) {
        this.containsSub = containsSub;
    }
}
