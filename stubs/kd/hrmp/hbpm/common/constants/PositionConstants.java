// Replacement for the maker's HR module class PositionConstants: constants of the position module.
package kd.hrmp.hbpm.common.constants;

public interface PositionConstants {

    /** The change type of a new position. */
    long CHANGETYPE_NEW_ID = 1010L;
}
