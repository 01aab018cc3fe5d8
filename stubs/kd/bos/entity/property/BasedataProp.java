// Stand-in for the host platform's BasedataProp: a reference to a row of another entity.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class BasedataProp extends DynamicProperty implements IBasedataField {

    private String baseEntityId;

    @Override
    public String getBaseEntityId() {
        return baseEntityId;
    }

    public void setBaseEntityId(String baseEntityId) {
        this.baseEntityId = baseEntityId;
    }

    /** The type of the referenced entity. */
    @Override
    public DynamicObjectType getComplexType() {
        return standin.Meta.type(baseEntityId);
    }

    @Override
    public Object convert(Object value) {
        return value == null || value.toString().isEmpty() ? null : Long.valueOf(value.toString());
    }
}
