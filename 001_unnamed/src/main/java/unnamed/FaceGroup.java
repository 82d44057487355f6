package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * A named group of the faces of a mesh.
 */
public class FaceGroup {

    private String name;
    /** the faces of the group, in order */
    public final List<IndexedShape> faces = new ArrayList<>();

    public FaceGroup(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void add(IndexedShape face) {
        faces.add(face);
    }

    public int size() {
        return faces.size();
    }
}
