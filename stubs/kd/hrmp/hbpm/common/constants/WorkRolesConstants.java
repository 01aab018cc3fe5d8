// Replacement for the maker's HR module class WorkRolesConstants: work-role constants.
package kd.hrmp.hbpm.common.constants;

public final class WorkRolesConstants {

    /** Role source type: referenced by a position standard. */
    public static final Long ROLE_SOURCE_TYPE_STDPOS = 1030L;

    private WorkRolesConstants() {
    }
}
