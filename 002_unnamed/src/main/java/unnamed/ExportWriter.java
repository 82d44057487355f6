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
        // size() is an int counter that stops at Integer.MAX_VALUE, so positions past about 2 GiB
        // are not told apart; only bytes written through this stream are counted.
        return size();
    }


    /**
     * Writes the values of the nodes as a text table to the file: a header line with the columns, then one line per
     * node with its value of each column (empty where it has none), the cells separated by the delimiter. False when
     * the file can't be written.
     */
    public static boolean exportTable(java.util.List<BaseOverlay> nodes, String[] columns, String path, String delimiter) {
        // A null delimiter falls back to ';'.
        final String separator = delimiter == null ? ";" : delimiter;
        // The file is created or truncated and written as UTF-8.
        try (java.io.BufferedWriter out = java.nio.file.Files.newBufferedWriter(java.nio.file.Paths.get(path),
                java.nio.charset.StandardCharsets.UTF_8)) {
            out.write(String.join(separator, columns));
            out.newLine();
            // Null nodes give a file holding only the header line.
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


    /**
     * Writes the nodes to the file as one text table: a line of columns (identifier, type, then every value any node
     * has), then a line per node, the cells separated by ';'; then copies the file to the archive path, the copy kept
     * as the record of this export. Returns null when both were written, else the reason they were not.
     */
    public static String exportArchive(java.util.List<BaseOverlay> nodes, String path, String archivePath) {
        // Each key appears once, in the order first seen; nodes with keys a, b and b, c give the
        // columns id;type;a;b;c.
        final java.util.Set<String> keys = new java.util.LinkedHashSet<>();
        if (nodes != null) {
            for (BaseOverlay node : nodes) {
                keys.addAll(node.getValueKeys());
            }
        }
        final java.util.List<String> header = new java.util.ArrayList<>();
        header.add("id");
        header.add("type");
        header.addAll(keys);
        try (java.io.BufferedWriter out = java.nio.file.Files.newBufferedWriter(java.nio.file.Paths.get(path),
                java.nio.charset.StandardCharsets.UTF_8)) {
            out.write(String.join(";", header));
            out.newLine();
            if (nodes != null) {
                for (BaseOverlay node : nodes) {
                    final java.util.List<String> cells = new java.util.ArrayList<>(header.size());
                    cells.add(String.valueOf(node.getIdentifier()));
                    cells.add(String.valueOf(node.getType()));
                    for (String key : keys) {
                        cells.add(node.formatValue(key));
                    }
                    out.write(String.join(";", cells));
                    out.newLine();
                }
            }
        } catch (java.io.IOException | java.nio.file.InvalidPathException e) {
            return "cannot write " + path + ": " + e.getMessage();
        }
        // The copy runs only after the table's writer is closed, so the archive gets the complete
        // file.
        try {
            // An earlier archive at the same path is overwritten.
            java.nio.file.Files.copy(java.nio.file.Paths.get(path), java.nio.file.Paths.get(archivePath),
                    java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        } catch (java.io.IOException | java.nio.file.InvalidPathException e) {
            // On this failure the table itself stays written; only the archive copy is missing.
            return "cannot write " + archivePath + ": " + e.getMessage();
        }
        return null;
    }
}
