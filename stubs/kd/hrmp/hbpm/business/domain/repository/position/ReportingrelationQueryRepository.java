// Replacement for the maker's HR module class ReportingrelationQueryRepository: reporting relations of work roles in
// the store (hbpm_reportingrelation: workrole, reportingtype, parent work role; current rows and dated versions).
package kd.hrmp.hbpm.business.domain.repository.position;

import java.util.Collection;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import standin.Store;

public final class ReportingrelationQueryRepository {

    private static final ReportingrelationQueryRepository INSTANCE = new ReportingrelationQueryRepository();

    private ReportingrelationQueryRepository() {
    }

    public static ReportingrelationQueryRepository getInstance() {
        return INSTANCE;
    }

    public List<DynamicObject> queryReportRelationByWorkRoleIds(Collection<Long> workRoleIds) {
        return Store.query("hbpm_reportingrelation", new QFilter[] {new QFilter("workrole", "in", workRoleIds),
            new QFilter("iscurrentversion", "=", "1")}, null);
    }

    /** The relation versions valid at the date. */
    public List<DynamicObject> queryChangeRelationhis(Collection<Long> workRoleIds, Date date) {
        return Store.query("hbpm_reportingrelation", new QFilter[] {new QFilter("workrole", "in", workRoleIds),
            new QFilter("iscurrentversion", "=", "0"), new QFilter("bsed", "<=", date), new QFilter("bsled", ">=", date)},
            null);
    }
}
