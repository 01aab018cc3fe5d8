// Replacement for the maker's HR module class HRObjectUtils: emptiness of a value.
package kd.hr.hbp.common.util;

import java.util.Collection;

public final class HRObjectUtils {

    private HRObjectUtils() {
    }

    /** Null, an empty array or an empty collection. */
    public static boolean isEmpty(Object value) {
        return value == null || value instanceof Object[] && ((Object[]) value).length == 0
            || value instanceof Collection && ((Collection<?>) value).isEmpty();
    }
}
