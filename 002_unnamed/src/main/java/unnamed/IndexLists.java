/*
 * Stores the per-face index lists of a mesh (vertex, texture coordinate and normal), a name, and
 * an opaque user object. The add methods create a list on first use, so any list may be null until
 * something is added to it.
 */
package unnamed;

import annotations.NonNull;

import java.util.ArrayList;
import java.util.List;

public class IndexLists {
    public List<Integer> vertexIndices;
    public List<Integer> texCoordIndices;
    public List<Integer> normalIndices;
    public String name;

    private Object userData;

    public Object getUserData() {
        return this.userData;
    }

    public void setUserData(Object o) {
        this.userData = o;
    }
    public IndexLists() {}

    /**
     * Each non-null list is rebuilt element by element, while a null list stays null; the name and
     * the user data object are carried over by reference.
     */
    public IndexLists(@NonNull IndexLists sh) {
        if(sh.vertexIndices != null) {
            vertexIndices = new ArrayList<>();
            for(int i : sh.vertexIndices) {
                vertexIndices.add(i);
            }
        }
        if(sh.texCoordIndices != null) {
            texCoordIndices = new ArrayList<>();
            for(int i : sh.texCoordIndices) texCoordIndices.add(i);
        }
        if(sh.normalIndices!= null) {
            normalIndices = new ArrayList<>();
            for(int i : sh.normalIndices) normalIndices.add(i);
        }
        name = sh.name;
        this.userData = sh.getUserData();
    }

    /**
     * The given lists are stored as they are, so later changes to them show up here.
     */
    public IndexLists(List<Integer> vi, List<Integer> tex, List<Integer> nrm, String n) {
        this.vertexIndices = vi;
        this.texCoordIndices = tex;
        this.normalIndices = nrm;
        this.name = n;
    }

    public void addVertexIndex(int i) {
        if(vertexIndices == null)
            vertexIndices = new ArrayList<>();
        vertexIndices.add(i);
    }

    /** Adds a vertex index (same as {@link #addVertexIndex(int)}). */
    public void add(int i) {
        addVertexIndex(i);
    }

    public void addNormalIndex(int i) {
        if(normalIndices == null)
            normalIndices = new ArrayList<>();
        normalIndices.add(i);
    }

    public void addTexCoordIndex(int i) {
        if(texCoordIndices == null)
            texCoordIndices = new ArrayList<>();
        texCoordIndices.add(i);
    }

    public boolean hasTexCoordIndices() {
        // Only the first entry is checked: [-1, 4] gives false, while [4, -1] gives true.
        return (texCoordIndices != null && !texCoordIndices.isEmpty() && texCoordIndices.get(0) != -1);
    }

    public boolean hasNormalIndices() {
        return (normalIndices != null && !normalIndices.isEmpty() && normalIndices.get(0) != -1);
    }

    public String getName() { return name; }
}
