/*
 * Creates, unpacks and inspects zip archives. Archiving runs zipPath, or zipWithResolver, which
 * gets the output path from a FileExtension, through a listing of the source tree into writeZip.
 * writeZip opens the output stream and hands each file to addFilesToZip under a name relative to
 * the source root. Unpacking has two paths, importZipFile into extractZip and extractZipFile into
 * extractZipStream, and both pass every entry name through resolveEntryPath before writing. Log
 * messages come from the STRINGS table, which the static initializer fills when the class loads.
 */
package unnamed;

import annotations.NonNull;
import annotations.Nullable;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.FileAlreadyExistsException;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.IOUtils;

public class ZipUtils
{
	/**
	 * Shared static array, read and replaced through getGuard and setGuard; the static initializer
	 * sets it to null.
	 */
	private static int[] guard;

	private ZipUtils() {}

	public static boolean zipWithResolver(@NonNull final Path path, @Nullable String id,
		@NonNull FileExtension resolver, boolean isVerbose)
	{
		// The resolver maps the source path to the archive path, and id becomes the archive
		// comment.
		return zipPath(path, id, resolver.resolvePath(path, false), isVerbose);
	}

	public static boolean zipPath(@NonNull final Path path, @Nullable String comment,
		final @NonNull Path zipPath, boolean isVerbose)
	{
		try {
			// A missing source gives false before any output file is created.
			if (!path.toFile().exists()) {
				return false;
			}

			List<String> fileList = FileUtils2.listFiles(path);
			writeZip(path, comment, zipPath, fileList, isVerbose);

			return true;
		}
		catch (Exception e) {
			Log.logger.error(STRINGS[8], path, e.getMessage());

			return false;
		}
	}

	public static void writeZip(@NonNull Path sourcePath, @Nullable String comment,
		@NonNull Path outputPath, @NonNull List<String> fileList, boolean isVerbose)
		throws IOException
	{
		// A null list returns without creating or truncating the output file.
		if (fileList == null) {
			return;
		}

		// Opening truncates any existing file at outputPath, and closing the stream writes the
		// central directory, which holds the comment.
		try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(outputPath.toFile()))) {
			if (isVerbose) {
				Log.logger.info(STRINGS[11], outputPath);
			}

			if (!CollectionUtil.isEmpty(comment)) {
				zos.setComment(comment);
			}

			addFilesToZip(sourcePath, fileList, zos, isVerbose);

			if (isVerbose) {
				Log.logger.info(STRINGS[0], outputPath);
			}
		}
	}

	public static void addFilesToZip(Path sourcePath,
									 List<String> fileList, ZipOutputStream zos, boolean isVerbose)
									throws IOException {
		// One buffer is reused for every file in the list.
		final int bufferLength = 2048;
		byte[] buf = new byte[bufferLength];
		for (String fpath : fileList) {
			// For source /data/app and file /data/app/lib/a.txt, the relative path is lib/a.txt.
			// fpath must match sourcePath in being absolute or relative, or relativize throws.
			Path relative = sourcePath.relativize(Paths.get(fpath));

			if (CollectionUtil.isSkipped(relative)) {
				continue;
			}

			String entryPath = FileUtils2.toEntryName(relative);

			if (isVerbose) {
				Log.logger.info(STRINGS[12], entryPath);
			}

			ZipEntry zipEntry = new ZipEntry(entryPath);
			// putNextEntry closes the previous entry, so no closeEntry is needed between files.
			zos.putNextEntry(zipEntry);

			try (InputStream is = new FileInputStream(fpath)) {
				int length;
				while ((length = is.read(buf)) > 0) {
					zos.write(buf, 0, length);
				}
			}
		}
	}

	/**
	 * True when the file at path is a zip archive, false when it is a file of another format.
	 * Throws IOException when the file cannot be read.
	 */
	public static boolean isValid(final String path) throws IOException {
		final File file = new File(path);
		// Directories and missing paths throw instead of returning false.
		if (!file.isFile()) {
			throw new FileNotFoundException(path);
		}
		try (ZipFile zip = new ZipFile(file)) {
			return true;
		}
		catch (java.util.zip.ZipException e) {
			return false;
		}
	}

	public static String getZipComment(final String path) {
		return getZipComment(new File(path));
	}

	public static String getZipComment(final File file) {
		// getComment gives null for an archive without a comment, while any failure is logged and
		// gives an empty string.
		try (ZipFile zip = new ZipFile(file)) {
			return zip.getComment();
		}
		catch (Exception e) {
			Log.logger.error(STRINGS[7] + file + "\n" + e.getMessage());
		}

		return "";
	}

	public static Boolean extractZip(InputStream is, Path destPath) throws IOException {
		Boolean success = true;

		if (!destPath.toFile().exists()) {
			destPath.toFile().mkdirs();
		}

		ZipInputStream zipIn = new ZipInputStream(is);
		byte[] buffer = new byte[1024];

		ZipEntry entry = zipIn.getNextEntry();

		while (entry != null) {
			String filePath = entry.getName();
			File extractedFile = null;

			// A name that leaves destPath throws from resolveEntryPath, which stops extraction
			// partway through.
			extractedFile = resolveEntryPath(destPath, filePath).toFile();

			String parentDir = extractedFile.getParent();

			File parent = new File(parentDir);

			// Parent directories are made for every entry, because archives need not list
			// directory entries before their files.
			parent.mkdirs();

			if (entry.isDirectory()) {
				extractedFile.mkdirs();
			}
			else {
				FileOutputStream fos = new FileOutputStream(extractedFile);
				int count;
				// read returns only the current entry's bytes and then -1, so each file receives
				// exactly its own content.
				while ((count = zipIn.read(buffer)) > 0) {
					fos.write(buffer, 0, count);
				}
				fos.close();
			}

			entry = zipIn.getNextEntry();
		}

		zipIn.closeEntry();
		zipIn.close();

		if (FlowGuard.getGuard() == null) {
			setGuard(new int[5]);
		}

		// success is never reassigned, so the method either returns true or throws.
		return success;
	}

	public static Boolean importZipFile(File file, Path destPath,
		boolean mustBeUnique)
	{
		try {
			// The archive is unpacked into a subdirectory named from its file name through
			// FileExtension.toDirectoryName.
			if (mustBeUnique) {
				destPath = destPath.resolve(
					FileExtension.toDirectoryName(file.getName()));
			}

			// A false result from createDirectory becomes FileAlreadyExistsException, which the
			// catch below turns into false.
			if (!FileUtils2.createDirectory(destPath, false)) {
				throw new FileAlreadyExistsException(destPath.toString());
			}

			return extractZip(new FileInputStream(file), destPath);
		}
		catch (Exception e) {
			Log.logger.error(STRINGS[3] + file +
				STRINGS[10] + destPath);
			Log.logger.error(Log.stackTrace(e));

			return false;
		}
	}

	public static Boolean hasPrefixedEntry(final String file) throws IOException {
		FileInputStream fis = new FileInputStream(file);
		ZipInputStream zis = new ZipInputStream(fis);
		boolean matching = false;

		// The loop stops at the first non-directory entry whose name starts with the table prefix.
		// Directory entries never match, so the result is true only if such a file entry exists.
		for (ZipEntry entry = zis.getNextEntry(); entry != null && !matching; entry = zis.getNextEntry())
		{
			if(!entry.isDirectory()) {
				matching = (entry.getName().startsWith(STRINGS[9]));
			}
		}

		zis.closeEntry();
		zis.close();

		return matching;
	}

	public static boolean extractZipFile(Path destPath, Path zipFile) {
		try (InputStream is = new FileInputStream(zipFile.toFile())) {
			extractZipStream(destPath, is);
		}
		catch (FileNotFoundException e) {
			Log.logger.error(STRINGS[4] + zipFile + STRINGS[2]);

			return false;
		}
		catch (IOException e) {
			Log.logger.error(STRINGS[1] + zipFile + STRINGS[5]);
			Log.logger.error(Log.stackTrace(e));

			return false;
		}

		return true;
	}

	public static void extractZipStream(final Path destPath, InputStream is) throws IOException
	{
		try (
			ZipInputStream zipIn = new ZipInputStream(is))
		{
			ZipEntry entry = zipIn.getNextEntry();

			while (entry != null) {
				// One rejected name throws out of the loop and skips all remaining entries.
				Path entryDestPath = resolveEntryPath(destPath, entry.getName());

				if (entry.isDirectory()) {
					// Existing directories are kept. A failed creation is only logged, and
					// extraction goes on.
					if (!entryDestPath.toFile().exists() &&
						!FileUtils2.createDirectory(entryDestPath, false)) {
						Log.logger.error(entryDestPath + STRINGS[6]);
					}

					entry = zipIn.getNextEntry();

					continue;
				}

				File newFile = entryDestPath.toFile();
				FileUtils2.createParentDirs(newFile);

				// Existing files are overwritten, and a failure on one file is logged before
				// moving to the next entry.
				try (FileOutputStream fos = new FileOutputStream(newFile, false)) {
					// copy reads until the current entry ends, which leaves the stream ready for
					// getNextEntry.
					IOUtils.copy(zipIn, fos);
				}
				catch (Exception e) {
					Log.logger.error(Log.stackTrace(e));
				}

				entry = zipIn.getNextEntry();
			}
		}
	}

	private static Path resolveEntryPath(Path destPath, String entryName) throws IOException {
		// Normalizing collapses ".." segments before the prefix check. With base /out, entry
		// ../x.txt becomes /x.txt and is rejected, while a/../b.txt becomes /out/b.txt and passes.
		// startsWith compares whole name elements, so /outside is not inside /out.
		Path base = destPath.toAbsolutePath().normalize();
		if (!base.resolve(entryName).normalize().startsWith(base)) {
			throw new IOException("Zip entry is outside of the target directory: " + entryName);
		}

		// The returned path is not normalized and stays relative if destPath was relative.
		return destPath.resolve(entryName);
	}

	public static boolean copyFileFromZip(@NonNull final Path zipPath,
		@NonNull final Path filePath, @NonNull final Path output)
	{
		try (
			FileSystem fs = FileSystems.newFileSystem(zipPath)
		) {
			// With no copy options, an existing output throws FileAlreadyExistsException, which is
			// logged and gives false.
			Files.copy(fs.getPath(filePath.toString()), output);

			return true;
		}
		catch (Exception e) {
			Log.logger.error(Log.stackTrace(e));
		}

		return false;
	}

	public static @Nullable ZipEntry findZipEntry(@NonNull Path path, ZipFile zipFile) {
		// The path's own string is tried first, then the name from toEntryName, so either form
		// finds the entry.
		ZipEntry entry = zipFile.getEntry(path.toString());
		if (entry != null) {
			return entry;
		}

		return zipFile.getEntry(FileUtils2.toEntryName(path));
	}

	public static Enumeration<? extends ZipEntry> listZipEntries(Path path) {
        try {
        	return new ZipFile(path.toFile()).entries();
        }
        catch (Exception e) {
        	// Failures print to standard output and return null, so callers must check for null.
        	System.out.println(e);
        }

        return null;
    }

	public static void setGuard(int[] value) {
		guard = value;
	}

	public static int[] getGuard() {
		return guard;
	}

	/**
	 * Message table indexed by the log calls above; the static initializer fills all thirteen
	 * slots.
	 */
	private static final String[] STRINGS;

	// Decodes the encoded string table: two blocks, each split into length-prefixed chunks
	static {
		String[] strings = new String[13];
		int count = 0;
		setGuard(null);
		String data = "";
		int dataLength = "".length();
		char chunkLength = 21;
		int key = 87;
		boolean lastBlock = false;
		int pos = -1;
		// Each pass turns the chunkLength characters after pos into the next slot, then reads the
		// next chunk's length from the character that follows. When a block runs out, the second
		// block is loaded with its own key and first length, and after it the loop ends.
		while (true) {
			pos++;
			char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
			for (int j = 0; j < chars.length; j++) {
				int mask;
				switch (j % 7) {
				case 0:
					mask = 79;
					break;
				case 1:
					mask = 83;
					break;
				case 2:
					mask = 7;
					break;
				case 3:
					mask = 1;
					break;
				case 4:
					mask = 75;
					break;
				case 5:
					mask = 17;
					break;
				default:
					mask = 46;
					break;
				}
				// Each character is XORed with the block key combined with a mask chosen by its
				// index modulo 7.
				chars[j] = (char) (chars[j] ^ (key ^ mask));
			}
			strings[count++] = new String(chars).intern();
			pos += chunkLength;
			if (pos < dataLength) {
				chunkLength = data.charAt(pos);
				continue;
			}
			if (lastBlock) {
				break;
			}
			lastBlock = true;
			data = "";
			dataLength = "".length();
			chunkLength = 24;
			key = 7;
			pos = -1;
		}
		STRINGS = strings;
	}
}
