/*
 * Holds one face of a Mesh as index lists into the mesh's vertex, normal and texture arrays, plus
 * a name and an opaque payload. A list may stay null until the first add creates it. The copy
 * constructor builds new lists, so adding to one copy does not change the other. An index list
 * whose first entry is -1 counts as absent.
 */
package unnamed;

import e.d_2;

import java.util.ArrayList;
import java.util.List;

/**
 * An indexed shape contains data about a 3d shape in relation to a {@link Mesh}'s vertices and normals
 * <p>
 * Vertices, normals and texture coordinates are referenced by index.
 *
 * @see Mesh
 */
public class IndexedShape {
    public List<Integer> vertexIndices;
    public List<Integer> normalIndices;
    public List<Integer> texIndices;
    public String name;

    /**
     * Never read or interpreted here; the copy constructor shares the same object reference.
     */
    private Object payload;

    public Object getPayload() {
        return payload;
    }

    public void setPayload(Object payload) {
        this.payload = payload;
    }

    public IndexedShape() {

    }

    /**
     * Copies each list element by element into a new ArrayList; a list that is null in other stays
     * null here.
     */
    public IndexedShape(@d_2 IndexedShape other) {
        if (other.vertexIndices != null) {
            vertexIndices = new ArrayList<>();
            for (int v: other.vertexIndices) {
                vertexIndices.add(v);
            }
        }

        if (other.normalIndices != null) {
            normalIndices = new ArrayList<>();
            for (int v: other.normalIndices) {
                normalIndices.add(v);
            }
        }

        if (other.texIndices != null) {
            texIndices = new ArrayList<>();
            for (int v: other.texIndices) {
                texIndices.add(v);
            }
        }

        this.name = other.name;
        this.payload = other.getPayload();

        if (Diagnostics.current() == null) {
            RuntimeState.mark("");
        }
    }

    /**
     * Stores the given lists themselves, so later adds here also change the caller's lists.
     */
    public IndexedShape(List<Integer> vertexIndices, List<Integer> normalIndices, List<Integer> texIndices, String name) {
        this.vertexIndices = vertexIndices;
        this.normalIndices = normalIndices;
        this.texIndices = texIndices;
        this.name = name;
    }

    /**
     * Creates the list on first use, so a shape built with the no-argument constructor can be
     * filled index by index.
     */
    public void addVertexIndex(int vertexIndex) {
        if (vertexIndices == null) {
            vertexIndices = new ArrayList<>();
        }
        vertexIndices.add(vertexIndex);
    }

    /** Same as {@link #addVertexIndex(int)}: a point of the shape is a vertex of the mesh. */
    public void addPointIndex(int pointIndex) {
        addVertexIndex(pointIndex);
    }

    public void addTexIndex(int texIndex) {
        if (texIndices == null) {
            texIndices = new ArrayList<>();
        }
        texIndices.add(texIndex);
    }

    public void addNormalIndex(int normalIndex) {
        if (normalIndices == null) {
            normalIndices = new ArrayList<>();
        }
        normalIndices.add(normalIndex);
    }

    public boolean hasNormalIndices() {
        // A first entry of -1 marks normals as absent, so a list such as [-1, -1, -1] returns
        // false, as does an empty or null list.
        return normalIndices != null && !normalIndices.isEmpty() && normalIndices.get(0) != -1;
    }

    public boolean hasTexIndices() {
        return texIndices != null && !texIndices.isEmpty() && texIndices.get(0) != -1;
    }

    public String getName() {
        return this.name;
    }
}
