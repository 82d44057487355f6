/*
 * Holds a scan station's folder, label and id in final fields; equality and hashing use all three,
 * and the text form prefers the label.
 */
package unnamed;

import java.nio.file.Path;
import java.util.Objects;

/**
 * A scan station as a block file lists it among its sources: the station's folder, its label and its id.
 */
public final class SourceItem {

    private final Path path;
    private final String label;
    private final long id;

    public SourceItem(Path path, String label, long id) {
        this.path = path;
        this.label = label;
        this.id = id;
    }

    public Path getPath() {
        return path;
    }

    public String getLabel() {
        return label;
    }

    public long getId() {
        return id;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof SourceItem other)) {
            return false;
        }
        // Equal only when id, path and label all match; two null paths or labels count as equal.
        return id == other.id && Objects.equals(path, other.path) && Objects.equals(label, other.label);
    }

    @Override
    public int hashCode() {
        // Hashes the same three fields as equals, so equal items share a hash.
        return Objects.hash(path, label, id);
    }

    @Override
    public String toString() {
        // Uses the path without a label; with both null this gives the text null.
        return label != null ? label : String.valueOf(path);
    }
}
