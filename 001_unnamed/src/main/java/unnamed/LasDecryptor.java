package unnamed;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;

/**
 * Writes the log of a LAS batch: each entry is appended to the log file as its tag followed by its text.
 */
public final class LasDecryptor {

    private LasDecryptor() {
    }

    /** Appends tag and text to the file at path, creating it (and its folder) when missing. */
    public static void appendToFile(String path, String tag, String text) {
        Path file = Paths.get(path);
        try {
            // Made absolute so a bare file name still has a parent folder, the working directory.
            Path dir = file.toAbsolutePath().getParent();
            if (dir != null) {
                // Creates any missing folders; does nothing when they exist.
                Files.createDirectories(dir);
            }
            // A null tag or text adds nothing; no separator or line end is written, so callers
            // supply their own. Written as UTF-8 at the end of the file.
            Files.writeString(file, (tag != null ? tag : "") + (text != null ? text : ""), StandardCharsets.UTF_8,
                    StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        } catch (IOException e) {
            // IO failures are rethrown unchecked, so callers need no throws clause.
            throw new UncheckedIOException(e);
        }
    }
}
