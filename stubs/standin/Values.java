// Stand-in for the host platform's value handling: parsing scenario dates, comparing values as the database would.
package standin;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.ILocaleString;

public final class Values {

    private Values() {
    }

    /** Parses "yyyy-MM-dd" or "yyyy-MM-dd HH:mm:ss"; other text gives null. */
    public static Date parseDate(String text) {
        String pattern = text.length() > 10 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd";
        try {
            return new SimpleDateFormat(pattern).parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    /** A date as the transcript prints it: the day, and the time when it is not midnight. */
    public static String format(Date date) {
        String text = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
        return text.endsWith(" 00:00:00") ? text.substring(0, 10) : text;
    }

    /** A value as the database compares it: numbers and dates as numbers, true as 1, a reference by its pk. */
    public static Object normalize(Object v) {
        if (v instanceof DynamicObject) {
            v = ((DynamicObject) v).getPkValue();
        }
        if (v instanceof ILocaleString) {
            v = ((ILocaleString) v).getLocaleValue();
        }
        if (v instanceof Boolean) {
            return (Boolean) v ? BigDecimal.ONE : BigDecimal.ZERO;
        }
        if (v instanceof Date) {
            return BigDecimal.valueOf(((Date) v).getTime());
        }
        if (v instanceof Number) {
            return new BigDecimal(v.toString());
        }
        if (v instanceof Character) {
            v = v.toString();
        }
        if (v instanceof String) {
            String s = ((String) v).trim();
            if (s.matches("-?\\d+(\\.\\d+)?")) {
                return new BigDecimal(s);
            }
            if (s.matches("\\d{4}-\\d{2}-\\d{2}( \\d{2}:\\d{2}:\\d{2})?")) {
                return BigDecimal.valueOf(parseDate(s).getTime());
            }
        }
        return v;
    }

    /** Compares two values; 0 when equal. Numbers compare by value, others by text. */
    public static int compare(Object a, Object b) {
        Object x = normalize(a);
        Object y = normalize(b);
        if (x instanceof BigDecimal && y instanceof BigDecimal) {
            return ((BigDecimal) x).compareTo((BigDecimal) y);
        }
        return String.valueOf(x).compareTo(String.valueOf(y));
    }
}
