package unnamed;

import java.util.EventListener;
import java.util.Map;

/** A finding of a check; seen as a report entry, its category is its group, a suppressed one is hidden. */
public interface Finding extends ReportEntry {
    Category getCategory();

    boolean isSuppressed();

    String getSource();

    int getLine();

    Map<String, EventListener> getProperties();

    @Override
    default Category getGroup() {
        return getCategory();
    }

    @Override
    default boolean isHidden() {
        return isSuppressed();
    }

    @Override
    default String getName() {
        return getSource();
    }

    @Override
    default int getNumber() {
        return getLine();
    }

    @Override
    default Map<String, EventListener> getListeners() {
        return getProperties();
    }
}
