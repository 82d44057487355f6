/*
 * Gathers the entries of a file-tree walk whose last name element matches a glob-style pattern,
 * and keeps each match both as an absolute path string and as the Path the walker supplied. The
 * pattern is globPrefix plus the caller's pattern, compiled once in the constructor with the
 * default file system's PathMatcher. visitFile and preVisitDirectory both go through addIfMatches,
 * so directories are matched as well as files. Visit failures are printed to standard error and
 * skipped.
 */
package unnamed;

import java.io.IOException;
import java.nio.file.FileSystems;
import java.nio.file.FileVisitResult;
import java.nio.file.Path;
import java.nio.file.PathMatcher;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.List;

public class GlobPathCollector extends SimpleFileVisitor<Path> {
    private final PathMatcher matcher;
    private int matchCount = 0;
    /**
     * Holds the absolute form of each match, in visit order.
     */
    public List<String> matchedPaths = new ArrayList<>();
    /**
     * Holds each match exactly as the walker passed it, so it stays relative if the walk started
     * from a relative path. Index i here and in matchedPaths refer to the same entry.
     */
    public List<Path> matchedPathObjects = new ArrayList<>();
    /**
     * Joined in front of every pattern before it is compiled.
     */
    private static final String globPrefix;

    static {
        // decodes the obfuscated literal
        char[] chars = "".toCharArray();
        int i = 0;
        do {
            int mask;
            switch (i % 7) {
                case 0:
                    mask = 29;
                    break;
                case 1:
                    mask = 67;
                    break;
                case 2:
                    mask = 94;
                    break;
                case 3:
                    mask = 53;
                    break;
                case 4:
                    mask = 76;
                    break;
                case 5:
                    mask = 124;
                    break;
                default:
                    mask = 23;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (124 ^ mask));
            i++;
        } while (i < chars.length);
        globPrefix = new String(chars).intern();
    }

    public GlobPathCollector(String pattern) {
        // A malformed pattern makes getPathMatcher throw here, before any walk starts.
        this.matcher = FileSystems.getDefault().getPathMatcher(globPrefix + pattern);
        this.matchedPaths.clear();
        this.matchedPathObjects.clear();
    }

    void addIfMatches(Path path) {
        Path fileName = path.getFileName();
        // Root paths have no file name and are skipped. Only the final element is matched, so
        // "*.log" matches /var/x/app.log through "app.log".
        if (fileName != null && this.matcher.matches(fileName)) {
            this.matchCount++;
            this.matchedPaths.add(path.toAbsolutePath().toString());
            // Added right after the string form, so the two lists always grow together and keep
            // the same length.
            this.matchedPathObjects.add(path);
        }
    }

    public void reset() {
    }

    @Override
    public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) {
        this.addIfMatches(file);
        return FileVisitResult.CONTINUE;
    }

    @Override
    public FileVisitResult preVisitDirectory(Path file, BasicFileAttributes attrs) {
        this.addIfMatches(file);
        return FileVisitResult.CONTINUE;
    }

    @Override
    public FileVisitResult visitFileFailed(Path file, IOException exc) {
        // Continuing here keeps one unreadable entry from aborting the rest of the walk.
        System.err.println(exc);
        return FileVisitResult.CONTINUE;
    }

}
