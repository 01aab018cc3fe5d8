// Stand-in for the host platform's IDataEntityProperty: a field of an entity type.
package kd.bos.dataentity.metadata;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public interface IDataEntityProperty extends IMetadata {

    LocaleString getDisplayName();

    /** The row type of an entry or multi-basedata field; null for others. */
    DynamicObjectType getComplexType();

    /** Turns a scenario's text into this field's value type. */
    Object convert(Object value);
}
