/*
 * String channel over a text component: get reads the component's text, and accept writes it while
 * the owner editor is flagged as updating.
 */
package unnamed;

import javax.swing.text.JTextComponent;

class TextFieldBinding implements StringChannel {
    final TextEditor owner;

    private final JTextComponent component;

    TextFieldBinding(TextEditor owner, JTextComponent component) {
        this.owner = owner;
        this.component = component;
    }

    @Override
    public String get() {
        return this.component.getText();
    }

    @Override
    public void accept(String text) {
        // The owner's updating flag is true only for the duration of setText.
        this.owner.setUpdating(true);
        this.component.setText(text);
        this.owner.setUpdating(false);
        // For STRING_LOG values the caret moves to the end of the document; for every other type
        // it moves to position 0.
        int caretPosition = this.owner.getValueType() == PropertyType.STRING_LOG ? this.component.getDocument().getLength() : 0;
        this.component.setCaretPosition(caretPosition);
    }
}
