package unnamed;

import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Where the settings files of a configuration are: one properties file per model, named after the model, in the
 * configuration's folder.
 */
public final class Config {

    /** Extension of the settings files. */
    public static final String EXTENSION = ".properties";

    private Config() {
    }

    /**
     * The settings file of the model in the configuration's folder.
     *
     * @param configPath the configuration's folder; null for the working folder
     * @param modelName  the model's name
     * @return the file, which may not exist yet
     */
    public static File locate(Path configPath, String modelName) {
        // Without a folder, the file is resolved against the working folder from the user.dir
        // property.
        Path folder = configPath != null ? configPath : Paths.get(System.getProperty("user.dir"));
        return folder.resolve(modelName + EXTENSION).toFile();
    }

    /**
     * The settings file a chosen location stands for: a file stands for itself; in a folder, the first settings file
     * in name order, else, unless it must exist, the one named after the folder (which may not exist yet).
     *
     * @param location  the file or folder chosen; null for none
     * @param mustExist whether a folder without a settings file gives null
     * @return the file, or null
     */
    public static File findStoreFile(File location, boolean mustExist) {
        if (location == null || !location.isDirectory()) {
            // A null location, or one that isn't a folder, is returned as given, even when it
            // doesn't exist.
            return location;
        }
        // listFiles gives null on an I/O error, which is treated as no file.
        File[] files = location.listFiles((dir, name) -> name.endsWith(EXTENSION));
        if (files != null && files.length > 0) {
            // Sorted so the same file is chosen every time, e.g. a.properties before b.properties.
            java.util.Arrays.sort(files);
            return files[0];
        }
        // For a folder "cfg" this gives cfg/cfg.properties.
        return mustExist ? null : locate(location.toPath(), location.getName());
    }
}
