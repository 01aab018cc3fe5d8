// Replacement for the maker's HR module class PositionUtils: dates, the history filter and picker captions.
package kd.hrmp.hbpm.business.utils;

import java.text.ParseException;
import java.util.Date;

import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRDateTimeUtils;

public final class PositionUtils {

    private PositionUtils() {
    }

    /** The date of a "yyyy-MM-dd" text, or null when it is none. */
    public static Date formatDate(String text) {
        try {
            return HRDateTimeUtils.parseDate(text);
        } catch (ParseException e) {
            return null;
        }
    }

    /** Today, without the time. */
    public static Date getCurrentDate() {
        return formatDate(HRDateTimeUtils.format(new Date()));
    }

    /** The versions valid at the date. */
    public static QFilter getHisFilter(Date date) {
        return new QFilter("iscurrentversion", "=", "0").and("bsed", "<=", date).and("bsled", ">=", date);
    }

    /** A picker of one of the listed fields (",a,b,") is captioned with the field's own caption. */
    public static void reNameF7Capture(String formId, String fields, BeforeF7SelectEvent evt) {
        if (fields.contains("," + evt.getProperty().getName() + ",")) {
            evt.getFormShowParameter().setCaption(evt.getProperty().getDisplayName().getLocaleValue());
        }
    }
}
