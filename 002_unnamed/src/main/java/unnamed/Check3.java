package unnamed;

import javax.swing.JComponent;

/**
 * The settings an editor of a property is shown with: the state of its components (enabled, read-only,
 * disabled, hidden), applied to each component the editor makes.
 */
public class Check3 {

    public ComponentState2 state = ComponentState2.ENABLED;

    public Check3() {
    }

    public Check3(ComponentState2 state) {
        // A null state means enabled, so an editor is never left without a state.
        this.state = state == null ? ComponentState2.ENABLED : state;
    }

    /** The label and tooltip of the editor; null when not given. */
    public LocalizedMessage label;
    public LocalizedMessage tooltip;
    /** The Swing class of the editor; null for the editor's own choice. */
    public Class<? extends JComponent> editorClass;
    /** Columns and rows of a text editor, whether its text may be edited, and its component's name; null to leave as made. */
    public Integer columns;
    public Boolean editable;
    public Integer rows;
    public String name;

    /** Settings of an editor set up in full: its label and tooltip, state, Swing class, size, editability and name. */
    public Check3(LocalizedMessage label, LocalizedMessage tooltip, ComponentState2 state,
            Class<? extends JComponent> editorClass, Integer columns, Boolean editable, Integer rows, String name) {
        this(state);
        this.label = label;
        this.tooltip = tooltip;
        this.editorClass = editorClass;
        this.columns = columns;
        this.editable = editable;
        this.rows = rows;
        this.name = name;
    }

    /** Shows the component in the state: editable only when enabled, not shown when hidden. */
    public void applyTo(JComponent component) {
        if (component == null) {
            return;
        }
        component.setVisible(state != ComponentState2.HIDDEN);
        // Visibility comes only from HIDDEN; every other effect of the state is left to UiStyles.
        UiStyles.setEnabledState(component, state);
        if (name != null) {
            component.setName(name);
        }
        // Null or non-positive sizes are ignored and the component keeps its own size; a text
        // field takes columns only, a text area columns and rows.
        if (component instanceof javax.swing.JTextField field && columns != null && columns > 0) {
            field.setColumns(columns);
        }
        if (component instanceof javax.swing.JTextArea area) {
            if (columns != null && columns > 0) {
                area.setColumns(columns);
            }
            if (rows != null && rows > 0) {
                area.setRows(rows);
            }
        }
        // Editability is only ever turned off here; TRUE or null leaves the component as it was
        // made.
        if (component instanceof javax.swing.text.JTextComponent text && Boolean.FALSE.equals(editable)) {
            // text that may not be edited stays selectable, so that it can be copied
            text.setEditable(false);
        }
    }
}
