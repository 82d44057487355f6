package unnamed;

import java.util.EventListener;

/**
 * A view that a search filter panel tells when its filter is changed or cleared. Views that do not
 * filter their content ignore both events, which is what the default methods do.
 */
public interface Refreshable extends EventListener {

    /**
     * Both methods do nothing by default, so a view overrides only the events it filters on.
     */
    default void onFilterChanged(final SelectionEvent event) {
        // views without filtering keep their content as it is
    }

    default void onFilterCleared(final SelectionEvent event) {
        // views without filtering keep their content as it is
    }
}
