// Stand-in for the host platform's MainEntityType: the type of a form's or bill's main entity.
package kd.bos.entity;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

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
}
