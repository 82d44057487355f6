package unnamed;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;

/**
 * Elements read from one file, with the path of that file.
 */
public class FileElementList extends ArrayList<ActiveModel> {

    private static final long serialVersionUID = 1L;

    private final Path sourcePath;

    public FileElementList(Path sourcePath) {
        this.sourcePath = sourcePath;
    }

    public FileElementList(Path sourcePath, Collection<? extends ActiveModel> elements) {
        // The elements are copied in the collection's iteration order. A null collection throws
        // NullPointerException before the path is set.
        super(elements);
        this.sourcePath = sourcePath;
    }

    /** the file the elements were read from */
    public Path sourcePath() {
        return sourcePath;
    }
}
