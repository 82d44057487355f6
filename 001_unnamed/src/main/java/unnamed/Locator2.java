package unnamed;

import geometry.Point3fExt;
import geometry.Vector3Ext;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.jogamp.vecmath.Vector3d;

/**
 * Finds the entities of a document by name, keeps the view (projector) that the document is shown in
 * and the file source selected in it, and whether the document changed since it was saved.
 */
public class Locator2 {

    private final List<Entity> entities = new ArrayList<>();
    private Projector3 projector;
    private FileMerger selectedMerger;
    private FileSource selectedSource;
    private boolean dirty;

    /** The point as "x y z", the form the sheets read back. */
    public static String formatPoint(Point3fExt p) {
        if (p == null) {
            // Null writes an empty string, which parsePoint reads back as null.
            return "";
        }
        // Locale.ROOT and Float.toString keep '.' as the separator in any user locale: (1.5, 0,
        // -2) writes "1.5 0.0 -2.0", which Double.parseDouble reads back.
        return String.format(Locale.ROOT, "%s %s %s", Float.toString(p.x), Float.toString(p.y), Float.toString(p.z));
    }

    /**
     * Reads a point written by {@link #formatPoint(Point3fExt)}. With a scene (Projector3) as source the point is
     * taken in that scene's coordinates and moved into the world. Null when the text isn't three numbers.
     */
    public static geometry.Point3dExt parsePoint(String text, Object source) {
        if (text == null) {
            return null;
        }
        // The text is trimmed first, or leading whitespace would give an empty first part. Any run
        // of whitespace separates the numbers, and an empty text gives one part.
        String[] parts = text.trim().split("\\s+");
        if (parts.length != 3) {
            return null;
        }
        geometry.Point3dExt point;
        // Double.parseDouble also accepts forms like "NaN" and "1e3".
        try {
            point = new geometry.Point3dExt(Double.parseDouble(parts[0]), Double.parseDouble(parts[1]),
                    Double.parseDouble(parts[2]));
        } catch (NumberFormatException e) {
            return null;
        }
        // Any other source, null included, leaves the point in the coordinates given.
        if (source instanceof Projector3 scene) {
            App.relativeTransform(scene, null).transform(point);
        }
        return point;
    }

    /** Rotation angles of the model as written to files: turned into the flat (x flipped) frame. */
    public static Vector3Ext exportAngles(Vector3d angles) {
        return TransformUtils.rotationToFlatVector(new Vector3Ext(angles));
    }

    /** Rotation angles read from files back into the model frame. */
    public static Vector3Ext importAngles(Vector3d angles) {
        return TransformUtils.rotationToFlatVectorInverse(new Vector3Ext(angles));
    }

    // entities

    private Entity current;

    /** The entity (site) the document is attached to, or null while it stands alone. */
    public Entity getCurrent() {
        return current;
    }

    public void setCurrent(Entity current) {
        this.current = current;
    }

    public void addEntity(Entity entity) {
        // Null and duplicate entities are ignored. An entity is told its dataset only when it is
        // newly added.
        if (entity != null && !entities.contains(entity)) {
            entities.add(entity);
            entity.setDataset(this);
        }
    }

    public boolean removeEntity(Entity entity) {
        boolean removed = entities.remove(entity);
        // The entity's link is cleared only while it still points here, so an entity since added
        // to another locator keeps that link.
        if (removed && entity.getDataset() == this) {
            entity.setDataset(null);
        }
        return removed;
    }

    public List<Entity> getEntities() {
        // This is a read-only view that shows later adds and removes.
        return Collections.unmodifiableList(entities);
    }

    /** The entity of that name, or null. */
    public Entity findEntity(String name) {
        if (name == null) {
            return null;
        }
        for (Entity entity : entities) {
            // The first match in add order wins; an entity with a null name never matches.
            if (name.equals(entity.getName())) {
                return entity;
            }
        }
        return null;
    }

    /** The entity that points of the layer number were taken from: the entity at that place in the list, or null. */
    public Entity findByLayer(int layer) {
        // The layer is the index in add order, so removing an entity shifts every later layer down
        // by one.
        return layer >= 0 && layer < entities.size() ? entities.get(layer) : null;
    }

    /** The entity of that name, else the one named fallback, else null. */
    public Entity resolve(String name, String fallback) {
        Entity found = findEntity(name);
        return found != null ? found : findEntity(fallback);
    }

    // view and selection

    public Projector3 getProjector() {
        return projector;
    }

    public Projector3 getActiveView() {
        return projector;
    }

    public void setProjector(Projector3 projector) {
        this.projector = projector;
    }

    public void select(FileMerger merger) {
        this.selectedMerger = merger;
        this.selectedSource = null;
        // The three selections exclude each other: selecting one kind clears the other two.
        this.selectedNode = null;
    }

    public void select(FileSource source) {
        this.selectedSource = source;
        this.selectedMerger = null;
        this.selectedNode = null;
    }

    private ExportSource rootStructure;
    private Object selectedNode;

    /** The root of the document's structure tree; null before the document has one. */
    public ExportSource getRootStructure() {
        return rootStructure;
    }

    public ExportSource getRoot() {
        return rootStructure;
    }

    /** The structure of the document with the given name or file name, or null if it has none. */
    public ExportSource findProject(String name) {
        if (rootStructure == null || name == null) {
            return null;
        }
        // A one-element array is used because the lambda can capture only effectively final
        // locals.
        ExportSource[] found = { null };
        rootStructure.processEach(source -> {
            if (name.equals(source.getName()) || name.equals(source.getFileName())) {
                found[0] = source;
                return false;
            }
            return true;
        });
        return found[0];
    }

    /** The structure the stations are exported from: the root of the document's structure tree. */
    public ExportSource getExportSource() {
        return rootStructure;
    }

    public void setRootStructure(ExportSource rootStructure) {
        this.rootStructure = rootStructure;
    }

    /** Selects a node of the structure tree (a structure or a view); the selected source and merger are cleared. */
    public void select(PathNode node) {
        selectNode(node);
    }

    /** Selects a data set (palette) of the document. */
    public void select(Palette2 palette) {
        selectNode(palette);
    }

    /** Selects a filtered view of a data set. */
    public void select(FilterSource filter) {
        selectNode(filter);
    }

    private void selectNode(Object node) {
        this.selectedNode = node;
        this.selectedSource = null;
        this.selectedMerger = null;
    }

    /** The node selected last through one of the select methods for tree nodes, data sets and filters. */
    public Object getSelectedNode() {
        return selectedNode;
    }

    public FileMerger getSelectedMerger() {
        return selectedMerger;
    }

    public FileSource getSelectedSource() {
        return selectedSource;
    }

    public boolean isDirty() {
        return dirty;
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }


    /** The index of the locator's entities (one node for each, in the order they were added); null without any. */
    public EntityIndex getEntityIndex() {
        // The index copies the list, so later adds and removes don't change an index already
        // handed out. Callers must check for null when there are no entities.
        return entities.isEmpty() ? null : new EntityIndex(new ArrayList<>(entities));
    }

    /** The entities of a locator as nodes that a visitor goes through. */
    public static final class EntityIndex {
        private final List<EntityNode> nodes = new ArrayList<>();

        EntityIndex(List<Entity> entities) {
            for (Entity entity : entities) {
                nodes.add(new EntityNode(entity));
            }
        }

        /** Hands each node to the visitor in turn, until it answers false. */
        public void visit(java.util.function.Predicate<EntityNode> visitor) {
            for (EntityNode node : nodes) {
                // Nodes after the first false answer are not visited.
                if (!visitor.test(node)) {
                    return;
                }
            }
        }
    }

    /** A node of an {@link EntityIndex}: one entity. */
    public static final class EntityNode {
        private final Entity entity;

        EntityNode(Entity entity) {
            this.entity = entity;
        }

        public Entity getEntity() {
            return entity;
        }
    }
}
