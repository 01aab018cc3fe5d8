// Replacement for the maker's HR module class AuthorizedOrgResultWithSub: a data range given by org structure numbers.
package kd.hr.hbp.common.model;

import java.util.List;

public class AuthorizedOrgResultWithSub {

    private boolean hasAllOrgPerm;

    private List<OrgSubInfo> hasPermOrgsWithSub;

    public boolean isHasAllOrgPerm() {
        return hasAllOrgPerm;
    }

    public void setHasAllOrgPerm(boolean hasAllOrgPerm) {
        this.hasAllOrgPerm = hasAllOrgPerm;
    }

    public List<OrgSubInfo> getHasPermOrgsWithSub() {
        return hasPermOrgsWithSub;
    }

    public void setHasPermOrgsWithSub(List<OrgSubInfo> hasPermOrgsWithSub) {
        this.hasPermOrgsWithSub = hasPermOrgsWithSub;
    }
}
