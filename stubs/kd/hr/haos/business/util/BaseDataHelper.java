// Replacement for the maker's HR module class BaseDataHelper: the base-data control filter.
package kd.hr.haos.business.util;

import kd.bos.orm.query.QFilter;

public final class BaseDataHelper {

    private BaseDataHelper() {
    }

    /** Rows usable by the managing org: those it created, and those created by no org (shared by all). */
    public static QFilter getBaseDataFilter(String entityNumber, long orgId) {
        return new QFilter("createorg", "=", orgId).or(new QFilter("createorg", "is null"));
    }
}
