package unnamed;

import geometry.Matrix4dExt;
import geometry.Normal;
import geometry.Point3dExt;

import java.awt.Color;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jogamp.vecmath.TexCoord2f;

/**
 * A polygon mesh: vertex positions, normals and texture coordinates, the shapes (index lists) and
 * groups built on them, and the material, transform and descriptive properties that go with it.
 * Geometry builders fill either {@link #points} or {@link #vertices}; {@link #finish()} makes both hold
 * the same positions.
 */
public class Mesh {

    /**
     * After finish(), points, vertices and coords may be one and the same array, so writing to one
     * writes to all.
     */
    public Point3dExt[] points;
    public Point3dExt[] vertices;
    public Point3dExt[] coords;
    public Normal[] normals;
    public Normal[] normalArray;
    public TexCoord2f[] texCoords;
    public List<Shape3> shapes = new ArrayList<>();
    public List<Shape3> layers = new ArrayList<>();
    public List<Ids> groups = new ArrayList<>();
    /**
     * Starts as the very same list as groups: additions to either show in both until one field is
     * reassigned.
     */
    public List<Ids> faceGroups = groups;
    public Map<String, ObjMaterial> materials = new HashMap<>();
    public Map<String, Object> appearances = new HashMap<>();
    public Map<String, Object> properties = new LinkedHashMap<>();
    public TreeNode8 category;

    private final Material3 material;
    private final Map<String, Object> metadata = new LinkedHashMap<>();
    private Matrix4dExt transform;
    private String name;
    private Color color;
    private float opacity = 1.0f;
    private byte flags;
    private BoundingBox2 bounds;
    private final List<ChangeType> pendingChanges = new ArrayList<>();

    public Mesh(Material3 material) {
        this.material = material;
    }

    public Material3 getMaterial() {
        return material;
    }

    // ---------------------------------------------------------------------------------------------
    // geometry

    /** Completes the mesh once it is filled: positions in both arrays, normals in both arrays. */
    public void finish() {
        // Order matters: vertices is settled first (from points, else coords) and then fills the
        // other two. If only coords was set, all three end up as that array.
        if (vertices == null) {
            vertices = points != null ? points : coords;
        }
        if (points == null) {
            points = vertices;
        }
        if (coords == null) {
            coords = vertices;
        }
        // Whichever of the two normal arrays is set fills the other.
        if (normalArray == null) {
            normalArray = normals;
        }
        if (normals == null) {
            normals = normalArray;
        }
        // An empty faceGroups list is replaced by groups, as long as groups is not null.
        if (faceGroups == null || (faceGroups.isEmpty() && groups != null)) {
            faceGroups = groups;
        }
        // Positions may have changed, so the bounds are dropped and recomputed on the next
        // getBounds().
        bounds = null;
    }

    /** Finishes the mesh and computes its bounds. */
    public void build() {
        finish();
        // Called for its side effect of filling the bounds cache.
        getBounds();
    }

    /**
     * The scene item of the mesh (see {@link Face#createItem}): a {@link PartMesh} of the positions and of the faces
     * of the face groups, each face fanned into triangles from its first vertex, in the context and material given,
     * named after the mesh. With createModel the triangles are taken (else the item holds the positions only); with
     * dispose its geometry is computed now. Null when the mesh has no positions.
     *
     * @param flag whether the item is made for the user (else for a preview); a mesh item is built the same for both
     */
    public Item5 toNode(boolean createModel, AppContext2 context, Material3 material, boolean dispose, boolean flag) {
        finish();
        Point3dExt[] positions = positions();
        if (positions == null || positions.length == 0) {
            return null;
        }
        // Three floats per position, x y z, narrowed from double: 4 positions give 12 floats.
        float[] xyz = new float[positions.length * 3];
        for (int i = 0; i < positions.length; i++) {
            xyz[3 * i] = (float) positions[i].x;
            xyz[3 * i + 1] = (float) positions[i].y;
            xyz[3 * i + 2] = (float) positions[i].z;
        }
        List<Integer> triangles = new ArrayList<>();
        if (createModel && faceGroups != null) {
            for (Ids group : faceGroups) {
                for (IndexLists face : group.faces) {
                    List<Integer> v = face.vertexIndices;
                    // Fans each face from its first vertex, so a face of n indices gives n-2
                    // triangles. For example, 0,1,2,3 gives (0,1,2) and (0,2,3). Faces with fewer
                    // than three indices give none.
                    for (int k = 1; v != null && k + 1 < v.size(); k++) {
                        triangles.add(v.get(0));
                        triangles.add(v.get(k));
                        triangles.add(v.get(k + 1));
                    }
                }
            }
        }
        // Without createModel the index array is empty.
        PartMesh item = new PartMesh(xyz, triangles.stream().mapToInt(Integer::intValue).toArray());
        item.init(context, material);
        // Named without recording a change.
        item.setName(name, false);
        if (dispose) {
            item.computeGeometry();
        }
        return item;
    }

    public boolean hasData() {
        Point3dExt[] positions = positions();
        return positions != null && positions.length > 0;
    }

    /** True when there are positions and something (a shape or a group) is built on them. */
    public boolean isValid() {
        return hasData() && ((shapes != null && !shapes.isEmpty()) || (groups != null && !groups.isEmpty()));
    }

    public int getItemCount() {
        return (shapes != null ? shapes.size() : 0) + (groups != null ? groups.size() : 0);
    }

    /** Number of faces over all groups, plus the shapes. */
    public int getPrimitiveCount() {
        // Every group's face list must be non-null.
        int count = shapes != null ? shapes.size() : 0;
        if (groups != null) {
            for (Ids group : groups) {
                count += group.faces.size();
            }
        }
        return count;
    }

    public BoundingBox2 getBounds() {
        // Computed lazily and cached until geometry changes drop it. Null points are skipped; with
        // no positions the box stays empty.
        if (bounds == null) {
            BoundingBox2 box = new BoundingBox2();
            Point3dExt[] positions = positions();
            if (positions != null) {
                for (Point3dExt p : positions) {
                    if (p != null) {
                        box.include(p.x, p.y, p.z);
                    }
                }
            }
            bounds = box;
        }
        return bounds;
    }

    private Point3dExt[] positions() {
        // Prefers vertices, then points, then coords.
        return vertices != null ? vertices : (points != null ? points : coords);
    }

    /** Moves every position and turns every normal by m, in place. */
    public void applyMatrix(Matrix4dExt m) {
        Point3dExt[] positions = positions();
        if (positions != null) {
            // An identity set, because after finish() the three arrays usually hold the same point
            // objects. Without it a shared point would be moved two or three times.
            java.util.Set<Point3dExt> done = java.util.Collections.newSetFromMap(new java.util.IdentityHashMap<>());
            for (Point3dExt[] array : new Point3dExt[][] { vertices, points, coords }) {
                if (array == null) {
                    continue;
                }
                for (Point3dExt p : array) {
                    if (p != null && done.add(p)) {
                        m.transform(p);
                    }
                }
            }
        }
        // The same guard for normals that are shared between the two arrays.
        java.util.Set<Normal> turned = java.util.Collections.newSetFromMap(new java.util.IdentityHashMap<>());
        for (Normal[] array : new Normal[][] { normals, normalArray }) {
            if (array == null) {
                continue;
            }
            for (Normal n : array) {
                if (n != null && turned.add(n)) {
                    m.transform(n);
                    // Normalized again because a scaling matrix changes their length.
                    n.normalize();
                }
            }
        }
        // Positions moved, so the cached bounds are stale.
        bounds = null;
    }

    public void applyTransform(Matrix4dExt m) {
        applyMatrix(m);
    }

    public void transform(Matrix4dExt m) {
        applyMatrix(m);
    }

    public void setMatrix(Matrix4dExt m) {
        // Copied, so later changes to the caller's matrix do not alter the kept transform.
        transform = m != null ? new Matrix4dExt(m) : null;
    }

    public void setTransform(Matrix4dExt m) {
        setMatrix(m);
    }

    /** Composes m after the transform kept so far. */
    public void addMatrix(Matrix4dExt m) {
        if (transform == null) {
            setMatrix(m);
        } else {
            // m is copied first, so the caller's matrix is left unchanged; the kept transform is
            // replaced by a new object.
            Matrix4dExt composed = new Matrix4dExt(m);
            composed.mul(transform);
            transform = composed;
        }
    }

    public Matrix4dExt getTransform() {
        return transform;
    }

    // ---------------------------------------------------------------------------------------------
    // description

    public String getName() {
        return name;
    }

    public String getTitle() {
        return name;
    }

    public void setName(String name, boolean notify) {
        this.name = name;
        if (notify) {
            notifyChange(ChangeType.METADATA_SET_MODIFIED, false);
        }
    }

    public void setProperty(String key, Object value, boolean notify) {
        properties.put(key, value);
        if (notify) {
            notifyChange(ChangeType.METADATA_SET_MODIFIED, false);
        }
    }

    public Object getMetadata(String key) {
        return metadata.get(key);
    }

    public void setMetadata(String key, Object value, boolean notify) {
        metadata.put(key, value);
        if (notify) {
            notifyChange(ChangeType.METADATA_SET_MODIFIED, false);
        }
    }

    public Color getColor() {
        return color;
    }

    public void setColor(Color color, boolean notify, boolean recursive) {
        this.color = color;
        if (notify) {
            notifyChange(ChangeType.METADATA_SET_MODIFIED, recursive);
        }
    }

    public float getOpacity() {
        return opacity;
    }

    public void setOpacity(float opacity, boolean notify) {
        this.opacity = opacity;
        if (notify) {
            notifyChange(ChangeType.METADATA_SET_MODIFIED, false);
        }
    }

    public boolean hasFlag(byte flag) {
        // True only when every bit of flag is set; a flag of 0 is always true.
        return (flags & flag) == flag;
    }

    public void setFlag(byte flag, boolean on) {
        // Cast back because | and & on bytes give an int.
        flags = (byte) (on ? flags | flag : flags & ~flag);
    }

    /** Records a change; the changes are read (and cleared) by whoever redraws the mesh. */
    public void notifyChange(ChangeType type, boolean recursive) {
        // Every call is kept in order, duplicates included. Only RECALCULATE_SHAPE drops the
        // cached bounds.
        pendingChanges.add(type);
        if (type == ChangeType.RECALCULATE_SHAPE) {
            bounds = null;
        }
    }

    public List<ChangeType> takeChanges() {
        // The caller gets its own list; the pending list is emptied.
        List<ChangeType> changes = new ArrayList<>(pendingChanges);
        pendingChanges.clear();
        return changes;
    }

    /** Drops what is computed from the geometry (the bounds). */
    public void invalidate() {
        bounds = null;
    }

    /** True when the bounds of both meshes meet. */
    public boolean overlapsWith(Mesh other) {
        if (other == null) {
            return false;
        }
        BoundingBox2 a = getBounds(), b = other.getBounds();
        // An empty or invalid box, such as a mesh with no positions, never overlaps anything.
        return a.isValid() && b.isValid() && a.intersects(b);
    }

    public String describe() {
        Point3dExt[] positions = positions();
        // A mesh named cube with 8 positions and 6 primitives gives "cube[8,6]"; with no name it
        // gives "[8,6]".
        return (name != null ? name : "") + "[" + (positions != null ? positions.length : 0) + "," + getPrimitiveCount() + "]";
    }

    @Override
    public String toString() {
        return describe();
    }

    /**
     * Names a face of the mesh and gives it its material and texture coordinates: the material of the name is
     * taken from the materials (any list, its {@link ObjMaterial}s count) into the mesh's materials and the face
     * is tagged with its name; with invert the face's vertices are turned the other way round. When the mesh has
     * texture coordinates, the face's vertices are mapped in the face's plane (its first edge as first axis, in
     * units of facetSize) to the coordinates from offset on, which the face takes as its texture indices. The
     * geometry, smallest facet, handles and smoothing are not used by this mesh.
     *
     * @return the offset after the face's texture coordinates (offset when none are written)
     */
    public int addFace(IndexedShape face, Object geometry, String material, String name, int offset,
            List<?> materialList, boolean invert, double smallestFacet, double facetSize, int handles,
            boolean smooth, Object extra) {
        if (face == null || face.vertexIndices == null) {
            return offset;
        }
        // Set even when name is null.
        face.name = name;
        if (material != null && !material.isEmpty()) {
            face.setPayload(material);
            if (materialList != null) {
                for (Object candidate : materialList) {
                    // Every matching material is put under the name, so with several matches the
                    // last one wins.
                    if (candidate instanceof ObjMaterial known && material.equals(known.getName())) {
                        materials.put(material, known);
                    }
                }
            }
        }
        if (invert) {
            // Reverses the caller's own list in place.
            java.util.Collections.reverse(face.vertexIndices);
        }
        Point3dExt[] positions = positions();
        int count = face.vertexIndices.size();
        // Texture coordinates are written only when there is room for all of them. A face of n
        // vertices needs offset + n <= texCoords.length.
        if (texCoords == null || positions == null || count < 3 || offset + count > texCoords.length) {
            return offset;
        }
        Point3dExt p0 = positions[face.vertexIndices.get(0)];
        Point3dExt p1 = positions[face.vertexIndices.get(1)];
        double ux = p1.x - p0.x, uy = p1.y - p0.y, uz = p1.z - p0.z;
        double nx = 0.0, ny = 0.0, nz = 0.0;
        for (int k = 0; k < count; k++) {
            Point3dExt a = positions[face.vertexIndices.get(k)];
            Point3dExt b = positions[face.vertexIndices.get((k + 1) % count)];
            // Newell's method: sums over all edges, so the face normal holds for concave or
            // slightly non-planar faces too.
            nx += (a.y - b.y) * (a.z + b.z);
            ny += (a.z - b.z) * (a.x + b.x);
            nz += (a.x - b.x) * (a.y + b.y);
        }
        double ul = Math.sqrt(ux * ux + uy * uy + uz * uz);
        double nl = Math.sqrt(nx * nx + ny * ny + nz * nz);
        // A zero-length first edge or zero-area face gets no texture coordinates. Its name,
        // material and reversal are already applied by this point.
        if (ul == 0.0 || nl == 0.0) {
            return offset;
        }
        ux /= ul; uy /= ul; uz /= ul;
        nx /= nl; ny /= nl; nz /= nl;
        // v = n × u, so u and v are unit axes in the face's plane, at right angles to each other.
        double vx = ny * uz - nz * uy, vy = nz * ux - nx * uz, vz = nx * uy - ny * ux;
        // A facetSize of zero or below counts as 1. With facetSize 2, a vertex 4 units along the
        // first edge gets u = 2.
        double unit = facetSize > 0.0 ? facetSize : 1.0;
        // Replaces any texture indices the face had before.
        face.texIndices = new ArrayList<>();
        for (int k = 0; k < count; k++) {
            Point3dExt p = positions[face.vertexIndices.get(k)];
            double dx = p.x - p0.x, dy = p.y - p0.y, dz = p.z - p0.z;
            // The face takes consecutive slots: from offset 10, a quad fills 10 to 13 and 14 is
            // returned.
            texCoords[offset + k] = new TexCoord2f((float) ((dx * ux + dy * uy + dz * uz) / unit),
                    (float) ((dx * vx + dy * vy + dz * vz) / unit));
            face.addTexIndex(offset + k);
        }
        return offset + count;
    }

    /** As the IndexedShape form, for the index lists of a face group; the face takes the name, payload and texture indices. */
    public int addFace(IndexLists face, Object geometry, String material, String name, int offset,
            List<?> materialList, boolean invert, double smallestFacet, double facetSize, int handles,
            boolean smooth, Object extra) {
        if (face == null) {
            return offset;
        }
        IndexedShape shape = new IndexedShape();
        // Shares the face's list, so invert reverses the face's own indices.
        shape.vertexIndices = face.vertexIndices;
        // The user data passes through as payload and is written back unchanged when no material
        // is given.
        shape.setPayload(face.getUserData());
        int next = addFace(shape, geometry, material, name, offset, materialList, invert, smallestFacet, facetSize,
                handles, smooth, extra);
        face.name = shape.name;
        face.setUserData(shape.getPayload());
        // Existing texture indices are kept when none are written.
        if (shape.texIndices != null) {
            face.texCoordIndices = shape.texIndices;
        }
        return next;
    }
}
