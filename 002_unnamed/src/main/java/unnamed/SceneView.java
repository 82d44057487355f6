/*
 * Keeps a Java 3D scene graph for a project in step with its model, holding one SetPersister view
 * per AppConfig key in itemViews and forwarding most model, project, selection and layout events
 * to those views. The constructor builds the fixed node tree, creates views for the Material3
 * items from AppContext4's root, and starts a worker thread that recomputes totals whenever
 * markDirty raises updatePending. Changes to the modelObservable call refreshView, which sets that
 * flag and posts an UPDATE_3DVIEW action. A shared single-thread scheduler drains pendingEvents
 * through flushPending, so scheduleRefresh and flushPending touch that list only under its own
 * monitor. Most public work stops early when the project is not ready or the current model's
 * layout mode is MANUAL.
 */
package unnamed;

import geometry.ClickEvent;
import geometry.Tuple3;

import annotations.NonNull;
import annotations.Nullable2;

import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;

import org.jogamp.java3d.Appearance;
import org.jogamp.java3d.BoundingBox;
import org.jogamp.java3d.BranchGroup;
import org.jogamp.java3d.Shape3D;
import org.jogamp.java3d.Switch;
import org.jogamp.java3d.Transform3D;
import org.jogamp.java3d.TransformGroup;
import org.jogamp.vecmath.Point3i;

public class SceneView implements NotificationListener, ProjectListener, ItemListener2, EventHandler2, Acceptor, ChangeObserver {
    /**
     * Layer helper, created lazily by setLayers or setLayerSource; null until then, and hasLayer
     * reports whether it exists.
     */
    protected ListUtil clipper;
    /**
     * Boundary task runner, created on first use by updateBoundary or updateGroups, which then
     * call scheduleUpdate on it.
     */
    protected RenderTaskRunner grid;
    /**
     * One observer shared by both observables below; onModelChanged reacts only when the source is
     * modelObservable.
     */
    private final Observer modelObserver = this::onModelChanged;
    protected final TransferProgress modelObservable = new TransferProgress(modelObserver);
    /**
     * Gets the same observer as modelObservable, but onModelChanged ignores notifications from
     * this one, so it triggers no refresh here.
     */
    protected final Listener3 projectionObservable = new Listener3(modelObserver);
    /**
     * Set to 100000 by the static initializer and not read elsewhere in this class.
     */
    public static int maxIterations;
    @NonNull
    private RenderContext project;
    /**
     * Key to view map that nearly every method walks. Entries are added only by getOrCreateItem
     * and are never removed in this class.
     */
    private Map<AppConfig, SetPersister> itemViews = new HashMap();
    private BranchGroup rootGroup = null;
    private TransformGroup transformRoot = null;
    private BranchGroup itemsGroup = null;
    private BranchGroup overlayGroup = null;
    private TransformGroup axisTransform = null;
    private BranchGroup gridGroup = null;
    private TransformGroup handleTransform = null;
    private BranchGroup handleGroup = null;
    private TransformGroup hoverHandle = null;
    private TransformGroup selectHandle = null;
    @NonNull
    private final TransformGroup xHandle;
    @NonNull
    private final TransformGroup yHandle;
    private TransformGroup zHandle = null;
    private BranchGroup cursorGroup = null;
    /**
     * Replaced in the constructor by the named group placed under cursorGroup; setModelNode swaps
     * its children and getTransformRoot returns it.
     */
    private TransformGroup cameraTransform = new TransformGroup();
    private BranchGroup overlayContainer = null;
    private final BranchGroup lightGroup;
    private TransformGroup viewGroup = null;
    private BranchGroup pickGroup;
    private BranchGroup decorGroup;
    private TransformGroup sceneRoot;
    /**
     * Totals rewritten by the worker thread in runUpdateLoop and read by needsRedraw and
     * requestRedraw on other threads without locking.
     */
    private int sumX = 0;
    private int sumY = 0;
    private int sumZ = 0;
    private int sumCount = 0;
    /**
     * Derived by runUpdateLoop: hasDepth is sumZ > 0 and hasExtra is sumCount > 0.
     */
    private boolean hasDepth = false;
    private boolean hasExtra = false;
    /**
     * When true, requestRedraw(false) fits the view even when needsRedraw() is true, provided sumZ
     * is exactly 1.
     */
    private boolean fitOnResize = false;
    /**
     * Set lazily by scheduleRefresh when a pair is queued and cleared by flushPending when it
     * takes the queue.
     */
    private final AtomicBoolean dirty = new AtomicBoolean(false);
    private static final ThreadFactory threadFactory;
    private static final ScheduledExecutorService scheduler;
    /**
     * Queue of refresh pairs guarded by its own monitor; flushPending swaps it for a new list
     * rather than clearing it, so callers that are adding never see a half-drained list.
     */
    private ArrayList<TransformPair> pendingEvents = new ArrayList();
    final Runnable refreshTask = new DelegatingRunnable(this);
    /**
     * Started from a field initializer, so the 500 ms task is already running before the
     * constructor body builds the scene graph.
     */
    private ScheduledFuture<?> refreshFuture = scheduler.scheduleAtFixedRate(refreshTask, 0L, 500L, TimeUnit.MILLISECONDS);
    /**
     * Bit mask of the EventType2 values accepted by handleEvent, built once in the static
     * initializer.
     */
    static final int eventTypeMask;
    /**
     * Per-listenable build state; PickState.branchGroup is the node currently placed in
     * overlayContainer and visible marks it for a rebuild.
     */
    final Map<Listenable, PickState> pickStates = new HashMap();
    /**
     * Raised by markDirty and consumed with compareAndSet by the worker thread, so several
     * requests made during one idle second collapse into a single recomputation.
     */
    private AtomicBoolean updatePending = new AtomicBoolean(false);
    /**
     * Single thread started at the end of the constructor to run runUpdateLoop for the life of the
     * object.
     */
    private final ExecutorService worker;
    /**
     * Names and log messages looked up by index; filled once in the static initializer.
     */
    private static final String[] stringTable;

    /**
     * Returns the nearest hit from any view, measuring distance in world space from the hit point
     * to the request's start point. Each view picks in its own space and the hit is mapped back
     * with that view's transform, so views with different transforms compare fairly. Returns null
     * when no view reports a hit.
     */
    @Nullable2
    public PickContext pickItem(ViewState request) {
        double bestDistance = Double.MAX_VALUE;
        SampleWrapper best = new SampleWrapper();
        PickContext result = null;
        for (Map.Entry entry : itemViews.entrySet()) {
            SetPersister view = (SetPersister) entry.getValue();
            PickContext hit = view.pick(request);
            if (hit != null) {
                // The hit is given in view space; toWorld applies the view transform so that
                // distances from every view share one frame.
                geometry.Point3dExt point = AppConfig.toWorld(hit.getWorld(), view.getTransform());
                double distance = Geometry2.distance((ClickEvent) point, (ClickEvent) request.transform.startPoint);
                // Strict comparison keeps the earlier view when two hits lie at exactly the same
                // distance.
                if (distance < bestDistance) {
                    // The same SampleWrapper takes the entity and point of every closer hit, so it
                    // gathers them in the order they improved and is shared by each PickContext
                    // built here.
                    best.add(hit.getEntity());
                    best.add(point);
                    result = new PickContext(hit, best);
                    result.setPayload(hit.getPayload(), hit.getFocusInfo());
                    result.secondary = hit.secondary;
                    bestDistance = distance;
                }
            }
        }
        return result;
    }

    /**
     * Ray pick against individual items. The world ray origin and direction are moved into each
     * view's local frame, each item key intersects that local ray, and the nearest hit by local
     * distance is returned as a world point inside a new PickContext.
     */
    @Nullable2
    public PickContext pickItemAt(geometry.Point3dExt point, geometry.Vector3dExt vector) {
        double bestDistance = Double.MAX_VALUE;
        Counter[] counters = Listenable.counters();
        SampleWrapper best = new SampleWrapper();
        Counter[] counters1 = counters;
        PickContext result = null;
        for (Map.Entry entry : itemViews.entrySet()) {
            SetPersister view = (SetPersister) entry.getValue();
            Iterator iterator = view.getItems().entrySet().iterator();
            // When Listenable.counters() is null, the loop tests hasNext before every element; the
            // flag alternates between the test step and the process step.
            int flag = (counters1 != null) ? 0 : 1;
            while (true) {
                if (flag != 0) {
                    if (!iterator.hasNext()) {
                        break;
                    }
                    flag = 0;
                } else {
                    Item5 key = (Item5) ((Map.Entry) iterator.next()).getKey();
                    // Both the origin and the direction go through the same view transform, so
                    // intersect works wholly in the view's local coordinates.
                    geometry.Point3dExt point2 = AppContext4.localize(point, null, view.getTransform());
                    LineState hit = key.intersect(point2, AppContext4.localize(vector, null, view.getTransform()));
                    if (hit == null && counters1 == null) {
                        flag = 1;
                    } else {
                        // Distance is measured in local space from the localized origin, while the
                        // stored point is converted back to world space below.
                        double distance = Geometry2.distance((ClickEvent) hit.getPoint(), (ClickEvent) point2);
                        if (distance != Double.NaN) {
                            geometry.Point3dExt point3 = AppConfig.toWorld(hit.getPoint(), view.getTransform());
                            if (distance < bestDistance) {
                                best.add(point3);
                                result = new PickContext(best);
                                bestDistance = distance;
                                flag = 1;
                            } else {
                                flag = 1;
                            }
                        } else {
                            flag = 1;
                        }
                    }
                }
            }
        }
        return result;
    }

    public ListUtil getClipper() {
        return clipper;
    }

    public RenderTaskRunner getGrid() {
        return grid;
    }

    /**
     * Only modelObservable changes lead to refreshView; updates from projectionObservable reach
     * this method and are dropped.
     */
    private void onModelChanged(Observable observable, Object o) {
        if (observable == modelObservable) {
            refreshView();
        }
    }

    /**
     * Sets updatePending so the worker recomputes the totals, then posts an UPDATE_3DVIEW action
     * when an AppContext2 instance exists; with no instance only the flag is set.
     */
    private void refreshView() {
        markDirty();
        AppContext2 a = AppContext2.instance();
        if (a != null) {
            a.post(ActionType.UPDATE_3DVIEW, null);
        }
    }

    @Deprecated
    public void setAutoRefresh(boolean z) {
    }

    public boolean isReady() {
        return true;
    }

    public TransferProgress getModelObservable() {
        return modelObservable;
    }

    public Listener3 getProjectionObservable() {
        return projectionObservable;
    }

    /**
     * Hands each SetPersister in itemViews to the consumer, in the map's iteration order, when
     * Listenable.counters() is null.
     */
    public void forEachItem(@NonNull Consumer<SetPersister> consumer) {
        Counter[] counters = Listenable.counters();
        Iterator iterator = itemViews.entrySet().iterator();
        int flag = (counters != null) ? 0 : 1;
        while (true) {
            if (flag != 0) {
                if (!iterator.hasNext()) {
                    return;
                }
                flag = 0;
            } else {
                consumer.accept((SetPersister) ((Map.Entry) iterator.next()).getValue());
                flag = 1;
            }
        }
    }

    /**
     * True when at least one view reports isVisible. With counters null the loop stops at the
     * first visible view; otherwise it goes on through the rest with the result already true.
     */
    public boolean hasFlaggedItem() {
        Counter[] counters = Listenable.counters();
        boolean result = false;
        Counter[] counters1 = counters;
        Iterator iterator = itemViews.entrySet().iterator();
        int flag = (counters1 != null) ? 0 : 1;
        while (true) {
            if (flag != 0) {
                if (iterator.hasNext()) {
                    flag = 0;
                } else {
                    break;
                }
            } else {
                if (!((SetPersister) ((Map.Entry) iterator.next()).getValue()).isVisible()) {
                    flag = 1;
                } else {
                    result = true;
                    if (counters1 != null) {
                        flag = 1;
                    } else {
                        break;
                    }
                }
            }
        }
        return result;
    }

    /**
     * A key with no view counts as enabled; only an existing view that reports not visible gives
     * false.
     */
    public boolean isItemEnabled(AppConfig key) {
        SetPersister view = itemViews.get(key);
        if (view != null && !(view.isVisible())) {
            return false;
        }
        return true;
    }

    /**
     * Shorthand for project.currentModel(); many methods below call it again each time rather than
     * caching it.
     */
    @Deprecated
    @Nullable2
    public Listenable getCurrentModel() {
        return project.currentModel();
    }

    @NonNull
    public RenderContext getProject() {
        return project;
    }

    public BranchGroup getRootGroup() {
        return rootGroup;
    }

    /**
     * Returns cameraTransform, the group under cursorGroup that setModelNode fills, not the
     * transformRoot field.
     */
    public TransformGroup getTransformRoot() {
        return cameraTransform;
    }

    public BranchGroup getOverlayContainer() {
        return overlayContainer;
    }

    public TransformGroup getViewGroup() {
        return viewGroup;
    }

    public BranchGroup getPickGroup() {
        return pickGroup;
    }

    public void clearPickGroup() {
        pickGroup.removeAllChildren();
    }

    public void clearSceneRoot() {
        sceneRoot.removeAllChildren();
    }

    /**
     * Adds a group under sceneRoot. Any exception is logged with stringTable[30] and the stack
     * trace and is not rethrown, so callers cannot tell whether the add worked.
     */
    public void addToScene(BranchGroup group) {

        try {
            sceneRoot.addChild(group);
        } catch (Exception e1) {
            Log.logger.error(stringTable[30]);
            Log.logger.error(Log.stackTraceOf(e1));
        }
    }

    /**
     * Detaches the group from its parent; failures are logged with stringTable[36] and swallowed
     * just as in addToScene.
     */
    public void detachGroup(BranchGroup group) {

        try {
            group.detach();
        } catch (Exception e1) {
            Log.logger.error(stringTable[36]);
            Log.logger.error(Log.stackTraceOf(e1));
        }
    }

    /**
     * Replaces everything under sceneRoot with the given groups, then sets sceneRoot's transform.
     * A null matrix leaves the new Transform3D at identity, which resets any earlier placement.
     */
    public void setItems(Collection<BranchGroup> collection, geometry.Matrix4dExt transform) {
        Counter[] counters = Listenable.counters();
        clearSceneRoot();
        Counter[] counters1 = counters;
        Iterator iterator = collection.iterator();
        int flag = (counters1 != null) ? 0 : 1;
        while (true) {
            if (flag != 0) {
                if (!iterator.hasNext()) {
                    // The transform is applied only after all groups are added, once the iterator
                    // is exhausted.
                    Transform3D transform3D = new Transform3D();
                    if (transform != null) {
                        transform3D.set(transform);
                    }
                    sceneRoot.setTransform(transform3D);
                    return;
                }
                flag = 0;
            } else {
                addToScene((BranchGroup) iterator.next());
                flag = 1;
            }
        }
    }

    public void setFitOnResize(boolean z) {
        fitOnResize = z;
    }

    /**
     * Totals from the last runUpdateLoop pass; they may lag behind the views until the worker
     * wakes.
     */
    public int getSumX() {
        return sumX;
    }

    public int getSumY() {
        return sumY;
    }

    public int getSumZ() {
        return sumZ;
    }

    public int getSumCount() {
        return sumCount;
    }

    public AtomicBoolean getDirtyFlag() {
        return dirty;
    }

    /**
     * Runs on the scheduler thread. It takes the whole queue under the lock, clears dirty in the
     * same step, and hands only the newest pair to onRefresh, so older pairs in a burst are
     * dropped.
     */
    public void flushPending() {

        try {
            ArrayList list = null;
            synchronized (pendingEvents) {
                if (pendingEvents.size() > 0) {
                    list = pendingEvents;
                    pendingEvents = new ArrayList();
                    dirty.set(false);
                }
            }
            // list stays null when the queue was empty, and CollectionUtil.isEmpty guards that
            // case before get is called.
            if (!CollectionUtil.isEmpty((Collection) list)) {
                onRefresh((TransformPair) list.get(list.size() - 1));
            }
        } catch (Throwable e1) {
            Log.logger.error(Log.stackTraceOf(e1));
        }
    }

    /**
     * Registers an extra listenable whose overlay is built into overlayContainer. The current
     * model is skipped. A former state for the same listenable has its group removed before the
     * new state is built and attached.
     */
    public void attachView(Listenable listenable) {
        if (listenable == getCurrentModel()) {
            return;
        }
        // Map.put returns the state it replaced, so its old branch group is detached before
        // refreshViewState adds a new one.
        removeViewState(pickStates.put(listenable, new PickState(listenable)));
        refreshViewState(listenable);
        listenable.attach(this);
    }

    /**
     * Undoes attachView: removes the state, takes its group out of overlayContainer, and detaches
     * this from the listenable. The current model is skipped in the same way.
     */
    public void detachView(Listenable listenable) {
        if (listenable == getCurrentModel()) {
            return;
        }
        removeViewState(pickStates.remove(listenable));
        listenable.detach(this);
    }

    /**
     * Null state or a state that never built a group leaves overlayContainer as it is.
     */
    private void removeViewState(PickState state) {
        if (state != null && state.branchGroup != null) {
            BranchGroup group = state.branchGroup;
            overlayContainer.removeChild(group);
        }
    }

    /**
     * Accepts only event types in eventTypeMask. It marks the component's state for a rebuild and
     * refreshes the current model when the component accepts that model or already has a built
     * group.
     */
    @Override
    public void handleEvent(EventContext event) {
        Listenable component = event.getComponent();
        if (!event.matchesFlag(eventTypeMask)) {
            return;
        }
        PickState state = pickStates.get(component);
        if (state != null) {
            state.visible = true;
        }
        // Asks whether the event source accepts the current model; together with an existing group
        // this decides whether the current model refreshes.
        boolean a = component.accepts(getCurrentModel());
        BranchGroup group = CollectionUtil.mapOrNull(state, state1 -> {
            return state1.branchGroup;
        }, null);
        if (a || group != null) {
            getCurrentModel().refresh();
        }
    }

    /**
     * Rebuilds the overlay of every tracked listenable except the current model; accept calls this
     * in the PRE_RENDER phase.
     */
    private void markStaleViews() {
        pickStates.forEach((listenable, state) -> {
            if (listenable != getCurrentModel()) {
                refreshViewState(listenable);
            }
        });
    }

    /**
     * Marks every state for a rebuild without building anything; the actual work happens on the
     * next refreshViewState, for example during PRE_RENDER.
     */
    public void markAllViewsStale() {
        pickStates.forEach((listenable, state) -> {
            if (state != null) {
                state.visible = true;
            }
        });
    }

    /**
     * Builds or rebuilds the overlay group of one tracked listenable. Nothing happens for an
     * untracked one.
     */
    public void refreshViewState(Listenable listenable) {
        PickState state = pickStates.get(listenable);
        if (state == null) {
            return;
        }
        // Locking the state keeps two threads from swapping its group in overlayContainer at the
        // same time.
        synchronized (state) {
            BranchGroup b = state.branchGroup;
            // Rebuilds only when the state is marked or has no group yet; otherwise the existing
            // group stays and only the flag is cleared.
            if (state.visible || b == null) {
                BranchGroup group = listenable.buildGroup(getCurrentModel(), b);
                BranchGroup overlay = overlayContainer;
                // buildGroup may hand back the same group it was given; only when it is a
                // different object is the old one removed and the new one added.
                if (group != b) {
                    if (state.branchGroup != null && overlay.indexOfChild(b) != -1) {
                        overlay.removeChild(b);
                    }
                    if (group != null) {
                        overlay.addChild(group);
                    }
                }
                state.branchGroup = group;
            }
            // Cleared in every case, so a marked state is rebuilt once per mark.
            state.visible = false;
        }
    }

    /**
     * When the cursor targets a PovPanel and Listenable.counters() is null, replaces the contents
     * of cameraTransform with the panel's scene group. A null group leaves cameraTransform empty.
     */
    public void setModelNode(Cursor3D cursor) {
        Counter[] counters = Listenable.counters();
        if (cursor == null) {
            return;
        }
        Listenable component = cursor.getTarget();
        if (component instanceof PovPanel) {
            PovPanel pov = (PovPanel) component;
            if (counters == null) {
                cameraTransform.removeAllChildren();
                BranchGroup group = pov.createSceneGroup();
                if (group == null) {
                    return;
                }
                cameraTransform.addChild(group);
                return;
            }
            return;
        }
        return;
    }

    /**
     * Builds the fixed node tree: rootGroup holds transformRoot, which holds itemsGroup for item
     * views and overlayGroup. overlayGroup holds the handle branch, gridGroup, cursorGroup with
     * cameraTransform, overlayContainer, and lightGroup, whose viewGroup holds decorGroup with
     * sceneRoot and pickGroup. After that it creates item views and starts the worker.
     */
    public SceneView(@NonNull RenderContext context) {
        project = Objects.requireNonNull(context);
        // Node names come from stringTable by index; the index order must match the static
        // initializer.
        String[] names = stringTable;
        rootGroup = SceneGraphUtils.createBranchGroup(names[1], true);
        transformRoot = SceneGraphUtils.createTransformGroup(names[13], true);
        // Transform writes must be allowed before the graph goes live, or a later setTransform on
        // a live node is rejected by Java 3D.
        transformRoot.setCapability(TransformGroup.ALLOW_TRANSFORM_WRITE);
        rootGroup.addChild(transformRoot);
        itemsGroup = SceneGraphUtils.createBranchGroup(names[19], true);
        transformRoot.addChild(itemsGroup);
        overlayGroup = SceneGraphUtils.createBranchGroup(names[3], true);
        transformRoot.addChild(overlayGroup);
        handleGroup = SceneGraphUtils.createBranchGroup(names[22], false);
        handleTransform = SceneGraphUtils.createTransformGroup(names[27], false);
        handleGroup.addChild(handleTransform);
        overlayGroup.addChild(handleGroup);
        // Each of the five handles has the same shape: a writable TransformGroup holding a Switch
        // whose child 0 is a non-pickable shape and child 1 is null.
        hoverHandle = new TransformGroup(Item5.IDENTITY_TRANSFORM);
        hoverHandle.setCapability(TransformGroup.ALLOW_TRANSFORM_WRITE);
        handleTransform.addChild(hoverHandle);
        Appearance hoverAppearance = RenderContext.createAppearance(ColorRole.HOVERED, names[9], "", null, null, context, false);

        Shape3D hoverShape = new Shape3D();
        hoverShape.setCapability(Shape3D.ALLOW_APPEARANCE_WRITE);
        Nodes.setNodeName(hoverShape, names[31]);
        hoverShape.setAppearance(hoverAppearance);
        hoverShape.setPickable(false);
        hoverShape.setUserData(null);


        Switch hoverSwitch = new Switch();
        hoverSwitch.setCapability(Switch.ALLOW_SWITCH_WRITE);

        hoverSwitch.addChild(hoverShape);
        hoverSwitch.addChild(null);

        // Child 1 is the null slot, so each handle starts hidden; resetSwitches returns a handle
        // to this state.
        hoverSwitch.setWhichChild(1);
        hoverHandle.addChild(hoverSwitch);
        Counter[] counters = Listenable.counters();
        selectHandle = new TransformGroup(Item5.IDENTITY_TRANSFORM);
        selectHandle.setCapability(TransformGroup.ALLOW_TRANSFORM_WRITE);
        handleTransform.addChild(selectHandle);
        Appearance selectAppearance = RenderContext.createAppearance(ColorRole.SELECTED, names[29], "", null, null, context, false);

        Shape3D selectShape = new Shape3D();
        selectShape.setCapability(Shape3D.ALLOW_APPEARANCE_WRITE);
        Nodes.setNodeName(selectShape, names[6]);
        selectShape.setAppearance(selectAppearance);
        selectShape.setPickable(false);
        selectShape.setUserData(null);


        Switch selectSwitch = new Switch();
        selectSwitch.setCapability(Switch.ALLOW_SWITCH_WRITE);

        selectSwitch.addChild(selectShape);
        selectSwitch.addChild(null);

        selectSwitch.setWhichChild(1);
        selectHandle.addChild(selectSwitch);
        // The x and y handles use the same subtree as hover and select; updateHighlight pairs x
        // with the hover handle and y with the select handle.
        xHandle = new TransformGroup(Item5.IDENTITY_TRANSFORM);
        xHandle.setCapability(TransformGroup.ALLOW_TRANSFORM_WRITE);
        handleTransform.addChild(xHandle);
        Appearance xAppearance = RenderContext.createAppearance(ColorRole.HOVERED, names[12], "", null, null, context, false);

        Shape3D xShape = new Shape3D();
        xShape.setCapability(Shape3D.ALLOW_APPEARANCE_WRITE);
        Nodes.setNodeName(xShape, names[6]);
        xShape.setAppearance(xAppearance);
        Counter[] counters1 = counters;
        xShape.setPickable(false);
        xShape.setUserData(null);


        Switch xSwitch = new Switch();
        xSwitch.setCapability(Switch.ALLOW_SWITCH_WRITE);

        xSwitch.addChild(xShape);
        xSwitch.addChild(null);
        xSwitch.setWhichChild(1);
        xHandle.addChild(xSwitch);
        yHandle = new TransformGroup(Item5.IDENTITY_TRANSFORM);
        yHandle.setCapability(TransformGroup.ALLOW_TRANSFORM_WRITE);
        handleTransform.addChild(yHandle);
        Appearance yAppearance = RenderContext.createAppearance(ColorRole.SELECTED, names[35], "", null, null, context, false);

        Shape3D yShape = new Shape3D();
        yShape.setCapability(Shape3D.ALLOW_APPEARANCE_WRITE);
        Nodes.setNodeName(yShape, names[6]);
        yShape.setAppearance(yAppearance);
        yShape.setPickable(false);
        yShape.setUserData(null);


        Switch ySwitch = new Switch();
        ySwitch.setCapability(Switch.ALLOW_SWITCH_WRITE);

        ySwitch.addChild(yShape);
        ySwitch.addChild(null);

        ySwitch.setWhichChild(1);
        yHandle.addChild(ySwitch);
        zHandle = new TransformGroup(Item5.IDENTITY_TRANSFORM);
        zHandle.setCapability(TransformGroup.ALLOW_TRANSFORM_WRITE);
        handleTransform.addChild(zHandle);
        Appearance zAppearance = RenderContext.createAppearance(ColorRole.SELECTED, names[28], "", null, null, context, false);

        Shape3D zShape = new Shape3D();
        zShape.setCapability(Shape3D.ALLOW_APPEARANCE_WRITE);
        Nodes.setNodeName(zShape, names[15]);
        zShape.setAppearance(zAppearance);
        zShape.setPickable(false);
        zShape.setUserData(null);


        Switch zSwitch = new Switch();
        zSwitch.setCapability(Switch.ALLOW_SWITCH_WRITE);

        zSwitch.addChild(zShape);
        zSwitch.addChild(null);

        zSwitch.setWhichChild(1);
        zHandle.addChild(zSwitch);
        // The grid, cursor, overlay and light branches all hang from overlayGroup, which is under
        // transformRoot, so they move with it.
        gridGroup = SceneGraphUtils.createBranchGroup(names[34], false);
        axisTransform = SceneGraphUtils.createTransformGroup(names[2], false);
        gridGroup.addChild(axisTransform);
        overlayGroup.addChild(gridGroup);
        cursorGroup = SceneGraphUtils.createBranchGroup(names[11], false);
        overlayGroup.addChild(cursorGroup);
        cameraTransform = SceneGraphUtils.createTransformGroup(names[7], false);
        cursorGroup.addChild(cameraTransform);
        // overlayContainer receives the groups built by refreshViewState and removed by
        // removeViewState.
        overlayContainer = SceneGraphUtils.createBranchGroup(names[8], true);
        overlayGroup.addChild(overlayContainer);
        lightGroup = SceneGraphUtils.createBranchGroup(names[23], true);
        viewGroup = SceneGraphUtils.createTransformGroup(names[17], true);
        lightGroup.addChild(viewGroup);
        overlayGroup.addChild(lightGroup);
        decorGroup = SceneGraphUtils.createBranchGroup(names[20], true);
        sceneRoot = SceneGraphUtils.createTransformGroup(names[16], true);
        // sceneRoot needs transform read and write because setItems sets its transform and
        // computeBounds reads its bounds.
        sceneRoot.setCapability(TransformGroup.ALLOW_TRANSFORM_READ);
        sceneRoot.setCapability(TransformGroup.ALLOW_TRANSFORM_WRITE);
        decorGroup.addChild(sceneRoot);
        viewGroup.addChild(decorGroup);
        // pickGroup sits beside decorGroup under viewGroup; setNodeGroup keeps at most one child
        // in it.
        pickGroup = SceneGraphUtils.createBranchGroup(names[33], true);
        viewGroup.addChild(pickGroup);
        // Creates a view for every Material3 held by AppContext4's root, without rebuilding and
        // without resolutions.
        Iterator iterator = AppContext4.getRoot().getItems(Material3.class).iterator();
        int flag;
        // When Listenable.counters() is non-null, the shared Counter count is raised by one before
        // the loop.
        if (counters1 != null) {
            int count = Counter.getCount();
            count++;
            Counter.setCount(count);
            flag = 0;
        } else {
            flag = 1;
        }
        while (true) {
            if (flag != 0) {
                if (!iterator.hasNext()) {
                    break;
                }
                flag = 0;
            } else {
                showItem((Material3) iterator.next(), false, false, null);
                flag = 1;
            }
        }
        // The worker starts last so that itemViews and modelObservable are set up before
        // runUpdateLoop first reads them.
        worker = Executors.newSingleThreadExecutor();
        worker.submit(this::runUpdateLoop);
    }

    /**
     * Worker loop for the life of the object. Each pass recomputes the totals when updatePending
     * was raised. With counters null it checks again at once after a pass, and otherwise sleeps
     * one second. Exceptions are logged with stringTable[26] and the outer loop starts again.
     */
    private void runUpdateLoop() {
        Counter[] counters = Listenable.counters();
        while (true) {
            try {
                while (true) {
                    // Recompute the totals when an update was requested; sleep only while idle
                    if (updatePending.compareAndSet(true, false)) {
                        // Example: a model total of 10 and two views with centroids (1,2,3) and
                        // (4,5,-3) and weights 2 and 0 give sumX 15, sumY 7, sumZ 0 and sumCount
                        // 2, so hasDepth is false and hasExtra is true.
                        sumX = 0;
                        sumY = 0;
                        sumZ = 0;
                        sumCount = 0;
                        if (modelObservable != null) {
                            // The model total is cast to int and seeds sumX only; centroid x
                            // values are then added on top of it.
                            sumX = (int) (sumX + modelObservable.getTotal());
                        }
                        Iterator iterator = itemViews.entrySet().iterator();
                        int flag = (counters != null) ? 0 : 1;
                        while (true) {
                            if (flag != 0) {
                                if (!iterator.hasNext()) {
                                    break;
                                }
                                flag = 0;
                            } else {
                                SetPersister view = (SetPersister) ((Map.Entry) iterator.next()).getValue();
                                Point3i center = view.getCentroid();
                                sumX += center.x;
                                sumY += center.y;
                                sumZ += center.z;
                                // The weight is read before updateWeight is called, so sumCount
                                // reflects each view's value from before this pass.
                                sumCount += view.getWeight();
                                view.updateWeight();
                                flag = 1;
                            }
                        }
                        boolean z = sumZ > 0;
                        hasDepth = z;
                        boolean z1 = sumCount > 0;
                        hasExtra = z1;
                        // With counters null the loop goes straight back to the flag check and
                        // skips the sleep; otherwise it sleeps one second even after doing work.
                        if (counters == null) {
                            continue;
                        }
                    }
                    Thread.sleep(1000L);
                }
            } catch (Exception e2) {
                Log.logger.error(stringTable[26]);
                Log.logger.error(Log.stackTraceOf(e2));
            }
        }
    }

    public SetPersister getItem(AppConfig key) {
        return itemViews.get(key);
    }

    /**
     * Ensures a view for item, or refreshes all views when item is null, applying resolutions when
     * z1 is true; z also rebuilds the item, or every view when item is null. A PovPanel current
     * model has its overlay reset first.
     */
    public void showItem(Material3 item, boolean z, boolean z1, List<Resolution> list) {
        Counter[] counters = Listenable.counters();
        Listenable listenable = getCurrentModel();
        Counter[] counters1 = counters;
        if (listenable instanceof PovPanel) {
            PovPanel pov = (PovPanel) listenable;
            pov.resetOverlay();
        }

        if (item != null) {
            getOrCreateItem(item, z1, list);
            // When counters is null only the item's own view is refreshed; otherwise every view is
            // refreshed as well.
            if (counters1 != null) {
                updateItems(z1, list);
            }
        } else {
            updateItems(z1, list);
        }
        if (z) {
            rebuildItem(item);
        }
    }

    public void resetItems() {
        Counter[] counters = Listenable.counters();
        Iterator iterator = itemViews.entrySet().iterator();
        int flag = (counters != null) ? 0 : 1;
        while (true) {
            if (flag != 0) {
                if (!iterator.hasNext()) {
                    return;
                }
                flag = 0;
            } else {
                ((SetPersister) ((Map.Entry) iterator.next()).getValue()).clearAll();
                flag = 1;
            }
        }
    }

    /**
     * Refreshes each view; when z is true the resolutions are applied before the refresh.
     */
    private void updateItems(boolean z, List<Resolution> list) {
        Counter[] counters = Listenable.counters();
        Iterator iterator = itemViews.entrySet().iterator();
        int flag = (counters != null) ? 0 : 1;
        while (true) {
            if (flag != 0) {
                if (!iterator.hasNext()) {
                    return;
                }
                flag = 0;
            } else {
                SetPersister value = (SetPersister) ((Map.Entry) iterator.next()).getValue();
                if (z) {
                    value.applyResolutions(list);
                }
                value.refresh();
                flag = 1;
            }
        }
    }

    /**
     * Looks up the view for item, creating and registering one and adding its group under
     * itemsGroup when absent. It then refreshes the view and, when z is true, applies resolutions.
     */
    private void getOrCreateItem(Material3 item, boolean z, List<Resolution> list) {
        // A mapping function that returns null stores nothing, so computeIfAbsent here only
        // returns the existing view or null.
        SetPersister view = itemViews.computeIfAbsent(item, (rw1) -> {
            return null;
        });

        if (view == null) {
            view = new SetPersister(item, this);
            itemViews.put(item, view);
            // A new view whose group is null is still kept in itemViews, but nothing is added to
            // the scene for it.
            if (view.getGroup() != null) {
                itemsGroup.addChild(view.getGroup());
            }
        }
        view.refresh();
        if (z) {
            view.applyResolutions(list);
        }
    }

    /**
     * Updates one item's view, or every view when item is null, then schedules a boundary update
     * and a view refresh. A non-null item must already have a view, since get is dereferenced
     * directly.
     */
    private void rebuildItem(Material3 item) {
        Counter[] counters = Listenable.counters();
        if (item != null) {
            itemViews.get(item).update();
            if (counters == null) {
                updateGroups(true);
                return;
            }
        }
        Iterator iterator = itemViews.entrySet().iterator();
        int flag = (counters != null) ? 0 : 1;
        while (true) {
            if (flag != 0) {
                if (!iterator.hasNext()) {
                    break;
                }
                flag = 0;
            } else {
                ((SetPersister) ((Map.Entry) iterator.next()).getValue()).update();
                flag = 1;
            }
        }
        updateGroups(true);
    }

    /**
     * Receives the newest queued pair from flushPending; the body is empty.
     */
    public void onRefresh(TransformPair pair) {
    }

    /**
     * Queues a pair for flushPending. The 50 ms flush task is scheduled only when the current
     * future is done or cancelled; while the 500 ms task from construction is still running, it
     * stays and the pair is just queued.
     */
    public void scheduleRefresh(TransformPair pair) {

        synchronized (pendingEvents) {
            synchronized (refreshFuture) {
                if (refreshFuture == null || refreshFuture.isCancelled() || refreshFuture.isDone()) {
                    refreshFuture = scheduler.scheduleAtFixedRate(this::flushPending, 0L, 50L, TimeUnit.MILLISECONDS);
                }
            }
            // dirty is set with lazySet under the queue lock; flushPending clears it under the
            // same lock when it takes the queue.
            pendingEvents.add(pair);
            dirty.lazySet(true);
        }
    }

    /**
     * Lets each view paint itself into the same Graphics2D, in map order.
     */
    public void paintItems(Graphics2D g2) {
        Counter[] counters = Listenable.counters();
        Iterator iterator = itemViews.entrySet().iterator();
        int flag = (counters != null) ? 0 : 1;
        while (true) {
            if (flag != 0) {
                if (!iterator.hasNext()) {
                    return;
                }
                flag = 0;
            } else {
                ((SetPersister) ((Map.Entry) iterator.next()).getValue()).paint(g2);
                flag = 1;
            }
        }
    }

    /**
     * Marks one view dirty, or all views when key is null. An unknown key does nothing; nothing
     * runs while the project is not ready.
     */
    public void updateItem(AppConfig key) {
        Counter[] counters = Listenable.counters();
        if (!isActive()) {
            return;
        }
        if (key != null) {
            SetPersister view = itemViews.get(key);
            if (view == null) {
                return;
            }
            view.markDirty();
            if (counters == null) {
                return;
            }
        }
        Iterator iterator = itemViews.entrySet().iterator();
        int flag = (counters != null) ? 0 : 1;
        while (true) {
            if (flag != 0) {
                if (!iterator.hasNext()) {
                    break;
                }
                flag = 0;
            } else {
                ((SetPersister) ((Map.Entry) iterator.next()).getValue()).markDirty();
                flag = 1;
            }
        }
    }

    /**
     * Returns the first item any view finds at the screen point x,y, in map order, or null when
     * none does.
     */
    public Item5 pickAt(int x, int y) {
        Counter[] counters = Listenable.counters();
        Iterator iterator = itemViews.entrySet().iterator();
        int flag = (counters != null) ? 0 : 1;
        while (true) {
            if (flag != 0) {
                if (!iterator.hasNext()) {
                    return null;
                }
                flag = 0;
            } else {
                Item5 item = ((SetPersister) ((Map.Entry) iterator.next()).getValue()).pickAt(x, y);
                if (item != null) {
                    return item;
                }
                flag = 1;
            }
        }
    }

    /**
     * Union of every view's valid bounds, each moved by its key's matrix, plus sceneRoot's bounds
     * when z1 is true. An empty union is the new BoundingBox2 as built.
     */
    public BoundingBox2 getBounds(boolean z, boolean z1) {
        Counter[] counters = Listenable.counters();
        BoundingBox2 box = new BoundingBox2();
        Counter[] counters1 = counters;
        Iterator iterator = itemViews.entrySet().iterator();
        int flag = (counters1 != null) ? 0 : 1;
        while (true) {
            if (flag != 0) {
                if (!iterator.hasNext()) {
                    break;
                }
                flag = 0;
            } else {
                Map.Entry entry = (Map.Entry) iterator.next();
                BoundingBox2 itemBox = ((SetPersister) entry.getValue()).getBounds(z);
                if (BoundingBox2.isValid(itemBox)) {
                    AppConfig key = (AppConfig) entry.getKey();
                    // A null key passes a null matrix to transformBy.
                    box.merge(itemBox.transformBy(key != null ? key.getMatrix(false) : null));
                    flag = 1;
                } else {
                    flag = 1;
                }
            }
        }
        if (z1) {
            BoundingBox2 sceneBox = computeBounds();
            if (BoundingBox2.isValid(sceneBox)) {
                box.merge(sceneBox);
            }
        }
        return box;
    }

    /**
     * Bounds of sceneRoot's contents, or null when it has no children. An error while reading the
     * bounds is logged with stringTable[0] and also gives null.
     */
    public BoundingBox2 computeBounds() {

        try {
            try {
                // Exceptions from numChildren go through wrapError, which returns them unchanged,
                // and on to the outer catch, which rethrows them with sneakyThrow.
                if (sceneRoot.numChildren() == 0) {
                    return null;
                }
            } catch (Exception e2) {
                throw wrapError(e2);
            }
            BoundingBox2 result = null;
            try {
                // BoundingBox converts whatever Bounds sceneRoot reports into an axis-aligned box
                // so that its lower and upper corners can be read.
                BoundingBox box = new BoundingBox(sceneRoot.getBounds());
                geometry.Point3dExt lower = new geometry.Point3dExt();
                box.getLower(lower);
                geometry.Point3dExt upper = new geometry.Point3dExt();
                box.getUpper(upper);
                result = new BoundingBox2();
                result.extendTo((Tuple3) lower);
                result.extendTo((Tuple3) upper);
            } catch (Exception e2) {
                Log.logger.error(stringTable[0]);
                Log.logger.error(Log.stackTraceOf(e2));
            }
            return result;
        } catch (Throwable e3) {
            throw sneakyThrow(e3);
        }
    }

    /**
     * Text made of stringTable[10], the project label, and then each non-null view description on
     * its own line. For example, label P with views returning a and null gives the prefix, then P,
     * a newline and a.
     */
    public String describe(boolean z, boolean z1, boolean z2, boolean z3) {
        Counter[] counters = Listenable.counters();
        String result = new StringBuilder(stringTable[10]).append(getProject().getLabel()).toString();
        Counter[] counters1 = counters;
        Iterator iterator = itemViews.entrySet().iterator();
        int flag = (counters1 != null) ? 0 : 1;
        while (true) {
            if (flag != 0) {
                if (!iterator.hasNext()) {
                    break;
                }
                flag = 0;
            } else {
                String itemText = ((SetPersister) ((Map.Entry) iterator.next()).getValue()).describe(z, z1, z2, z3);
                if (itemText != null) {
                    result = new StringBuilder(String.valueOf(result)).append("\n").append(itemText).toString();
                    flag = 1;
                } else {
                    flag = 1;
                }
            }
        }
        return result;
    }

    /**
     * Asks each view to refresh its labels; nothing runs while the project is not ready.
     */
    public void refreshLabels() {
        Counter[] counters = Listenable.counters();
        if (!isActive()) {
            return;
        }
        Iterator iterator = itemViews.entrySet().iterator();
        int flag = (counters != null) ? 0 : 1;
        while (true) {
            if (flag != 0) {
                if (!iterator.hasNext()) {
                    return;
                }
                flag = 0;
            } else {
                ((SetPersister) ((Map.Entry) iterator.next()).getValue()).refreshLabels();
                flag = 1;
            }
        }
    }

    /**
     * Null groups are ignored; others are added directly under overlayGroup.
     */
    public void addOverlay(BranchGroup group) {
        if (group != null) {
            overlayGroup.addChild(group);
        }
    }

    public void onAddOverlay(OverlayEvent overlay) {
        addOverlay(overlay.getGroup());
    }

    /**
     * Rebuilds marked overlays before rendering; it returns false in every phase.
     */
    @Override
    public boolean accept(Phase phase) {
        if (phase == Phase.PRE_RENDER) {
            markStaleViews();
        }
        return false;
    }

    /**
     * False for a null target or one whose config has no view; otherwise the view decides.
     */
    public boolean hasItemFor(ActiveTarget target) {
        if (target == null) {
            return false;
        }
        SetPersister view = itemViews.get(target.getConfig());
        if (view == null) {
            return false;
        }
        return view.hasItem(target);
    }

    /**
     * Forwards a change to the item's view and logs stringTable[5] at debug level; null items and
     * items without a view are ignored.
     */
    @Deprecated
    public void notifyItemChanged(Item5 item, ChangeType changeType, boolean z, CameraMode cameraMode) {
        if (item == null) {
            return;
        }
        SetPersister view = itemViews.get(item.getConfig());
        if (view == null) {
            return;
        }
        Log.logger.debug(stringTable[5]);
        view.notifyChanged(item, changeType, z, cameraMode);
    }

    /**
     * Only raises the flag; the recomputation happens later on the worker thread.
     */
    public void markDirty() {
        updatePending.set(true);
    }

    /**
     * Passes the three flags to each view; when z1 is true it then hides all five handles and
     * clears their user data.
     */
    public void resetSwitches(boolean z, boolean z1, boolean z2) {
        Counter[] counters = Listenable.counters();
        Iterator iterator = itemViews.entrySet().iterator();
        int flag = (counters != null) ? 0 : 1;
        while (true) {
            if (flag != 0) {
                if (!iterator.hasNext()) {
                    if (z1) {
                        // The handle's first child is the Switch set up in the constructor; child
                        // 1 is its null slot, so selecting it hides the shape.
                        if (hoverHandle.numChildren() > 0 && ((Switch) hoverHandle.getChild(0)) != null) {
                            Switch child = (Switch) hoverHandle.getChild(0);
                            child.setWhichChild(1);
                            child.setUserData(null);
                        }
                        if (selectHandle.numChildren() > 0 && ((Switch) selectHandle.getChild(0)) != null) {
                            Switch child = (Switch) selectHandle.getChild(0);
                            child.setWhichChild(1);
                            child.setUserData(null);
                        }
                        if (xHandle.numChildren() > 0 && ((Switch) xHandle.getChild(0)) != null) {
                            Switch child = (Switch) xHandle.getChild(0);
                            child.setWhichChild(1);
                            child.setUserData(null);
                        }
                        if (yHandle.numChildren() > 0 && ((Switch) yHandle.getChild(0)) != null) {
                            Switch child = (Switch) yHandle.getChild(0);
                            child.setWhichChild(1);
                            child.setUserData(null);
                        }
                        if (zHandle.numChildren() > 0 && ((Switch) zHandle.getChild(0)) != null) {
                            Switch child = (Switch) zHandle.getChild(0);
                            child.setWhichChild(1);
                            child.setUserData(null);
                        }
                    }
                    return;
                }
                flag = 0;
            } else {
                ((SetPersister) ((Map.Entry) iterator.next()).getValue()).resetSwitches(z, z1, z2);
                flag = 1;
            }
        }
    }

    /**
     * False only when sumZ is not positive, sumCount is not positive and sumX is at most zero; any
     * other totals give true.
     */
    public boolean needsRedraw() {
        if (!hasDepth && !hasExtra && sumX <= 0) {
            return false;
        }
        return true;
    }

    /**
     * Fits the camera to the scene bounds. With z true it always fits; with z false it fits only
     * in the VIEW3D view, and then only when needsRedraw() is false or fitOnResize is set with
     * sumZ equal to 1.
     */
    @Deprecated
    public void requestRedraw(boolean z) {
        if (!isActive()) {
            return;
        }

        synchronized (itemViews) {
            if (!z) {
                if (getCurrentModel().getViewType() != Attachment2.VIEW3D) {
                    return;
                }
                // Example: fitOnResize true and sumZ 1 go on to fit even with nonzero totals;
                // fitOnResize false and sumX 5 return here.
                if ((!fitOnResize || sumZ != 1) && needsRedraw()) {
                    return;
                }
            }
            // Scene root bounds are included, so groups added through setItems count toward the
            // fit.
            BoundingBox2 box = getBounds(false, true);
            if (BoundingBox2.isValid(box)) {
                getProject().fitView(box, null, true);
            }
        }
    }

    /**
     * Selection is passed to the view for key only; an unknown key does nothing.
     */
    public void selectItems(Set<Item5> set, AppConfig key, boolean z) {
        SetPersister view = itemViews.get(key);
        if (view == null) {
            return;
        }
        view.selectItems(set, z);
    }

    /**
     * The view is looked up by the item's own config; no view means false.
     */
    public boolean containsItem(@NonNull Item5 item) {
        SetPersister view = itemViews.get(item.getConfig());
        if (view == null) {
            return false;
        }
        return view.containsItem(item);
    }

    /**
     * Highlights of the view for key, or null when no view exists.
     */
    @Deprecated
    public Set<Shape2> getItemSelection(AppConfig key) {
        SetPersister view = itemViews.get(key);
        if (view == null) {
            return null;
        }
        return view.getHighlights();
    }

    /**
     * Re-applies each view's current mode with false as the second argument, then refreshes the
     * current model if there is one.
     */
    public void refreshAll() {
        Counter[] counters = Listenable.counters();
        if (!isActive()) {
            return;
        }
        Iterator iterator = itemViews.entrySet().iterator();
        int flag = (counters != null) ? 0 : 1;
        while (true) {
            if (flag != 0) {
                if (!iterator.hasNext()) {
                    if (getCurrentModel() != null) {
                        getCurrentModel().refresh();
                    }
                    return;
                }
                flag = 0;
            } else {
                SetPersister value = (SetPersister) ((Map.Entry) iterator.next()).getValue();
                value.setMode(value.getCurrentMode(), false);
                flag = 1;
            }
        }
    }

    /**
     * The key is not used; the whole model is refreshed without fitting.
     */
    public void refreshItem(AppConfig key) {
        if (!isActive()) {
            return;
        }
        refreshModel(false);
    }

    /**
     * Updates labels on the view for key. When counters is null it stops there; otherwise, or when
     * no such view exists, every view is updated.
     */
    public void updateItemLabels(AppConfig key, List<Resolution> list) {
        Counter[] counters = Listenable.counters();
        SetPersister view = itemViews.get(key);
        Counter[] counters1 = counters;
        if (view != null) {
            view.updateLabels(list);
            if (counters1 == null) {
                return;
            }
        }
        Iterator iterator = itemViews.entrySet().iterator();
        int flag = (counters1 != null) ? 0 : 1;
        while (true) {
            if (flag != 0) {
                if (!iterator.hasNext()) {
                    break;
                }
                flag = 0;
            } else {
                ((SetPersister) ((Map.Entry) iterator.next()).getValue()).updateLabels(list);
                flag = 1;
            }
        }
    }

    /**
     * Passes the same index list to every view while the project is ready.
     */
    public void applyIndices(List<Integer> list) {
        Counter[] counters = Listenable.counters();
        if (!isActive()) {
            return;
        }
        Iterator iterator = itemViews.entrySet().iterator();
        int flag = (counters != null) ? 0 : 1;
        while (true) {
            if (flag != 0) {
                if (!iterator.hasNext()) {
                    return;
                }
                flag = 0;
            } else {
                ((SetPersister) ((Map.Entry) iterator.next()).getValue()).applyIndices(list);
                flag = 1;
            }
        }
    }

    /**
     * Enables or disables the view for key; an unknown key does nothing.
     */
    public synchronized void setItemVisible(AppConfig key, boolean z) {
        SetPersister view = itemViews.get(key);
        if (view == null) {
            return;
        }
        view.setEnabled(z);
    }

    /**
     * Layer group of the view for key for the given clip rule, or null when no view exists.
     */
    @Deprecated
    public LayeredGroup getLayer(ClipRule clip, AppConfig key) {
        SetPersister view = itemViews.get(key);
        return view == null ? null : view.getLayerGroup(clip);
    }

    /**
     * Creates the clipper on first use, then sets the layers with true whatever z is; z only
     * decides whether a view refresh follows.
     */
    public void setLayers(List<ClipRule> list, boolean z) {
        if (clipper == null) {
            clipper = new ListUtil(null, project, modelObservable);
        }
        clipper.setLayers(list, true);
        if (z) {
            refreshView();
        }
    }

    /**
     * Without a clipper only the optional refresh happens.
     */
    public void removeLayers(List<ClipRule> list, boolean z) {
        if (clipper != null) {
            clipper.removeLayers(list, z);
        }
        if (z) {
            refreshView();
        }
    }

    /**
     * Refreshes the clipper and the view; without a clipper, or while the project is not ready,
     * nothing happens.
     */
    public void refreshLayers() {
        if (!isActive()) {
            return;
        }
        if (clipper == null) {
            return;
        }
        clipper.refresh(true);
        refreshView();
    }

    /**
     * Disposes the old clipper and builds a new one from the config's single layer, or leaves none
     * when config is null. modelObserver is registered on modelObservable again on each call.
     */
    public void setLayerSource(FileConfig config) {
        if (!isActive()) {
            return;
        }
        if (clipper != null) {
            clipper.dispose();
        }
        clipper = config != null ? new ListUtil(Arrays.asList(new ClipRule[]{config.getLayer()}), getProject(), modelObservable) : null;
        modelObservable.addObserver(modelObserver);
    }

    /**
     * Sets modelObservable's threshold and refreshes the model without fitting.
     */
    public void setLevel(int level) {
        modelObservable.setThreshold(level);
        refreshModel(false);
    }

    /**
     * Refreshes the model and the views' selection unless the layout is MANUAL; z requests a fit.
     */
    public void refreshIfAuto(boolean z) {
        if (getCurrentModel().getLayoutMode() == LayoutMode.MANUAL) {
            return;
        }
        refreshModel(z);
        refreshSelection();
    }

    /**
     * Invalidates each view while the project is ready.
     */
    public void refreshSelection() {
        Counter[] counters = Listenable.counters();
        if (!isActive()) {
            return;
        }
        Iterator iterator = itemViews.entrySet().iterator();
        int flag = (counters != null) ? 0 : 1;
        while (true) {
            if (flag != 0) {
                if (!iterator.hasNext()) {
                    return;
                }
                flag = 0;
            } else {
                ((SetPersister) ((Map.Entry) iterator.next()).getValue()).invalidate();
                flag = 1;
            }
        }
    }

    /**
     * With z true and the project not busy, merges each view's calculated bounds moved by its
     * origin and fits the view to them. When that fit happens, layers and boundary are not
     * updated; in every other case they are.
     */
    public void refreshModel(boolean z) {
        Counter[] counters = Listenable.counters();
        if (!isActive()) {
            return;
        }
        int flag = 0;
        if (z && !project.isBusy()) {
            BoundingBox2 box = new BoundingBox2();
            Iterator iterator = itemViews.entrySet().iterator();
            int flag1 = (counters != null) ? 0 : 1;
            while (true) {
                if (flag1 != 0) {
                    if (!iterator.hasNext()) {
                        if (BoundingBox2.isValid(box)) {
                            project.fitView(box, null, false);
                            flag = 1;
                        }
                        break;
                    }
                    flag1 = 0;
                } else {
                    SetPersister value = (SetPersister) ((Map.Entry) iterator.next()).getValue();
                    BoundingBox2 itemBox = value.calculateBounds(true);
                    if (BoundingBox2.isValid(itemBox)) {
                        box.merge(itemBox.transformBy(value.getOrigin()));
                        flag1 = 1;
                    } else {
                        flag1 = 1;
                    }
                }
            }
        }
        // flag is 1 only when a valid box was fitted, so a model with no valid bounds still gets
        // its layers and boundary updated.
        if (flag == 0) {
            updateLayers();
            updateBoundary();
        }
    }

    /**
     * Schedules a boundary update, creating the runner on first use; nothing runs while the
     * project is not ready or the layout is MANUAL.
     */
    public void updateBoundary() {
        if (!isActive()) {
            return;
        }
        if (project.currentModel().getLayoutMode() == LayoutMode.MANUAL) {
            return;
        }
        if (grid == null) {
            grid = new RenderTaskRunner(getProject(), projectionObservable);
        }
        grid.scheduleUpdate();
    }

    /**
     * Refreshes the clipper when one exists; isActive() is true at this point, so refresh always
     * receives true.
     */
    public void updateLayers() {
        if (!isActive()) {
            return;
        }
        if (hasLayer()) {
            clipper.refresh(isActive());
        }
    }

    public boolean hasLayer() {
        if (clipper != null) {
            return true;
        }
        return false;
    }

    public boolean hasGrid() {
        if (grid != null) {
            return true;
        }
        return false;
    }

    /**
     * Requires an existing clipper; call setLayers or setLayerSource first, or this throws
     * NullPointerException.
     */
    public void setLayerIndex(int index) {
        clipper.setLayerIndex(index);
    }

    /**
     * Returns the clipper's result, or false when there is no clipper.
     */
    public boolean setOpacity(float f) {
        return hasLayer() ? clipper.setOpacity(f) : false;
    }

    public void setZoom(double zoom) {
        if (hasLayer()) {
            clipper.setZoom(zoom);
        }
    }

    /**
     * Moves the handles to match the selection: item drives the select and y handles, item2 drives
     * the hover and x handles, and analysis drives the z handle.
     */
    public void updateHighlight(Item5 item, Item5 item2, Analysis2 analysis) {
        Counter[] counters = Listenable.counters();
        SceneGraphUtils.updateView(item, analysis, selectHandle, yHandle, getCurrentModel());
        Counter[] counters1 = counters;
        // A selected item hides the hover handles first; the updateView call for item2 after this
        // may show them again.
        if (item != null) {
            SceneGraphUtils.hideNode(hoverHandle);
            SceneGraphUtils.hideNode(xHandle);
        }

        SceneGraphUtils.updateView(item2, analysis, hoverHandle, xHandle, getCurrentModel());
        // The z handle gets the analysis bounds and its config when that config is a Material3,
        // else null; with no analysis it is hidden.
        if (analysis != null) {
            SceneGraphUtils.showWithBounds(analysis.getBounds(), analysis.getConfig() instanceof Material3 ? (Material3) analysis.getConfig() : null, zHandle, getCurrentModel(), analysis);
            if (counters1 == null) {
                return;
            }
        }
        SceneGraphUtils.hideNode(zHandle);
    }

    /**
     * Takes the selection from SceneState.current() and updates the handles; no current state does
     * nothing.
     */
    public void syncSelection() {
        SceneState s = SceneState.current();
        if (s == null) {
            return;
        }
        updateHighlight(s.getFirst(), s.getSecond(), s.getExtra());
    }

    /**
     * Asks each view to flush pending edits.
     */
    public void finishEdits() {
        Counter[] counters = Listenable.counters();
        Iterator iterator = itemViews.entrySet().iterator();
        int flag = (counters != null) ? 0 : 1;
        while (true) {
            if (flag != 0) {
                if (!iterator.hasNext()) {
                    return;
                }
                flag = 0;
            } else {
                ((SetPersister) ((Map.Entry) iterator.next()).getValue()).flush();
                flag = 1;
            }
        }
    }

    /**
     * Readiness of this view follows the project's; most public methods return early when it is
     * false.
     */
    public boolean isActive() {
        return getProject().isReady();
    }

    /**
     * Routes an item change to the view of the item's config. Each case returns after its work
     * when counters is null; when counters is non-null, control falls into the next case and runs
     * it as well.
     */
    @Override
    public void onChange(RequestContext w1) {
        Counter[] counters = Listenable.counters();
        if (!isActive()) {
            return;
        }
        Item5 item = w1.getParent();
        if (item == null) {
            return;
        }
        // Items with no view return early in every case, so changes for unregistered configs are
        // dropped.
        switch (w1.getContext()) {
            case MATRIX_MODIFIED: {
                SetPersister view = itemViews.get(item.getConfig());
                if (view == null) {
                    return;
                }
                view.notifyChanged(item, ChangeType.MATRIX_MODIFIED, false, null);
                if (counters == null) {
                    return;
                }
            }
            // The DRAWN_ON cases act only when the current model shows the matching view type and
            // its layout is not MANUAL.
            case DRAWN_ON_TOP_VIEW_MODIFIED: {
                if (getCurrentModel().getViewType() != Attachment2.TOP_VIEW) {
                    return;
                }
                if (getCurrentModel().getLayoutMode() == LayoutMode.MANUAL) {
                    return;
                }
                SetPersister view = getItem(item.getConfig());
                if (view == null) {
                    return;
                }
                view.notifyChanged(item, null, false, null);
                if (counters == null) {
                    return;
                }
            }
            case DRAWN_ON_POV_MODIFIED: {
                if (getCurrentModel().getViewType() != Attachment2.POV) {
                    return;
                }
                if (getCurrentModel().getLayoutMode() == LayoutMode.MANUAL) {
                    return;
                }
                SetPersister view = getItem(item.getConfig());
                if (view == null) {
                    return;
                }
                view.notifyChanged(item, null, false, null);
                if (counters == null) {
                    return;
                }
            }
            case DRAWN_ON_3D_MODIFIED: {
                if (getCurrentModel().getViewType() != Attachment2.VIEW3D) {
                    return;
                }
                if (getCurrentModel().getLayoutMode() == LayoutMode.MANUAL) {
                    return;
                }
                SetPersister view = getItem(item.getConfig());
                if (view == null) {
                    return;
                }
                view.notifyChanged(item, null, false, null);
                if (counters == null) {
                    return;
                }
            }
            // Source locator name and transparency changes notify with true as the third argument,
            // unlike the other notify cases.
            case SRC_LOCATOR_NAME_MODIFIED:
            case TRANSPARENCY_MODIFIED: {
                SetPersister view = getItem(item.getConfig());
                if (view == null) {
                    return;
                }
                view.notifyChanged(item, null, true, null);
                if (counters == null) {
                    return;
                }
            }
            // Name and comment changes detach the item from its view.
            case NAME_MODIFIED:
            case COMMENTS_MODIFIED: {
                SetPersister view = getItem(item.getConfig());
                if (view == null) {
                    return;
                }
                view.detachItem(item);
                if (counters == null) {
                    return;
                }
            }
            // Vertex selection and appearance changes detach a one-element set with true.
            case SELECTED_VERTEX_INDEX_MODIFIED:
            case APPEARANCE_MODIFIED: {
                SetPersister view = getItem(item.getConfig());
                if (view == null) {
                    return;
                }
                Set set = new HashSet();
                set.add(item);
                view.detachItems(set, true);
                if (counters == null) {
                    return;
                }
            }
            // Structural and data changes notify with CameraMode.NOP.
            case STRUCTURE_MODIFIED:
            case RECALCULATE_SHAPE:
            case SPECIFIC_DATA_MODIFIED: {
                SetPersister view = itemViews.get(item.getConfig());
                if (view == null) {
                    return;
                }
                view.notifyChanged(item, null, false, CameraMode.NOP);
                if (counters == null) {
                    return;
                }
            }
            // Removes the item from its view and refreshes the current model when one exists.
            case ITEM_DELETED: {
                SetPersister view = getItem(item.getConfig());
                if (view == null) {
                    return;
                }
                view.removeItem(item, null);
                if (getCurrentModel() == null) {
                    return;
                }
                getCurrentModel().refresh();
                if (counters == null) {
                    return;
                }
            }
            // Overlay name, comments and shape changes only update that item's geometry.
            case DISPLAY_OVERLAY_NAME_MODIFIED:
            case DISPLAY_OVERLAY_COMMENTS_MODIFIED:
            case RECALCULATE_OVERLAY_SHAPE: {
                SetPersister view = getItem(item.getConfig());
                if (view == null) {
                    return;
                }
                view.updateItemGeometry(item);
                if (counters == null) {
                    return;
                }
            }
            // This change type is logged as an error with stringTable[21] and not handled further.
            case DISPLAY_DISTANCE_THRESHOLD_MODIFIED:
                Log.logger.error(stringTable[21]);
                return;
            default:
                return;
        }
    }

    /**
     * Routes project structure changes to views or to a model refresh. Cases fall through to the
     * next one when counters is non-null, as in onChange. Exceptions are logged with
     * stringTable[24] and not rethrown.
     */
    @Override
    public void onProjectChanged(ElementSpec spec) {
        Counter[] counters = Listenable.counters();
        try {
            if (!isActive()) {
                return;
            }
            if (spec == null) {
                return;
            }
            switch (spec.getKind()) {
                case STRUCTURE_RESET:
                    refreshModel(false);
                    return;
                case ITEM_ADDED:
                // Added and removed items are skipped under MANUAL layout; an added item is
                // notified, and a removed one is taken out of its view.
                case ITEM_REMOVED: {
                    Item5 m = spec.getPrimary();
                    if (m == null) {
                        return;
                    }
                    if (getCurrentModel().getLayoutMode() == LayoutMode.MANUAL) {
                        return;
                    }
                    SetPersister view = getItem(m.getConfig());
                    if (view == null) {
                        return;
                    }
                    if (spec.getKind() == ChangeType.ITEM_ADDED) {
                        view.notifyChanged(m, null, false, null);
                        if (counters == null) {
                            return;
                        }
                    }
                    if (spec.getKind() != ChangeType.ITEM_REMOVED) {
                        return;
                    }
                    view.removeItem(m, null);
                    if (counters == null) {
                        return;
                    }
                }
                // Moved items are notified even under MANUAL layout, unlike added or removed ones.
                case ITEM_MOVED: {
                    Item5 m = spec.getPrimary();
                    if (m == null) {
                        return;
                    }
                    SetPersister view = getItem(m.getConfig());
                    if (view == null) {
                        return;
                    }
                    view.notifyChanged(m, null, false, null);
                    if (counters == null) {
                        return;
                    }
                }
                // Any group-level change refreshes the whole model unless the layout is MANUAL.
                case GROUP_ADDED:
                case GROUP_REMOVED:
                case GROUP_DRAWN_MODIFIED:
                case GROUPS_REMOVED: {
                    if (getCurrentModel().getLayoutMode() == LayoutMode.MANUAL) {
                        return;
                    }
                    refreshModel(false);
                    if (counters == null) {
                        return;
                    }
                }
                // Matrix edits arrive in phases; the view is found by the key of the secondary
                // layer, and the handles and current model are refreshed after the phase is
                // handled.
                case MATRIX_MODIFIED: {
                    Layer2 l = spec.getSecondary();
                    if (l == null) {
                        return;
                    }
                    SetPersister view = itemViews.get(AppContext4.key(l));
                    if (view == null) {
                        return;
                    }
                    // BEGIN and MIDDLE apply the layer content, the second time with the spec. END
                    // and ABORT add and then remove it and refresh the model. Any other phase only
                    // removes it. With counters non-null each phase falls into the next.
                    switch (spec.getMode()) {
                        case BEGIN:
                            if (getCurrentModel() instanceof WalkFlyView) {
                                DebugMode.dump();
                            }
                            view.applyLayer(l.getContent());
                            if (counters == null) {
                                break;
                            }
                        case MIDDLE:
                            view.applyLayer(l.getContent(), spec);
                            if (counters == null) {
                                break;
                            }
                        case END:
                        case ABORT:
                            view.addLayer(l.getContent());
                            view.removeLayer(l.getContent());
                            refreshModel(false);
                            if (counters == null) {
                                break;
                            }
                        default:
                            view.removeLayer(l.getContent());
                            break;
                    }
                    syncSelection();
                    if (getCurrentModel() == null) {
                        return;
                    }
                    getCurrentModel().refresh();
                    if (counters == null) {
                        return;
                    }
                }
                // A change to a group with a registered view refreshes the model and then the
                // handles.
                case GROUP_MODIFIED: {
                    Layer2 l = spec.getSecondary();
                    if (l == null) {
                        return;
                    }
                    if ((SetPersister) itemViews.get(AppContext4.key(l)) == null) {
                        return;
                    }
                    refreshModel(false);
                    syncSelection();
                    if (getCurrentModel() == null) {
                        return;
                    }
                    getCurrentModel().refresh();
                    if (counters == null) {
                        return;
                    }
                }
                // Structure changes refresh the model only when the secondary layer has a view.
                case STRUCTURE_MODIFIED: {
                    Layer2 l = spec.getSecondary();
                    if (l == null) {
                        return;
                    }
                    if ((SetPersister) itemViews.get(AppContext4.key(l)) == null) {
                        return;
                    }
                    refreshModel(false);
                    if (counters == null) {
                        return;
                    }
                }
                // Gathers the items of every analysis entry into a set, finds the view through the
                // material of the first item, and runs a SetFlushTask on that set.
                case GROUP_COLOR_MODIFIED: {
                    List list = spec.getEntries();
                    if (list == null) {
                        return;
                    }
                    Set set = new HashSet();

                    Iterator iterator = list.iterator();
                    int flag = (counters != null) ? 0 : 1;
                    while (true) {
                        if (flag != 0) {
                            if (!iterator.hasNext()) {
                                if (CollectionUtil.isEmpty((Collection) set)) {
                                    return;
                                }
                                Material3 material = null;
                                // When counters is null the loop stops once material is set, so
                                // the first item the HashSet yields decides the view.
                                for (Item5 m : (Set<Item5>) set) {
                                    if (material != null && counters == null) {
                                        break;
                                    }
                                    material = m.getMaterial();
                                }
                                SetPersister view = itemViews.get(AppContext4.key((Object) material));
                                if (view == null) {
                                    return;
                                }
                                new SetFlushTask(this, view, set).execute();
                                if (counters != null) {
                                    break;
                                }
                                return;
                            }
                            flag = 0;
                        } else {
                            ((Analysis2) iterator.next()).visitItems(m2 -> set.add(m2));
                            flag = 1;
                        }
                    }
                    refreshModel(false);
                    return;
                }
                default:
                    return;
            }
        } catch (Exception e3) {
            Log.logger.error(stringTable[24]);
            Log.logger.error(Log.stackTraceOf(e3));
        }
    }

    /**
     * Updates the origin of the view for config while the project is ready; a null config or
     * unknown view does nothing.
     */
    private void updateItemOrigin(AppConfig config) {
        if (isActive() && config != null) {
            SetPersister view = itemViews.get(config);
            if (view == null) {
                return;
            }
            view.updateOrigin();
        }
    }

    /**
     * Of the twenty handleEvent callbacks, only 07, 10, 11, 13, 14 and 19 act, each updating the
     * origin of the source's view.
     */
    @Override
    public void handleEvent01(ItemHolder2 h) {
    }

    @Override
    public void handleEvent02(ItemHolder2 h) {
    }

    @Override
    public void handleEvent03(ItemHolder2 h) {
    }

    @Override
    public void handleEvent04(ItemHolder2 h) {
    }

    @Override
    public void handleEvent05(ItemHolder2 h) {
    }

    @Override
    public void handleEvent06(ItemHolder2 h) {
    }

    @Override
    public void handleEvent07(ItemHolder2 h) {
        updateItemOrigin(AppContext4.key(h.getSource()));
    }

    @Override
    public void handleEvent08(ItemHolder2 h) {
    }

    @Override
    public void handleEvent09(ItemHolder2 h) {
    }

    @Override
    public void handleEvent10(ItemHolder2 h) {
        updateItemOrigin(AppContext4.key(h.getSource()));
    }

    @Override
    public void handleEvent11(ItemHolder2 h) {
        updateItemOrigin(AppContext4.key(h.getSource()));
    }

    @Override
    public void handleEvent12(ItemHolder2 h) {
    }

    @Override
    public void handleEvent13(ItemHolder2 h) {
        updateItemOrigin(AppContext4.key(h.getSource()));
    }

    @Override
    public void handleEvent14(ItemHolder2 h) {
        updateItemOrigin(AppContext4.key(h.getSource()));
    }

    @Override
    public void handleEvent15(ItemHolder2 h) {
    }

    @Override
    public void handleEvent16(ItemHolder2 h) {
    }

    @Override
    public void handleEvent17(ItemHolder2 h) {
    }

    @Override
    public void handleEvent18(ItemHolder2 h) {
    }

    @Override
    public void handleEvent19(ItemHolder2 h) {
        updateItemOrigin(AppContext4.key(h.getSource()));
    }

    @Override
    public void handleEvent20(ItemHolder2 h) {
    }

    public void onErrorOccurred(ErrorEvent event) {
    }

    public void onErrorCleared(ErrorEvent event) {
    }

    public void onItemAdded(ItemEvent2 event) {
    }

    /**
     * Updates the view for the event's config once it is ready; a null event or unknown config
     * does nothing.
     */
    public void onItemReady(ChangeEvent2 event) {
        if (event == null) {
            return;
        }
        SetPersister view = getItem(event.getConfig());
        if (view == null) {
            return;
        }
        view.update();
    }

    public void onItemRemoved(ItemEvent2 event) {
    }

    /**
     * Applies a list taken from the event properties under stringTable[14] to the current model
     * and refreshes the view; no properties or no list does nothing.
     */
    public void onItemData(ItemEvent2 event) {

        if (!isActive()) {
            return;
        }
        PropertyMap properties = event.getProperties();
        List list = properties != null ? (List) properties.get(stringTable[14]) : null;
        if (list == null) {
            return;
        }
        String[] names = stringTable;
        properties.getBoolean(names[25], false);
        // Only the flag under stringTable[32] affects the result; when true, the boundary is
        // rescheduled and a refresh is posted before the list is applied.
        boolean a1 = properties.getBoolean(names[32], false);
        properties.getBoolean(names[18], false);
        if (a1) {
            updateGroups(true);
        }
        getCurrentModel().apply(list, true);
        refreshView();
    }

    /**
     * Flushes the clipper when one exists.
     */
    public void flushClipper() {
        if (hasLayer()) {
            clipper.flush();
        }
    }

    /**
     * Schedules a boundary update, creating the runner on first use, unless the layout is MANUAL;
     * z then also calls refreshView. Unlike updateBoundary it does not check isActive.
     */
    private void updateGroups(boolean z) {
        if (getCurrentModel().getLayoutMode() == LayoutMode.MANUAL) {
            return;
        }
        if (grid == null) {
            grid = new RenderTaskRunner(getProject(), projectionObservable);
        }
        grid.scheduleUpdate();
        if (z) {
            refreshView();
        }
    }

    /**
     * Handles selection and hover events while the project is ready and the layout is not MANUAL;
     * other event types do nothing.
     */
    @Override
    public void onViewEvent(ViewEvent event) {
        Counter[] counters = Listenable.counters();
        if (!isActive()) {
            return;
        }
        if (getCurrentModel().getLayoutMode() == LayoutMode.MANUAL) {
            return;
        }
        SelectionEventType eventType = event.getType();
        switch (eventType) {
            case SELECTION_CHANGED: {
                syncSelection();
                Iterator iterator = itemViews.entrySet().iterator();
                int flag = (counters != null) ? 0 : 1;
                while (true) {
                    if (flag != 0) {
                        if (!iterator.hasNext()) {
                            break;
                        }
                        flag = 0;
                    } else {
                        SetPersister value = (SetPersister) ((Map.Entry) iterator.next()).getValue();
                        if (value == null && counters == null) {
                            flag = 1;
                        } else {
                            // Each view receives the event's rotation and scale, and the current
                            // model is refreshed after all views are done.
                            value.setViewport(event.getRotation(), event.getScale());
                            flag = 1;
                        }
                    }
                }
                if (getCurrentModel() == null) {
                    return;
                }
                getCurrentModel().refresh();
                if (counters == null) {
                    return;
                }
            }
            case HOVER_CHANGED: {
                syncSelection();
                // Primary and secondary hover items are wrapped in lists of zero or one element,
                // so views receive empty lists instead of nulls.
                List list = new ArrayList();
                if (event.getPrimaryItem() != null) {
                    list.add(event.getPrimaryItem());
                }

                List list1 = new ArrayList();
                if (event.getSecondaryItem() != null) {
                    list1.add(event.getSecondaryItem());
                }

                Iterator iterator = itemViews.entrySet().iterator();

                int flag = (counters != null) ? 0 : 1;
                while (true) {
                    if (flag != 0) {
                        if (!iterator.hasNext()) {
                            break;
                        }
                        flag = 0;
                    } else {
                        SetPersister value = (SetPersister) ((Map.Entry) iterator.next()).getValue();
                        if (value == null && counters == null) {
                            flag = 1;
                        } else {
                            value.updateHover(list, list1);
                            flag = 1;
                        }
                    }
                }
                return;
            }
            default:
                return;
        }
    }

    /**
     * Makes binding.group the single child of pickGroup. If it was already a child,
     * stringTable[37] plus its name is logged, and it is then removed and added again.
     */
    public synchronized void setNodeGroup(@NonNull NodeBinding binding) {
        BranchGroup group = getPickGroup();
        BranchGroup group1 = binding.group;
        if (group.indexOfChild(group1) != -1) {
            Log.logger.error(new StringBuilder(stringTable[37]).append(group1.getName()).toString());
        }
        group.removeAllChildren();
        group.addChild(group1);
    }

    /**
     * Returns its argument unchanged.
     */
    private static Throwable wrapError(Throwable e1) {
        return e1;
    }

    /**
     * The cast to T is unchecked, so any Throwable, checked or not, is rethrown without being
     * wrapped or declared; the return type only lets callers write throw.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    static {
        // Fills the 38-slot table that supplies node names, the thread name and log messages by
        // index. The indices used elsewhere depend on the order in which segments are read here.
        String[] table = new String[38];
        int index = 0;
        String encoded = "";
        int encodedLen = "".length();
        char segLen = ')';
        int segStart = -1;
        int bitMask = 23;
        boolean secondBlock = false;
        // Two blocks of length-prefixed segments; the first is keyed with 23, the second with 116
        while (true) {
            segStart++;
            char[] data = encoded.substring(segStart, segStart + segLen).toCharArray();
            int dataIdx = 0;
            do {
                int prefixByte;
                // The per-character byte cycles through seven values by position, so a segment's
                // characters are changed according to their offset within it.
                switch (dataIdx % 7) {
                    case 0:
                        prefixByte = 43;
                        break;
                    case 1:
                        prefixByte = 75;
                        break;
                    case 2:
                        prefixByte = 108;
                        break;
                    case 3:
                        prefixByte = 36;
                        break;
                    case 4:
                        prefixByte = 46;
                        break;
                    case 5:
                        prefixByte = 65;
                        break;
                    default:
                        prefixByte = 72;
                        break;
                }
                // Each character is XORed with the block key combined with the positional byte;
                // XOR with the same pair again would give back the input character.
                data[dataIdx] = (char) (data[dataIdx] ^ (bitMask ^ prefixByte));
                dataIdx++;
            } while (dataIdx < data.length);
            table[index++] = new String(data).intern();
            // After a segment, the next character gives the length of the following segment; when
            // the block ends, the second block is loaded once and then the loop stops.
            if ((segStart += segLen) < encodedLen) {
                segLen = encoded.charAt(segStart);
                continue;
            }
            if (secondBlock) {
                break;
            }
            encoded = "";
            encodedLen = "".length();
            segLen = ' ';
            segStart = -1;
            bitMask = 116;
            secondBlock = true;
        }
        stringTable = table;
        maxIterations = 100000;
        // Threads of the shared scheduler are named from stringTable[4], so the table must be
        // filled before this line.
        threadFactory = (runnable) -> {
            Thread thread = new Thread(runnable);
            thread.setName(SceneView.stringTable[4]);
            return thread;
        };
        // One scheduler thread is shared by every SceneView, so its 500 ms and 50 ms tasks run one
        // at a time.
        scheduler = Executors.newSingleThreadScheduledExecutor(threadFactory);
        // handleEvent ignores any event whose type is not one of these eight.
        eventTypeMask = CollectionUtil.maskOf(new EventType2[]{EventType2.EVT_TYPE_FADED_IN, EventType2.EVT_TYPE_FOV_CHANGE, EventType2.EVT_TYPE_OPEN, EventType2.EVT_TYPE_CLOSE, EventType2.EVT_TYPE_PICK, EventType2.EVT_TYPE_MOUSEPOS_CHANGE, EventType2.EVT_TYPE_FINISHED, EventType2.EVT_TYPE_ORIENT_CHANGE});
    }
}
