// Stand-in for the host platform's DynamicObject: a property bag typed by a DynamicObjectType.
package kd.bos.dataentity.entity;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.entity.property.MuliLangTextProp;
import standin.Store;

public class DynamicObject implements Serializable {

    private DynamicObjectType type;

    /** Keys are lower case: field keys are matched without regard to case. */
    private final Map<String, Object> values = new LinkedHashMap<>();

    private DynamicObject parent;

    /** A row held by the store: its references are read through, never loaded into it. */
    private transient boolean stored;

    public DynamicObject() {
        this(new DynamicObjectType(""));
    }

    public DynamicObject(DynamicObjectType type) {
        this.type = type;
    }

    public DynamicObjectType getDynamicObjectType() {
        return type;
    }

    public DynamicObjectType getDataEntityType() {
        return type;
    }

    public Object getPkValue() {
        return get("id");
    }

    public void setPkValue(Object pk) {
        set("id", pk);
    }

    public DynamicObject getParent() {
        return parent;
    }

    void setParent(DynamicObject parent) {
        this.parent = parent;
    }

    public boolean containsProperty(String name) {
        return type.getProperty(name) != null || values.containsKey(key(name));
    }

    private static String key(String name) {
        return name.trim().toLowerCase(Locale.ROOT);
    }

    /** Reads a field; a dotted path walks references, and a path through null gives null. */
    public Object get(String name) {
        String k = key(name);
        if (values.containsKey(k) || k.indexOf('.') < 0) {
            return resolve(k);
        }
        // A flat key holding dots (a list row's column) may head the path.
        for (String stored : values.keySet()) {
            if (stored.indexOf('.') > 0 && k.startsWith(stored + ".")) {
                Object flat = resolve(stored);
                return flat instanceof DynamicObject ? ((DynamicObject) flat).get(k.substring(stored.length() + 1)) : null;
            }
        }
        int dot = k.indexOf('.');
        Object head = get(k.substring(0, dot));
        String rest = k.substring(dot + 1);
        if (head instanceof DynamicObject) {
            return ((DynamicObject) head).get(rest);
        }
        if (head instanceof DynamicObjectCollection && !((DynamicObjectCollection) head).isEmpty()) {
            return ((DynamicObjectCollection) head).get(0).get(rest);
        }
        if (head instanceof ILocaleString) {
            return ((ILocaleString) head).get(rest);
        }
        if (head != null && "id".equals(rest) && type.getProperty(k.substring(0, dot)) instanceof BasedataProp) {
            // A reference whose row is not in the store reads as its pk, so its id is that pk.
            return head;
        }
        return null;
    }

    public Object get(IDataEntityProperty property) {
        return get(property.getName());
    }

    private Object resolve(String k) {
        Object v = values.get(k);
        IDataEntityProperty prop = type.getProperty(k);
        if (prop instanceof BasedataProp && v != null && !(v instanceof DynamicObject)) {
            // A basedata field given as a pk loads the referenced row from the store, as this object's own copy.
            DynamicObject ref = Store.loadRef(((BasedataProp) prop).getBaseEntityId(), v);
            if (ref != null && !stored) {
                ref = Store.copy(ref);
                values.put(k, ref);
            }
            // A reference whose row is not in the store (a new org, not saved yet) gives back the pk it holds; 0 is none.
            v = ref != null || "0".equals(v.toString()) ? ref : v;
        } else if (v == null && (prop instanceof EntryProp || prop instanceof MulBasedataProp)) {
            DynamicObjectCollection coll = new DynamicObjectCollection(prop.getComplexType(), this);
            values.put(k, coll);
            v = coll;
        }
        return v;
    }

    public void set(String name, Object value) {
        String k = key(name);
        IDataEntityProperty prop = type.getProperty(k);
        if (prop instanceof MulBasedataProp && value != null && !(value instanceof DynamicObjectCollection)) {
            value = ((MulBasedataProp) prop).toCollection(this, value);
        } else if (prop != null && value instanceof String) {
            value = prop.convert(value);
        }
        values.put(k, value);
    }

    public void set(IDataEntityProperty property, Object value) {
        set(property.getName(), value);
    }

    public String getString(String name) {
        Object v = get(name);
        if (v == null) {
            return null;
        }
        if (v instanceof DynamicObject) {
            Object pk = ((DynamicObject) v).getPkValue();
            return pk == null ? null : String.valueOf(pk);
        }
        if (v instanceof Date) {
            return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format((Date) v);
        }
        if (v instanceof BigDecimal) {
            return ((BigDecimal) v).toPlainString();
        }
        return v.toString();
    }

    public long getLong(String name) {
        Object v = get(name);
        if (v == null) {
            // A reference whose row is not in the store still holds its pk in the column.
            v = values.get(key(name));
        }
        if (v instanceof DynamicObject) {
            v = ((DynamicObject) v).getPkValue();
        }
        if (v instanceof Number) {
            return ((Number) v).longValue();
        }
        if (v instanceof Boolean) {
            return (Boolean) v ? 1L : 0L;
        }
        if (v == null || v.toString().trim().isEmpty()) {
            return 0L;
        }
        return new BigDecimal(v.toString().trim()).longValue();
    }

    public int getInt(String name) {
        return (int) getLong(name);
    }

    public boolean getBoolean(String name) {
        Object v = get(name);
        if (v instanceof Boolean) {
            return (Boolean) v;
        }
        return v != null && ("1".equals(v.toString()) || "true".equalsIgnoreCase(v.toString()));
    }

    public Date getDate(String name) {
        Object v = get(name);
        return v instanceof String ? (Date) standin.Values.parseDate((String) v) : (Date) v;
    }

    public BigDecimal getBigDecimal(String name) {
        Object v = get(name);
        if (v == null || v instanceof BigDecimal) {
            return v == null ? BigDecimal.ZERO : (BigDecimal) v;
        }
        return new BigDecimal(v.toString());
    }

    public DynamicObject getDynamicObject(String name) {
        Object v = get(name);
        return v instanceof DynamicObject ? (DynamicObject) v : null;
    }

    public DynamicObjectCollection getDynamicObjectCollection(String name) {
        Object v = get(name);
        if (v == null) {
            DynamicObjectCollection coll = new DynamicObjectCollection(new DynamicObjectType(name), this);
            values.put(key(name), coll);
            return coll;
        }
        return (DynamicObjectCollection) v;
    }

    public ILocaleString getLocaleString(String name) {
        Object v = get(name);
        if (v == null && type.getProperty(name) instanceof MuliLangTextProp) {
            // An unset multi-language field reads as an empty text, as on the platform.
            v = new LocaleString();
            values.put(key(name), v);
        }
        if (v == null || v instanceof ILocaleString) {
            return (ILocaleString) v;
        }
        return new LocaleString(v.toString());
    }

    public void setStored(boolean stored) {
        this.stored = stored;
    }

    /** The raw values by lower-case key, as the store and the launcher read them. */
    public Map<String, Object> getValues() {
        return values;
    }

    @Override
    public String toString() {
        return type.getName() + values;
    }
}
