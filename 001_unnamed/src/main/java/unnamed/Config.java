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
        Path folder = configPath != null ? configPath : Paths.get(System.getProperty("user.dir"));
        return folder.resolve(modelName + EXTENSION).toFile();
    }
}
