package unnamed;

import geometry.Matrix4dExt;
import geometry.Point22;
import geometry.Point3dExt;
import geometry.Vector3dExt;

import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javafx.util.Pair;

import org.jogamp.java3d.BranchGroup;
import org.jogamp.java3d.Group;
import org.jogamp.java3d.Switch;
import org.jogamp.java3d.Transform3D;
import org.jogamp.java3d.TransformGroup;
import org.jogamp.vecmath.Point3i;

/**
 * What a 3D view shows of one layer (a material and its objects): the scene-graph nodes of the layer's objects,
 * placed by the layer's transform, with the layer's selection, hover and labels. The background renderer adds and
 * drops the objects' nodes as they come into and out of view ({@link #persist}); the view asks the layer for picks,
 * bounds and the work still waiting.
 */
public class SetPersister {

    private final Material3 config;
    private final SceneView owner;

    private final BranchGroup group = new BranchGroup();
    private final TransformGroup placement = new TransformGroup();
    private final Switch visibility = new Switch();
    private final BranchGroup itemsGroup = new BranchGroup();

    /**
     * Insertion order matters: applyIndices selects by position in this map, and putting an object
     * that is already known keeps its position.
     */
    private final Map<Item5, MeshNode> meshes = new LinkedHashMap<>();
    private final Set<Item5> pending = new LinkedHashSet<>();
    private final Set<Item5> selection = new LinkedHashSet<>();
    private final Set<Item5> hovered = new HashSet<>();
    private final Map<Item5, String> labels = new LinkedHashMap<>();
    private final Map<ClipRule, LayeredGroup> layerGroups = new LinkedHashMap<>();
    private final Set<Element4> layers = new LinkedHashSet<>();
    private final List<Resolution> resolutions = new ArrayList<>();

    private DisplayMode mode = DisplayMode.DEFAULT;
    private boolean enabled = true;
    /**
     * Starts dirty, so a new layer counts as waiting work until its first rendering pass ends.
     */
    private boolean dirty = true;
    private boolean labelsDirty = true;
    private boolean layersDirty;
    private int weight;
    private BoundingBox2 bounds;

    public SetPersister(Material3 config, SceneView owner) {
        this.config = config;
        this.owner = owner;
        // The capabilities must be set before the graph goes live; without them the branch could
        // not be detached, nor nodes added or removed while it is shown.
        group.setCapability(BranchGroup.ALLOW_DETACH);
        group.setCapability(Group.ALLOW_CHILDREN_READ);
        group.setCapability(Group.ALLOW_CHILDREN_WRITE);
        group.setCapability(Group.ALLOW_CHILDREN_EXTEND);
        group.setUserData(config != null ? config.getName() : null);
        placement.setCapability(TransformGroup.ALLOW_TRANSFORM_READ);
        placement.setCapability(TransformGroup.ALLOW_TRANSFORM_WRITE);
        visibility.setCapability(Switch.ALLOW_SWITCH_READ);
        visibility.setCapability(Switch.ALLOW_SWITCH_WRITE);
        itemsGroup.setCapability(Group.ALLOW_CHILDREN_READ);
        itemsGroup.setCapability(Group.ALLOW_CHILDREN_WRITE);
        itemsGroup.setCapability(Group.ALLOW_CHILDREN_EXTEND);
        // Order of the graph: group, placement, visibility, itemsGroup. Child 0 of the switch is
        // itemsGroup, so setWhichChild(0) shows every node of the layer.
        visibility.addChild(itemsGroup);
        placement.addChild(visibility);
        group.addChild(placement);
        updateOrigin();
        visibility.setWhichChild(isVisible() ? 0 : Switch.CHILD_NONE);
    }

    /** The layer shown. */
    public Material3 getConfig() {
        return config;
    }

    /** The root of the layer's part of the scene graph. */
    public BranchGroup getGroup() {
        return group;
    }

    // ------------------------------------------------------------------ placement and visibility

    /** The layer's transform from its local coordinates to world coordinates; null when it has none. */
    public Matrix4dExt getTransform() {
        return config != null ? config.getMatrix(false) : null;
    }

    /** The transform that places the layer's boxes in the world: same as {@link #getTransform()}. */
    public Matrix4dExt getOrigin() {
        return getTransform();
    }

    /** Places the layer's nodes by the layer's transform again. */
    public void updateOrigin() {
        Matrix4dExt m = getTransform();
        // A new Transform3D is the identity, so a layer without a matrix stays where it is.
        Transform3D t = new Transform3D();
        if (m != null) {
            t.set(m);
        }
        placement.setTransform(t);
        bounds = null;
    }

    /** True when the layer is shown: switched on here and in the layer itself. */
    public boolean isVisible() {
        // A layer without a config counts as switched on.
        return enabled && (config == null || config.isEnabled());
    }

    public synchronized void setEnabled(boolean enabled) {
        this.enabled = enabled;
        visibility.setWhichChild(isVisible() ? 0 : Switch.CHILD_NONE);
        markDirty();
    }

    /** Takes the layer's transform and switch again. */
    public void refresh() {
        updateOrigin();
        visibility.setWhichChild(isVisible() ? 0 : Switch.CHILD_NONE);
        markDirty();
    }

    public DisplayMode getCurrentMode() {
        return mode;
    }

    /** Sets how the layer is laid out; with apply the layer is drawn anew. */
    public synchronized void setMode(DisplayMode mode, boolean apply) {
        this.mode = mode != null ? mode : DisplayMode.DEFAULT;
        if (apply) {
            update();
        } else {
            markDirty();
        }
    }

    /** Takes a turn or zoom of the view: the labels are made anew. */
    public synchronized void setViewport(double rotation, double scale) {
        // The turn and scale themselves are not kept; only the labels are marked to be made anew.
        labelsDirty = true;
    }

    public synchronized void markDirty() {
        dirty = true;
        // Every change adds one, so weight counts changes since the last updateWeight.
        weight++;
    }

    // ------------------------------------------------------------------ the objects' nodes

    /** The objects that have a node, each with its node (a copy: the layer's own map changes as it renders). */
    public synchronized Map<Item5, MeshNode> getItems() {
        return new LinkedHashMap<>(meshes);
    }

    public synchronized boolean containsItem(Item5 item) {
        return meshes.containsKey(item);
    }

    /** True when the object has a node in the layer, or is selected in it. */
    public synchronized boolean hasItem(ActiveTarget target) {
        return target != null && (meshes.containsKey(target) || selection.contains(target));
    }

    /** Starts a rendering pass: no object waits to be shown yet. */
    public synchronized void prepare() {
        // Only the waiting list is cleared; the nodes already built stay.
        pending.clear();
    }

    /** Ends a rendering pass: the layer is drawn as it is. */
    public synchronized void finish() {
        dirty = false;
        bounds = null;
        // The labels are made anew at the next paint.
        labelsDirty = true;
    }

    /**
     * Builds the node of the object and shows it (built anew when it had one); returns the cost counted so far with
     * the object's cost added.
     */
    public synchronized int persist(Item5 item, int cost, boolean refresh) {
        if (item == null) {
            return cost;
        }
        // The old node leaves the scene graph before the new one is put in its place. An object
        // not known yet is added at the end of the map.
        detachItem(item);
        Binding3 binding = SceneGraphUtils.loadScene(item, owner != null ? owner.getProject() : null);
        MeshNode mesh = new MeshNode(item, binding);
        meshes.put(item, mesh);
        itemsGroup.addChild(mesh);
        pending.remove(item);
        weight++;
        if (refresh) {
            finish();
        }
        // For example a cost of 5 so far and an object of cost 3 gives 8.
        return cost + item.getCost();
    }

    /** Drops the nodes of the listed objects (each paired with its node); returns the cost they had. */
    public synchronized int persist(List<? extends Pair<?, MeshNode>> dropped, boolean refresh) {
        int cost = 0;
        if (dropped != null) {
            for (Pair<?, MeshNode> pair : dropped) {
                Object key = pair.getKey();
                // Only known objects count, so an object listed twice is counted once.
                if (key instanceof Item5) {
                    Item5 item = (Item5) key;
                    if (meshes.containsKey(item)) {
                        detachItem(item);
                        meshes.remove(item);
                        cost += item.getCost();
                    }
                }
            }
        }
        if (refresh) {
            finish();
        }
        return cost;
    }

    /** Builds the nodes of the given objects anew; returns their cost. */
    public synchronized int persist(Set<?> items, boolean refresh) {
        int cost = 0;
        if (items != null) {
            for (Object item : items) {
                if (item instanceof Item5) {
                    // The cost is carried through every object, and the pass ends once at the end,
                    // not per object.
                    cost = persist((Item5) item, cost, false);
                }
            }
        }
        if (refresh) {
            finish();
        }
        return cost;
    }

    /** Takes the object's node out of the scene graph; the object stays known to the layer. */
    public synchronized void detachItem(Item5 item) {
        MeshNode mesh = meshes.get(item);
        // A node without a parent is left alone. The object stays in the map, so it can be built
        // again.
        if (mesh != null && mesh.getParent() != null) {
            mesh.detach();
        }
    }

    /** Takes the nodes of the objects out of the scene graph; with refresh the layer is drawn anew. */
    public synchronized void detachItems(Set<?> items, boolean refresh) {
        if (items != null) {
            for (Object item : items) {
                if (item instanceof Item5) {
                    detachItem((Item5) item);
                }
            }
        }
        if (refresh) {
            markDirty();
        }
    }

    /** Forgets the object: its node, selection, hover and label. */
    public synchronized void removeItem(Item5 item, Object reason) {
        // Must come before the map removal: detachItem finds the node through the map, and after
        // removal the node would stay in the scene graph.
        detachItem(item);
        meshes.remove(item);
        pending.remove(item);
        selection.remove(item);
        hovered.remove(item);
        labels.remove(item);
        bounds = null;
        markDirty();
    }

    /** Builds the node of the object anew after its geometry changed. */
    public synchronized void updateItemGeometry(Item5 item) {
        // Only objects that already have a node are built; others are not added.
        if (item != null && meshes.containsKey(item)) {
            persist(item, 0, false);
            bounds = null;
        }
    }

    /**
     * Takes a change of the object: a moved object or a rebuild asked for builds its node anew, any other change
     * waits for the next rendering pass.
     */
    public synchronized void notifyChanged(Item5 item, ChangeType type, boolean rebuild, CameraMode cameraMode) {
        if (item == null) {
            return;
        }
        // An object without a node waits for the next pass even when a rebuild is asked for.
        if (meshes.containsKey(item) && (rebuild || type == ChangeType.MATRIX_MODIFIED)) {
            persist(item, 0, false);
        } else {
            pending.add(item);
        }
        // The object's label is made anew, as its text or place may have changed.
        labels.remove(item);
        labelsDirty = true;
        bounds = null;
        markDirty();
    }

    /** Builds the nodes of all objects anew. */
    public synchronized void update() {
        // Iterates a copy, as persist writes to the map.
        for (Item5 item : new ArrayList<>(meshes.keySet())) {
            persist(item, 0, false);
        }
        finish();
    }

    /** All objects wait to be shown anew. */
    public synchronized void invalidate() {
        pending.addAll(meshes.keySet());
        bounds = null;
        markDirty();
    }

    /** Shows the objects that wait. */
    public synchronized void flush() {
        // Iterates a copy, as persist removes each object from pending while it runs.
        for (Item5 item : new ArrayList<>(pending)) {
            persist(item, 0, false);
        }
        finish();
    }

    /** Drops every node, the selection, the hover and the labels. */
    public synchronized void clearAll() {
        // Nodes are detached here directly, not through detachItem, as the map is cleared right
        // after. The groups of clip rules are left in place.
        for (MeshNode mesh : meshes.values()) {
            if (mesh.getParent() != null) {
                mesh.detach();
            }
        }
        meshes.clear();
        pending.clear();
        selection.clear();
        hovered.clear();
        labels.clear();
        bounds = null;
        markDirty();
    }

    // ------------------------------------------------------------------ layers and resolutions

    /** The group that shows the clip rule's shapes in this layer, made on first use. */
    public synchronized LayeredGroup getLayerGroup(ClipRule clip) {
        // One group per clip rule. It is put under itemsGroup, so it follows the layer's switch
        // and transform.
        return layerGroups.computeIfAbsent(clip, c -> {
            LayeredGroup layered = new LayeredGroup();
            itemsGroup.addChild(layered);
            return layered;
        });
    }

    /** Shows the element's layer while it is being changed. */
    public synchronized void applyLayer(Element4 layer) {
        if (layer != null) {
            layers.add(layer);
            layersDirty = true;
        }
    }

    /** Shows the element's layer while it is being changed, as the change describes it (hidden when it is off). */
    public synchronized void applyLayer(Element4 layer, ElementSpec spec) {
        // A change that switches the layer off removes it; without a spec the layer is added.
        if (layer != null && spec != null && !spec.isEnabled()) {
            layers.remove(layer);
            layersDirty = true;
        } else {
            applyLayer(layer);
        }
    }

    public synchronized void addLayer(Element4 layer) {
        applyLayer(layer);
    }

    public synchronized void removeLayer(Element4 layer) {
        // Marked only when the layer was there.
        if (layers.remove(layer)) {
            layersDirty = true;
        }
    }

    /** Takes the resolutions the layer is drawn in: every object is drawn anew. */
    public synchronized void applyResolutions(List<Resolution> list) {
        resolutions.clear();
        if (list != null) {
            resolutions.addAll(list);
        }
        // Every known object waits to be drawn anew in the new resolutions.
        invalidate();
    }

    // ------------------------------------------------------------------ selection, hover and labels

    /** Selects the objects: adds them to the selection, or makes them the whole selection. */
    public synchronized void selectItems(Set<Item5> items, boolean add) {
        // The old selection is unmarked first, then the new one marked, so an object in both stays
        // selected.
        if (!add) {
            for (Item5 item : selection) {
                item.setSelected(false);
            }
            selection.clear();
        }
        if (items != null) {
            for (Item5 item : items) {
                item.setSelected(true);
                selection.add(item);
            }
        }
        labelsDirty = true;
    }

    /** Selects the objects at the given places of the layer's objects (in the order they were shown). */
    public synchronized void applyIndices(List<Integer> indices) {
        List<Item5> items = new ArrayList<>(meshes.keySet());
        Set<Item5> chosen = new LinkedHashSet<>();
        if (indices != null) {
            for (Integer index : indices) {
                // Null, negative and too large places are skipped, and repeats collapse: with 3
                // objects, [2, 5, -1, 2] selects only the third. The result replaces the
                // selection.
                if (index != null && index >= 0 && index < items.size()) {
                    chosen.add(items.get(index));
                }
            }
        }
        selectItems(chosen, false);
    }

    /** The selected shapes. */
    public synchronized Set<Shape2> getHighlights() {
        Set<Shape2> shapes = new LinkedHashSet<>();
        for (Item5 item : selection) {
            // Selected objects that are not shapes are left out.
            if (item instanceof Shape2) {
                shapes.add((Shape2) item);
            }
        }
        return shapes;
    }

    /** Marks the objects under the mouse: the primary and secondary ones are hovered, all others not. */
    public synchronized void updateHover(List<?> primary, List<?> secondary) {
        Set<Item5> now = new HashSet<>();
        for (List<?> list : List.of(primary != null ? primary : List.of(), secondary != null ? secondary : List.of())) {
            for (Object item : list) {
                if (item instanceof Item5) {
                    now.add((Item5) item);
                }
            }
        }
        // Only objects that leave the hover are unmarked; every object hovered now is marked
        // again. With two nulls all hover is cleared.
        for (Item5 item : hovered) {
            if (!now.contains(item)) {
                item.setHovered(false);
            }
        }
        for (Item5 item : now) {
            item.setHovered(true);
        }
        hovered.clear();
        hovered.addAll(now);
    }

    /** Clears the marks of the objects: the selection, the hover, the labels, as asked. */
    public synchronized void resetSwitches(boolean selected, boolean hover, boolean labelled) {
        if (selected) {
            selectItems(Collections.emptySet(), false);
        }
        if (hover) {
            updateHover(null, null);
        }
        if (labelled) {
            labels.clear();
            // The labels are cleared only until the next paint, which makes them anew.
            labelsDirty = true;
        }
    }

    /** Takes the resolutions the labels are made for and makes the labels anew. */
    public synchronized void updateLabels(List<Resolution> list) {
        // Shares the resolution list with applyResolutions but, unlike it, does not make the
        // objects wait.
        resolutions.clear();
        if (list != null) {
            resolutions.addAll(list);
        }
        refreshLabels();
    }

    /** Makes the labels of the objects shown anew: each shown object is labelled with its label. */
    public synchronized void refreshLabels() {
        labels.clear();
        for (Item5 item : meshes.keySet()) {
            // Only objects with a node, shown, and with a label that is not empty get one.
            if (item.isVisible() && item.getLabel() != null && !item.getLabel().isEmpty()) {
                labels.put(item, item.getLabel());
            }
        }
        labelsDirty = false;
    }

    /** Draws the labels over the view: each at the centre of its object's box as the view's camera sees it. */
    public synchronized void paint(Graphics2D g) {
        RenderContext context = owner != null ? owner.getProject() : null;
        if (g == null || context == null || !isVisible()) {
            return;
        }
        if (labelsDirty) {
            refreshLabels();
        }
        Matrix4dExt m = getTransform();
        for (Map.Entry<Item5, String> entry : labels.entrySet()) {
            BoundingBox2 box = entry.getKey().getBounds();
            // Objects without a valid box get no label.
            if (!BoundingBox2.isValid(box)) {
                continue;
            }
            // The box centre is in the layer's coordinates: it is taken to world coordinates by
            // the layer's transform, then projected to pixels.
            Point3dExt center = AppConfig.toWorld(box.getCenter(), m);
            Point22 pixel = context.project(center);
            g.drawString(entry.getValue(), (float) pixel.x, (float) pixel.y);
        }
    }

    // ------------------------------------------------------------------ picks and bounds

    /**
     * The nearest shown object the ray of the request meets: a pick at the hit point (in the layer's coordinates)
     * with the object as its secondary; null when the ray meets none.
     */
    public synchronized PickContext pick(ViewState request) {
        if (request == null || request.transform == null || !isVisible()) {
            return null;
        }
        // The ray is brought into the layer's coordinates, so the hit point and the distances are
        // in them too.
        Point3dExt origin = AppContext4.localize(request.transform.startPoint, null, getTransform());
        Vector3dExt direction = AppContext4.localize(request.transform.startDirection, null, getTransform());
        return pickRay(origin, direction);
    }

    /** The shown object under the pixel (x, y) of the view; null when there is none. */
    public synchronized Item5 pickAt(int x, int y) {
        RenderContext context = owner != null ? owner.getProject() : null;
        if (context == null || !isVisible()) {
            return null;
        }
        Point3dExt origin = AppContext4.localize(context.getEyePosition(null), null, getTransform());
        Vector3dExt direction = AppContext4.localize(context.pixelToDirection(x, y, null), null, getTransform());
        PickContext hit = pickRay(origin, direction);
        // The secondary of a pick made by pickRay is always an Item5, so the cast holds.
        return hit != null ? (Item5) hit.secondary : null;
    }

    private PickContext pickRay(Point3dExt origin, Vector3dExt direction) {
        if (origin == null || direction == null) {
            return null;
        }
        Item5 best = null;
        Point3dExt bestPoint = null;
        double bestDistance = Double.MAX_VALUE;
        for (Item5 item : meshes.keySet()) {
            if (!item.isVisible()) {
                continue;
            }
            LineState hit = item.intersect(origin, direction);
            if (hit == null) {
                continue;
            }
            double distance = origin.distance(hit.getPoint());
            // Strictly nearer only, so at equal distance the object earlier in the map wins.
            if (distance < bestDistance) {
                bestDistance = distance;
                best = item;
                bestPoint = hit.getPoint();
            }
        }
        if (best == null) {
            return null;
        }
        PickContext result = new PickContext(bestPoint, EventType3.DEFAULT);
        result.secondary = best;
        return result;
    }

    /** The box around the boxes of the objects (only the shown ones when asked), in the layer's coordinates. */
    public synchronized BoundingBox2 calculateBounds(boolean visibleOnly) {
        // With no valid box the result is the empty new box.
        BoundingBox2 box = new BoundingBox2();
        for (Item5 item : meshes.keySet()) {
            if (visibleOnly && !item.isVisible()) {
                continue;
            }
            BoundingBox2 itemBox = item.getBounds();
            if (BoundingBox2.isValid(itemBox)) {
                box.include(itemBox);
            }
        }
        return box;
    }

    /** The box of the objects, worked out again when asked (or when the objects changed since). */
    public synchronized BoundingBox2 getBounds(boolean recompute) {
        if (recompute || bounds == null) {
            // The cached box covers all objects, shown or not; changes set it to null so it is
            // worked out again.
            bounds = calculateBounds(false);
        }
        return bounds;
    }

    // ------------------------------------------------------------------ work and description

    /**
     * The work waiting in the layer, as counts: objects waiting to be shown (x), labels waiting to be made (y, 0 or
     * 1) and layers waiting to be applied (z, 0 or 1).
     */
    public synchronized Point3i getCentroid() {
        // A dirty layer adds one to x: 4 objects waiting and dirty give (5, 1, 0).
        return new Point3i(pending.size() + (dirty ? 1 : 0), labelsDirty ? 1 : 0, layersDirty ? 1 : 0);
    }

    /** The number of changes since the count was last taken ({@link #updateWeight()}). */
    public synchronized int getWeight() {
        return weight;
    }

    /** Takes the count of changes: it starts again from 0. */
    public synchronized void updateWeight() {
        weight = 0;
        // Also marks the applied layers as taken.
        layersDirty = false;
    }

    /**
     * What the layer shows, as text: its name and number of objects, and as asked the number selected, the number
     * hovered, the number labelled and the layers applied. Null when the layer shows nothing.
     */
    public synchronized String describe(boolean withSelection, boolean withHover, boolean withLabels, boolean withLayers) {
        // With no nodes a text is given only when the layers are asked for.
        if (meshes.isEmpty() && !withLayers) {
            return null;
        }
        StringBuilder text = new StringBuilder();
        // A layer without a config starts with ": ", for example ": 3 objects, 1 selected
        // (hidden)".
        text.append(config != null ? config.getName() : "").append(": ").append(meshes.size()).append(" objects");
        if (withSelection) {
            text.append(", ").append(selection.size()).append(" selected");
        }
        if (withHover) {
            text.append(", ").append(hovered.size()).append(" hovered");
        }
        if (withLabels) {
            text.append(", ").append(labels.size()).append(" labelled");
        }
        if (withLayers) {
            text.append(", ").append(layers.size()).append(" layers");
        }
        if (!isVisible()) {
            text.append(" (hidden)");
        }
        return text.toString();
    }

    @Override
    public String toString() {
        // A layer without nodes is shown as its config.
        return describe(false, false, false, false) != null ? describe(false, false, false, false) : String.valueOf(config);
    }

}
