/*
 * Tests FileExtension normalisation: the text after the last dot, in lower case, with a leading
 * dot or bare extension also accepted and null meaning "*". It also covers the shared NONE value
 * for names without an extension, equality by normalised text, and appending the dotted extension
 * to names, paths and arrays.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.io.File;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;

class FileExtensionTest {

    @Test
    void theExtensionIsWhatFollowsTheLastDotInLowerCase() {
        // Only the part after the last dot counts, so "Scan.Cloud.GZ" becomes "gz".
        assertEquals("gz", new FileExtension("Scan.Cloud.GZ").getExtension());
        // A leading dot is stripped.
        assertEquals("las", new FileExtension(".las").getExtension());
        // With no dot the whole text is taken as the extension, lower-cased.
        assertEquals("e57", new FileExtension("E57").getExtension());
        // The dot in the directory name "dir.v2" is ignored; only the file's own name is read.
        assertEquals("ply", new FileExtension(new File("dir.v2/model.PLY")).getExtension());
        // no name at all means any extension
        assertEquals("*", new FileExtension((String) null).getExtension());
        // toString puts the dot in front: "las" becomes ".las".
        assertEquals(".las", new FileExtension("las").toString());
    }

    @Test
    void namesWithoutAnExtensionGiveTheEmptyExtensionWithoutADot() {
        // fromFileName returns the single NONE instance, as assertSame requires, when the name has
        // no dot.
        assertSame(FileExtension.NONE, FileExtension.fromFileName("README"));
        // A trailing dot with nothing after it also gives NONE.
        assertSame(FileExtension.NONE, FileExtension.fromFileName("archive."));
        assertEquals("", FileExtension.NONE.getDottedExtension());
        assertEquals("obj", FileExtension.fromPath(Path.of("a", "b.OBJ")).getExtension());
        assertEquals("xyz", FileExtension.fromFile(new File("pts.xyz")).getExtension());
    }

    @Test
    void extensionsAreEqualByTheirTextAndAppendedWithTheirDot() {
        // Equality compares the normalised text, so "x.LAS" equals "las".
        assertEquals(new FileExtension("x.LAS"), new FileExtension("las"));
        assertEquals(new FileExtension("x.LAS").hashCode(), new FileExtension("las").hashCode());
        assertNotEquals(new FileExtension("laz"), new FileExtension("las"));
        // A FileExtension never equals a plain String with the same text.
        assertNotEquals(new FileExtension("las"), "las");

        FileExtension las = new FileExtension("las");
        assertEquals("cloud.las", las.appendExtension("cloud"));
        // Only the file name gets ".las"; the "out" parent is kept.
        assertEquals(Path.of("out", "cloud.las"), las.appendToFileName(Path.of("out", "cloud")));
        assertArrayEquals(new String[] {"las", "e57"},
                FileExtension.toExtensionArray(List.of(las, new FileExtension("E57"))));
        // An empty list gives an empty array, not null.
        assertArrayEquals(new String[0], FileExtension.toExtensionArray(List.of()));
    }
}
