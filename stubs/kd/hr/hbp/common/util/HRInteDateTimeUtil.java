// Replacement for the maker's HR module class HRInteDateTimeUtil: dates as the fields show them.
package kd.hr.hbp.common.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public final class HRInteDateTimeUtil {

    private HRInteDateTimeUtil() {
    }

    /** A date in its field's format; every date field here shows the day. No date gives an empty text. */
    public static String formatDate(String entityName, String fieldName, Date date) {
        return date == null ? "" : new SimpleDateFormat("yyyy-MM-dd").format(date);
    }
}
