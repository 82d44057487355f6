/*
 * Decides whether a list of entry names matches the RequiredFile constants by name and by order,
 * and reports a FILECHECK_HEADER finding for the entry at the given line. The list passes only
 * when each name is a constant whose ordinal equals its position in the list.
 */
package unnamed;

import java.util.Arrays;
import java.util.EventListener;
import java.util.HashMap;
import java.util.Map;

/**
 * Check to make sure that the entries in the filechecks file are
 * in the appropriate format
 */
public class FileStructureCheck implements Finding {

    private Category type = Category.FILECHECK_HEADER;
    private String name;
    private int line;
    private String[] files = null;
    /**
     * Log4j pattern, built once in the static block, that takes the unrecognised entry name as its
     * parameter.
     */
    private static final String errorFormat;

    static {
	// Encoded message, XORed with a fixed seed and a rotating key
	char[] pt = "".toCharArray();
	int jT = 0;
	do {
	    int key;
	    switch (jT % 7) {
	    case 0:
		key = 33;
		break;
	    case 1:
		key = 13;
		break;
	    case 2:
		key = 68;
		break;
	    case 3:
		key = 91;
		break;
	    case 4:
		key = 4;
		break;
	    case 5:
		key = 114;
		break;
	    default:
		key = 82;
		break;
	    }
	    pt[jT] = (char) (pt[jT] ^ (43 ^ key));
	    jT++;
	} while (jT < pt.length);
	errorFormat = new String(pt).intern();
    }

    public FileStructureCheck(String entryName, int lineNumber, String[] names) {
	this.name = entryName;
	this.line = lineNumber;
	this.files = names;
    }

    @Override
    public Category getCategory() {
	return type;
    }

    /**
     * Checks for:
     * ** correct order
     * ** correct number
     * ** correct names
     * of the needed file entries.
     */
    @Override
    public boolean isSuppressed() {
	// A list of another length must still mention every required name except path before the order
	// check runs; a list longer than the constant count then always fails in the loop, because its
	// last index matches no ordinal.
	if (files.length != RequiredFile.values().length) {
	    if (!hasRequiredEntries(files))
		return false;
	}
	for (int i = 0; i < files.length; ++i) {
	    RequiredFile needed = null;
	    try {
		// valueOf throws for a name that is not a constant, which is logged and fails the check.
		needed = RequiredFile.valueOf(files[i]);
		if (needed == null)
		    return false;
		if (needed.ordinal() != i)
		    return false;
	    } catch (Exception e) {
		Log.logger.error(errorFormat, files[i]);
		return false;
	    }
	}
	return true;
    }

    private boolean hasRequiredEntries(String[] files) {
	// Presence is tested as a substring of the joined array text, so a name contained in a longer
	// entry also counts.
	String withPath = Arrays.toString(files);
	for (RequiredFile file : RequiredFile.values()) {
	    if (!withPath.contains(file.name())
		    && !RequiredFile.path.name().equals(file.name())) {
		return false;
	    }
	}
	return true;
    }

    @Override
    public Map<String, EventListener> getProperties() {
	return new HashMap<>();
    }

    @Override
    public String getSource() {
	return name;
    }

    @Override
    public int getLine() {
	return line;
    }
}
