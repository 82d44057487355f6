/*
 * Provides the shared loading machinery for text and binary scene loaders built on the Java 3D
 * LoaderBase. A public load, loadFileIfNeeded or loadBytes call opens the source and records
 * naming state (sourceFile, baseName, parentDir). It then takes one of three paths: a tokenizer
 * loop that calls the overridable parseRecord for each word token, a line loop that calls
 * processLine for each line, or a whole-file byte read passed to parseBinary. All paths share the
 * loaded flag, and once it is set every later load entry point returns without reading. Progress
 * flows from totalSize through notifyProgress to the listener, and messages are built from a
 * static string table filled when the class is initialised.
 */
package unnamed;

import annotations.NonNull;
import annotations.Nullable2;
import geometry.Matrix4dExt;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StreamTokenizer;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.function.BiConsumer;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;
import org.jogamp.java3d.loaders.IncorrectFormatException;
import org.jogamp.java3d.loaders.Loader;
import org.jogamp.java3d.loaders.LoaderBase;
import org.jogamp.java3d.loaders.ParsingErrorException;
import org.jogamp.java3d.loaders.Scene;

/**
 * Subclasses supply the format by overriding parseRecord, processLine or parseBinary, plus the
 * hooks onLoadStart and onLoadComplete. The base versions do nothing or return null or 0.
 */
public abstract class AbstractSceneLoader extends LoaderBase implements Loader
{
    protected static final boolean enabled = true;

    /**
     * Default listener that ignores progress; setProgressListener falls back to it when given
     * null.
     */
    public static final BiConsumer<Long, Long> noopProgress = (a, b) -> {
    };

    /**
     * Set once from entry 4 of the string table built in the static initializer at the end of the
     * class.
     */
    public static final String loaderTag;

    public String getSourcePath()
    {
        return sourcePath;
    }

    public String getResourceName()
    {
        return resourceName;
    }

    /** The root of the loaded hierarchy: a SceneNode2, or a TreeNode4 for the plant-hierarchy loaders. */
    public abstract Object createContext();
    
    /**
     * Expected input size in bytes: the file length, 0 for a missing file, or the stream's
     * available() estimate for URLs. parseTokens uses it to choose the progress interval and
     * passes it to notifyProgress as the total.
     */
    private long totalSize;

    /**
     * Each constructor leaves both settings and reporter non-null: a null or absent argument is
     * replaced by SimpleLogger.INSTANCE or DefaultLogger.INSTANCE respectively.
     */
    public AbstractSceneLoader() {
        this(SimpleLogger.INSTANCE);
    }

    public AbstractSceneLoader(@Nullable2 DataSource2 settings) {
        this.settings = settings == null ? SimpleLogger.INSTANCE : settings;
        this.reporter = DefaultLogger.INSTANCE;
    }

    public AbstractSceneLoader(@Nullable2 ImportResult reporter) {
        this.settings = SimpleLogger.INSTANCE;
        this.reporter = reporter == null ? DefaultLogger.INSTANCE : reporter;
    }

    /** Where the loaders that report as import jobs send their messages. */
    @NonNull
    protected final ImportResult reporter;

    @NonNull
    public ImportResult getReporter() {
        return reporter;
    }

    protected String sourcePath = "";
    protected String resourceName = "";
    protected Matrix4dExt owner = null;

    @NonNull
    protected final DataSource2 settings;

    public void setOwner(Matrix4dExt owner) {
        this.owner = owner;
    }

    public Matrix4dExt getOwner() {
        return owner;
    }

    /**
     * Reports progress as bytes read over bytes read plus bytes still available, and only when the
     * whole-percent value changes. Example: 400 bytes counted and 600 available give a total of
     * 1000 and 40.0 percent. If state already holds 40 nothing happens; otherwise state becomes
     * 40, settings gets 40.0 and the consumer gets (400, 1000).
     */
    public static void updateProgress(@NonNull CountingDataInputStream stream, ProgressState state,
            BiConsumer<Long, Long> consumer, DataSource2 settings) {
        int available = 0;
        try {
            available = stream.available();
        } catch (IOException e) {
            Log.logger.error(strings[27]);
            Log.logger.error(Log.stackTrace(e));
        }
        // With nothing left to read, or when available() failed and was logged, return without
        // reporting; because of this, 100 percent is never reported from here.
        if (available == 0) {
            return;
        }
        long bytesRead = stream.getCountingStream().getByteCount();
        long total = available + bytesRead;
        float percent = 100.0F * bytesRead / total;
        // Comparing the floored value limits reports to one per whole percent.
        if (Math.floor(percent) == state.getPercent()) {
            return;
        }
        state.setPercent((int) Math.floor(percent));
        if (settings != null) {
            settings.reportProgress(Float.valueOf(percent));
        }
        if (consumer != null) {
            consumer.accept(bytesRead, total);
        }
    }

    /**
     * Records the file's length as totalSize, or 0 when the file does not exist, so that progress
     * can be scaled before parsing starts.
     */
    public void measureFile(File file) {
        try {
            if (file.exists()) {
                setTotalSize(file.length());
            } else {
                setTotalSize(0);
            }
        } catch (IncorrectFormatException e) {
            throw wrapException(e);
        }
    }

    protected void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }

    public void onLoadComplete() {

    }

    @NonNull
    public DataSource2 getSettings() {
        return settings;
    }

    /**
     * Set when a load path finishes, including after failures that the path only logs. Once true,
     * the public load methods skip reading.
     */
    public boolean loaded = false;

    /**
     * Directory containing the source file, set by each of the file-based load paths.
     */
    protected File parentDir;// of scene
    protected File sourceFile = null;
    /**
     * File name without extension, taken from basePath when LoaderBase has one and otherwise from
     * the loaded file.
     */
    protected String baseName = null;
    protected int lineCount = 0;
    protected int mode = 0;

    /**
     * Counts word-token records in parseTokens, where it is not reset, and line indexes in
     * readLines, where it restarts at 0. parseTokens uses it to pace progress reports.
     */
    protected int lineIndex = 0;
    /**
     * Checked after each token is read in parseTokens; once true, the loop ends without an error.
     */
    protected boolean cancelled = false;

    @Nullable2
    protected ModelContext context;

    @NonNull
    protected Settings3 options = new Settings3();

    /**
     * Holds a new Settings3 built from the argument, so the held object is not the caller's
     * instance.
     */
    public void setOptions(@NonNull Settings3 options) {
        this.options = new Settings3(options);
    }

    public Settings3 getOptions() {
        return options;
    }

    protected PropertyMap registry = new PropertyMap();

    public PropertyMap getRegistry() {
        return registry;
    }

    protected BiConsumer<Long, Long> progressListener = noopProgress;
    /**
     * Shared by all loader instances; the static initializer resets it to null.
     */
    private static String currentPath;
    private static boolean verbose = true;

    private void loadFromFile(File file) throws FileNotFoundException,
            IncorrectFormatException, ParsingErrorException {
        this.sourceFile = file;
        URL url = null;
        // basePath, from LoaderBase, replaces the file only for naming and for the URL handed to
        // the parser; the bytes are still read from file.
        File file1 = basePath != null ? new File(basePath) : file;
        baseName = FilenameUtils.getBaseName(file1.getName());

        parentDir = file.getParentFile();

        try {
            url = file1.toURI().toURL();
        } catch (MalformedURLException e) {
            Log.logger.debug(Log.stackTrace(e));
        }
        measureFile(file);
        try (InputStream stream = openStream2(file)) {
            try {
                parseStream(new InputStreamReader(stream, ConfigTable.formatName), url);
            } catch (UnsupportedEncodingException e) {
                Log.logger.error(strings[3] + ConfigTable.formatName + strings[23] + file);
                Log.logger.error(e.getMessage());
                Log.logger.info(strings[0]);
                loadFromReader(new InputStreamReader(openStream2(file)));
            }
        } catch (FileNotFoundException fe) {
            Log.logger.error(strings[14]);
            Log.logger.error(Log.stackTrace(fe));
        } catch (IOException e) {
            Log.logger.error(strings[5]);
            Log.logger.error(Log.stackTrace(e));
        }
        loaded = true;
    }

    protected InputStream openStream2(File file) throws FileNotFoundException,
            IOException {
        return new FileInputStream(file);
    }

    /**
     * Returns null in every case; any parsed result stays in loader state rather than in a
     * returned Scene.
     */
    public Scene load(String filename) throws FileNotFoundException,
            IncorrectFormatException, ParsingErrorException {
        return loadFile(new File(filename));
    }

    public Scene loadFile(File file) throws FileNotFoundException,
            IncorrectFormatException, ParsingErrorException {
        // Only FileNotFoundException is caught, and wrapException returns it unchanged, so it is
        // rethrown as is.
        try {
            if (!loaded) {
                loadFromFile(file);
            }
            return null;
        } catch (FileNotFoundException e) {
            throw wrapException(e);
        }
    }

    public Scene load(URL u) throws FileNotFoundException,
            IncorrectFormatException, ParsingErrorException {
        try {
            if (!loaded) {
                loadFromUrl(u);
            }
            return null;
        } catch (FileNotFoundException e) {
            throw wrapException(e);
        }
    }

    /**
     * parseStream closes the reader when parsing ends, so the caller cannot read from it
     * afterwards.
     */
    public Scene load(Reader r) throws FileNotFoundException,
            IncorrectFormatException, ParsingErrorException {
        try {
            if (!loaded) {
                loadFromReader(r);
            }
            return null;
        } catch (FileNotFoundException e) {
            throw wrapException(e);
        }
    }

    private void loadFromUrl(URL url) throws FileNotFoundException,
            IncorrectFormatException, ParsingErrorException {
        // baseUrl, from LoaderBase, replaces the URL passed to the parser, but the data is always
        // read from url.
        URL u = (baseUrl != null) ? baseUrl : url;
        try {
            try (InputStream stream = url.openStream()) {
                // available() is only the stream's current estimate, so the progress total for a
                // URL can be below the real size.
                setTotalSize(stream.available());
                try {
                    parseStream(new InputStreamReader(stream, ConfigTable.formatName), u);
                } catch (UnsupportedEncodingException e) {
                    Log.logger.error(strings[12] + ConfigTable.formatName
                            + strings[30] + stream);
                    Log.logger.error(e.getMessage());
                    Log.logger.info(strings[31]);
                    loadFromReader(new InputStreamReader(stream));
                }
            }
        } catch (IOException e) {
            throw new FileNotFoundException("" + strings[9] + url);
        }
        loaded = true;
    }

    private void loadFromReader(Reader r)
            throws FileNotFoundException, IncorrectFormatException,
            ParsingErrorException {
        parseStream(r, null);
        loaded = true;
    }

    /**
     * Buffers the reader unless it already is a BufferedReader, runs parseTokens, and closes it in
     * every case. Every failure, including the IncorrectFormatException thrown for a bad token, is
     * caught here and rethrown as a ParsingErrorException that carries only the message.
     */
    private void parseStream(Reader r, URL u) throws FileNotFoundException {
        Reader br = r instanceof BufferedReader ? r : new BufferedReader(r);
        try {
            parseTokens(br, u);
        } catch (IOException e) {
            throw new ParsingErrorException(e.getMessage());
        } catch (Throwable e) {
            throw new ParsingErrorException(e.getMessage());
        } finally {
            try {
                br.close();
            } catch (IOException e) {
                throw new ParsingErrorException(e.getMessage());
            }
        }
        loaded = true;
    }

    public void onLoadStart() {

    }

    /**
     * Runs a record-per-word loop: each word token starts a record handed to parseRecord, and its
     * return value is added to the processed count. End-of-line tokens are skipped, and any other
     * token type aborts the parse.
     */
    private void parseTokens(Reader reader, URL url) throws IOException {
        onLoadStart();
        long processedCount = 0;
        // Larger inputs report less often: every 1000 records above 20,000,000 bytes, every 10,000
        // above 200,000,000 and every 100,000 above 2,000,000,000. For example, a 50,000,000-byte
        // file reports whenever lineIndex is a multiple of 1000.
        int progressInterval = 100;
        if (totalSize > 20000000) {
            progressInterval = 1000;
        }
        if (totalSize > 200000000) {
            progressInterval = 10000;
        }
        if (totalSize > 2000000000) {
            progressInterval = 100000;
        }

        // url is null for Reader loads; the resulting name is used only in error messages.
        String fileName = FilenameUtils.getBaseName(url != null ? url.toString() : null);
        StreamTokenizer streamTokenizer = ColorParser.createTokenizer(reader);
        while (streamTokenizer.nextToken() != StreamTokenizer.TT_EOF && !cancelled) {
            switch (streamTokenizer.ttype) {
                case StreamTokenizer.TT_EOL:
                    break;
                case StreamTokenizer.TT_WORD:
                    try {
                        int record = parseRecord(streamTokenizer, url);
                        processedCount += record;
                        if (lineIndex % progressInterval == 0) {
                            notifyProgress(processedCount, totalSize);
                        }
                    } catch (Exception e) {
                        Log.logger.error(strings[16] + fileName + strings[15] + streamTokenizer.lineno());
                        Log.logger.error(Log.stackTrace(e));
                    }
                    lineIndex++;
                    break;
                // Any other token type ends the parse with IncorrectFormatException, which
                // parseStream turns into a ParsingErrorException.
                default:
                    throw new IncorrectFormatException(
                            strings[24]
                                    + streamTokenizer.sval
                                    + strings[2]
                                    + streamTokenizer
                                    .lineno());
            }
        }
    }

    /**
     * Default record handler only logs. Overrides read the record's remaining tokens after the
     * word already in sval, and return the amount to add to the progress count.
     */
    public int parseRecord(StreamTokenizer streamTokenizer, URL url)
            throws IOException {
        Log.logger.debug(strings[26]);
        return 0;
    }

    /**
     * Advances one token, which must be a TT_WORD, and parses its text; a token the tokenizer
     * classifies as TT_NUMBER is rejected. Example: the word "42" returns 42, while "4.2" throws
     * IncorrectFormatException with the text and the line number.
     */
    public static int readInt(StreamTokenizer streamTokenizer) throws IOException {
        try {
            if (streamTokenizer.nextToken() != StreamTokenizer.TT_WORD) {
                throw new IncorrectFormatException(strings[19] + streamTokenizer.lineno());
            }
        } catch (NumberFormatException e) {
            throw wrapException(e);
        }
        try {
            return Integer.parseInt(streamTokenizer.sval);
        } catch (NumberFormatException e) {
            throw new IncorrectFormatException(strings[25]
                    + streamTokenizer.sval + strings[29]
                    + streamTokenizer.lineno());
        }
    }

    /**
     * Returns the next word token's text unchanged. A non-word token throws
     * IncorrectFormatException, and an IOException from the tokenizer is rethrown as is.
     */
    public static String readString(StreamTokenizer streamTokenizer)
            throws IOException {
        try {
            if (streamTokenizer.nextToken() != StreamTokenizer.TT_WORD) {
                throw new IncorrectFormatException(strings[10] + streamTokenizer.lineno());
            }
        } catch (IOException e) {
            throw wrapException(e);
        }
        return streamTokenizer.sval;
    }

    /**
     * Same contract as readInt but parsed with Float.parseFloat, so words such as "4.2" or "1e3"
     * are accepted.
     */
    public static float readFloat(StreamTokenizer streamTokenizer)
            throws IOException {
        try {
            if (streamTokenizer.nextToken() != StreamTokenizer.TT_WORD) {
                throw new IncorrectFormatException(strings[7] + streamTokenizer.lineno());
            }
        } catch (NumberFormatException e) {
            throw wrapException(e);
        }
        try {
            float result = Float.parseFloat(streamTokenizer.sval);
            return result;
        } catch (NumberFormatException e) {
            throw new IncorrectFormatException(strings[25]
                    + streamTokenizer.sval + strings[22]
                    + streamTokenizer.lineno());
        }
    }

    /**
     * Double-precision counterpart of readFloat, with the same word-token requirement and the same
     * error reporting.
     */
    public static double readDouble(StreamTokenizer streamTokenizer)
            throws IOException {
        try {
            if (streamTokenizer.nextToken() != StreamTokenizer.TT_WORD) {
                throw new IncorrectFormatException(strings[6]
                        + streamTokenizer.lineno());
            }
        } catch (NumberFormatException e) {
            throw wrapException(e);
        }
        try {
            double result = Double.parseDouble(streamTokenizer.sval);
            return result;
        } catch (NumberFormatException e) {
            throw new IncorrectFormatException(strings[8]
                    + streamTokenizer.sval + strings[21]
                    + streamTokenizer.lineno());
        }
    }

    /**
     * Line-oriented alternative to load(File): parses through readLines and processLine instead of
     * the tokenizer, and only if nothing has been loaded yet.
     */
    public void loadFileIfNeeded(File file) throws FileNotFoundException,
            IncorrectFormatException, ParsingErrorException {
        if (!loaded) {
            loadFileLogged(file);
        }
    }

    /**
     * Failures are logged rather than thrown, and loaded is set at the end either way, so later
     * calls do not retry.
     */
    private void loadFileLogged(File file) {
        sourceFile = file;
        File file2 = (basePath != null) ? new File(basePath) : file;
        baseName = file2.getName();
        int cutIndex = baseName.lastIndexOf("");
        if (baseName.contains("")) {
            baseName = baseName.substring(0, cutIndex);
        }
        parentDir = file.getParentFile();
        try {
            file2.toURI().toURL();
        } catch (Exception e) {
            Log.logger.error(strings[11] + file
                    + strings[20] + e.getMessage());
        }
        try {
            InputStream is = openStream2(file);
            InputStreamReader reader = new InputStreamReader(is, ConfigTable.formatName);
            readLines(reader);
            reader.close();
            is.close();
        } catch (Exception e) {
            Log.logger.error(strings[1] + file
                    + strings[13] + e.getMessage());
        }
        loaded = true;
    }

    /**
     * Calls onLoadStart, then feeds each line, without its terminator, to processLine while
     * lineIndex holds its zero-based index. An exception from processLine stops the loop and
     * propagates to the caller.
     */
    public void readLines(InputStreamReader reader) throws Exception {
        onLoadStart();
        BufferedReader bfr = new BufferedReader(reader);
        String line;
        lineIndex = 0;
        while ((line = bfr.readLine()) != null) {
            processLine(line);
            lineIndex++;
        }
        try {
            bfr.close();
        } catch (Exception ex) {
            Log.logger.debug(Log.stackTrace(ex));
        }
    }

    public void processLine(String line) throws IOException {

    }

    /**
     * Binary load path: returns the file's bytes when parseBinary yields a result, and null when
     * something is already loaded or the load fails.
     */
    public byte[] loadBytes(File file) throws FileNotFoundException, IncorrectFormatException,
            ParsingErrorException {
        if (!loaded) {
            return loadBytesFromFile(file);
        } else
            return null;
    }

    private byte[] loadBytesFromFile(File file) {
        sourceFile = file;
        File file2 = (basePath != null) ? new File(basePath) : file;
        baseName = FileExtension.getBaseName(file2.getName());
        parentDir = file.getParentFile();
        try {
            // Stores the file's URL into LoaderBase's baseUrl; if that fails, the error is
            // reported through settings and the load ends with null.
            baseUrl = file2.toURI().toURL();
        } catch (Exception e) {
            String message2 = strings[32]+file;
            getSettings().reportError(message2);
            loaded = true;
            return null;
        }
        try {
            InputStream is = openStream2(file);
            // available() only sizes the initial buffer; IOUtils.copy reads the whole file
            // regardless.
            ByteArrayOutputStream baos2 = new ByteArrayOutputStream(is.available());
            IOUtils.copy(is, baos2);
            is.close();
            byte[] bytes = baos2.toByteArray();
            // The parser reads an in-memory copy through a counting stream, so byte counts measure
            // progress through the held bytes.
            ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
            CountingDataInputStream cs = new CountingDataInputStream(bais);
            onLoadStart();
            Analysis2 an = parseBinary(cs);
            try {
                // When a context is present it receives the raw bytes and the analysis is attached
                // to it. A null analysis with a context fails here, is rethrown unchanged and ends
                // in the outer catch.
                if (context != null) {
                    context.data = bytes;
                    an.attach(context);
                }
            } catch (Exception e) {
                throw wrapException(e);
            }
            cs.close();
            loaded = true;
            return an == null ? null : bytes;
        } catch (Exception e) {
            // For a SceneLoader, the error message also carries its processed count; -1 stands for
            // no count and leaves that part out.
            int at = this instanceof SceneLoader ? ((SceneLoader) this).getProcessedCount() : -1;
            String message2 = (strings[18]
                    + ((at != -1) ? strings[17] + at + strings[28] : ""))
                    + file;
            getSettings().reportError(message2);

            getSettings().reportException(e);
            loaded = true;
            return null;
        }
    }

    /**
     * Default binary parser returns null, which makes loadBytes return null when no context is
     * set.
     */
    public Analysis2 parseBinary(CountingDataInputStream cs) throws Exception {
        return null;
    }

    /**
     * Reads a plant-hierarchy archive into its file node: the loaders of such archives override it; the scene
     * loaders read through {@link #parseBinary} and make none (null).
     */
    public FileNode buildNode(CountingDataInput input) throws Exception {
        return null;
    }

    /**
     * A null listener is replaced by noopProgress, so this setter never stores null.
     */
    public void setProgressListener(BiConsumer<Long, Long> progressListener) {
        try {
            if (progressListener != null) {
                this.progressListener = progressListener;
            } else {
                this.progressListener = noopProgress;
            }
        } catch (IncorrectFormatException e) {
            throw wrapException(e);
        }
    }

    /**
     * Passes the counts straight to the listener; parseTokens calls it with the accumulated
     * parseRecord totals and totalSize.
     */
    public void notifyProgress(Long processedCount, Long totalSize) {
        try {
            if (progressListener  != null)
                progressListener.accept(processedCount, totalSize);
        } catch (IncorrectFormatException e) {
            throw wrapException(e);
        }
    }

    public void setEnabled(boolean b) {

    }

    /**
     * Message fragments used in log and error text, looked up by index and built by the static
     * initializer.
     */
    private static final String[] strings;

    public static void setCurrentPath(String currentPath) {
        AbstractSceneLoader.currentPath = currentPath;
    }

    public static String getCurrentPath() {
        return AbstractSceneLoader.currentPath;
    }

    public static void setVerbose(boolean verbose) {
        AbstractSceneLoader.verbose = verbose;
    }

    public static boolean isVerbose() {
        return verbose;
    }

    public static boolean isQuiet() {
        return !(isVerbose());
    }

    /**
     * Returns its argument unchanged, so throw wrapException(e) rethrows the same exception with
     * its type and stack trace intact.
     */
    private static <T extends Exception> T wrapException(T e) {
        return e;
    }

    // decodes the string table from two packed blocks
    static {
        // The table is read from two packed blocks in turn. Each block is a run of chunks, and
        // every chunk after the first is preceded by a char giving its length; the first length is
        // the char constant assigned below.
        String[] decoded = new String[33];
        int index = 0;
        String packed = "";
        int packedLength = "".length();
        char chunkLength = '/';
        // The static initializer also resets the shared currentPath to null.
        setCurrentPath(null);
        int position = -1;
        int mask = 82;
        boolean lastBlock = false;
        // position starts one before each chunk, so the increment at the top steps past the length
        // char.
        while (true) {
            position++;
            char[] chars = packed.substring(position, position + chunkLength).toCharArray();
            int charIndex = 0;
            do {
                int key;
                switch (charIndex % 7) {
                    case 0:
                        key = 21;
                        break;
                    case 1:
                        key = 20;
                        break;
                    case 2:
                        key = 29;
                        break;
                    case 3:
                        key = 38;
                        break;
                    case 4:
                        key = 87;
                        break;
                    case 5:
                        key = 9;
                        break;
                    default:
                        key = 60;
                        break;
                }
                // Each char is XORed with the mask combined with one of seven keys, chosen by its
                // position in the chunk modulo 7; the second block uses a different mask.
                chars[charIndex] = (char) (chars[charIndex] ^ (mask ^ key));
                charIndex++;
            } while (charIndex < chars.length);
            // Each decoded chunk becomes one interned table entry, filled in order across both
            // blocks.
            decoded[index++] = new String(chars).intern();
            position += chunkLength;
            if (position < packedLength) {
                chunkLength = packed.charAt(position);
                continue;
            }
            // When the first block is exhausted, the state is reset for the second block;
            // finishing the second block ends the loop.
            if (lastBlock) {
                break;
            }
            packed = "";
            packedLength = "".length();
            chunkLength = '/';
            position = -1;
            mask = 37;
            lastBlock = true;
        }
        strings = decoded;
        loaderTag = strings[4];
    }
}
