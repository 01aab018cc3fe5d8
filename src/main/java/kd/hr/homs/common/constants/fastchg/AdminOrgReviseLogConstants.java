package kd.hr.homs.common.constants.fastchg;

/**
 * Constants of the admin-org revise logs.
 */
public interface AdminOrgReviseLogConstants {

    /** The revise-log entity: change entries entryentity, org history entries orgentryentity. */
    String REVISE_LOG_ENTITY = "homs_adminorgreviselog";
}
