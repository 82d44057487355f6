package unnamed;

import java.nio.file.Path;

/**
 * Something that names the folder its settings are kept in.
 */
public interface FolderSpec {

    /** the path of the settings */
    Path getSettingsPath();
}
