// Replacement for the maker's HR module class AdminOrgHisServiceHelper: queries over the versions of admin orgs.
package kd.hr.haos.business.service.adminorg;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public final class AdminOrgHisServiceHelper {

    private AdminOrgHisServiceHelper() {
    }

    /** Versions valid on the date; effectiveOnly leaves out versions not yet in effect (datastatus 0). */
    public static QFilter queryHisQFilter(Date date, boolean effectiveOnly) {
        QFilter filter = new QFilter("bsed", "<=", date).and("bsled", ">=", date);
        return effectiveOnly ? filter.and("datastatus", "!=", "0") : filter;
    }

    /** The versions with the given ids, keyed by the org (boid) they belong to. */
    public static Map<Long, DynamicObject> batchQueryOrgHisData(Set<Long> versionIds) {
        Map<Long, DynamicObject> result = new HashMap<>(versionIds.size());
        for (DynamicObject row : new HRBaseServiceHelper("haos_adminorgdetail").queryOriginalArray("*", new QFilter[]{new QFilter("id", "in", versionIds)})) {
            result.put(row.getLong("boid"), row);
        }
        return result;
    }

    /** Per parent org that has current children: the sort index the next new child gets. */
    public static Map<Long, Integer> batchGetMaxIndexUnderOrg(Set<Long> parentIds) {
        Map<Long, Integer> result = new HashMap<>(parentIds.size());
        QFilter[] filters = {new QFilter("parentorg", "in", parentIds), new QFilter("iscurrentversion", "=", "1")};
        for (DynamicObject row : new HRBaseServiceHelper("haos_adminorgdetail").queryOriginalArray("parentorg,index", filters)) {
            result.merge(row.getLong("parentorg.id"), row.getInt("index") + 1, Math::max);
        }
        return result;
    }
}
