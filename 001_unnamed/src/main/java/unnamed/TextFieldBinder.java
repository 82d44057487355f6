package unnamed;

import java.util.function.Consumer;

import javax.swing.event.ChangeEvent;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;

/**
 * Binds listeners to the text of text fields.
 */
public final class TextFieldBinder {

    private TextFieldBinder() {
    }

    /** Calls the listener, with the field as source, after each change of the field's text. */
    public static DocumentListener addTextListener(JTextComponent field, Consumer<ChangeEvent> listener) {
        // Inserts, removals and attribute changes all give the same event with no detail. A
        // replaced text may give two calls, a removal and an insert.
        DocumentListener documentListener = new DocumentListener() {
            @Override
            public void insertUpdate(DocumentEvent e) {
                listener.accept(new ChangeEvent(field));
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                listener.accept(new ChangeEvent(field));
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
                listener.accept(new ChangeEvent(field));
            }
        };
        // Attached to the current document; after setDocument on the field, the listener no longer
        // hears its changes.
        field.getDocument().addDocumentListener(documentListener);
        // Returned so the caller can later remove it from the field's document.
        return documentListener;
    }
}
