// Stand-in for the host platform's BaseDataServiceHelper: whether a base-data entity is under control.
package kd.bos.servicehelper.basedata;

import kd.bos.orm.query.QFilter;
import standin.Store;

public final class BaseDataServiceHelper {

    private BaseDataServiceHelper() {
    }

    /** True when the store's control table bd_ctrlstrategy lists the entity. */
    public static Boolean checkBaseDataCtrl(String entityNumber) {
        return !Store.query("bd_ctrlstrategy", new QFilter[] {new QFilter("entitynumber", "=", entityNumber)}, null).isEmpty();
    }
}
