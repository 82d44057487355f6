package unnamed;

import java.util.Date;

/**
 * An object of the scene the user works on: its identity and dates, where it is shown (top view,
 * point-of-view windows, 3D view), how it is drawn, and its selection, lock and change state.
 */
public interface ActiveModel {

    String getModelId();

    String getName();

    String getModelName();

    /** The name of the kind of object, as shown to the user. */
    String getTypeName();

    /** The label, or with {@code orName} the name when there is no label. */
    String getLabel(boolean orName);

    /** The label, or the name when there is no label. */
    default String getLabel() {
        return getLabel(true);
    }

    default String getDisplayName() {
        // The same as getLabel(true).
        return getLabel(true);
    }

    Date getCreatedDate();

    Date getModifiedDate();

    boolean isActive();

    void activate();

    boolean isLocked();

    boolean isSelectable();

    boolean isSelected();

    void setSelected(boolean selected);

    /** Marks the object as part of the selection being built, without telling the listeners. */
    void markSelected();

    void markDeselected();

    boolean isMarkedSelected();

    boolean isModified();

    /** Takes the changes as saved and tells the listeners. */
    void commitChanges();

    /** Tells the listeners that the object changed. */
    void fireChanged();

    /** Sets how the object is drawn; with {@code enable} false the mode is dropped. */
    void setDrawMode(DrawMode mode, boolean enable, boolean notify);

    void setVisibleInTopView(boolean visible, boolean notify);

    void setVisibleInPov(boolean visible, boolean notify);

    void setVisibleIn3D(boolean visible, boolean notify);

    default void setVisibleEverywhere(boolean visible, boolean notify) {
        // Only the last call notifies, so the listeners are told once for all three views.
        setVisibleInTopView(visible, false);
        setVisibleInPov(visible, false);
        setVisibleIn3D(visible, notify);
    }

    /** {@code true} if the object is shown in views of the type. */
    boolean matchesView(ViewType type);

    /** {@code true} if the object is shown in the view; every object counts as shown without a view. */
    default boolean isVisibleIn(AppContext view) {
        // A null view counts as showing every object.
        return view == null || matchesView(view.getViewType());
    }

    /** The document the object belongs to. */
    Geometry2 getDocument();

    /** The object's number, unique in its document. */
    long getId();

    /** The object's kind, as {@link #getTypeName()}. */
    default String getType() {
        return getTypeName();
    }

    /** The object's transform, as {@link #getPlacement()}. */
    default geometry.Transform getTransform() {
        return getPlacement();
    }

    /** Key under which a configuration of the object keeps its transform. */
    String TRANSFORM_KEY = "transform";

    /**
     * A snapshot of the object's configuration, to compare with later states: its transform, under
     * {@link #TRANSFORM_KEY}, when it has one.
     */
    default ConfigMap getConfig() {
        ConfigMap config = new ConfigMap();
        geometry.Transform transform = getTransform();
        if (transform != null) {
            // Stored as a new Transform, so later changes to the object's transform don't alter
            // the snapshot.
            config.put(TRANSFORM_KEY, new geometry.Transform(transform));
        }
        return config;
    }

    /** The transform the configuration keeps for the object; its current transform when it keeps none. */
    default geometry.Transform transformFrom(ConfigMap config) {
        Object kept = config != null ? config.get(TRANSFORM_KEY) : null;
        // Both float and double matrices are accepted. Any other value falls back to the current
        // transform.
        if (kept instanceof org.jogamp.vecmath.Matrix4f matrix) {
            return new geometry.Transform(matrix);
        }
        if (kept instanceof org.jogamp.vecmath.Matrix4d matrix) {
            return new geometry.Transform(matrix);
        }
        geometry.Transform current = getTransform();
        // Never returns null. An object without a transform gets a new Transform.
        return current != null ? new geometry.Transform(current) : new geometry.Transform();
    }

    /** The frame of the document the object belongs to (its active view); null for the world frame. */
    default Projector3 getProjection() {
        Geometry2 document = getDocument();
        Locator2 locator = document != null ? document.getLocator() : null;
        // Null when there is no document, locator or projector.
        return locator != null ? locator.getProjector() : null;
    }

    /** Where the object is placed: its local-to-world transform; null for an object that is not placed. */
    default geometry.Transform getPlacement() {
        return null;
    }

    /** The extent of the object in its document; null for an object without an extent of its own. */
    default BoundingBox2 getBounds() {
        return null;
    }

    /** The object shown as selected when this one is: itself, unless it stands for another. */
    default ActiveModel getTarget() {
        return this;
    }

    // picking and editing of the object's points in the views; an object without points of its own to pick keeps
    // these defaults: no point is chosen or hovered, and a pick on it is not taken

    /** {@code true} if the object is shown in the view of the application context. */
    default boolean matchesContext(AppContext context) {
        return isVisibleIn(context);
    }

    /** {@code true} if the object can be picked while the scan position is the active one (none: any object). */
    default boolean matchesLayer(Entity layer) {
        // With no layer every object passes. Otherwise the layer must be unlocked.
        return layer == null || !layer.isLocked();
    }

    /** {@code true} if the object's points are picked in space along the view ray rather than on the screen. */
    default boolean isSpatial() {
        return false;
    }

    /** How near the view ray must pass a point of the object, in world units, to hit it. */
    default double getHitDistance() {
        BoundingBox2 bounds = getBounds();
        if (bounds == null) {
            return 0.0;
        }
        double x = bounds.getSizeX(), y = bounds.getSizeY(), z = bounds.getSizeZ();
        // One hundredth of the box diagonal: a 3 by 4 by 0 box gives 5 / 100 = 0.05. Without
        // bounds it is 0.
        return Math.sqrt(x * x + y * y + z * z) / 100.0;
    }

    /** The index of the object's chosen point, -1 when none is chosen. */
    default int getPrimaryIndex() {
        return -1;
    }

    /** The index of the object's point hovered in the view, -1 when none is. */
    default int indexAt(org.jogamp.java3d.Canvas3D view) {
        return -1;
    }

    /** The object's point of the index, in the world; null when there is no such point. */
    default geometry.Point3dExt getPointAt(int index) {
        return null;
    }

    /** The pixel of the view the object's point of the index is seen at; null when there is no such point. */
    default geometry.Point2iExt screenPointAt(int index, Context view) {
        geometry.Point3dExt point = getPointAt(index);
        // Null when there is no point or no view.
        if (point == null || view == null) {
            return null;
        }
        geometry.Screen2 pixel = view.toScreenPoint(point);
        return new geometry.Point2iExt(pixel.x, pixel.y);
    }

    /** Tells the listeners that the object changed in the way given, rebuilding its graphics when asked. */
    default void notifyChange(ChangeType type, boolean rebuild) {
        // The default ignores both the type and the rebuild request.
        fireChanged();
    }

    /** {@code true} if the views showing the object are to be drawn again. */
    default boolean needsRefresh() {
        return isModified();
    }

    /** {@code true} if the dimension overlay works on another object than this one, so a pick is not this one's. */
    default boolean isStaleFor(DimensionOverlay overlay, Context view) {
        // Stale only when the overlay has a panel and that panel is another object. A null overlay
        // or panel is never stale.
        return overlay != null && overlay.getPanel() != null && overlay.getPanel() != this;
    }

    /**
     * Takes a pick at the pixel (x, y) of the view, at the world point when one was picked; {@code true} if the
     * object took it. An object without points to edit takes none.
     */
    default boolean applyPick(boolean inner, Context view, KeyAction key, int x, int y, geometry.Point3dExt pick,
            boolean hadPick, boolean over) {
        return false;
    }

    /** Hands the object what the pointer hovers; an object without points to hover has no use for it. */
    default void setSecondaryTarget(PickCriteria target) {
    }

    /** Takes the hovered target as the chosen one; {@code true} if the chosen point changed. */
    default boolean notifyChangedSelection() {
        return false;
    }

    /** Drops a chosen point that overrides the object's own; an object without points has none. */
    default void clearOverride() {
    }

    // the zones of the object's handles under the pointer (-1 for none); an object without handles has no zones

    /** The zone drawn around the object that the pixel (x, y) is in, -1 for none. */
    default int getVisualZone(int x, int y, Context view, geometry.Point3dExt pointer, double tolerance) {
        return -1;
    }

    /** The zone inside the object's outline that the pixel (x, y) is in, -1 for none. */
    default int getInternalZone(int x, int y, Context view, geometry.Point3dExt pointer, double tolerance) {
        return -1;
    }

    /** The zone outside the object's outline that the pixel (x, y) is in, -1 for none. */
    default int getExternalZone(int x, int y, Context view, geometry.Point3dExt pointer, double tolerance) {
        return -1;
    }

    /** The zone of the object's top or bottom that the pixel (x, y) is in, seen along the view, -1 for none. */
    default int getTbZone(int x, int y, MapViewController viewController, Context view, geometry.Point3dExt pointer,
            geometry.Vector3Ext viewDirection, double tolerance) {
        return -1;
    }

    // the edit tools (move and turn handles) on the object

    /** {@code true} if the edit tool may change the object in the mode in the view: it is active and not locked. */
    default boolean canEdit(TransformMode mode, Context view) {
        // A null mode is never editable.
        return mode != null && isActive() && !isLocked();
    }

    /** {@code true} if the edit tool's handles follow the object's own placement rather than the view's frame. */
    default boolean hasFrame(Context view) {
        return getPlacement() != null;
    }

    /** Where the edit tool's handles sit: the centre of the object's extent; null without an extent. */
    default geometry.Point3fExt getAnchor() {
        BoundingBox2 bounds = getBounds();
        // The centre is converted to a float point.
        return BoundingBox2.isValid(bounds) ? new geometry.Point3fExt(bounds.getCenter()) : null;
    }

    /**
     * {@code true} if the edit tool shows the part (0: the x handle, 1: the y handle, 2: the z handle) for the object
     * in the mode; every part of a known mode is shown unless the object says otherwise.
     */
    default boolean showsPart(TransformMode mode, int part, Context view) {
        // Parts outside 0 to 2 are never shown.
        return mode != null && part >= 0 && part <= 2;
    }

    /** The state of the object that the edit tool starts from: the transform of its placement. */
    default ToolContext getToolContext() {
        ToolContext tool = new ToolContext();
        geometry.Transform placement = getPlacement();
        if (placement != null) {
            // Only the placement is recorded. An unplaced object gets a context without a
            // transform.
            tool.setTransform(placement.toMatrix());
        }
        return tool;
    }

    /**
     * Applies the edit tool's transform to the object, from the state the tool started from (its tool context, see
     * {@link #getToolContext()}). Objects whose shape the tools edit apply it themselves (see
     * {@link PlanarOverlay#applyTransform}); others keep their place, and their listeners are told of the edit.
     */
    default void applyTransform(ToolContext tool, geometry.Matrix4dExt transform) {
        if (tool == null || transform == null) {
            return;
        }
        // The object is not moved here. Its listeners are told of the edit, with a rebuild.
        notifyChange(ChangeType.STRUCTURE_MODIFIED, true);
    }


    /**
     * Shows the object in the point-of-view window made active last: the window moves to the station of the
     * object's document nearest the centre of the object's box, and opens. Nothing happens without such a window,
     * document, box or station.
     */
    default void openView() {
        Geometry2 document = getDocument();
        BoundingBox2 box = getBounds();
        PovWindow window = PovWindow.findActive();
        // All of these are checked before the search for a station, which needs the document and
        // the box centre.
        if (document == null || window == null || !BoundingBox2.isValid(box)) {
            return;
        }
        Entity station = DepthMapRenderer.findClosestElement(box.getCenter(), document, document.getLocator(), false);
        if (station != null) {
            window.setCurrentLocator(station);
            window.openView();
        }
    }

    /**
     * Brings the object up to date when a background task on it has reached the given progress (1.0: done): once the
     * task is done and the application has reached its ready state, the object becomes the active one; its listeners
     * are told when {@code notify}.
     */
    default void apply(boolean notify, ContextState state, double progress) {
        // Requires the task to be done, the state READY and the object not yet active, so it
        // activates at most once.
        if (progress >= 1.0 && state != null && state.is(ContextState.READY) && !isActive()) {
            activate();
        }
        if (notify) {
            fireChanged();
        }
    }

    /**
     * The work of a background task on the object: its pending changes are committed while the task shows the
     * progress; its listeners are told when {@code notify}, and with {@code refreshViews} the application's views
     * are drawn again.
     */
    default void apply(boolean notify, boolean refreshViews, ProgressTask task) {
        if (task != null) {
            // Progress jumps from 0 straight to 100, with the commit as the single step between.
            task.setPercentDone(0);
        }
        // Committed before the listeners are told, so they see the saved state.
        commitChanges();
        if (notify) {
            fireChanged();
        }
        if (refreshViews) {
            AppContext3 app = AppContext3.getInstance();
            // Without an application instance the views are not refreshed.
            if (app != null) {
                app.refreshViews();
            }
        }
        if (task != null) {
            task.setPercentDone(100);
        }
    }

    /** Whether the object can be moved or turned now: it is selectable and not locked. */
    default boolean hasTargets() {
        return isSelectable() && !isLocked();
    }

    /** The node of the document tree the object is in; none for an object outside the tree. */
    default FileNode getParentNode() {
        return null;
    }

    /** Fills the object's menu with the entry that stands for the target, under the target's display name. */
    default void fillItems(ItemGroup group, ActiveModel target) {
        // Only Bindable targets add an entry. Others leave the group unchanged.
        if (target instanceof Bindable owner) {
            group.addEntry(owner, new LocalizedString(null, target.getDisplayName()));
        }
    }

    /** The ways the object can be transformed: translated and rotated, none while it is locked. */
    default TransformMode[] getTransformModes() {
        // A locked object gets an empty array, never null.
        return isLocked() ? new TransformMode[0] : new TransformMode[] { TransformMode.TRANSLATE, TransformMode.ROTATE };
    }
}
