package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JFrame;

/**
 * Save button of the window that picks the room a route of a session panel leads to: the route takes the room
 * chosen in the panel's room box, its row shows the room's name, and the window closes.
 */
class SaveAction2 implements ActionListener {

    final RouteTableListener owner;

    private final RoomRoute route;

    private final int row;

    private final JFrame frame;

    SaveAction2(RouteTableListener owner, RoomRoute route, int row, JFrame frame) {
        this.owner = owner;
        this.route = route;
        this.row = row;
        this.frame = frame;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        SessionPanel view = owner.view;
        Object selected = view.itemCombo.getSelectedItem();
        // The room box holds names, so the room is looked up by the text of the chosen entry.
        ColumnCell room = selected != null ? view.itemsByName.get(selected.toString()) : null;
        // Without a route or a known room nothing changes, but the window still closes.
        if (route != null && room != null) {
            route.setTarget(room);
            // Column 2 of the session table shows the name of the route's room.
            view.tableModel.setValueAt(room.getName(), row, 2);
        }
        frame.dispose();
    }
}
