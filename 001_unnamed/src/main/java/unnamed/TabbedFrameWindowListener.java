/*
 * Shows a single frame whose tabs come from a shared, synchronized map of label keys to
 * components. The frame also registers a constant key filter with the current application context
 * while it is opened, active or focused. addTab and addTabs put entries into the static map.
 * getInstance creates the singleton from the map's entries on its first call, then builds or
 * reuses the frame and rebuilds its tabbed pane on each call. Closing disposes the frame and
 * clears the field, so a later getInstance builds a new one.
 */
package unnamed;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JTabbedPane;

public class TabbedFrameWindowListener extends WindowAdapter {
    private JFrame frame;
    private static TabbedFrameWindowListener instance;
    private KeyFilter focusFilter;
    private final List<LabeledComponent> tabEntries;
    /**
     * Static and synchronized, so tabs can be registered from any thread before any frame exists.
     */
    private static Map<String, JComponent> tabs;
    
    /**
     * Copies the map's entries once, at construction, into labeled components; tab order follows
     * the map's iteration order, which a HashMap does not fix.
     */
    public TabbedFrameWindowListener(final Map<String, JComponent> tabs) {
        this.focusFilter = KeyFilter.forConstant(true);
        this.tabEntries = new ArrayList<LabeledComponent>();
        tabs.entrySet().stream().map(x -> new LabeledComponent(x.getKey(), x.getValue())).forEach(tabEntries::add);
    }
    
    /**
     * Builds one property panel from all the given contexts and registers it as a single tab under
     * name.
     */
    public static void addTabs(final String name, final ToolContext2[] v2tgMaps) {
        final JComponent value = PropertyEditorFactory.createPanel(v2tgMaps);
        addTab(name, value);
    }

    private static boolean isReady(final String s) {
        return false;
    }
    
    public static void addTab(final String key, final JComponent value) {
        // A key that is already present has its component replaced.
        TabbedFrameWindowListener.tabs.put(key, value);
        if (instance != null) {
            instance.onTabAdded(key, value);
        }
    }

	public static Map<String, JComponent> getTabs() {
		return tabs;
	}
    
    private void onTabAdded(final String s, final JComponent component) {
    }
    
    public static JFrame getInstance() {
        if (TabbedFrameWindowListener.instance == null) {
            // The first call snapshots whatever tabs were registered before it.
            TabbedFrameWindowListener.instance = new TabbedFrameWindowListener(TabbedFrameWindowListener.tabs);
        }
        return TabbedFrameWindowListener.instance.buildFrame();
    }
    
    private JFrame buildFrame() {
        if (this.frame == null) {
            // The title field is used as a localization key.
            this.frame = new JFrame(new LocalizedString(TabbedFrameWindowListener.title).toString());
            this.frame.addWindowListener(this);
            this.frame.addWindowFocusListener(this);
        }
        // A new pane is built on each call, so every getInstance replaces the frame's content
        // pane.
        final JTabbedPane tabbedPane = new JTabbedPane();
        for (final LabeledComponent labeledComponent : this.tabEntries) {
            // Tab labels are localization keys as well.
            tabbedPane.addTab(new LocalizedString(labeledComponent.label).toString(), labeledComponent.component);
        }
        this.frame.setContentPane(tabbedPane);
        this.frame.setVisible(true);
        // Packing after setVisible sizes the frame to its tabs' preferred sizes.
        this.frame.pack();
        return this.frame;
    }

    @Override
    public void windowGainedFocus(final WindowEvent windowEvent) {
        AppContext3.current().addKeyFilter(this.focusFilter);
    }
    
    @Override
    public void windowOpened(final WindowEvent windowEvent) {
        AppContext3.current().addKeyFilter(this.focusFilter);
    }
    
    @Override
    public void windowActivated(final WindowEvent windowEvent) {
        AppContext3.current().addKeyFilter(this.focusFilter);
    }
    
    @Override
    public void windowLostFocus(final WindowEvent windowEvent) {
        AppContext3.current().removeKeyFilter(this.focusFilter);
    }
    
    @Override
    public void windowClosing(final WindowEvent windowEvent) {
        AppContext3.current().removeKeyFilter(this.focusFilter);
        this.frame.dispose();
        // Only the frame is cleared; the singleton and its tab entries stay for the next
        // getInstance.
        this.frame = null;
    }
    
    @Override
    public void windowDeactivated(final WindowEvent windowEvent) {
        AppContext3.current().removeKeyFilter(this.focusFilter);
    }
    
    private static final String title;
    
    // decodes the obfuscated title in place
    static {
        final char[] charArray = "".toCharArray();
        int n = 0;
        do {
            int key;
            switch (n % 7) {
                case 0:
                    key = 68;
                    break;
                case 1:
                    key = 97;
                    break;
                case 2:
                    key = 92;
                    break;
                case 3:
                    key = 3;
                    break;
                case 4:
                    key = 22;
                    break;
                case 5:
                    key = 85;
                    break;
                default:
                    key = 42;
                    break;
            }
            charArray[n] = (char) (charArray[n] ^ (61 ^ key));
            n++;
        } while (n < charArray.length);
        title = new String(charArray).intern();
        // Set during class initialization, so the map exists before any static method reads it.
        TabbedFrameWindowListener.tabs = Collections.synchronizedMap(new HashMap<String, JComponent>());
    }
}
