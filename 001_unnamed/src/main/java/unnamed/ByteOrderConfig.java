package unnamed;

import geometry.AffineTransform2D;

import java.io.File;
import java.io.IOException;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Settings of the binary point files: their byte order, and the reading of numbers from their
 * XML descriptions. The shared flag counts what the readers report.
 * <p>
 * An instance is one opened point file (the layout of an ASTM E57 file): its header, and the
 * data sets that its XML section describes, each found by its guid or name.
 */
public final class ByteOrderConfig {

    /** Byte order of the binary files. */
    public static final ByteOrder BYTE_ORDER = ByteOrder.LITTLE_ENDIAN;

    /** Byte order of the binary files. */
    public static final ByteOrder byteOrder = BYTE_ORDER;

    /**
     * Starts at 0, meaning clear. getFlag, getFlagValue, controlFlag, channelFlag and mode all
     * read this one value, and inverseControlFlag reads its opposite.
     */
    private static int flag;

    /** The value of {@link #parseFlag()}; kept apart from the flag, whose other readers need 0. */
    private static int parseFlag = 1;

    /** Samples read at a time when a data set is iterated. */
    public static final int defaultBlockCount = 1024;

    /** Render mode of a data set when none is asked for. */
    public static final int defaultMode = 0;

    /** Read mode: every binary packet must be a data packet. */
    public static final int READ_STRICT = 0;

    /** Read mode: index and empty packets between the data packets are skipped. */
    public static final int READ_LENIENT = 1;

    /** How the data of the file is read. */
    public static final class Settings {
        /** {@link #READ_STRICT} or {@link #READ_LENIENT} */
        public int readMode = READ_STRICT;
    }

    /** The file read. */
    public final File file;

    /** The header at its start. */
    final FileHeader header;

    /**
     * load sets the read mode through the constructor, but the field stays public and mutable
     * afterwards.
     */
    public final Settings settings = new Settings();

    /**
     * Every data set with points, in the order of the data3D vector, including those whose name or
     * guid repeats an earlier one.
     */
    private final List<Panel> panels = new ArrayList<>();
    /**
     * Maps both the name and the guid to a data set. It is a LinkedHashMap, so keys iterate in the
     * order they were first added.
     */
    private final Map<String, Panel> byKey = new LinkedHashMap<>();

    private ByteOrderConfig() {
        this.file = null;
        this.header = null;
    }

    private ByteOrderConfig(File file, FileHeader header, int readMode) {
        this.file = file;
        this.header = header;
        this.settings.readMode = readMode;
    }

    /**
     * Opens the point file and reads the data sets its XML section lists; lenient reading skips
     * the index and empty packets of the binary sections. Null (the failure logged) if the file
     * cannot be read or has no valid header or XML.
     */
    public static ByteOrderConfig load(File file, boolean lenient) {
        // Runtime failures are caught as well, so a malformed XML value also gives null and a log
        // line rather than an exception.
        try {
            FileHeader header = FileChecksum.readHeader(file);
            Document xml = FileChecksum.parseXml(FileChecksum.readDataSection(file, header));
            // A file with a readable header but no XML counts as a failure like any other.
            if (xml == null) {
                throw new IOException("no XML section in " + file);
            }
            ByteOrderConfig config = new ByteOrderConfig(file, header, lenient ? READ_LENIENT : READ_STRICT);
            config.readDataSets(xml.getDocumentElement());
            return config;
        } catch (IOException | RuntimeException e) {
            Log.logger.warn("Cannot read " + file + ": " + e.getMessage());
            return null;
        }
    }

    /** Reads each child of the root's data3D vector that has points into a data set. */
    private void readDataSets(Element root) throws IOException {
        Element data3D = child(root, "data3D");
        if (data3D == null) {
            return;
        }
        // Counts every child of data3D, including those without points, so a path keeps the
        // child's position. If the child at 1 has no points, the next is still "/data3D/2".
        int index = 0;
        for (Element scan : children(data3D)) {
            Element points = child(scan, "points");
            if (points != null) {
                String basePath = "/data3D/" + index;
                Element nameElement = child(scan, "name");
                // A data set without a name element is keyed by its path instead.
                String name = nameElement != null ? nameElement.getTextContent().trim() : basePath;
                Panel panel = new Panel(this, points, scan, basePath, name);
                panels.add(panel);
                // putIfAbsent keeps the first data set for a repeated name or guid. Later ones are
                // reachable only through entries().
                byKey.putIfAbsent(name, panel);
                Element guid = child(scan, "guid");
                if (guid != null) {
                    byKey.putIfAbsent(guid.getTextContent().trim(), panel);
                }
            }
            index++;
        }
    }

    private static List<Element> children(Element parent) {
        List<Element> result = new ArrayList<>();
        NodeList nodes = parent.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            Node node = nodes.item(i);
            // Skips whitespace text, comments and other non-element nodes between elements.
            if (node.getNodeType() == Node.ELEMENT_NODE) {
                result.add((Element) node);
            }
        }
        return result;
    }

    private static Element child(Element parent, String name) {
        for (Element e : children(parent)) {
            // Matches the qualified tag or the local name, so a prefixed element is also found in
            // a namespace-aware document. The first match wins.
            if (name.equals(e.getTagName()) || name.equals(e.getLocalName())) {
                return e;
            }
        }
        return null;
    }

    /** The file the binary sections are read from. */
    public File getInput() {
        return file;
    }

    /** The page size of the file: the distance between checksums. */
    public int pageSize() {
        // Narrowed to int, so the offset must fit in an int.
        return (int) header.checksumOffset;
    }

    /** The length of the file in bytes. */
    public long sizeBytes() {
        return header != null ? header.length : file.length();
    }

    /** The data sets of the file, in the order of its XML section. */
    public List<Panel> entries() {
        return Collections.unmodifiableList(panels);
    }

    /** The data set of the given guid or name, or null. */
    public Panel getInfo(String key) {
        return byKey.get(key);
    }

    /**
     * The 2D transform whose linear part is the matrix (a b / c d), row by row, without
     * translation.
     * @throws IOException if the values are not numbers or the matrix cannot be inverted
     */
    public static AffineTransform2D createTransform(float a, float b, float c, float d) throws IOException {
        // Computed in double so the float products neither overflow nor underflow. With a = d =
        // 1e20f, a * d is infinite in float but 1e40 in double.
        double det = (double) a * d - (double) b * c;
        // A NaN or infinite entry makes det NaN or infinite, so it is rejected along with a
        // singular matrix.
        if (Double.isNaN(det) || Double.isInfinite(det) || det == 0.0) {
            throw new IOException("not an invertible transform: " + a + " " + b + " " + c + " " + d);
        }
        AffineTransform2D t = new AffineTransform2D();
        t.m00 = a;
        t.m01 = b;
        t.m10 = c;
        t.m11 = d;
        return t;
    }

    // Numbers from XML text

    /**
     * The number in text. A missing or malformed number is an error naming path if required is
     * set; otherwise it is logged and gives NaN.
     */
    public static double parseDouble(String text, String path, boolean required) {
        if (text != null) {
            try {
                // Trimmed so the whitespace around XML text content still parses.
                return Double.parseDouble(text.trim());
            } catch (NumberFormatException e) {
                // reported below
            }
        }
        if (required) {
            throw new IllegalArgumentException("not a number at " + path + ": " + text);
        }
        Log.logger.warn("not a number at " + path + ": " + text);
        return Double.NaN;
    }

    /** The number in text: a Long when it is a whole number, else a Double (see parseDouble). */
    public static Number parseValue(String text, String path, boolean required) {
        if (text != null) {
            try {
                // "12" gives the Long 12. "12.0" and "1e3" fail here and are read as a Double.
                return Long.parseLong(text.trim());
            } catch (NumberFormatException e) {
                // not whole: read as a double below
            }
        }
        return parseDouble(text, path, required);
    }

    /** The byte offset in text: a whole number (see parseValue); -1 when it is missing and not required. */
    public static long parseOffset(String text, String path, boolean required) {
        Number value = parseValue(text, path, required);
        if (value instanceof Long whole) {
            return whole;
        }
        // A fractional offset is truncated, so "12.7" gives 12. The NaN of a missing, optional
        // value gives -1.
        return Double.isNaN(value.doubleValue()) ? -1L : (long) value.doubleValue();
    }

    public static float parseFloat(String text, String path, boolean required) {
        return (float) parseDouble(text, path, required);
    }

    /**
     * Bits needed to store every value from offset to offset + stride: those of the largest
     * magnitude, plus a sign bit if a value is negative; at least 1.
     */
    public static int computeBits(long offset, long stride) {
        // Example: offset -5 and stride 10 give end 5 and magnitude 5, which is 3 bits, plus a
        // sign bit, so 4. Offset 0 and stride 0 give 0 bits, raised to 1.
        long end = offset + stride;
        long magnitude = Math.max(Math.abs(offset), Math.abs(end));
        int bits = 64 - Long.numberOfLeadingZeros(magnitude);
        if (offset < 0 || end < 0) {
            bits++;
        }
        // Clamped to 1..64 even when the sum or Math.abs overflows a long.
        return Math.max(1, Math.min(64, bits));
    }

    // The shared flag

    public static int getFlag() {
        return flag;
    }

    public static void setFlag(int value) {
        flag = value;
    }

    public static int getFlagValue() {
        return flag;
    }

    /** 1 when the shared flag is clear, 0 when it is set. */
    public static int inverseControlFlag() {
        return flag == 0 ? 1 : 0;
    }

    public static int controlFlag() {
        return flag;
    }

    /** Non-zero by default: the panel parser then checks its bounds first and a match claims only its own slot. */
    public static int parseFlag() {
        return parseFlag;
    }

    public static void setParseFlag(int value) {
        parseFlag = value;
    }

    public static int channelFlag() {
        return flag;
    }

    public static int mode() {
        return flag;
    }
}
