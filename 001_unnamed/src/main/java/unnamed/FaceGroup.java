package unnamed;

import java.util.List;

/**
 * A named group of the faces of a mesh: a mesh shape whose items are its faces.
 */
public class FaceGroup extends Shape3 {

    /** the faces of the group, in order (the shape's items) */
    public final List<IndexedShape> faces;

    public FaceGroup(String name) {
        super(name);
        this.faces = items;
    }

    public void add(IndexedShape face) {
        addItem(face);
    }

    /** removes all faces; the list stays the same, so {@link #faces} keeps showing the items */
    @Override
    public void clearItems() {
        items.clear();
    }
}
