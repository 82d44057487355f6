package unnamed;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Date;
import java.util.EnumMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.util.Strings;

public class CheckReport {
	
	private Map<CheckKind, List<ReportEntry>> checksByKind;
	
	public CheckReport() {
		this.checksByKind = new EnumMap<>(CheckKind.class);
		for (CheckKind k:CheckKind.values()) {
			checksByKind.put(k, new LinkedList<>());
		}
	}
	
	public ReportEntry addCheck(ReportEntry r) {
		this.checksByKind.get(r.getKind()).add(r);
		return r;
	}
	
	public List<ReportEntry> getChecks(CheckKind kind) {
		return this.checksByKind.get(kind);
	}
	
	public static boolean allPassed(List<ReportEntry> reports) {
		for (ReportEntry er:reports) {
			if (!er.isPassed()) return false;
		}
		return true;
		
	}
	
	public void writeReport(Path path, Date date, int number) {
		FileUtils2.createParentDirs(path);
		
		try {
			
			if (!path.toFile().exists()) {
				if (!path.toFile().createNewFile()) throw new IOException(messages[1] + path);
			}
			
			try (PrintWriter w = new PrintWriter(new FileOutputStream(path.toFile(), true));) {
				w.println(messages[0]);
				w.println(date.toString());
				w.println(messages[5] + number);
				w.println();
				
				writeChecks(w);
				
				
			}
			catch (FileNotFoundException e) {
				Log.Logs.error(messages[2] + path);
				Log.Logs.error(Log.stackTrace(e));
			}
			catch (IOException e) {
				Log.Logs.error(messages[4] + path);
				Log.Logs.error(Log.stackTrace(e));
			}

		}
		catch (IOException e) {
			Log.Logs.error(messages[3] + e.toString());
			Log.Logs.error(Log.stackTrace(e));
		}
	}
	
	private void writeChecks(PrintWriter w) throws IOException {
		
		for (CheckKind k:CheckKind.values()) {
			List<ReportEntry> checks = getChecks(k);
			List<ReportEntry> failures = new ArrayList<> (); 
			int failureCount = 0;
			
			for (ReportEntry i: checks) {
				if (!i.isPassed()) {
					failureCount++;
					failures.add(i);
				}
			}
			
			if (failureCount != 0) {
				w.println(messages[7] + k.getDescription());
				w.println();
				StringBuilder b = new StringBuilder();
				
				String currentGroupID="";
				
				List<Integer> numbers = new ArrayList<> ();
				
				b.append("\t" + GroupPanel2.formatCount(failureCount));
				
				for (ReportEntry j: failures) {
					if (!Strings.isEmpty(currentGroupID) && !currentGroupID.equals(j.getName())) {
						if (Strings.isNotEmpty(currentGroupID)) {
							b.append("\t" + GroupPanel2.formatText(currentGroupID));
							b.append("\t" + GroupPanel2.formatList(numbers));
						}
						numbers.clear();
					}
					numbers.add(j.getNumber());
					currentGroupID = j.getName();
				}
				
				b.append("\t" + GroupPanel2.formatText(currentGroupID));
				b.append("\t" + GroupPanel2.formatList(numbers));
				
				w.println(b.toString());
				w.println();

			}
		}
	}
	private static final String[] messages;

	private static String get(int index) {
		return messages[index];
	}

	static {
		String[] decoded = new String[11];
		int messageIndex = 0;
		String packed = "";
		int packedLength = packed.length();
		char partLength = '\u000e';
		int offset = -1;
		int key = 123;
		boolean secondPart = false;
		// each part is preceded by its length; the first part's length is given above
		while (true) {
			offset++;
			decoded[messageIndex++] = decode(packed.substring(offset, offset + partLength), key);
			if ((offset += partLength) < packedLength) {
				partLength = packed.charAt(offset);
				continue;
			}
			if (secondPart) break;
			// the remaining messages come from a second packed literal with another key
			secondPart = true;
			packed = "";
			packedLength = packed.length();
			partLength = '!';
			offset = -1;
			key = 66;
		}
		messages = decoded;
	}

	private static String decode(String part, int key) {
		char[] chars = part.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int mask;
			switch (i % 7) {
				case 0: mask = 15; break;
				case 1: mask = 104; break;
				case 2: mask = 99; break;
				case 3: mask = 102; break;
				case 4: mask = 27; break;
				case 5: mask = 46; break;
				default: mask = 29; break;
			}
			chars[i] = (char) (chars[i] ^ (key ^ mask));
		}
		return new String(chars).intern();
	}

	public static final String emptyLabel = get(6);
	public static final String closingNote = get(8);
	public static final String trailerText = get(10);
	public static final String headingText = get(9);
}
