/*
 * Lays out a two-column grid with the name field and both check boxes, each loaded from the bond,
 * above right-aligned OK and Cancel buttons. Only OK writes anything: it calls apply and then
 * disposes the window. Cancel and the close box dispose it and leave the bond untouched.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.WindowConstants;

/**
 * The editor window of one bond of a project: edits its name and its locked/editable switches, applies them
 * on OK, and tells the project's focus registry when it gains or loses focus. Opens on construction.
 */
public class EditorFrame extends JFrame {

    private final Project project;
    private final Bond bond;
    private final JTextField nameField = new JTextField(20);
    private final JCheckBox lockedCheck = new JCheckBox("Locked");
    private final JCheckBox editableCheck = new JCheckBox("Editable");

    public EditorFrame(Project project, Bond bond) {
        // The title is the bond's name at opening; apply renames the bond but does not update the
        // title.
        super(bond.getName());
        this.project = project;
        this.bond = bond;
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        // The focus listener is added before setVisible, so the focus gained when the window first
        // opens is already reported to the project.
        addWindowFocusListener(new WindowFocusTrackListener(this, project));

        nameField.setText(bond.getName());
        lockedCheck.setSelected(bond.isLocked());
        editableCheck.setSelected(bond.isEditable());

        JPanel fields = new JPanel(new GridLayout(0, 2, 5, 5));
        fields.add(new JLabel("Name"));
        fields.add(nameField);
        fields.add(lockedCheck);
        fields.add(editableCheck);

        // The button texts come from the look and feel's OptionPane strings, so they follow its
        // locale.
        JButton ok = new JButton(UIManager.getString("OptionPane.okButtonText"));
        ok.addActionListener(e -> {
            apply();
            dispose();
        });
        JButton cancel = new JButton(UIManager.getString("OptionPane.cancelButtonText"));
        cancel.addActionListener(e -> dispose());
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(ok);
        buttons.add(cancel);

        getContentPane().setLayout(new BorderLayout(5, 5));
        getContentPane().add(fields, BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        // pack runs first so that centring uses the window's final size; a null reference centres
        // it on the screen.
        pack();
        setLocationRelativeTo(null);
        setVisible(true);
    }

    /** Writes the edited values into the bond. */
    public void apply() {
        // The text is stored as typed, including an empty name.
        bond.setName(nameField.getText());
        bond.setLocked(lockedCheck.isSelected());
        bond.setEditable(editableCheck.isSelected());
    }

    public Bond getBond() {
        return bond;
    }

    public Project getProject() {
        return project;
    }
}
