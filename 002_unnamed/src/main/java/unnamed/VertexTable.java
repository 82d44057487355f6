package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * A snapshot of a polygon's vertices with the index of the selected one (-1 for none). It keeps its own copy of the
 * list, so later edits of the polygon don't change it.
 *
 * @param <T> the vertex type
 */
public class VertexTable<T> implements Iterable<T> {

    private final List<T> vertices;
    private final int selectedIndex;

    public VertexTable(List<? extends T> vertices, int selectedIndex) {
        this.vertices = new ArrayList<>(vertices);
        if (selectedIndex < -1 || selectedIndex >= this.vertices.size()) {
            throw new IndexOutOfBoundsException("selected index " + selectedIndex + " of " + this.vertices.size());
        }
        this.selectedIndex = selectedIndex;
    }

    public int size() {
        return vertices.size();
    }

    public T get(int index) {
        return vertices.get(index);
    }

    /** The index of the selected vertex, or -1 if none is selected. */
    public int getSelectedIndex() {
        return selectedIndex;
    }

    /** The selected vertex, or null if none is selected. */
    public T getSelected() {
        return selectedIndex >= 0 ? vertices.get(selectedIndex) : null;
    }

    /** The vertices, read-only. */
    public List<T> getVertices() {
        return Collections.unmodifiableList(vertices);
    }

    @Override
    public Iterator<T> iterator() {
        return getVertices().iterator();
    }

    @Override
    public String toString() {
        return "VertexTable" + vertices + (selectedIndex >= 0 ? " selected " + selectedIndex : "");
    }
}
