package unnamed;

import java.io.File;
import java.util.List;
import java.util.Map;

/**
 * Takes the objects a scene loader reads for a material, in place of the loader adding them to the scene of their
 * layer.
 */
public interface ItemHandler {

    /**
     * Takes one object read from the file.
     *
     * @param item        the object read
     * @param parent      the layer the object belongs to; null when it goes to the scene of its node
     * @param options     the export options the file was written with
     * @param pruneLeaves whether empty leaf layers are left out
     * @param layer       the number of the object's layer in the file
     * @param skinPath    the folder of the file's resources; null without one
     * @param fileIndex   the entries of the file's archive by name; null without one
     */
    void handle(Item5 item, Layer2 parent, ExportOptions2 options, boolean pruneLeaves, int layer, File skinPath,
            Map<String, List<ZipExtraction>> fileIndex);

    /** Takes one object read from a file that is no archive (no entries by name). */
    default void handle(Item5 item, Layer2 parent, ExportOptions2 options, boolean pruneLeaves, int layer,
            File skinPath) {
        // Null is the documented archive index for a file without one, so the handler must accept
        // it.
        handle(item, parent, options, pruneLeaves, layer, skinPath, null);
    }
}
