/*
 * Holds the settings for one point conversion run, mostly as public mutable fields: input and
 * output paths, reader format, writer header, filters, index depth and fill limits, chunk sizes
 * and a logger. Callers set the fields directly. The only logic is a case-insensitive label table:
 * putLabel stores lowercased keys, and findLabel matches them by prefix and falls back to a
 * settable default. The default input path is built once in the static block, which runs before
 * any instance exists, so every new instance starts with it.
 */
package unnamed;

import app.graphics.FilterMode;
import app.graphics.FilterStrategy;
import app.graphics.ImageEncoder;
import app.graphics.RecordFilter;
import geometry.Point22;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Predicate;

public class ConversionOptions {

    public static final float TOLERANCE_COARSE = 0.003f;
    public static final float TOLERANCE_FINE = 0.001f;

    private static final int DEFAULT_MAX_POINTS = 2500;
    private static final String DEFAULT_PATH;

    public String sourceName;

    //Filepath details
    public Path inputPath = Paths.get(DEFAULT_PATH);
    public Path outputPath;

    public short flags = 0;
    public String outputName;
    private int defaultValue;
    private final Map<String, Integer> labelMap = new HashMap<>();
    /**
     * Stores the key lowercased, so lookups ignore case. Returns the previous value for that key,
     * or null when the key was new. It also returns null, storing nothing, when
     * CollectionUtil.isEmpty rejects the key.
     */
    public Integer putLabel(String key, int val){

        if(!CollectionUtil.isEmpty(key))
            return labelMap.put(key.toLowerCase(), val);
        return null;
    }
    /**
     * Matches by prefix rather than equality: with "class" stored as 2, "Classification" returns
     * 2. When several stored keys are prefixes, the first one in HashMap iteration order wins, and
     * that order is not tied to insertion order. No match or an empty key returns defaultValue,
     * which is 0 until setDefaultValue is called.
     */
    public int findLabel(String key){

        if(!CollectionUtil.isEmpty(key)) {
            for (java.util.Map.Entry<String, Integer> entry : labelMap.entrySet()) {
                if (key.toLowerCase().startsWith(entry.getKey()))
                    return entry.getValue();
            }
        }

        return defaultValue;
    }

    public Point22 transform;
    public BoundingBox2 progressTracker;

    public List<LabeledCode> labels;
    public double scaleFactor;
    public boolean verbose;
    public int version;
    public int numberOfOriginalPoints;

    public IndexType mode = IndexType.UNDEFINED;
    public Date createdDate = null;

    public boolean roundCoordinates = true;

    /** Input files to convert, each with its own filter; null for the input path alone. */
    public List<InputFilter> filters;

    /** Points a cell of the index holds before it is split. */
    public int fill = DEFAULT_MAX_POINTS;

    //FormatReader (Input)
    public PointFormat reader;

    //Format Properties (Output)
    public FormatHeader writer;

    //Filtering data
    public RecordFilter pointFilter = FilterMode.octreeFilterPointQuality;

    public Predicate<PositionedColor> keepPredicate = null;
    public FilterStrategy samplingMode = ImageEncoder.defaultVersion;

    //Multi-chunking data
    public long maxFileSize = 2l * (1 << 30);
    /**
     * 5L * (1 << 20) is 5,242,880 bytes. The long literal keeps the product in long arithmetic, as
     * with maxFileSize above, where 2l * 1,073,741,824 gives 2,147,483,648. An int-only 2 * (1 <<
     * 30) would overflow to -2,147,483,648.
     */
    public long maxChunkBytes = 5L * (1 << 20);

    //Point-creation
    public float minRadius;
    public float maxRadius;

    //Data regions
    public int minDepth;
    public int maxDepth;
    public int minCount;
    /**
     * Maximum value of children that a parent can have. Default is 2500.
     */
    public int maxPointsPerLeaf = DEFAULT_MAX_POINTS;
    public int batchSize = 500;

    public boolean compress = true;

    //Text logging
    public Consumer<String> messageLogger = (s) -> {};

    public int getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(int defaultValue) {
        this.defaultValue = defaultValue;
    }

    public int chunkCount = 200;

    public boolean enabled = true;

    static {
        // Decodes the packed default path string
        char[] chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++)
            chars[i] ^= 99 ^ keyAt(i);
        DEFAULT_PATH = new String(chars).intern();
    }

    /**
     * Returns the key for a character position from seven values that repeat, so positions 0, 7
     * and 14 share one key.
     */
    private static int keyAt(int index) {
        switch (index % 7) {
            case 0: return 116;
            case 1: return 126;
            case 2: return 111;
            case 3: return 58;
            case 4: return 95;
            case 5: return 69;
            default: return 87;
        }
    }
}
