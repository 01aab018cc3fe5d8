// Replacement for the maker's HR module class PositionQueryRepository: positions in the store (hbpm_positionhr), each a
// current row (id = boid) and its versions (iscurrentversion "0", with bsed, bsled and datastatus).
package kd.hrmp.hbpm.business.domain.repository.position;

import java.util.Collection;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import standin.Store;

public final class PositionQueryRepository {

    private static final PositionQueryRepository INSTANCE = new PositionQueryRepository();

    private PositionQueryRepository() {
    }

    public static PositionQueryRepository getInstance() {
        return INSTANCE;
    }

    /** The row of a version, whose boid is its position; null when there is none. */
    public DynamicObject queryBoIdById(long versionId) {
        DynamicObject[] rows = query(new QFilter("id", "=", versionId));
        return rows.length == 0 ? null : rows[0];
    }

    public DynamicObject[] queryPositionsPropsByIds(String props, Collection<Long> ids) {
        return query(new QFilter("id", "in", ids));
    }

    /** The versions of these positions that are still to take effect. */
    public DynamicObject[] queryPositionFutureVersion(Collection<Long> boids) {
        return query(new QFilter("boid", "in", boids), new QFilter("iscurrentversion", "=", "0"),
            new QFilter("datastatus", "=", "0"));
    }

    public DynamicObject[] queryPositionsById(Collection<Long> ids) {
        return query(new QFilter("id", "in", ids));
    }

    /** The current rows of these positions, with their first effective date. */
    public DynamicObject[] queryPositionInfo(Collection<Long> ids) {
        return query(new QFilter("id", "in", ids));
    }

    private DynamicObject[] query(QFilter... filters) {
        return Store.query("hbpm_positionhr", filters, null).toArray(new DynamicObject[0]);
    }
}
