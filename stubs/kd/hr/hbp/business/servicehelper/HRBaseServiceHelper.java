// Replacement for the maker's HR module class HRBaseServiceHelper: queries and saves one entity's rows in the store.
package kd.hr.hbp.business.servicehelper;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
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

    public DynamicObject[] query(String selectFields, QFilter[] filters) {
        return queryOriginalArray(selectFields, filters, null);
    }

    public void deleteByFilter(QFilter[] filters) {
        for (DynamicObject row : Store.query(entityName, filters, null)) {
            Store.delete(entityName, row.getPkValue());
            standin.Host.print("deleted " + entityName + " " + row.getPkValue());
        }
    }

    /** The first stored object that passes the filter, or null. */
    public DynamicObject loadDynamicObject(QFilter filter) {
        List<DynamicObject> rows = Store.query(entityName, new QFilter[] {filter}, null);
        return rows.isEmpty() ? null : rows.get(0);
    }
}
