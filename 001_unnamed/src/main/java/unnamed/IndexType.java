package unnamed;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.function.UnaryOperator;
import java.util.stream.Stream;

/**
 * Ordinals are the codes written to index files, so new constants must go at the end; reordering
 * changes what stored codes read as.
 */
public enum IndexType {
    SPATIALINDEX,
    UNDEFINED,
    LOCATORS,
    E57,
    PTS;

    /** The type of the code (its ordinal, as written to index files); {@link #UNDEFINED} for an unknown code. */
    public static IndexType fromCode(int code) {
        IndexType[] types = values();
        // A negative or too large code gives UNDEFINED instead of throwing; e.g. code 4 is PTS,
        // code 5 is UNDEFINED.
        return code >= 0 && code < types.length ? types[code] : UNDEFINED;
    }

    /** The text formats whose files a {@link #PTS} conversion reads. */
    private static final FileFormat2[] TEXT_FORMATS = {FileFormat2.PTS, FileFormat2.XYZ, FileFormat2.PTX};

    /**
     * The sources a conversion of this type reads, in reading order: for {@link #PTS} the text point files of the
     * input path (the file itself, or the files of the folder) that the options' filters take in. Each source is
     * registered with the converter, which numbers it. Types without sources to read give none.
     *
     * @throws UnsupportedFeatureException for the types whose files can't be read as point sources here
     * @throws UncheckedIOException        if a file can't be read
     */
    public List<Queryable> collect(PointCloudConverter2 converter, ConversionOptions options) {
        List<Queryable> sources = new ArrayList<>();
        switch (this) {
            // With a null converter nothing is registered, but the sources are still returned.
            case PTS -> sources.addAll(textSources(inputFiles(options), converter != null ? converter::register : null));
            // These types always throw, even when the input has no files.
            case E57, LOCATORS -> throw new UnsupportedFeatureException();
            default -> {
                // nothing to read
            }
        }
        return sources;
    }

    /** The input files: the input path if it is a file, else the files of the folder; only those the filters take. */
    private static List<File> inputFiles(ConversionOptions options) {
        List<File> files = filesOf(options != null ? options.inputPath : null);
        // A null or empty filter list keeps every file. Otherwise a file stays if any one filter
        // accepts it, so an excluding filter keeps every file it doesn't name even when an
        // including filter rejects it.
        if (options != null && options.filters != null && !options.filters.isEmpty()) {
            files.removeIf(file -> options.filters.stream().noneMatch(filter -> filter.accepts(file.toPath())));
        }
        return files;
    }

    /** The files of the input: the input itself if it is a file, else the files of the folder, sorted; none for null. */
    static List<File> filesOf(Path input) {
        List<File> files = new ArrayList<>();
        if (input == null) {
            return files;
        }
        if (Files.isDirectory(input)) {
            try (Stream<Path> list = Files.list(input)) {
                // Only regular files directly in the folder, not in subfolders; sorted by path so
                // the reading order is the same on every run.
                list.filter(Files::isRegularFile).sorted().forEach(p -> files.add(p.toFile()));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        } else if (Files.isRegularFile(input)) {
            files.add(input.toFile());
        }
        return files;
    }

    /**
     * The text point files among the files (PTS, XYZ, PTX), as sources, in order; each is registered (by its path)
     * with the consumer, if any.
     *
     * @throws UncheckedIOException if a file can't be read
     */
    static List<LineSource> textSources(List<File> files, java.util.function.Consumer<String> register) {
        List<LineSource> sources = new ArrayList<>();
        for (File file : files) {
            FileFormat2 format = textFormatOf(file);
            // Files of other extensions are skipped without notice.
            if (format == null) {
                continue;
            }
            try {
                sources.add(new LineSource(format, file));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            // Registered only after the source opened, so a file that fails is never registered;
            // files before it stay registered.
            if (register != null) {
                register.accept(file.getPath());
            }
        }
        return sources;
    }

    private static FileFormat2 textFormatOf(File file) {
        // The first format in TEXT_FORMATS whose extension matches wins.
        for (FileFormat2 format : TEXT_FORMATS) {
            if (format.getExtension().matches(file)) {
                return format;
            }
        }
        return null;
    }

    /** The bounds of every point of the sources that the options keep; an empty box for none. */
    public BoundingBox2 computeBounds(List<Queryable> sources, ConversionOptions options) {
        return boundsOf(sources, options != null ? options.keepPredicate : null);
    }

    /** The bounds of every point of the sources that the filter keeps (null: every point); an empty box for none. */
    static BoundingBox2 boundsOf(List<? extends Queryable> sources, java.util.function.Predicate<PositionedColor> keep) {
        BoundingBox2 box = new BoundingBox2();
        if (sources == null) {
            return box;
        }
        for (Queryable source : sources) {
            Iterator<PositionedColor> points = source.iterator();
            while (points.hasNext()) {
                PositionedColor point = points.next();
                // Null points are skipped; with no kept point the box stays as constructed.
                if (point != null && (keep == null || keep.test(point))) {
                    box.include(point.getX(), point.getY(), point.getZ());
                }
            }
        }
        return box;
    }

    /**
     * The conversion applied to each point read by a conversion of this type, null when the points are taken as read
     * (as they are for every type: the sources give the points in the coordinates of the output).
     */
    public UnaryOperator<PositionedColor> createMapper() {
        // Every type returns null, so callers must take null as leaving points unchanged.
        return null;
    }
}
