// Stand-in for the host platform's EntryProp: an entry (rows of a child type) of an entity.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class EntryProp extends DynamicProperty {
}
