package kd.hr.homs.business.service.utils;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Utilities of org changes.
 */
public class OrgChgUtil {

    /**
     * The end date of a version that runs until further notice.
     */
    public static Date getDefaultBsled() {
        return new GregorianCalendar(2999, Calendar.DECEMBER, 31).getTime();
    }
}
