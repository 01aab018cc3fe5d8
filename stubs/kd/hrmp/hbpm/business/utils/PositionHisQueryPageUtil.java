// Replacement for the maker's HR module class PositionHisQueryPageUtil: references replaced by their versions valid at
// a date (rows of the referenced entity with the same boid, iscurrentversion "0" and bsed <= date <= bsled).
package kd.hrmp.hbpm.business.utils;

import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.property.BasedataProp;
import kd.bos.orm.query.QFilter;
import standin.Store;

public final class PositionHisQueryPageUtil {

    private PositionHisQueryPageUtil() {
    }

    /** Each listed field of the model (comma-separated) as of the date; no date changes nothing. */
    public static void positionHisFieldFill(String fields, IDataModel model, Date date) {
        if (date == null) {
            return;
        }
        model.beginInit();
        for (String field : fields.split(",")) {
            DynamicObject version = versionAt(model.getDataEntity(), field, date);
            if (version != null) {
                model.setValue(field, version);
            }
        }
        model.endInit();
    }

    /** The field of each row as of the date. */
    public static void batchPositionHisList(String field, DynamicObjectCollection rows, Date date) {
        for (DynamicObject row : rows) {
            DynamicObject version = versionAt(row, field, date);
            if (version != null) {
                row.set(field, version);
            }
        }
    }

    private static DynamicObject versionAt(DynamicObject owner, String field, Date date) {
        DynamicObject current = owner.getDynamicObject(field);
        if (current == null) {
            return null;
        }
        String entity = ((BasedataProp) owner.getDataEntityType().getProperty(field)).getBaseEntityId();
        List<DynamicObject> versions = Store.query(entity, new QFilter[] {new QFilter("boid", "=", current.getLong("boid")),
            new QFilter("iscurrentversion", "=", "0"), new QFilter("bsed", "<=", date), new QFilter("bsled", ">=", date)},
            null);
        return versions.isEmpty() ? null : versions.get(0);
    }
}
