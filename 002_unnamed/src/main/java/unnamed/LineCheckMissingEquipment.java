/*
 * A finding of category LINECHECK_STATE_MISSING for a single piece of equipment, suppressed
 * whenever that equipment holds any non-whitespace text.
 */
package unnamed;

import java.util.EventListener;
import java.util.HashMap;
import java.util.Map;

import org.apache.logging.log4j.util.Strings;

public class LineCheckMissingEquipment implements Finding {
    private Category state = Category.LINECHECK_STATE_MISSING;
    private String name;
    private int number;
    private int index = -1;
    private String equipment = "";

    public LineCheckMissingEquipment(String name, int number, String firstEquipment) {
        this.name = name;
        this.number = number;
        // A whitespace-only argument is stored because it is not empty, but isSuppressed treats it
        // as blank, so a finding built with "  " is still reported.
        if (Strings.isNotEmpty(firstEquipment)) {
            this.equipment = firstEquipment;
        }
    }

    @Override
    public Category getCategory() {
        return state;
    }

    @Override
    public boolean isSuppressed() {
        // Null never reaches this check, since the field starts as "" and is only replaced by
        // non-empty text.
        return Strings.isNotBlank(equipment);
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
        return number;
    }
}
