/*
 * Reports a locator-not-found entry when a value cannot be resolved to an entity through the given
 * locator. The lookup runs once, in the constructor, and its outcome is fixed in valid. isHidden
 * returns that flag, so a found entity hides the entry. A null or empty value, or a null locator,
 * leaves valid false, so the entry is shown.
 */
package unnamed;

import java.util.EventListener;
import java.util.HashMap;
import java.util.Map;

import org.apache.logging.log4j.util.Strings;

public class LocatorNotFoundCheck implements ReportEntry {
    private Category status;
    private String name;
    private int code;

    private int index;
    private String value = "";

    private boolean valid;

    private boolean enabled = true;

    public LocatorNotFoundCheck(String name, int code, String value, Locator2 queryLocator, boolean locatorServiceActive) {
        // Runs the lookup through the other constructor first, then stores the service flag.
        this(name, code, value, queryLocator);
        this.enabled = locatorServiceActive;
    }

    public LocatorNotFoundCheck(String name, int code, String value, Locator2 queryLocator) {
        this.status = Category.LOCATORCHECK_NOT_FOUND;
        this.index = -1;
        this.name = name;
        this.code = code;
        Entity which = null;
        // With a null or empty value the field keeps its default and no lookup is attempted.
        if (Strings.isNotEmpty(value)) {
            this.value = value;
            which = queryLocator != null ? queryLocator.findEntity(value) : null;

        }
        this.valid = (which != null);
    }

    @Override
    public boolean isHidden() {
        return this.valid;
    }

    @Override
    public Category getGroup() {
        return this.status;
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
