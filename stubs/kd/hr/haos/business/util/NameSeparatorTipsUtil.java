// Replacement for the maker's HR module class NameSeparatorTipsUtil: the separators named in a tip.
package kd.hr.haos.business.util;

public class NameSeparatorTipsUtil {

    public String getAllSeparator() {
        return String.join("、", PatternUtil.SEPARATORS);
    }
}
