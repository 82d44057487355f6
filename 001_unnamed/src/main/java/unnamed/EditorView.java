package unnamed;

import java.awt.Color;
import java.awt.Cursor;

/**View with a cursor, status text, a selection and key action handling*/
public interface EditorView {
	
	void setCursor(Cursor cursor);
	void showStatus(String statusText);
	
	Color getHighlightColor();
	int getHeight();
	ViewType getDocument();
	Projection4 getSelection();
	void setSelection(Projection4 potentialView);
	void clearSelection();
	/**Handles the given {@link KeyAction}*/
	void handleEvent(KeyAction e);
}
