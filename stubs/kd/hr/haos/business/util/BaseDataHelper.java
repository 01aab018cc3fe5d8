// Replacement for the maker's HR module class BaseDataHelper: data-range filters on admin orgs.
package kd.hr.haos.business.util;

import java.util.List;

import kd.bos.orm.query.QFilter;

public final class BaseDataHelper {

    private BaseDataHelper() {
    }

    /** Admin orgs whose managing org is one of the permitted orgs. */
    public static QFilter getAdminOrgBaseDataFilter(String entity, List<Long> permOrgIds) {
        return new QFilter("org", "in", permOrgIds);
    }

    /** Rows usable by the managing org: those it created, and those created by no org (shared by all). */
    public static QFilter getBaseDataFilter(String entityNumber, long orgId) {
        return new QFilter("createorg", "=", orgId).or(new QFilter("createorg", "is null"));
    }
}
