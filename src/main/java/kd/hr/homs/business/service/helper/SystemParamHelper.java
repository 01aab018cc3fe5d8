package kd.hr.homs.business.service.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * The org-change system parameters of a managing org: one homs_sysparam row per org. A parameter that is not set
 * is off.
 */
public class SystemParamHelper {

    /** Whether orgs may be changed, or get children, while they wait to be disabled. */
    public static boolean getAllowTobeDisableChg(long orgId) {
        return param(orgId, "allowtobedisablechg");
    }

    /** Whether orgs with people on duty may be disabled (after a warning). */
    public static boolean getAllowPersonOnPosDisableParameter(Long orgId) {
        return param(orgId, "allowpersondisable");
    }

    /** Whether orgs with enabled positions may be disabled. */
    public static boolean getAllowEnabledPosition(Long orgId) {
        return param(orgId, "allowenabledposition");
    }

    private static boolean param(Long orgId, String key) {
        DynamicObject[] rows = new HRBaseServiceHelper("homs_sysparam").query(key, new QFilter("org", "=", orgId).toArray());
        return rows.length > 0 && rows[0].getBoolean(key);
    }
}
