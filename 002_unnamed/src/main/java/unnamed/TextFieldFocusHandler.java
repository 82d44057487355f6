/*
 * Highlights a focus text field and routes keys through it while it has focus. On focus gain it
 * sets the shared consume flag, registers the field as a key filter, selects all text and swaps in
 * the highlight color, saving the old background in a static field; a permanent loss of focus
 * reverses these steps.
 */
package unnamed;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JTextField;
import javax.swing.SwingUtilities;

class TextFieldFocusHandler implements FocusListener {
    final FocusTextField editor;
    private final JTextField textField;
    
    TextFieldFocusHandler(FocusTextField editor, JTextField textField) {
        this.editor = editor;
        this.textField = textField;
    }

    @Override
    public void focusGained(FocusEvent e) {
        FocusTextField.consumeKeys = true;
        // The text field passed in must also implement KeyFilter, or this cast throws
        // ClassCastException.
        AppContext2.getInstance().addKeyFilter((KeyFilter) textField);
        editor.selectAll();
        FocusTextField.focusColor = editor.getBackground();
        editor.setBackground(ColorPalette.selectionHighlight);
    }

    @Override
    public void focusLost(FocusEvent e) {
        // A temporary loss keeps the highlight and the filter in place until focus is lost for
        // good.
        if (e.isTemporary()) {
            return;
        }
        AppContext2.getInstance().removeKeyFilter((KeyFilter) textField);
        FocusTextField.consumeKeys = false;
        editor.setBackground(FocusTextField.focusColor);
        // The selection task is queued to run after the current focus event finishes.
        SwingUtilities.invokeLater(new FieldSelectionTask(textField));
    }
}
