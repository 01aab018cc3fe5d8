// Replacement for the maker's HR module enum AdminOrgType: the standard categories of admin-org types.
package kd.hr.haos.common.constants.masterdata;

public enum AdminOrgType {

    GROUP(1010L),

    COMPANY(1020L),

    REGION(1030L),

    DEPARTMENT(1040L);

    private final long id;

    AdminOrgType(long id) {
        this.id = id;
    }

    public long getId() {
        return id;
    }

    /** The category of a standard id; null for null or an unknown id. */
    public static AdminOrgType getById(Long id) {
        for (AdminOrgType type : values()) {
            if (id != null && type.id == id) {
                return type;
            }
        }
        return null;
    }
}
