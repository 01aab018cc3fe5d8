package kd.hr.homs.formplugin.web.impo;

import java.util.List;

import kd.bos.entity.cache.AppCache;
import kd.bos.entity.cache.IAppCache;

public class MultiSheetImportHelper {

    /** Removes the given keys from the app cache of the app. */
    public static void clearCache(List<String> keys, String appKey) {
        IAppCache appCache = AppCache.get(appKey);
        keys.forEach(appCache::remove);
    }
}
