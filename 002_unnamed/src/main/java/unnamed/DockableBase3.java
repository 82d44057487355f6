/*
 * Base for dockable panels that show their content in a scrolled JPanel with a toolbar and offer
 * an empty action source placed left of the dockable. The constructor builds the panel from the
 * class's decoded layout strings and installs the action source. Settings arrive later through
 * applySettings, which also builds the TabbedPanelHelper view. load reads an optional highlight
 * colour from those settings. It then runs a one-time static setup shared by every instance, which
 * forwards listeners to the action registry and the application.
 */
package unnamed;

import bibliothek.gui.dock.action.DefaultDockActionSource;
import bibliothek.gui.dock.action.DockAction;
import bibliothek.gui.dock.action.LocationHint;
import bibliothek.util.Path;

import annotations.NonNull;

import app.layer.ActionRegistry;

import geometry.Color3f2;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;

public abstract class DockableBase3 extends DockableBase {

    protected JToolBar          toolBar;
    protected boolean           ready = false;
    /**
     * Assigned in applySettings; load reads it, so applySettings must run before load unless
     * shared setup is already done.
     */
    protected PropertyMap       settings;

    @NonNull
    protected TabbedPanelHelper view;

    @Deprecated
    protected JRadioButton radioButton = null;

    public PropertyMap getSettings() {
        return settings;
    }

    @NonNull
    private final JPanel panel;

    @NonNull
    public JPanel getPanel() { return panel; }

    /**
     * Shared by all instances: once any instance completes initializeShared, load on every
     * instance returns SKIP.
     */
    private static boolean initialized;
    public static boolean isInitialized() { return initialized; }

    /**
     * String table built once in the static block; the panel layout, the setting keys and the log
     * message below all index into it.
     */
    private static final String[] STRINGS;

    // Decodes the string table used by this class.
    static {
        // Each segment's chars are XORed with the current key XORed with one of seven masks chosen
        // by index mod 7. Later segment lengths are read from the data itself, and a second pass
        // repeats this with a new key and starting length.
        String[] decoded = new String[6];
        int count = 0;
        String data = "";
        int dataLength = ""
                .length();
        char segmentLength = '\f';
        int position = -1;
        int key = 74;
        boolean lastPass = false;
        while ( true ) {
            position++;
            char[] chars = data.substring(position, position + segmentLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch ( index % 7 ) {
                    case 0:
                        mask = 8;
                        break;
                    case 1:
                        mask = 41;
                        break;
                    case 2:
                        mask = 7;
                        break;
                    case 3:
                        mask = 4;
                        break;
                    case 4:
                        mask = 16;
                        break;
                    case 5:
                        mask = 79;
                        break;
                    default:
                        mask = 26;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while ( index < chars.length );
            decoded[count++] = new String(chars).intern();
            // Moves past the segment; if data remains, the char at the new position gives the next
            // segment's length.
            if ( (position += segmentLength) < dataLength ) {
                segmentLength = data.charAt(position);
                continue;
            }
            // After the second pass the loop ends; otherwise it switches to the second data block
            // and key.
            if ( lastPass ) break;
            data = "";
            dataLength = ""
                    .length();
            segmentLength = '\r';
            position = -1;
            key = 36;
            lastPass = true;
        }
        STRINGS = decoded;
        initialized = false;
    }

    /**
     * Final, so every subclass gets the same empty action source located at the left of the
     * dockable.
     */
    @Override
    @NonNull
    protected final DefaultDockActionSource createActionSource() {
        return new DefaultDockActionSource(new LocationHint(LocationHint.DOCKABLE, LocationHint.LEFT),
                new DockAction[0]);
    }

    /**
     * createPanel and createActionSource are final, so these constructor calls cannot run subclass
     * code before the subclass is constructed.
     */
    public DockableBase3(@NonNull AppContext5 appContext, @NonNull Path id, @NonNull PropertyMap settings) {
        super(appContext, id);
        this.panel = createPanel();
        setActionOffers(createActionSource());
    }

    /**
     * Three entries of the decoded table serve as the MigLayoutSpec arguments.
     */
    protected final JPanel createPanel() {
        JPanel panel = new JPanel();
        panel.setLayout(new MigLayoutSpec(
                STRINGS[4],
                STRINGS[0],
                STRINGS[2]).createLayout());
        return panel;
    }

    protected void initActions(DefaultDockActionSource source) {
        addActions(source);
    }

    protected TabbedPanelHelper applySettings(@NonNull PropertyMap settings) {

        // A null map is only logged; it is still stored and the view is still built.
        if ( settings == null ) {
            Log.logger.error(STRINGS[3]);
        }

        this.settings = settings;
        return createView();
    }

    /**
     * Both containers are cleared first so repeated calls do not stack scroll panes; toolBar must
     * already be assigned, since Swing rejects adding a null component.
     */
    protected void layoutContent() {
        getContentPane().removeAll();
        getPanel().removeAll();

        JScrollPane scrollPanel = new JScrollPane(getPanel());
        getContentPane().add(scrollPanel);
        getPanel().add(toolBar);
    }

    protected JToolBar createToolBar() {
        JToolBar toolBar = new JToolBar(JToolBar.HORIZONTAL);
        toolBar.setFloatable(false);
        return toolBar;
    }

    protected static CopyResult initializeShared() {

        // Second and later calls return SKIP without registering listeners again.
        if ( isInitialized() ) return CopyResult.SKIP;

        Material3 app = Registry2.getCurrent();

        if ( app.getListenerSource() != null ) {
            // Each listener is registered with both the action registry and the application.
            app.getListenerSource().forEachListener(listener -> {
                ActionRegistry.getInstance().addListener(listener);
                Application.getInstance().addChangeListener(listener);
            });
        }
        initialized = true;
        return CopyResult.SUCCESS;
    }

    public CopyResult load() {

        // Once shared setup is done, the colour setting is not read either.
        if ( isInitialized() ) return CopyResult.SKIP;


        // When the key is present, the stored colour, or the default components 0, 0.5882353 and 0
        // in the 0-to-1 range, becomes the static highlight colour used by every
        // TabbedPanelHelper.
        if ( settings.containsKey(STRINGS[5]) ) {
            Color3f2 c = settings.getAsOrDefault(STRINGS[1], Color3f2.class, new Color3f2(0.0f, 0.5882353f, 0.0f));
            TabbedPanelHelper.highlightColor = new Color(c.getX(), c.getY(), c.getZ());
        }

        return initializeShared();
    }

    /** Starts the panel afresh for the components a subclass adds to it. */
    protected void createComponents() {
        getPanel().removeAll();
    }

    /** Lays the content pane out so that the scrolled panel fills it. */
    protected void initializeLayout() {
        getContentPane().setLayout(new java.awt.BorderLayout());
    }

    /** The dockable's description, shown as the tool tip of its title. */
    public String getDescription() {
        return super.getTitleToolTip();
    }

    /**
     * Delegates to getDescription, whose default returns the superclass tool tip; an override of
     * getDescription must not call getTitleToolTip, or the two would recurse.
     */
    @Override
    public String getTitleToolTip() {
        return getDescription();
    }

    /**
     * Each call wraps the same panel in a new helper.
     */
    public TabbedPanelHelper createView() {
        return new TabbedPanelHelper(getPanel());
    }

    /**
     * Returns the inner panel rather than the content pane that holds its scroll pane.
     */
    @Override
    public Component getComponent() {
        return getPanel();
    }

}
