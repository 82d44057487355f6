package unnamed;

import java.util.EventListener;
import java.util.HashMap;
import java.util.Map;

import org.apache.logging.log4j.util.Strings;

/**
 * Checks the state values given for a line entry
 */
public class LineStateCheck implements Finding {

    private Category type = Category.LINECHECK_STATE_DELETE_WITH_EQUIPMENT;
    private String name;
    private int line, failIndex = -1;
    private String primaryValue = "";
    private String secondaryValue = "";
    private String tertiaryValue = "";
    private static final String placeholder;

    static {
	// Encoded value, XORed with a fixed seed and a rotating key
	char[] pt = "".toCharArray();
	int jT = 0;
	do {
	    int key;
	    switch (jT % 7) {
	    case 0:
		key = 69;
		break;
	    case 1:
		key = 1;
		break;
	    case 2:
		key = 54;
		break;
	    case 3:
		key = 18;
		break;
	    case 4:
		key = 111;
		break;
	    case 5:
		key = 84;
		break;
	    default:
		key = 94;
		break;
	    }
	    pt[jT] = (char) (pt[jT] ^ (113 ^ key));
	    jT++;
	} while (jT < pt.length);
	placeholder = new String(pt).intern();
    }

    /**
     * @param entryName Name of state Entry
     * @param lineNumber Line Number of State
     * @param primary Primary state value
     * @param secondary Secondary state value
     * @param tertiary Tertiary state value
     */
    public LineStateCheck(String entryName, int lineNumber, String primary,
	String secondary, String tertiary) {
	this.name = entryName;
	this.line = lineNumber;
	if (Strings.isNotEmpty(primary))
	    this.primaryValue = primary;
	if (Strings.isNotEmpty(secondary))
	    this.secondaryValue = secondary;
	if (Strings.isNotEmpty(tertiary))
	    this.tertiaryValue = tertiary;
    }

    @Override
    public Category getCategory() {
	return type;
    }

    /**
     * Fails when the primary value equals the stored constant
     * while a secondary or tertiary value is also set
     */
    @Override
    public boolean isSuppressed() {
	boolean checked = primaryValue.equals(placeholder);
	if (checked) 
	    checked = Strings.isNotEmpty(secondaryValue) || Strings.isNotEmpty(tertiaryValue);
	if (!Strings.isEmpty(primaryValue) && checked)
	    return false;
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
