package unnamed;

import java.io.BufferedWriter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * A table file with one header line and rows of values separated by semicolons, as the metadata export writes it.
 */
public class ExportUtil {

    /** separator between the values of a line */
    public static final String SEPARATOR = ";";

    private static volatile String[] flags;

    public static String[] getFlags() {
        return flags;
    }

    public static void setFlags(String[] values) {
        flags = values;
    }

    private final Path source;
    private final List<String> header;
    private final List<String[]> rows;

    private ExportUtil(Path source, List<String> header, List<String[]> rows) {
        this.source = source;
        this.header = header;
        this.rows = rows;
    }

    /** reads the table; a missing or unreadable file gives an empty table */
    public static ExportUtil read(Path path) {
        List<String> header = new ArrayList<>();
        List<String[]> rows = new ArrayList<>();
        if (path != null && Files.isRegularFile(path)) {
            try {
                List<String> lines = Files.readAllLines(path, StandardCharsets.UTF_8);
                boolean first = true;
                for (String line : lines) {
                    if (line.isBlank()) {
                        continue;
                    }
                    String[] values = line.split(SEPARATOR, -1);
                    if (first) {
                        Collections.addAll(header, values);
                        first = false;
                    } else {
                        rows.add(values);
                    }
                }
            } catch (IOException e) {
                Log.logger.error("cannot read " + path, e);
                header.clear();
                rows.clear();
            }
        }
        return new ExportUtil(path, header, rows);
    }

    public static ExportUtil of(Path path) {
        return read(path);
    }

    /**
     * Writes the properties of the items as a table: one column per property key used by any item, one row per
     * item.
     * @return true if the file was written
     */
    public static boolean write(Path path, List<? extends Diagnostics> items, EventRecord log) {
        Set<PropertyKey> keys = new LinkedHashSet<>();
        for (Diagnostics item : items) {
            item.propertyKeys().forEach(keys::add);
        }
        try (BufferedWriter out = Files.newBufferedWriter(path, StandardCharsets.UTF_8)) {
            List<String> names = new ArrayList<>();
            for (PropertyKey key : keys) {
                names.add(String.valueOf(key));
            }
            out.write(String.join(SEPARATOR, names));
            out.newLine();
            for (Diagnostics item : items) {
                List<String> values = new ArrayList<>();
                for (PropertyKey key : keys) {
                    String text = item.getPropertyText(key);
                    values.add(text == null ? "" : text.replace(SEPARATOR, ","));
                }
                out.write(String.join(SEPARATOR, values));
                out.newLine();
            }
            return true;
        } catch (IOException e) {
            log.logError("cannot write " + path + ": " + e.getMessage());
            return false;
        }
    }

    public Path getSource() {
        return source;
    }

    public List<String> getHeader() {
        return header;
    }

    public List<String> getColumns() {
        return header;
    }

    public List<String[]> getRows() {
        return rows;
    }

    public int getCount() {
        return rows.size();
    }

    /** the values of the first column, one per row (null for an empty value) */
    public List<String> getPaths() {
        List<String> paths = new ArrayList<>();
        for (String[] row : rows) {
            paths.add(row.length == 0 || row[0].isEmpty() ? null : row[0]);
        }
        return paths;
    }
}
