/*
 * Holds the shared state of a menu entry: the enabled, bold and selected flags, an optional
 * localized text, an optional icon and a tooltip binding. Each value is set through a fluent
 * with-method that returns the same entry, so calls can be chained. Only a text change is pushed
 * to a Swing item that is already built. The other setters just store the value for whatever
 * builds or reads the entry later.
 */
package unnamed;

import annotations.NonNull;
import annotations.Nullable2;

import javax.swing.Icon;
import javax.swing.JMenuItem;

abstract class AbstractMenuEntry implements MenuEntry2 {
    protected JMenuItem menuItem;
    /**
     * enabled starts true, so a new entry can be clicked until withEnabled(false) or disable() is
     * called; bold and selected start false.
     */
    protected boolean enabled = true, bold, selected;

    @Nullable2
    protected LocalizedString text;

    @Nullable2
    protected Icon icon;
    protected Bindable tooltip;

    @Override
    public boolean isBold() {
        return bold;
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public MenuEntry2 withEnabled(boolean e) {
        enabled = e;
        return this;
    }

    @Override
    public boolean isSelected() {
        return selected;
    }

    @Override
    public MenuEntry2 withSelected(boolean selected) {
        this.selected = selected;
        return this;
    }

    @Override
    public MenuEntry2 withTooltip(Bindable tooltip) {
        this.tooltip = tooltip;
        return this;
    }

    @Override
    public Bindable getTooltip() {
        return tooltip;
    }

    @Override
    public MenuEntry2 withBold(boolean bold) {
        this.bold = bold;
        return this;
    }

    @Override
    public final MenuEntry2 withText(@Nullable2 LocalizedString text) {
        this.text = text;
        // menuItem stays null until a Swing component is attached, and in that case only the field
        // changes.
        if (menuItem != null) {
            menuItem.setText(getText());
        }
        return this;
    }

    @Override
    @NonNull
    public String getText() {
        // Null text gives an empty string, so callers that rely on the non-null contract never get
        // null.
        return text == null ? "" : text.toString();
    }

    @Override
    public MenuEntry2 withIcon(Icon icon) {
        this.icon = icon;
        return this;
    }

    @Override
    public Icon getIcon() {
        return icon;
    }
}
