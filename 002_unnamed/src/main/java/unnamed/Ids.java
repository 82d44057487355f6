package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * A named group of faces of a mesh (an OBJ "g" group): its name, whether it is smooth-shaded, and
 * the index lists of its faces. The lists {@link #faces}, {@link #items}, {@link #indexLists} and
 * {@link #entries} are one and the same list, under the names the readers and writers use.
 */
public class Ids {

    public String name;
    public final List<IndexLists> faces = new ArrayList<>();
    /**
     * Aliases, not copies: adding through any of the four names or the three add methods changes
     * the one list.
     */
    public final List<IndexLists> items = faces;
    public final List<IndexLists> indexLists = faces;
    public final List<IndexLists> entries = faces;
    /**
     * False until setSmooth is called.
     */
    private boolean smooth;

    public Ids(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isSmooth() {
        return smooth;
    }

    public void setSmooth(boolean smooth) {
        this.smooth = smooth;
    }

    public void add(IndexLists face) {
        faces.add(face);
    }

    public void addFace(IndexLists face) {
        faces.add(face);
    }

    public void addIndexLists(IndexLists face) {
        faces.add(face);
    }

    public int getFaceCount() {
        return faces.size();
    }

    @Override
    public String toString() {
        // Shows the group by its name, which may be null.
        return name;
    }
}
