// Stand-in for the host platform's DynamicSimpleProperty: a field holding a plain value.
package kd.bos.dataentity.metadata.dynamicobject;

public class DynamicSimpleProperty extends DynamicProperty {

    public DynamicSimpleProperty() {
    }

    /** A field added by code: its key, value type (not kept) and default (not kept). */
    public DynamicSimpleProperty(String name, Class<?> type, Object defaultValue) {
        setName(name);
        setDisplayName(new kd.bos.dataentity.entity.LocaleString(name));
    }
}
