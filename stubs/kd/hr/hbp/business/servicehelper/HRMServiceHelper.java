// Replacement for the maker's HR module class HRMServiceHelper: calls of other HR services, answered from the
// scenario and the store.
package kd.hr.hbp.business.servicehelper;

import java.util.List;
import java.util.stream.Collectors;

import com.alibaba.fastjson.JSONObject;

import kd.hr.haos.business.rpc.HRCSRPCServiceHelper;
import standin.Host;
import standin.Store;

public final class HRMServiceHelper {

    private HRMServiceHelper() {
    }

    public static Object invokeHRMPService(String appId, String serviceName, String methodName, Object[] args) {
        if ("getAllAdminOrgs".equals(methodName)) {
            return allAdminOrgs();
        }
        if ("queryPromptForString".equals(methodName)) {
            return HRCSRPCServiceHelper.queryPromptForString(null, (String) args[0], (String) args[1]);
        }
        throw new UnsupportedOperationException(appId + " " + serviceName + "." + methodName);
    }

    /** The boids of the admin orgs the user holds data permission for: the scenario's perm orgs, else every org. */
    private static List<Long> allAdminOrgs() {
        JSONObject perm = Host.scenario().getJSONObject("perm");
        if (perm == null || perm.getJSONArray("orgs") == null) {
            return Store.rows("haos_adminorgdetail").stream().map(row -> row.getLong("boid")).distinct()
                .collect(Collectors.toList());
        }
        return perm.getJSONArray("orgs").toJavaList(Long.class);
    }
}
