package unnamed;

import java.nio.file.FileSystems;
import java.nio.file.FileVisitResult;
import java.nio.file.Path;
import java.nio.file.PathMatcher;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.List;

/**
 * Collects, while a file tree is walked, the paths of the files whose names match a glob pattern.
 */
public class FileCollector extends SimpleFileVisitor<Path> {

    /** the paths of the matching files, in the order they were visited */
    final List<String> collected = new ArrayList<>();
    private final PathMatcher matcher;

    /** @param glob pattern the file names are matched against, such as *.xml */
    public FileCollector(String glob) {
        // "glob:" selects glob syntax. Only the file name is matched, so "*.xml" matches
        // "a/b/c.xml".
        this.matcher = FileSystems.getDefault().getPathMatcher("glob:" + glob);
    }

    @Override
    public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) {
        Path name = file.getFileName();
        // Only regular files count. A path without a file name, such as a root, is skipped.
        if (attrs.isRegularFile() && name != null && matcher.matches(name)) {
            // The full path is stored, not just the name.
            collected.add(file.toString());
        }
        // The walk goes on after every file, matching or not.
        return FileVisitResult.CONTINUE;
    }

    public List<String> getCollected() {
        // The live list, not a copy.
        return collected;
    }
}
