// Replacement for the maker's HR module class QFilterHelper: filters over history versions.
package kd.hr.haos.business.domain.repository;

import java.util.Arrays;
import java.util.Date;

import kd.bos.orm.query.QFilter;

public final class QFilterHelper {

    private QFilterHelper() {
    }

    /** Versions valid at the date (bsed <= date <= bsled), future-effective ones included: status 0, 1 or 2. */
    public static QFilter createIncludeFutrueHisVersionFilterByOnePoint(Date date) {
        return new QFilter("bsed", "<=", date).and("bsled", ">=", date)
            .and("datastatus", "in", Arrays.asList("0", "1", "2"));
    }
}
