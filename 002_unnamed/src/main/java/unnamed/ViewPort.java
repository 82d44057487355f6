/*
 * Abstracts a view surface that shows feedback, holds a selection that can be set or cleared, and
 * receives hit results through dispatch.
 */
package unnamed;

import java.awt.Color;
import java.awt.Cursor;

public interface ViewPort {
    void setCursor(Cursor cursor);
    void setStatus(String status);
    Color getBackground();
    int getHeight();
    Attachment2 getPanel();
    Projection4 getSelection();
    void setSelection(Projection4 type);
    void clearSelection();

    void dispatch(HitInfo hInfo);
}
