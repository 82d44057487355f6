package unnamed;

import javax.swing.Icon;

/**
 * A menu entry that builds its own Swing component (a bold item, a separator or a given
 * component); its context is the data the menu was opened on.
 */
public abstract class BaseMenuItem extends MenuItem {

    protected BaseMenuItem() {
        // No label and no icon. The cast selects the constructor that takes an Icon.
        super(null, (Icon) null);
    }

    protected BaseMenuItem(LocalizedMessage label, Icon icon) {
        super(label, icon);
    }

    /** The data the menu was opened on. */
    public void setContext(Context3 context) {
        // The context is kept as the item's data.
        setData(context);
    }
}
