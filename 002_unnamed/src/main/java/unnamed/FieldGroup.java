package unnamed;

/**
 * A plain holder: the fields are public, none is created here, and each is set by whoever builds
 * the form.
 */
public class FieldGroup {

    /** The fields of one row of a form: its label, the range and tick spacing, and whether it is shown and can move. */
    public javax.swing.JLabel label;
    public javax.swing.JTextField minField;
    public javax.swing.JTextField maxField;
    public javax.swing.JTextField stepField;
    public javax.swing.JCheckBox visibleBox;
    public javax.swing.JCheckBox enabledBox;
}
