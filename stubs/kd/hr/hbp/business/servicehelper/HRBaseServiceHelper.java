// Replacement for the maker's HR module class HRBaseServiceHelper: queries and saves one entity's rows in the store.
package kd.hr.hbp.business.servicehelper;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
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

    /** The first row passing the filter, or null. */
    public DynamicObject loadDynamicObject(QFilter filter) {
        List<DynamicObject> rows = Store.query(entityName, new QFilter[] {filter}, null);
        return rows.isEmpty() ? null : rows.get(0);
    }

    public DynamicObject[] loadDynamicObjectArray(QFilter[] filters) {
        return Store.query(entityName, filters, null).toArray(new DynamicObject[0]);
    }

    public DynamicObjectCollection queryOriginalCollection(String selectFields, QFilter[] filters) {
        return new DynamicObjectCollection(Meta.type(entityName), null, Store.query(entityName, filters, null));
    }

    public DynamicObject[] query(String selectFields, QFilter[] filters) {
        return loadDynamicObjectArray(filters);
    }

    /** The row with this pk, or null. */
    public DynamicObject loadSingle(Object pk) {
        DynamicObject row = Store.loadRef(entityName, pk);
        return row == null ? null : Store.copy(row);
    }

    public DynamicObject queryOne(Object pk) {
        return loadSingle(pk);
    }

    public DynamicObject generateEmptyDynamicObject() {
        return new DynamicObject(Meta.type(entityName));
    }
}
