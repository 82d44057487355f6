package unnamed;

import javax.swing.JComponent;

/**
 * One tab of a {@link TabbedWindowManager}: the key of its title and the component it shows.
 */
class PageEntry {

    final String key;
    final JComponent component;

    /**
     * Both are kept as given; null is not rejected.
     */
    PageEntry(String key, JComponent component) {
        this.key = key;
        this.component = component;
    }
}
