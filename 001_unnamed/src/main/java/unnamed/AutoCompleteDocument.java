package unnamed;

import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * The text of the font combo box's editor: what the user types is completed with the first font
 * family that starts with it, and the completed part is selected so that typing on replaces it.
 */
class AutoCompleteDocument extends PlainDocument {

    private static final long serialVersionUID = 1L;

    private final AutoCompleteComboEditor owner;

    AutoCompleteDocument(AutoCompleteComboEditor owner) {
        this.owner = owner;
    }

    @Override
    public void insertString(int offset, String str, AttributeSet attributes) throws BadLocationException {
        // Inserts first, so the match is sought for the whole text, including text typed in the
        // middle.
        super.insertString(offset, str, attributes);
        String typed = getText(0, getLength());
        String match = findMatch(typed);
        // With no match, or only an exact one, the text stays as typed, in the user's case.
        if (match == null || match.length() <= typed.length()) {
            return;
        }
        // The whole text is replaced by the family name, so the typed part takes the family's
        // case. The super calls bypass this override and don't complete again.
        super.remove(0, getLength());
        super.insertString(0, match, attributes);
        JTextField field = AutoCompleteComboEditor.getEditor(owner);
        // Selects the completed tail: typing "ar" against "Arial" selects "ial", from 2 to 5.
        field.setSelectionStart(typed.length());
        field.setSelectionEnd(match.length());
    }

    private String findMatch(String typed) {
        if (typed.isEmpty()) {
            return null;
        }
        // Matching ignores case, and the first family in the model's order wins.
        String prefix = typed.toLowerCase();
        for (Object family : AutoCompleteComboEditor.getModel(owner).families) {
            String name = String.valueOf(family);
            if (name.toLowerCase().startsWith(prefix)) {
                return name;
            }
        }
        return null;
    }
}
