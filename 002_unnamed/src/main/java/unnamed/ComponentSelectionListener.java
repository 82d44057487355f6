package unnamed;

import java.awt.Component;

import javax.swing.event.ListSelectionListener;

/**
 * Listener of the selection in a component (a table or list) that shows a field of a value: it keeps the value,
 * the field's name and the component; subclasses pass the selection on.
 */
abstract class ComponentSelectionListener implements ListSelectionListener {

    protected final Object value;
    protected final String fieldName;
    protected final Component component;

    /**
     * All three are final: one listener serves one value, field and component, so another target
     * needs a new listener.
     */
    ComponentSelectionListener(Object value, String fieldName, Component component) {
        this.value = value;
        this.fieldName = fieldName;
        this.component = component;
    }

    public Object getValue() {
        return value;
    }

    public String getFieldName() {
        return fieldName;
    }

    public Component getComponent() {
        return component;
    }
}
