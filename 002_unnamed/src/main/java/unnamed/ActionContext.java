package unnamed;

import java.awt.Component;
import java.awt.Point;
import java.util.Objects;

import javax.swing.JPopupMenu;

/**
 * Where a context menu is asked for: the component it belongs to (may be null), the point it opens at
 * and the visitor that gives its entries. Contexts are values: the with-methods give changed copies.
 * A context made for a task chain runs the chain when it is run.
 */
public class ActionContext implements Runnable {

    private final Component component;
    private final ActionVisitor visitor;
    private final Point point;
    private final TaskChain tasks;

    public ActionContext(Component component, ActionVisitor visitor, Point point) {
        this(component, visitor, point, null);
    }

    /** A context that runs the chain's tasks. */
    public ActionContext(TaskChain tasks) {
        // A task context needs its chain: without one, run would fall back to a popup with no
        // visitor and do nothing.
        this(null, null, new Point(), Objects.requireNonNull(tasks));
    }

    private ActionContext(Component component, ActionVisitor visitor, Point point, TaskChain tasks) {
        this.component = component;
        this.visitor = visitor;
        // The point is copied in and out, so no caller can change a context; a null point becomes
        // the origin.
        this.point = point == null ? new Point() : new Point(point);
        this.tasks = tasks;
    }

    public Component getComponent() {
        return component;
    }

    public Point getPoint() {
        return new Point(point);
    }

    public ActionVisitor getVisitor() {
        return visitor;
    }

    public ActionContext withComponent(Component component) {
        return new ActionContext(component, visitor, point, tasks);
    }

    public ActionContext withPoint(Point point) {
        return new ActionContext(component, visitor, point, tasks);
    }

    /**
     * Opens the popup with the visitor's entries at the point, relative to the component (on the
     * screen when there is none). Nothing opens without entries.
     */
    public void showPopup() {
        if (visitor == null) {
            return;
        }
        JPopupMenu menu = new JPopupMenu();
        for (MenuEntry entry : visitor.buildContextMenu(this)) {
            // Null entries are skipped rather than added.
            if (entry != null) {
                menu.add(entry.createMenuItem());
            }
        }
        // An empty menu is not shown at all.
        if (menu.getComponentCount() == 0) {
            return;
        }
        if (component != null) {
            menu.show(component, point.x, point.y);
        } else {
            // Without a component the point is taken as screen coordinates.
            menu.setLocation(point.x, point.y);
            menu.setVisible(true);
        }
    }

    /** Runs the chain's tasks, or opens the popup for a menu context. */
    @Override
    public void run() {
        if (tasks != null) {
            tasks.run();
        } else {
            showPopup();
        }
    }
}
