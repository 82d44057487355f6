/*
 * Reports a missing-state line entry for a named item and code. A non-blank value hides it, while
 * a null, empty or whitespace-only value keeps it shown.
 */
package unnamed;

import java.util.EventListener;
import java.util.HashMap;
import java.util.Map;

import org.apache.logging.log4j.util.Strings;

public class MissingStateRecheck implements ReportEntry {
    private Category status;
    private String name;
    private int code;

    private int index;
    private String value = "";

    public MissingStateRecheck(String name, int code, String value) {
        this.status = Category.LINECHECK_STATE_MISSING;
        this.index = -1;
        this.name = name;
        this.code = code;
        if (Strings.isNotEmpty(value)) {
            this.value = value;
        }
    }


    @Override
    public Category getGroup() {
        return this.status;
    }

    @Override
    public boolean isHidden() {
        // A whitespace-only value passes the constructor's isNotEmpty test and is stored, but it
        // fails isNotBlank here, so the entry is still shown.
        return Strings.isNotBlank(value);
    }

    @Override
    public Map<String, EventListener> getListeners() {
        return new HashMap<String, EventListener>();
    }

    @Override
    public String getName() {
        return this.name;
    }

    @Override
    public int getNumber() {
        return this.code;
    }
}
