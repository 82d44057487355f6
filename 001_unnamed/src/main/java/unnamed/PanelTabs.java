package unnamed;

import java.awt.BorderLayout;
import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * The tabs of a dock panel, placed in the panel they are made for, and the reading of a tab's
 * settings from a configuration: under the tab's id, "columns" (comma separated), "sortable",
 * "rowHeight", "title", "list" (a list of column configurations) and "settings".
 */
public class PanelTabs extends JTabbedPane {

    private static final long serialVersionUID = 1L;

    public static final String COLUMNS = "columns";
    public static final String SORTABLE = "sortable";
    public static final String ROW_HEIGHT = "rowHeight";
    public static final String TITLE = "title";
    public static final String LIST = "list";
    public static final String SETTINGS = "settings";

    /** Row height when a tab sets none. */
    public static final int DEFAULT_ROW_HEIGHT = 20;

    /** Colour of entries that succeeded. */
    public static Color successColor = new Color(0, 150, 0);

    public PanelTabs(JPanel panel) {
        // The scroll tab layout keeps the tabs on one row with scroll arrows instead of wrapping
        // them.
        super(JTabbedPane.TOP, JTabbedPane.SCROLL_TAB_LAYOUT);
        // The panel's layout is replaced so this pane fills its centre.
        panel.setLayout(new BorderLayout());
        panel.add(this, BorderLayout.CENTER);
    }

    private static String key(String tabId, String name) {
        // A null or empty id gives the bare name: "columns", or "t.columns" for tab "t".
        return tabId == null || tabId.isEmpty() ? name : tabId + "." + name;
    }

    /** The tab's column names. */
    public static String[] loadStringArray(ConfigMap config, String tabId) {
        String value = config == null ? null : config.getString(key(tabId, COLUMNS), null);
        if (value == null || value.isBlank()) {
            return new String[0];
        }
        // Names are split on commas and trimmed: " a, b ,c" gives a, b, c. "a,,b" keeps an empty
        // name in the middle, while trailing commas produce nothing.
        String[] names = value.split(",");
        for (int i = 0; i < names.length; i++) {
            names[i] = names[i].trim();
        }
        return names;
    }

    public static boolean loadFlag(ConfigMap config, String tabId) {
        // A missing config or key gives false.
        return config != null && config.getBoolean(key(tabId, SORTABLE), false);
    }

    public static int loadInt(ConfigMap config, String tabId) {
        return config == null ? DEFAULT_ROW_HEIGHT : config.getInt(key(tabId, ROW_HEIGHT), DEFAULT_ROW_HEIGHT);
    }

    public static String loadText(ConfigMap config, String tabId) {
        // The title defaults to the tab id, and to "" when there is no id or no config.
        return config == null ? "" : config.getString(key(tabId, TITLE), tabId == null ? "" : tabId);
    }

    public static List<ConfigMap> loadList(ConfigMap config, String tabId) {
        List<ConfigMap> list = config == null ? null : config.getList(key(tabId, LIST), ConfigMap.class);
        // The result is never null; without a configured list, a new empty list is returned.
        return list == null ? new ArrayList<>() : list;
    }

    public static ConfigMap loadSettings(ConfigMap config, String tabId) {
        ConfigMap settings = config == null ? null : config.getObject(key(tabId, SETTINGS), ConfigMap.class);
        // The result is never null; without configured settings, a new empty ConfigMap is
        // returned.
        return settings == null ? new ConfigMap() : settings;
    }
}
