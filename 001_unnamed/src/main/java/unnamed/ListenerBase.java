package unnamed;

import java.awt.Component;
import java.awt.event.ItemListener;

/**
 * A named listener of item (selection) changes that belongs to a source object and acts in a component, as
 * {@link BaseAction} does for actions.
 */
public abstract class ListenerBase implements ItemListener {

    private final Object source;
    private final String name;
    private final Component component;

    /**
     * Nothing is checked here, so source, name and component may each be null.
     */
    protected ListenerBase(Object source, String name, Component component) {
        this.source = source;
        this.name = name;
        this.component = component;
    }

    /** The object the listener belongs to. */
    public Object getSource() {
        return source;
    }

    public String getName() {
        return name;
    }

    /** The component the listener acts in, or null. */
    public Component getComponent() {
        return component;
    }
}
