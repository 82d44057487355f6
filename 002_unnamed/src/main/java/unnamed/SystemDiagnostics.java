/*
 * Writes a diagnostic report into a log file opened in the folder of the store's entry and returns
 * that file's path. The report covers a version header, the date and times, memory figures, system
 * properties and environment values, the debug state, and the store's and project folder's
 * settings. Every label and property key is taken from the private table `strings`, which the
 * static initializer fills when the class is loaded, before either method can run.
 * `readCommandOutput` runs an external command that writes to a file, then gathers marked sections
 * of that file as text.
 */
package unnamed;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.logging.log4j.Level;

public class SystemDiagnostics {

	/**
	 * Only static members are used, so no instances are created.
	 */
	private SystemDiagnostics() {}


	/**
	 * Write diagnostic report.
	 * @param	store		entry store
	 * @param	env			environment
	 * @param	folder		project folder, may be null
	 * @param	level		log level
	 * @return	path of the diagnostic report file
	 */
	public static Path writeDiagnosticReport(EntryStore store, AppEnvironment env, ProjectFolder folder, Level level) {
		// Starts as the fallback path, so a failure before `Log.open` still returns a usable path.
		Path diag		= FileUtils2.fallback;
		Path repo		= store.getOrCreateEntry(env, folder).getFolderPath();
		String v1		= VersionInfo2.getVersionText();
		String v2		= VersionInfo2.getBuildVersion();
		// Used only as a null check further down, to decide whether the folder block ends with one
		// more line.
		Countdown[] dm	= Debug.counters();
		String dt		= VersionInfo2.getDefaultText();
		try {
			//---------------------- find diagnostic report file name ----------------------
			Date today1			= new Date();
			// The date pattern comes from the table and is formatted once, for the header line
			// below.
			SimpleDateFormat f1	= new SimpleDateFormat(strings[4]);
			String diagDate1	= f1.format(today1);
			String diagDate		= diagDate1.replace("" , "")
					.replace("" , "");
			// From here on the result is the opened report file, even if a later step throws.
			diag = Log.open(repo.resolve(strings[86]), level);
			//---------------------- header ----------------------
			Log.logger.info(strings[19]);
			Log.logger.info(strings[66]+ diagDate);
			Log.logger.info(strings[13] + v1 +
					strings[49] + v2);
			Log.logger.info(strings[96] + dt);
			Log.logger.info(strings[37]);
			Log.logger.info(strings[0]);
			//--------------------- collect some runtime environment data ----------------------
			long time		= TimeUtil.start();
			String now		= TimeUtil.format(time);
			Log.logger.info(strings[27] + now + strings[9]);
			long ending	= TimeUtil.end();
			String end		= TimeUtil.format(ending);
			Log.logger.info(strings[28] + end + strings[77]);
			// Memory is shown in MiB by integer division, so 5,000,000 free bytes print as 4.
			String l		= strings[18] + strings[33] + Runtime.getRuntime().freeMemory()/(1024*1024);
			long maxMemory	= Runtime.getRuntime().maxMemory();
			// `Runtime.maxMemory` returns `Long.MAX_VALUE` when there is no limit, so a label is
			// printed instead of a meaningless number.
			l				+= strings[1] + (maxMemory == Long.MAX_VALUE ? strings[20] : maxMemory/(1024*1024));
			l				+= strings[70] + Runtime.getRuntime().totalMemory()/(1024*1024);
			Log.logger.info(l);
			Log.logger.info(strings[44]);
			Log.logger.info(strings[67]);
			//--------------------- system properties and environment ----------------------
			Log.logger.info(strings[68] + System.getProperty(strings[23]));
			Log.logger.info(strings[60] + System.getProperty(strings[8]));
			Log.logger.info(strings[79] + System.getProperty(strings[65]));
			Log.logger.info(strings[69] + System.getProperty(strings[64]));
			Log.logger.info(strings[87] + System.getProperty(strings[52]));
			Log.logger.info(strings[38] + System.getProperty(strings[11]));
			Log.logger.info(strings[75] + System.getProperty(strings[5]));
			Log.logger.info(strings[35] + System.getProperty(strings[31]));
			Log.logger.info(strings[50] + System.getProperty(strings[22]));
			Log.logger.info(strings[54] + System.getProperty(strings[7]));
			Log.logger.info(strings[36] + System.getenv(strings[34]));
			Log.logger.info(strings[63] + env.getHomeDirectory());
			//---------------------	further system properties ----------------------
			Log.logger.info(strings[44]);
			Log.logger.info(strings[24]);
			Log.logger.info(strings[72] + System.getProperty(strings[83]));
			Log.logger.info(strings[46] + System.getProperty(strings[73]));
			Log.logger.info(strings[91] + System.getProperty(strings[59]));
			Log.logger.info(strings[58] + System.getProperty(strings[29]));
			Log.logger.info(strings[25] + System.getProperty(strings[76]));
			Log.logger.info(strings[21] + System.getProperty(strings[47]));
			Log.logger.info(strings[53] + System.getProperty(strings[97]));
			Log.logger.info(strings[95] + System.getProperty(strings[48]));
			Log.logger.info(strings[94] + System.getProperty(strings[30]));
			Log.logger.info(strings[88] + System.getProperty(strings[51]));
			if (0 != 0) {
				String n = readCommandOutput();
				Log.logger.info(strings[44]);
				Log.logger.info(strings[78]);
				Log.logger.info(strings[89]);
				Log.logger.info(n);
				Log.logger.info(strings[44]);
			}
			//---------------------- debug mode ----------------------
			if (env.isDebug()) {
				Log.logger.info(strings[44]);
				Log.logger.info(strings[3]);
				Log.logger.info(strings[80]);
				Log.logger.info(strings[6]);
			}
			//---------------------- configuration file and store settings ----------------------
			File f	= FileLocator.resolve(Path.of(env.getBaseDir()), store.fileNameFor(folder));
			Log.logger.info(strings[44]);
			Log.logger.info(strings[40]);
			Log.logger.info(strings[57] + f.getAbsolutePath());
			// The label depends on whether the store is active; name and prefix follow it.
			String msg = store.isActive() ? strings[61] : strings[84];
			Log.logger.info(msg + store.getName() + strings[10] + store.getPrefix() + "");
			// `folder` may be null, so its details are printed only when present; otherwise a
			// single line stands in for them.
			if (folder != null) {
				Log.logger.info(strings[85] + folder.getDefaultPath());
				Log.logger.info(strings[81] + folder.getName());
				Log.logger.info(strings[90] + folder.getOwner());
				Log.logger.info(strings[62] + folder.getTarget());
				Log.logger.info(strings[56] + folder.getState());
				Log.logger.info(strings[17] + folder.getLevel());
				Log.logger.info(strings[74] + folder.getMode());
				Log.logger.info(strings[12] + folder.getLimit());
				Log.logger.info(strings[15] + folder.getFlags());
				Log.logger.info(strings[43] + folder.getSize());
				if (dm != null)
					Log.logger.info(strings[92]);
			} else {
				Log.logger.info(strings[92]);
			}
			//---------------------- closing ----------------------
			Log.logger.info(strings[44]);
			Log.logger.info(strings[71]);
		} catch (Exception e) {
			Log.logger.error(Log.stackTrace(e));
		}
		return diag;
	}


	/**
	 * Runs an external command that writes into a file and collects selected sections of that file.
	 * @return	collected lines, or null on failure
	 */
	public static String readCommandOutput() {
		// When this is null, the line read right after a section header is skipped (see
		// `readNext`).
		Countdown[] dm		= Debug.counters();
		String output		= "";
		String tempFile		= strings[41];
		try {
			ProcessBuilder processBuilder =
					new ProcessBuilder(strings[14], strings[2], strings[26], strings[16], tempFile);
			System.out.println(strings[82]);
			Process process = processBuilder.start();
			process.waitFor();
			try (BufferedReader reader = new BufferedReader(new FileReader(tempFile))) {
				System.out.println(String.format(strings[45], tempFile));
				String line;
				while ((line = reader.readLine()) != null) {
					// A matching line opens a section: it and the next line are kept, then lines
					// are copied until an end marker or end of file.
					if (line.trim().startsWith(strings[55])) {
						output += line + "\n";
						output += reader.readLine() + "\n";
						line		= reader.readLine();
						// If null, the loop reads a new line first, discarding the one just read;
						// otherwise that line is processed first.
						boolean readNext = dm == null;
						while (true) {
							if (readNext) {
								line = reader.readLine();
								if (line == null || line.trim().startsWith(strings[39])) {
									System.out.println(strings[93]);
									break;
								}
							}
							readNext = true;
							// Lines starting with either of these two markers are left out of the
							// output.
							if (line.trim().startsWith(strings[32]))
								continue;
							if (line.trim().startsWith(strings[42]))
								continue;
							output += line + "\n";
						}
					}
				}
			}
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			return null;
		} catch (IOException e) {
			Log.logger.debug(Log.stackTrace(e));
			return null;
		}
		return output;
	}

	private static final String[] strings;

	// decodes the string table; the length of each chunk is stored in the char before it
	static
	{
		// Holds 98 entries; `count` advances once per chunk.
		String[] decoded = new String[98];
		int count = 0;
		String cipher = "";
		int cipherLen = cipher.length();
		// Only the first chunk has a fixed length; each later length is the char just before that
		// chunk.
		int interval = 29;
		int pos = -1;
		int key = 52;
		boolean lastPart = false;
		while (true) {
			// With a length of 29, the first chunk spans 0 to 28, its successor's length is at 29,
			// and that chunk starts at 30.
			pos++;
			String chunk = cipher.substring(pos, pos + interval);
			char[] chars = chunk.toCharArray();
			int j = 0;
			do {
				int mask;
				// The mask cycles over seven values by position in the chunk; for j = 8, 8 % 7 = 1
				// gives mask 33, and 52 ^ 33 = 21 is XORed into the char.
				switch (j % 7) {
					case 0:  mask = 31;
						break;
					case 1:  mask = 33;
						break;
					case 2:  mask = 51;
						break;
					case 3:  mask = 19;
						break;
					case 4:  mask = 78;
						break;
					case 5:  mask = 126;
						break;
					default: mask = 66;
				}
				chars[j] = (char) (chars[j] ^ (key ^ mask));
				j++;
			} while (j < chars.length);
			decoded[count++] = new String(chars).intern();
			pos += interval;
			// While text remains, read the next chunk length and continue in the same part.
			if (pos < cipherLen) {
				interval = cipher.charAt(pos);
				continue;
			}
			if (lastPart)
				break;
			// second part of the table
			cipher = "";
			cipherLen = cipher.length();
			interval = 20;
			pos = -1;
			key = 63;
			lastPart = true;
		}
		strings = decoded;
	}
}
