package unnamed;

import java.nio.file.Path;

/**
 * Selects the input files of a conversion: a file, or the files under a directory, to take in or to leave out.
 */
public class InputFilter {

    private final Path path;
    private final boolean excluding;

    private InputFilter(Path path, boolean excluding) {
        // Kept absolute and normalized so matches compares like with like; a null path throws
        // here.
        this.path = path.toAbsolutePath().normalize();
        this.excluding = excluding;
    }

    /**
     * @param path the file or directory
     * @param excluding whether the files it names are left out instead of taken in
     */
    public static InputFilter of(Path path, boolean excluding) {
        return new InputFilter(path, excluding);
    }

    public Path getPath() {
        return path;
    }

    public boolean isExcluding() {
        return excluding;
    }

    /** whether the filter names the file: it is the path or lies under it */
    public boolean matches(Path file) {
        // Path.startsWith compares whole name elements, so /a/bc does not lie under /a/b.
        return file.toAbsolutePath().normalize().startsWith(path);
    }

    /** whether the file is taken in by this filter */
    public boolean accepts(Path file) {
        // An excluding filter accepts exactly the files it doesn't name.
        return matches(file) != excluding;
    }
}
