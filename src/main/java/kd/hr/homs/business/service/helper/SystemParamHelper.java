package kd.hr.homs.business.service.helper;

import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * The org-design parameters of a managing org (haos_odcconfigparam rows: number, value "1" = on).
 * A parameter without a row is off.
 */
public class SystemParamHelper {

    /**
     * Whether orgs may be added under, or moved to, a parent that is to be disabled.
     */
    public static boolean getAllowTobeDisableChg(long orgId) {
        return new HRBaseServiceHelper("haos_odcconfigparam").queryOriginalArray("id",
            new QFilter[]{new QFilter("number", "=", "allowtobedisablechg"), new QFilter("value", "=", "1")}).length > 0;
    }

    /**
     * Whether an org with on-duty people may be disabled.
     */
    public static boolean getAllowPersonOnPosDisableParameter(long orgId) {
        return new HRBaseServiceHelper("haos_odcconfigparam").queryOriginalArray("id",
            new QFilter[]{new QFilter("number", "=", "allowpersononposdisable"), new QFilter("value", "=", "1")}).length > 0;
    }

    /**
     * Whether an org with enabled positions may be disabled.
     */
    public static boolean getAllowEnabledPosition(long orgId) {
        return new HRBaseServiceHelper("haos_odcconfigparam").queryOriginalArray("id",
            new QFilter[]{new QFilter("number", "=", "allowenabledposition"), new QFilter("value", "=", "1")}).length > 0;
    }
}
