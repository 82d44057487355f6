package unnamed;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.stream.Stream;

/**
 * Reads the lines of ASCII point files: x y z, optionally followed by an intensity and r g b (XYZ files have no
 * header; PTS files start with a line giving the point count). Values are separated by spaces, tabs, commas or
 * semicolons.
 */
public final class EntryParser {

    private EntryParser() {
    }

    /** number of header lines before the points */
    public static int headerLineCount(FileFormat2 format) {
        // Only PTS files start with a line giving the point count, so one line is skipped; XYZ
        // files start straight with points.
        return format == FileFormat2.PTS ? 1 : 0;
    }

    /** number of point lines of the file (its non-empty lines after the header), -1 if it cannot be read */
    public static int countLines(File file, FileFormat2 format) {
        // ISO-8859-1 maps every byte to a character, so bytes that are not ASCII cannot make the
        // count fail with a decoding error.
        try (Stream<String> lines = Files.lines(file.toPath(), StandardCharsets.ISO_8859_1)) {
            // Blank lines are not counted, as fill rejects them. Lines that are not blank but hold
            // no point are still counted.
            long count = lines.skip(headerLineCount(format)).filter(line -> !line.isBlank()).count();
            // A file with more lines than an int holds reports Integer.MAX_VALUE instead of a
            // wrapped negative count.
            return (int) Math.min(Integer.MAX_VALUE, count);
        } catch (IOException | java.io.UncheckedIOException e) {
            Log.logger.error("cannot count the lines of " + file, e);
            return -1;
        }
    }

    private static String[] split(String line) {
        // Trimming first drops leading whitespace, which would otherwise give an empty first
        // value; "  1.0,2.0; 3.0" gives three values.
        return line.trim().split("[\\s,;]+");
    }

    /**
     * Puts the values of one line into the sink.
     * @return false if the line holds no point
     */
    static boolean fill(String line, PrimitiveSink sink) {
        if (line == null || line.isBlank()) {
            return false;
        }
        String[] v = split(line);
        // Fewer than three values cannot give a position.
        if (v.length < 3) {
            return false;
        }
        try {
            float x = Float.parseFloat(v[0]);
            float y = Float.parseFloat(v[1]);
            float z = Float.parseFloat(v[2]);
            sink.setPosition(x, y, z);
            // Seven or more values are x y z intensity r g b: the intensity at index 3 is skipped
            // and extra values are ignored.
            if (v.length >= 7) {
                sink.setColor(Integer.parseInt(v[4]), Integer.parseInt(v[5]), Integer.parseInt(v[6]), 255);
            } else if (v.length >= 6) {
                sink.setColor(Integer.parseInt(v[3]), Integer.parseInt(v[4]), Integer.parseInt(v[5]), 255);
            } else if (v.length == 4) {
                int grey = Math.max(0, Math.min(255, Math.round(Float.parseFloat(v[3]))));
                sink.setColor(grey, grey, grey, 255);
            } else {
                sink.setColor(255, 255, 255, 255);
            }
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * Parses one line into a new point.
     * @param line the line
     * @param firstLine whether it is the first line read; a first line that holds no point is logged
     * @return the point, null if the line holds none
     */
    public static PositionedColor parseLine(String line, boolean firstLine) {
        // A new vertex for each call, so the points returned share no state.
        MutableVertex vertex = new MutableVertex();
        if (fill(line, vertex)) {
            return vertex;
        }
        // Only the first line is logged, so a file with many lines that hold no point does not
        // fill the log.
        if (firstLine) {
            Log.logger.warn("no point in line: " + line);
        }
        return null;
    }

    /**
     * Reads lines until one holds a point and puts it into the template.
     * @return false at the end of the input
     */
    public static boolean readEntry(BufferedReader reader, PrimitiveSink template, boolean firstLine)
            throws IOException {
        String line;
        while ((line = reader.readLine()) != null) {
            // The template is overwritten by each line tried, and a rejected line can leave its
            // position in it.
            if (fill(line, template)) {
                return true;
            }
            // firstLine is not cleared in the loop, so while it is true every line skipped in this
            // call is logged.
            if (firstLine) {
                Log.logger.warn("no point in line: " + line);
            }
        }
        return false;
    }
}
