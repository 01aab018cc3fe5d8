// Replacement for the maker's HR module class AdOrgRepository: admin-org queries over the store.
package kd.hr.haos.business.domain.repository.adorg;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class AdOrgRepository {

    private static final AdOrgRepository INSTANCE = new AdOrgRepository();

    public static AdOrgRepository getInstance() {
        return INSTANCE;
    }

    /** The current versions of the orgs with these boids, with the selected fields. */
    public DynamicObject[] queryOrgInfoByBoId(String fields, List<Long> boids) {
        QFilter filter = new QFilter("boid", "in", boids).and("iscurrentversion", "=", "1");
        return new HRBaseServiceHelper("haos_adminorgdetail").query(fields, filter.toArray());
    }
}
