/*
 * Migrates a source file or folder to a target and returns an int code: zero for success, negative
 * for each stage that fails. migrate stores the source and target in fields, then rejects sources
 * that are neither folder-format nor contain media. Next it resolves and checks the target path,
 * and then copies. A folder source is copied by a CopyTask and then verified, by checking that the
 * copied locator lies under the target's parent. Any other source has its tree loaded, each
 * non-generated image layer redirected to a backup folder, and missing conversion types written
 * from the store. resolveTargetPath and the path helpers read and rewrite targetFile, so their
 * call order matters.
 */
package unnamed;

import annotations.NonNull;
import core.ImageMeta;
import core.Thumbnail;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.util.List;
import java.util.function.Consumer;

import org.apache.logging.log4j.util.Supplier;

public class FileMigrator {
	public static final String DISPLAY_NAME;
	
	/**
	 * Return codes of migrate. Zero means success; each negative value names the stage that
	 * stopped the run.
	 */
	private static final int RESULT_OK = 0;
	
	private static final int RESULT_COPY_FAILED = -1;
	
	private static final int RESULT_VERIFY_FAILED = -2;
	
	private static final int RESULT_INVALID_SOURCE = -3;
	
	private static final int RESULT_PATH_UNAVAILABLE = -4;
	
	
	/**
	 * Set only by the folder-based copy; isTargetInParent reads it, so verification must follow
	 * copyFiles.
	 */
	private CopyTask copyJob;
	
	private File sourceFile;
	
	private File targetFile;
	
	/**
	 * Receives the warnings and I/O errors raised in transferItems.
	 */
	@NonNull
	private DataSource2 reporter = SimpleLogger.INSTANCE;

	private static final String [] messages;

	static {
		// Must run before DISPLAY_NAME is assigned, because the display name is read from this
		// array.
		messages = unpackMessages();
		DISPLAY_NAME = messages[2];
	}

	// Splits the length-prefixed packed constants and reverses their XOR scrambling.
	private static String[] unpackMessages() {
		// Eight slots; main and migrate read indexes 0 through 7.
		final String[] result = new String[8];
		int count = 0;
		String packed = "";
		int chunkLength = '!';
		int seed = 17;
		int position = -1;
		boolean lastPart = false;
		while (true) {
			position++;
			result[count++] = decode(packed.substring(position, position + chunkLength), seed);
			position += chunkLength;
			if (position < packed.length()) {
				chunkLength = packed.charAt(position);
			} else if (lastPart) {
				return result;
			} else {
				lastPart = true;
				packed = "";
				chunkLength = 7;
				seed = 39;
				position = -1;
			}
		}
	}

	private static String decode(final String encoded, final int seed) {
		final char[] chars = encoded.toCharArray();
		int index = 0;
		do {
			chars[index] = (char) (chars[index] ^ (seed ^ keyAt(index)));
			index++;
		} while (index < chars.length);
		return new String(chars).intern();
	}

	private static int keyAt(final int index) {
		switch (index % 7) {
			case 0:
				return 16;
			case 1:
				return 47;
			case 2:
				return 73;
			case 3:
				return 95;
			case 4:
				return 30;
			case 5:
				return 123;
			default:
				return 33;
		}
	}

	@Deprecated
	public static void main(final String... args) {
		if (args.length < 2) {
			throw new IllegalArgumentException(messages[3]);
			
		}
		
		final String sourcePath = args[0];
		final String targetPath = args[1];
		
		if (CollectionUtil.isBlank(sourcePath)) {
			throw new IllegalArgumentException(messages[0]);
			
		}
		
		final FileMigrator migrator = new FileMigrator();
		final File source = new File(sourcePath);
		// A null second argument leaves the target null, and resolveTargetPath then fills it in.
		final File target = targetPath == null ? null : new File(targetPath);
		
		migrator.migrate(source, target);
	}
	
	
	public int migrate(final File f, final File newLocation) {
		this.sourceFile = f;
		this.targetFile = newLocation;
		final boolean isFolderBased = Element2.FOLDER_FORMAT.accepts(sourceFile);
		final boolean containsMedia = CopyTask.hasMedia(sourceFile);
		
		// Nothing is resolved or copied for a source that fails both checks.
		if (!(isFolderBased || containsMedia)) {
			Log.DEFAULT.error(messages[1], f);
			
			return RESULT_INVALID_SOURCE;
		}
		
		// May rewrite targetFile as a side effect. A null result skips the usability check below.
		final Path targetPath = resolveTargetPath(isFolderBased);
		
		if (targetPath != null && !FileUtils2.isUsable(targetPath, false))
			return RESULT_PATH_UNAVAILABLE;
		
		Log.DEFAULT.debug(messages[5], sourceFile, targetFile);
		final CopyResult copyResult = copyFiles(isFolderBased);
		
		// A SKIP from transferItems also counts as a copy failure here.
		if (copyResult != CopyResult.SUCCESS) {
			return RESULT_COPY_FAILED;
		}
		
		// Only folder copies are verified. A media copy succeeds once its transfer reports
		// SUCCESS.
		if (isFolderBased && !isTargetInParent()) {
			return RESULT_VERIFY_FAILED;
		}
		
		return RESULT_OK;
	}
	
	
	/**
	 * Determines target path depending on source type and existing target.
	 */
	
	protected Path resolveTargetPath(final boolean isFolderBased) {
		// With no target, a non-folder source derives both its target and its backup path from
		// itself. A folder source instead targets its own parent directory and returns null.
		if (CollectionUtil.isNull(targetFile)) {
			if (!isFolderBased) {
				return resolveTargetPathFrom(null);
			}
			targetFile = sourceFile.toPath().getParent().toFile();
			return null;
		}
		
		
		if (isFolderBased) {
			// A folder source with an explicit target only has its source checked; returning null
			// skips the usability test in migrate.
			FileUtils2.checkSource(sourceFile, true);
			return null;
			
		} else if (!ExtensionKey.CONTAINER.matches(targetFile)) {
			// A non-container target maps to the backup folder beside it, while a container target
			// is used as is.
			return getBackupPath(false);
		
		}
		
		return targetFile.toPath();
	}
	
	
	
	
	
	protected Path resolveTargetPathFrom(final Path targetParent) {
		// A directory gets a target inside itself, named after itself with the folder extension
		// appended. It returns targetParent, which is null from the caller shown.
		if (sourceFile.isDirectory()) {
			targetFile = sourceFile.toPath().resolve(sourceFile.getName() + Element2.FOLDER_FORMAT.getDottedExtension()).toFile();
			return targetParent;
		}
		
		// targetFile briefly points at the source, so that getBackupPath(true) resolves against
		// the source's grandparent. For a source at /a/b/c this gives a path under /a.
		targetFile = sourceFile;
		final Path backupPath = getBackupPath(true);
		targetFile = backupPath.toFile();
		return backupPath;
	}
	
	
	public Path getBackupPath(final boolean parentRequired) {
		// For a target at /a/b/t, the container is /a/b, or /a when parentRequired is set.
		Path containerPath = targetFile.toPath().getParent();
		
		if (parentRequired) {
			containerPath = containerPath.getParent();
		}
		
		return containerPath.resolve(messages[6]);
	}
	
	
	protected boolean isTargetInParent() {
		// Searches the direct children for the locator. A missing node or location fails the
		// check.
		final MediaTree nodeSource = copyJob.getTree().find(LocatorType.LOCATOR, TraverseMode.CHILD_DIRECT);
		
		if (nodeSource == null || nodeSource.getLocation() == null)
			return false;
		
		return CopyTask.isWithin(nodeSource.getLocation(), targetFile.toPath().getParent());
	}
	
	
	private CopyResult copyFiles(final boolean isFolderBased) {
		if (isFolderBased) {
			final Path sourcePath = sourceFile.toPath();
			
			// Builds a task from the target to the source with the legacy locator version, then
			// prepares it. It is kept in copyJob for the later check.
			final CopyTask localJob = new CopyTask(targetFile.toPath(), sourcePath, null, true, LocatorVersion.LOCATOR_LEGACY);
			copyJob = CopyTask.prepare(localJob, targetFile.toPath());
			
			return copyJob.run((List) null) ? CopyResult.SUCCESS : CopyResult.FAIL;
		}
		
		
		// The backup folder beside the target, where image layers are redirected.
		final Path path = getBackupPath(false);
		
		
		final CopyTask job = new CopyTask(sourceFile.toPath(), null, null, false, LocatorVersion.LOCATOR_V1);
		
		if (!job.load())
			return CopyResult.FAIL;
		
		
		final MediaTree traverser = job.getTree();
		final MediaTree firstNode = traverser.findFirst(LocatorType.LOCATOR, TraverseMode.DFS);
		
		// If the first locator node's media file no longer exists, that node is pointed back at
		// the source file.
		if (!firstNode.getMediaFile().exists())
			firstNode.setMediaFile(sourceFile);
		
		// The Supplier delays describing the tree until the debug message is actually logged.
		Log.DEFAULT.debug(messages[4], new Supplier[] {traverser::describe});
		
		return moveMedia(path, job, traverser);
	}
	
	
	
	private CopyResult moveMedia(@NonNull final Path backupPath, @NonNull final CopyTask job, @NonNull final MediaTree traverser) {
		// An empty root folder yields no candidates. Otherwise all four request types start as
		// candidates to be written.
		final List<ConvertRequest> nodeTypes = ((FolderNode) traverser.getNode()).isEmpty() ? CollectionUtil.listOf() :
			CollectionUtil.listOf(ConvertRequest.PRIMARY, ConvertRequest.SECONDARY, ConvertRequest.TERTIARY, ConvertRequest.QUATERNARY);
		
		traverser.forEach((Consumer<MediaTree>) node -> {
			final AbstractFileNode n = node.getNode();
			
			if (n instanceof ImageLayer) {
				final ImageLayer currentTarget = (ImageLayer) n;
				
				// Generated layers keep their files and remain in the candidate list.
				if (currentTarget.isGenerated()) return;
				
				final ConvertRequest type = currentTarget.getData();
				
				// Each existing layer type is struck off, so the list ends up holding the types
				// that no layer supplies.
				nodeTypes.remove(type);
				// The new file name is the trimmed type name plus the layer format's dotted
				// extension, placed under the backup folder.
				currentTarget.setFile(backupPath.resolve(
						type.toString().trim() + currentTarget.getFormat().getDottedExtension()
						
						).toFile()
						);
			}
		});
		
		
		return transferItems(job, nodeTypes);
	}
	
	
	private CopyResult transferItems(@NonNull final CopyTask oldJob, @NonNull final List<ConvertRequest> oldAutoNodes) {
		final List<ConvertRequest> nodeTypes = oldAutoNodes;
		final MediaStore itemStore = oldJob.getStore();
		
		// No store gives SKIP, which migrate treats as a failure. No missing types gives SUCCESS
		// at once.
		if (itemStore == null)
			return CopyResult.SKIP;
		if (nodeTypes.isEmpty())
			return CopyResult.SUCCESS;
		
		CopyResult copyResult = CopyResult.SUCCESS;
		
		for (final ConvertRequest nextType: nodeTypes) {
			// Metadata and thumbnail are looked up by the type's neutral form, with the thumbnail
			// taken in depth mode. They are then written under the original type as JPG.
			final ConvertRequest neutralType = nextType.derive(false);
			
			ImageMeta meta = itemStore.getMeta(neutralType);
			Thumbnail thumb = itemStore.getThumbnail(neutralType.withMode(ColorMode.DEPTH));
			
			if (!meta.isValid() || thumb == null) {
				// A type missing data is warned about and skipped, and the result is left as it
				// was.
				reporter.warn(messages[7]);
				continue;
			}
			
			try {
				itemStore.write(nextType, meta.getData(), thumb, ImageFormat.JPG, true);
				
			} catch(IOException e) {
				reporter.error(e);
				// One I/O error makes the whole result FAIL, but the loop still writes the
				// remaining types.
				copyResult = CopyResult.FAIL;
			}
		}
		
		return copyResult;
	}
	
}
