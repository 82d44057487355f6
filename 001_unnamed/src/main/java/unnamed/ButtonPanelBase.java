package unnamed;

import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

/**
 * A bar of buttons of the application's windows: it keeps the application and the size of its buttons' icons, and
 * builds its buttons in {@link #initialize()}. The static values are the shared state of the button bars' flow.
 */
public abstract class ButtonPanelBase extends JToolBar {

    private static final long serialVersionUID = 1L;

    /**
     * Shared by every bar. volatile makes each write seen by all threads, but a read followed by a
     * write is not atomic.
     */
    private static volatile int variant;
    private static volatile int state;
    private static volatile int flowState;
    private static volatile int flowFlag;

    public static int getVariant() {
        return variant;
    }

    public static void setVariant(int value) {
        variant = value;
    }

    public static int getState() {
        return state;
    }

    public static void setState(int value) {
        state = value;
    }

    public static int getFlowState() {
        return flowState;
    }

    public static void setFlowState(int value) {
        flowState = value;
    }

    public static int getFlowFlag() {
        return flowFlag;
    }

    public static void setFlowFlag(int value) {
        flowFlag = value;
    }

    /** What shows the dialogs a button opens. */
    public interface DialogHost {
        void show(ButtonDialog dialog);
    }

    private final AppContext5 context;
    private final int buttonSize;
    private String iconBase;

    /**
     * @param context    the application
     * @param buttonSize the size of the buttons' icons, in pixels
     */
    protected ButtonPanelBase(AppContext5 context, int buttonSize) {
        super();
        this.context = context;
        this.buttonSize = buttonSize;
        // The bar stays in place; it cannot be dragged off into a floating window.
        setFloatable(false);
    }

    public AppContext5 getContext() {
        return context;
    }

    /** The size of the buttons' icons, in pixels. */
    public int getButtonSize() {
        return buttonSize;
    }

    /** The size {@link ButtonFactory} makes the buttons' icons in: {@link #getButtonSize()}. */
    public int getStyle() {
        return getButtonSize();
    }

    /** The folder the icon names of the buttons are under; null when the names are full paths. */
    public String getIcon() {
        return iconBase;
    }

    public void setIcon(String iconBase) {
        this.iconBase = iconBase;
    }

    /** Shows a dialog of the bar over the window the bar is in. */
    public DialogHost getOwner() {
        // The window is looked up each time a dialog is shown, so it is the bar's window at that
        // moment, or null while the bar is in none.
        return dialog -> dialog.show(SwingUtilities.getWindowAncestor(this));
    }

    /**
     * Builds the buttons of the bar; subclasses add theirs. The base has none of its own.
     *
     * @return whether the bar holds buttons
     */
    public boolean initialize() {
        return getComponentCount() > 0;
    }

    public boolean initComponents() {
        return initialize();
    }

    /** The font of the buttons' labels on touch screens, where the buttons show text. */
    public static final java.awt.Font text = new java.awt.Font(java.awt.Font.SANS_SERIF, java.awt.Font.BOLD, 16);

    private javax.swing.JSplitPane splitPane;

    /** The split pane the bar controls: the one set, else the split pane the bar is in. */
    public javax.swing.JSplitPane getSplitPane() {
        if (splitPane != null) {
            return splitPane;
        }
        // getAncestorOfClass returns only a JSplitPane or null, so the cast cannot fail.
        return (javax.swing.JSplitPane) SwingUtilities.getAncestorOfClass(javax.swing.JSplitPane.class, this);
    }

    public void setSplitPane(javax.swing.JSplitPane splitPane) {
        this.splitPane = splitPane;
    }

    /**
     * Brings the buttons' states up to date with the application; subclasses update theirs. The base has none.
     *
     * @return whether the bar holds buttons
     */
    public boolean updateState() {
        return getComponentCount() > 0;
    }

    /**
     * Shows or hides the bar's buttons as the application's state allows; subclasses update theirs. The base has
     * none.
     *
     * @return whether the bar holds buttons
     */
    public boolean updateVisibility() {
        return getComponentCount() > 0;
    }

    /**
     * The name of the button group the bar's radio buttons join (see {@link ButtonFactory#createRadioButton}): one
     * group for each bar, so that one button of the bar is chosen at a time.
     */
    public String getButtonStyle() {
        // The identity hash is used, not hashCode, so bars of one class that are equal still get
        // groups of their own.
        return getClass().getName() + '@' + Integer.toHexString(System.identityHashCode(this));
    }

    /** Runs the action a button of the bar names by its action command (see {@link AppContext5#dispatch(String)}). */
    protected final java.awt.event.ActionListener buttonListener = event -> {
        // Without a context or an action command the event is ignored.
        if (getContext() != null && event.getActionCommand() != null) {
            getContext().dispatch(event.getActionCommand());
        }
    };

    /** Sets a toggle's selection and whether it can be used. */
    protected static void updateToggle(javax.swing.JToggleButton toggle, boolean selected, boolean enabled) {
        if (toggle != null) {
            toggle.setSelected(selected);
            toggle.setEnabled(enabled);
        }
    }
}
