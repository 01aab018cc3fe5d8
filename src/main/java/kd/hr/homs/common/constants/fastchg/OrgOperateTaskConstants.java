package kd.hr.homs.common.constants.fastchg;

/**
 * Constants of the org operation tasks.
 */
public interface OrgOperateTaskConstants {

    /** The task entity: savestatus, and step entries entryentity (opstepsid, stepsstatus). */
    String ORG_OPERATE_TASK_ENTITY = "homs_orgoperatetask";

    // Ids of the five step records a task's step entries refer to, in the order the progress page shows them.
    Long STEPS_FIRST = 1010L;

    Long STEPS_SECOND = 1020L;

    Long STEPS_THIRD = 1030L;

    Long STEPS_FOURTH = 1040L;

    Long STEPS_FIFTH = 1050L;
}
