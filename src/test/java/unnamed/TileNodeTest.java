/*
 * Checks that a tile whose cache file is cut short keeps its point count. The test writes a
 * truncated file into a temporary cache directory and then iterates the tile.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TileNodeTest {

    @Test
    void aCacheFileCutShortKeepsTheTilesPoints(@TempDir Path dir) throws Exception {
        // The cache directory is static state, so the finally block restores it for later tests.
        TileNode.setCacheDirectory(dir);
        try {
            TileNode tile = new TileNode(new BoundingBox2(0, 0, 0, 1, 1, 1));
            tile.addPoint(new Item());
            tile.addPoint(new Item());
            // The tile must be invalidated before its cache file is overwritten.
            assertTrue(tile.tryInvalidate());
            // a count of 2, then the file ends
            Files.write(tile.getCacheFile(), new byte[] {0, 0, 0, 2, 0});
            // Iterating reads the truncated file.
            tile.iterator();
            // The level still equals the two points added before.
            assertEquals(2, tile.getLevel());
        } finally {
            // The directory goes back to a "tiles" folder under the system temporary directory.
            TileNode.setCacheDirectory(Paths.get(System.getProperty("java.io.tmpdir"), "tiles"));
        }
    }
}
