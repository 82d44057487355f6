package unnamed;

import java.text.DateFormat;
import java.util.Date;

import javax.swing.table.DefaultTableCellRenderer;

/**
 * Shows a date in a table cell as the locale's medium date and short time; an empty cell for no date.
 */
public class DateCellRenderer extends DefaultTableCellRenderer {

    private static final long serialVersionUID = 1L;

    /**
     * The format uses the default locale in effect when the renderer is created.
     */
    private final DateFormat format = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT);

    @Override
    protected void setValue(Object value) {
        if (value instanceof Date date) {
            setText(format.format(date));
        } else {
            // Anything that is not a date gets the default handling; null shows as empty text.
            super.setValue(value);
        }
    }
}
