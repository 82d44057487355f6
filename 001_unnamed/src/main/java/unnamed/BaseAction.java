package unnamed;

import java.awt.Component;

import javax.swing.AbstractAction;

/**
 * A named action that belongs to a source object and acts in a component (for example the window
 * its dialogs open over).
 */
public abstract class BaseAction extends AbstractAction {

    private static final long serialVersionUID = 1L;

    /**
     * Transient: the source is not serialized with the action, so after deserialization getSource
     * returns null.
     */
    private final transient Object source;

    private final Component component;

    protected BaseAction(Object source, String name, Component component) {
        super(name);
        this.source = source;
        this.component = component;
    }

    /** The object the action belongs to. */
    public Object getSource() {
        return source;
    }

    /** The component the action acts in, or null. */
    public Component getComponent() {
        return component;
    }
}
