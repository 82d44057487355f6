package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The create-project dialog takes the project location from a folder dropped on it
 * (PathDropListener): only the first dropped file counts, and only if it exists.
 */
class PathDropListenerTest {

    @TempDir
    Path dir;

    @Test
    void firstExistingDropPassesItsAbsolutePathOthersAreIgnored() throws IOException {
        List<String> received = new ArrayList<>();
        // The method reference implements the listener's callback, so received collects every path
        // passed on.
        PathDropListener listener = received::add;

        File folder = Files.createDirectory(dir.resolve("project")).toFile();
        File second = Files.createFile(dir.resolve("other.txt")).toFile();
        File missing = dir.resolve("missing").toFile();

        listener.onFilesDropped(new File[] {folder, second});
        // The first file is missing, so nothing is passed, even though the second file exists.
        listener.onFilesDropped(new File[] {missing, second});
        // An empty array passes nothing and does not throw.
        listener.onFilesDropped(new File[0]);

        assertEquals(List.of(folder.getAbsolutePath()), received);
    }
}
