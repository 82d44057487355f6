package unnamed;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public enum FileGroup {
    GROUP,
    CLOUD;

    /**
     * The list is copy-on-write, so the list from getPlugins can be iterated while another thread
     * registers a plugin.
     */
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

    /**
     * The point cloud format of the clouds group that reads files of the extension. Null if there is none, and for
     * the other groups, whose formats are the registered plugins.
     */
    public FilterItem find(ExtensionKey extension) {
        if (extension == null) {
            return null;
        }
        // Only CLOUD looks up formats; GROUP always answers null.
        if (this == CLOUD) {
            for (FileFormat2 format : FileFormat2.values()) {
                if (extension.equals(format.getExtension())) {
                    return format;
                }
            }
        }
        return null;
    }
}
