package unnamed;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JOptionPane;

/**
 * Mouse listener of the shot table of a camera shot dialog: a click on a shot's name (first column) removes the shot,
 * once the user agreed, from the table and from the scene.
 */
class ShotTableMouseListener extends MouseAdapter {

    final CameraShotDialog owner;

    ShotTableMouseListener(CameraShotDialog owner) {
        this.owner = owner;
    }

    @Override
    public void mousePressed(MouseEvent e) {
        if (e.getButton() != MouseEvent.BUTTON1) {
            return;
        }
        // The table's selected cell decides, not the point clicked.
        int row = owner.shotTable.getSelectedRow();
        int col = owner.shotTable.getSelectedColumn();
        if (row < 0 || col != 0) {
            return;
        }
        // The view row is converted each time, since sorting can order the view differently from
        // the model.
        String name = (String) owner.tableModel.getValueAt(owner.shotTable.convertRowIndexToModel(row), 0);
        int answer = JOptionPane.showConfirmDialog(owner, name, owner.getTitle(), JOptionPane.YES_NO_OPTION);
        if (answer != JOptionPane.YES_OPTION) {
            return;
        }
        owner.tableModel.removeRow(owner.shotTable.convertRowIndexToModel(row));
        // The scene is searched by name, so the shot removed is whichever findByName returns for
        // it.
        ColumnCell shot = owner.scene.findByName(name);
        if (shot != null) {
            owner.scene.getShotList().remove(shot);
        }
    }
}
