// Replacement for the maker's HR module class PositionTplRepository: the enabled position templates in the store
// (hbpm_positiontpl: ablemodifyfield, fieldrange and the position fields a template presets).
package kd.hrmp.hbpm.business.domain.repository.position;

import java.util.Collection;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import standin.Store;

public final class PositionTplRepository {

    private static final PositionTplRepository INSTANCE = new PositionTplRepository();

    private PositionTplRepository() {
    }

    public static PositionTplRepository getInstance() {
        return INSTANCE;
    }

    public DynamicObject[] queryPositionTplByIds(Collection<Long> ids) {
        return Store.query("hbpm_positiontpl", new QFilter[] {new QFilter("id", "in", ids), new QFilter("enable", "=", "1")},
            null).toArray(new DynamicObject[0]);
    }

    /** The templates with exactly these position fields, empty ones included. */
    public DynamicObject[] queryPositionTplPosFieldById(Collection<Long> ids, Set<String> fields) {
        DynamicObject[] rows = queryPositionTplByIds(ids);
        for (int i = 0; i < rows.length; i++) {
            DynamicObject selected = new DynamicObject(rows[i].getDynamicObjectType());
            selected.set("id", rows[i].get("id"));
            for (String field : fields) {
                selected.set(field, rows[i].get(field));
            }
            rows[i] = selected;
        }
        return rows;
    }
}
