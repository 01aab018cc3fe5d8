// Replacement for the maker's HR module class PatternUtil: org names may not hold the separators of long names.
package kd.hr.haos.business.util;

import java.util.List;

public class PatternUtil {

    /** The separators that join the names of an org's path into its long name. */
    static final List<String> SEPARATORS = List.of("!", "！");

    public boolean validName4Config(String name) {
        return name != null && SEPARATORS.stream().anyMatch(name::contains);
    }
}
