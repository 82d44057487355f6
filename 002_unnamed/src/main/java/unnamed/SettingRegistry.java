package unnamed;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Stream;

/**
 * The settings known to the program, by name (names compare without case, as settings do).
 */
public final class SettingRegistry {

    private static final SettingRegistry INSTANCE = new SettingRegistry();

    private final Map<String, Setting> settings = new ConcurrentHashMap<>();

    public static SettingRegistry getInstance() {
        return INSTANCE;
    }

    /** Adds the setting, replacing one of the same name. */
    public void register(Setting setting) {
        // Keys are upper-cased, so names differing only in case share one entry, and a later
        // register replaces the earlier setting.
        settings.put(setting.getKey().toUpperCase(), setting);
    }

    public void unregister(Setting setting) {
        // Removes only while the name still maps to this very setting; a replacement registered
        // since stays.
        settings.remove(setting.getKey().toUpperCase(), setting);
    }

    public Stream<Setting> streamItems() {
        return settings.values().stream();
    }
}
