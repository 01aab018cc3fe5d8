// Stand-in for the host platform's PermissionServiceHelper: permissions from the scenario's perm section.
package kd.bos.servicehelper.permission;

import java.util.List;

import com.alibaba.fastjson.JSONObject;

import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.permission.api.HasPermOrgResultImpl;
import standin.Host;

public final class PermissionServiceHelper {

    private PermissionServiceHelper() {
    }

    /** The orgs of "perm": {"orgs": [ids]}; without that list the user may work on every org. */
    public static HasPermOrgResult getAllPermOrgs(long userId, String appId, String entityNum, String permItemId) {
        JSONObject perm = Host.scenario().getJSONObject("perm");
        if (perm == null || perm.getJSONArray("orgs") == null) {
            return new HasPermOrgResultImpl(true, List.of());
        }
        return new HasPermOrgResultImpl(false, perm.getJSONArray("orgs").toJavaList(Long.class));
    }

    /** Whether the user holds the permission item; a scenario that lists no perm items permits all. */
    public static boolean hasSpecificPerm(long userId, String appId, String entityNum, String permItemId) {
        JSONObject perm = Host.scenario().getJSONObject("perm");
        return perm == null || perm.getJSONArray("items") == null || perm.getJSONArray("items").contains(permItemId);
    }
}
