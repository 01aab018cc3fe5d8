package kd.hr.homs.common.constants.impo;

/**
 * Constants of the multi-sheet import of the batch org-change bill.
 */
public interface ImportConstants {

    /**
     * Change types: ids of haos_orgchangetype records, as homs_batchorgentity.changetype holds them.
     */
    Long CHANGE_TYPE_ADD_NEW = 1010L;

    Long CHANGE_TYPE_PARENT = 1020L;

    Long CHANGE_TYPE_INFO = 1030L;

    Long CHANGE_TYPE_DISABLE = 1040L;

    Long CHANGE_TYPE_MERGE = 1050L;

    Long CHANGE_TYPE_SPLIT = 1060L;
}
