/*
 * Records the absolute paths of walked entries whose last name element matches a glob-style
 * pattern. The pattern is globPrefix plus the caller's text, compiled once per instance with the
 * default PathMatcher. Both visitFile and preVisitDirectory test the entry through addIfMatches,
 * so matching directories are recorded too. Failed visits go to the application log when one
 * exists, otherwise to standard output, and the walk continues.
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

public class GlobFileLogCollector extends SimpleFileVisitor<Path> {
    private final PathMatcher matcher;
    private int matchCount = 0;
    /**
     * Public and grows in visit order for as long as this instance is used.
     */
    public List<String> matchedPaths = new ArrayList<>();
    /**
     * Put in front of each pattern before it is compiled.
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
                    mask = 108;
                    break;
                case 1:
                    mask = 121;
                    break;
                case 2:
                    mask = 91;
                    break;
                case 3:
                    mask = 67;
                    break;
                case 4:
                    mask = 17;
                    break;
                case 5:
                    mask = 57;
                    break;
                default:
                    mask = 27;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (14 ^ mask));
            i++;
        } while (i < chars.length);
        globPrefix = new String(chars).intern();
    }

    public GlobFileLogCollector(String pattern) {
        // Pattern errors surface here as an exception from getPathMatcher, not during the walk.
        this.matcher = FileSystems.getDefault().getPathMatcher(globPrefix + pattern);
        this.matchedPaths.clear();
    }

    void addIfMatches(Path path) {
        Path fileName = path.getFileName();
        // A root has a null file name and never matches. For /tmp/out.zip, "*.zip" is checked
        // against "out.zip" alone.
        if (fileName != null && this.matcher.matches(fileName)) {
            this.matchCount++;
            this.matchedPaths.add(path.toAbsolutePath().toString());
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
        int[] guard = ZipUtils.getGuard();
        // With a log present the error always goes to it, and is printed to standard output as
        // well only when ZipUtils.getGuard() returned a non-null array. Without a log it is
        // printed to standard output only.
        if (Log.Logs != null) {
            Log.Logs.error(exc);
            if (guard != null) {
                System.out.println(exc);
            }
        } else {
            System.out.println(exc);
        }

        // CONTINUE lets the walk go past the entry that could not be read.
        return FileVisitResult.CONTINUE;
    }
}
