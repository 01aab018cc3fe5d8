// Replacement for the maker's HR module class HRDateTimeUtils: date text and day comparison.
package kd.hr.hbp.common.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class HRDateTimeUtils {

    private HRDateTimeUtils() {
    }

    public static String format(Date date, String pattern) {
        return date == null ? null : new SimpleDateFormat(pattern).format(date);
    }

    public static Date parseDate(String text, String pattern) throws ParseException {
        return new SimpleDateFormat(pattern).parse(text);
    }

    /** Whether a falls on an earlier calendar day than b; false when either is missing. */
    public static boolean dayBefore(Date a, Date b) {
        return a != null && b != null && format(a, "yyyy-MM-dd").compareTo(format(b, "yyyy-MM-dd")) < 0;
    }
}
