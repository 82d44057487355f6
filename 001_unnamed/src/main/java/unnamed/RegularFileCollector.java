/*
 * A file-tree visitor that appends every visited regular file, as a java.io.File, to a list the
 * caller provides.
 */
package unnamed;

import java.io.IOException;
import java.nio.file.FileVisitResult;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.List;

class RegularFileCollector extends SimpleFileVisitor<Path> {
    /**
     * The caller keeps this list and reads it after the walk. Entries follow visit order.
     */
    private final List files;

    RegularFileCollector(List files) {
        this.files = files;
    }

    @Override
    public FileVisitResult visitFile(Path eachPath, BasicFileAttributes attrs) throws IOException {
        // Only entries whose attributes report a regular file are kept.
        if (attrs.isRegularFile()) {
            this.files.add(eachPath.toFile());
        }

        // Defers to SimpleFileVisitor, which returns CONTINUE.
        return super.visitFile(eachPath, attrs);
    }
}
