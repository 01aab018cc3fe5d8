// Stand-in for the host platform's CollectionUtil of its workflow engine.
package kd.bos.workflow.engine.impl.util;

import java.util.Collection;

public final class CollectionUtil {

    private CollectionUtil() {
    }

    public static boolean isNotEmpty(Collection<?> collection) {
        return collection != null && !collection.isEmpty();
    }
}
