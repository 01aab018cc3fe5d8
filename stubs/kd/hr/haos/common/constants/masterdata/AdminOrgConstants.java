// Replacement for the maker's HR module class AdminOrgConstants: limits of the admin-org tree.
package kd.hr.haos.common.constants.masterdata;

public interface AdminOrgConstants {

    /** The highest sort index of an org under its parent. */
    int MAX_INDEX = 99999;

    /** The deepest level of the admin-org tree. */
    int MAX_ORG_LEVEL = 30;
}
