/*
 * Scans media directories into Entity lists, converts images to a texture format's channel type
 * and size, and rewrites text files line by line. Both rewrite methods copy the source into a
 * sibling temporary file while editing matching lines, then swap files so the original remains as
 * a backup. Every literal comes from the strings table filled once by the static initializer.
 * Values from MapViewController decide which branches run in several methods.
 */
package unnamed;

import annotations.Nullable;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;

import org.apache.commons.io.FilenameUtils;

import app.graphics.Grid;
import app.graphics.ImageEncoder;

public class ScanFileUtils {

	/**
	 * Shared filter handed to listFiles, so scanFiles sees subdirectories plus files of the
	 * supported extension.
	 */
	public static final FileFilter mediaFilter;
	/**
	 * Read by fixed index throughout the class; filled by the static initializer.
	 */
	private static final String[] strings;
	// Decodes the string table from two length-prefixed blocks
	static {
		String[] decoded = new String[22];
		int count = 0;
		String data = "";
		int dataLength = "".length();
		int chunkLength = 17;
		int pos = -1;
		int seed = 97;
		boolean lastBlock = false;
		while (true) {
			pos++;
			char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
			int j = 0;
			do {
				int mask;
				switch (j % 7) {
				case 0:
					mask = 64;
					break;
				case 1:
					mask = 53;
					break;
				case 2:
					mask = 41;
					break;
				case 3:
					mask = 126;
					break;
				case 4:
					mask = 37;
					break;
				case 5:
					mask = 75;
					break;
				default:
					mask = 84;
					break;
				}
				chars[j] = (char) (chars[j] ^ (seed ^ mask));
				j++;
			} while (j < chars.length);
			decoded[count++] = new String(chars).intern();
			pos += chunkLength;
			if (pos < dataLength) {
				chunkLength = data.charAt(pos);
				continue;
			}
			if (lastBlock) break;
			data = "";
			dataLength = "".length();
			chunkLength = 2;
			pos = -1;
			seed = 29;
			lastBlock = true;
		}
		strings = decoded;
		mediaFilter = new ExtensionFileFilter2();
	}
	
	/**
	 * Writes the entry keyed by s with value s2 into fileName plus strings[9], then renames the
	 * original to the strings[21] backup and moves the new file into its place. Any exception is
	 * printed, shown in an error dialog and returns false.
	 */
	public static boolean updateFileEntry(File file, String s, String s2, boolean setDefault)
	{
		String fileExtension = FilenameUtils.getExtension(file.getName());
		int answer = MapViewController.getDefaultExitCode();
		String fileName = FilenameUtils.removeExtension(file.getAbsolutePath());
		boolean gotFileLine = false;
		String defaultLine = ScanFileUtils.strings[0];
		try {
			FileReader fileReader = new FileReader(file);
			BufferedReader bufReader = new BufferedReader(fileReader);
			PrintWriter pw = null;
			try {
				pw = new PrintWriter(new FileWriter(fileName + ScanFileUtils.strings[9]));
			} catch (IOException e) {
				Log.logs.debug(Log.stackTraceOf(e));
			}
			if (pw != null) {
				String s3 = bufReader.readLine();
				// the first line is only checked for end of file when the flag is set
				boolean checkEnd = answer != 0;
				// With answer nonzero, each line is copied once; a line containing strings[4]
				// whose text before the first strings[10] equals s, ignoring case, becomes s +
				// strings[14] + s2, and after an entry is written all later lines are copied
				// unchanged.
				while (true) {
					if (checkEnd && s3 == null) {
						boolean finished = true;
						if (gotFileLine == false) {
							// no existing entry, append a new one
							pw.println(s + ScanFileUtils.strings[13] + s2);
							finished = answer != 0;
						}
						if (!finished) {
							do {
								pw.println(s3);
								s3 = bufReader.readLine();
							} while (s3 != null);
						}
						break;
					}
					processing: {
						if (gotFileLine) {
							pw.println(s3);
							if (answer != 0) break processing;
						}
						if (s3.contains(ScanFileUtils.strings[4])) {
							if (s3.split(ScanFileUtils.strings[10])[0].toUpperCase().equals(s.toUpperCase())) {
								gotFileLine = true;
								pw.println(s + ScanFileUtils.strings[14] + s2);
								if (answer != 0) break processing;
							}
							pw.println(s3);
							if (answer != 0) break processing;
						}
						// With setDefault, the entry is inserted just ahead of the first line
						// whose uppercase form equals strings[0].
						if (setDefault && s3.toUpperCase().equals(defaultLine)) {
							pw.println(s + ScanFileUtils.strings[13] + s2);
							gotFileLine = true;
							pw.println(defaultLine);
							if (answer != 0) break processing;
						}
						pw.println(s3);
					}
					s3 = bufReader.readLine();
					checkEnd = true;
				}
			}
			bufReader.close();
			fileReader.close();
			pw.close();
			File oldFile = PathUtil.fileFromPath(fileName + ScanFileUtils.strings[21]);
			// The old backup is removed first so renameTo has a free target.
			if (oldFile.exists()) oldFile.delete();
			File currentFile = PathUtil.fileFromPath(fileName + "" + fileExtension);
			currentFile.renameTo(oldFile);
			PathUtil.fileFromPath(fileName + ScanFileUtils.strings[9]).renameTo(currentFile);
			return true;
		} catch (Exception ex) { 
			System.err.println(ex.getMessage());
            JOptionPane.showMessageDialog(null, ex.getMessage(), ScanFileUtils.strings[19], JOptionPane.ERROR_MESSAGE);
            return false;
		}
	}
	

	public static boolean hasRequiredFlags(Entity s) {
		// True only when both DEPTH_Z and DEPTH_Z2 are available.
		return s.isAvailable(TextureFormat.DEPTH_Z) && s.isAvailable(TextureFormat.DEPTH_Z2);
	}

	public static BufferedImage convertImage(TextureFormat format, BufferedImage image, ImageFormat ext) {
		int answer = MapViewController.getExitCode();
		ImageScale layout = format.getLayout();
		BufferedImage resImage;
		switch(format.getChannelType()) {
		// No break: after dropping alpha for JPG output, COLOR runs the GRAY resize code.
		case COLOR:
			if(ext == ImageFormat.JPG) 
				image = ColorConverter.removeAlpha(image);
		case GRAY:
			if (layout == ImageScale.ORIG)
				resImage = answer != 0 ? ColorConverter.resize(image, layout.getWidth(), layout.getHeight()) : image;
			else
				resImage = ColorConverter.resize(image, layout.getWidth(), layout.getHeight());
			// COLOR stops here; GRAY continues to the grayscale conversion.
			if(format.getChannelType() != ColorMode.GRAY)
				break;
			resImage = ColorConverter.convert(resImage, false);
			if(answer == 0)
				break;
		case DEPTH:
			{
				// A depth image at ORIG or already at the target size is kept; otherwise it is
				// parsed as a Grid and resized, giving null when no grid is built.
				if(layout == ImageScale.ORIG || layout.getSize() == image.getWidth()) {
					resImage = image;
					if(answer == 0)
						break;
				}
				Grid grid = Grid.fromImage(image, ImageEncoder.defaultVersion);
				resImage = grid != null ? grid.resize(layout.getSize(), false).getImage() : null;
				if(answer == 0)
					break;
			}
		default:
			// Unhandled channel types log strings[2] with the format and return null.
			Log.logs.error(strings[2] + format);
			return null;	
		}
		return resImage;
	}
	

	public static String formatElapsed(long t, long t2) {
		// Truncates (t2 - t) times one millionth; t = 0 and t2 = 2,500,000 give "2" plus
		// strings[20], so nanosecond inputs yield whole milliseconds.
		String result = String.valueOf((int)((t2 - t)*0.000001));
		return result + strings[20];
	}

	/**
	 * The overloads default to SCAN_ONLY and to a fresh list.
	 */
	public static List<Entity> scanFiles(File file, ScanMode scanMode)
	{
		return scanFiles(file, null, scanMode);
	}
	public static List<Entity> scanFiles(File file)
	{
		return scanFiles(file, ScanMode.SCAN_ONLY);
	}
	public static List<Entity> scanFiles(File file, List<Entity> result)
	{
		return scanFiles(file, result, ScanMode.SCAN_ONLY);
	}
	/**
	 * Appends into result and returns it. A null or non-directory file logs strings[12]; a null
	 * listing also logs strings[15] and returns the list as it stands.
	 */
	public static List<Entity> scanFiles(File file, @Nullable List<Entity> result, ScanMode scanMode)
	{
		int answer = MapViewController.getDefaultExitCode();
		if(result == null) result = new ArrayList<>();
		File[] files = null;
		if(file != null && file.isDirectory()) {
			files = file.listFiles(mediaFilter);
		} else {
			Log.logs.error(strings[12]);
		}
		if(files == null) {Log.logs.error(strings[15]); if(answer != 0) return result;} 
		int length = files.length;
		int index = 0;
		// the first entry is only bounds-checked when the flag is set
		boolean checkEnd = answer != 0;
		while(true) {
			if(checkEnd && index >= length) break;
			File child = files[index];
			entry: {
				// With answer nonzero, subdirectories are recursed into with the same list and
				// mode but not added themselves.
				if(child.isDirectory()) {
					scanFiles(child, result, scanMode);
					if(answer != 0) break entry;
				}
				Entity current = new Entity(child.toPath(), null, true);
				if(matchesScanMode(current, scanMode)) result.add(current);
			}
			index++;
			checkEnd = true;
		}
		return result;
	}
	public static boolean matchesScanMode(@Nullable Entity child, @Nullable ScanMode scanMode) {
		// A null or not-ready child never matches. A null mode or BOTH accepts all; otherwise UHD
		// entities pass unless the mode is SCAN_ONLY and the rest pass unless it is UHD_ONLY, so a
		// UHD entity under SCAN_ONLY is dropped.
		return child != null && child.isReady() &&
				(scanMode == null || scanMode == ScanMode.BOTH || (child.isUhd() && scanMode != ScanMode.SCAN_ONLY)
				|| (!child.isUhd() && scanMode != ScanMode.UHD_ONLY ));
	}
	/**
	 * Replaces each line starting with strings[5] by strings[18] followed by flags, writing to
	 * filename plus strings[7] beside the source. Every tagged line after the first logs an error;
	 * none at all logs an error and returns false before any move. Read or write failures log
	 * strings[8] and return false.
	 */
	public static boolean replaceTaggedLines(Path path, int flags) {
		String line = "";
		int answer = MapViewController.getDefaultExitCode();
		String filename = FilenameUtils.removeExtension(path.getFileName().toString());
		Path dir = path.getParent();
		File tempFile = dir.resolve(filename + strings[7]).toFile();
		File oldFile = dir.resolve(filename + strings[16]).toFile();
		boolean taggedLineExists = false;
		
		try (BufferedReader bufReader = new BufferedReader(new FileReader(path.toFile()));
			 PrintWriter pw = new PrintWriter (new FileWriter(tempFile))
		){
			// without the flag the first pass uses the initial empty line instead of reading
			boolean readNext = answer != 0;
			while(!readNext || (line = bufReader.readLine()) != null) {
				readNext = true;
				if(line.startsWith(strings[5])) {
					if(taggedLineExists && Log.logs != null)
						Log.logs.error(strings[17] + path 
								+ strings[3]    );
					taggedLineExists = true;
					pw.println(strings[18] + flags);
					if(answer != 0) continue;
				}
				pw.println(line);
			}
			if(!taggedLineExists) {
				if (Log.logs != null) 
					Log.logs.error(strings[11]
							+ path + strings[1]);
				return false;
			}
		} catch (Exception e) {
			if(Log.logs != null) Log.logs.error(strings[8] + path + " "
					+ e.getMessage());
			return false;
		}
	 

        try {
        	// The original goes to the strings[16] backup before the temporary file replaces it;
        	// REPLACE_EXISTING overwrites earlier backups, and a failed move logs strings[6] and
        	// returns false.
        	Files.move(path, oldFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
        	Files.move(tempFile.toPath(), path, StandardCopyOption.REPLACE_EXISTING); 
		} catch (IOException e) {
			if(Log.logs != null) Log.logs.error(strings[6] + path
					 + " " + e.getMessage());
			return false;
		}
		return true;
	}	
}
