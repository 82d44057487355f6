package unnamed;

import javax.swing.plaf.basic.BasicComboBoxEditor;

/** Editor of the project location combo: an entry shows as its folder path, any other item as its text. */
class PathComboEditor extends BasicComboBoxEditor {

	@Override
	public void setItem(Object item) {
		if (item instanceof ComicBookInfo entry) {
			// An entry without a folder path shows as empty text.
			editor.setText(entry.getFolderPath() == null ? "" : entry.getFolderPath().toString());
		} else {
			super.setItem(item);
		}
	}
}
