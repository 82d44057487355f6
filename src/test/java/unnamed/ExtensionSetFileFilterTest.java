/*
 * Checks the ExtensionSetFileFilter used by Swing file choosers: folders always pass, and files
 * pass only by a listed extension, in any case.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ExtensionSetFileFilterTest {

    @Test
    void theSwingChoosersFilterShowsFoldersAndFilesOfItsExtensionsOnly(@TempDir Path dir) throws Exception {
        ExtensionSetFileFilter filter = new ExtensionSetFileFilter("Point clouds", "las", "e57");
        // The file does not exist; only its name is checked, and upper case "LAS" matches "las".
        assertTrue(filter.accept(new File("scan.LAS")));
        // A real directory is created so it tests as a folder; its ".txt" name would otherwise be
        // refused.
        assertTrue(filter.accept(Files.createDirectory(dir.resolve("folder.txt")).toFile()));
        assertFalse(filter.accept(new File("notes.txt")));
        assertFalse(filter.accept(new File("las")), "no extension");
        assertFalse(filter.accept(new File("scan.")), "dot at the end");
    }
}
