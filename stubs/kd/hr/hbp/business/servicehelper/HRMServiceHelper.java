// Replacement for the maker's HR module class HRMServiceHelper: calls another HR app's service, answered from the store.
package kd.hr.hbp.business.servicehelper;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.orm.query.QFilter;
import standin.Store;

public final class HRMServiceHelper {

    private HRMServiceHelper() {
    }

    /** hrcs IHRCSService.queryPromptForString(entity, field, data): the prompt texts of hrcs_prompt for that field. */
    public static Object invokeHRMPService(String app, String service, String method, Object[] args) {
        if ("queryPromptForString".equals(method)) {
            QFilter filter = new QFilter("entitynumber", "=", args[0]).and("fieldkey", "=", args[1]);
            return Store.query("hrcs_prompt", new QFilter[] {filter}, "id")
                .stream().map(r -> r.getString("content")).collect(Collectors.toList());
        }
        throw new UnsupportedOperationException(app + "." + service + "." + method);
    }
}
