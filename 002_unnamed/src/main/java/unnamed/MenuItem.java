package unnamed;

import java.awt.Container;

import javax.swing.Icon;
import javax.swing.JComponent;

/**
 * An entry of a context menu: a label, a tooltip, an icon and the action run when it is chosen. The Swing
 * component showing it is created when the menu is built.
 */
public class MenuItem extends MenuEntry {

    protected LocalizedMessage label;
    /**
     * Only the icon constructor relies on this default; the other constructors set the state
     * explicitly.
     */
    protected boolean enabled = true;
    protected String tooltip;
    protected Icon icon;
    protected Runnable action;
    protected int priority;
    protected JComponent component;
    protected ComponentFactory iconFactory;
    private Context3 data;
    private boolean keepOpen;
    private boolean checked;

    /**
     * @param label   text of the entry
     * @param enabled whether it can be chosen
     * @param tooltip text shown when the mouse rests on it
     * @param action  run when it is chosen
     */
    public MenuItem(LocalizedMessage label, boolean enabled, String tooltip, Runnable action) {
        // Priority 0.
        this(label, enabled, tooltip, action, 0);
    }

    /**
     * @param priority place of the entry in its menu, lower first
     */
    public MenuItem(LocalizedMessage label, boolean enabled, String tooltip, Runnable action, int priority) {
        this.label = label;
        this.enabled = enabled;
        this.tooltip = tooltip;
        this.action = action;
        this.priority = priority;
    }

    /**
     * No action, tooltip or priority, so run() does nothing and priority stays 0.
     */
    protected MenuItem(LocalizedMessage label, Icon icon) {
        this.label = label;
        this.icon = icon;
    }

    public LocalizedMessage getLabel() {
        return label;
    }

    /** @return the text of the entry */
    public String getText() {
        // A null label gives an empty text, so toString and the Swing text are never null.
        return label == null ? "" : label.toString();
    }

    public String getTooltipText() {
        return tooltip;
    }

    public Icon getIcon() {
        return icon;
    }

    public void setIcon(Icon icon) {
        this.icon = icon;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        // Keeps the last created component in step. Components made later read the state when they
        // are created.
        if (component != null)
            component.setEnabled(enabled);
    }

    /** Makes the entry unchoosable. */
    public MenuItem disable() {
        // Returns this so the call can be chained after construction.
        setEnabled(false);
        return this;
    }

    public int getPriority() {
        return priority;
    }

    public Runnable getAction() {
        return action;
    }

    public boolean hasAction() {
        return action != null;
    }

    /** Runs the action of the entry, when it has one and is enabled. */
    public void run() {
        // A disabled entry ignores run() even when it is called directly rather than through
        // Swing.
        if (action != null && enabled)
            action.run();
    }

    /** @return whether the entry stays shown in the pinned part of the menu */
    public boolean isKeepOpen() {
        return keepOpen;
    }

    public MenuItem setKeepOpen(boolean keepOpen) {
        this.keepOpen = keepOpen;
        return this;
    }

    /** @return whether the entry is shown only while the menu is pinned */
    public boolean isChecked() {
        return checked;
    }

    public MenuItem setChecked(boolean checked) {
        this.checked = checked;
        return this;
    }

    /** @return the group the entry belongs to; entries of different groups are separated */
    public Context3 getData() {
        return data;
    }

    public void setData(Context3 data) {
        this.data = data;
    }

    public ComponentFactory getIconFactory() {
        return iconFactory;
    }

    public MenuItem setIconFactory(ComponentFactory iconFactory) {
        this.iconFactory = iconFactory;
        return this;
    }

    /** @return a new Swing component showing the entry */
    public JComponent createItem() {
        // The icon, tooltip and state are copied once; a later setIcon does not reach an existing
        // component.
        return MenuItemFactory.createMenuItem(this);
    }

    /**
     * Creates the Swing component of the entry for a menu.
     *
     * @param owner the menu
     */
    public JComponent createComponent(Container owner) {
        // Every call builds a new component and replaces the remembered one. Earlier components
        // are then no longer updated by setEnabled.
        component = createItem();
        return component;
    }

    public JComponent build(Container owner) {
        return createComponent(owner);
    }

    /** @return the Swing component last created, null before */
    public JComponent getComponent() {
        return component;
    }

    /** @return whether the entry's Swing component is shown; true before it is created */
    public boolean isVisibleState() {
        return component == null || component.isVisible();
    }

    @Override
    public String toString() {
        return getText();
    }
}
