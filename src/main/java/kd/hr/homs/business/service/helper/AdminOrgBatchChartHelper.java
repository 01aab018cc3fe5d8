package kd.hr.homs.business.service.helper;

import java.util.Arrays;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * Admin-org queries of the org chart.
 */
public class AdminOrgBatchChartHelper {

    /** The orgs with these version ids; isRoot is set when one of them is the root org, the one without a parent. */
    public static DynamicObject[] queryAdminOrgByOrgIdSet(Set<Long> orgIds, AtomicBoolean isRoot) {
        DynamicObject[] orgs = new HRBaseServiceHelper("haos_adminorgdetail").query("boid,name,parentorg",
            new QFilter("id", "in", orgIds).toArray());
        if (Arrays.stream(orgs).anyMatch(org -> org.getDynamicObject("parentorg") == null)) {
            isRoot.set(true);
        }
        return orgs;
    }
}
