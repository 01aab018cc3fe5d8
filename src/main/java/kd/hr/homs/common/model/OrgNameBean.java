package kd.hr.homs.common.model;

import java.util.Date;

/**
 * One version of an org's name in one language, with the period the version is valid.
 */
public class OrgNameBean {

    private final String name;

    private final Date bsed;

    private final Date bsled;

    public OrgNameBean(String name, Date bsed, Date bsled) {
        this.name = name;
        this.bsed = bsed;
        this.bsled = bsled;
    }

    public String getName() {
        return name;
    }

    public Date getBsed() {
        return bsed;
    }

    public Date getBsled() {
        return bsled;
    }
}
