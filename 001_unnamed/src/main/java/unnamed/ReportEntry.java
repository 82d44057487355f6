package unnamed;

import java.util.EventListener;
import java.util.Map;

public interface ReportEntry {

    /** The kind of check the entry reports. */
    Category getKind();

    /** True when the check passed. */
    boolean isPassed();

    /** The group the entry is listed under: its kind. */
    default Category getGroup() {
        return getKind();
    }

    /** A passed check is not listed among the findings. */
    default boolean isHidden() {
        return isPassed();
    }

    String getName();

    int getNumber();

    Map<String, EventListener> getListeners();
}
