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

public enum IndexType {
    SPATIALINDEX,
    UNDEFINED,
    LOCATORS,
    E57,
    PTS;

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
            case PTS -> {
                for (File file : inputFiles(options)) {
                    FileFormat2 format = textFormatOf(file);
                    if (format == null) {
                        continue;
                    }
                    try {
                        sources.add(new LineSource(format, file));
                    } catch (IOException e) {
                        throw new UncheckedIOException(e);
                    }
                    if (converter != null) {
                        converter.register(file.getPath());
                    }
                }
            }
            case E57, LOCATORS -> throw new UnsupportedFeatureException();
            default -> {
                // nothing to read
            }
        }
        return sources;
    }

    /** The input files: the input path if it is a file, else the files of the folder; only those the filters take. */
    private static List<File> inputFiles(ConversionOptions options) {
        List<File> files = new ArrayList<>();
        Path input = options != null ? options.inputPath : null;
        if (input == null) {
            return files;
        }
        if (Files.isDirectory(input)) {
            try (Stream<Path> list = Files.list(input)) {
                list.filter(Files::isRegularFile).sorted().forEach(p -> files.add(p.toFile()));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        } else if (Files.isRegularFile(input)) {
            files.add(input.toFile());
        }
        if (options.filters != null && !options.filters.isEmpty()) {
            files.removeIf(file -> options.filters.stream().noneMatch(filter -> filter.accepts(file.toPath())));
        }
        return files;
    }

    private static FileFormat2 textFormatOf(File file) {
        for (FileFormat2 format : TEXT_FORMATS) {
            if (format.getExtension().matches(file)) {
                return format;
            }
        }
        return null;
    }

    /** The bounds of every point of the sources; an empty box for none. */
    public BoundingBox2 computeBounds(List<Queryable> sources, ConversionOptions options) {
        BoundingBox2 box = new BoundingBox2();
        if (sources == null) {
            return box;
        }
        for (Queryable source : sources) {
            Iterator<PositionedColor> points = source.iterator();
            while (points.hasNext()) {
                PositionedColor point = points.next();
                if (point != null && (options == null || options.keepPredicate == null || options.keepPredicate.test(point))) {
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
        return null;
    }
}
