package unnamed;

import java.util.EventListener;
import java.util.HashMap;
import java.util.Map;

/**
 * Checks to determine if the identifier already exists in the DE data
 */
public class DuplicateCheck implements Finding {

    private Category type = Category.RF_ALREADY_EXISTS_IN_DE;
    private String name;
    private int line, failIndex = -1;
    private boolean alreadyExists;
    private String message = "";

    /**
     * @param lineNumber Line in RF file
     * @param entryName Name of entry in the Record Format file
     * @param identifier Identifier in the RF file
     * @param analysis Data to check the identifier against
     */
    public DuplicateCheck(String entryName, int lineNumber, String id,
	    String identifier, Analysis2 analysis) {
	this.name = entryName;
	this.line = lineNumber;
	final boolean[] exists = { false };
	analysis.forEachItem(s -> {
	    if (exists[0])
		return;
	    if (s.getIdentifier().equals(identifier)) 
		exists[0] = true;
	    });
	alreadyExists = exists[0];
    }

    @Override
    public Category getCategory() {
	return type;
    }

    @Override
    public boolean isSuppressed() {
	return !alreadyExists;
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
