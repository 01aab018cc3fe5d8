// Stand-in for the host platform's PermissionServiceHelper: permission items from the scenario's perm section.
package kd.bos.servicehelper.permission;

import com.alibaba.fastjson.JSONObject;

import standin.Host;

public final class PermissionServiceHelper {

    private PermissionServiceHelper() {
    }

    /** Whether the user holds the permission item; a scenario that lists no perm items permits all. */
    public static boolean hasSpecificPerm(long userId, String appId, String entityNum, String permItemId) {
        JSONObject perm = Host.scenario().getJSONObject("perm");
        return perm == null || perm.getJSONArray("items") == null || perm.getJSONArray("items").contains(permItemId);
    }
}
