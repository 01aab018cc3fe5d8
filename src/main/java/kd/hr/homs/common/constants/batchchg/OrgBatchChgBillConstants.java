package kd.hr.homs.common.constants.batchchg;

/**
 * Constants of the batch org-change bill.
 */
public interface OrgBatchChgBillConstants {

    /** The team-type classification of admin-org teams, the one cooperation relation types belong to. */
    Long OTCLASSIFY_1010 = 1010L;

    /** The change scene of enabling an org, never offered in an entry's scene picker. */
    Long CHANGE_SCENE_ENABLE = 1070L;
}
