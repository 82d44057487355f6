/*
 * Defines the contract for a popup-menu entry: fluent setters for the enabled, selected, bold,
 * text, icon and tooltip values, plus default helpers built on them. By default an entry is not
 * checkable, not deferred, 20 pixels high and has no callback. Its Swing component is created
 * through SwingMenuItems.
 */
package unnamed;

import annotations.NonNull;
import annotations.Nullable2;

import javax.swing.Icon;
import javax.swing.JComponent;

public interface MenuEntry2 {
    /**
     * Default row height in pixels returned by getHeight, which SwingMenuItems uses as the item's
     * preferred height.
     */
    static final int ROW_HEIGHT = 20;
    static final int ICON_GAP = 4;

    default MenuEntry2 enable() {
        return withEnabled(true);
    }

    default MenuEntry2 select() {
        return withSelected(true);
    }

    default MenuEntry2 disable() {
        return withEnabled(false);
    }

    default boolean isCheckable() {
        return false;
    }

    /** @return true if this item is selected */
    boolean isSelected();

    /**
     * ContextMenus2.withSeparators moves deferred entries after the debug toggle.
     */
    default boolean isDeferred() {
        return false;
    }

    /**
     * @param selected selection flag to set on this item
     * @return this
     */
    MenuEntry2 withSelected(boolean selected);

    boolean isBold();

    boolean isEnabled();

    MenuEntry2 withEnabled(boolean enabled);

    MenuEntry2 withBold(boolean bold);
    MenuEntry2 withText(LocalizedString text);
    MenuEntry2 withIcon(Icon icon);
    MenuEntry2 withTooltip(@Nullable2 Bindable s);
    @Nullable2
    default Runnable getCallback() { return null; }

    default MenuEntry2 withFormattedText(String format, Object... args) {
        // The format and arguments go into a new LocalizedString, and withText then applies it,
        // updating a built item if one exists.
        return withText(new LocalizedString(format, args));
    }

    @NonNull
    String getText();

    default JComponent createMenuItem() {
        return SwingMenuItems.createMenuItem(this);
    }
    @NonNull
    default JComponent createComponent(ContextPopupMenu menu) {
        JComponent component = createMenuItem();
        // Set non-opaque so that the popup's own background shows behind the item.
        component.setOpaque(false);
        return component;
    }

    /**
     * @return tooltip supplier for the item
     */
    @Nullable2
    Bindable getTooltip();

    default int getHeight() {
        return ROW_HEIGHT;
    }
    /**
     * The default ignores the value, so getHeight keeps returning ROW_HEIGHT unless both methods
     * are overridden.
     */
    default void setPreferredHeight(int newHeight) {}

    Icon getIcon();

    @NonNull
    Runnable getAction();
}
