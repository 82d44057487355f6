/*
 * Builds a command line for an external stitching tool, runs it with the tool's own directory as
 * the working directory, and forwards its output and return code to an ActionResult logger.
 * getToolPath picks the tool's location. In debug mode the location is a sub-path of installDir,
 * chosen by the layout flag and FeatureFactory's prefix; otherwise it is the AppContext install
 * directory. execute runs validate first, and stitchFile and stitchProject wrap a job for one
 * Element2. Those wrappers create a fresh directory, choose the destination and mode by whether
 * the element is a folder, and treat any nonzero code as failure.
 */
package app.convert;

import java.io.StringWriter;
import java.nio.file.FileAlreadyExistsException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import app.layer.ActionRegistry;
import unnamed.ActionResult;
import unnamed.AppContext;
import unnamed.ConvertRequest;
import unnamed.DataSource2;
import unnamed.DebugMode;
import unnamed.Element2;
import unnamed.FileUtils2;
import unnamed.ImageFormat;
import unnamed.LocalizedMessage;
import unnamed.ProcessRunner;
import unnamed.SimpleLogger;

public class StitchJob
{
	@annotations.NonNull
	public final Path outputPath;
	@annotations.NonNull
	public final Path sourcePath;
	@annotations.NonNull
	public final ActionResult logger;
	@annotations.NonNull
	public final OutputMode outputMode;
	public boolean autoAlign = true;
	public int maxKeypoints = 16;
	public int tileSize = 8;
	public int overlapMargin = 0;
	public int levels = 1;
	public int iterations = 2;
	public float threshold = 0.5f;
	public boolean smoothing = true;
	public int columnCount = 1;
	public int rowCount = 1;
	@annotations.NonNull
	public String extraArgs = "";
	private static final Path installDir;
	private final static String[] strings;
	/**
	 * This flag is set once in the static initializer and unboxed by isLegacyLayout.
	 */
	private static final Boolean legacyLayout;

	public static Path getToolPath()
	{
		String prefix = FeatureFactory.getPrefix();
		// Legacy layout with a non-null prefix resolves to the same sub-path as non-legacy layout.
		// Only legacy layout with a null prefix uses the other five entries.
		Path scriptPath = DebugMode.isEnabled()
		                  ? installDir.resolve(isLegacyLayout()
		                                       ? prefix != null
		                                         ? Paths.get(strings[11], strings[28], strings[7],
				                                             strings[33], strings[27])
		                                         : Paths.get(strings[5], strings[9], strings[15],
				                                             strings[10], strings[3])
		                                       : Paths.get(strings[11], strings[28], strings[7],
				                                             strings[33], strings[27]))
		                  : Paths.get(AppContext.getInstance().getInstallDir());
		return scriptPath;
	}

	private static boolean isLegacyLayout()
	{
		return legacyLayout;
	}

	public StitchJob(@annotations.NonNull Path outputPath, @annotations.NonNull Path sourcePath,
			@annotations.Nullable2 OutputMode selectedOutputMode,
			@annotations.Nullable2 ActionResult logger)
	{
		this.outputPath = Objects.requireNonNull(outputPath);
		this.sourcePath = Objects.requireNonNull(sourcePath);
		// A null mode falls back to FOLDER and a null logger to SimpleLogger.INSTANCE, which keeps
		// the @NonNull fields non-null.
		this.outputMode = selectedOutputMode != null ? selectedOutputMode : OutputMode.FOLDER;
		this.logger = logger != null ? logger : SimpleLogger.INSTANCE;
	}

	public StitchJob(@annotations.NonNull Path outputPath, @annotations.NonNull Path sourcePath,
			@annotations.Nullable2 OutputMode selectedOutputMode)
	{
		this(outputPath, sourcePath, selectedOutputMode, null);
	}

	public StitchJob(@annotations.NonNull Path outputPath, @annotations.NonNull Path sourcePath)
	{
		this(outputPath, sourcePath, null);
	}

	public int execute()
	{
		// Returning -1 keeps a failed validation apart from the tool's own return codes. Missing
		// paths have already been logged by validate, but failed numeric checks were not.
		if (!validate()) {
			logger.error(strings[24]);
			return -1;
		}
		List<String> args = new ArrayList<>();
		args.add(getToolPath().toString());
		args.add(outputPath.toString());
		args.add(sourcePath.toString());
		// The mode is passed by its lowercased enum name, so STITCHED_UHD_FOLDER becomes
		// "stitched_uhd_folder".
		args.add(outputMode.name().toLowerCase());
		// Because legacyLayout is fixed to true in the static initializer, this option block is
		// skipped and only the four positional arguments are passed.
		if (!isLegacyLayout()) {
			args.add(strings[2]);
			args.add(Boolean.toString(autoAlign));
			args.add(strings[14]);
			args.add(Integer.toString(maxKeypoints));
			args.add(strings[19]);
			args.add(Integer.toString(tileSize));
			args.add(strings[22]);
			args.add(Integer.toString(overlapMargin));
			args.add(strings[8]);
			args.add(Integer.toString(levels));
			args.add(strings[16]);
			args.add(Integer.toString(iterations));
			args.add(strings[34]);
			args.add(Float.toString(threshold));
			args.add(strings[6]);
			args.add(Boolean.toString(smoothing));
			// Column and row counts are added only when they differ from 1.
			if (columnCount != 1) {
				args.add(strings[32]);
				args.add(Integer.toString(columnCount));
			}
			if (rowCount != 1) {
				args.add(strings[21]);
				args.add(Integer.toString(rowCount));
			}
			if (!extraArgs.isEmpty()) {
				args.add(strings[1]);
				args.add(extraArgs);
			}
		}
		StringWriter log = new StringWriter(1000);
		// The tool path is computed again here, and its parent directory becomes the working
		// directory. Output is collected into the StringWriter and then logged in one call.
		int returnCode = ProcessRunner.runInDirectory(log, getToolPath().getParent().toFile(),
				args.toArray(new String[0]));
		logger.log(log.toString());
		logger.log(strings[18] + returnCode);
		logger.finish();
		return returnCode;
	}

	public boolean validate()
	{
		Path toolPath = getToolPath();
		if (!toolPath.toFile().exists()) {
			logger.error(toolPath + strings[20]);
			return false;
		}
		if (!outputPath.toFile().exists()) {
			logger.error(outputPath + strings[13]);
			return false;
		}
		if (!sourcePath.toFile().exists()) {
			logger.error(sourcePath + strings[13]);
			return false;
		}
		// The allowed ranges are at least 1 for keypoints, tile size, iterations and levels, at
		// least 0 for the margin, and at least 0.05 for the threshold. A threshold of 0.01 fails
		// here without a log entry. columnCount and rowCount are not checked.
		if ((outputMode == null) || (maxKeypoints < 1) || (tileSize < 1) || (overlapMargin < 0)
				|| (iterations < 1) || (threshold < 0.05f) || (levels < 1))
			return false;
		return true;
	}

	public static boolean stitchFile(@annotations.NonNull Element2 file)
	{
		// A new source from the registry receives this job's log, and it is closed once
		// stitchProject returns, whether or not stitching succeeded.
		DataSource2 logger = ActionRegistry.getInstance().createSource(
				LocalizedMessage.format(strings[23]) + strings[17] + file.getName());
		logger.setTitle(LocalizedMessage.format(strings[31]));
		boolean success = StitchJob.stitchProject(file, logger);
		logger.close();
		return success;
	}

	public static boolean stitchProject(@annotations.NonNull Element2 file,
			@annotations.Nullable2 DataSource2 logger)
	{
		Path outPath;
		if (file.isSkipped()) {
			logger.error(strings[25]);
			return false;
		}
		try {
			// The new unique directory inside the element's directory becomes the job's
			// sourcePath. If creation throws FileAlreadyExistsException, the exception is reported
			// and the method returns false.
			outPath = FileUtils2.createUniqueDirectory(file.getDirectory(), 100.0f);
		} catch (FileAlreadyExistsException e) {
			logger.reportException(e);
			return false;
		}
		Path destPath = file.getDirectory();
		// A folder element writes into its own directory. Any other element writes to a JPG file
		// in that directory, named by the media store's namer for the primary request.
		if (!file.isFolder()) {
			String newFileName = file.getMediaStore().getFileNamer().getFileName(ConvertRequest.PRIMARY);
			destPath = destPath.resolve(ImageFormat.JPG.withExtension(newFileName, false));
		}
		OutputMode outputMode = file.isFolder()
		                        ? OutputMode.STITCHED_UHD_FOLDER
		                        : OutputMode.SINGLE_IMAGE;
		StitchJob stitchJob = new StitchJob(destPath, outPath, outputMode, logger);
		stitchJob.autoAlign = true;
		// Any nonzero code counts as failure, including -1 from a failed validation.
		if (stitchJob.execute() != 0) {
			logger.error(strings[30]);
			return false;
		}
		return true;
	}


	static {
		// Decodes the string table from two encoded parts.
		String[] temp = new String[35];
		int tempIndex = 0;
		int seed = 57;
		String string = "";
		int length = string.length();
		char chunkLength = 3;
		int position = -1;
		boolean secondPart = false;
		// Same scheme as the other table: each chunk is XORed with seed ^ key, where key cycles
		// over seven values. The character after each chunk sets the next length, and a second
		// part with its own seed follows.
		while (true) {
			position++;
			char[] chars = string.substring(position, position + chunkLength).toCharArray();
			int index = 0;
			do {
				int key;
				switch (index % 7) {
					case 0:
						key = 31;
						break;
					case 1:
						key = 3;
						break;
					case 2:
						key = 35;
						break;
					case 3:
						key = 121;
						break;
					case 4:
						key = 127;
						break;
					case 5:
						key = 114;
						break;
					default:
						key = 18;
				}
				chars[index] = (char) (chars[index] ^ (seed ^ key));
				index++;
			} while (index < chars.length);
			temp[tempIndex++] = new String(chars).intern();
			position += chunkLength;
			if (position < length) {
				chunkLength = string.charAt(position);
				continue;
			}
			if (secondPart) break;
			string = "";
			length = string.length();
			chunkLength = 4;
			position = -1;
			seed = 71;
			secondPart = true;
		}
		strings = temp;
		legacyLayout = true;
		// installDir is built from five table entries, so it has to come after strings is
		// assigned.
		installDir = Paths.get(strings[12], strings[29], strings[4], strings[26], strings[0]);
	}
}
