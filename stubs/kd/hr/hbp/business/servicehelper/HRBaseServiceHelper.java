// Replacement for the maker's HR module class HRBaseServiceHelper: queries and saves one entity's rows in the store.
package kd.hr.hbp.business.servicehelper;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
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

    /** The first row that passes the filters, or null. */
    public DynamicObject queryOne(String selectFields, QFilter[] filters) {
        List<DynamicObject> rows = Store.query(entityName, filters, null);
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** A new row of this entity, with its fields and no values. */
    public DynamicObject generateEmptyDynamicObject() {
        return new DynamicObject(Meta.type(entityName));
    }
}
