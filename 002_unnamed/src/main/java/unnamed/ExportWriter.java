package unnamed;

import java.io.DataOutputStream;
import java.io.OutputStream;

/**
 * Binary output of an export: a data stream that tells how many bytes were written so far, so
 * that writers can record offsets of the sections they write.
 */
public class ExportWriter extends DataOutputStream {

    public ExportWriter(OutputStream out) {
        super(out);
    }

    /** Number of bytes written so far. */
    public long position() {
        return size();
    }


    /**
     * Writes the values of the nodes as a text table to the file: a header line with the columns, then one line per
     * node with its value of each column (empty where it has none), the cells separated by the delimiter. False when
     * the file can't be written.
     */
    public static boolean exportTable(java.util.List<BaseOverlay> nodes, String[] columns, String path, String delimiter) {
        final String separator = delimiter == null ? ";" : delimiter;
        try (java.io.BufferedWriter out = java.nio.file.Files.newBufferedWriter(java.nio.file.Paths.get(path),
                java.nio.charset.StandardCharsets.UTF_8)) {
            out.write(String.join(separator, columns));
            out.newLine();
            if (nodes != null) {
                for (BaseOverlay node : nodes) {
                    final java.util.List<String> cells = new java.util.ArrayList<>(columns.length);
                    for (String column : columns) {
                        cells.add(node.formatValue(column));
                    }
                    out.write(String.join(separator, cells));
                    out.newLine();
                }
            }
            return true;
        } catch (java.io.IOException | java.nio.file.InvalidPathException e) {
            Log.logger.error("cannot write " + path + ": " + e.getMessage());
            return false;
        }
    }
}
