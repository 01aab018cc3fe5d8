// Stand-in for the host platform's PageCache: a page's cache held in memory.
package kd.bos.form;

import java.util.LinkedHashMap;
import java.util.Map;

public class PageCache implements IPageCache {

    private final String pageId;

    private final Map<String, String> values = new LinkedHashMap<>();

    public PageCache(String pageId) {
        this.pageId = pageId;
    }

    @Override
    public String get(String key) {
        return values.get(key);
    }

    @Override
    public void put(String key, String value) {
        values.put(key, value);
        // Echoing each put through the host's print is only this stub's behaviour; the platform's
        // page cache does not print.
        standin.Host.print("cache of " + pageId + ": " + key + " = " + value);
    }

    @Override
    public void put(Map<String, String> map) {
        values.putAll(map);
    }

    @Override
    public void remove(String key) {
        if (values.remove(key) != null) {
            standin.Host.print("cache of " + pageId + ": " + key + " removed");
        }
    }

    @Override
    public Map<String, String> getAll() {
        return values;
    }
}
