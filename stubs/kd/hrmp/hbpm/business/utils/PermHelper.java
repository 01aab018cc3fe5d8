// Replacement for the maker's HR module class PermHelper: the user's HR orgs, from the scenario's perm section.
package kd.hrmp.hbpm.business.utils;

import java.util.List;

import com.alibaba.fastjson.JSONObject;

import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.permission.api.HasPermOrgResultImpl;
import standin.Host;

public final class PermHelper {

    private PermHelper() {
    }

    /** The orgs listed under perm "orgs"; all of them when the scenario lists none. */
    public static HasPermOrgResult getHRPermOrg(String appId, String formId) {
        JSONObject perm = Host.scenario().getJSONObject("perm");
        if (perm == null || perm.getJSONArray("orgs") == null) {
            return new HasPermOrgResultImpl(true, List.of());
        }
        return new HasPermOrgResultImpl(false, perm.getJSONArray("orgs").toJavaList(Long.class));
    }

    public static QFilter getBaseDataFilter(String entity, List<Long> orgIds) {
        return new QFilter("id", "in", orgIds);
    }
}
