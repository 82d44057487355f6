package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** A view of a session's items: the column cells shown in it, over the view source it was made for. */
public class ItemView {

    private final Object source;
    private final List<ColumnCell> cells = new ArrayList<>();

    public ItemView() {
        this(null);
    }

    public ItemView(Object source) {
        this.source = source;
    }

    public Object getSource() {
        return source;
    }

    /**
     * Null and cells already present are ignored, so each cell appears once.
     */
    public synchronized void addCell(ColumnCell cell) {
        if (cell != null && !cells.contains(cell)) {
            cells.add(cell);
        }
    }

    public synchronized boolean removeCell(ColumnCell cell) {
        return cells.remove(cell);
    }

    /**
     * Read-only copy, so callers can loop over it while cells are added or removed.
     */
    public synchronized List<ColumnCell> getCells() {
        return Collections.unmodifiableList(new ArrayList<>(cells));
    }
}
