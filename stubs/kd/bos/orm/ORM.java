// Stand-in for the host platform's ORM: new ids from the store's counter.
package kd.bos.orm;

import standin.Store;

public class ORM {

    public static ORM create() {
        return new ORM();
    }

    public long genLongId(String entityNumber) {
        return Store.newId();
    }
}
