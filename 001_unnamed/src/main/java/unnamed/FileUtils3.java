/*
 * Builds a modal dialog describing one model as a list of eight rows, shown in a fixed order: the
 * display name in bold, then the type name, model name and id in dark gray, the created and
 * modified dates, and the lock and modified states. Each row is an Object array that
 * StyledListCellRenderer reads, and the renderer is given the dialog itself. All the layout is
 * done in the constructor. Closing disposes the dialog, and the getters only return the
 * constructor's arguments.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.util.Date;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.UIManager;

/**
 * A dialog with the information of one scene object: its name, type, identity, dates and state, one styled
 * row each (the rows are drawn by StyledListCellRenderer from {font, colour, icon, text}).
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class FileUtils3 extends JDialog {

    // The constructor never reads this value; it is kept only for getAppModel.
    private final Object appModel;
    private final ActiveModel model;

    public FileUtils3(Object appModel, ActiveModel model) {
        this.appModel = appModel;
        this.model = model;
        setTitle(model.getDisplayName());
        setModal(true);

        // Falls back to a 12-point plain Dialog font when the look and feel has no Label.font, so
        // deriveFont below never runs on null.
        Font plain = UIManager.getFont("Label.font");
        if (plain == null) {
            plain = new Font(Font.DIALOG, Font.PLAIN, 12);
        }
        Font bold = plain.deriveFont(Font.BOLD);
        Color text = Color.BLACK;
        Color muted = Color.DARK_GRAY;

        // Row layout is {font, colour, icon, text}; the icon slot is null in every row here.
        DefaultListModel rows = new DefaultListModel();
        rows.addElement(new Object[] {bold, text, null, model.getDisplayName()});
        rows.addElement(new Object[] {plain, muted, null, model.getTypeName()});
        rows.addElement(new Object[] {plain, muted, null, model.getModelName()});
        rows.addElement(new Object[] {plain, muted, null, model.getModelId()});
        rows.addElement(new Object[] {plain, text, null, format(model.getCreatedDate())});
        rows.addElement(new Object[] {plain, text, null, format(model.getModifiedDate())});
        // A locked model's row turns red; otherwise it uses the normal text colour.
        rows.addElement(new Object[] {plain, model.isLocked() ? Color.RED : text, null,
                model.isLocked() ? "locked" : "unlocked"});
        rows.addElement(new Object[] {plain, text, null, model.isModified() ? "modified" : "unchanged"});

        JList list = new JList(rows);
        list.setCellRenderer(new StyledListCellRenderer(this));

        // The button label is the look and feel's own OK text.
        JButton close = new JButton(UIManager.getString("OptionPane.okButtonText"));
        close.addActionListener(e -> dispose());
        JPanel buttons = new JPanel();
        buttons.add(close);

        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(new JScrollPane(list), BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        // pack must come after all content is added so the size fits the list and button; the null
        // argument then centres the sized dialog on screen.
        pack();
        setLocationRelativeTo(null);
    }

    private static String format(Date date) {
        // A missing date gives an empty row instead of failing on toString.
        return date == null ? "" : date.toString();
    }

    public ActiveModel getModel() {
        return model;
    }

    public Object getAppModel() {
        return appModel;
    }
}
