/*
 * Writes a diagnostic report to a log file in the active model's directory, and can extract
 * sections from a report file written by an external command. createDiagnosticLog opens a file
 * appender at the given level, then logs a header, timing values, memory figures, JVM and
 * environment properties, and catalog and model details. readProcessOutput runs a fixed command,
 * waits for it to finish, then scans the file it wrote for marked blocks. Every label, property
 * key, command argument and file name comes from the strings table, which the static initializer
 * fills once when the class loads.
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

public class DiagnosticsReporter {
	/**
	 * Only static members exist; the private constructor blocks instantiation.
	 */
	private DiagnosticsReporter() {
	}

	public static Path createDiagnosticLog(ModelCatalog modelCatalog, AppConfig appConfig, SurveyProfile activeModel,
			Level level) {
		// Stays the return value if an exception in the try block occurs before the appender
		// opens.
		Path logPath = FileUtils2.defaultPath;
		// Resolved outside the try block, so a failure here reaches the caller instead of being
		// logged.
		Path modelDirectory = modelCatalog.getOrCreateModel(appConfig.getName(), activeModel).toPath();
		String appState = SharedState.getCurrent();
		String version = BuildInfo.getVersionLabel();
		String buildDate = BuildInfo.getBuildDate();
		String context = BuildInfo.getNone();
		try {
			Date now = new Date();
			String timestamp = new SimpleDateFormat(strings[39]).format(now);
			timestamp = timestamp.replace("", "");
			timestamp = timestamp.replace("", "");

			// Opened before any info line so that the rest of the report lands in this file; the
			// returned path replaces the default.
			logPath = Log.openFileAppender(modelDirectory.resolve(strings[22]), level);
			Log.logger.info(strings[7]);
			Log.logger.info(strings[49] + timestamp);
			Log.logger.info(strings[96] + version + strings[29] + buildDate);
			Log.logger.info(strings[97] + context);
			Log.logger.info(strings[51]);
			Log.logger.info(strings[59]);
			long ourTime = TimeUtil.currentMillis();
			String formatOurTime = TimeUtil.formatTime(ourTime);
			Log.logger.info(strings[2] + formatOurTime + strings[6]);
			long nanoTime = TimeUtil.currentNanos();
			String formatNanoTime = TimeUtil.formatTime(nanoTime);
			Log.logger.info(strings[18] + formatNanoTime + strings[61]);
			String memory = strings[45];
			long freeMemory = Runtime.getRuntime().freeMemory();
			// Integer division truncates to whole megabytes, e.g. 1,572,864 bytes gives 1.
			freeMemory /= 1024 * 1024; // in MB
			memory += strings[27] + freeMemory;
			long maxMemory = Runtime.getRuntime().maxMemory();
			// Typed Object so it can hold either the megabyte count or a text label.
			Object maxMemoryMb = maxMemory / (1024 * 1024); // in MB
			// Runtime reports Long.MAX_VALUE when the heap has no inherent limit, so a label
			// replaces the meaningless figure.
			if (maxMemory == Long.MAX_VALUE) {
				maxMemoryMb = strings[77];
			}
			memory += strings[62] + maxMemoryMb;
			long totalMemory = Runtime.getRuntime().totalMemory();
			totalMemory /= 1024 * 1024; // in MB
			memory += strings[58] + totalMemory;
			Log.logger.info(memory);
			Log.logger.info(strings[19]);
			Log.logger.info(strings[72]);
			Log.logger.info(strings[46] + System.getProperty(strings[53]));
			Log.logger.info(strings[30] + System.getProperty(strings[93]));
			Log.logger.info(strings[90] + System.getProperty(strings[20]));
			Log.logger.info(strings[14] + System.getProperty(strings[95]));
			Log.logger.info(strings[28] + System.getProperty(strings[37]));
			Log.logger.info(strings[41] + System.getProperty(strings[74]));
			Log.logger.info(strings[17] + System.getProperty(strings[73]));
			Log.logger.info(strings[12] + System.getProperty(strings[66]));
			Log.logger.info(strings[78] + System.getProperty(strings[79]));
			Log.logger.info(strings[57] + System.getProperty(strings[85]));
			Log.logger.info(strings[89] + System.getenv(strings[80]));
			Log.logger.info(strings[91] + appConfig.getName());
			Log.logger.info(strings[19]);
			Log.logger.info(strings[68]);
			Log.logger.info(strings[84] + System.getProperty(strings[16]));
			Log.logger.info(strings[10] + System.getProperty(strings[76]));
			Log.logger.info(strings[64] + System.getProperty(strings[5]));
			Log.logger.info(strings[94] + System.getProperty(strings[69]));
			Log.logger.info(strings[23] + System.getProperty(strings[81]));
			Log.logger.info(strings[67] + System.getProperty(strings[44]));
			Log.logger.info(strings[50] + System.getProperty(strings[82]));
			Log.logger.info(strings[40] + System.getProperty(strings[70]));
			Log.logger.info(strings[55] + System.getProperty(strings[86]));
			Log.logger.info(strings[71] + System.getProperty(strings[47]));
			if (false) {
				String buffer = readProcessOutput();
				Log.logger.info(strings[19]);
				Log.logger.info(strings[21]);
				Log.logger.info(strings[75]);
				Log.logger.info(buffer);
				Log.logger.info(strings[19]);
			}

			if (appConfig.isDebugMode()) {
				Log.logger.info(strings[19]);
				Log.logger.info(strings[33]);
				Log.logger.info(strings[87]);
				Log.logger.info(strings[48]);
			}

			// Project info
			File modellingProperties = Config.locate(appConfig.getConfigPath(), modelCatalog.getModelFor(activeModel));
			{
				Log.logger.info(strings[19]);
				Log.logger.info(strings[31]);
				Log.logger.info(strings[42] + modellingProperties.getAbsolutePath());
				// The prefix depends on whether the catalog reports itself active.
				String modelType = modelCatalog.getActive() ? strings[32] : strings[54];
				Log.logger.info(modelType + modelCatalog.getShortName() + strings[9] + modelCatalog.getTitle() + "");
				// A null model skips the per-model fields but still gets the catalog lines above.
				if (activeModel != null) {
					Log.logger.info(strings[0] + activeModel.getBaseDirectory());
					Log.logger.info(strings[1] + activeModel.getDescription());
					Log.logger.info(strings[11] + activeModel.getVersion());
					Log.logger.info(strings[63] + activeModel.getSourceUrl());
					Log.logger.info(strings[65] + activeModel.getLanguage());
					Log.logger.info(strings[24] + activeModel.getTemplateName());
					Log.logger.info(strings[83] + activeModel.getOutputFormat());
					Log.logger.info(strings[15] + activeModel.getPlatform());
					Log.logger.info(strings[88] + activeModel.getExportMode());
					Log.logger.info(strings[36] + activeModel.getFlags());
				}
				// The note is logged for a missing model or whenever shared state holds a value.
				if (activeModel == null || appState != null) {
					Log.logger.info(strings[38]);
				}
				Log.logger.info(strings[19]);
				Log.logger.info(strings[56]);
			}
		} catch (Exception e) {
			// Exceptions inside the try block are logged, not thrown, so the report stops at the
			// failing step.
			Log.logger.error(Log.describe(e));
		}
		return logPath;
	}

	public static String readProcessOutput() {
		// Read once up front; whether it is null changes how the first line after a block's header
		// pair is handled.
		String appState = SharedState.getCurrent();
		// Run the command that writes the report file
		String rptFile = strings[3];
		try {
			ProcessBuilder processBuilder = new ProcessBuilder(strings[26],
					strings[8],
					strings[34], strings[92], rptFile);
			System.out.println(strings[25]);

			Process process = processBuilder.start();
			// Waiting ensures the command has finished writing the file before it is read; the
			// exit code is not checked.
			process.waitFor();
		} catch (InterruptedException e) {
			// Restore interrupted state...
			Thread.currentThread().interrupt();
			// The interrupt flag was restored just above so that callers can still see the
			// interruption.
			return null;
		} catch (IOException e) {
			Log.logger.debug(Log.describe(e));
			return null;
		}
		// Read report
		String buffer = "";
		try (BufferedReader br = new BufferedReader(new FileReader(rptFile))) {
			String line;
			System.out.println(String.format(strings[35], rptFile));
			while ((line = br.readLine()) != null) {
				// A line starting with the marker opens a block; it and the following line are
				// kept unconditionally.
				if (line.trim().startsWith(strings[52])) {
					// Print the next rows
					buffer += line + "\n";
					line = br.readLine();
					buffer += line + "\n";
					line = br.readLine();
					// With null shared state, the line just read is replaced by a fresh read on
					// the first pass; otherwise that line is examined first.
					boolean readNext = appState == null;
					while (true) {
						if (readNext) {
							line = br.readLine();
							// The block ends at end of file or at a closing-marker line; the outer
							// loop then resumes from the next line.
							if (line == null || line.trim().startsWith(strings[4])) {
								System.out.println(strings[43]);
								break;
							}
						}
						// Lines with either of two prefixes are dropped from the block.
						if (line.trim().startsWith(strings[13]) || line.trim().startsWith(strings[60])) {
							// Ignore
						} else {
							buffer += line + "\n";
						}
						readNext = true;
					}
				}
			}
		} catch (IOException e) {
			Log.logger.debug(Log.describe(e));
			return null;
		}
		return buffer;
	}

	private static final String[] strings;

	static {
		String[] es = new String[98];
		int ei = 0;
		String est = "";
		int esl = est.length();
		char esc = 14;
		int esi = -1;
		// Each segment's length comes from the character just before it, except the first, whose
		// length is preset in esc. Two source strings are processed in turn, with esk set to 113
		// for the first and 22 for the second.
		l1: while (true) {
			int esk = 113;
			esi++;
			String ess0 = est.substring(esi, esi + esc);
			int ess = -1;
			while (true) {
				// Do the XOR operation
				char[] es0 = ess0.toCharArray();
				int esj = 0;
				do {
					char xOrigChar = es0[esj];
					int esk0 = esj % 7;
					int xKeyChar;
					switch (esk0) {
					case 0:
						xKeyChar = 46;
						break;
					case 1:
						xKeyChar = 109;
						break;
					case 2:
						xKeyChar = 45;
						break;
					case 3:
						xKeyChar = 92;
						break;
					case 4:
						xKeyChar = 75;
						break;
					case 5:
						xKeyChar = 35;
						break;
					default:
						xKeyChar = 52;
						break;
					}
					// Each character is XORed with esk combined with one of seven fixed values
					// picked by its position modulo 7.
					es0[esj] = (char) (xOrigChar ^ (esk ^ xKeyChar));
					esj++;
				} while (esj < es0.length);
				// Interning decoded string
				String string = new String(es0);
				// Interning makes equal entries share one instance.
				string = string.intern();
				switch (ess) {
				case 0:
					// assign the decoded string
					es[ei++] = string;
					// Second source: if characters remain, the next one gives the following
					// segment's length; otherwise the table is published and decoding ends.
					if ((esi += esc) < esl) {
						esc = est.charAt(esi);
						break;
					}
					strings = es;
					break l1;
				default:
					// assign the decoded string
					es[ei++] = string;
					// When the first source runs out, the state resets to the start of the second
					// source with a first length of 20, then falls through to the setup below.
					if ((esi += esc) < esl) {
						esc = est.charAt(esi);
						continue l1;
					}
					est = "";
					esl = est.length();
					esc = 20;
					esi = -1;
					break;
				}
				// esi++ skips the length character so the substring starts at the segment itself;
				// ess 0 selects second-source handling.
				esk = 22;
				esi++;
				ess0 = est.substring(esi, esi + esc);
				ess = 0;
			}
		}
	}
}
