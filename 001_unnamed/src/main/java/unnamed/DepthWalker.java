package unnamed;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Consumer;

/**
 * Copies a tree into the target data set of a {@link PointCloudConverter}, level by level. Walked over the tree
 * (depth first) it sorts the cells by level and sets the target's current level to the number of levels found;
 * {@link #visit(short)} then writes the cells of one level to the target's folder, each to its own file.
 */
class DepthWalker implements Consumer<BaseNode2>, AutoCloseable {

    private final PointCloudConverter converter;
    /**
     * Sorted by depth, so the levels come out in order.
     */
    private final Map<Integer, List<DataNode2>> levels = new TreeMap<>();
    private long bytesWritten;

    DepthWalker(PointCloudConverter converter) {
        this.converter = converter;
    }

    /** Takes a cell of the tree: it is kept under its level, and the target's level count grows to hold it. */
    @Override
    public void accept(BaseNode2 cell) {
        // Only data cells are kept. Other cells add no level.
        if (!(cell instanceof DataNode2 data)) {
            return;
        }
        int level = cell.getDepth();
        levels.computeIfAbsent(level, l -> new ArrayList<>()).add(data);
        Constants<PointCloudImporter> target = converter.targetCloud;
        // The level count only grows. Depths 0 to 3 give 4, whatever order the cells come in.
        target.currentLevel = Math.max(target.currentLevel, level + 1);
    }

    /**
     * Writes the cells of the level to the target's folder and reports the bytes written so far, over all the bytes
     * of the tree, to the converter's progress listener.
     *
     * @throws java.io.UncheckedIOException if a cell can't be written
     */
    void visit(short level) {
        Path folder = converter.targetCloud.getPath();
        // A level with no cells writes nothing and reports nothing.
        for (DataNode2 cell : levels.getOrDefault((int) level, List.of())) {
            bytesWritten += write(cell, folder);
            // With no known total no progress is reported, which avoids a division by zero. Capped
            // at 1 in case more is written than was counted.
            if (converter.totalBytes > 0) {
                converter.progressListener.accept(Math.min(1f, (float) bytesWritten / converter.totalBytes));
            }
        }
    }

    /** Bytes written so far. */
    long getBytesWritten() {
        return bytesWritten;
    }

    /**
     * Writes the data of the cell to its file in the folder: the file the cell's page has there, else one named as
     * the cell.
     *
     * @return the bytes written
     */
    static long write(DataNode2 cell, Path folder) {
        byte[] data = cell.loadData();
        // A cell with no data writes no file and counts 0 bytes.
        if (data == null) {
            return 0;
        }
        Path file = cell.resolvePath(folder);
        // Falls back to the cell's name in the folder when the cell gives no path of its own.
        if (file == null) {
            file = folder.resolve(cell.getName());
        }
        try {
            if (file.getParent() != null) {
                Files.createDirectories(file.getParent());
            }
            // Replaces a file already there.
            Files.write(file, data);
        } catch (IOException e) {
            // Unchecked, so the failure leaves visit with the cause kept.
            throw new java.io.UncheckedIOException(e);
        }
        return data.length;
    }

    /** Lets go of the cells taken. */
    @Override
    public void close() {
        // After this, visit writes nothing, but the byte count is kept.
        levels.clear();
    }
}
