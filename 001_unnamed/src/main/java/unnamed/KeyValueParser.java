/*
 * Parses lines of comma-separated key:value pairs. valuesFor returns one slot per input line,
 * holding the requested key's value or null; valuesArrayFor copies that list into an array.
 * parseRecords turns each line into a PropertyBag of all its pairs.
 */
package unnamed;

import annotations.Nullable2;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class KeyValueParser {
	
	/**
	 * Tabs are removed and each line is trimmed. Keys are compared case-sensitively after
	 * trimming, and the first match on a line wins. Colons after the first are joined back, so
	 * with key "t" the pair "t:12:30" yields "12:30".
	 */
	public static List<String> valuesFor(String[] props_arr, String fkey) {
		List<String> vals = new ArrayList();
		for (int k=0; k < props_arr.length; k++) {
			String line_txt = props_arr[k];
			line_txt = line_txt.replace("\t", "").trim();
			boolean found = false;
			String[] comma_list = line_txt.split(",");
			for (int k2=0; k2 < comma_list.length; k2++) {
				String[] kv = comma_list[k2].trim().split(":");
				if (kv.length < 2) { continue; }
				String k1 = kv[0].trim();
				String v = kv[1];
				if (kv.length > 2) {
					for (int k3=2; k3 < kv.length; k3++) { v += (":"+kv[k3]); }
				}
				v = v.trim();
				if (!k1.equals(fkey)) { continue; }
				vals.add(v.trim());
				found = true;
				break;
			}
			if (!found) { vals.add(null); }
		}//for lines
		return (vals);
	}
	
	public static String[] valuesArrayFor(String[] props_arr, String fkey) {
		List<String> matches = valuesFor(props_arr, fkey);
		String[] txt = new String[matches.size()];
		int k = 0;
		Iterator iter = matches.iterator();
		while (iter.hasNext()) { txt[k++] = (String)iter.next(); }
		return (txt);
	}
	
	/**
	 * Returns null for null input. Pairs that do not split into exactly two parts are skipped, so
	 * values containing a colon are dropped here even though valuesFor keeps them. A bag is
	 * created only at a line's first valid pair, so a line with none adds nothing and the list can
	 * be shorter than records.
	 */
	public static ArrayList<PropertyBag> parseRecords(@Nullable2 String[] records) {
		if (records == null) { return (null); }
		ArrayList<PropertyBag> select_list = new ArrayList(); 
		for (int k=0; k < records.length; k++) {
			PropertyBag fields = null;
			String rec_line = records[k];
			rec_line = rec_line.replace("\t", "").trim();
			String[] comma_list = rec_line.split(",");
			for (int k2=0; k2 < comma_list.length; k2++) {
				String[] kv = comma_list[k2].trim().split(":");
				if (kv.length != 2) { continue; }
				String k1 = kv[0].trim();
				String v = kv[1];
				if (fields == null) { fields = new PropertyBag(); select_list.add(fields); }
				fields.put(k1, (Object) v.trim());
			}
		}
		return (select_list);
	}

}
