/*
 * Adds panels to a JTabbedPane that is created inside rootPanel the first time a panel is added,
 * and can later swap a one-tab pane back out for the bare panel. The static methods read per-index
 * settings from a PropertyMap: the index is appended to a base key taken from the decoded string
 * table, and most of them fall back to an unsuffixed key. copySettings turns raw string values
 * into arrays, lists and nodes, and the getters read them back.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

public class TabbedPanelHelper {


	/**
	 * Must stay above the key constants, because static initialisers run in textual order and
	 * those constants index into this array.
	 */
	private static final String[] strings = decodeStrings();
protected JPanel rootPanel;
protected JTabbedPane tabbedPane = null;
private JPanel selectedPanel = null;
public static final String charsKey = strings[0];
public static final String listKey = strings[2];
public static final String defaultKey = strings[12];
public static final String altKey = strings[16];
public static final String fallbackKey = strings[22];
protected static final String[] panelKeys = new String[]{ strings[9],
		strings[13],
		strings[11] };
public static final int DEFAULT_SIZE = 18;
/**
 * Public, static and not final, so any caller can replace the colour for every user of the class.
 */
public static Color highlightColor = new Color(0, 0.5f, 0);
  
  
public TabbedPanelHelper(JPanel rootPanel) {
  
	super();
	this.rootPanel = rootPanel;
}
  
public JPanel createPanel(MeasureItem measureItem, PropertyMap defaultSettings,
		EnvironmentFlags options) {
  
	// Delegates layout and contents to EnvironmentFlags.buildPanel, then registers the result as a
	// tab.
	final JPanel panel = EnvironmentFlags.buildPanel(measureItem, defaultSettings, 
										  options, new MigLayoutSpec(
															strings[14],
															strings[17],
															strings[19]), 
										  panelKeys);
	  
	addTab(panel, measureItem.getTooltip(), measureItem.getIcon(), measureItem
			.getName());
	return panel;
}
  
public void addTab(JPanel thePanel, String title, Icon icon, String tip) {
  
	// The pane is created lazily, so rootPanel gets it only once at least one panel exists.
	if (tabbedPane == null) {
		tabbedPane = new JTabbedPane();
		rootPanel.add(tabbedPane);
	}

	// Records the most recently added panel, not the user's current tab; collapseTabs and
	// getComponent rely on it.
	selectedPanel = thePanel;
	  
	tabbedPane.addTab(title, icon, thePanel, tip);
}
  
public JPanel createTabPanel(ChildListNode panelHeader) {
  
	JPanel panel = new JPanel(new BorderLayout());
  
	addTab(panel, panelHeader.getTooltip(), null, 
		   panelHeader.getName());
	  
	return panel;
}
  
  
public void collapseTabs() {
  
	// Acts only once something has been added and the pane holds at most one tab.
	if (getSelectedPanel() != null) {
		if (tabbedPane != null && tabbedPane.getTabCount() <= 1) {
			rootPanel.remove(tabbedPane);
			// Removing the tab detaches the panel from the pane before it is placed directly in
			// rootPanel.
			tabbedPane.removeTabAt(0);
			// Clearing the field makes the next addTab build a fresh pane.
			tabbedPane = null;
			rootPanel.add(getSelectedPanel());
		}
	}
}
  
  
public static PropertyMap copySettings(PropertyMap spec, PropertyMap curSettings,
		String idx) {
  
	// Every key is a base key plus this suffix, so idx "2" reads charsKey + "2".
	idx = suffix(idx);
	String chars = charsKey + idx;
	String rmPrefix = strings[18] + idx;
	String tabs = altKey + idx;
	String panels = listKey + idx;
	if (curSettings == null) {
		curSettings = new PropertyMap();
	}
	if (spec.containsKey(chars)) {
		// Splits the string into single-character strings, so "abc" becomes {"a", "b", "c"}.
		curSettings.put(chars, ((String) spec.get(chars))
				.split(""));
	}
	if (spec.containsKey(tabs)) {
		String t = (String) spec.get(tabs);
		if (t != null) {
			curSettings
					.put(tabs, TextParser.parseConfigList(t));
		}
	}
	if (spec.containsKey(panels)) {
		String p = (String) spec.get(panels);
		curSettings.put(panels, TextParser.parseConfigNode(p));
	}
	if (spec.containsKey(rmPrefix)) {
		// The stored value becomes a key in curSettings that maps to the suffix.
		curSettings.put((String) spec.get(rmPrefix), idx);
	}
	return curSettings;
}
  
  
public static String[] getStringArray(PropertyMap go, String idx) {
  
	if (go == null)
		return null;
	idx = suffix(idx);
	// The casts assume the values were stored in the form copySettings writes; any other type
	// throws ClassCastException.
	String[] list = (String[]) go.get(strings[21] + idx);
	if (list == null) {
		list = (String[]) go.get(strings[7]);
	}
	return list;
}
  
public static List<PropertyMap> getPanelList(PropertyMap go, String idx) {
  
	if (go == null)
		return null;
	idx = suffix(idx);
	List<PropertyMap> list = (List<PropertyMap>) go
			.get(strings[10] + idx);
	if (list == null) {
		list = (List<PropertyMap>) go.get(strings[5]);
	}
	return list;
}
  
  
public static PropertyMap getSettings(PropertyMap go, String idx) {
  
	if (go == null) {
		return null;
	}
	idx = suffix(idx);
	PropertyMap settings = (PropertyMap) go.get(strings[1]
			+ idx);
	if (settings == null) {
		settings = (PropertyMap) go.get(strings[15]);
	}
	return settings;
}
  
public static String getLabel(PropertyMap go, String idx) {
  
	// Unlike the other getters, this one has no null guard, so go must be non-null.
	return (String) go.get(strings[6] + suffix(idx));
}
  
public static int getSize(PropertyMap go, String idx) {
  
	if (go == null)
		return DEFAULT_SIZE;
	idx = suffix(idx);
	String key = strings[20] + idx;
	if (go.containsKey(key)) {
		// A value that is not a whole number throws NumberFormatException and does not fall back
		// to DEFAULT_SIZE.
		return Integer.parseInt((String) go.get(key));
	}
	return DEFAULT_SIZE;
}
  
  
public static boolean isEnabled(PropertyMap go, String idx) {
  
	if (go == null)
		return true;
	idx = suffix(idx);
	String key = strings[8] + idx;
	if (go.containsKey(key)) {
		// Disabled only when the value matches one fixed string, ignoring case; a missing key or
		// any other value counts as enabled.
		if (((String) go.get(key)).equalsIgnoreCase(strings[4])) {
			return false;
		}
	}
	return true;
}
  
  
public static String getTitle(PropertyMap go, String idx) {
  
	if (go == null)
		return null;
	idx = suffix(idx);
	return (String) go.get(strings[3] + idx);
}
  
public JPanel getSelectedPanel() {
	return selectedPanel;
}
  
  
public Component getComponent() {
  
	// Returns the pane while tabs exist; after a collapse, or before any tab, it returns the last
	// panel, which may be null.
	return (tabbedPane != null ? tabbedPane : selectedPanel);
}
  
private static String suffix(String idx) {
	// An idx that CollectionUtil.isEmpty reports as empty gives no suffix, so the lookup uses the
	// bare base key.
	return CollectionUtil.isEmpty(idx) ? "" : "" + idx;
}
  // Unpacks the masked string table; each part is a run of length-prefixed chunks.
  private static String[] decodeStrings() {
    String[] decoded = new String[23];
    int count = 0;
    String packed = "";
    int length = packed.length();
    int chunkLength = 21;
    int pos = -1;
    int key = 88;
    boolean lastPart = false;
    while (true) {
      pos++;
      char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
      int index = 0;
      do {
        int mask;
        // The mask cycles through seven values by position and is combined with the current part's
        // key.
        switch (index % 7) {
          case 0:
            mask = 42;
            break;
          case 1:
            mask = 24;
            break;
          case 2:
            mask = 26;
            break;
          case 3:
            mask = 73;
            break;
          case 4:
            mask = 31;
            break;
          case 5:
            mask = 66;
            break;
          default:
            mask = 59;
            break;
        }
        chars[index] = (char) (chars[index] ^ (key ^ mask));
        index++;
      } while (index < chars.length);
      decoded[count++] = (new String(chars)).intern();
      pos += chunkLength;
      if (pos < length) {
        // The character after each chunk gives the length of the next chunk.
        chunkLength = packed.charAt(pos);
        continue;
      }
      if (lastPart) {
        return decoded;
      }
      // Switches to the second part with its own key; the method returns after that part is used
      // up.
      packed = "";
      length = packed.length();
      chunkLength = 21;
      pos = -1;
      key = 78;
      lastPart = true;
    }
  }
  
}
