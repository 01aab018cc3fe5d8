// Stand-in for the host platform's MainEntityType: the type of a form's or bill's main entity.
package kd.bos.entity;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.property.EntryProp;

public class MainEntityType extends DynamicObjectType {

    private LocaleString displayName;

    public MainEntityType(String name) {
        super(name);
    }

    public LocaleString getDisplayName() {
        return displayName;
    }

    public void setDisplayName(LocaleString displayName) {
        this.displayName = displayName;
    }

    public String getPrimaryKeyName() {
        return "id";
    }

    /** The app the entity belongs to: the prefix of its number ("homs" for homs_orgbatchchgbill). */
    public String getAppId() {
        return getName().substring(0, getName().indexOf('_'));
    }

    /** Every field by key, the fields of the entries included. */
    public Map<String, IDataEntityProperty> getAllFields() {
        Map<String, IDataEntityProperty> fields = new LinkedHashMap<>();
        for (IDataEntityProperty p : getProperties()) {
            fields.put(p.getName(), p);
            if (p instanceof EntryProp) {
                p.getComplexType().getProperties().forEach(f -> fields.put(f.getName(), f));
            }
        }
        return fields;
    }
}
