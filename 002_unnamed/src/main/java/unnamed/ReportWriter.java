package unnamed;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Date;

public class ReportWriter {
	public static boolean writeEntry(AppEnvironment appEnvironment, String compiledData, long[] counters) {
		return writeLog(appEnvironment, counters, null, compiledData);
	}

	public static boolean writeEntryFor(AppEnvironment appEnvironment, ProjectFolder projectFile, long[] counters) {
		boolean wasSuccessful;
		if ((projectFile == null) || (projectFile.getLocation().equals(""))) {
			wasSuccessful = false;
		} else {
			Date modifiedDate = projectFile.getModifiedDate();
			String signature = projectFile.getSignature();
			if (signature == ReportWriter.strings[1]) {
				signature = FileUtils2.fileName(projectFile.getLocation()).toString();
			}
			wasSuccessful = writeLog(appEnvironment, counters, modifiedDate, signature);
		}
		return wasSuccessful;
	}

	private static boolean writeLog(AppEnvironment appEnvironment, long[] counters, Date modifiedDate, String title) {
		EntryStore output = appEnvironment.getFileSelector();
		String path = appEnvironment.getLogDirectory();
		File parentDirectory = new File(path);
		String filename = String.valueOf(output.getPrefix()) + "" + appEnvironment.getTargetPlatform() + "" + title;
		File logFile = new File(path, filename + ReportWriter.strings[3]);

		Log.logger.debug(String.format(ReportWriter.strings[4], new Object[] { logFile.getAbsolutePath() }));

		boolean success = (ensureDirectory(parentDirectory)) && (appendEntry(appEnvironment, modifiedDate, title, counters, logFile, output, appEnvironment.getTargetPlatform()));
		if (!success) {
			Log.logger.error(String.format(ReportWriter.strings[0], new Object[] { logFile.getAbsolutePath() }));
		}
		return success;
	}

	private static boolean ensureDirectory(File dir) {
		boolean ok = true;
		if (!dir.exists()) {
			ok = dir.mkdirs();
		}
		return ok;
	}

	private static boolean appendEntry(AppEnvironment appEnvironment, Date modifiedDate, String title, long[] counters, File logFile, EntryStore output, String targetPlatform) {
		String timeStamp = DateUtil.formatShortDate();
		Counter2[] debugState = Debug.getCounters();
		String prefix = "";
		String line;
		if ((counters != null) || (debugState != null)) {
			String countersDetails = String.format(ReportWriter.strings[2], new Object[] { Long.valueOf(counters[0]), Long.valueOf(counters[1]), Long.valueOf(counters[2]), Long.valueOf(counters[3]) });

			line = prefix + timeStamp + prefix + countersDetails;
		} else {
			String licenseType;
			if (appEnvironment.getSettings() != null) {
				licenseType = appEnvironment.getSettings().getLicenseTypeName();
			} else {
				licenseType = LicenseType.UNDEFINED.getLabel();
			}
			line = timeStamp + prefix + output.getName() + prefix + targetPlatform + prefix + licenseType + prefix + title;
		}
		try {
			PrintWriter writer = null;

			writer = new PrintWriter(new BufferedWriter(new FileWriter(logFile.getAbsolutePath(), true)));
			try {
				if (counters == null) {
					writer.println("");
				}
				writer.print(line);
			} finally {
				if (writer != null) {
					writer.close();
				}
			}
		} catch (IOException e) {
			return false;
		}
		return true;
	}

	private static IOException passThrough(IOException  e) { return e;   }

	/**
	 * Writes one setting: its key on one line, its value on the next.
	 */
	public void write(PrintWriter w, String key, String value) {
		w.println(key);
		w.println(value);
	}

	/**
	 * One setting as a line of a report: its key and its value.
	 */
	public String line(String key, String value) {
		return key + ": " + value;
	}

	private ReportWriter() {}

	private static final String[] strings;

	static {
		String[] decoded = new String[5];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		char chunkLength = '\u001c';
		int key = 96;
		boolean lastPart = false;
		int position = -1;
		// Strings are stored as length-prefixed chunks in two parts; every character is
		// XOR-masked with the part key and a rotating seven-entry table.
		while (true) {
			position++;
			char[] chars = packed.substring(position, position + chunkLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
					case 0:
						mask = 112;
						break;
					case 1:
						mask = 43;
						break;
					case 2:
						mask = 103;
						break;
					case 3:
						mask = 54;
						break;
					case 4:
						mask = 2;
						break;
					case 5:
						mask = 46;
						break;
					default:
						mask = 108;
						break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);
			decoded[count++] = new String(chars).intern();
			position += chunkLength;
			if (position < packedLength) {
				chunkLength = packed.charAt(position);
			} else if (lastPart) {
				break;
			} else {
				packed = "";
				packedLength = "".length();
				chunkLength = '\u0004';
				key = 43;
				position = -1;
				lastPart = true;
			}
		}
		strings = decoded;
	}
}
