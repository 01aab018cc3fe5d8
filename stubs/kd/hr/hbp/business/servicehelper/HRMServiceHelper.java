// Replacement for the maker's HR module class HRMServiceHelper: calls of other HR services, answered from the store.
package kd.hr.hbp.business.servicehelper;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import standin.Store;

public final class HRMServiceHelper {

    private HRMServiceHelper() {
    }

    public static Object invokeHRMPService(String appId, String serviceName, String methodName, Object[] args) {
        if ("queryPromptForString".equals(methodName)) {
            return prompts((String) args[0], (String) args[1]);
        }
        throw new UnsupportedOperationException(appId + " " + serviceName + "." + methodName);
    }

    /** The prompts configured for a field of an entity (hrcs_prompt: entity, field, prompt). */
    private static List<String> prompts(String entity, String field) {
        return Store.rows("hrcs_prompt").stream()
            .filter(r -> entity.equals(r.getString("entity")) && field.equals(r.getString("field")))
            .map(r -> r.getString("prompt")).collect(Collectors.toList());
    }
}
