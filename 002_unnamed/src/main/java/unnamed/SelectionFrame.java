package unnamed;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import javax.swing.JButton;

/**
 * Window of a session panel that offers the targets of the panel's room for editing: the room's item itself and the
 * items below it that can be made active, one button each, handing the target to the panel's action.
 */
class SelectionFrame extends BookingFrame {
    private static final long serialVersionUID = 1L;

    final SessionPanel owner;

    private final Consumer<ActiveTarget> action;

    SelectionFrame(SessionPanel owner, String title, MainFrame4 frame, ColumnCell room, Consumer<ActiveTarget> action) {
        super(title, frame, room);
        this.owner = owner;
        this.action = action;
    }

    /** The targets the window offers: the room's item, then the items below it, each once. */
    List<Item3> getTargets() {
        List<Item3> targets = new ArrayList<>();
        // Without a room or item the list is empty and no buttons are built.
        Item3 item = room != null ? room.getItem() : null;
        if (item != null) {
            addTarget(targets, item);
            // Only direct children are offered, not deeper descendants.
            for (Item3 child : item.getChildren()) {
                addTarget(targets, child);
            }
        }
        return targets;
    }

    private static void addTarget(List<Item3> targets, Item3 item) {
        // Only ActiveTarget items are kept, which the cast in buildDetailsRow relies on; contains
        // uses equals, so duplicates and a child equal to the room's item appear once.
        if (item instanceof ActiveTarget && !targets.contains(item)) {
            targets.add(item);
        }
    }

    @Override
    protected void buildDetailsRow() {
        for (Item3 target : getTargets()) {
            JButton button = new JButton(target.getName());
            // The cast cannot fail because getTargets keeps only ActiveTarget items.
            button.addActionListener(event -> action.accept((ActiveTarget) target));
            detailsPanel.add(button);
        }
    }
}
