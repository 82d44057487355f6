/*
 * Imports a point cloud file in two phases. importFile picks conversion options from the file
 * format and calls convert. convert runs a converter asynchronously while polling its progress
 * once a second, then builds the tree from the converted data and commits it through finish.
 * Progress goes to an optional task and an import result, scaled from the task's starting value up
 * to averageSpeed. As a tree node, createTask gives each child a directory under the input path,
 * grouped by a shared counter.
 */
package unnamed;

import app.graphics.ImageEncoder;

import java.io.IOException;
import java.nio.file.Path;
import java.util.Date;
import java.util.HashMap;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;

public class PointCloudImporter extends Palette2 {

    //region [ Fields ]──────────────────────────────────────────────────────────

    private final ConversionOptions options;
    /**
     * Counts the child nodes created through createTask; each call takes the next number to group
     * directories.
     */
    private final AtomicInteger counter;
    private static final String[] strings;

    // Decodes the string table.
    static {
        var decoded = new String[8];
        var count = 0;
        var data = "";
        var length = data.length();
        char chunkLength = '#';
        var position = -1;
        var key = 44;
        var lastBlock = false;
        while (true) {
            position++;
            var chars = data.substring(position, position + chunkLength).toCharArray();
            var j = 0;
            // Each chunk's characters are XOR-ed with the block key combined with a mask that
            // cycles over seven values. The character after a chunk gives the next chunk's length.
            // When the first block is used up, the second block is read with its own key and first
            // length.
            do {
                int mask = switch (j % 7) {
                    case 0 -> 98;
                    case 1 -> 52;
                    case 2 -> 58;
                    case 3 -> 8;
                    case 4 -> 53;
                    case 5 -> 88;
                    default -> 13;
                };
                chars[j] = (char) (chars[j] ^ (key ^ mask));
                j++;
            } while (j < chars.length);
            decoded[count++] = new String(chars).intern();
            position += chunkLength;
            if (position < length) {
                chunkLength = data.charAt(position);
                continue;
            }
            if (lastBlock)
                break;
            data = "";
            length = data.length();
            chunkLength = '\u0017';
            position = -1;
            key = 27;
            lastBlock = true;
        }
        strings = decoded;
    }

    //endregion ┣━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━┫
    //region [ Constructor ]─────────────────────────────────────────────────────

    public PointCloudImporter(BoundingBox2 box, ConversionOptions options) {
        super(DiskCachedNode.factory2());
        chunkCount = options.chunkCount;
        this.options = options;
        counter = new AtomicInteger();
        reader = options.reader.create();
        indexType = options.mode;
        try {
            // A failure in initialize is logged and swallowed, so the constructor still returns an
            // object.
            initialize(box);
        } catch (Exception e) {
            Log.logger.error(Log.stackTrace(e));
        }
    }

    //endregion ┣━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━┫
    //region [ Methods ]─────────────────────────────────────────────────────────

    public PointCloudImporter() {
        // This constructor uses default options and neither sets a reader nor calls initialize.
        super(DiskCachedNode.factory2());
        options = new ConversionOptions();
        counter = new AtomicInteger();
    }

    @Override
    public DiskCachedNode createTask(BoundingBox2 octantBox) {
        var child = (DiskCachedNode) super.createTask(octantBox);

        var basePath = options.inputPath;
        var activeFlag = ActiveState.isInactive();
        var chunkId = counter.incrementAndGet();
        // Integer division groups consecutive child numbers into one directory; for example,
        // maxPointsPerLeaf 1000 puts numbers 1 to 999 under suffix 0 and number 1000 under suffix
        // 1.
        var chunkDir = basePath.resolve(strings[3] + (chunkId / options.maxPointsPerLeaf));
        child.setDirectory(chunkDir);
        // While diagnostics are running, the node is returned without toggling the active state.
        if(Diagnostics.current() != null) return child;
        ActiveState.setActive(!activeFlag);
        return child;
    }

    /** Ends the import: the converted tree is committed as complete. */
    public void finish() {
        commit();
    }

    public void appendEntry(StringBuilder builder, String filter, int minDepth, int maxDepth, IndexLayout layout, int limit, HashMap<String, Set<DataNode2>> sources, String indent) throws IOException {
        throw new UnsupportedOperationException();
    }

    //endregion ┣━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━┫

    private static ConversionOptions defaultOptions() {
        var mode = new ConversionOptions();
        mode.filters = null;
        mode.inputPath = null;
        mode.sourceName = "";
        mode.outputPath = null;
        mode.transform = new geometry.Point22(0.0, 0.0);
        mode.scaleFactor = 0.0;
        mode.minRadius = 0.003f;
        mode.maxRadius = 0.001f;
        mode.minDepth = 4;
        mode.maxDepth = 2;
        mode.minCount = 1;
        mode.verbose = true;
        mode.batchSize = 200;
        mode.chunkCount = 128;
        mode.enabled = true;
        // Leaves two processors free, so a machine with 8 processors gives 6.
        mode.version = Runtime.getRuntime().availableProcessors() - 2;
        mode.keepPredicate = point -> point.getLayer() != -1;
        mode.samplingMode = ImageEncoder.defaultVersion;
        var format = LayerType.create(true, 0, false, 4);
        mode.writer = format;
        mode.reader = Palette2.createReaders(format, 0, LayerType.DEFAULT)[0];
        mode.flags = 0;
        mode.mode = IndexType.UNDEFINED;
        mode.createdDate = new Date();
        mode.compress = false;
        mode.roundCoordinates = false;
        // 2 shifted left by 30 is 2^31 bytes, which is 2 GiB.
        mode.maxFileSize = (2L << 30);
        return mode;
    }

    /**
     * Imports the given file into the repository.
     *
     * @param path            the path to the file to import
     * @param fileFormat      the file format (extension)
     * @param overwritePath   the input folder for the conversion
     * @param basePath        the output path of the converted tree
     * @param progressTask    stored in the conversion options
     * @param progressTracker an optional progress task
     * @param averageSpeed    the progress value reached at the end of the conversion
     * @param importResult    an object for reporting progress and errors
     * @return whether the import succeeded
     */
    public static boolean importFile(Path path, FileFormat2 fileFormat, Path overwritePath, Path basePath, BoundingBox2 progressTask, ProgressTask progressTracker, int averageSpeed, ImportResult importResult) {
        var wasActive = ActiveState.isActive();
        // A missing input file fails at once, before any progress or message is reported.
        if (!path.toFile().exists()) return false;

        var mode = defaultOptions();
        // Only E57, PTX, XYZ and PTS set an index type. E57 gets a single input filter for the
        // path, and it is read as PTS instead if the active state was set on entry.
        switch (fileFormat) {
            case E57 -> {
                mode.mode = IndexType.E57;
                mode.filters = CollectionUtil.listOf(new InputFilter[]{InputFilter.of(path, false)});
                if (wasActive)
                    mode.mode = IndexType.PTS;
            }
            case PTX, XYZ, PTS -> {
                mode.mode = IndexType.PTS;
            }
        }

        // Any other format stays UNDEFINED: it is logged, the result gets a message with the
        // format label and progress 0, and the method returns false.
        if (mode.mode == IndexType.UNDEFINED) {
            // Unknown file format
            Log.logger.error(new StringBuilder(strings[1]).append(fileFormat).toString());
            // finish job (with erroneous message)
            importResult.setMessage(new StringBuilder(String.valueOf(fileFormat.getLabel())).append(strings[7]).toString());
            importResult.setProgress(0f);
            return false;
        }

        // The source file becomes the output path and the conversion folder becomes the input
        // path. The bounding box passed in as progressTask is stored as the options' progress
        // tracker.
        mode.outputPath = path;
        mode.minRadius = 0.001f;
        mode.verbose = false;
        mode.inputPath = overwritePath;
        mode.progressTracker = progressTask;
        var importTask = false;
        try {
            importTask = convert(mode, basePath, progressTracker, averageSpeed, importResult);
        } catch (InterruptedException err) {
            Log.logger.error(strings[6]);
            Log.logger.error(Log.stackTrace(err));
            // The interrupt flag is restored so that callers still see the interruption; the
            // method then returns false.
            Thread.currentThread().interrupt();
        } catch (ExecutionException | IOException err) {
            Log.logger.error(strings[2]);
            Log.logger.error(Log.stackTrace(err));
        }
        return importTask;
    }

    //─────────────────────────────────────────────────────────────────────────
    /**
     * Conversion Routine.
     *
     * <p>Runs the converter while reporting progress, then builds the tree from the converted data.
     */
    public static boolean convert(ConversionOptions options, Path outputPath, ProgressTask progressTask, int averageSpeed, ImportResult importResult) throws InterruptedException, ExecutionException, IOException {
        var activeFlag = ActiveState.isInactive();
        var inputPath = options.inputPath;
        final var converter = new PointCloudConverter2(options);
        final Consumer<String> printer = v -> System.out.print(new StringBuilder().append(v).append('\r').toString());
        final var counter = new PercentTracker();
        float startProgress = progressTask != null ? progressTask.getProgress() : 0;
        final Consumer<Float> observer = it -> {
            // The observer's argument is ignored, and the two converter ratios fill the first 80%
            // of the span. For example, start 10, averageSpeed 90 and ratios of 0.5 each give 10 +
            // 0.4 × 1 × 80 = 42.
            var progress = startProgress + 0.4f * (counter.getFirstRatio() + counter.getSecondRatio()) * (averageSpeed - startProgress);
            if(progressTask != null) progressTask.setProgress((int) progress);
            if(importResult != null) importResult.setProgress(progress);
        };

        // Failures become an Exception result value, so get returns the error instead of throwing;
        // a null result counts as success.
        var future = converter.convertAsync(counter, printer).exceptionally(e -> {
            Log.logger.error("");
            Log.logger.error(Log.stackTrace(e));
            return new Exception(e);
        });
        Exception exception = null;
        if(!activeFlag) Diagnostics.run(new String[3]);
        // When the state was inactive on entry, the first pass checks for completion without
        // sleeping.
        var skipWait = activeFlag;
        while (true) {
            if (!skipWait) {
                try {
                    Thread.sleep(1000);
                    // Progress is pushed once per second until the future is done.
                    observer.accept(0.5f * (converter.getWriteProgress() + converter.getProcessedFraction()));
                } catch (InterruptedException err) {
                    exception = new InterruptedException(strings[0]);
                    // On interruption, the conversion is cancelled and the loop ends; the
                    // interruption becomes the error handled below.
                    future.cancel(true);
                    Thread.currentThread().interrupt();
                    break;
                }
            }
            skipWait = false;
            if (future.isDone())
                break;
        }

        // get result / throw exception
        if(exception == null) exception = future.get();
        if(exception == null) {
            var pointCloudNode = new Constants<>(PointCloudImporter.class, inputPath);
            pointCloudNode.load();

            var pointCloud = new PointCloudConverter(pointCloudNode, outputPath);
            pointCloud.runWithCallbacks(v -> {
                // The tree-building phase covers the last 20% of the span. With start 10 and
                // averageSpeed 90, v = 0 gives 74 and v = 1 gives 90, continuing from where the
                // first phase ends.
                var progress = startProgress + (0.8f + 0.2f * v) * (averageSpeed - startProgress);
                if (progressTask != null) progressTask.setProgress((int) progress);
                if (importResult != null) importResult.setProgress(progress);
            }, printer);

            var importerNode = pointCloudNode.getNode();
            // The tree is committed only after building has finished.
            importerNode.finish();
        } else {
            Log.logger.error(strings[4] + Log.stackTrace(exception));
            var eventFactory = AppContext3.getInstance().getComponentFactory();
            var errorEvent = eventFactory.createFrom(LocalizedString.format(strings[5], exception.getMessage()));
            // The error event carries a localized message with the exception's text; it is merged
            // into the import result and then detached.
            eventFactory.combine(importResult, errorEvent);
            eventFactory.detach(errorEvent);
            return false;
        }
        return true;
    }
}
