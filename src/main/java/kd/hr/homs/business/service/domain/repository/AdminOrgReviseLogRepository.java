package kd.hr.homs.business.service.domain.repository;

import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.homs.common.constants.fastchg.AdminOrgReviseLogConstants;

/**
 * Reads the admin-org revise logs.
 */
public class AdminOrgReviseLogRepository {

    private static final AdminOrgReviseLogRepository INSTANCE = new AdminOrgReviseLogRepository();

    private final HRBaseServiceHelper helper = new HRBaseServiceHelper(AdminOrgReviseLogConstants.REVISE_LOG_ENTITY);

    public static AdminOrgReviseLogRepository getInstance() {
        return INSTANCE;
    }

    /**
     * The logs with these ids, each with its change entries and its org history entries.
     */
    public DynamicObject[] loadLogInfoById(Set<Long> ids) {
        return helper.query("id,entryentity.reviseentityname,entryentity.revisefieldname,entryentity.revisebefore,"
            + "entryentity.reviseafter,orgentryentity.beforeorg", new QFilter("id", "in", ids).toArray());
    }
}
