// Replacement for the maker's HR module class HRDateTimeUtils: date text, parsing and day comparison.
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

    public static Date getNowDate() {
        return new Date();
    }

    public static String format(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd").format(date);
    }

    /** Parses "yyyy-MM-dd" or "yyyy-MM-dd HH:mm:ss"; other text throws. */
    public static Date parseDate(String text) throws ParseException {
        SimpleDateFormat format = new SimpleDateFormat(text.length() > 10 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd");
        format.setLenient(false);
        return format.parse(text);
    }

    public static Date parseDate(String text, String pattern) throws ParseException {
        return new SimpleDateFormat(pattern).parse(text);
    }

    /** Whether a falls on an earlier calendar day than b; false when either is missing. */
    public static boolean dayBefore(Date a, Date b) {
        return a != null && b != null && format(a, "yyyy-MM-dd").compareTo(format(b, "yyyy-MM-dd")) < 0;
    }

    /** Whether a falls on a later day than b. */
    public static boolean dayAfter(Date a, Date b) {
        return format(a).compareTo(format(b)) > 0;
    }
}
