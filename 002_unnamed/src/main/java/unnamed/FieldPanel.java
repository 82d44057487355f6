/*
 * Three labelled text fields for x, y and z, placed in the grid only once initialize runs.
 * Pressing Enter in a field moves the focus on. setEditable and setActive change all three fields,
 * then pass the same value to the dependent panel, which passes it to its own dependent.
 */
package unnamed;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * A panel of three labelled text fields for the x, y and z values of a position. A dependent panel follows this
 * one's editable and active state.
 */
public class FieldPanel extends JPanel {

    private static final long serialVersionUID = 1L;

    public final JLabel xLabel = new JLabel("X");
    public final JLabel yLabel = new JLabel("Y");
    public final JLabel zLabel = new JLabel("Z");
    public final JTextField xField = new JTextField(10);
    public final JTextField yField = new JTextField(10);
    public final JTextField zField = new JTextField(10);

    private FieldPanel dependent;
    private boolean initialized;

    public FieldPanel() {
        // Three rows of two cells with 4 pixels between columns and 2 between rows; each row is
        // filled left to right, so every label sits before its field.
        super(new GridLayout(3, 2, 4, 2));
    }

    /** lays the labels and fields out, once */
    public void initialize() {
        // Without this guard a second call would add the components again and attach a second
        // listener to each field.
        if (initialized) {
            return;
        }
        initialized = true;
        add(xLabel);
        add(xField);
        add(yLabel);
        add(yField);
        add(zLabel);
        add(zField);
        xField.addActionListener(this::fieldChanged);
        yField.addActionListener(this::fieldChanged);
        zField.addActionListener(this::fieldChanged);
    }

    private void fieldChanged(ActionEvent e) {
        if (e.getSource() instanceof JTextField field) {
            field.transferFocus();
        }
    }

    public void setEditable(boolean editable) {
        xField.setEditable(editable);
        yField.setEditable(editable);
        zField.setEditable(editable);
        if (dependent != null) {
            dependent.setEditable(editable);
        }
    }

    /** enables or disables the fields, and those of the dependent panel */
    public void setActive(boolean active) {
        xField.setEnabled(active);
        yField.setEnabled(active);
        zField.setEnabled(active);
        xLabel.setEnabled(active);
        yLabel.setEnabled(active);
        zLabel.setEnabled(active);
        if (dependent != null) {
            dependent.setActive(active);
        }
    }

    public boolean isActive() {
        // Only the x field is read; it matches the others as long as they are changed through
        // setActive, which sets all six components together.
        return xField.isEnabled();
    }

    public FieldPanel getDependent() {
        return dependent;
    }

    public void setDependent(FieldPanel dependent) {
        // Only a direct link to itself is rejected; any other panel, or null to remove the
        // dependent, is taken as given.
        if (dependent == this) {
            throw new IllegalArgumentException("a panel cannot depend on itself");
        }
        this.dependent = dependent;
    }
}
