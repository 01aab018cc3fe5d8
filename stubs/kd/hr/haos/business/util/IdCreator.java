// Replacement for the maker's HR module class IdCreator: new ids, one per call, from the store's id counter.
package kd.hr.haos.business.util;

import standin.Store;

public class IdCreator {

    public long getId() {
        return Store.newId();
    }
}
