package unnamed;

import java.nio.file.Path;

/**
 * Something that names the folder its settings are kept in.
 */
public interface FolderSpec {

    /** the path of the settings */
    Path getSettingsPath();

    /**
     * Keeps the configuration's output in this folder: the settings path becomes the configuration's target.
     * False without a configuration or a settings path, or when the configuration is read-only.
     */
    default boolean saveSettings(AppConfig config) {
        // Without a configuration or a path, nothing is changed and the result is false.
        Path folder = getSettingsPath();
        if (config == null || folder == null) {
            return false;
        }
        try {
            config.setTargetPath(folder);
            return true;
        } catch (UnsupportedOperationException readOnly) {
            return false;
        }
    }
}
