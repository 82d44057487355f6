/*
 * Checks ExtensionFileFilter built either from a description and explicit FileExtensions or from a
 * Handle2 that supplies them. Acceptance is by the last extension, ignoring case, and directories
 * always pass.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ExtensionFileFilterTest {

    @TempDir
    File dir;

    @Test
    void acceptsDirectoriesAndFilesWithOneOfItsExtensionsInAnyCase() {
        ExtensionFileFilter filter = new ExtensionFileFilter("Point clouds",
                new FileExtension("las"), new FileExtension("laz"));
        assertEquals("Point clouds", filter.getDescription());

        // The temp directory has no extension but is accepted because it is a directory.
        assertTrue(filter.accept(dir));
        assertTrue(filter.accept(new File(dir, "scan.las")));
        assertTrue(filter.accept(new File(dir, "SCAN.LAZ")));
        assertFalse(filter.accept(new File(dir, "scan.e57")));
        // "las" with no dot has no extension, so a name that merely equals an extension is
        // refused.
        assertFalse(filter.accept(new File(dir, "las")));
        // only the last extension counts
        assertFalse(filter.accept(new File(dir, "scan.las.bak")));
    }

    @Test
    void aCategoryGivesTheExtensionsAndTheFirstOneDescribesItWhenNoDescriptionIsGiven() {
        // The lambda supplies the extensions on request, in the order obj, ply.
        Handle2 meshes = () -> new FileExtension[] {new FileExtension("obj"), new FileExtension("ply")};
        // With a null description the filter describes itself by the first extension's dotted
        // text, ".obj".
        ExtensionFileFilter filter = new ExtensionFileFilter(meshes, null);
        assertEquals(".obj", filter.getDescription());
        assertTrue(filter.accept(new File(dir, "a.PLY")));
        assertFalse(filter.accept(new File(dir, "a.stl")));

        // A description that is given is used as it stands.
        assertEquals("Meshes", new ExtensionFileFilter(meshes, "Meshes").getDescription());
    }
}
