// Stand-in for the host platform's FormMetadataCache: form configs from the metadata files.
package kd.bos.form;

import kd.bos.dataentity.entity.LocaleString;
import standin.Meta;

public final class FormMetadataCache {

    private FormMetadataCache() {
    }

    public static FormConfig getFormConfig(String formId) {
        return new FormConfig(Meta.entityOf(formId), new LocaleString(Meta.file(formId).getString("caption")));
    }
}
