package unnamed;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Writes the header of a conversion's cache: a text of {@code key=value} lines with the bounds of the tree, the
 * points a tile holds, the layout of the tiles' files, the spacing of the points, then the header's own values.
 */
public final class HeaderWriter {

    private HeaderWriter() {
    }

    /**
     * Writes the header to the stream and closes it.
     *
     * @param bounds      the bounds of the tree
     * @param out         where the header goes
     * @param granularity points a tile holds
     * @param layout      the layout of the tiles' files
     * @param settings    the settings of the conversion, may be null
     * @param header      further values, may be null
     */
    public static void write(BoundingBox2 bounds, OutputStream out, int granularity, ScanFormat layout,
            ConvertOptions settings, Header header) throws IOException {
        // Closing the writer also closes the caller's stream, even when writing fails.
        try (PrintWriter writer = new PrintWriter(new OutputStreamWriter(out, StandardCharsets.UTF_8))) {
            // Without bounds, the min and max lines are left out altogether.
            if (bounds != null) {
                writer.println("min=" + bounds.getMin().x + " " + bounds.getMin().y + " " + bounds.getMin().z);
                writer.println("max=" + bounds.getMax().x + " " + bounds.getMax().y + " " + bounds.getMax().z);
            }
            writer.println("granularity=" + granularity);
            writer.println("layout=" + layout);
            if (settings != null) {
                writer.println("spacing=" + settings.spacing);
                writer.println("maxDepth=" + settings.maxDepth);
            }
            if (header != null) {
                for (Map.Entry<String, Object> value : header.getValues().entrySet()) {
                    // Values are written as text, so a null value comes out as "null"; keys and
                    // values are not escaped.
                    writer.println(value.getKey() + "=" + value.getValue());
                }
            }
            // PrintWriter never throws on a failed write; checkError flushes and reports the
            // failure, which becomes an IOException here.
            if (writer.checkError()) {
                throw new IOException("the header could not be written");
            }
        }
    }
}
