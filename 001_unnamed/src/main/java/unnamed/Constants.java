package unnamed;

import java.nio.file.Path;

/**
 * A point-cloud data set on disk: the folder it is kept in, the type of the node that reads it and,
 * once opened, that node.
 *
 * @param <T> the type of the node reading the data set
 */
public class Constants<T> {

    private final Class<T> nodeType;
    private final Path path;
    private T node;
    private String label;

    public Constants(Class<T> nodeType, Path path) {
        this.nodeType = nodeType;
        this.path = path;
    }

    public Class<T> getNodeType() {
        return nodeType;
    }

    public Path getPath() {
        return path;
    }

    /** @return the node reading the data set, or null while it is not opened */
    public T getNode() {
        return node;
    }

    public void setNode(T node) {
        this.node = nodeType.cast(node);
    }

    public boolean isOpen() {
        return node != null;
    }

    /** @return the label set for the data set, else the name of its folder */
    public String getLabel() {
        if (label != null) {
            return label;
        }
        if (path == null || path.getFileName() == null) {
            return nodeType.getSimpleName();
        }
        return path.getFileName().toString();
    }

    public void setLabel(String label) {
        this.label = label;
    }

    @Override
    public String toString() {
        return getLabel();
    }
}
