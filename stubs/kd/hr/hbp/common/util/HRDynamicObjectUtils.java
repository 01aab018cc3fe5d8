// Replacement for the maker's HR module class HRDynamicObjectUtils: copies data objects.
package kd.hr.hbp.common.util;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.property.EntryProp;

public final class HRDynamicObjectUtils {

    private HRDynamicObjectUtils() {
    }

    /** Copies every field the target has from the source, entry rows as new rows of the target's entry. */
    public static void copy(DynamicObject source, DynamicObject target) {
        for (IDataEntityProperty prop : target.getDynamicObjectType().getProperties()) {
            if (!source.containsProperty(prop.getName())) {
                continue;
            }
            if (prop instanceof EntryProp) {
                DynamicObjectCollection rows = target.getDynamicObjectCollection(prop.getName());
                rows.clear();
                source.getDynamicObjectCollection(prop.getName()).forEach(r -> copy(r, rows.addNew()));
            } else {
                target.set(prop.getName(), source.get(prop.getName()));
            }
        }
    }
}
