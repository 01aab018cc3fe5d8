// Stand-in for the host platform's PluginProxy: the plug-ins of an extension point; no extension is registered here,
// so only a given default plug-in runs.
package kd.bos.extplugin;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import java.util.stream.Collectors;

public final class PluginProxy<T> {

    private final List<T> plugins = new ArrayList<>();

    private PluginProxy(T defaultPlugin) {
        if (defaultPlugin != null) {
            plugins.add(defaultPlugin);
        }
    }

    public static <T> PluginProxy<T> create(T defaultPlugin, Class<T> type, String extensionPoint) {
        return new PluginProxy<>(defaultPlugin);
    }

    public List<T> getPlugins() {
        return plugins;
    }

    /** Calls every plug-in in turn and returns what each gave back. */
    public <R> List<R> callReplace(Function<T, R> call) {
        return plugins.stream().map(call).collect(Collectors.toList());
    }
}
