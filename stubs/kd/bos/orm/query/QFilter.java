// Stand-in for the host platform's QFilter: a condition evaluated in memory on store rows.
package kd.bos.orm.query;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import standin.Values;

public class QFilter implements Serializable {

    private final String property;

    private final String cp;

    private final Object value;

    private final List<QFilterNest> nests = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp.trim().toLowerCase(Locale.ROOT);
        this.value = value;
    }

    public QFilter(String property, String cp) {
        this(property, cp, null);
    }

    public String getProperty() {
        return property;
    }

    public String getCP() {
        return cp;
    }

    public Object getValue() {
        return value;
    }

    public Object getOriginValue() {
        return value;
    }

    /** Joins another condition with AND; changes and returns this filter. */
    public QFilter and(QFilter filter) {
        nests.add(new QFilterNest("AND", filter));
        return this;
    }

    public QFilter and(String property, String cp, Object value) {
        return and(new QFilter(property, cp, value));
    }

    /** Joins another condition with OR; changes and returns this filter. */
    public QFilter or(QFilter filter) {
        nests.add(new QFilterNest("OR", filter));
        return this;
    }

    public QFilter or(String property, String cp, Object value) {
        return or(new QFilter(property, cp, value));
    }

    public List<QFilterNest> getNests(boolean includeChild) {
        return nests;
    }

    public QFilter[] toArray() {
        return new QFilter[] {this};
    }

    public QFilter copy() {
        QFilter copy = new QFilter(property, cp, value);
        copy.nests.addAll(nests);
        return copy;
    }

    public static QFilter of(String property, String cp, Object value) {
        return new QFilter(property, cp, value);
    }

    /** Whether the row passes: this condition, then the joined ones from left to right. */
    public boolean test(DynamicObject row) {
        boolean result = testOwn(row);
        for (QFilterNest nest : nests) {
            boolean next = nest.getFilter().test(row);
            result = "AND".equals(nest.getOp()) ? result && next : result || next;
        }
        return result;
    }

    private boolean testOwn(DynamicObject row) {
        if (property == null || "1".equals(property) && "=".equals(cp)) {
            return true;
        }
        // Over a multi-basedata field or an entry, the condition holds when any row matches.
        List<Object> found = new ArrayList<>();
        collect(row, property.trim().toLowerCase(Locale.ROOT), found);
        boolean negative = cp.startsWith("not") || "!=".equals(cp) || "<>".equals(cp);
        if (negative && !"is not null".equals(cp)) {
            return found.stream().allMatch(this::matches);
        }
        return found.stream().anyMatch(this::matches);
    }

    private static void collect(Object current, String path, List<Object> found) {
        if (current instanceof DynamicObjectCollection) {
            List<DynamicObject> rows = (DynamicObjectCollection) current;
            if (rows.isEmpty()) {
                found.add(null);
            }
            rows.forEach(r -> collect(r, path, found));
            return;
        }
        if (!(current instanceof DynamicObject)) {
            found.add(null);
            return;
        }
        DynamicObject obj = (DynamicObject) current;
        int dot = path.indexOf('.');
        if (dot < 0 || obj.getValues().containsKey(path)) {
            found.add(obj.get(path));
        } else {
            collect(obj.get(path.substring(0, dot)), path.substring(dot + 1), found);
        }
    }

    private boolean matches(Object actual) {
        boolean empty = actual == null || "".equals(actual.toString().trim());
        switch (cp) {
            case "is null":
                return empty;
            case "is not null":
                return !empty;
            case "in":
                return values().stream().anyMatch(v -> Values.compare(actual, v) == 0);
            case "not in":
                return values().stream().noneMatch(v -> Values.compare(actual, v) == 0);
            case "like":
            case "ftlike":
                return like(actual);
            case "not like":
                return !like(actual);
            default:
                break;
        }
        if (actual == null || value == null) {
            return ("!=".equals(cp) || "<>".equals(cp)) != (actual == null && value == null);
        }
        int c = Values.compare(actual, value);
        switch (cp) {
            case "=":
                return c == 0;
            case "!=":
            case "<>":
                return c != 0;
            case ">":
                return c > 0;
            case ">=":
                return c >= 0;
            case "<":
                return c < 0;
            case "<=":
                return c <= 0;
            default:
                throw new IllegalArgumentException("compare operator " + cp);
        }
    }

    private Collection<?> values() {
        if (value instanceof Collection) {
            return (Collection<?>) value;
        }
        if (value instanceof Object[]) {
            return Arrays.asList((Object[]) value);
        }
        if (value instanceof long[]) {
            return Arrays.stream((long[]) value).boxed().collect(java.util.stream.Collectors.toList());
        }
        return Collections.singletonList(value);
    }

    private boolean like(Object actual) {
        if (actual == null) {
            return false;
        }
        String text = String.valueOf(value);
        if ("ftlike".equals(cp) || !text.contains("%") && !text.contains("_")) {
            return actual.toString().contains(text.replace("%", ""));
        }
        String regex = Pattern.quote(text).replace("%", "\\E.*\\Q").replace("_", "\\E.\\Q");
        return actual.toString().matches(regex);
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder(property + " " + cp + (value == null ? "" : " " + text(value)));
        for (QFilterNest nest : nests) {
            text.append(' ').append(nest.getOp()).append(" (").append(nest.getFilter()).append(')');
        }
        return text.toString();
    }

    private static String text(Object value) {
        if (value instanceof Object[]) {
            return Arrays.toString((Object[]) value);
        }
        return value instanceof Date ? Values.format((Date) value) : String.valueOf(value);
    }

    /** A condition joined to a filter with AND or OR. */
    public static class QFilterNest implements Serializable {

        private final String op;

        private final QFilter filter;

        public QFilterNest(String op, QFilter filter) {
            this.op = op;
            this.filter = filter;
        }

        public String getOp() {
            return op;
        }

        public QFilter getFilter() {
            return filter;
        }
    }
}
