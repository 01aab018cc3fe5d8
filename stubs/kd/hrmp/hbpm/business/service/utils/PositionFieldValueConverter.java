// Replacement for the maker's HR module class PositionFieldValueConverter: copies a position into a bill's model.
package kd.hrmp.hbpm.business.service.utils;

import java.util.ArrayList;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import standin.Store;

public class PositionFieldValueConverter {

    /** Sets every field the position and the model share, but the pk, without change events; references as copies. */
    public void assembleHistoryDynamicObjectToDataModel(IDataModel model, DynamicObject position) {
        model.beginInit();
        new ArrayList<>(position.getValues().keySet()).stream()
            .filter(key -> !"id".equals(key) && model.getDataEntityType().getProperty(key) != null).forEach(key -> {
                Object value = position.get(key);
                model.setValue(key, value instanceof DynamicObject ? Store.copy((DynamicObject) value) : value);
            });
        model.endInit();
    }
}
