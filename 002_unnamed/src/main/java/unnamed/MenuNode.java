package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JMenu;

/**
 * A submenu: an entry with a label and tooltip that opens the entries it holds.
 */
public class MenuNode extends MenuEntry implements StyledMenu {

    private final LocalizedMessage label;
    private final String tooltipText;
    private final List<MenuEntry> children = new ArrayList<>();
    private boolean bold;

    public MenuNode(LocalizedMessage label, String tooltipText) {
        super();
        this.label = label;
        this.tooltipText = tooltipText;
    }

    public LocalizedMessage getLabel() {
        return label;
    }

    @Override
    public String getText() {
        return label == null ? "" : label.toString();
    }

    /** Draws the submenu's label in bold (or not). */
    @Override
    public void setBold(boolean bold) {
        this.bold = bold;
    }

    @Override
    public boolean isBold() {
        return bold;
    }

    public String getTooltipText() {
        return tooltipText;
    }

    public void addChildren(List<? extends MenuEntry> entries) {
        // Entries are appended after the present ones. A null list throws a NullPointerException.
        children.addAll(entries);
    }

    public List<MenuEntry> getChildren() {
        // A read-only view that shows entries added later.
        return Collections.unmodifiableList(children);
    }

    public boolean isEmpty() {
        return children.isEmpty();
    }

    /** A submenu can be opened when it holds entries. */
    @Override
    public boolean isEnabled() {
        // The state follows the children and can't be set: an empty submenu is always disabled.
        return !children.isEmpty();
    }

    /** A submenu holding the components of the entries. */
    @Override
    public JComponent createMenuItem() {
        JMenu menu = new JMenu(getText());
        menu.setToolTipText(tooltipText);
        if (bold) {
            // deriveFont keeps the family and size and changes only the style.
            menu.setFont(menu.getFont().deriveFont(java.awt.Font.BOLD));
        }
        menu.setEnabled(!children.isEmpty());
        for (MenuEntry child : children) {
            // Built recursively, so nested MenuNodes become nested JMenus. The submenu is rebuilt
            // in full on every call.
            menu.add(child.createMenuItem());
        }
        return menu;
    }
}
