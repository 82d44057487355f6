/*
 * Converts a loaded point cloud into a derived cloud under an output directory, or finishes an
 * existing target cloud again. Either constructor first checks that the output directory exists
 * and has enough room. run or runWithCallbacks then installs the callbacks and walks the data tree
 * depth first to find the levels. It visits each level in order while updating progress, and
 * finally commits the project. A static block fills the message table used for logs, errors and
 * default paths, and main connects command line directories to this flow.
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

public class PointCloudConverter
{
	protected static final Path homeDir;
	protected static final Path defaultOutputDir;
	/**
	 * 419430400 bytes is 400 × 1024 × 1024, added on top of the estimated data size in
	 * prepareOutput.
	 */
	protected static final long minFreeSpace = 419430400L; // must be free while writing 

	protected Palette2 project;
	
	protected Constants<PointCloudImporter> sourceCloud;
	protected Constants<PointCloudImporter> targetCloud;

    protected Settings2 settings;
	protected DataOutputStream dataOut;
    
	@Deprecated
    protected PrintWriter logWriter;

	/**
	 * Set by prepareRun to the root's total weight times the weight of the deepest level's info.
	 */
	long totalBytes = 0;

	Consumer<Float> progressListener = progress -> {};

	/**
	 * prepareRun replaces this on every run, and a null log callback there selects
	 * System.out::println, so run() never logs through this default.
	 */
	Consumer<String> logger = Log.logs::debug;
	
	public long getStartTime()
	{
		return startTime;
	}

	private long startTime; 	

	public float getProgress()
	{
		return targetCloud.getProgressValue();
	}
	
	/**
	 * Set true by prepareRun and cleared in processDepthFirst's finally block, whether the walk
	 * succeeds, finds no levels or throws.
	 */
	private boolean running = false;
	
	private static final String[] messages;

	public boolean isRunning()
	{
		return running;
	}

	/**
	 * prepareOutput must run before createDerivedCloud, because the latter reads the project's
	 * bounds and layer.
	 */
	public PointCloudConverter(Constants<? extends Palette2> source, Path outpath) throws IOException
	{
		if (source.elementClass == PointCloudImporter.class)
			sourceCloud = (Constants<PointCloudImporter>) source;

		// sets also the project
		prepareOutput(source.getPalette(), outpath);
				
		targetCloud = createDerivedCloud(outpath, sourceCloud);
	}

	/**
	 * The target's own path is checked as the output directory, and the target is finished
	 * straight away.
	 */
	public PointCloudConverter(Constants<PointCloudImporter> target, Palette2 project) throws IOException
	{
		// sets also the project
		prepareOutput(project, target.getPath());

		targetCloud = target;
		targetCloud.finish();
	}

	private void prepareOutput(@NonNull Palette2 project, Path outpath)
			throws IOException
	{
		this.project = project;
		DataNode2 root = this.project.getDataNode();

		// sufficient space available?
		Path vol = outpath.getRoot();
		// Free space is read for the root of outpath, so the check covers the whole volume rather
		// than the directory.
		long volFree = vol.toFile().getFreeSpace();

		File targetDir = outpath.toFile();

		// A missing directory is created together with its parents, and failure to create it
		// becomes an IOException.
		if (!targetDir.exists() && !targetDir.mkdirs())
			throw new IOException(messages[9] + targetDir);

		if (!targetDir.isDirectory()) 
			throw new IllegalArgumentException(messages[10]);

		long nodesSize = root.getTotalWeight() * root.getFormatStride();
		float safetyFactor = 1.01f;
		// Example: a total weight of 1,000,000 with stride 16 gives 16,000,000 bytes; 1.01 times
		// that plus 419,430,400 means 435,590,400 free bytes are needed.
		if (volFree < safetyFactor * nodesSize + minFreeSpace)
		{
			throw new IllegalArgumentException(messages[15]);
		}
	}

	private Constants<PointCloudImporter> createDerivedCloud(Path target, Constants<PointCloudImporter> source)
	{
		Constants<PointCloudImporter> pc2 = new Constants<>(PointCloudImporter.class, null,
				FormatType.FORMAT_POINT_CLOUD_DEFAULT, target, source);

		// The new cloud copies the source header and root and takes the project's bounds before
		// finish; after finishing, its root is attached to the project's layer as a derived layer.
		pc2.inherit(source.getHeader());
		pc2.inherit(source.getRoot());

		pc2.bounds = BoundingBox2.of(project.getBounds(false));
		
		pc2.finish();
		pc2.attach(pc2.getRoot(), project.getLayer(), LayerType.DERIVED);

		return pc2;
	}
	
	
	public static void main(String args[])
	{	
		// Both arguments are optional, and each directory falls back to a built-in default when it
		// is absent or does not exist.
		Path sourceDir = null;
		if (args.length >= 1) sourceDir = Paths.get(args[0]);
		if (sourceDir == null || !sourceDir.toFile().exists()) sourceDir = homeDir;

		FormatType type = FormatType.FORMAT_POINT_CLOUD_DEFAULT;

		File[] xmlFiles = { sourceDir.resolve(type.getFileName()).toFile() };

		if (xmlFiles.length == 0)
			return;

		Log.logs.info(sourceDir + messages[7]);

		Path outputDir = null;
		
		if (args.length >= 2) outputDir = Paths.get(args[1]);
		if (outputDir == null || !outputDir.toFile().exists()) outputDir = defaultOutputDir;
		
		Log.logs.info(messages[1] + outputDir);
		
		// Stops without converting if the output directory cannot be ensured.
		if (!FileUtils2.ensureDirectory(outputDir, true))
			return;

		NullProgress nullProgress = new NullProgress();
		
		try
		{
			Constants<PointCloudImporter> pc = new Constants<>(PointCloudImporter.class, sourceDir);
			
			// normal initialization
			pc.load();

			PointCloudConverter converter = new PointCloudConverter(pc, outputDir);
			
			// Progress is discarded and log lines go to standard output; an IOException from
			// loading or preparing output is logged, not rethrown.
			converter.runWithCallbacks(nullProgress, System.out::println);
		}
		catch (IOException e)
		{
			Log.logs.error(Log.stackTraceOf(e));
		}
	}
	
	public boolean run()
	{
		return runWithCallbacks(null, null);
	}

	public boolean runWithCallbacks(Consumer<Float> progCallback, Consumer<String> logCallback)
	{
		// prepareRun must come first, since it sets the start time, callbacks and running flag
		// that the walk relies on.
		prepareRun(progCallback, logCallback);
		
		processDepthFirst();
			
		project.commit();

		return true;
	}

	private void prepareRun(Consumer<Float> progCallback, Consumer<String> logCallback)
	{
		DataNode2 root = project.getDataNode();
		totalBytes = root.getTotalWeight() 
				* targetCloud.getLevelInfo(root.getMaxLevel()).getWeight();

		// set dummy callbacks
		progressListener = (progCallback != null) ? progCallback : (progress) -> {} ;
		logger = (logCallback != null) ? logCallback : System.out::println;

		startTime = System.currentTimeMillis();
		running = true;
	}

	@SuppressWarnings("unused")
	private boolean processLevelByLevel()
	{
		File dataFile = targetCloud.getPath().resolve(messages[6]).toFile();
		try
		{
			targetCloud.write(new FileOutputStream(dataFile), progressListener);
		}
		catch (IOException e)
		{
			Log.logs.error(Log.stackTraceOf(e));
			return false;
		}

		try (LevelWalker forStructure = new LevelWalker(this))
		{
			// reports the progress every second while running
			new Thread(() -> {
				boolean cond = true;
				while(cond)
				{
					cond = isRunning();
					targetCloud.apply(forStructure.getResult());
					System.out.println(String.format(messages[20] + DateUtils.formatDurationMillis(startTime), targetCloud.getProgressValue()));
					try { Thread.sleep(1000);} catch (InterruptedException e) { Log.logs.debug(Log.stackTraceOf(e)); }					
				}
			}).start();
			
			
			project.getDataNode().traverse(TraversalOrder.LEVEL_BY_LEVEL, forStructure);
			
			running = false;
			
			targetCloud.apply(forStructure.getResult());

			final String timeStr = DateUtils.formatDurationMillis(startTime);
			
			System.out.println(messages[11]);
			Log.logs.info(messages[17] + timeStr);
			System.out.println(messages[5]);
			System.out.println(messages[3]);

			project.getDataNode().traverse(TraversalOrder.LEVEL_BY_LEVEL, forStructure);
		}			
		catch (IOException e)
		{
			Log.logs.error(Log.stackTraceOf(e));
		}
		
		return true;
	}
	
	/**
	 * @return <code>false</code> if the target cloud has no levels, <code>true</code> otherwise.
	 */
	private boolean processDepthFirst()
	{
		try (DepthWalker visitor = new DepthWalker(this))
		{
			// Reset before walking; a stale target is walked through the project's data tree,
			// otherwise through its own palette.
			targetCloud.reset();

			{
				Palette2 paletteRef;
				
				if (targetCloud.isStale()) 
					paletteRef = project;
				else 
					paletteRef = targetCloud.getPalette();

				paletteRef.getDataNode().traverse(TraversalOrder.DEPTH_FIRST, visitor);
			}

			if (!targetCloud.hasLevels())
				return false;

			// Whatever level the first traversal leaves in currentLevel becomes the level count
			// for the per-level pass.
			targetCloud.levelCount = targetCloud.currentLevel;

			logger.accept(messages[2] + targetCloud.levelCount + messages[13]);

			for (short n = 0; n < targetCloud.levelCount; ++n)
			{
				logger.accept(messages[8] + (n + 1) + "" + targetCloud.levelCount);
				targetCloud.currentLevel = n;
				visitor.visit(n);

				// Example with levelCount 4: after level index 1 the progress is (1 + 1) / 4 =
				// 0.5, stored as 50.
				float prog = (targetCloud.currentLevel + 1f) / targetCloud.levelCount;
				targetCloud.setProgress(100 * prog);
			}

			// Completion and flush run only after every level has been visited.
			targetCloud.complete();
			targetCloud.flush();
			logger.accept(messages[14]);
		} 
		catch (Exception e)
		{
			Log.logs.error(Log.stackTraceOf(e));
			return true;
		} 
		finally
		{
			running = false;
		}

		return true;
	}

	static
	{
		// decode the message table, chunk by chunk, from two encoded parts
		String[] decoded = new String[21];
		int count = 0;
		String data = "";
		int dataLength = data.length();
		int chunkLength = 12;
		int pos = -1;
		int key = 109;
		boolean secondPart = false;

		// Each pass pre-increments pos and takes chunkLength characters from there. It XORs every
		// character with key ^ mask, where mask cycles through seven fixed values by position, and
		// stores the interned result in the next slot. If pos, moved past the chunk, is still
		// inside the data, the character there gives the next chunk length. Otherwise the loop
		// switches once to the second part with key 105 and a first length of 3.
		while (true)
		{
			pos++;
			char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
			int index = 0;
			do
			{
				int mask;
				switch (index % 7)
				{
				case 0:
					mask = 36;
					break;
				case 1:
					mask = 79;
					break;
				case 2:
					mask = 58;
					break;
				case 3:
					mask = 87;
					break;
				case 4:
					mask = 86;
					break;
				case 5:
					mask = 4;
					break;
				default:
					mask = 72;
					break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			}
			while (index < chars.length);

			decoded[count++] = new String(chars).intern();

			if ((pos += chunkLength) < dataLength)
			{
				chunkLength = data.charAt(pos);
				continue;
			}

			if (secondPart)
				break;

			data = "";
			dataLength = data.length();
			chunkLength = 3;
			pos = -1;
			key = 105;
			secondPart = true;
		}

		messages = decoded;
		
		// Both paths index the message table, so they can only be set after it is filled; homeDir
		// starts from the environment variable named by messages[0].
		homeDir = Paths.get(System.getenv(messages[0]), messages[18], messages[4]);
		defaultOutputDir = Paths.get(messages[16], messages[19], messages[12]);
	}
}
