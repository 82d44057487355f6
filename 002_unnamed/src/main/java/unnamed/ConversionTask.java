package unnamed;

import geometry.Point22;

import app.core.ImageCodec;

import java.io.IOException;
import java.nio.file.Path;
import java.util.Date;
import java.util.HashMap;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;

public class ConversionTask
        extends BaseTask {

    //<editor-fold desc="private fields">

    private final ConvertOptions options;

    private final AtomicInteger fileCounter;

    /** How the task's input is read. */
    private ConversionState sourceFormat = ConversionState.UNDEFINED;

    /** The codec of the records this task writes: its own copy of the options' codec. */
    private SizeProvider recordFormat;

    private static final String[] messages;

    //</editor-fold>

    static {
        String[] decoded = new String[8];
        int count = 0;
        String encoded = "";
        int encodedLength = ""
                .length();
        char chunkLength = '\u0006';
        int offset = -1;
        outer:
        while (true) {
            int key = 94;
            offset++;
            String chunk = encoded.substring(offset, offset + chunkLength);
            int pass = -1;
            while (true) {
                int currentPass = pass;
                int passCopy = pass;
                char[] chars = chunk.toCharArray();
                int charCount = chars.length;
                int charIndex = 0;
                int limit = charCount;
                char[] buffer = chars;
                int keyValue = key;
                int phase;
                if (charCount <= 1) {
                    phase = 0;
                } else {
                    phase = 1;
                }
                while (true) {
                    if (phase != 0) {
                        int limitSnapshot = limit;
                        char[] bufferSnapshot = buffer;
                        int keySnapshot = keyValue;
                        limit = limitSnapshot;
                        if (limitSnapshot <= charIndex) {
                            String value = new String(buffer).intern();
                            int limitCopy = limit;
                            switch (currentPass) {
                                case 0:
                                    decoded[count++] = value;
                                    if ((offset += chunkLength) < encodedLength) {
                                        chunkLength = encoded.charAt(offset);
                                        break;
                                    }
                                    messages = decoded;
                                    break outer;
                                default:
                                    decoded[count++] = value;
                                    if ((offset += chunkLength) < encodedLength) {
                                        chunkLength = encoded.charAt(offset);
                                        continue outer;
                                    }
                                    encoded = "";
                                    encodedLength = ""
                                            .length();
                                    chunkLength = '\u001c';
                                    offset = -1;
                                    break;
                            }
                            key = 94;
                            offset++;
                            chunk = encoded.substring(offset, offset + chunkLength);
                            pass = 0;
                            break;
                        }
                        phase = 0;
                        continue;
                    }
                    int mixKey = keyValue;
                    char[] target = buffer;
                    int targetIndex = charIndex;
                    while (true) {
                        char[] targetRef = target;
                        int slot = targetIndex;
                        int mixKeyCopy = mixKey;
                        char original = target[targetIndex];
                        int salt;
                        switch (charIndex % 7) {
                            case 0:
                                salt = 29;
                                break;
                            case 1:
                                salt = 37;
                                break;
                            case 2:
                                salt = 78;
                                break;
                            case 3:
                                salt = 19;
                                break;
                            case 4:
                                salt = 77;
                                break;
                            case 5:
                                salt = 77;
                                break;
                            default:
                                salt = 19;
                                break;
                        }
                        targetRef[slot] = (char) (original ^ (mixKeyCopy ^ salt));
                        charIndex++;
                        if (keyValue != 0) {
                            phase = 1;
                            break;
                        }
                        mixKey = keyValue;
                        target = buffer;
                        targetIndex = keyValue;
                    }
                }
            }
        }
    }

    //<editor-fold desc="Constructors">

    public ConversionTask(BoundingBox2 localBounds, ConvertOptions options) {

        super(TileEntry.createEmpty());
        blockSize = options.blockSize;

        this.options = options;
        fileCounter = new AtomicInteger(0);

        recordFormat = options.recordFormat.copy();
        sourceFormat = options.scanMode;

        try {

            applyBounds(localBounds);

        } catch (Exception e) {
            Log.LOGGER.error(Log.stackTraceOf(e));
        }
    }

    public ConversionTask() {
        super(TileEntry.createEmpty());
        this.options = new ConvertOptions();
        fileCounter = new AtomicInteger(0);
    }

    //</editor-fold>

    //<editor-fold desc="@Override methods">

    @Override
    public TileEntry produceResult(BoundingBox2 diskBounds) {

        // call the super method to produce a partial result
        TileEntry part = (TileEntry) super.produceResult(diskBounds);

        // the produced result is written to a file in the output directory,
        // several consecutive results share the same file index
        Path outPath = options.outputPath;
        int fileCount = fileCounter.incrementAndGet() / options.groupSize;

        Path inter = outPath.resolve(ConversionTask.messages[0] + fileCount);

        int[] ib = BusyGuard.getBuffer();

        try {
            part.writeTo(inter);
            if (Counter2.getFlag() == 0) {
                BusyGuard.setBuffer(new int[3]);
            }
        } catch (UnsupportedOperationException uoe) {
            throw uoe;
        }

        return part;
    }

    public void appendSegment(StringBuilder messageBuilder, String indentStr, int maxRecursion,
                              int depth, ScanFormat type, int maxEntriesPerFile,
                              HashMap<String, Set<TileNode>> audit, String digest) throws IOException {
        throw new UnsupportedOperationException();
    }
    //</editor-fold>

    /**
     * Creates a default set of conversion options.
     *
     * @return Set of default options.
     */
    private static ConvertOptions createDefaultOptions() {

        ConvertOptions options = new ConvertOptions();

        options.sources = null;

        options.outputPath = null;

        options.configText = "";
        options.inputPath = null;

        options.origin = new Point22(0.0, 0.0);
        options.rotation = 0;

        options.spacing = 0.003f;
        options.minSpacing = 0.001f;
        options.maxDepth = 4;
        options.splitCount = 2;
        options.stepCount = 1;

        options.deduplicate = true;
        options.sampleLimit = 200;
        options.blockSize = 128;

        options.applyShift = true;

        // number of threads per conversion process
        options.maxThreads = Runtime.getRuntime().availableProcessors() - 2;

        options.itemFilter = item -> {
            try {
                return item.getOwnerId() != -1;
            } catch (UnsupportedOperationException uoe) {
                throw uoe;
            }
        };

        options.formatVersion = ImageCodec.defaultFormatVersion;

        RecordList layout = PointFormats.createFormat(true, 0, false, 4);

        SizeProvider[] formats = FormatDefaults.resolve(layout, 0, PointFormats.OCTREE_CLASS);

        options.recordFormat = formats[0];
        options.pointFormat = formats[0];

        options.startIndex = 0;

        // the source format stays undefined until it is set explicitly
        options.scanMode = ConversionState.UNDEFINED;

        options.startDate = new Date();

        options.appendOutput = false;

        options.keepTemporary = false;

        options.maxFileSize = 2147483648L;

        return options;
    }

    /**
     * Converts the given input file into the output directory using a default set of options.
     *
     * @param inputPath       Path of the input file.
     * @param formatType      Format of the input file.
     * @param outputDirectory Path of the output directory.
     * @return {@code true} if the conversion succeeded.
     */
    public static boolean convertFile(Path inputPath, FileFormat2 formatType, Path outputDirectory, Path cache,
                                       BoundingBox2 bounds, BackgroundTask task, int targetProgress, DataSource2 dataSource) {

        int[] arr = BusyGuard.getBuffer();

        // just a simple check if the path points to an existing file
        if (!inputPath.toFile().exists()) {
            return false;
        }

        // create a default set of options
        ConvertOptions options = createDefaultOptions();

        switch (formatType) {
            case PTS:
            case XYZ:
            case PTX:
                options.scanMode = ConversionState.PTS;
                break;
            case E57:
                options.scanMode = ConversionState.E57;
                options.sources = CollectionUtil.toList(
                        new ConfigFlags[]{
                                ConfigFlags.fromPath(inputPath, false)
                        });
                if (arr != null) {
                    options.scanMode = ConversionState.PTS;
                }
                break;

            default:
                break;
        }

        if (options.scanMode == ConversionState.UNDEFINED) {
            Log.LOGGER.error(ConversionTask.messages[7] + formatType);
            dataSource.reportStatus(formatType.getLabel() + ConversionTask.messages[6]);
            dataSource.reportProgress(0.0f);
            return false;
        }
        // set input path
        options.inputPath = inputPath;
        options.spacing = 0.001f;

        options.deduplicate = false;
        options.outputPath = outputDirectory;
        options.bounds = bounds;

        // variable to remember the result of the conversion
        boolean isFine = false;

        try {
            isFine = runConversion(options, cache, task, targetProgress, dataSource);
        } catch (InterruptedException ie) {
            Log.LOGGER.error(ConversionTask.messages[4]);
            Log.LOGGER.error(Log.stackTraceOf(ie));
            Thread.currentThread().interrupt();
        } catch (ExecutionException | IOException ex) {
            Log.LOGGER.error(ConversionTask.messages[5]);
            Log.LOGGER.error(Log.stackTraceOf(ex));
        }

        return isFine;
    }


    /**
     * Runs the conversion described by the given options and processes its result.
     *
     * @param options ConvertOptions object holding the options for the conversion operation.
     * @return {@code true} if the conversion succeeded.
     */
    public static boolean runConversion(ConvertOptions options, Path cache, BackgroundTask task, int targetProgress, DataSource2 dataSource) throws InterruptedException,
            ExecutionException, IOException {

        int[] arr = BusyGuard.getBuffer();

        Path outputDirectory = options.outputPath;

        PointCache pc = new PointCache(options);

        Consumer<String> reporter = x -> System.out.print(x + "\r"); // print to System out by default
        ValueTracker tracker = new ValueTracker(); // progress tracker to be updated by the conversion job

        // determine the initial value for the progress of the background task
        float s1 = task != null ? task.getProgress() : 0;

        // update function applied periodically for the given Task object and the data source
        Consumer<Float> procFunc = progress -> {

            float prog = s1 + 0.4f * (tracker.getFirstValue() + tracker.getSecondValue()) * (targetProgress - s1);

            if (task != null) {
                task.setProgress((int) prog);
            }

            if (dataSource != null) {
                dataSource.reportProgress(prog);
            }
        };

        CompletableFuture<Exception> fut = pc.runAsync(tracker, reporter).exceptionally(e -> {
            Log.LOGGER.error("");
            Log.LOGGER.error(Log.stackTraceOf(e));
            return new Exception(e);
        });

        // poll the conversion job and report its progress until it is done
        Exception state = null;
        boolean isDone = false;
        if (arr != null) {
            Counter2.setCount(Counter2.getCount() + 1);
        } else {
            isDone = fut.isDone();
        }
        while (!isDone) {
            try {
                Thread.sleep(1000);
                procFunc.accept((pc.getProgressPercent() + pc.getRatePercent()) / 2.0f);
            } catch (InterruptedException e) {
                state = new InterruptedException(ConversionTask.messages[3]);
                fut.cancel(true);
                Thread.currentThread().interrupt();
                break;
            }
            isDone = fut.isDone();
        }

        if (state == null) {
            state = fut.get();
        }

        if (state != null) {
            Log.LOGGER.error(ConversionTask.messages[1] + Log.stackTraceOf(state));
            ElementFactory factory = AppContext2.getInstance().getElementFactory();
            ActionResult ar = factory.create(LocalizedMessage.format(ConversionTask.messages[2], state.getMessage()));
            factory.attach(ar);
            factory.setVisible(ar, true);

            return false;
        } else {
            Job<ConversionTask> job = new Job<ConversionTask>(ConversionTask.class, outputDirectory);
            job.load();
            PointCloudTool aligner = new PointCloudTool(job, cache);
            aligner.run(p -> {
                float prog = s1 + (0.8f + 0.2f * p) * (targetProgress - s1);
                if (task != null) {
                    task.setProgress((int) prog);
                }

                if (dataSource != null) {
                    dataSource.reportProgress(prog);
                }

            }, reporter);
            job.getResult()
                    .complete();
            return true;
        }
    }
}
