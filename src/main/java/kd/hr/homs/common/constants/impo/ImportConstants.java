package kd.hr.homs.common.constants.impo;

/**
 * Ids of the org change types (haos_orgchangetype) that the import sheets and the bill entries
 * stand for.
 */
public final class ImportConstants {

    public static final Long CHANGE_TYPE_ADD_NEW = 1010L;

    public static final Long CHANGE_TYPE_PARENT = 1020L;

    public static final Long CHANGE_TYPE_INFO = 1030L;

    public static final Long CHANGE_TYPE_DISABLE = 1040L;

    public static final Long CHANGE_TYPE_MERGE = 1050L;

    public static final Long CHANGE_TYPE_SPLIT = 1060L;

    private ImportConstants() {
    }
}
