// Replacement for the maker's HR module class TeamCoopRelConstants: team cooperation relation types.
package kd.hr.haos.common.constants;

public interface TeamCoopRelConstants {

    /** The affiliation relation: an org's own place in its team. */
    Long AFFILIATION_ID = 1010L;
}
