// Replacement for the maker's HR module class OrgPermHelper: the user's HR managing orgs, from the scenario's perm section.
package kd.hr.haos.business.util;

import java.util.List;

import com.alibaba.fastjson.JSONObject;

import kd.bos.permission.api.HasPermOrgResult;
import standin.Host;

public final class OrgPermHelper {

    private OrgPermHelper() {
    }

    /** The managing orgs listed under perm "orgs"; all of them when the scenario lists none. */
    public static HasPermOrgResult getHRPermOrg() {
        JSONObject perm = Host.scenario().getJSONObject("perm");
        List<Long> orgs = perm == null || perm.getJSONArray("orgs") == null ? null : perm.getJSONArray("orgs").toJavaList(Long.class);
        return new HasPermOrgResult() {

            @Override
            public boolean hasAllOrgPerm() {
                return orgs == null;
            }

            @Override
            public List<Long> getHasPermOrgs() {
                return orgs == null ? List.of() : orgs;
            }
        };
    }
}
