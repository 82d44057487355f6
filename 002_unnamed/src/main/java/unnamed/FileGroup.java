package unnamed;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public enum FileGroup {
    GROUP,
    CLOUD;

    private final List<FormatPlugin> plugins = new CopyOnWriteArrayList<>();

    /** Adds a format plugin to this group (once). */
    public void register(FormatPlugin plugin) {
        if (plugin != null && !plugins.contains(plugin)) {
            plugins.add(plugin);
        }
    }

    public List<FormatPlugin> getPlugins() {
        return plugins;
    }
}
