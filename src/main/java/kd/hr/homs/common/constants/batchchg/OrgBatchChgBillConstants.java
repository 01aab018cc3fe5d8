package kd.hr.homs.common.constants.batchchg;

/**
 * Constants of the org batch-change bill. Change types are ids of haos_orgchangetype rows.
 */
public interface OrgBatchChgBillConstants {

    /** Change type of a disable entry. */
    Long CHANGE_TYPE_DISABLE = 1040L;
}
