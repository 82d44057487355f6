package unnamed;

import java.nio.file.Path;

/**
 * A data source of a project (an imported file or group) as it is selected in trees and views: it has a name, the
 * location it was imported from and the structure node that shows its progress.
 * Callers hold and compare sources; the concrete sources derive from it.
 */
public class FileSource implements Bindable {

    private String name;
    private Path location;
    private FileNode node;

    public FileSource(String name, Path location, FileNode node) {
        this.name = name;
        this.location = location;
        this.node = node;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /** where the source was imported from */
    public Path getLocation() {
        return location;
    }

    public void setLocation(Path location) {
        this.location = location;
    }

    /** the structure node of the source */
    public FileNode getNode() {
        return node;
    }

    public void setNode(FileNode node) {
        this.node = node;
    }

    /** the document the source was imported into: the document of its structure node */
    public Geometry2 getOwner() {
        // Null while no structure node is set.
        return node != null ? node.getDocument() : null;
    }

    /** the file node showing the source's progress: its structure node */
    public FileNode getFile() {
        // Returns the same node as getNode(), so setNode changes both at once.
        return node;
    }

    @Override
    public String toString() {
        // Falls back to the location when there is no name, and gives "null" when both are unset.
        return name != null ? name : String.valueOf(location);
    }
}
