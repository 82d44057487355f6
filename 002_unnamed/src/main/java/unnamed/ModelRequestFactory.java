package unnamed;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Writes the list of the model homes of a project to a file: the title on the first line, then the path of each
 * home, one per line.
 */
public final class ModelRequestFactory {

    private ModelRequestFactory() {
    }

    /** A new model record for the file at {@code path}, of the given element type and material. */
    public static ModelContext create(java.nio.file.Path path, ElementType3 type, Material3 material) {
        return new ModelContext(path, type, material);
    }

    /** Writes the homes to the file; false if the file could not be written. */
    public static boolean write(List<EntryInfo> homes, File output, String title) {
        List<String> lines = new ArrayList<>();
        // The title is always the first line, and a null title leaves it empty.
        lines.add(title == null ? "" : title);
        for (EntryInfo home : homes) {
            // Homes without a path are skipped, so there can be fewer lines than homes plus one.
            if (home.getPath() != null) {
                lines.add(home.getPath().toString());
            }
        }
        try {
            // Missing parent folders are created first.
            File parent = output.getParentFile();
            if (parent != null) {
                Files.createDirectories(parent.toPath());
            }
            // Written as UTF-8, replacing any existing file, with each line ending in the line
            // separator.
            Files.write(output.toPath(), lines, StandardCharsets.UTF_8);
            return true;
        } catch (IOException e) {
            Log.logger.error("cannot write the model list " + output + ": " + e.getMessage());
            return false;
        }
    }
}
