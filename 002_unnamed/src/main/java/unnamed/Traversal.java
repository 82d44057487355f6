package unnamed;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Predicate;

/**
 * Copies a tree into the target job of a {@link PointCloudTool}, level by level. Walked over the tree (depth first) it
 * sorts the tiles by level and sets the target's level to the number of levels found; {@link #processLevel(short)}
 * then copies the files of one level's tiles into the target's folder.
 */
class Traversal implements Predicate<Node4>, AutoCloseable {

    private final PointCloudTool tool;
    /**
     * A tree map, so the levels are kept in rising order.
     */
    private final Map<Integer, List<TileEntry>> levels = new TreeMap<>();
    private long bytesCopied;

    Traversal(PointCloudTool tool) {
        this.tool = tool;
    }

    /** Takes a tile of the tree: a tile with a file is kept under its level; the target's level count grows to hold it. */
    @Override
    public boolean test(Node4 node) {
        int level = node.getDepth();
        // Tiles without a directory are not kept for copying, but they still count towards the
        // levels.
        if (node instanceof TileEntry tile && tile.getDirectory() != null) {
            levels.computeIfAbsent(level, l -> new ArrayList<>()).add(tile);
        }
        // Levels count from 0, so a tile at depth 2 means at least 3 levels.
        tool.targetStore.level = Math.max(tool.targetStore.level, level + 1);
        // Always true, so the walk goes on over the whole tree.
        return true;
    }

    /**
     * Copies the files of the level's tiles into the target's folder and reports the bytes copied so far, over all
     * the work, to the tool's progress listener.
     *
     * @throws UncheckedIOException if a file can't be copied
     */
    void processLevel(short level) {
        // A level without kept tiles copies nothing.
        for (TileEntry tile : levels.getOrDefault((int) level, List.of())) {
            bytesCopied += copy(tile, tool.targetStore.getPath());
            if (tool.totalWork > 0) {
                // The share of all work, capped at 1: 300 of 1200 bytes gives 0.25. Nothing is
                // reported without a total.
                tool.progressListener.accept(Math.min(1f, (float) bytesCopied / tool.totalWork));
            }
        }
    }

    /**
     * Copies the tile's file, if it has one, into the folder under the same name.
     *
     * @return the bytes copied
     */
    static long copy(TileEntry tile, Path folder) {
        Path file = tile.getFile().toPath();
        if (!Files.isRegularFile(file)) {
            return 0;
        }
        try {
            // The folder is made when needed, and a file of the same name in it is overwritten.
            Files.createDirectories(folder);
            Files.copy(file, folder.resolve(file.getFileName()), StandardCopyOption.REPLACE_EXISTING);
            // The size of the source is counted as the bytes copied.
            return Files.size(file);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Lets go of the tiles taken. */
    @Override
    public void close() {
        levels.clear();
    }
}
