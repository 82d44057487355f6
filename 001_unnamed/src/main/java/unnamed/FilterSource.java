package unnamed;

/**
 * A filtered view of a point data set (palette): the data set it shows, the region or transform that bounds it,
 * whether the filter is on, and its name. Selected in trees through its owner's locator like the data set itself.
 */
public class FilterSource implements Bindable {

    private final Palette2 palette;
    private final Object region;
    private boolean enabled;
    private String name;
    /** The isolation filters added to the source, by what they isolate. */
    private final java.util.Map<SceneTarget, app.effect.IsolationNode> isolations =
            java.util.Collections.synchronizedMap(new java.util.LinkedHashMap<>());

    /** A filter over the whole data set, on. */
    public FilterSource(Palette2 palette, String name) {
        // With no region, predicateFor applies only the isolation filters.
        this(palette, null, true, name);
    }

    /**
     * @param palette the data set the filter shows
     * @param region  what bounds the filter (a transform or a box); null for the whole data set
     * @param enabled whether the filter is on
     * @param name    the name shown for the filter
     */
    public FilterSource(Palette2 palette, Object region, boolean enabled, String name) {
        this.palette = palette;
        this.region = region;
        this.enabled = enabled;
        this.name = name;
    }

    public Palette2 getPalette() {
        return palette;
    }

    public Object getRegion() {
        return region;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /** The document the filtered data set belongs to; null without data set. */
    public Geometry2 getGeometry() {
        return palette != null ? palette.getGeometry() : null;
    }

    /**
     * The points of the data set inside the entity (as an isolation of it keeps them) that pass this source's
     * filter, each made by the factory from the stored point; empty without data set or entity.
     */
    public <T> java.util.List<T> collect(Entity2 region,
            java.util.function.Function<? super PositionedColor, ? extends T> factory) {
        java.util.List<T> points = new java.util.ArrayList<>();
        DataNode2 root = palette != null ? palette.getRootNode() : null;
        // A missing root or a missing entity gives an empty list.
        if (root == null || region == null) {
            return points;
        }
        app.effect.IsolationNode query = new app.effect.IsolationNode(region);
        java.util.function.Predicate<PositionedColor> inside = query.getFilter();
        java.util.function.Predicate<PositionedColor> filter = predicateFor(root);
        java.util.Set<BaseNode2> nodes = new java.util.LinkedHashSet<>();
        // The linked set keeps nodes in the order found and drops repeats, so no node's points are
        // added twice.
        root.collectInto(query, 0, -1, nodes);
        for (BaseNode2 node : nodes) {
            if (node instanceof DataNode2 data) {
                data.forEachLevel(point -> {
                    // A null predicate puts no limit on that side.
                    if ((inside == null || inside.test(point)) && (filter == null || filter.test(point))) {
                        points.add(factory.apply(point));
                    }
                }, 1, false);
            }
        }
        return points;
    }

    /**
     * The test the points of the node must pass to belong to this source: none (null) when the source has no
     * region, no point when it is disabled, else the points in its region.
     */
    @SuppressWarnings("unchecked")
    public java.util.function.Predicate<PositionedColor> predicateFor(DataNode2 node) {
        // Checked first, so a disabled source ignores both its region and its isolation filters.
        if (!enabled) {
            return app.effect.SelectionFilter.MATCH_NONE;
        }
        java.util.function.Predicate<PositionedColor> base;
        // An element gives its own filter, a predicate region is used as it is, and any other
        // region, such as a transform, adds no test.
        if (region instanceof SceneElement element) {
            base = element.getFilter();
        } else {
            base = region instanceof java.util.function.Predicate<?> predicate ? (java.util.function.Predicate<PositionedColor>) predicate : null;
        }
        // Isolation filters are joined with AND in the order they were added; getFilters works on
        // a copy, so the map may change meanwhile.
        for (SceneElement isolation : getFilters()) {
            java.util.function.Predicate<PositionedColor> filter = isolation.getFilter();
            if (filter != null) {
                base = base == null ? filter : base.and(filter);
            }
        }
        // Null only when neither the region nor any isolation gives a filter.
        return base;
    }

    /**
     * Adds an isolation filter: only the points the target holds pass (or, with {@link app.effect.IsolationMode#EXCLUDE},
     * only those it does not), the target being placed in the frame; a filter added before for the target is replaced.
     */
    public void addFilter(SceneTarget target, Projector3 frame, app.effect.IsolationMode mode, float radius) {
        // Keyed by target: a second call replaces the first filter but keeps its place in the
        // order.
        isolations.put(target, new app.effect.IsolationNode(target, frame, mode, radius));
    }

    /**
     * Applies the boundary mode to the target: NONE removes its isolation filter, ISOLATE and EXCLUDE set one in the
     * target's own frame. False without target.
     */
    public boolean apply(Entity2 target, BoundaryMode mode) {
        if (target == null) {
            return false;
        }
        // A null mode is treated like NONE and still counts as success.
        if (mode == null || mode == BoundaryMode.NONE) {
            removeFilter(target);
            return true;
        }
        // Every mode other than EXCLUDE isolates.
        isolations.put(target, new app.effect.IsolationNode(target,
                mode == BoundaryMode.EXCLUDE ? app.effect.IsolationMode.EXCLUDE : app.effect.IsolationMode.ISOLATE));
        return true;
    }

    /** Removes the isolation filter of the target; false if it had none. */
    public boolean removeFilter(SceneTarget target) {
        // Uses the same key as addFilter and both apply methods, so a filter added any of those
        // ways can be removed here.
        return isolations.remove(target) != null;
    }

    /** The isolation filters of the source, in the order they were added. */
    public java.util.List<SceneElement> getFilters() {
        // The copy is taken under the map's own lock, because iterating a synchronized map needs
        // the caller to hold it.
        synchronized (isolations) {
            return new java.util.ArrayList<>(isolations.values());
        }
    }

    /** The data set the source filters, whose cells can be queried by region. */
    public Palette2 getTree() {
        return palette;
    }

    /** The frame of the data set's points: its layer. */
    public Projector3 getProjector() {
        // The same as getOwner: the data set's layer, null without a data set.
        return getOwner();
    }

    public Geometry2 getOwner() {
        return palette != null ? palette.getLayer() : null;
    }

    /** Shows a node of the filtered data set in the target group: its shape and its extra group. */
    public void attach(PointCloudNode node, org.jogamp.java3d.BranchGroup extra, ManagedBranchGroup target) {
        // A null target group makes this do nothing.
        if (target != null) {
            target.addNode(node, extra);
        }
    }

    /** Takes a node of the filtered data set out of the target group again: its shape and its extra group. */
    public void detach(PointCloudNode node, org.jogamp.java3d.BranchGroup extra, ManagedBranchGroup target) {
        if (target != null) {
            target.removeNode(node, extra);
        }
    }

    @Override
    public String toString() {
        // Falls back to the data set's text, which is "null" when there is no data set.
        return name != null ? name : String.valueOf(palette);
    }


    /**
     * The selector for the points of this source: the given one, placed by the source's transform when its region is
     * a transform (see {@link Pickable#withTransform}); null without selector.
     */
    public Pickable createSelector(Pickable selector) {
        if (selector == null) {
            return null;
        }
        // Only a transform region changes the selector; any other region passes it through
        // unchanged.
        return region instanceof geometry.Matrix4dExt transform ? selector.withTransform(getProjector(), transform)
                : selector;
    }


    /** Adds an isolation filter for the target in its own frame, in the given mode; false without target or mode. */
    public boolean apply(Entity2 target, app.effect.IsolationMode mode) {
        if (target == null || mode == null) {
            return false;
        }
        // Replaces any filter already held for the target, as addFilter does.
        isolations.put(target, new app.effect.IsolationNode(target, mode));
        return true;
    }

    /** The transform that places the filter, when its region is one; else null. */
    public geometry.Matrix4dExt getTransform() {
        return region instanceof geometry.Matrix4dExt transform ? transform : null;
    }

    /** The frame the filter's effect is placed in: the scene of its region element, else the data set's frame. */
    public Projector3 getEffectProjector() {
        // An element with no scene also falls back to the data set's frame.
        if (region instanceof SceneElement element && element.getScene() != null) {
            return element.getScene();
        }
        return getProjector();
    }

    /** The data set's root node; null without data set. */
    public DataNode2 getData() {
        return palette != null ? palette.getRootNode() : null;
    }

    /**
     * Runs the visitor over the data nodes of the data set, from the root down; the children of a node are visited
     * only while the visitor accepts it. {@link LoadStatus#PROJECTION} without data set or root.
     */
    public LoadStatus project(java.util.function.Predicate<DataNode2> visitor) {
        // A null visitor also gives PROJECTION.
        if (palette == null || palette.getRoot() == null || visitor == null) {
            return LoadStatus.PROJECTION;
        }
        // Nodes that are not data nodes are always accepted, so their children are still reached.
        palette.traverse(palette.getRoot(), node -> !(node instanceof DataNode2 data) || visitor.test(data),
                new IntRange(0, Integer.MAX_VALUE), false);
        return LoadStatus.SUCCESS;
    }
}
