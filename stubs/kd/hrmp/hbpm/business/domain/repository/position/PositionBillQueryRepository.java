// Replacement for the maker's HR module class PositionBillQueryRepository: what the position bill looks up.
package kd.hrmp.hbpm.business.domain.repository.position;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import standin.Store;

public final class PositionBillQueryRepository {

    private static final PositionBillQueryRepository INSTANCE = new PositionBillQueryRepository();

    private PositionBillQueryRepository() {
    }

    public static PositionBillQueryRepository getInstance() {
        return INSTANCE;
    }

    /** The workplace in this country and city, or null. */
    public DynamicObject queryWorkPlace(long countryId, long cityId) {
        List<DynamicObject> rows = Store.query("hbss_workplace",
            new QFilter[] {new QFilter("country", "=", countryId), new QFilter("city", "=", cityId)}, null);
        return rows.isEmpty() ? null : rows.get(0);
    }
}
