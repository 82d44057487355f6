/*
 * Describes one check result by its category, visibility, name, number and listeners.
 */
package unnamed;

import java.util.EventListener;
import java.util.Map;

public interface ReportEntry {

    Category getGroup();

    boolean isHidden();

    String getName();

    int getNumber();

    Map<String, EventListener> getListeners();
}
