// Stand-in for the host platform's MetadataServiceHelper: entity types from the metadata files.
package kd.bos.servicehelper;

import kd.bos.entity.MainEntityType;
import standin.Meta;

public final class MetadataServiceHelper {

    private MetadataServiceHelper() {
    }

    public static MainEntityType getDataEntityType(String entityName) {
        return Meta.type(entityName);
    }
}
