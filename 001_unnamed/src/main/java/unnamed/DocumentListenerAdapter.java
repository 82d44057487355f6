package unnamed;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;

/**
 * Turns every change of a text component's document into a change event for one listener. The
 * event's source is the component, or its new text when the listener asked for the new value.
 */
public class DocumentListenerAdapter implements DocumentListener {

    private final ChangeListener listener;

    private final JTextComponent component;

    private final boolean newValueAsSource;

    public DocumentListenerAdapter(ChangeListener listener, JTextComponent component, boolean newValueAsSource) {
        this.listener = listener;
        this.component = component;
        this.newValueAsSource = newValueAsSource;
    }

    private void fire() {
        // The text is read when the event fires, so the source holds the text after the change.
        Object source = newValueAsSource ? component.getText() : component;
        // All three kinds of change give the same event to the one listener.
        listener.stateChanged(new ChangeEvent(source));
    }

    @Override
    public void insertUpdate(DocumentEvent e) {
        fire();
    }

    @Override
    public void removeUpdate(DocumentEvent e) {
        fire();
    }

    /** Also called with null when the component gets another document. */
    @Override
    public void changedUpdate(DocumentEvent e) {
        // The event argument is not used, so a null event is handled like any other.
        fire();
    }
}
