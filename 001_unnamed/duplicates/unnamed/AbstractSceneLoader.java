/*
 * Provides a base for Java 3D scene loaders that open a file, URL or reader and then hand the text
 * to a token loop, or the raw bytes to a node builder, which subclasses override. Each load entry
 * point runs only while the loaded flag is false, and the read paths set it when they finish, so
 * an instance reads one source. Text flows from readFile or loadUrl through parseStream into
 * parseTokens, which calls parseRecord per word token and reports progress to the listener.
 * loadOnce instead feeds lines to parseLine, and loadBytes feeds a counting byte input to
 * buildNode. The verbose flag is static and shared by all loaders.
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
 * Base abstract scene loader.
 */
public abstract class AbstractSceneLoader extends LoaderBase implements Loader {

	protected static final boolean enabled = true;

	/** Progress listener: (current, total). Default no-op. */
	public static final BiConsumer<Long, Long> noopProgress = (done, total) -> {
	};

	/**
	 * Assigned from the message table in the static initializer below, so it is set once the class
	 * has been initialized.
	 */
	public static final String defaultLabel;

	public abstract TreeNode4 createParser();

	/**
	 * Reports how far the given input has been read, in whole percent steps.
	 */
	public static void transferWithProgress(
	        @NonNull CountingDataInput inputStream,
	        Counter2 progressCounter,
	        BiConsumer<Long, Long> uiCallback,     // may be null
	        ImportResult modelImporter) {          // may be null

	    // The current position plus the remaining byte count gives the expected total, so a stream
	    // that reports nothing available, or fails to report, sends no progress.
	    int bytesAvailable = 0;
	    try { bytesAvailable = inputStream.available(); } catch (IOException e) {
	        Logs.logger.error(messages[14]);
	        Logs.logger.error(Logs.describe(e));
	    }
	    if (bytesAvailable == 0) return;
	    long bytesTransferred = inputStream.getPosition();

	    // Example: position 250 with 750 bytes available gives lastDest 1000 and pct 25.0.
	    long lastDest = bytesTransferred + bytesAvailable;                  // final counter
	    float pct = 100f * bytesTransferred / lastDest;

	    // Only a change of whole percent is reported; if the counter already holds the floored
	    // value the call ends, which limits callbacks to about one per percent step.
	    if (Math.floor(pct) == progressCounter.getValue()) return;
	    progressCounter.setValue((int)Math.floor(pct));

	    if (modelImporter != null) modelImporter.onProgress(pct);
	    if (uiCallback  != null) uiCallback.accept(bytesTransferred, lastDest);
	}

	protected String pathPrefix = "";
	public String getPathPrefix() {
		return pathPrefix;
	}

	protected String pathSuffix = "";
	public String getPathSuffix() {
		return pathSuffix;
	}

	protected void setFileSize(long size) {
		this.fileSize = size;
	}

	
	/**
	 * fileSize is kept only when the file exists and verbose mode is on; otherwise it becomes
	 * zero, which leaves parseTokens at its smallest notify interval of 100.
	 */
	public void loadFile(File sLoad) {
	    if (sLoad.exists()) {
	        setFileSize(sLoad.length());
	        if (isVerbose()) {
	            return;
	        }
	    }
	    setFileSize(0);
	}
	
	protected Matrix4dExt handler = null;
	public void setHandler(Matrix4dExt handler2) {
		this.handler = handler2;
	}
	
	public Matrix4dExt getHandler() {
		return handler;
	}

	/**
	 * Never null: the constructor substitutes DefaultLogger.INSTANCE for a null argument.
	 */
	@NonNull
	protected final ImportResult reporter;
	public @NonNull ImportResult getReporter() {
		return reporter;
	}

	/** Whether this loader has been run. */
	public boolean loaded = false;
	
	/** Complete file specification. */
	protected File sourceFile = null;
	/** Base name of the loaded file. */
	protected String baseName = null;
	/** Directory containing the file. */
	protected File parentDir;
	
	protected int tokenCount = 0;

	/** Set to stop token parsing. */
	protected boolean stopped = false;

	@Nullable2
	protected ImportSource target;

	@NonNull
	protected LoadOptions options = new LoadOptions();

	/**
	 * Stores a new LoadOptions built from the argument rather than the argument itself.
	 */
	public void setOptions(@NonNull LoadOptions options) {
		this.options = new LoadOptions(options);
	}

	public LoadOptions getOptions() {
		return options;
	}

	protected LoadStatistics statistics = new LoadStatistics();

	public LoadStatistics getStatistics() {
		return statistics;
	}
	
	/**
	 * Constructs the loader with the default reporter.
	 */
	public AbstractSceneLoader() {
	    this(DefaultLogger.INSTANCE);
	}

	/**
	 * Constructs the loader with an optional reporter.
	 * @param reporter the reporter (null = use default)
	 */
	public AbstractSceneLoader(@Nullable2 ImportResult reporter) {
		this.reporter = (reporter != null) ? reporter : DefaultLogger.INSTANCE;
	}
	public void onStart() {}
	
	
	/**
	 * Static, so setVerbose changes the behaviour of loadFile, parseTokens and setProgressListener
	 * for every loader instance at once.
	 */
	private static boolean verbose = true;
	private long fileSize;
	/**
	 * read file and parses
	 * @param sLoad
	 * @throws FileNotFoundException
	 * @throws IncorrectFormatException
	 * @throws ParsingErrorException
	 */
	private void readFile(File sLoad) throws FileNotFoundException, IncorrectFormatException, ParsingErrorException {
		sourceFile = sLoad;
		URL baseUrl = null;
	    
	    // A basePath from LoaderBase replaces the file used for the base name and base URL, while
	    // parentDir and the opened stream still come from sLoad.
	    File file = (basePath != null) ? new File(basePath) : sLoad;
	    baseName = FilenameUtils.getBaseName(file.getName());   // no ext

	    parentDir = sLoad.getParentFile();
	    
		try {
	        baseUrl = file.toURI().toURL();
	    } catch (MalformedURLException e) {
	        Logs.logger.debug(Logs.describe(e));
	    }
		// Runs before the stream is opened so fileSize is set before parseTokens chooses its
		// notify interval.
		loadFile(sLoad);
		
		
		try (InputStream is = openStream2(sLoad)) {
			try {
				parseStream(new InputStreamReader(is, Encoding.charsetName), baseUrl);
			}
			catch (UnsupportedEncodingException uee) {
				Logs.logger.error(messages[18] + Encoding.charsetName + 
						messages[30] + sLoad);
				Logs.logger.error(uee.getMessage());
				Logs.logger.info(messages[22]);
				parseReader(new InputStreamReader(openStream2(sLoad)));
			}
		} 
		catch (FileNotFoundException fnep) {
			Logs.logger.error(messages[27]);
			Logs.logger.error(Logs.describe(fnep));
		} catch (IOException e) {
			Logs.logger.error(messages[10]);
			Logs.logger.error(Logs.describe(e));
		}
		loaded = true;
	}

	
	
	protected InputStream openStream2(File sLoad) throws FileNotFoundException, IOException {
		
		return new FileInputStream(sLoad);
	}

	@Override
	public Scene load(String sLoad) throws FileNotFoundException, IncorrectFormatException, ParsingErrorException {
		return loadSceneFile(new File(sLoad));
	}

	/**
	 * Returns null in every path; parse results stay in the state that subclasses build during
	 * parsing.
	 */
	public Scene loadSceneFile(File sLoad) throws FileNotFoundException, IncorrectFormatException, ParsingErrorException {
		if (!loaded) {
			readFile(sLoad);
		}
		return null;
	}

	/**
	 * Method load.
	 * @param sLoad URL
	 * @return Scene
	 * @throws FileNotFoundException
	 * @throws IncorrectFormatException
	 * @throws ParsingErrorException
	 */
	public Scene load(URL sLoad) throws FileNotFoundException, IncorrectFormatException, ParsingErrorException {
		if (!loaded)
			loadUrl(sLoad);
		return null;
	}

	@Override
	public Scene load(Reader reader) throws FileNotFoundException, IncorrectFormatException, ParsingErrorException {
		if (!loaded)
			parseReader(reader);
		return null;
	}

	/**
	 * @param sLoadUrl
	 * @throws FileNotFoundException
	 * @throws IncorrectFormatException
	 * @throws ParsingErrorException
	 */
	private void loadUrl(URL sLoadUrl) throws FileNotFoundException, IncorrectFormatException, ParsingErrorException {
		// The base URL set on LoaderBase takes precedence over the URL being read.
		URL baseUrl = (this.baseUrl != null) ? this.baseUrl : sLoadUrl;
		try (InputStream input = sLoadUrl.openStream()) {
		    // available() can be below the full length, above all for network streams, so fileSize
		    // is only an estimate here.
		    setFileSize(input.available());
		    try {
				parseStream(new InputStreamReader(input, Encoding.charsetName), baseUrl);
			}
			catch (UnsupportedEncodingException uee) {
				Logs.logger.error(messages[6] + Encoding.charsetName + 
						messages[31] + input);
				Logs.logger.error(uee.getMessage());
				Logs.logger.info(messages[16]);
				// The fallback wraps the same input stream again, with the platform default
				// charset.
				parseReader(new InputStreamReader(input));
			}
		} catch (IOException e) {
		    // Every IOException, including read failures during parsing, reaches the caller as a
		    // FileNotFoundException naming the URL.
		    throw new FileNotFoundException(messages[20] + sLoadUrl);
		} 
		loaded = true;
	}

	/**
	 * Read stream and parse it.
	 * @param sLoadReader Reader
	 * @throws FileNotFoundException
	 * @throws IncorrectFormatException
	 * @throws ParsingErrorException
	 */
	private void parseReader(Reader sLoadReader) throws FileNotFoundException, IncorrectFormatException, ParsingErrorException {
		
		parseStream(sLoadReader,null);
		loaded = true;
	}

	private void parseStream(Reader sLoadReader,URL baseUrl) throws FileNotFoundException {
		Reader baseReader = sLoadReader;
		if (!(sLoadReader instanceof BufferedReader)) {
		    baseReader = new BufferedReader(sLoadReader);
		}
		try{
			parseTokens(baseReader,baseUrl);
		} catch (IOException ioe) {
			throw new ParsingErrorException( ioe.getMessage());

			} catch (Throwable ioe) {
				throw new ParsingErrorException( ioe.getMessage());

		} finally {
			// The reader is closed whether parsing succeeded or not; an exception thrown from this
			// finally block replaces one already in flight.
			try {
				baseReader.close();
			} catch (IOException ioe) {
				throw new ParsingErrorException( ioe.getMessage());
			}
		}
		loaded = true;
	}

	protected int pendingCount = 0;
	/**
	 * Counts word-token records in parseTokens and lines in readLines; parseTokens does not reset
	 * it.
	 */
	protected int lineNumber = 0;
	public void onParseStart() {}
	/**
	 * Tokenise stream and parse each word token as a record.
	 * @throws IncorrectFormatException
	 */
	private void parseTokens(Reader sLoadReader,URL url) throws IOException {
		onParseStart();
		boolean quiet = isQuiet();
		long fileCounter = 0;
		
		// Example: a fileSize of 300,000,000 passes the 200 million threshold but not the 2
		// billion one, so progress is sent every 10,000 records.
		int notifyInterval = 100;
		
		if (fileSize > 20000000)
		    notifyInterval = 1000;
		
		if (fileSize > 200000000)
		    notifyInterval = 10000;
		
		if (fileSize > 2000000000)
            notifyInterval = 100000;
		
		

		String targetName = (url != null) ? FilenameUtils.getBaseName(url.toString()) : "";
		StreamTokenizer sp = TokenizerFactory.createTokenizer(sLoadReader);
		do {
			// Tokens are read only in verbose mode, and reading stops at end of input or once
			// stopped has been set.
			if (!quiet && (sp.nextToken() == StreamTokenizer.TT_EOF || stopped)) {
				return;
			}
			switch (sp.ttype) {
				case StreamTokenizer.TT_WORD : 
					try {
						int store = parseRecord(sp, url);
						// parseRecord's return value adds to fileCounter, which is reported as the
						// done amount against fileSize as the total.
						fileCounter =fileCounter+store;
						// Checked before lineNumber is incremented, so with interval 100 records
						// 0, 100, 200 and so on trigger a notification.
						if (lineNumber % notifyInterval == 0) {
		                    notifyProgress(fileCounter, (long) fileSize);
						}
					} catch (Exception e) {
						// A failing record is logged with the source name and tokenizer line, and
						// parsing goes on with the next token.
						Logs.logger.error(messages[24] + targetName + messages[0] + sp.lineno());
						Logs.logger.error(Logs.describe(e));
						
					}
					
					lineNumber++;
				break;
				case StreamTokenizer.TT_EOL :
				break;
				default : {
					// Any token that is neither a word nor an end of line aborts parsing of the
					// whole stream.
					throw new IncorrectFormatException(messages[19] + sp.sval	+ messages[15]+ sp.lineno());
				} 
			}
		} while (!quiet);
		throw new IncorrectFormatException(messages[19] + sp.sval	+ messages[15]+ sp.lineno());
	}
	/** Parse a record. 
	 * @param url */
	public int parseRecord(StreamTokenizer sp, URL url) throws IOException{
		Logs.logger.debug(messages[7]);
		return 0;
	}

	/**
	 * Consumes exactly one token, which must be a word; for example "42" gives 42, while "4.2" or
	 * a token of another type raises IncorrectFormatException with the line number.
	 */
	public static int readInt(StreamTokenizer sp) throws IOException {
		if (sp.nextToken() !=  StreamTokenizer.TT_WORD) {
			throw new IncorrectFormatException(messages[2]  + sp.lineno());
		}

		try {
			return Integer.parseInt((sp.sval));
		} catch (NumberFormatException nfe) {
			throw new IncorrectFormatException(messages[21] + sp.sval + 
					messages[29]+ sp.lineno());
		}
	}

	/**
	 * Consumes one word token and returns its text unchanged.
	 */
	public static String readString( StreamTokenizer sp) throws IOException {
		if (sp.nextToken() !=  StreamTokenizer.TT_WORD) {
			throw new IncorrectFormatException(messages[4] + sp.lineno());
		}
		
		return sp.sval;
	}

	/**
	 * Like readInt, but parses the word with Float.parseFloat, so "1e3" gives 1000.0.
	 */
	public static float readFloat( StreamTokenizer sp) throws IOException {
		if (sp.nextToken() != StreamTokenizer.TT_WORD) {
			throw new IncorrectFormatException(messages[25] + sp.lineno());
		}

		try {
			return (float) Float.parseFloat((sp.sval));
		} catch (NumberFormatException nfe) {
			throw new IncorrectFormatException(messages[23] + sp.sval + 
					messages[26] + sp.lineno());
		}
	}
	
	public static double readDouble( StreamTokenizer sp) throws IOException {
		if (sp.nextToken() != StreamTokenizer.TT_WORD) {
			throw new IncorrectFormatException(messages[32] + sp.lineno());
		}

		try {
			return (double) Double.parseDouble((sp.sval));
		} catch (NumberFormatException nfe) {
			throw new IncorrectFormatException(messages[21] + sp.sval + 
					messages[13] + sp.lineno());
		}
	}
	
	/**
	 * Simple read-once load, line by line.
	 * @throws ParsingErrorException
	 */
	public void loadOnce(File sLoad) throws FileNotFoundException, IncorrectFormatException, ParsingErrorException {
		if (!loaded) {
			readFileSimple(sLoad);
		}
	}

	
	/**
	 * Unlike readFile, failures are logged only and loaded is set regardless, so loadOnce never
	 * throws from here.
	 */
	private void readFileSimple(File sFile) {
		sourceFile = sFile;

		File inputFile =
				(basePath!=null) ? 
						new File(basePath) : 
						sFile;
		
		baseName = inputFile.getName();
		if (baseName.contains("")) {
			baseName = baseName.substring(0, baseName.lastIndexOf(""));
		}

		parentDir = sFile.getParentFile();
		
		try {
			inputFile.toURI().toURL();
		} catch (Exception e) {
			Logs.logger.error(messages[5] + sFile +
					messages[11] + e.getMessage());
		} 

		try {
			InputStream sFile1 = openStream2(sFile);
			@SuppressWarnings("resource")
			InputStreamReader sLoadReader = new InputStreamReader(sFile1, Encoding.charsetName);
			readLines(sLoadReader );
			sLoadReader.close();
			sFile1.close();
		} catch (Exception e) {
			Logs.logger.error(messages[12] + sFile +
					messages[1] + e.getMessage());
		} 
		loaded = true;
	}

	/**
	 * Resets lineNumber, then passes each line without its terminator to parseLine, which does
	 * nothing in this class.
	 */
	public void readLines(InputStreamReader sLoadReader) throws Exception {
		onParseStart();
		Reader r = null;
		r = new BufferedReader(sLoadReader);
		String line = null;
		lineNumber = 0;
		while ((line = ((BufferedReader)r).readLine()) != null) {
			parseLine(line);
			lineNumber++;
		}
		try {
			((BufferedReader)r).close();
		} catch (Exception rst) {Logs.logger.debug(Logs.describe(rst));}
	}

	public void parseLine(String line) throws IOException {}
	
	/**
	 * Load binary data.
	 * @param sLoad File
	 * @throws FileNotFoundException
	 * @throws IncorrectFormatException
	 * @throws ParsingErrorException
	 */
	public byte[] loadBytes(File sLoad) throws FileNotFoundException, IncorrectFormatException, ParsingErrorException {
		byte[] data = null;
		// A loader that has already read a source returns null without touching the file.
		if (loaded) return data;
		data = readBytes(sLoad);
		return data;
	}

	private byte[] readBytes(File s) {
	    sourceFile = s;

	    File inputFile =
	        (basePath != null) ? new File(basePath) : s;

	    
	    baseName = CacheInfo.getBaseName(inputFile.getName());
	    parentDir= s.getParentFile();

	    try {
	        baseUrl = inputFile.toURI().toURL();
	    } catch (Exception e) {
	        getReporter().reportMessage(messages[9]  +s);
	        loaded = true;
	        return null;
	    }

	    try {
	        InputStream in = openStream2(s);
	        // The whole file is buffered in memory; the available() value is only the initial
	        // capacity.
	        ByteArrayOutputStream bos = new ByteArrayOutputStream(in.available());
	        IOUtils.copy(in, bos);
	        in.close();
	        byte[] data = bos.toByteArray();
	        // Wrapping the in-memory copy lets buildNode read through a position-counting input,
	        // whose position and available count transferWithProgress can use.
	        CountingDataInput dataInput = new CountingDataInput(new ByteArrayInputStream(data));
	        onParseStart();
	        FileNode node = buildNode(dataInput);
	        if (target != null) {
	            target.data = data;
	            node.attachSource(target);
	        }
	        dataInput.close();
	        // A null node makes the result null even though the bytes were read.
	        if (node == null) data = null;
	        loaded = true;
	        return data;
	    } catch (Exception ioe) {
	        // For an ArchiveLoader the error message includes how many entries had been processed;
	        // other loaders omit that part.
	        int id = (this instanceof ArchiveLoader)
	            ? ((ArchiveLoader) this).getProcessedCount()
	            : -1;

	        String msg = new StringBuilder(messages[3])
	            .append((id != -1) ? (messages[28] + id + messages[8]) : "")
	            .append(s)
	            .toString();
	        getReporter().reportMessage(msg);
	        getReporter().reportException(ioe);
	        loaded = true;
	        return null;
	    }
	}
	
	
	public FileNode buildNode(CountingDataInput in) throws Exception {
	    return null;
	}

	
	/** Optional external progress listener. */
	protected BiConsumer<Long, Long> progressListener = noopProgress;

	/**
	 * A non-null listener is kept only in verbose mode; a null listener, or any listener in quiet
	 * mode, leaves the no-op listener in place.
	 */
	public void setProgressListener(BiConsumer<Long, Long> listener) {
		boolean quiet = isQuiet();
		if (listener != null) {
			progressListener = listener;
			if (!quiet) {
				return;
			}
		}
		progressListener =noopProgress ;
	}
	
	public void notifyProgress(Long l, Long m) {
		// Forwards (done, total) to the current listener, which setProgressListener keeps
		// non-null.
		if (progressListener != null)
			progressListener.accept(l,m);
	}

	public void onModeChanged(boolean mode) {}
	public static void setVerbose(boolean verbose) {
		AbstractSceneLoader.verbose = verbose;
	}

	public static boolean isVerbose() {
		return verbose;
	}
	
	public static boolean isQuiet() {
		// Always the inverse of the shared static verbose flag.
		return !(isVerbose());
		
	}
	
	

	private static final String[] messages;
	static {
		// Messages are stored xor-encoded in two packed blocks; every chunk after
		// the first one of a block is preceded by its length.
		String[] decoded = new String[33];
		int count = 0;
		String[] packed = { "", "" };
		int[] firstLength = { '\n', '\u0012' };
		int[] keys = { 17, 122 };
		int[] mask = { 18, 102, 80, 88, 113, 41, 102 };
		// Each packed block is decoded on its own, and its results are appended in order, so the
		// indexes of the second block follow on from the first.
		for (int block = 0; block < packed.length; block++) {
			String source = packed[block];
			int chunkLength = firstLength[block];
			int pos = 0;
			while (true) {
				char[] chars = source.substring(pos, pos + chunkLength).toCharArray();
				for (int index = 0; index < chars.length; index++) {
					// Each character is XORed with the block key combined with a mask entry that
					// repeats every seven characters, counted from the start of each chunk.
					chars[index] = (char) (chars[index] ^ (keys[block] ^ mask[index % 7]));
				}
				decoded[count++] = new String(chars).intern();
				pos += chunkLength;
				if (pos >= source.length()) {
					break;
				}
				chunkLength = source.charAt(pos);
				pos++;
			}
		}
		messages = decoded;
		// Set here because a static final field must be assigned once the table exists.
		defaultLabel = messages[17];
	}

}
