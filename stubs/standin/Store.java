// Stand-in for the host platform's database: entity number -> rows, loaded from a scenario's data section.
package standin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.Collectors;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.property.EntryProp;
import kd.bos.orm.query.QFilter;

public final class Store {

    private static final Map<String, List<DynamicObject>> TABLES = new ConcurrentHashMap<>();

    private static final AtomicLong IDS = new AtomicLong(900000000L);

    private Store() {
    }

    public static void clear() {
        TABLES.clear();
        IDS.set(900000000L);
    }

    public static long newId() {
        return IDS.incrementAndGet();
    }

    /** The rows of an entity, kept under the entity its metadata names as its "table" (several entities share one). */
    public static synchronized List<DynamicObject> rows(String entity) {
        return TABLES.computeIfAbsent(Meta.table(entity), e -> new ArrayList<>());
    }

    /** Upserts scenario rows by pk: {entity: [rows]}, references as pks, entries as arrays. */
    public static void load(JSONObject data) {
        if (data == null) {
            return;
        }
        data.forEach((entity, rows) -> {
            for (Object row : (JSONArray) rows) {
                put(entity, fromJson(Meta.type(entity), (JSONObject) row));
            }
        });
    }

    public static DynamicObject fromJson(DynamicObjectType type, JSONObject json) {
        DynamicObject obj = new DynamicObject(type);
        json.forEach((key, value) -> {
            IDataEntityProperty prop = type.getProperty(key);
            if (prop instanceof EntryProp && value instanceof JSONArray) {
                DynamicObjectCollection rows = obj.getDynamicObjectCollection(key);
                for (Object row : (JSONArray) value) {
                    rows.add(fromJson(prop.getComplexType(), (JSONObject) row));
                }
            } else if (prop == null) {
                obj.set(key, value instanceof JSONArray ? ((JSONArray) value).toArray() : value);
            } else {
                obj.set(key, value instanceof JSONArray ? ((JSONArray) value).toArray() : prop.convert(value));
            }
        });
        return obj;
    }

    /** Writes a row: replaces the stored row with the same pk, or adds it with a new pk. */
    public static synchronized DynamicObject put(String entity, DynamicObject row) {
        if (row.getLong("id") == 0L) {
            row.set("id", newId());
        }
        List<DynamicObject> rows = rows(entity);
        rows.removeIf(r -> r.getLong("id") == row.getLong("id"));
        row.setStored(true);
        rows.add(row);
        return row;
    }

    public static synchronized void delete(String entity, Object pk) {
        rows(entity).removeIf(r -> Values.compare(r.getPkValue(), pk) == 0);
    }

    /** The stored row a reference points to, or null. */
    public static DynamicObject loadRef(String entity, Object pk) {
        if (entity == null) {
            return null;
        }
        for (DynamicObject row : rows(entity)) {
            if (Values.compare(row.getPkValue(), pk) == 0) {
                return row;
            }
        }
        return null;
    }

    /** Copies of the rows that pass every filter, ordered by "field [asc|desc], ...". */
    public static synchronized List<DynamicObject> query(String entity, QFilter[] filters, String orderBy) {
        List<QFilter> all = filters == null ? List.of()
            : Arrays.stream(filters).filter(f -> f != null).collect(Collectors.toList());
        List<DynamicObject> found = rows(entity).stream().filter(r -> all.stream().allMatch(f -> f.test(r)))
            .map(Store::copy).collect(Collectors.toList());
        sort(found, orderBy);
        return found;
    }

    /** Orders rows by "field [asc|desc], ...". */
    public static void sort(List<DynamicObject> found, String orderBy) {
        if (orderBy != null && !orderBy.trim().isEmpty()) {
            Comparator<DynamicObject> order = null;
            for (String part : orderBy.split(",")) {
                String[] words = part.trim().split("\\s+");
                Comparator<DynamicObject> one = (a, b) -> compareNullable(a.get(words[0]), b.get(words[0]));
                if (words.length > 1 && "desc".equalsIgnoreCase(words[1])) {
                    one = one.reversed();
                }
                order = order == null ? one : order.thenComparing(one);
            }
            found.sort(order);
        }
    }

    private static int compareNullable(Object a, Object b) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        return Values.compare(a, b);
    }

    /** A copy of a row with its entries copied too; references stay shared. */
    public static DynamicObject copy(DynamicObject row) {
        return copy(row, row.getDynamicObjectType());
    }

    /** A copy of a row typed as another entity that reads the same table. */
    public static DynamicObject copy(DynamicObject row, DynamicObjectType type) {
        DynamicObject copy = new DynamicObject(type);
        row.getValues().forEach((key, value) -> {
            if (value instanceof DynamicObjectCollection) {
                DynamicObjectCollection rows = (DynamicObjectCollection) value;
                DynamicObjectCollection copied = new DynamicObjectCollection(rows.getDynamicObjectType(), copy);
                rows.forEach(r -> copied.add(copy(r)));
                copy.getValues().put(key, copied);
            } else {
                copy.getValues().put(key, value);
            }
        });
        return copy;
    }
}
