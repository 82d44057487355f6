package unnamed;

import javax.swing.JComponent;
import javax.swing.JSpinner;
import javax.swing.text.JTextComponent;

/**
 * How a value's editor is set up: its label and tooltip, the access users have, the editor's Swing class, its size
 * and whether its text can be edited. A read-only editor keeps its text selectable, so it can still be copied.
 */
public class ClipboardGuard {

    /** A single-line text field that users can edit. */
    public static final ClipboardGuard DEFAULT =
            new ClipboardGuard(LocalizedString.empty, LocalizedString.empty, AccessLevel.ENABLED, javax.swing.JTextField.class);

    private static Marker[] markers;
    private static Diagnostics[] diagnostics;

    public final LocalizedString label;
    public final LocalizedString tooltip;
    public final AccessLevel accessLevel;
    public final Class<? extends JComponent> editorClass;
    public final Integer columns;
    public final Boolean editable;
    public final Integer rows;
    public final String name;

    public ClipboardGuard(LocalizedString label, LocalizedString tooltip, AccessLevel accessLevel,
            Class<? extends JComponent> editorClass) {
        // Columns, editable, rows and name stay null: bindEditor then leaves size and name as they
        // are and isEditable counts the editor as editable.
        this(label, tooltip, accessLevel, editorClass, null, null, null, null);
    }

    public ClipboardGuard(LocalizedString label, LocalizedString tooltip, AccessLevel accessLevel,
            Class<? extends JComponent> editorClass, Integer columns, Boolean editable) {
        this(label, tooltip, accessLevel, editorClass, columns, editable, null, null);
    }

    public ClipboardGuard(LocalizedString label, LocalizedString tooltip, AccessLevel accessLevel,
            Class<? extends JComponent> editorClass, Integer columns, Boolean editable, Integer rows, String name) {
        this.label = label;
        this.tooltip = tooltip;
        // Null access means ENABLED, so accessLevel is never null.
        this.accessLevel = accessLevel == null ? AccessLevel.ENABLED : accessLevel;
        this.editorClass = editorClass;
        this.columns = columns;
        this.editable = editable;
        this.rows = rows;
        this.name = name;
    }

    /** True if users may change the value: access is not read-only and the editor is not made read-only. */
    public boolean isEditable() {
        // Null editable counts as editable; only an explicit FALSE makes the editor read-only, and
        // every access level but READ_ONLY allows editing.
        return accessLevel != AccessLevel.READ_ONLY && !Boolean.FALSE.equals(editable);
    }

    /** Applies this setup to an editor: its name, its size, and whether its text can be changed. */
    public void bindEditor(JComponent editor) {
        // A null editor is ignored.
        if (editor == null) {
            return;
        }
        // A null name keeps the editor's own name.
        if (name != null) {
            editor.setName(name);
        }
        // A spinner's default editor is set up through its inner text field, which holds the text.
        JComponent target = editor instanceof JSpinner.DefaultEditor ? ((JSpinner.DefaultEditor) editor).getTextField() : editor;
        // Zero, negative or null columns and rows are skipped, so the component keeps its own
        // size.
        if (target instanceof javax.swing.JTextField && columns != null && columns > 0) {
            ((javax.swing.JTextField) target).setColumns(columns);
        }
        if (target instanceof javax.swing.JTextArea) {
            if (columns != null && columns > 0) {
                ((javax.swing.JTextArea) target).setColumns(columns);
            }
            if (rows != null && rows > 0) {
                ((javax.swing.JTextArea) target).setRows(rows);
            }
        }
        if (target instanceof JTextComponent) {
            // read-only text stays focusable and selectable so that it can be copied
            ((JTextComponent) target).setEditable(isEditable());
            target.setFocusable(true);
        } else {
            // Components without text can't be read-only, so they are disabled when not editable.
            target.setEnabled(isEditable());
        }
    }

    public static Marker[] markers() {
        return markers;
    }

    public static void setMarkers(Marker[] value) {
        markers = value;
    }

    public static Diagnostics[] getDiagnostics() {
        return diagnostics;
    }

    public static void setDiagnostics(Diagnostics[] value) {
        diagnostics = value;
    }
}
