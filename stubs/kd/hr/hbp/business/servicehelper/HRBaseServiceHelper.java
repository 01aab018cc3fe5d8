// Replacement for the maker's HR module class HRBaseServiceHelper: queries and saves one entity's rows in the store.
package kd.hr.hbp.business.servicehelper;

import java.util.List;
import java.util.Locale;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.property.EntryProp;
import kd.bos.orm.query.QFilter;
import standin.Meta;
import standin.Store;

public class HRBaseServiceHelper {

    private final String entityName;

    public HRBaseServiceHelper(String entityName) {
        this.entityName = entityName;
    }

    public String getEntityName() {
        return entityName;
    }

    public DynamicObject[] queryOriginalArray(String selectFields, QFilter[] filters, String orderBy) {
        List<DynamicObject> rows = Store.query(entityName, filters, orderBy);
        return rows.toArray(new DynamicObject[0]);
    }

    public DynamicObject[] queryOriginalArray(String selectFields, QFilter[] filters) {
        return queryOriginalArray(selectFields, filters, null);
    }

    public void deleteByFilter(QFilter[] filters) {
        for (DynamicObject row : Store.query(entityName, filters, null)) {
            Store.delete(entityName, row.getPkValue());
            standin.Host.print("deleted " + entityName + " " + row.getPkValue());
        }
    }

    /** Whether any row passes the filters. */
    public boolean isExists(QFilter... filters) {
        return !Store.query(entityName, filters, null).isEmpty();
    }

    /** The row with this pk, with the selected fields only, or null. */
    public DynamicObject queryOne(String selectFields, Object pk) {
        DynamicObject[] rows = query(selectFields, new QFilter[] {new QFilter("id", "=", pk)});
        return rows.length == 0 ? null : rows[0];
    }

    /** The first whole row that passes the filter, or null. */
    public DynamicObject loadDynamicObject(QFilter filter) {
        List<DynamicObject> rows = Store.query(entityName, new QFilter[] {filter}, null);
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** The rows that pass the filters, with the selected fields and id only; a dotted field keeps its dotted name,
     * a field of an entry brings the entry. */
    public DynamicObject[] query(String selectFields, QFilter[] filters) {
        return Store.query(entityName, filters, null).stream().map(row -> {
            DynamicObject selected = new DynamicObject(row.getDynamicObjectType());
            selected.getValues().put("id", row.get("id"));
            for (String field : selectFields.split(",")) {
                String key = field.trim().toLowerCase(Locale.ROOT);
                String head = key.contains(".") ? key.substring(0, key.indexOf('.')) : key;
                // Fields of an entry come back as the entry's rows, as the platform's queries give them.
                if (row.getDynamicObjectType().getProperty(head) instanceof EntryProp) {
                    selected.getValues().put(head, row.get(head));
                } else {
                    selected.getValues().put(key, row.get(key));
                }
            }
            return selected;
        }).toArray(DynamicObject[]::new);
    }

    public DynamicObject[] loadDynamicObjectArray(QFilter[] filters) {
        return Store.query(entityName, filters, null).toArray(new DynamicObject[0]);
    }

    public DynamicObjectCollection queryOriginalCollection(String selectFields, QFilter[] filters) {
        return new DynamicObjectCollection(Meta.type(entityName), null, Store.query(entityName, filters, null));
    }

    /** The row with this pk, or null. */
    public DynamicObject loadSingle(Object pk) {
        DynamicObject row = Store.loadRef(entityName, pk);
        return row == null ? null : Store.copy(row);
    }

    public DynamicObject queryOne(Object pk) {
        return loadSingle(pk);
    }

    /** The first row that passes the filters, with the selected fields, or null. */
    public DynamicObject queryOne(String selectFields, QFilter[] filters) {
        DynamicObject[] rows = query(selectFields, filters);
        return rows.length == 0 ? null : rows[0];
    }

    /** A new row of this entity, with its fields and no values. */
    public DynamicObject generateEmptyDynamicObject() {
        return new DynamicObject(Meta.type(entityName));
    }

    /** The first top rows that pass the filters in the order given, with the selected fields and id only. */
    public DynamicObject[] query(String selectFields, QFilter[] filters, String orderBy, int top) {
        List<DynamicObject> rows = new java.util.ArrayList<>(List.of(query(selectFields, filters)));
        Store.sort(rows, orderBy);
        return rows.stream().limit(top).toArray(DynamicObject[]::new);
    }
}
