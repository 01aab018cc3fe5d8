// Replacement for the maker's HR module class SystemParamHelper: the position parameters of orgs, from the store
// (hbpm_sysparam: org, openpositiontpl, radiogroupfield).
package kd.hrmp.hbpm.business.utils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import standin.Store;

public final class SystemParamHelper {

    private SystemParamHelper() {
    }

    /** Org id (as text) -> its parameters; an org without parameters is left out. */
    public static Map<String, Map<String, Object>> getBatchParameter(List<Long> orgIds) {
        Map<String, Map<String, Object>> params = new HashMap<>();
        for (DynamicObject row : Store.query("hbpm_sysparam", new QFilter("org", "in", orgIds).toArray(), null)) {
            Map<String, Object> param = new HashMap<>();
            param.put("openpositiontpl", row.getBoolean("openpositiontpl"));
            param.put("radiogroupfield", row.getString("radiogroupfield"));
            params.put(row.getString("org"), param);
        }
        return params;
    }
}
