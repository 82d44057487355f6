package unnamed;

import java.awt.Window;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.swing.JDialog;

/**
 * A popup dialog shown for an owner (the component or item it describes). It closes when the mouse
 * leaves it, unless its owner is pinned: a pinned owner keeps its popups open.
 */
public class DialogWindow extends JDialog {

    private static final long serialVersionUID = 1L;

    /**
     * A concurrent set, so owners can be pinned from any thread. Owners are matched by equals and
     * stay referenced until they are unpinned.
     */
    private static final Set<Object> pinnedOwners = ConcurrentHashMap.newKeySet();

    /** What the popup is shown for. */
    final Object owner;

    public DialogWindow(Window parent, Object owner) {
        super(parent);
        this.owner = owner;
        // Has to be set before the dialog first becomes displayable, which is why it happens here.
        setUndecorated(true);
        addMouseListener(new DialogMouseExitHandler(this));
    }

    public Object getPopupOwner() {
        return owner;
    }

    /** True while the popups of the owner stay open when the mouse leaves them. */
    public static boolean isPinned(Object owner) {
        // A null owner is never pinned, and setPinned ignores null.
        return owner != null && pinnedOwners.contains(owner);
    }

    public static void setPinned(Object owner, boolean pinned) {
        if (owner == null) {
            return;
        }
        if (pinned) {
            pinnedOwners.add(owner);
        } else {
            pinnedOwners.remove(owner);
        }
    }
}
