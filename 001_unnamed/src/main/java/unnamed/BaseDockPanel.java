/*
 * Base class for dockable panels: it builds a JPanel laid out by MigLayoutConfig, gives it a
 * left-side action source and reports it as the main component. Call initView first to store the
 * settings and wrap the panel in a PanelTabs. Then call initialize, which reads a colour from
 * those settings into PanelTabs.successColor and calls initOnce. initOnce subscribes to change
 * messages from the active document once for the whole class, because the guard flag is static.
 * rebuildLayout puts the panel inside a scroll pane in the content pane and adds the toolbar to
 * the panel.
 */
package unnamed;

import bibliothek.gui.dock.action.DefaultDockActionSource;
import bibliothek.gui.dock.action.DockAction;
import bibliothek.gui.dock.action.LocationHint;
import bibliothek.util.Path;

import annotations.NonNull;

import geometry.Color3f2;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;

public abstract class BaseDockPanel extends ClBuffer {

/**
 * @return the settings
 */
public ConfigMap getSettings() {
    return settings;
}
    /**
     * @see #initialize()
     */
    private static boolean initialized = false;

    /**
     * The main panel
     */
    @NonNull
    private final JPanel panel;
    /**
     * The toolbar
     */
    protected JToolBar toolBar;
    /**
     * Configuration associated with this element
     */
    protected ConfigMap settings;
    /**
     * The main view
     */
    @NonNull
    protected PanelTabs view;

    /**
     * No code here reads or sets this flag.
     */
    protected boolean loaded = false;

    /**
     * Radio button used by this element
     */
    @Deprecated
    protected JRadioButton radioButton = null;

    @Override
    @NonNull
    protected final DefaultDockActionSource createActionSource() {
        // Offered actions are placed at the dockable, on its left side.
        final LocationHint menuLocation = new LocationHint(
                LocationHint.DOCKABLE, LocationHint.LEFT
        );
        // The source starts with no actions; they come later through addActions.
        return new DefaultDockActionSource(
                menuLocation, new DockAction[0]
        );
    }

    /**
     * The three layout arguments come from entries 3 to 5 of the string table.
     */
    protected final JPanel createPanel() {
        JPanel panel = new JPanel();
        panel.setLayout(
                new MigLayoutConfig(strings[3], strings[4], strings[5])
                        .createLayout());
        return panel;
    }

    public BaseDockPanel(@NonNull AppContext5 core,
                               @NonNull Path pathConfig,
                               @NonNull ConfigMap mapConfig) {
        super(core, pathConfig);
        // createPanel and createActionSource are final, so subclasses cannot change them while the
        // constructor runs. The mapConfig argument is not stored, so settings stays null until
        // initView runs.
        panel = createPanel();
        setActionOffers(createActionSource());
    }

    @NonNull
    public JPanel getPanel() {
        return panel;
    }

    protected void addActions(DefaultDockActionSource source) {
        installActions(source);
    }

    protected PanelTabs initView(@NonNull ConfigMap mapConfig) {
        // Logging does not stop the method, so a null map is still stored, and a later initialize
        // would dereference it.
        if (mapConfig == null) {
            Log.Logs.error(strings[0]);
        }
        settings = mapConfig;
        return createView();
    }

    /**
     * Removes all children of both the content pane and the panel before wrapping, so calling this
     * again does not stack scroll panes. toolBar must already be set, for example from
     * createToolBar.
     */
    protected void rebuildLayout() {
        getContentPane().removeAll();
        getPanel().removeAll();
        JScrollPane pane = new JScrollPane(getPanel());
        getContentPane().add(pane);

        getPanel().add(toolBar);
    }

    protected JToolBar createToolBar() {
        JToolBar toolBar = new JToolBar(JToolBar.HORIZONTAL);
        // A non-floatable toolbar cannot be dragged out of the panel.
        toolBar.setFloatable(false);
        return toolBar;
    }

    /**
     * Calls the one-time initialization steps for this panel
     */
    protected static AddResult initOnce() {
        // The active document's change stream is subscribed to at most once. If getChanges()
        // returns null, no subscription is made but the flag is still set, so no later call
        // retries.
        if (BaseDockPanel.isInitialized()) {
            return AddResult.SKIP;
        } else {
            final Geometry2 doc = SelectionManager.getActiveDocument();
            if (doc.getChanges() != null) {
                // Each message goes to the application handler first and then to the Events
                // singleton, in that order.
                doc.getChanges().subscribe(m -> {
                    ActionHandler.AppState.getHandler().handle(m);
                    Events.getInstance().handle(m);
                });
            }
            BaseDockPanel.initialized = true;
        }
        return AddResult.SUCCESS;
    }

    /**
     * @return the initialized
     */
    public static boolean isInitialized() {
        return initialized;
    }
    /**
     * Calls the initialization methods in this element.
     */
    public AddResult initialize() {
        // Checking the flag first means the colour is applied only before the one-time setup has
        // run.
        if (BaseDockPanel.isInitialized()) {
            return AddResult.SKIP;
        } else {
            // COLOR INITIALIZATION
            if (settings.containsKey(strings[2])) {
                // Presence is tested under table entry 2 but the value is read under entry 1. The
                // default components (0, 0.5882353, 0) are fractions from 0 to 1, and 0.5882353 is
                // 150/255, giving RGB (0, 150, 0).
                Color3f2 c = this.settings.getObjectOr(strings[1], Color3f2.class, new Color3f2(0.0f, 0.5882353f, 0.0f));
                // successColor is static, so the new colour affects every PanelTabs.
                PanelTabs.successColor = new Color(c.getX(), c.getY(), c.getZ());
            }
            return BaseDockPanel.initOnce();
        }
    }

    /**
     * Creates a new view on the main panel
     */
    public PanelTabs createView() {
        // Each call makes a new PanelTabs over the same panel, and initView returns that new one.
        return new PanelTabs(getPanel());
    }

    @Override
    public Component getMainComponent() {
        // The panel itself is reported, not the scroll pane that rebuildLayout wraps around it.
        return getPanel();
    }

    /**
     * Filled once by the static block below, with six entries indexed from 0.
     */
    private static final String [] strings;

    // Decodes the string table from two encoded blocks
    static {
        String [] array = new String[6];
        int count = 0;
        String s = "";
        int n2 = "".length();
        int n = '#';
        int i = -1;
        int j = 110;
        int n3 = -1;
        // Each pass cuts out one segment, whose length is n, and XORs every character with j and a
        // key that repeats every seven positions.
        while (true) {
            i++;
            final char[] charArray = s.substring(i, i + n).toCharArray();
            int n4 = 0;
            do {
                int n9;
                switch (n4 % 7) {
                case 0: {
                    n9 = 39;
                    break;
                }
                case 1: {
                    n9 = 1;
                    break;
                }
                case 2: {
                    n9 = 16;
                    break;
                }
                case 3: {
                    n9 = 65;
                    break;
                }
                case 4: {
                    n9 = 37;
                    break;
                }
                case 5: {
                    n9 = 114;
                    break;
                }
                default: {
                    n9 = 32;
                    break;
                }
                }
                charArray[n4] = (char)(charArray[n4] ^ j ^ n9);
                ++n4;
            } while (n4 < charArray.length);
            array[count++] = new String(charArray).intern();
            // The character just after a segment gives the next segment's length. When the block
            // ends, the second block is loaded once with its own j and first length, and n3 ends
            // the loop after it.
            if ((i += n) < n2) {
                n = s.charAt(i);
                continue;
            }
            if (n3 == 0) {
                break;
            }
            s = "";
            n2 = "".length();
            j = 54;
            n = '\f';
            i = -1;
            n3 = 0;
        }
        strings = array;
        // The one-time setup flag starts cleared when the class loads.
        initialized = false;
    }

}
