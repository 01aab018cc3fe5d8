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
}
