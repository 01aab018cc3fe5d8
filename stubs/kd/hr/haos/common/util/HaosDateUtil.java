// Replacement for the maker's HR module class HaosDateUtil: dates against today.
package kd.hr.haos.common.util;

import java.util.Date;

import kd.hr.hbp.common.util.HRDateTimeUtils;

public final class HaosDateUtil {

    private HaosDateUtil() {
    }

    /** Whether the date falls on a day after today. */
    public static boolean isFeature(Date date) {
        return HRDateTimeUtils.dayAfter(date, new Date());
    }
}
