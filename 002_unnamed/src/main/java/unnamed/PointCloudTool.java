/*
 * Converts a scanned source job into a point-cloud target job, from the command line or through
 * run. Each constructor first calls setup, which records the source task, creates the target
 * directory if needed and rejects a target without room for the estimated output, then builds a
 * new target store or adopts the given job as target. run calls init to fix the total work,
 * callbacks and start time, then processLevels to traverse and build the levels, then releases the
 * source. Messages and default paths come from a string table filled by the static block.
 */
package unnamed;

import annotations.NonNull;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.function.Consumer;

public class PointCloudTool {
  
  protected static final Path appDir;
  protected static final Path defaultOutputDir;
  /**
   * Bytes that must stay free beyond the estimated output size in the space check of setup.
   */
  protected static final long MIN_FREE_SPACE = 419430400L;

  protected BaseTask source;
  
  protected Job<ConversionTask> sourceStore;
  protected Job<ConversionTask> targetStore;
  
  protected ConvertOptions options;
  
  protected DataOutputStream output;
  
  @Deprecated
  protected PrintWriter writer;
  
  private long startTime;
  long totalWork = 0L;
  /**
   * No-op listener and debug logger keep both callbacks non-null until init replaces them.
   */
  Consumer<Float> progressListener = v -> {};
  Consumer<String> logger = Log.logger::debug;

  public long getStartTime() {
    return startTime;
  }

  public float getProgress() {
    return targetStore.getProgress();
  }
  
  /**
   * True while a conversion is in progress.
   */
  private boolean running = false;
  private static final String[] strings;

  public boolean isRunning() {
    return running;
  }

  public PointCloudTool(
      Job<? extends BaseTask> source, Path targetPath) throws IOException {
    // Generic types are erased, so the element type recorded in the job is checked before the
    // unchecked cast.
    if (source.elementType == ConversionTask.class) {
      sourceStore = (Job<ConversionTask>) source;
    }
    setup(source.getRoot(), targetPath);
    targetStore = createTargetStore(targetPath, sourceStore);
  }

  public PointCloudTool(Job<ConversionTask> source, 
      BaseTask target) throws IOException {
    setup(target, source.getPath());
    targetStore = source;
    targetStore.prepare();
  }
  
  private void setup(@NonNull BaseTask source, Path targetPath) 
      throws IOException {
    this.source = source;
    TileNode rootNode = this.source.getRootNode();
    // Free space is read before the directory is created, from the root of the target path.
    long freeSpace = targetPath.getRoot().toFile().getFreeSpace();
    File file = targetPath.toFile();
    if (!file.exists()) {
      if (!file.mkdirs()) {
        throw new IOException(strings[4] + file);
      }
    }
    if (!file.isDirectory()) {
      throw new IllegalArgumentException(strings[20]);
    }
    // Example: 1,000,000 items of 16 bytes give 16,000,000; 1.01 times that plus MIN_FREE_SPACE is
    // 435,590,400, so less free space than that is rejected.
    long estimatedOutputSize = rootNode.getCount() * rootNode.getItemSize();
    float limitedSize = 1.01f * estimatedOutputSize + MIN_FREE_SPACE;
    if (freeSpace < limitedSize) {
      throw new IllegalArgumentException(strings[15]);
    }
  }
  
  private Job<ConversionTask> createTargetStore(Path targetPath,
      Job<ConversionTask> f) {
    Job<ConversionTask> target = new Job<ConversionTask>(
        ConversionTask.class,
        null, FormatFilter.FORMAT_POINT_CLOUD_DEFAULT, targetPath, f);
    // The new target copies settings and transform from f and takes its bounds from the source
    // extent before prepare; configure then uses the transform just applied.
    target.apply(f.getSettings());
    target.apply(f.getTransform());
    target.bounds = BoundingBox2.of(
        source.getExtent(false));
    target.prepare();
    target.configure(target.getTransform(), source.getReference(), TreeClass.OCTREE_CLASS);
    return target;
  }

  /**
   * Main method to be run as application.
   * @param args command line input (search path, output path)
   */
  public static void main(String[] args) {
    File[] paths = null;
    Path searchPath = null;
    if (args.length >= 1) {
      searchPath = Paths.get(args[0]);
    }
    if (searchPath == null || !searchPath.toFile().exists()) {
      searchPath = appDir;
    }
    Path inDir = searchPath;
    FormatFilter filter = FormatFilter.FORMAT_POINT_CLOUD_DEFAULT;
    paths = new File[] {inDir.resolve(filter.getSubdirectory()).toFile()};
    if (paths.length == 0) {
      return;
    }
    String message = inDir + strings[19];
    Log.logger.info(message);
  
    Path outputPath = null;

    // Get output path arguments
    if (args.length >= 2) {
      outputPath = Paths.get(args[1]);
    }
    // A missing output argument, or a path that does not exist yet, uses defaultOutputDir instead
    // of creating that path.
    if (outputPath == null || !outputPath.toFile().exists()) {
      outputPath = defaultOutputDir;
    }
    Log.logger.info(strings[14] + outputPath);
    if (!FileUtils2.checkDirectory(outputPath, true)) {
      return;
    }
    
    NullProgressListener progress = new NullProgressListener();
    try {
      // target is created by tool
      Job<ConversionTask> source = new Job<ConversionTask>(
          ConversionTask.class, inDir);
      // The scan runs before construction, whose setup reads the root node's count and item size.
      source.scan();
      
      // Convert source items
      new PointCloudTool(source, outputPath).run(
          progress, System.out::println);
    } catch (IOException e) {
      Log.logger.error(Log.stackTrace(e));
    }
  }
  
  public boolean start4() {
    // Null callbacks make init install a no-op listener and a System.out logger.
    return run(null, null);
  }
  
  /**
   * Returns true whatever processLevels returns; exceptions there are logged, not passed on.
   */
  public boolean run(Consumer<Float> progressListener, Consumer<String> logger) {
    init(progressListener, logger);
    processLevels();
    source.release();
    return true;
  }
  
  /**
   * @param logger  may be null
   */
  private void init(Consumer<Float> progressListener, Consumer<String> logger) {
    TileNode sourceRoot = source.getRootNode();
    totalWork = sourceRoot.getCount() * targetStore.
        getEntry(sourceRoot.getLevel()).getCount();
    if (progressListener == null) {
      progressListener = v -> {};
    }
    this.progressListener = progressListener;
    if (logger == null) {
      logger = System.out::println;
    }
    this.logger = logger;
    
    this.startTime = System.currentTimeMillis();
    
    running = true;
  }
  
  private boolean exportResult() {
    try {
      targetStore.write(new FileOutputStream(
          targetStore.getPath().resolve(strings[5]).toFile()), progressListener);
    } catch (IOException e1) {
      Log.logger.error(Log.stackTrace(e1));
      return false;
    }
    try (ProgressWriter progressWriter = new ProgressWriter(this)) {
      new Thread(() -> {
        // reports once more after the run has ended
        boolean active = true;
        while (active) {
          active = isRunning();
          targetStore.setProgress(progressWriter.getProgress());
          System.out.println(String.format(
              strings[1] + DateUtil.formatMillisDuration(
                  startTime), targetStore.getProgress()));
          try {
            Thread.sleep(1000);
          } catch (InterruptedException e) {
            Log.logger.debug(Log.stackTrace(e));
          }
        }
      }).start();
      source.getRootNode().traverse(TraversalOrder.LEVEL_BY_LEVEL, progressWriter);
      // Clearing running here, after the first traversal, ends the monitor thread's loop.
      running  = false;
      targetStore.setProgress(progressWriter.getProgress());
      
      String durationString = DateUtil.formatMillisDuration(startTime);
      System.out.println(strings[12]);
      Log.logger.info(strings[7] +durationString);
      System.out.println(strings[18]);
      System.out.println(strings[0]);
      
      source.getRootNode().traverse(TraversalOrder.LEVEL_BY_LEVEL, progressWriter);
    } catch (IOException e) {
      Log.logger.error(Log.stackTrace(e));
    }
    
    return true;
  }
  
  private boolean processLevels() {
    try (Traversal traversal = new Traversal(this)) {
      targetStore.open();
      // An empty target store means the source is traversed; otherwise the target's own root is.
      BaseTask root = targetStore.isEmpty() ? source : targetStore
          .getRoot();
      root.getRootNode().traverse(TraversalOrder.DEPTH_FIRST, traversal);
      if (targetStore.hasLevels()) {
        // maxLevel takes the store's current level as the number of levels to process.
        targetStore.maxLevel = targetStore.level;
        logger.accept(strings[11] + targetStore.maxLevel + strings[8]);
        // Example: maxLevel 3 processes levels 0, 1 and 2, setting progress to about 33.3, 66.7
        // and 100, then at 3 finishes the levels and saves.
        for (short newLevel = 0;; newLevel++) {
          if (newLevel >= targetStore.maxLevel) {
            targetStore.finishLevels();
            targetStore.save();
            logger.accept(strings[17]);
            break;
          }
          logger.accept(strings[10] + (newLevel + 1) + "" + targetStore.maxLevel);
          targetStore.level = newLevel;
          traversal.processLevel(newLevel);
          // The float operand avoids integer division, so progress is a percentage from 0 to 100.
          targetStore.setProgress((newLevel + 1.0f) / targetStore.maxLevel
              * 100f);
        }
        return true;
      }
    } catch (Exception e) {
      // Any exception is logged and reported as true; the finally clears running on every path.
      Log.logger.error(Log.stackTrace(e));
      return true;
    } finally {
      running = false;
    }
    return false;
  }
  
  static {
    // Decodes the XOR-encoded string table, stored as two blocks of
    // length-prefixed parts with a different key each.
    String[] table = new String[21];
    int index = 0;
    String data = "";
    int dataLength = "".length();
    char partLength = 'W';
    // Starting at -1 lets the increment below step over the length char before each part, landing
    // on 0 for the first part.
    int position = -1;
    int key = 30;
    boolean secondBlock = false;
    while (true) {
      position++;
      char[] chars = data.substring(position, position + partLength).toCharArray();
      int j = 0;
      do {
        int mask;
        switch (j % 7) {
        case 0:
          mask = 105;
          break;
        case 1:
          mask = 52;
          break;
        case 2:
          mask = 53;
          break;
        case 3:
          mask = 17;
          break;
        case 4:
          mask = 39;
          break;
        case 5:
          mask = 30;
          break;
        default:
          mask = 49;
          break;
        }
        chars[j] = (char) (chars[j] ^ (key ^ mask));
        j++;
      } while (j < chars.length);
      table[index++] = new String(chars).intern();
      // position now sits on the next part's length char, which the next pass skips; when the
      // block is used up, the second block is set up with its own first length and key, and the
      // loop ends after it.
      if ((position += partLength) < dataLength) {
        partLength = data.charAt(position);
        continue;
      }
      if (secondBlock) {
        break;
      }
      data = "";
      dataLength = "".length();
      partLength = '\u001c';
      position = -1;
      key = 5;
      secondBlock = true;
    }
    strings = table;
    // Both paths are built only after strings is assigned, since they read entries from the table;
    // appDir also reads an environment variable named by one entry.
    appDir = Paths.get(System.getenv(strings[6]), strings[2], strings[3]);
    defaultOutputDir = Paths.get(
        strings[16], strings[9], strings[13]);
  }
}
