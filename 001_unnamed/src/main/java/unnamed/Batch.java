package unnamed;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javafx.util.Pair;

import org.jogamp.java3d.BranchGroup;
import org.jogamp.java3d.Group;

/**
 * The part of the scene that shows one geometry (one point cloud) in a scene manager's canvas: a
 * detachable branch group holding one tagged group per rendered node of the geometry's index.
 * Nodes are added and removed in batches: {@link #addNode} and {@link #removeNodes} collect the
 * changes, {@link #applyChanges()} puts them into the scene graph.
 */
public class Batch {

    private final Geometry2 geometry;
    private final SceneManager manager;
    private final BranchGroup branchGroup;

    /** The nodes shown (or about to be), each with the group that shows it. */
    private final Map<Entity2, TaggedBranchGroup> rendered = new LinkedHashMap<>();

    /**
     * A group is never in both lists: removing a node whose group is still pending for addition
     * just drops it from the additions.
     */
    private final List<TaggedBranchGroup> pendingAdditions = new ArrayList<>();
    private final List<TaggedBranchGroup> pendingRemovals = new ArrayList<>();

    /**
     * Only pick() reads this flag; setVisible does not touch the scene graph.
     */
    private boolean visible = true;

    /** Points added, points removed and nodes changed since the last {@link #resetCounts()}. */
    private final org.jogamp.vecmath.Point3i counts = new org.jogamp.vecmath.Point3i();

    /** The item changes handed to the batch and not shown yet. */
    private final List<ItemChange> changes = new ArrayList<>();

    /** Set when every node's group must be built again at the next {@link #update()}. */
    private boolean dirty;

    /** The gizmos drawn over the geometry, each with the group that shows it (null until built). */
    private final Map<AbstractGizmo, BranchGroup> gizmos = new LinkedHashMap<>();

    /** The nodes shown as primary and as secondary results (of a search or a selection). */
    private final java.util.Set<Entity2> primaryHighlights = new java.util.LinkedHashSet<>();
    private final java.util.Set<Entity2> secondaryHighlights = new java.util.LinkedHashSet<>();

    public Batch(Geometry2 geometry, SceneManager manager) {
        this.geometry = geometry;
        this.manager = manager;
        this.branchGroup = new BranchGroup();
        // Java 3D refuses to change a live graph without these capabilities: detaching this group,
        // and reading, removing or adding its children.
        this.branchGroup.setCapability(BranchGroup.ALLOW_DETACH);
        this.branchGroup.setCapability(Group.ALLOW_CHILDREN_READ);
        this.branchGroup.setCapability(Group.ALLOW_CHILDREN_WRITE);
        this.branchGroup.setCapability(Group.ALLOW_CHILDREN_EXTEND);
        // The geometry rides as user data, as each node group carries its node and each gizmo
        // group its gizmo.
        this.branchGroup.setUserData(geometry);
    }

    public Geometry2 getGeometry() {
        return geometry;
    }

    public SceneManager getManager() {
        return manager;
    }

    /** The transform from the batch's local coordinates (its geometry's) to the world's. */
    public geometry.Matrix4dExt getMatrix() {
        return App.relativeTransform(geometry, null);
    }

    /** The scene whose frame places the batch's local coordinates in the world: the batch's geometry. */
    public Projector3 getTransform() {
        return geometry;
    }

    /** The group this batch adds to the scene. */
    public BranchGroup getBranchGroup() {
        return branchGroup;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    /** The rendered nodes with their groups (a copy). */
    public synchronized Map<Entity2, TaggedBranchGroup> getRenderedNodes() {
        return new LinkedHashMap<>(rendered);
    }

    /** Forgets the additions collected and not applied yet; the collected removals are taken out of the scene now. */
    public synchronized void clearItems() {
        // Each node has its own group, so this drops the one rendered entry that maps to the
        // group.
        for (TaggedBranchGroup group : pendingAdditions) {
            rendered.values().remove(group);
        }
        // Unlike the additions, these removals reach the scene now and are not forgotten.
        for (TaggedBranchGroup group : pendingRemovals) {
            if (group.getParent() == branchGroup) {
                branchGroup.removeChild(group);
            }
        }
        pendingAdditions.clear();
        pendingRemovals.clear();
    }

    /**
     * Makes the group that shows the node and collects it for the next {@link #applyChanges()}
     * (or applies it now when immediate). Returns the count of rendered points with the node's.
     */
    public synchronized int addNode(Entity2 node, int renderedCount, boolean immediate) {
        // A null or already rendered node gets no new group, and the count comes back unchanged.
        if (node == null || rendered.containsKey(node)) {
            return renderedCount;
        }
        TaggedBranchGroup group = new TaggedBranchGroup(node.getId());
        // Needed so that a later removeChild can detach the group from the live batch group.
        group.setCapability(BranchGroup.ALLOW_DETACH);
        group.setUserData(node);
        // Without a context the group stays empty but the node still counts as rendered; a later
        // rebuild fills it.
        Context context = manager != null ? manager.getContext() : null;
        if (context != null) {
            SceneEntry entry = node.buildGraphics(context, node);
            group.setPayload(entry);
            if (entry != null && entry.branchGroup != null) {
                group.addChild(entry.branchGroup);
            }
        }
        rendered.put(node, group);
        pendingAdditions.add(group);
        // For example, a node of 1,000 points with renderedCount 5,000 adds 1,000 to x and returns
        // 6,000.
        counts.x += node.getPointCount();
        counts.z++;
        // This applies every pending change, not only this node's.
        if (immediate) {
            applyChanges();
        }
        return renderedCount + node.getPointCount();
    }

    /**
     * Takes the nodes out of the batch, their groups collected for removal from the scene at the
     * next {@link #applyChanges()} (or now when immediate). Returns the count of their points.
     */
    public synchronized int removeNodes(List<Pair<Entity2, TaggedBranchGroup>> nodes, boolean immediate) {
        int removedPoints = 0;
        if (nodes == null) {
            return 0;
        }
        for (Pair<Entity2, TaggedBranchGroup> pair : nodes) {
            Entity2 node = pair.getKey();
            TaggedBranchGroup group = rendered.remove(node);
            // A node missing from the batch still has the group given with it taken out.
            if (group == null) {
                group = pair.getValue();
            }
            if (group == null) {
                continue;
            }
            // A group that never reached the scene is just dropped; only an applied one is queued
            // for removal.
            if (!pendingAdditions.remove(group)) {
                pendingRemovals.add(group);
            }
            if (node != null) {
                removedPoints += node.getPointCount();
                counts.y += node.getPointCount();
            }
            // A pair with a null node still counts as a changed node but adds no points.
            counts.z++;
        }
        if (immediate) {
            applyChanges();
        }
        return removedPoints;
    }

    /** Puts the collected additions into the scene graph and takes the collected removals out. */
    public synchronized void applyChanges() {
        // Removals go first. The parent checks skip groups not attached here and keep an attached
        // group from being added twice, since a node with a parent cannot be added again.
        for (TaggedBranchGroup group : pendingRemovals) {
            if (group.getParent() == branchGroup) {
                branchGroup.removeChild(group);
            }
        }
        for (TaggedBranchGroup group : pendingAdditions) {
            if (group.getParent() == null) {
                branchGroup.addChild(group);
            }
        }
        pendingRemovals.clear();
        pendingAdditions.clear();
    }

    /**
     * Shows the changes of the given items: the scene of each gizmo among them is marked to be built again, and each
     * node of the batch among them gets a new group. With immediate, the changes go into the scene graph now.
     */
    public synchronized void apply(java.util.Set<?> items, boolean immediate) {
        if (items == null) {
            return;
        }
        // Nodes are collected first and then rebuilt, so removal and re-adding do not interleave
        // with the walk over items.
        List<Pair<Entity2, TaggedBranchGroup>> stale = new ArrayList<>();
        for (Object item : items) {
            if (item instanceof AbstractGizmo) {
                ((AbstractGizmo) item).refreshScene();
            } else if (item instanceof Entity2 && rendered.containsKey(item)) {
                stale.add(new Pair<>((Entity2) item, rendered.get(item)));
            }
        }
        // Removal must come first, because addNode skips a node that is still rendered. Each
        // rebuilt node raises both x and y by its points and z by 2.
        removeNodes(stale, false);
        for (Pair<Entity2, TaggedBranchGroup> node : stale) {
            addNode(node.getKey(), 0, false);
        }
        if (immediate) {
            applyChanges();
        }
    }

    /** Takes every node out of the batch and the scene. */
    public synchronized void clear() {
        // The counts are left as they are.
        pendingAdditions.clear();
        pendingRemovals.clear();
        rendered.clear();
        // This also drops the gizmo groups, so those that were built are attached again below;
        // gizmos without a group are skipped.
        branchGroup.removeAllChildren();
        for (BranchGroup group : gizmos.values()) {
            if (group != null) {
                branchGroup.addChild(group);
            }
        }
    }

    /** Points added (x), points removed (y) and nodes changed (z) since the last {@link #resetCounts()} (a copy). */
    public synchronized org.jogamp.vecmath.Point3i getCounts() {
        return new org.jogamp.vecmath.Point3i(counts);
    }

    /** The count of node groups collected and not put into (or taken out of) the scene yet. */
    public synchronized int getPendingCount() {
        return pendingAdditions.size() + pendingRemovals.size();
    }

    public synchronized void resetCounts() {
        counts.set(0, 0, 0);
    }

    /** Marks every node's group to be built again at the next {@link #update()}. */
    public synchronized void markDirty() {
        dirty = true;
    }

    /** Keeps the item changes to show and marks the batch to be built again. */
    public synchronized void updateChanges(List<ItemChange> itemChanges) {
        if (itemChanges != null) {
            changes.addAll(itemChanges);
        }
        // The batch is marked even for a null list, unlike in applyChanges(List), which marks it
        // only for a non-empty one.
        dirty = true;
    }

    /** Shows the item changes given and the changes collected now. */
    public synchronized void applyChanges(List<ItemChange> itemChanges) {
        if (itemChanges != null && !itemChanges.isEmpty()) {
            changes.addAll(itemChanges);
            dirty = true;
        }
        update();
    }

    /** Builds the groups again when the batch is marked, then puts the collected changes into the scene. */
    public synchronized void update() {
        if (dirty) {
            // The flag is cleared first. The collected changes are dropped unread, and redraw
            // rebuilds every node and applies what is pending.
            dirty = false;
            changes.clear();
            redraw();
            return;
        }
        applyChanges();
    }

    /** Builds the group of every rendered node again and puts them into the scene now. */
    public synchronized void redraw() {
        // The copy is needed because apply removes and re-adds entries of rendered. Since every
        // node is re-added in the same order, the order of rendered is kept.
        apply(new java.util.LinkedHashSet<>(rendered.keySet()), true);
    }

    /** Puts the collected changes into the scene now. */
    public synchronized void refresh() {
        applyChanges();
    }

    /** Takes every node out of the scene and adds them again, each with a new group. */
    public synchronized void reload() {
        // The copy is taken before clear() empties rendered. The counts gain each node's points
        // again, and nothing is subtracted.
        List<Entity2> nodes = new ArrayList<>(rendered.keySet());
        clear();
        for (Entity2 node : nodes) {
            addNode(node, 0, false);
        }
        applyChanges();
    }

    /** The gizmos of the batch with their groups (a copy). */
    public synchronized Map<AbstractGizmo, BranchGroup> getGizmos() {
        return new LinkedHashMap<>(gizmos);
    }

    /**
     * Builds the gizmo's group again (adding the gizmo to the batch when new) and puts it into the scene; a deleted
     * gizmo is taken out instead. With immediate, the collected node changes go into the scene too.
     */
    public synchronized void updateGizmo(AbstractGizmo gizmo, ChangeType type, boolean immediate, UpdateOption option) {
        if (gizmo == null) {
            return;
        }
        // A deletion, whether given by the type or found on the gizmo, takes the gizmo out instead
        // of rebuilding it.
        if (type == ChangeType.ITEM_DELETED || gizmo.isDeleted()) {
            remove(gizmo);
            return;
        }
        // The old group is detached now rather than queued.
        BranchGroup old = gizmos.get(gizmo);
        if (old != null && old.getParent() == branchGroup) {
            branchGroup.removeChild(old);
        }
        gizmo.refreshScene();
        Context context = manager != null ? manager.getContext() : null;
        // Without a context the gizmo is still kept, with a null group; clear(), remove() and the
        // parent checks allow for that.
        BranchGroup group = context != null ? gizmo.createSceneGraph(context) : null;
        if (group != null) {
            group.setCapability(BranchGroup.ALLOW_DETACH);
            group.setUserData(gizmo);
            branchGroup.addChild(group);
        }
        // For a gizmo already present, put keeps its place in the order, and pickAt depends on
        // that order.
        gizmos.put(gizmo, group);
        if (immediate) {
            applyChanges();
        }
    }

    /** Builds the gizmo's group again so that its label shows its current name and values. */
    public void updateLabel(AbstractGizmo gizmo) {
        // Both the label and the overlay take the full rebuild of the gizmo's group.
        updateGizmo(gizmo, null, false, null);
    }

    /** Builds the gizmo's group again so that its overlay follows the gizmo. */
    public void updateOverlay(AbstractGizmo gizmo) {
        updateGizmo(gizmo, null, false, null);
    }

    /** Builds the groups of the given gizmos again. */
    public synchronized void refreshGizmos(java.util.Set<AbstractGizmo> changed, boolean immediate) {
        if (changed == null) {
            return;
        }
        for (AbstractGizmo gizmo : changed) {
            // Each gizmo is rebuilt without flushing, and the pending changes are applied once at
            // the end.
            updateGizmo(gizmo, null, false, null);
        }
        if (immediate) {
            applyChanges();
        }
    }

    /** Takes the gizmo and its group out of the batch and the scene; false when it wasn't in the batch. */
    public synchronized boolean remove(AbstractGizmo gizmo) {
        // containsKey is used because a gizmo may map to a null group.
        if (gizmo == null || !gizmos.containsKey(gizmo)) {
            return false;
        }
        BranchGroup group = gizmos.remove(gizmo);
        if (group != null && group.getParent() == branchGroup) {
            branchGroup.removeChild(group);
        }
        return true;
    }

    /** Marks the given gizmos selected and the others not; with rebuild, their groups are built again. */
    public synchronized void setSelection(java.util.Set<AbstractGizmo> selected, boolean rebuild) {
        // The keys are copied because updateGizmo removes deleted gizmos from the map during the
        // loop.
        for (AbstractGizmo gizmo : new ArrayList<>(gizmos.keySet())) {
            boolean isSelected = selected != null && selected.contains(gizmo);
            // Only gizmos whose selection changes are rebuilt.
            if (gizmo.isSelected() != isSelected) {
                gizmo.setSelected(isSelected);
                if (rebuild) {
                    updateGizmo(gizmo, null, false, null);
                }
            }
        }
    }

    /** Draws the visible gizmos of the batch. */
    public synchronized void paint(java.awt.Graphics2D graphics) {
        Context context = manager != null ? manager.getContext() : null;
        if (context == null) {
            return;
        }
        for (AbstractGizmo gizmo : gizmos.keySet()) {
            if (gizmo.isVisible() && !gizmo.isDeleted()) {
                gizmo.paint(context, graphics);
            }
        }
    }

    /** The bounds of the batch's gizmos (of the visible ones only when visibleOnly). */
    public synchronized BoundingBox2 getBounds(boolean visibleOnly) {
        BoundingBox2 bounds = new BoundingBox2();
        for (AbstractGizmo gizmo : gizmos.keySet()) {
            if (gizmo.isDeleted() || (visibleOnly && !gizmo.isVisible())) {
                continue;
            }
            BoundingBox2 gizmoBounds = gizmo.getBounds();
            if (BoundingBox2.isValid(gizmoBounds)) {
                bounds.union(gizmoBounds);
            }
        }
        return bounds;
    }

    public BoundingBox2 computeBounds(boolean visibleOnly) {
        return getBounds(visibleOnly);
    }

    /** Ends a run of changes: builds what was marked and puts the collected changes into the scene. */
    public void finish() {
        update();
    }

    /** Builds the group of every gizmo again and puts the collected changes into the scene. */
    public synchronized void refreshDisplay() {
        refreshGizmos(new java.util.LinkedHashSet<>(gizmos.keySet()), true);
    }

    /**
     * Highlights the given nodes as primary and secondary results: the groups of the rendered nodes that enter or
     * leave the highlights are built again.
     */
    public synchronized void highlight(List<Entity2> primary, List<Entity2> secondary) {
        // The old highlights are gathered before the sets are replaced, so nodes leaving a
        // highlight get rebuilt as well as those entering one. The sets hold their new contents
        // before apply runs.
        java.util.Set<Entity2> changed = new java.util.LinkedHashSet<>(primaryHighlights);
        changed.addAll(secondaryHighlights);
        primaryHighlights.clear();
        secondaryHighlights.clear();
        if (primary != null) {
            primaryHighlights.addAll(primary);
        }
        if (secondary != null) {
            secondaryHighlights.addAll(secondary);
        }
        changed.addAll(primaryHighlights);
        changed.addAll(secondaryHighlights);
        // Highlights of nodes that are not rendered are kept in the sets but not rebuilt.
        changed.retainAll(rendered.keySet());
        apply(changed, true);
    }

    public synchronized boolean isPrimaryHighlight(Entity2 node) {
        return primaryHighlights.contains(node);
    }

    public synchronized boolean isSecondaryHighlight(Entity2 node) {
        return secondaryHighlights.contains(node);
    }

    /**
     * A line on the batch's state: its geometry, with the rendered nodes, the pending changes, the gizmos and the
     * counts since the last reset as asked.
     */
    public synchronized String describe(boolean withNodes, boolean withPending, boolean withGizmos, boolean withCounts) {
        StringBuilder text = new StringBuilder(geometry != null ? String.valueOf(geometry.getName()) : "");
        if (withNodes) {
            text.append(" nodes=").append(rendered.size());
        }
        if (withPending) {
            text.append(" pending=+").append(pendingAdditions.size()).append("/-").append(pendingRemovals.size());
        }
        if (withGizmos) {
            text.append(" gizmos=").append(gizmos.size());
        }
        if (withCounts) {
            text.append(" added=").append(counts.x).append(" removed=").append(counts.y)
                    .append(" changed=").append(counts.z);
        }
        return text.toString();
    }

    /** How far from a gizmo's handle, in pixels, a click still picks it. */
    public static final double PICK_TOLERANCE = 5.0;

    /** The topmost visible gizmo with a handle at the screen point, or null. */
    public synchronized AbstractGizmo pickAt(int x, int y) {
        Context context = manager != null ? manager.getContext() : null;
        if (context == null) {
            return null;
        }
        List<AbstractGizmo> order = new ArrayList<>(gizmos.keySet());
        // Gizmos added later come later in the map, so the walk goes from last to first to find
        // the topmost one.
        for (int i = order.size() - 1; i >= 0; i--) {
            AbstractGizmo gizmo = order.get(i);
            // A negative result from pickHandle means no handle is within the tolerance.
            if (gizmo.isVisible() && !gizmo.isDeleted() && gizmo.pickHandle(x, y, context, null, PICK_TOLERANCE) >= 0) {
                return gizmo;
            }
        }
        return null;
    }


    /**
     * Highlights the entities of the picked model (a node's and its descendants', or the entity itself) as the
     * primary result; false when none of them is rendered in this batch.
     */
    public synchronized boolean applyPick(ActiveModel model) {
        List<Entity2> picked = FileNode.getEntities(model);
        // A copy is passed because highlight clears secondaryHighlights before it reads the list.
        highlight(picked, new ArrayList<>(secondaryHighlights));
        // The highlight is applied even when the result is false.
        for (Entity2 entity : picked) {
            if (rendered.containsKey(entity)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Switches highlights off: the primary ones (with primary), the secondary ones (with secondary), and the
     * selection marks of the gizmos (with markers).
     */
    public synchronized void resetSwitches(boolean primary, boolean markers, boolean secondary) {
        // Copies are passed for the same reason as in applyPick; a null list clears that kind of
        // highlight.
        highlight(primary ? null : new ArrayList<>(primaryHighlights),
                secondary ? null : new ArrayList<>(secondaryHighlights));
        if (markers) {
            setSelection(java.util.Collections.emptySet(), true);
        }
    }


    /**
     * Highlights as the primary result the rendered nodes at the given places of the batch's nodes (in the order they
     * were rendered); places out of range are skipped.
     */
    public synchronized void applyIndices(List<Integer> indices) {
        List<Entity2> nodes = new ArrayList<>(rendered.keySet());
        List<Entity2> chosen = new ArrayList<>();
        if (indices != null) {
            for (Integer index : indices) {
                // Indices follow the order in which nodes were rendered, and repeats are skipped.
                // With [a, b, c] rendered, the indices [2, 5, 2, -1] choose [c].
                if (index != null && index >= 0 && index < nodes.size() && !chosen.contains(nodes.get(index))) {
                    chosen.add(nodes.get(index));
                }
            }
        }
        highlight(chosen, new ArrayList<>(secondaryHighlights));
    }


    /**
     * The nearest rendered node that the ray of the snapshot meets (its point and direction, taken into the batch's
     * coordinates): a pick at the hit point, in the batch's coordinates, with the node as its target. Null when the
     * batch is hidden, the snapshot has no ray or the ray meets no node.
     */
    public synchronized PickResult2 pick(ParticleSnapshot snapshot) {
        if (!visible || snapshot == null || snapshot.state == null || snapshot.state.targetPoint == null
                || snapshot.state.targetNode == null) {
            return null;
        }
        // The ray starts at targetPoint and runs along targetNode, both taken into the batch's
        // coordinates, so the hit distances are local ones.
        geometry.Point3dExt origin = App.toLocal(snapshot.state.targetPoint, null, geometry);
        geometry.Vector3Ext direction = App.toLocal(snapshot.state.targetNode, null, geometry);
        PickResult2 best = null;
        double bestDistance = Double.POSITIVE_INFINITY;
        for (Entity2 node : rendered.keySet()) {
            PrimitiveSink hit = node.intersect(origin, direction, Double.POSITIVE_INFINITY);
            if (hit == null || hit.getPosition() == null) {
                continue;
            }
            double distance = hit.getPosition().distance(origin);
            // The strict comparison means that on a tie, the node rendered earlier wins.
            if (distance < bestDistance) {
                bestDistance = distance;
                best = new PickResult2(hit);
                best.setTarget(node, PickSource.ITEM);
            }
        }
        return best;
    }

    /** The rendered nodes that are pick groups (the records of picked objects). */
    public synchronized java.util.Set<PickGroup> getRecords() {
        java.util.Set<PickGroup> records = new java.util.LinkedHashSet<>();
        for (Entity2 node : rendered.keySet()) {
            if (node instanceof PickGroup) {
                records.add((PickGroup) node);
            }
        }
        return records;
    }


    /** The transform of the group being moved, while a move runs (see {@link #beginTransform}); null otherwise. */
    private geometry.Matrix4dExt movingTransform;

    /** A move of the batch's group starts at the transform. */
    public synchronized void beginTransform(geometry.Matrix4dExt transform) {
        movingTransform = transform != null ? new geometry.Matrix4dExt(transform) : null;
    }

    /** The group moved on to the transform: the rendered nodes are shown again where they are now. */
    public synchronized void updateTransform(geometry.Matrix4dExt transform, EventContext2 event) {
        if (transform != null) {
            movingTransform = new geometry.Matrix4dExt(transform);
        }
        // Each step of a move rebuilds every node's group and applies the result now.
        redraw();
    }

    /** The move ends at the transform. */
    public synchronized void endTransform(geometry.Matrix4dExt transform) {
        // The final transform is not used; only the moving state ends.
        movingTransform = null;
    }

    /** True while a move of the batch's group runs. */
    public synchronized boolean isTransforming() {
        return movingTransform != null;
    }

    /** The group took the transform for good: every node's group is built again and put into the scene. */
    public synchronized void applyTransform(geometry.Matrix4dExt transform) {
        // This goes through redraw and drops the collected item changes.
        markDirty();
        update();
    }


    /** The filters of the sources shown through the batch, in the order they were added. */
    private final List<FilterSource> filters = new ArrayList<>();

    /** Adds the filter (once) and marks the nodes to be built again; with immediate, they are rebuilt now. */
    public synchronized void add(FilterSource filter, boolean immediate) {
        if (filter == null || filters.contains(filter)) {
            return;
        }
        filters.add(filter);
        markDirty();
        if (immediate) {
            update();
        }
    }

    /** The filters added to the batch (a copy). */
    public synchronized List<FilterSource> getFilters() {
        return new ArrayList<>(filters);
    }


    /** The part of the batch that shows the source's points; null when the source was not added to the batch. */
    public synchronized ItemPart getPart(FilterSource source) {
        // Each call builds a new ItemPart.
        return source != null && filters.contains(source) ? new ItemPart(this, source) : null;
    }
}
