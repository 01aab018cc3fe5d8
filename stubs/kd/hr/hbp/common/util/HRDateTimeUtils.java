// Replacement for the maker's HR module class HRDateTimeUtils: dates as "yyyy-MM-dd" text and day comparisons.
package kd.hr.hbp.common.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class HRDateTimeUtils {

    private HRDateTimeUtils() {
    }

    public static Date getNowDate() {
        return new Date();
    }

    public static String format(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd").format(date);
    }

    public static Date parseDate(String text) throws ParseException {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        format.setLenient(false);
        return format.parse(text);
    }

    /** Whether a falls on a later day than b. */
    public static boolean dayAfter(Date a, Date b) {
        return format(a).compareTo(format(b)) > 0;
    }
}
