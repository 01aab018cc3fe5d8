// Stand-in for the host platform's MulBasedataProp: rows whose fbasedataid references another entity.
package kd.bos.entity.property;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class MulBasedataProp extends DynamicProperty implements IBasedataField {

    private String baseEntityId;

    @Override
    public String getBaseEntityId() {
        return baseEntityId;
    }

    /** Sets the referenced entity and builds the row type: fbasedataid (the reference) and its pk. */
    public void setBaseEntityId(String baseEntityId) {
        this.baseEntityId = baseEntityId;
        DynamicObjectType rowType = new DynamicObjectType(getName());
        BasedataProp ref = new BasedataProp();
        ref.setName("fbasedataid");
        ref.setBaseEntityId(baseEntityId);
        rowType.addProperty(ref);
        LongProp refId = new LongProp();
        refId.setName("fbasedataid_id");
        rowType.addProperty(refId);
        setComplexType(rowType);
    }

    /** Builds the rows from ids (an array, a collection or one id) or referenced objects. */
    public DynamicObjectCollection toCollection(DynamicObject owner, Object value) {
        Collection<?> items = value instanceof Object[] ? Arrays.asList((Object[]) value)
            : value instanceof Collection ? (Collection<?>) value : Collections.singletonList(value);
        DynamicObjectCollection rows = new DynamicObjectCollection(getComplexType(), owner);
        for (Object item : items) {
            DynamicObject row = rows.addNew();
            Object pk = item instanceof DynamicObject ? ((DynamicObject) item).getPkValue() : item;
            row.set("fbasedataid", item instanceof DynamicObject ? item : convertPk(pk));
            row.set("fbasedataid_id", convertPk(pk));
        }
        return rows;
    }

    private static Object convertPk(Object pk) {
        return pk == null ? null : Long.valueOf(pk.toString());
    }
}
