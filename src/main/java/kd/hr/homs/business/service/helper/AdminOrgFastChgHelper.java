/*
 * Helpers of the admin-org quick changes. getNowOrgDyById finds the current version of an org from the id of any of
 * its versions: callers hold a version id and compare it with the current version's sourcevid.
 */
package kd.hr.homs.business.service.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public final class AdminOrgFastChgHelper {

    private AdminOrgFastChgHelper() {
    }

    /**
     * The current haos_adminorgdetail record of the org that the given version belongs to.
     *
     * @param orgId a version id of the org
     * @return the org's current version, with name, number, belongcompany, boid, sourcevid and enable
     */
    public static DynamicObject getNowOrgDyById(long orgId) {
        HRBaseServiceHelper orgHelper = new HRBaseServiceHelper("haos_adminorgdetail");
        DynamicObject version = orgHelper.loadDynamicObject(new QFilter("id", QCP.equals, orgId));
        return orgHelper.loadDynamicObject(new QFilter("boid", QCP.equals, version.getLong("boid"))
            .and("iscurrentversion", QCP.equals, "1"));
    }
}
