// Stand-in for the host platform's BusinessDataServiceHelper: loads business data from the store.
package kd.bos.servicehelper;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import standin.Store;

public final class BusinessDataServiceHelper {

    private BusinessDataServiceHelper() {
    }

    /** The first row that passes the filters, or null. */
    public static DynamicObject loadSingleFromCache(String entity, QFilter[] filters) {
        List<DynamicObject> rows = Store.query(entity, filters, null);
        return rows.isEmpty() ? null : rows.get(0);
    }
}
