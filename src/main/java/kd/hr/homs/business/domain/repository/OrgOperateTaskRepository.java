package kd.hr.homs.business.domain.repository;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.homs.common.constants.fastchg.OrgOperateTaskConstants;

/**
 * Reads the org operation tasks.
 */
public class OrgOperateTaskRepository {

    private static final OrgOperateTaskRepository INSTANCE = new OrgOperateTaskRepository();

    private final HRBaseServiceHelper helper = new HRBaseServiceHelper(OrgOperateTaskConstants.ORG_OPERATE_TASK_ENTITY);

    public static OrgOperateTaskRepository getInstance() {
        return INSTANCE;
    }

    /**
     * The task with its save status and its step entries, read afresh on every call; null when there is none.
     */
    public DynamicObject getOrgOperateTaskById(long id) {
        DynamicObject[] tasks = helper.query("id,savestatus,entryentity.opstepsid,entryentity.stepsstatus",
            new QFilter("id", "=", id).toArray());
        return tasks.length == 0 ? null : tasks[0];
    }
}
