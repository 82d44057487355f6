package unnamed;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Reads text files for display.
 */
public final class FileText {

    private FileText() {
    }

    /** the text of the file (UTF-8), or the error message when it cannot be read */
    public static String readText(Path path) {
        try {
            return Files.readString(path, StandardCharsets.UTF_8);
        } catch (IOException e) {
            Log.logger.error("cannot read " + path, e);
            // The error's text is returned in place of the file's content, so the display shows
            // the error.
            return e.toString();
        }
    }
}
