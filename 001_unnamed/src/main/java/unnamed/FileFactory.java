package unnamed;

import java.io.File;

/**
 * Logs what happens to the files the program tracks.
 */
public final class FileFactory {

    private FileFactory() {
    }

    /** logs the event with the file's path */
    public static void log(String event, File file) {
        // The event text and the path are joined with no separator in between. A null file logs
        // the word "null" in place of a path.
        Log.logger.debug(event + (file != null ? file.getAbsolutePath() : "null"));
    }
}
