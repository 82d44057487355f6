/*
 * Edits a font family combo box through a text field whose AutoCompleteDocument holds a reference
 * back to this editor, so typed text can be completed from the model's families list. The field
 * starts with the first family when that list is non-empty. findMatch gives the first family whose
 * name starts with a pattern, ignoring case, and replaceSelection routes edits through the same
 * document.
 */
package unnamed;

import java.util.Iterator;

import javax.swing.JTextField;
import javax.swing.plaf.basic.BasicComboBoxEditor;
import javax.swing.text.BadLocationException;
import javax.swing.text.Caret;

class AutoCompleteComboEditor extends BasicComboBoxEditor {
  final FontFamilyComboBox model;

  AutoCompleteComboEditor(FontFamilyComboBox model) {
    this.model = model;
    editor.setDocument(new AutoCompleteDocument(this));
    if (model.families.size() > 0) {
      editor.setText(model.families.get(0).toString());
    }
  }

  /**
   * Returns null when nothing matches, and an empty pattern matches the first family; for example
   * "ar" matches "Arial" because both sides are lowercased.
   */
  private String findMatch(final String pattern) {
    final int flag = Agent.guard();
    final Iterator iterator = model.families.iterator();
    // with a non-zero flag the first element is taken without checking hasNext
    boolean checkNext = flag == 0;
    while (true) {
      if (checkNext && !iterator.hasNext()) {
        return null;
      }
      checkNext = true;
      final String font = (String) iterator.next();
      if (font.toLowerCase().startsWith(pattern.toLowerCase())) {
        return font;
      }
    }
  }

  public void replaceSelection(final String str) {
    // replaces the current selection (or inserts at the caret) with the given text
    final AutoCompleteDocument document = (AutoCompleteDocument) editor.getDocument();
    try {
      final Caret caret = editor.getCaret();
      // Dot and mark are ordered because a backward selection puts the mark after the dot: dot 5
      // and mark 2 give replace(2, 3, str), and with no selection the length is 0, so str is
      // inserted.
      final int p0 = Math.min(caret.getDot(), caret.getMark());
      final int p1 = Math.max(caret.getDot(), caret.getMark());
      document.replace(p0, p1 - p0, str, null);
    }
    catch (final BadLocationException e) {
      Log.logger.debug(Log.describe(e));
    }
  }

  static JTextField getEditor(AutoCompleteComboEditor comboEditor) {
    return comboEditor.editor;
  }

  static FontFamilyComboBox getModel(AutoCompleteComboEditor comboEditor) {
    return comboEditor.model;
  }
}
