/*
 * Report entry that checks a header row against the RequiredFile enum. isHidden yields true only
 * when each header names a RequiredFile constant whose ordinal equals its position. A row whose
 * length differs from the constant count must first pass matchesHeaders, which lets only the path
 * constant be absent. Unknown names are logged with a message built in the static block.
 */
package unnamed;

import java.util.Arrays;
import java.util.EventListener;
import java.util.HashMap;
import java.util.Map;

public class HeaderCheck implements ReportEntry {

	private Category kind;
	private String name;
	private int number;
	private String[] headers;
	{
		this.kind = Category.FILECHECK_HEADER; this.headers=null;
	}
	
	private static final String headerErrorMessage;
	
	public HeaderCheck(String name, int number, String[] headers) {
		this.number = number;
		this.name = name;
		this.headers = headers;
	}
	
	
	@Override
	public Category getGroup() {
		return this.kind;
	}

	@Override
	public boolean isHidden() {
		// A length mismatch alone does not fail: a row accepted by matchesHeaders still goes
		// through the positional loop, so a shorter row whose names all sit at their own ordinals
		// returns true.
		if (headers.length != RequiredFile.values().length) {
			if (!this.matchesHeaders(headers)) return false;
		}
		for (int i=0;i<headers.length;i++) {
			// valueOf throws for a null or unknown name; the catch logs that header and returns
			// false.
			try {
				RequiredFile f = RequiredFile.valueOf(headers[i]);
				if (f == null) return false;
				else if (f.ordinal() != i) return false;
			}
			catch (Exception e) {
				Log.Logs.error(this.headerErrorMessage,headers[i]);
				return false;
			}
		}
		return true;
	}

	
	
	private boolean matchesHeaders(String[] headers2) {
		// Arrays.toString joins the names into one string, so each constant is found by substring
		// search, and a header that merely contains a constant's name also counts.
		String h = Arrays.toString(headers2);
		for (RequiredFile f:RequiredFile.values()) {
			if (!h.contains(f.name())) {
				if (!RequiredFile.path.name().equals(f.name())) return false;
			}
		}
		return true;
	}


	@Override
	public Map<String, EventListener> getListeners() {
		return new HashMap<> ();
	}

	@Override
	public String getName() {
		return this.name;
	}

	@Override
	public int getNumber() {
		return this.number;
	}
	
	
	static {
		// Builds the log message by XOR-ing each character with 28 combined with a mask picked by
		// position modulo 7.
		char[] chars = "".toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int mask;
			switch (i % 7) {
				case 0: mask = 95; break;
				case 1: mask = 74; break;
				case 2: mask = 77; break;
				case 3: mask = 50; break;
				case 4: mask = 124; break;
				case 5: mask = 122; break;
				default: mask = 27; break;
			}
			chars[i] = (char) (chars[i] ^ (28 ^ mask));
		}
		headerErrorMessage = new String(chars).intern();
	}

}
