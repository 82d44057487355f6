package unnamed;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;

/**
 * Passes every change of a text component's document on to a change listener, as one change event whose source is
 * the text component, or its document when the listener listens to the model.
 */
public class TextChangeRelay implements DocumentListener {

    private final ChangeListener listener;
    private final JTextComponent component;
    private final boolean forModel;

    /**
     * The listener and the component must not be null, because every document change dereferences
     * both.
     */
    public TextChangeRelay(ChangeListener listener, JTextComponent component, boolean forModel) {
        this.listener = listener;
        this.component = component;
        this.forModel = forModel;
    }

    @Override
    public void insertUpdate(DocumentEvent e) {
        fire();
    }

    @Override
    public void removeUpdate(DocumentEvent e) {
        fire();
    }

    /** Also called with null when the component's whole document was replaced. */
    @Override
    public void changedUpdate(DocumentEvent e) {
        // Inserts, removals and attribute changes all give the same event, so the listener cannot
        // tell them apart.
        fire();
    }

    private void fire() {
        // The component is the source when no model source is asked for. It is also the source
        // when the component has no document.
        Object source = forModel && component.getDocument() != null ? component.getDocument() : component;
        listener.stateChanged(new ChangeEvent(source));
    }
}
