package unnamed;

import java.awt.Color;
import java.io.File;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

/**
 * What the loader of a plant-hierarchy archive is told before it reads: the context the read hierarchy goes
 * under and the node it replaces, its colour and layout, the file the entities' data come from, the archive file
 * and the index of its project files, how many entities to read at most, and whether entities go to the document's
 * change handler and replace the changes made before.
 */
public class LoadOptions {
    public Context3 context;
    public FileNode targetNode;
    public boolean replacePreviousChanges;
    public Color color;
    public Layout layout;
    public Path importPath = null;
    public int entityLimit;
    public boolean changeMode;
    public File archiveFile;
    public Map<String, List<ZipEntryRef>> indexedProjectFilesEntries;

    public LoadOptions() {
        // The default is one below Integer.MAX_VALUE, so a count of limit + 1 still fits in an
        // int.
        this.entityLimit = Integer.MAX_VALUE - 1;
    }

    /**
     * The copy is shallow. The context, node, colour, layout, file and index map are shared with
     * other, not duplicated.
     */
    public LoadOptions(LoadOptions other) {
        this.context = other.context;
        this.targetNode = other.targetNode;
        this.replacePreviousChanges = other.replacePreviousChanges;
        this.color = other.color;
        this.layout = other.layout;
        this.importPath = other.importPath;
        this.entityLimit = other.entityLimit;
        this.changeMode = other.changeMode;
        this.archiveFile = other.archiveFile;
        this.indexedProjectFilesEntries = other.indexedProjectFilesEntries;
    }
}
