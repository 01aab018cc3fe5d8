package kd.hr.homs.common.constants.batchchg;

/**
 * Constants of the batch org-change bill.
 */
public interface OrgBatchChgBillConstants {

    /**
     * Change types of merge and split entries; the same ids as ImportConstants.
     */
    Long CHANGE_TYPE_MERGE = 1050L;

    Long CHANGE_TYPE_SPLIT = 1060L;

    /** Change type of a disable entry. */
    Long CHANGE_TYPE_DISABLE = 1040L;

    /** The team-type classification of admin-org teams, the one cooperation relation types belong to. */
    Long OTCLASSIFY_1010 = 1010L;

    /** The change scene of enabling an org, never offered in an entry's scene picker. */
    Long CHANGE_SCENE_ENABLE = 1070L;
}
