package unnamed;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

class DocumentChangeListener implements DocumentListener
{
    final DebugConfig owner;
    
    DocumentChangeListener(final DebugConfig debugConfig) {
        owner = debugConfig;
    }
    
    @Override
    public void changedUpdate(final DocumentEvent documentEvent) {
        owner.applyFilter();
    }
    
    @Override
    public void insertUpdate(final DocumentEvent documentEvent) {
        owner.applyFilter();
    }
    
    @Override
    public void removeUpdate(final DocumentEvent documentEvent) {
        owner.applyFilter();
    }
}
