// Stand-in for the host platform's EntityMetadataCache: entity types from the metadata files.
package kd.bos.entity;

import standin.Meta;

public final class EntityMetadataCache {

    private EntityMetadataCache() {
    }

    public static MainEntityType getDataEntityType(String entityNumber) {
        return Meta.type(entityNumber);
    }
}
