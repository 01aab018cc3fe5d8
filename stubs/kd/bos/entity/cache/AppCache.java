// Stand-in for the host platform's AppCache: one cache per app id, held in memory.
package kd.bos.entity.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import standin.Host;

public final class AppCache implements IAppCache {

    private static final Map<String, AppCache> CACHES = new ConcurrentHashMap<>();

    private final String appId;

    private final Map<String, Object> values = new ConcurrentHashMap<>();

    private AppCache(String appId) {
        this.appId = appId;
    }

    /**
     * Each app's values live only in this process's memory, unlike the platform's AppCache, which
     * keeps them in a distributed cache shared across servers.
     */
    public static IAppCache get(String appId) {
        return CACHES.computeIfAbsent(appId, AppCache::new);
    }

    @Override
    public <T> T get(String key, Class<T> type) {
        return type.cast(values.get(key));
    }

    @Override
    public void put(String key, Object value) {
        values.put(key, value);
        Host.print("app cache of " + appId + ": " + key + " = " + Host.text(value));
    }

    @Override
    public void remove(String key) {
        if (values.remove(key) != null) {
            Host.print("app cache of " + appId + ": " + key + " removed");
        }
    }
}
