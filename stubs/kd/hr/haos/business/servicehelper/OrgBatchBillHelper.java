// Replacement for the maker's HR module class OrgBatchBillHelper: admin-org names along the parent chain.
package kd.hr.haos.business.servicehelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import standin.Store;

public final class OrgBatchBillHelper {

    private OrgBatchBillHelper() {
    }

    /** The names from the root down to the org, as valid at the date, joined by the delimiter ("_" when null). */
    public static String getOrgLongName(Long orgId, Date date, String delimiter) {
        List<String> names = new ArrayList<>();
        long id = orgId == null ? 0L : orgId;
        while (id != 0L && names.size() < 100) {
            QFilter filter = new QFilter("boid", "=", id).and("bsed", "<=", date).and("bsled", ">=", date);
            List<DynamicObject> found = Store.query("haos_adminorgdetail", new QFilter[] {filter}, null);
            if (found.isEmpty()) {
                break;
            }
            names.add(found.get(0).getString("name"));
            id = found.get(0).getLong("parentorg");
        }
        Collections.reverse(names);
        return String.join(delimiter == null ? "_" : delimiter, names);
    }
}
