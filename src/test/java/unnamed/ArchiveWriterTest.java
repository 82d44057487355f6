/*
 * Checks ArchiveWriter on a temporary folder. writeTo stores each file under the folder's own name
 * with forward slashes, and writes the added properties into the zip comment as key=value. open
 * reads back the archive's name and size. A folder that does not exist yields false and no file,
 * and opening a missing archive gives null.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The launchers' backup of a project's data folder as a zip archive. */
class ArchiveWriterTest {

    @TempDir
    Path tmp;

    @Test
    void backupHoldsEveryFileOfTheFolderNamedUnderItAndReadsBackTheSame() throws Exception {
        Path data = Files.createDirectories(tmp.resolve("project/data"));
        Files.writeString(data.resolve("a.txt"), "first");
        Files.createDirectories(data.resolve("sub"));
        Files.write(data.resolve("sub/b.bin"), new byte[] { 1, 2, 3 });

        ArchiveWriter writer = ArchiveWriter.fromFolder(data.toFile());
        writer.addProperty("version", "7");
        Path zip = tmp.resolve("backup.zip");
        assertTrue(writer.writeTo(zip));

        // A TreeMap sorts the entry names, so the check does not depend on the order in which the
        // writer adds them.
        TreeMap<String, byte[]> entries = new TreeMap<>();
        try (ZipFile file = new ZipFile(zip.toFile())) {
            for (ZipEntry e : java.util.Collections.list(file.entries())) {
                entries.put(e.getName(), file.getInputStream(e).readAllBytes());
            }
            assertEquals("version=7", file.getComment());
        }
        // Exactly two names are expected, so the archive holds no separate entries for the folders
        // themselves.
        assertEquals(java.util.List.of("data/a.txt", "data/sub/b.bin"), java.util.List.copyOf(entries.keySet()));
        assertArrayEquals("first".getBytes(StandardCharsets.UTF_8), entries.get("data/a.txt"));
        assertArrayEquals(new byte[] { 1, 2, 3 }, entries.get("data/sub/b.bin"));

        ArchiveWriter opened = ArchiveWriter.open(zip);
        assertEquals("backup.zip", opened.getName());
        assertEquals(Files.size(zip), opened.getSize());
    }

    @Test
    void aMissingFolderWritesNothingAndAMissingArchiveDoesNotOpen() throws Exception {
        ArchiveWriter writer = ArchiveWriter.fromFolder(tmp.resolve("gone").toFile());
        Path zip = tmp.resolve("none.zip");
        assertFalse(writer.writeTo(zip));
        assertFalse(Files.exists(zip));
        assertNull(ArchiveWriter.open(zip));
    }
}
