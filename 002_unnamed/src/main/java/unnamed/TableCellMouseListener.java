/*
 * Turns mouse presses on the placement frame's object table into actions on the selected cell.
 * Column 0 opens a popup for the matching ColumnCell, column 1 opens a popup for the named Item3,
 * and column 2 opens an ItemListFrame for the named ItemShape. Row and column come from the
 * table's selection, not from the click point.
 */
package unnamed;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import geometry.Point3;

class TableCellMouseListener implements MouseListener {

    final PlacementFrame owner;

    TableCellMouseListener(PlacementFrame owner)
    {
        this.owner=owner;
    }

    @Override
    public void mousePressed(MouseEvent arg0) {
        // The press point is used only to place the popup menus where the mouse was pressed.
        final Point3 location=new Point3(arg0.getX(),arg0.getY());
        final int[] indices = ItemListFrame.getIndices();
        switch (arg0.getButton()) {
        case MouseEvent.BUTTON1:
            // When indices is set, left presses are ignored. Otherwise control falls through, so
            // the left and right buttons act alike.
            if (indices != null)
                return;
            // without indices the left button is handled like the right one
        case MouseEvent.BUTTON3:
            final int rowIndex = owner.objectTable.getSelectedRow();
            final int columnIndex = owner.objectTable.getSelectedColumn();

            if (columnIndex == 0) {
                // The cell is cast to int, so column 0 must hold an Integer. Its text form is the
                // lookup key: 7 becomes "7".
                int objectNumber = (int) this.owner.objectTable.getValueAt(rowIndex, columnIndex);
                final ColumnCell cell = this.owner.selection.findByName(String.valueOf(objectNumber));
                InputContext menu = new InputContext(this.owner.objectTable, cell, (int) location.x,
                        (int) location.y);
                menu.showPopup();
                // These returns happen only when indices is non-null. Without them the later
                // column checks are false anyway, because columnIndex equals just one of 0, 1 and
                // 2.
                if (indices != null)
                    return;
            }
            if (columnIndex == 1) {
                String objectName = (String) this.owner.objectTable.getValueAt(rowIndex, columnIndex);
                final Item3 object = this.owner.objectsByName.get(objectName);
                InputContext menu2 = new InputContext(this.owner.objectTable, object, (int) location.x,
                        (int) location.y);
                menu2.showPopup();
                if (indices != null)
                    return;
            }
            if (columnIndex == 2) {
                String reactorName = (String) this.owner.objectTable.getValueAt(rowIndex, columnIndex);
                // The name shown in column 2 is the key into projectsByName. The project found is
                // given, with the owner's scene, to a new ItemListFrame.
                final ItemShape project = this.owner.projectsByName.get(reactorName);


                final ItemListFrame objectListFrame=new ItemListFrame(owner.scene,project);
                objectListFrame.setVisible(true);
            }
            break;
        }
    }

    @Override
    public void mouseReleased(MouseEvent e) {}

    @Override
    public void mouseExited(MouseEvent e) {}

    @Override
    public void mouseEntered(MouseEvent e) {}

    @Override
    public void mouseClicked(MouseEvent e) {}

}
