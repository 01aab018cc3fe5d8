// Replacement for the maker's HR module class HRDynamicObjectUtils: copying field values between objects.
package kd.hr.hbp.common.util;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;

public final class HRDynamicObjectUtils {

    private HRDynamicObjectUtils() {
    }

    /** Copies every field of dest's type that src has too. */
    public static void copy(DynamicObject src, DynamicObject dest) {
        for (IDataEntityProperty property : dest.getDynamicObjectType().getProperties()) {
            if (src.containsProperty(property.getName())) {
                dest.set(property.getName(), src.get(property.getName()));
            }
        }
    }
}
