// Replacement for the maker's HR module class CoopInfoModel: one relation of an org to another over a period.
package kd.hr.haos.common.model;

import java.util.Date;

public class CoopInfoModel<T> {

    private T org;

    private T coopOrg;

    /** 1010 = affiliation: coopOrg is the parent of org. */
    private Long cooprelType;

    private Date bsed;

    private Date bsled;

    public T getOrg() {
        return org;
    }

    public void setOrg(T org) {
        this.org = org;
    }

    public T getCoopOrg() {
        return coopOrg;
    }

    public void setCoopOrg(T coopOrg) {
        this.coopOrg = coopOrg;
    }

    public Long getCooprelType() {
        return cooprelType;
    }

    public void setCooprelType(Long cooprelType) {
        this.cooprelType = cooprelType;
    }

    public Date getBsed() {
        return bsed;
    }

    public void setBsed(Date bsed) {
        this.bsed = bsed;
    }

    public Date getBsled() {
        return bsled;
    }

    public void setBsled(Date bsled) {
        this.bsled = bsled;
    }
}
