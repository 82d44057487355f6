/*
 * A menu item wrapping a Runnable: it listens to its own clicks and forwards them to run, and
 * paint disarms it when the action is null or the shared no-op.
 */
package unnamed;

import annotations.Nullable2;

import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Icon;
import javax.swing.JMenuItem;

public class RunnableMenuItem extends JMenuItem implements ActionListener, Runnable {

    private Runnable action;
    final ModelPopupMenu owner;

    public RunnableMenuItem(@Nullable2 ModelPopupMenu menu, @Nullable2 String label, @Nullable2 Icon icon, Runnable action) {
        super(label, icon);
        owner = menu;
        this.action = action;
        // A null menu leaves the default font in place.
        if (menu != null) setFont(menu.labelFont);
        addActionListener(this);
    }

    @Override
    public void paint(Graphics g) {
        int[] flags = Checks.getFlags();
        setOpaque(false);
        if (!hasAction()) {
            setArmed(false);
            // An item without an action gets the tinted foreground only when Checks.getFlags
            // returns null, while one with an action always gets it.
            if (flags == null) {
                setForeground(UiStyles.getBlueTintedColor());
            }
        } else {
            setForeground(UiStyles.getBlueTintedColor());
        }
        super.paint(g);
    }

    private boolean hasAction() {
        if (action == null || action == CollectionUtil.NOOP) {
            return false;
        }
        return true;
    }

    @Override
    public void actionPerformed(ActionEvent ev) {
        run();
    }

    @Override
    public void run() {
        // A null action makes a click do nothing.
        if (action != null) {
            action.run();
        }
    }
}
