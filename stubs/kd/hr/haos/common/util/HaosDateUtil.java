// Replacement for the maker's HR module class HaosDateUtil: date checks.
package kd.hr.haos.common.util;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;

public final class HaosDateUtil {

    private HaosDateUtil() {
    }

    /** True for a day after today. */
    public static boolean isFeature(Date date) {
        Date tomorrow = Date.from(LocalDate.now().plusDays(1).atStartOfDay(ZoneId.systemDefault()).toInstant());
        return !date.before(tomorrow);
    }
}
