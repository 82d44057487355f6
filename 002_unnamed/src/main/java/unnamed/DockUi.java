package unnamed;

import java.awt.Point;

import javax.swing.JTextField;

/**
 * What the docking views share: the name field of the dialog that names a new node, and where
 * such dialogs open on the screen (move the point to move them).
 */
public class DockUi {

    /**
     * One field is shared by every view, so typed text stays for the next dialog.
     */
    public static final JTextField nameField = new JTextField(20);

    public static final Point dialogLocation = new Point();
}
