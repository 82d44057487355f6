package unnamed;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

// Listens for changes in a document of the import dialog
class DocumentChangeListener2 implements javax.swing.event.DocumentListener {

    final ImportDialog p;

    DocumentChangeListener2(ImportDialog parent) {
        p = parent;
    }

    // EFFECTS: notifies the dialog of the change
    public void changedUpdate(DocumentEvent e) {
        p.onTextChanged();
    }

    // EFFECTS: notifies the dialog of the change
    public void insertUpdate(DocumentEvent e) {
        p.onTextChanged();
    }

    // EFFECTS: notifies the dialog of the change
    public void removeUpdate(DocumentEvent e) {
        p.onTextChanged();
    }
}
