package unnamed;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The source files of a point-cloud conversion, each with the number the converted points keep to name their
 * source: the numbers are given in the order the sources are added. The list is written to a file in the output
 * folder, one source a line, the line number being the source's number.
 */
public class SourcePathIndex {

    /** The name of the file the list is written to. */
    public static final String FILE_NAME = "sources.lst";

    private final Path inputPath;
    private final boolean append;
    private final List<String> paths = new ArrayList<>();
    /**
     * Each path maps to its position in paths; both are changed together under the lock.
     */
    private final Map<String, Integer> numbers = new HashMap<>();

    /**
     * @param inputPath the input of the conversion, null if unknown
     * @param append    whether {@link #build} adds to a list that is already in the output folder, rather than
     *                  replacing it
     */
    public SourcePathIndex(Path inputPath, boolean append) {
        this.inputPath = inputPath;
        this.append = append;
    }

    /** The index of a conversion with the given options (001 part). */
    public SourcePathIndex(ConversionOptions options, boolean append) {
        this(options != null ? options.inputPath : null, append);
    }

    /** The index of a conversion with the given settings (002 part). */
    public SourcePathIndex(ConvertOptions settings, boolean append) {
        this(settings != null ? settings.inputPath : null, append);
    }

    public Path getInputPath() {
        return inputPath;
    }

    /** Adds a source if it is not in the list yet; null is ignored. */
    public synchronized void add(String path) {
        // A repeated path keeps its first number; numbers start at 0, so the first source is the
        // file's first line.
        if (path != null && !numbers.containsKey(path)) {
            numbers.put(path, paths.size());
            paths.add(path);
        }
    }

    /** The number of a source, -1 if it is not in the list. */
    public synchronized int indexOf(String path) {
        Integer number = numbers.get(path);
        // A path that was never added, or null, gives -1.
        return number != null ? number : -1;
    }

    /** The source of the given number. */
    public synchronized String get(int index) {
        // An index outside 0 to size() - 1 throws IndexOutOfBoundsException.
        return paths.get(index);
    }

    public synchronized int size() {
        return paths.size();
    }

    public synchronized List<String> getPaths() {
        // A snapshot, so sources added later don't show up in it.
        return Collections.unmodifiableList(new ArrayList<>(paths));
    }

    /** The file the list is written to in the given folder. */
    public static Path fileIn(Path folder) {
        return folder.resolve(FILE_NAME);
    }

    /**
     * Writes the list to its file in the folder (made if missing), one source a line, in the order of their numbers.
     *
     * @throws UncheckedIOException if the file can't be written
     */
    public synchronized void build(Path folder) {
        try {
            Files.createDirectories(folder);
            // With append, the lines go after what the file already holds, so a source's line is
            // its number plus the lines already there.
            if (append) {
                Files.write(fileIn(folder), paths, StandardCharsets.UTF_8, StandardOpenOption.CREATE,
                        StandardOpenOption.APPEND);
            } else {
                // Without append, an existing file is replaced.
                Files.write(fileIn(folder), paths, StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            // Rethrown unchecked so callers need not declare IOException.
            throw new UncheckedIOException(e);
        }
    }
}
