// Stand-in for the host platform's IAppCache: values kept for one app, shared by its forms.
package kd.bos.entity.cache;

public interface IAppCache {

    <T> T get(String key, Class<T> type);

    void put(String key, Object value);

    void remove(String key);
}
