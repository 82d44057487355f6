package unnamed;

import annotations.NonNull;
import annotations.Nullable;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javafx.util.Pair;

public class MultiValueStore {

	public static final String warnTag;
	public static final String debugTag;
	
	
	public int count() { return entries.size(); }
	
	public boolean isEmpty() { return entries.isEmpty(); }

	public void setEnabled(boolean value) { enabled = value; }
		
	public boolean getEnabled() { return enabled; }
	
	public MultiValueStore() { entries = Collections.synchronizedMap(new HashMap<>()); }


	public synchronized void addEntryAndLog(String name, String value, boolean logger) {
		if (name == null || value == null) return;
		addEntry(name, value);
		if (logger) Log.logger.debug(name + strings[10] + value);	
	}
	
	/** Adds a value under a name, see {@link #addEntryAndLog(String, String, boolean)}. */
	public void put(String name, String value, boolean logger) {
		addEntryAndLog(name, value, logger);
	}

	public synchronized void addEntry(String name, String value) {
		entries.computeIfAbsent(name, this::createList).add(value);
	}

	/** Adds the text to the list of the level (a {@link Level2} value) and logs it. */
	public void log(int level, String text) {
		String name = String.valueOf(level);
		for (Level2 l : Level2.values()) {
			if (l.getValue() == level) name = l.getLevelName();
		}
		addEntryAndLog(name, text, true);
	}

	
	private List<String> createList(String cls) { return new CopyOnWriteArrayList<>(); }

	
	public String joinValues(String name) {
		return String.join("\n", entries.getOrDefault(name, emptyList));
	}

	public String dump() {
		StringBuilder result = new StringBuilder();
		
		entries.forEach((k, lst) -> {
			if (k == null) return;
			
			var value = String.join("\n", lst);
			if (result.length() != 0) result.append(strings[6]);
			result.append(k + strings[3]);
			result.append(value);
		});
		return result.toString();
	}
	
	@NonNull
	public List<String> allValues() {
		var rslt = new ArrayList<String>();
		entries.forEach((k,list) -> { rslt.addAll(list); });
		return rslt;
	}
	
	@NonNull
	public List<String> getValues(@Nullable String key) {	return entries.getOrDefault(key, emptyList); 	}
	
	@NonNull
	public int countValues(@Nullable String key) { return getValues(key).size(); }
	
	public boolean hasValues(@Nullable String key) {
		if (countValues(key) > 0) return true; else return false;
	}
	
	public String format(String indent, boolean altForm) {
		if (entries.isEmpty()) return "";

		String indentString = CollectionUtil.orDefault(indent, "");
		String firstPrefix = (altForm ? strings[4] + indentString : indentString);
		String lastSuffix = (altForm ? strings[9] : "");
		String delem = (altForm ? strings[7] : "\n") + indentString;
		String sectDelem = (altForm ? strings[12] : strings[11]);

		final StringBuilder sb = new StringBuilder();

		entries.forEach((key, values) -> {
			boolean liberalRules = PropertyMap.isLenient();
			if (!sb.isEmpty()) sb.append(sectDelem);
				
			if (altForm) {
				sb.append(strings[8]).append(indentString).append(key).append(strings[1]);					
				if (!liberalRules) sb.append(indentString).append(key);
			} else {
				sb.append(indentString).append(key);					
			}
			
			String vc = values.stream().collect(Collectors.joining(delem, firstPrefix, lastSuffix));
			sb.append(vc);
		});
		
		return sb.toString();
	}

	
	 public void clear() {
		   entries.clear();
	}
	 
	 
	 public boolean writeToFile(String path) {
		boolean result = false;
		
		boolean liberal = PropertyMap.isLenient();
		
		try (var fw = new FileWriter(path);  var pw = new PrintWriter(fw)) {
			result = writeAll(pw);
		} catch (IOException ex) {
			Log.logger.error(Log.format(ex));
			return false;
		}
		
		return result;
	 }
	
	 
	 public boolean writeFilteredToFile(String path) {
		boolean result = false;
		boolean liberal = PropertyMap.isStrict();
		
		
		try (var fw = new FileWriter(path);  var pw = new PrintWriter(fw)) {
			
			result = writeSection(pw, Level2.INFO.key());
			if (result) result = writeSection(pw, Level2.ERROR.key());			
			if (result) result = writeSection(pw, debugTag);
			if (result) result = writeSection(pw, warnTag);		
			
		} catch (IOException ex) {
			 Log.logger.error(Log.format(ex));
			
		}
		
		return result;
	 }	 
	 
	 
	private boolean writeSection(PrintWriter pw, @NonNull String key) {
			var values = getValues(key);		
		
			writeSectionLines(pw, key, values);
			return true;
		}
	 

	
	public boolean writeAll(PrintWriter pw) {
		entries.forEach((secName,entries) -> writeSectionLines(pw, secName, entries));
		
		return true;
	}

	
	private void writeSectionLines(PrintWriter pw, String secName, List<String> entries) {
		if (entries.isEmpty()) return;
		pw.println(secName + strings[0]);			
		entries.forEach(pw::println);
		pw.println("");
	}

	
	public Stream<Pair<String,String>> pairs() {
		return entries.entrySet().stream().flatMap(entry -> {
			var key = entry.getKey();
			return entry.getValue().stream().map(str -> new Pair<>(key, str));
		});
	}

		
	

	
	private @NonNull final Map<String, List<String>> entries;
	private boolean enabled = false;
	
	
	private static final List<String> emptyList = List.of(); 
	private static final String[] strings;


	static {

		// Decodes the string table: two blocks of length-prefixed parts, each char XOR-masked.
		var encodedStrings = new String[13];
		int x = 0;
		String s = "";
		int length = "".length();
		char partLength = '\u0002';
		int pos = -1;
		boolean secondBlock = false;
		while (true) {
			String part = s.substring(++pos, pos + partLength);
			char[] chars = part.toCharArray();
			int i = 0;
			do {
				int key = switch (i % 7) {
					case 0 -> 96;
					case 1 -> 22;
					case 2 -> 117;
					case 3 -> 111;
					case 4 -> 88;
					case 5 -> 80;
					default -> 5;
				};
				chars[i] = (char) (chars[i] ^ (77 ^ key));
				i++;
			} while (i < chars.length);
			encodedStrings[x++] = new String(chars).intern();
			if ((pos += partLength) < length) {
				partLength = s.charAt(pos);
				continue;
			}
			if (secondBlock) break;
			s = "";
			length = "".length();
			partLength = '\u0002';
			pos = -1;
			secondBlock = true;
		}

		strings = encodedStrings;
		warnTag = new LocalizedMessage(strings[2]).toString();
		debugTag = new LocalizedMessage(strings[5]).toString();
	}
	

}
