/*
 * A file-tree visitor that appends each visited regular, non-directory file to a list supplied by
 * the caller, as a java.io.File.
 */
package unnamed;

import java.io.IOException;
import java.nio.file.FileVisitResult;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.List;

class NonDirectoryFileCollector extends SimpleFileVisitor<Path> {
    /**
     * Owned by the caller and filled in visit order. It is raw, so it takes File objects with no
     * type check.
     */
    private final List files;

    NonDirectoryFileCollector(List files) {
        this.files = files;
    }

    @Override
    public FileVisitResult visitFile(Path eachPath, BasicFileAttributes attrs) throws IOException {
        // Entries such as symbolic links or special files, whose attributes report neither kind,
        // are left out.
        if (!attrs.isDirectory() && attrs.isRegularFile()) {
            this.files.add(eachPath.toFile());
        }

        // The superclass returns CONTINUE, so the walk goes on whether or not the file was added.
        return super.visitFile(eachPath, attrs);
    }
}
