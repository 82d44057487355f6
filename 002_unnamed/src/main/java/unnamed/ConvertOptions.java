package unnamed;

import app.core.ColorScale;
import geometry.Point22;

import java.nio.file.Path;
import java.util.Date;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Predicate;

/**
 * The settings of one point-cache conversion: where the points come from and go to, how the cache's tree is
 * built (cell size, spacing, depth) and how the run is carried out (threads, preloading, console output).
 */
public class ConvertOptions {

    /** The name of the cache. */
    public String name;

    /** The folder or file the points are read from. */
    public Path inputPath;

    /** The input files, each a range of a file; null when the input path alone is read. */
    public List<FileRange> inputFiles;

    /** The folder the cache is written to. */
    public Path outputPath;

    /** How the input is scanned. */
    public ConversionState scanMode = ConversionState.UNDEFINED;

    /** The layout of one point record as written. */
    public SizeProvider pointFormat;

    /** The codec a conversion task reads and writes its records with. */
    public SizeProvider recordFormat;

    /** The format version of the written cache. */
    public ColorScale formatVersion;

    /** Which points are kept. */
    public RecordFilter filter;

    /** Which input records are read. */
    public Predicate<PositionedColor> sourceFilter;

    /** The bounds of the cache; when not valid they are computed from the input. */
    public BoundingBox2 bounds;

    /** The origin the points are placed relative to. */
    public Point22 origin;

    /** The offset added to the points' height. */
    public double offset;

    /** The size of the cache's cells. */
    public int size;

    /** The number of cells of the tree's root along one side. */
    public int granularity;

    /** The smallest distance between two kept points. */
    public float spacing;

    /** The distance under which two points count as one. */
    public float tolerance;

    /**
     * divisions, margin and step have no default and stay 0 until they are set.
     */
    public int divisions;
    public int margin;
    public int step;

    /** The deepest level of the tree. */
    public int maxDepth;

    /** The largest size of one written data file, in bytes. */
    public long maxFileSize = 2L * (1 << 30);

    /** The largest number of threads the conversion uses. */
    public int maxThreads = Math.max(1, Runtime.getRuntime().availableProcessors() - 2);

    /** True to read the input ahead of converting it. */
    public boolean preload;

    /** True to adapt the cells' size to the points' density. */
    public boolean adaptive;

    /** When the conversion started. */
    public Date startDate = new Date();

    /** Where the conversion's messages go. */
    public Consumer<String> console = s -> {};

    /** The input sources with their flags; null when the input path alone is read. */
    public List<ConfigFlags> sources;

    /** The configuration text the conversion was started with. */
    public String configText = "";

    /** The rotation applied to the points about the origin, in degrees. */
    public double rotation;

    /** The smallest spacing of the tree's deepest level. */
    public float minSpacing;

    /** The number of parts a cell is split into per side. */
    public int splitCount = 2;

    /** The number of levels handled in one pass. */
    public int stepCount = 1;

    /** True to drop points that fall on an already kept point. */
    public boolean deduplicate;

    /** The number of points sampled per cell. */
    public int sampleLimit;

    /** Number of points handled in one block. */
    public int blockSize;

    /** The number of consecutive results that share one output file. */
    public int groupSize = 1;

    /** True to shift the points by the origin. */
    public boolean applyShift;

    /** Which items are converted. */
    public Predicate<Item> itemFilter = item -> true;

    /** The index of the first output file. */
    public int startIndex;

    /** True to add to an existing output instead of replacing it. */
    public boolean appendOutput;

    /** True to keep the temporary files after the conversion. */
    public boolean keepTemporary;

    /**
     * This is the same as assigning the public field. No range check is made, so a zero or
     * negative size passes through.
     */
    public void setSize(int size) {
        this.size = size;
    }
}
