// Stand-in for the host platform's FormConfig: a form's entity and caption.
package kd.bos.form;

import kd.bos.dataentity.entity.LocaleString;

public class FormConfig {

    private final String entityTypeId;

    private final LocaleString caption;

    public FormConfig(String entityTypeId, LocaleString caption) {
        this.entityTypeId = entityTypeId;
        this.caption = caption;
    }

    public String getEntityTypeId() {
        return entityTypeId;
    }

    public LocaleString getCaption() {
        return caption;
    }
}
