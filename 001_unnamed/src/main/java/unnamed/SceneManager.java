/*
 * Keeps a Java 3D scene graph for one viewer in step with the application's geometries, selections
 * and events. The constructor builds a fixed tree of groups and hidden marker shapes, plus one
 * Batch per existing Geometry2. After that, itemMap maps each projector to its Batch, and most
 * callbacks find the affected Batch from the gizmo's geometry or the node's projector and pass the
 * change on to it. Most public methods return early until isInitialized reports the context as
 * active, and many also stop while the viewer is in manual refresh mode. A worker thread recounts
 * totals whenever refreshRequested is set, a shared scheduler thread runs the refresh task and the
 * matrix-queue flush, and other registered contexts get their own branches under overlayGroup,
 * which are rebuilt before each render when marked dirty.
 */
package unnamed;

import geometry.Matrix4dExt;
import geometry.Point3dExt;
import geometry.Vector3Ext;

import annotations.NonNull;
import annotations.Nullable2;

import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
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

import org.jogamp.java3d.BoundingBox;
import org.jogamp.java3d.BranchGroup;
import org.jogamp.java3d.Shape3D;
import org.jogamp.java3d.Switch;
import org.jogamp.java3d.Transform3D;
import org.jogamp.java3d.TransformGroup;
import org.jogamp.vecmath.Point3i;

public class SceneManager implements ChangeEventListener, NodeListener2, ProcessingStateListener, EventHandler2, NodeFilter2, ProgressListener2, SearchResultListener {

    /**
     * Filled once by the static block below and indexed by fixed positions for log messages, scene
     * node names, geometry names and the scheduler thread name; its entries are never changed
     * after class initialization.
     */
    private static final String[] strings;

    static {
        // Decodes the string table: length-prefixed chunks, each XOR-encoded.
        String[] decoded = new String[38];
        // Next free slot in decoded; each decoded chunk takes one slot in the order it is read.
        int count = 0;
        String data = "";
        int dataLength = ""
                .length();
        // Length of the first chunk of the first part; each later chunk length is read from the
        // character that directly follows the previous chunk.
        char chunkLength = '\b';
        // Starts at -1 because the substring call pre-increments pos, so the first chunk begins at
        // index 0 and each later chunk begins just after its length character.
        int pos = -1;
        int key = 87;
        boolean secondPart = false;
        // Runs through the first data string, then through the second with its own key and first
        // length, and leaves the loop only after the second one is used up.
        while (true) {
            char[] chars = data.substring(++pos, pos + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                // The mask cycles with the index within the chunk modulo 7, so position 0 and
                // position 7 of a chunk use the same mask.
                switch (index % 7) {
                    case 0:
                        mask = 102;
                        break;
                    case 1:
                        mask = 47;
                        break;
                    case 2:
                        mask = 68;
                        break;
                    case 3:
                        mask = 83;
                        break;
                    case 4:
                        mask = 83;
                        break;
                    case 5:
                        mask = 13;
                        break;
                    default:
                        mask = 108;
                        break;
                }
                // Each character is XORed with key ^ mask; XOR is its own inverse, so applying the
                // same key and mask sequence again gives back the stored form.
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            // Interning makes equal decoded texts share one String instance.
            decoded[count++] = new String(chars).intern();
            // Moves pos onto the length character of the next chunk; the next substring call then
            // skips past it with its pre-increment.
            if ((pos += chunkLength) < dataLength) {
                chunkLength = data.charAt(pos);
                continue;
            }
            // The first time the data runs out, the second part is set up; the second time,
            // decoding is complete.
            if (secondPart) {
                break;
            }
            // Resets every cursor for the second part: a new data string and length, its own first
            // chunk length, pos back to -1 and a different key.
            data = "";
            dataLength = ""
                    .length();
            chunkLength = '\u0017';
            pos = -1;
            key = 62;
            secondPart = true;
        }
        strings = decoded;
    }

    public static int defaultLimit = 100000;

    /**
     * One Observer shared by both observables below, so notifications from either reach
     * onModelChanged(Observable, Object), which then filters by source.
     */
    private final Observer observer = this::onModelChanged;
    /**
     * Both this observable and the next are handed the same observer at construction;
     * setSectionSource adds that observer to this one again.
     */
    protected final StatusObservable observable = new StatusObservable(observer);
    protected final TransferStatsObservable observerHub = new TransferStatsObservable(observer);
    /**
     * Section view; created lazily by setSections or replaced by setSectionSource, and a null
     * value is what hasSections reports as "no sections".
     */
    protected View clipper;
    /**
     * Render scheduler, created lazily on the first updateBuilder or scheduleRefresh call that
     * runs outside manual refresh mode.
     */
    protected AsyncRenderTask updater;

    /*
     * Scene graph:
     *
     *  rootGroup
     *      > rootTransform
     *          > itemsGroup (one branch per batch)
     *          > sceneGroup
     *              > highlightGroup
     *                  > highlightTransform
     *                      > hoverMarker, selectMarker, hoverVertexMarker,
     *                        selectVertexMarker, selectedAxisMarker
     *              > pickGroup
     *                  > nodeTransform
     *              > auxGroup
     *                  > viewTransform
     *              > overlayGroup
     *              > pickingGroup
     *                  > selectionTransform
     *                      > contentGroup
     *                          > contentTransform
     *                      > labelGroup
     */
    @NonNull
    private final TransformGroup hoverVertexMarker;
    @NonNull
    private final TransformGroup selectVertexMarker;
    /**
     * Set when enqueueMatrices adds a pair and cleared when flushPendingEntries takes the queue;
     * callers can read it through getFlushPending.
     */
    private final AtomicBoolean flushPending;
    private final BranchGroup pickingGroup;
    /**
     * Single thread that runs runRefreshLoop for the lifetime of the process; the loop never
     * returns.
     */
    private final ExecutorService worker;
    /**
     * Scheduled by the constructor to run every 500 ms on the shared scheduler.
     */
    final Runnable refreshTask;
    /**
     * One Batch per projector key; only updateGeometry inserts entries, and the worker thread
     * iterates this map while callers read it.
     */
    private Map<Projector3, Batch> itemMap = new HashMap<>();
    @NonNull
    private Context context;
    private BranchGroup rootGroup = null;
    private TransformGroup rootTransform = null;
    private BranchGroup itemsGroup = null;
    private BranchGroup sceneGroup = null;
    private TransformGroup nodeTransform = null;
    private BranchGroup pickGroup = null;
    private TransformGroup highlightTransform = null;
    private BranchGroup highlightGroup = null;
    private TransformGroup hoverMarker = null;
    private TransformGroup selectMarker = null;
    private TransformGroup selectedAxisMarker = null;
    private BranchGroup auxGroup = null;
    private TransformGroup viewTransform = new TransformGroup();
    private BranchGroup overlayGroup = null;
    private TransformGroup selectionTransform = null;
    private BranchGroup labelGroup;
    private BranchGroup contentGroup;
    private TransformGroup contentTransform;
    /**
     * Totals recomputed by runRefreshLoop after each refresh request; between recounts they keep
     * the values of the last recount.
     */
    private int totalX = 0;
    private int totalY = 0;
    private int totalZ = 0;
    private int totalS = 0;
    /**
     * True when the last recount found totalZ above zero; hasS is true when totalS was above zero.
     */
    private boolean hasX = false;
    private boolean hasS = false;
    /**
     * Only read by refreshIfDirty, where single-view mode with exactly one counted Z lets the fit
     * go ahead even though needsRedraw is true.
     */
    private boolean singleViewMode = false;
    /**
     * Holds matrix pairs until the next flush; flushPendingEntries replaces the list with a fresh
     * one instead of clearing it.
     */
    private ArrayList<MatrixPair> pendingQueue;
    /**
     * Starts as the 500 ms refresh schedule; enqueueMatrices replaces it with a 50 ms flush
     * schedule only when it is cancelled or done.
     */
    private ScheduledFuture<?> flushTask;
    /**
     * Set by requestRefresh and consumed atomically by runRefreshLoop, so several requests made
     * before the worker looks collapse into one recount.
     */
    private AtomicBoolean refreshRequested;
    /**
     * Bit set built from eight event types; handleEvent ignores any event whose tag bit is not in
     * it.
     */
    final static int  eventMask = CollectionUtil.toMask(new EventType[]{EventType.EVT_TYPE_FADED_IN,
            EventType.EVT_TYPE_FOV_CHANGE, EventType.EVT_TYPE_OPEN,
            EventType.EVT_TYPE_CLOSE,  EventType.EVT_TYPE_PICK, EventType.EVT_TYPE_MOUSEPOS_CHANGE,
            EventType.EVT_TYPE_FINISHED, EventType.EVT_TYPE_ORIENT_CHANGE});
    /**
     * Per registered context, the branch built for it under overlayGroup and a dirty flag that
     * forces a rebuild; the viewer itself is never entered here.
     */
    final Map<AppContext, BranchHolder> branchHolders = new HashMap<>();

    @Nullable2
    public PickResult2 findNearest(ParticleSnapshot snapshot) {
        double best = Double.MAX_VALUE;
        Hit hit = new BasicHit();
        PickResult2 result = null;
        for (Map.Entry<Projector3, Batch> entry :itemMap.entrySet()) {
            Batch batch = entry.getValue();
            PickResult2 candidate = batch.pick(snapshot);
            if (candidate == null) {
                continue;
            }
            // Distances are compared in world space so that candidates from batches with different
            // transforms can be ranked against each other.
            var point = Projector3.toWorld( candidate.getShape(), batch.getTransform());
            var distance = VectorMath.distance(point, snapshot.state.getTargetPoint());
            if (distance < best) {
                best = distance;
                // The same Hit receives the node and point of every candidate that improves on the
                // best so far, and each new result is built around that shared Hit.
                hit.add(candidate.getNode());
                hit.add(point);
                result = new PickResult2(candidate, hit);
                result.setTarget(candidate.getTarget(), candidate.getSource());
                result.extra =  candidate.extra;
            }
        }
        return result;
    }

    @Nullable2
    public PickResult2 findNearestWithin(Point3dExt origin,  Vector3Ext direction) {
        double best = Double.MAX_VALUE;
        Hit hit = new BasicHit();
        PickResult2 result = null;
        for (Map.Entry<Projector3, Batch> entry :itemMap.entrySet()) {
            Batch batch = entry.getValue();

            for (var gizmoEntry  : batch.getGizmos()
                                .entrySet()) {
                AbstractGizmo gizmo = gizmoEntry.getKey();
                // The local origin depends only on the batch, so it comes out the same for each
                // gizmo of one batch.
                Point3dExt localOrigin = App.toLocal(origin, null, batch.getTransform());
                PrimitiveSink gizmoHit = gizmo.intersect(localOrigin, App.toLocal(direction, null, batch.getTransform()));
                if (gizmoHit == null) {
                    continue;
                }
                double distance = VectorMath.distance(gizmoHit.getPosition(), localOrigin);
                if (distance == Double.NaN) {
                    continue;
                }
                // The hit position is mapped back to world space for the result, while the
                // comparison above stays in local space.
                var worldPoint = Projector3.toWorld(gizmoHit.getPosition(), batch.getTransform());
                if (distance < best) {
                    best = distance;
                    hit.add(worldPoint);
                    result = new PickResult2(hit);
                }
            }
        }
        return result;
    }


    public View getClipper() {
        return this.clipper;
    }

    public AsyncRenderTask getUpdater() {
        return this.updater;
    }

    /**
     * Reacts only to notifications from observable; notifications from observerHub reach this
     * method too but cause nothing.
     */
    private void onModelChanged(Observable source, Object arg) {
        if (source == this.observable) {
            this.refreshView();
        }
    }

    /**
     * Marks the totals for recount by the worker, then fires an UPDATE_3DVIEW action if an
     * AppContext3 instance exists; without one only the recount is requested.
     */
    private void refreshView() {
        requestRefresh();
        AppContext3 notifier = AppContext3.getInstance();
        if (notifier == null) {
            return;
        }
        notifier.fireAction(ActionTypes.UPDATE_3DVIEW, null);
    }


    @Deprecated
    public void applyFlag(boolean value) {
    }

    public boolean isReady() {
        return true;
    }

    public StatusObservable getObservable() {
        return (this.observable);
    }

    public TransferStatsObservable getEventHub() {
        return  (this.observerHub);
    }

    /**
     * Visits the batches in HashMap order, which has no defined sequence.
     */
    public void forEachItem(@NonNull Consumer<Batch> consumer) {
        for (var entry: this.itemMap
                .entrySet()) {
            consumer.accept(entry.getValue());
        }
    }

    /**
     * Stops at the first visible batch; with no batches at all the result is false.
     */
    public boolean hasActiveItem() {
        boolean ret = false;
        for (Batch batch : this.itemMap
                .values()) {
            if (batch.isVisible()) {
                ret = true;
                break;
            }
        }
        return ret;
    }



    /**
     * A projector with no batch counts as visible, so only a known, hidden batch gives false.
     */
    public boolean isItemVisible(Projector3 projector ) {
        var batch = this.itemMap.get(projector );
        if (batch == null) {
            return true;
        }
        if (!batch.isVisible())
            return false;
        return true;
    }


    /**
     * Delegates to the context, so the result can be null; many callers below use it without a
     * null check.
     */
    @Deprecated
    public @Nullable2 AppContext getViewer() {
        return this.context.getAppContext();
    }

    @NonNull
    public Context getContext() {
        return this.context;
    }

    public BranchGroup getRootGroup() {
        return this.rootGroup;
    }

    public TransformGroup getViewTransform() {
        return this.viewTransform;
    }

    public BranchGroup getOverlayGroup() {
        return this.overlayGroup;
    }

    public TransformGroup getSelectionTransform() {
        return this.selectionTransform;
    }

    public BranchGroup getLabelGroup() {
        return this.labelGroup;
    }

    public void clearLabels() {
        this.labelGroup.removeAllChildren();
    }

    public void clearContent() {
        this.contentTransform.removeAllChildren();
    }

    /**
     * Failures are logged under strings[30] and swallowed, so setContent continues with the
     * remaining groups.
     */
    public void addContent(BranchGroup group) {
        try {
            this.contentTransform.addChild(group);
            return;
        } catch (Exception e) {
            Log.Logs.error(strings[30]);
            Log.Logs.error(Log.format(e));
        }
    }

    /**
     * As with addContent, a failing detach is logged under strings[8] and does not propagate.
     */
    public void detachGroup(BranchGroup group) {
        try {
            group.detach();
            return;
        } catch (Exception e) {
            Log.Logs.error(strings[8]);
            Log.Logs.error(Log.format(e));
        }
    }

    /**
     * Replaces all content and then sets the transform; a null matrix leaves the new Transform3D
     * at identity, which resets any earlier content transform.
     */
    public void setContent(Collection<BranchGroup> groups, Matrix4dExt matrix) {
        this.clearContent();
        for (var group : groups) {
            this.addContent(group);
        }
        var transform = new Transform3D();
        if (matrix != null) {
            transform.set(matrix);
        }
        this.contentTransform.setTransform(transform);
    }

    public void setSingleViewMode(boolean enabled) {
        this.singleViewMode = enabled;
    }

    public int getTotalX() {
        return totalX;
    }

    public int getTotalY() {
        return totalY;
    }

    public int getTotalZ() {
        return totalZ;
    }

    public int getTotalS() {
        return totalS;
    }

    /**
     * Returns the live flag itself, so callers see later changes made by enqueueMatrices and
     * flushPendingEntries.
     */
    public AtomicBoolean getFlushPending() {
        return flushPending;
    }

    /**
     * Put replaces any previous holder for the context, and that holder's old branch is removed
     * from overlayGroup. The new holder has no branch yet, so updateBranch always builds one, and
     * only then is this manager added as a listener.
     */
    public void registerContext(AppContext appContext) {
        if (appContext == getViewer()) {
            return;
        }
        removeBranch(branchHolders.put(appContext, new BranchHolder(appContext)));
        updateBranch(appContext);
        appContext.addListener(this);
    }

    /**
     * Removing an unknown context finds no holder, and removeBranch ignores that.
     */
    public void unregisterContext(AppContext appContext) {
        if (appContext == getViewer()) {
            return;
        }
        removeBranch(branchHolders.remove(appContext));
        appContext.removeListener(this);
    }

    /**
     * Accepts a null holder or a holder whose branch was never built.
     */
    private void removeBranch(BranchHolder holder) {
        if (holder != null && holder.branch != null) {
            BranchGroup branch = holder.branch;
            overlayGroup.removeChild(branch);
        }
    }

    @Override
    public void handleEvent(EventContext event) {
        Object component = event.getComponent();
        if (!(component instanceof AppContext source)) {
            return;
        }
        if ((eventMask & event.getTag().bit()) == 0) {
            return;
        }
        BranchHolder holder = branchHolders.get(source);
        if (holder != null) {
            holder.dirty = true;
        }
        boolean related = source.isRelatedTo(getViewer());
        // Gives the holder's branch, or null when the source was never registered.
        BranchGroup branch = CollectionUtil.mapOrDefault(holder, entry -> entry.branch, null);
        if (related || branch != null) {
            getViewer().repaint();
        }
    }

    /**
     * Called before each render through accepts; it visits every registered context, and
     * updateBranch skips the ones that are clean and already built.
     */
    private void refreshEntries() {
        branchHolders.forEach((appContext, holder) -> {
            if (appContext != getViewer()) {
                updateBranch(appContext);
            }
        });
    }

    /**
     * Forces every registered branch to be rebuilt on the next refreshEntries.
     */
    public void markAllDirty() {
        branchHolders.forEach((appContext, holder) -> {
            if (holder != null) {
                holder.dirty = true;
            }
        });
    }

    /**
     * Works under the holder's lock so a rebuild and a concurrent dirty check cannot interleave on
     * one holder. buildBranch gets the old branch and may return it unchanged, and then the
     * overlay is left alone. Example: holder dirty with branch A, buildBranch returns B: A is
     * removed if it is still a child of overlayGroup, B is added and becomes holder.branch. A null
     * result removes A and adds nothing. The dirty flag is cleared in every case.
     */
    public void updateBranch(AppContext appContext) {
        BranchHolder holder = branchHolders.get(appContext);
        if (holder == null) {
            return;
        }
        synchronized (holder) {
            BranchGroup oldBranch = holder.branch;
            // A holder that was never built is treated like a dirty one.
            if (holder.dirty || oldBranch == null) {
                BranchGroup newBranch = appContext.buildBranch(getViewer(), oldBranch);
                BranchGroup overlay = this.overlayGroup;
                if (newBranch != oldBranch) {
                    if (holder.branch != null && overlay.indexOfChild(oldBranch) != -1) {
                        overlay.removeChild(oldBranch);
                    }
                    if (newBranch != null) {
                        overlay.addChild(newBranch);
                    }
                }
                holder.branch = newBranch;
            }
            holder.dirty = false;
        }
    }

    /**
     * Only a PovWindow change has an effect. The old aux content is removed before the new branch
     * is looked up, so a window without a view branch leaves the aux view empty.
     */
    public void showAuxView(ViewChange change) {
        if (change == null) {
            return;
        }
        AppContext appContext = change.getAppContext();
        if (appContext instanceof PovWindow povWindow) {
            viewTransform.removeAllChildren();
            BranchGroup branch = povWindow.getViewBranch();
            if (branch == null) {
                return;
            }
            viewTransform.addChild(branch);
        }
    }

    @Override
    public boolean accepts(Phase phase) {
        if (phase == Phase.PRE_RENDER)
            this.refreshEntries();
        return false;
    }


    /**
     * The batch is found through the document of the model; false when the model is null, has no
     * batch, or the batch rejects the pick.
     */
    public boolean applyPick(ActiveModel model) {
        if (model == null) {
            return false;
        }
        var batch = this.itemMap.get(App.getDocumentOf(model));
        if (batch == null) {
            return false;
        }
        return batch.applyPick(model);
    }

    @Deprecated
    public void updateItem(AbstractGizmo gizmo
            , ChangeType type, boolean flag
            , UpdateOption option) {
        if (gizmo == null) {
            return;
        }
        var batch = this.itemMap.get(gizmo.getGeometry());
        if (batch == null) {
            return;
        }
        Log.Logs.debug(strings[6]);
        batch.updateGizmo(gizmo, type, flag, option);
    }

    /**
     * The worker thread sees this within about one second, the length of its idle sleep.
     */
    public void requestRefresh() {
        this.refreshRequested.set(true);
    }


    /**
     * Every batch resets its own switches first. Only when resetMarkers is set are the five
     * selection markers hidden: each marker's single Switch is turned to child 1, the null
     * placeholder added in the constructor, and its user data is cleared. The cast is safe because
     * the constructor gives each marker exactly one Switch child.
     */
    public void resetSwitches(boolean first, boolean resetMarkers,
                                     boolean third) {
        for (var entry:  this.itemMap
                .entrySet()) {
            Batch batch = entry.getValue();
            batch.resetSwitches(first, resetMarkers, third);
        }
        if (!resetMarkers) {
            return;
        }
        if (this.hoverMarker.numChildren() > 0
                && (Switch) this.hoverMarker
                .getChild(0) != null) {
            Switch s = (Switch) this.hoverMarker
                    .getChild(0);
            s.setWhichChild(1);
            s.setUserData(null);
        }
        if (this.selectMarker.numChildren() > 0
                && (Switch) this.selectMarker
                .getChild(0) != null) {
            Switch s0 = (Switch) this.selectMarker
                    .getChild(0);
            s0.setWhichChild(1);
            s0.setUserData(null);
        }
        if (this.hoverVertexMarker.numChildren() > 0
                && (Switch) this.hoverVertexMarker
                .getChild(0) != null) {
            Switch s1 = (Switch) this.hoverVertexMarker
                    .getChild(0);
            s1.setWhichChild(1);
            s1.setUserData(null);
        }
        if (this.selectVertexMarker.numChildren() > 0
                && (Switch) this.selectVertexMarker
                .getChild(0) != null) {
            Switch s2 = (Switch) this.selectVertexMarker
                    .getChild(0);
            s2.setWhichChild(1);
            s2.setUserData(null);
        }
        if (this.selectedAxisMarker.numChildren() > 0
                && (Switch) this.selectedAxisMarker
                .getChild(0) != null) {
            Switch s3 = (Switch) this.selectedAxisMarker
                    .getChild(0);
            s3.setWhichChild(1);
            s3.setUserData(null);
        }
    }

    /**
     * Reads totals from the last worker recount, so the answer can lag a pending refresh request
     * by up to one loop pass.
     */
    public boolean needsRedraw() {
        if (this.hasX || this.hasS
                || this.totalX > 0) {
            return true;
        }
        return false;
    }

    /**
     * @param force 强制更新
     */
    @Deprecated
    public void refreshIfDirty(boolean force) {
        if (!this.isInitialized()) {
            return;
        }
        synchronized (this.itemMap) {
            if (!force) {
                AppContext viewer = this.getViewer();
                if (viewer.getViewType() != ViewType.VIEW3D) {
                    return;
                }
                if (!(this.singleViewMode
                        && this.totalZ == 1) && this.needsRedraw()) {
                    return;
                }
            }
            // Content bounds are included, so content added through setContent also affects the
            // fitted view.
            BoundingBox2 bounds = this.computeBounds(
                    false, true);
            if (BoundingBox2.isValid( bounds)) {
                this.getContext().fitToBounds(
                        bounds, null, true);
            }
        }
    }


    public void setItemSelection(Set<AbstractGizmo> gizmos, Projector3 projector, boolean flag) {
        Batch batch = this.itemMap.get(projector);
        if (batch == null) {
            return;
        }
        batch.setSelection(gizmos, flag);
    }

    /**
     * False both when the gizmo's geometry has no batch and when the batch reports nothing
     * removed.
     */
    public boolean removeItem(@NonNull AbstractGizmo gizmo) {
        var batch = this.itemMap.get(gizmo.getGeometry());
        if (batch == null) {
            return false;
        }
        return batch.remove(gizmo);
    }

    /**
     * Null, not an empty set, for an unknown projector.
     */
    @Deprecated
    public Set<PickGroup> getItemRecords(Projector3 projector) {
        var batch = this.itemMap.get(projector);
        if (batch == null) {
            return null;
        }
        return batch.getRecords();
    }

    /**
     * Each batch re-applies itself to the keys of the nodes it currently renders, with the false
     * flag, before a single repaint of the viewer.
     */
    public void refreshItemsAndView() {
        if (!this.isInitialized()) {
            return;
        }
        for (var entry : this.itemMap
                .entrySet()) {
            var batch = entry.getValue();
            batch.apply(batch.getRenderedNodes().keySet(), false);
        }
        if (this.getViewer() != null) {
            this.getViewer().repaint();
        }

    }

    /**
     * The projector is not used: any call leads to a full syncView without fitting.
     */
    public void requestItemRedraw(Projector3 projector) {
        if (!this.isInitialized()) {
            return;
        }
        this.syncView(false);
    }

    /**
     * A known projector updates only its batch; a null or unknown projector sends the same list to
     * every batch, which is how onUpdated uses it.
     */
    public void updateItemList(Projector3 projector, List<ItemChange> list) {
        var batch = this.itemMap.get(projector);
        if (batch != null) {
            batch.updateChanges(list);
            return;
        }
        for (var entry : this.itemMap
                .entrySet()) {
            entry.getValue().updateChanges(list);
        }
    }

    /**
     * Each batch receives the same list.
     */
    public void applyIndices(List<Integer> list) {
        if (!this.isInitialized()) {
            return;
        }
        for (var entry: this.itemMap
                .entrySet()) {
            entry.getValue().applyIndices(list);
        }
    }

    /**
     * Locks on this manager, unlike the other itemMap accesses, which lock on the map or not at
     * all.
     */
    public synchronized void setItemFlag(Projector3 projector, boolean flag) {
        Batch batch = this.itemMap.get(projector);
        if (batch == null) {
            return;
        }
        batch.setVisible(flag);
    }

    @Deprecated
    public ItemPart getItemPart(FilterSource source, Projector3 projector) {
        var batch = this.itemMap.get(projector);
        return batch == null ? null : batch.getPart(source);
    }

    /**
     * The first call creates the clipper with no initial sources; later calls only add to the
     * existing one.
     */
    public void setSections(List<FilterSource> sources, boolean refresh) {
        if (this.clipper == null) {
            this.clipper = new View(null, this.context, this.observable);
        }
        this.clipper.addSections(sources, true);
        if (refresh) {
            this.refreshView();
        }
    }

    /**
     * The view refresh happens even when no clipper exists.
     */
    public void updateSections(List<FilterSource> list, boolean refresh) {
        if (this.clipper != null) {
            this.clipper.removeSections(list, refresh);
        }
        if (refresh) {
            this.refreshView();
        }
    }

    public void refreshSections() {
        if (!this.isInitialized()) {
            return;
        }
        if (this.clipper == null) {
            return;
        }
        this.clipper.update(true);
        this.refreshView();
    }

    /**
     * Disposes the old clipper before replacing it. A null palette leaves no sections, and
     * hasSections becomes false. The observer is then added to observable again.
     */
    public void setSectionSource(Palette2 palette) {
        if (!this.isInitialized()) {
            return;
        }
        if (this.clipper != null) {
            this.clipper.dispose();
        }
        this.clipper = (palette != null ? new View(
                Arrays.asList(new FilterSource[]{palette.getFilterSource()}),
                this.getContext(), this.observable) : null);
        this.observable.addObserver(this.observer);
    }

    /**
     * Sets the index on observable first, so the following syncView works with the new index.
     */
    public void setDisplayIndex(int index) {
        this.observable.setIndex(index);
        this.syncView(false);
    }

    /**
     * Manual refresh mode blocks both the view sync and the per-batch display refresh.
     */
    public void refreshIfAutomatic(boolean fit) {
        if (this.getViewer().getRefreshMode()
                == RefreshMode.MANUAL) {
            return;
        }
        this.syncView(fit);
        this.refreshItemsDisplay();
    }

    public void refreshItemsDisplay() {
        if (!this.isInitialized()) {
            return;
        }
        for (var entry: this.itemMap
                .entrySet()) {
            entry.getValue().refreshDisplay();
        }
    }

    /**
     * When fit is requested and the camera is not locked, each batch's valid bounds are
     * transformed by the batch matrix and merged, and the camera is fitted to the union. Sections
     * are updated and a render is scheduled only when no fit took place. A fit request with no
     * valid bounds therefore falls through to that path.
     */
    public void syncView(boolean fit) {
        if (!this.isInitialized()) {
            return;
        }
        boolean fitted = false;
        if (fit && !this.context.isCameraLocked()) {
            var bounds = new BoundingBox2();
            for (var entry: this.itemMap
                    .entrySet()) {
                var batch = entry.getValue();
                BoundingBox2
                        itemBounds = batch.getBounds(true);
                if (BoundingBox2.isValid( itemBounds)) {
                    bounds.union(itemBounds.transform( batch.getMatrix()));
                }
            }
            if (BoundingBox2.isValid( bounds)) {
                this.context.fitToBounds(bounds, null, false);
                fitted = true;
            }
        }
        if (!fitted) {
            this.updateSectionsIfNeeded();
            this.updateBuilder();
        }
    }

    /**
     * Schedules an asynchronous render, creating the render task on first use; nothing happens in
     * manual refresh mode.
     */
    public void updateBuilder() {
        if (!this.isInitialized()) {
            return;
        }
        AppContext appContext = this.context.getAppContext();
        if (appContext.getRefreshMode() == RefreshMode.MANUAL) {
            return;
        }
        if (this.updater == null) {
            this.updater = new AsyncRenderTask(
                    this.getContext(),
                    this.observerHub);
        }
        this.updater.scheduleRender();
    }

    /**
     * The argument passed to the clipper is always true here, because the early return has already
     * ruled out the inactive case.
     */
    public void updateSectionsIfNeeded() {
        if (!this.isInitialized()) {
            return;
        }
        if (this.hasSections()) {
            this.clipper.update(this.isInitialized());
        }
    }

    public boolean hasSections() {
        return this.clipper != null;
    }

    public boolean hasBuilder() {
        return this.updater != null;
    }

    /**
     * Needs a clipper from setSections or setSectionSource; unlike the neighbouring setters it
     * does not check hasSections.
     */
    public void setSectionValue(int value) {
        this.clipper.setValue(value);
    }

    /**
     * False when there are no sections; otherwise the clipper's own result.
     */
    public boolean setSectionRatio(float ratio) {
        return this.hasSections() && this.clipper
                 .setRatio(ratio);
    }

    public void setSectionPosition(double position) {
        if (this.hasSections()) {
            this.clipper.setPosition(position);
        }
    }


    /**
     * The selection markers are updated first. A selected entity hides both hover markers, but the
     * hover update that follows can show them again when something is hovered. The axis marker
     * follows the bounds of the given file node and is hidden when the node is null.
     */
    public void updateSelectionNodes(
            Entity2 selected, Entity2 hovered,
            FileNode node) {
        SceneGraphUtil.updateGroup(selected,
                node, this.selectMarker,
                this.selectVertexMarker, this.getViewer());
        if (selected != null) {
            SceneGraphUtil.hideChild(
            this.hoverMarker);
            SceneGraphUtil.hideChild(
            this.hoverVertexMarker);
        }
        SceneGraphUtil.updateGroup(hovered, node,
                this.hoverMarker,
                this.hoverVertexMarker, this.getViewer());
        if (node != null) {
            SceneGraphUtil
                    .applyBounds(
                            node.getBounds(),
                            node.getDocument(),
                            this.selectedAxisMarker,
                            this.getViewer(),
                            node);
            return;
        }
        SceneGraphUtil.hideChild(
                this.selectedAxisMarker);
    }


    /**
     * Pulls the current first selection, hover and first selected point from the SelectionManager;
     * with no manager instance nothing changes.
     */
    public void refreshFromSelection() {
        var selection = SelectionManager
                .getInstance();
        if (selection == null) {
            return;
        }
        this.updateSelectionNodes(
                selection.getFirstSelectedItem(),
                selection.getHoveredItem(),
                selection.findFirstSelectedPoint());
    }

    public void finishItems() {
        for (var entry: this.itemMap
                .entrySet()) {
            entry.getValue().finish();
        }
    }

    /**
     * Tied to the context's active state, so a context that becomes inactive makes most methods
     * return early again.
     */
    public boolean isInitialized() {
        return this.getContext().isActive();
    }


    @Override
    public void onModelChanged(ChangeEvent2 event) {
        if (!this.isInitialized()) {
            return;
        }
        AbstractGizmo gizmo = event.getItem();
        if (gizmo == null) {
            return;
        }
        switch (event.getType()) {
        case MATRIX_MODIFIED: {
            // Unlike the other cases, this one uses itemMap directly instead of getItem; both do
            // the same lookup.
            var batch = itemMap.get(gizmo.getGeometry());
            if (batch == null) {
                return;
            }
            batch.updateGizmo(gizmo, ChangeType.MATRIX_MODIFIED, false, null);
            return;
        }
        case DRAWN_ON_TOP_VIEW_MODIFIED: {
            if (getViewer().getViewType() != ViewType.TOP_VIEW) {
                return;
            }
            if (getViewer().getRefreshMode() == RefreshMode.MANUAL) {
                return;
            }
            Batch batch = getItem(gizmo.getGeometry());
            if (batch == null) {
                return;
            }
            batch.updateGizmo(gizmo, null, false, null);
            return;
        }
        case DRAWN_ON_POV_MODIFIED: {
            if (getViewer().getViewType() != ViewType.POV) {
                return;
            }
            if (getViewer().getRefreshMode() == RefreshMode.MANUAL) {
                return;
            }
            Batch batch = getItem(gizmo.getGeometry());
            if (batch == null) {
                return;
            }
            batch.updateGizmo(gizmo, null, false, null);
            return;
        }
        case DRAWN_ON_3D_MODIFIED: {
            if (getViewer().getViewType() != ViewType.VIEW3D) {
                return;
            }
            if (getViewer().getRefreshMode() == RefreshMode.MANUAL) {
                return;
            }
            Batch batch = getItem(gizmo.getGeometry());
            if (batch == null) {
                return;
            }
            batch.updateGizmo(gizmo, null, false, null);
            return;
        }
        case SRC_LOCATOR_NAME_MODIFIED:
        case TRANSPARENCY_MODIFIED: {
            Batch batch = this.getItem(
                    gizmo.getGeometry());
            if (batch == null) {
                return;
            }
            batch.updateGizmo(gizmo, null, true, null);
            return;
        }
        case NAME_MODIFIED:
        case COMMENTS_MODIFIED: {
            Batch batch = this.getItem(
                    gizmo.getGeometry());
            if (batch == null) {
                return;
            }
            batch.updateLabel(gizmo);
            return;
        }
        case SELECTED_VERTEX_INDEX_MODIFIED:
        case APPEARANCE_MODIFIED: {
            Batch batch = this.getItem(
                    gizmo.getGeometry());
            if (batch == null) {
                return;
            }
            // A one-element set, because refreshGizmos takes a set of gizmos.
            var gizmos = new HashSet<
                    AbstractGizmo>();
            gizmos.add(gizmo);
            batch.refreshGizmos(gizmos, true);
            return;
        }
        case STRUCTURE_MODIFIED:
        case RECALCULATE_SHAPE:
        case SPECIFIC_DATA_MODIFIED: {
            var batch = this.itemMap
                    .get(gizmo.getGeometry());
            if (batch == null) {
                return;
            }
            batch.updateGizmo(gizmo, null, false,
                    UpdateOption.NOP);
            return;
        }
        case ITEM_DELETED: {
            Batch batch = this.getItem(
                    gizmo.getGeometry());
            if (batch == null) {
                return;
            }
            // The repaint is skipped when there is no viewer; the removal itself has already been
            // done.
            batch.remove(gizmo);
            if (this.getViewer() == null) {
                return;
            }
            this.getViewer().repaint();
            return;
        }
        case DISPLAY_DISTANCE_THRESHOLD_MODIFIED: {
            Log.Logs.error(strings[1]);
            return;
        }
        case DISPLAY_OVERLAY_NAME_MODIFIED:
        case DISPLAY_OVERLAY_COMMENTS_MODIFIED:
        case RECALCULATE_OVERLAY_SHAPE: {
            Batch batch = this.getItem(
                    gizmo.getGeometry());
            if (batch == null) {
                return;
            }
            batch.updateOverlay(gizmo);
            return;
        }
        default:
            return;
        }
    }

    @Override
    public void onEvent(EventContext2 eventArgs) {
        try {
            if (!this.isInitialized()) {
                return;
            } else if (eventArgs == null) {
                return;
            }
            switch (eventArgs.getType()) {
            case ITEM_ADDED:
            case ITEM_REMOVED: {
                var gizmo = eventArgs.getItem();
                if (gizmo == null) {
                    return;
                }
                // In manual refresh mode additions and removals are ignored and not queued for
                // later.
                if (this.getViewer().getRefreshMode() == RefreshMode.MANUAL) {
                    return;
                }
                var batch = this.getItem(gizmo.getGeometry());
                if (batch == null) {
                    return;
                }
                if (eventArgs.getType() == ChangeType.ITEM_ADDED) {
                    batch.updateGizmo(gizmo, null, false, null);
                    return;
                }
                if (eventArgs.getType() == ChangeType.ITEM_REMOVED) {
                    batch.remove(gizmo);
                }
                return;
            }
            case ITEM_MOVED: {
                var gizmo = eventArgs
                        .getItem();
                if (gizmo == null) {
                    return;
                }
                var batch = this.getItem(
                        gizmo.getGeometry());
                if (batch == null) {
                    return;
                }
                batch.updateGizmo(gizmo, null, false, null);
                return;
            }
            case GROUP_ADDED:
            case GROUP_REMOVED:
            case GROUP_DRAWN_MODIFIED:
            case GROUPS_REMOVED: {
                if (this.getViewer().getRefreshMode() == RefreshMode.MANUAL) {
                    return;
                }
                syncView(false);
                return;
            }
            // Routes a node transform through its phases: BEGIN starts a transform, MIDDLE updates
            // it with the event, and END and ABORT both end it, apply the node's current matrix
            // and sync the view. Any other phase just applies the matrix. Whatever the phase, the
            // selection markers then follow and the viewer repaints.
            case MATRIX_MODIFIED: {
                AppState node = eventArgs.getNode();
                if (node == null) {
                    return;
                }
                var batch = this.itemMap.get(App.projectorOf(node));
                if (batch == null) {
                    return;
                }
                switch (
                        eventArgs.getPhase()) {
                    case BEGIN: {
                        // In a WalkView, DebugFlags.suspend is called before the transform starts.
                        if (this.getViewer() instanceof WalkView) {
                            DebugFlags.suspend();
                        }
                        batch.beginTransform(node.getMatrix());
                        break;
                    }
                    case MIDDLE: {
                        batch.updateTransform(node.getMatrix(),
                                eventArgs);
                        break;
                    }
                    case END:
                    case ABORT: {
                        batch.endTransform(
                                node.getMatrix());
                        batch.applyTransform(
                                node.getMatrix());
                        syncView(false);
                        break;
                    }
                    default: {
                        batch.applyTransform(
                                node.getMatrix());
                        break;
                    }
                }

                this.refreshFromSelection();
                if (this.getViewer() == null) {
                    return;
                }
                this.getViewer().repaint();
                return;
            }
            case GROUP_MODIFIED: {
                AppState node = eventArgs.getNode();
                if (node == null) {
                    return;
                }
                // Nodes whose projector has no batch are ignored; otherwise the view is synced and
                // the markers refreshed.
                if (this.itemMap.get(App.projectorOf(node)) == null) {
                    return;
                }
                this.syncView(false);
                this.refreshFromSelection();
                if (this.getViewer() == null) {
                    return;
                }
                this.getViewer().repaint();
                return;
            }
            case STRUCTURE_MODIFIED: {
                AppState node = eventArgs.getNode();
                if (node == null) {
                    return;
                }
                if (this.itemMap.get(App.projectorOf(node)) == null) {
                    return;
                }
                this.syncView(false);
                return;
            }
            // Collects the gizmos of all listed nodes into one set. The batch comes from the first
            // non-null geometry found in the set's iteration order, and all collected gizmos are
            // handed to a SetApplyTask for that single batch. Example: gizmos g1 (geometry null)
            // and g2 (geometry G): G's batch receives both.
            case GROUP_COLOR_MODIFIED: {
                List<FileNode> nodes = eventArgs.getItems();
                if (nodes == null) {
                    return;
                }
                var gizmos = new HashSet<
                        AbstractGizmo>();
                for (FileNode node : nodes) {
                    node.forEachGizmo(gizmo -> gizmos.add(gizmo));
                }
                if (CollectionUtil.isEmpty(gizmos)) {
                    return;
                }
                Geometry2 geometry = null;
                for (AbstractGizmo gizmo : gizmos) {
                    if (geometry != null) {
                        break;
                    }
                    geometry = gizmo.getGeometry();
                }
                var batch = this.itemMap.get(App.projectorOf((Object) geometry));
                if (batch == null) {
                    return;
                }
                SetApplyTask task = new SetApplyTask(this, batch, gizmos);
                task.execute();
                return;
            }
            case STRUCTURE_RESET: {
                this.syncView(false);
                return;
            }
            default:
                return;
            }
        } catch (Exception e) {
            Log.Logs.error(strings[18]);
            Log.Logs.error(Log.format(e));
        }
    }

    /**
     * Quiet no-op when inactive, when the projector is null, or when no batch exists for it.
     */
    private void markItemDirty(Projector3 projector) {
        if (!this.isInitialized()) return;
        if (projector == null) return;
        var batch = this.itemMap.get(projector);
        if (batch != null) {
            batch.markDirty();
        }
    }

    @Override
    public void onEventA(ProcessingState eventArgs) {
    }

    @Override
    public void onEventB(ProcessingState eventArgs) {

    }

    @Override
    public void onEventC(ProcessingState eventArgs) {
    }

    @Override
    public void onEventD(ProcessingState eventArgs) {
    }

    @Override
    public void onEventE(ProcessingState eventArgs) {
    }

    @Override
    public void onEventF(ProcessingState eventArgs) {
    }

    /**
     * Like onEventJ, K, M, N and S, marks the batch of the state's owner dirty; the other letter
     * callbacks do nothing.
     */
    @Override
    public void onEventG(ProcessingState eventArgs) {
        markItemDirty(App.projectorOf(eventArgs.getOwner()));
    }

    @Override
    public void onEventH(ProcessingState eventArgs) {
    }

    @Override
    public void onEventI(ProcessingState eventArgs) {
    }

    @Override
    public void onEventJ(ProcessingState eventArgs) {
        markItemDirty(App.projectorOf(eventArgs.getOwner()));
    }

    @Override
    public void onEventK(ProcessingState eventArgs) {
        markItemDirty(App.projectorOf(eventArgs.getOwner()));
    }

    @Override
    public void onEventL(ProcessingState eventArgs) {
    }

    @Override
    public void onEventM(ProcessingState eventArgs) {
        markItemDirty(App.projectorOf(eventArgs.getOwner()));
    }

    @Override
    public void onEventN(ProcessingState eventArgs) {
        markItemDirty(App.projectorOf(eventArgs.getOwner()));
    }

    @Override
    public void onEventO(ProcessingState eventArgs) {
    }

    @Override
    public void onEventP(ProcessingState eventArgs) {
    }

    @Override
    public void onEventQ(ProcessingState eventArgs) {
    }

    @Override
    public void onEventR(ProcessingState eventArgs) {

    }

    @Override
    public void onEventS(ProcessingState eventArgs) {
        markItemDirty(App.projectorOf(eventArgs.getOwner()));
    }

    @Override
    public void onEventT(ProcessingState eventArgs) {
    }

    @Override
    public void onOpened(Change context) {

    }

    @Override
    public void onClosed(Change context) {
    }

    @Override
    public void onAdded(DocumentBase item) {
    }

    /**
     * Redraws the batch that belongs to the holder's context; null items and unknown contexts are
     * ignored.
     */
    @Override
    public void onChanged(ContextHolder item) {
        if (item == null) {
            return;
        }
        var batch = this.getItem(item.getContext());
        if (batch == null) {
            return;
        }
        batch.redraw();
    }

    @Override
    public void onRemoved(DocumentBase item) {
    }

    /**
     * Acts only when the properties hold a list under strings[27]. The boolean under strings[0]
     * decides whether a render is scheduled. Because scheduleRefresh(true) already calls
     * refreshView, a true flag makes refreshView run twice. The list then goes to every batch,
     * because the projector passed is null.
     */
    @Override
    public void onUpdated(DocumentBase item) {
        if (!this.isInitialized()) {
            return;
        }
        var properties = item.getProperties();
        List entries = properties != null ? (List) properties.get(
                (Object) strings[27])
                : null;
        if (entries == null) {
            return;
        }
        properties.getBoolean(strings[25],
                false);
        var refresh = properties.getBoolean(strings[0],
                false);
        properties.getBoolean(strings[3], false);
        if (refresh) {
            this.scheduleRefresh(true);
        }
        this.updateItemList(null, entries);
        this.refreshView();
    }

    /**
     * Does nothing while inactive or in manual refresh mode. Selection changes pass the full
     * primary and secondary results to every batch and then repaint. Hover changes pass at most
     * the first result of each kind and do not repaint. Null batch values are skipped.
     */
    @Override
    public void onSearchResult(SearchResults results) {
        if (!this.isInitialized()) {
            return;
        } else if (this.getViewer().getRefreshMode() == RefreshMode.MANUAL) {
            return;
        }
        switch (results.getEventType()) {

        case SELECTION_CHANGED: {
            this.refreshFromSelection();
            for (var entry: this.itemMap
                    .entrySet()) {
                Batch batch = entry.getValue();
                if (batch == null) {
                    continue;
                }
                batch.highlight(
                        results.getPrimaryResults(),
                        results.getSecondaryResults());
            }
            if (this.getViewer() != null) {
                this.getViewer().repaint();
            }
            return;
        }
        case HOVER_CHANGED: {
            this.refreshFromSelection();
            List primary = new ArrayList<>();
            if (results.getFirstPrimary() != null) {
                primary.add(results
                        .getFirstPrimary());
            }
            List secondary = new ArrayList<>();
            if (results.getFirstSecondary() != null) {
                secondary.add(results
                        .getFirstSecondary());
            }
            for (var entry: this.itemMap
                    .entrySet()) {
                Batch batch = entry.getValue();
                if (batch == null) {
                    continue;
                }
                batch.highlight(primary, secondary);
            }
            return;
        }
        default:
            return;
        }
    }


    /**
     * Receives only the newest pair of each flush from flushPendingEntries.
     */
    public void onMatrices(MatrixPair m) {
    }

    /**
     * Same lazy render scheduling as updateBuilder, but it does not check isInitialized; with
     * notify it also requests a recount and fires the view update.
     */
    private void scheduleRefresh(boolean notify) {
        if (this.getViewer().getRefreshMode() == RefreshMode.MANUAL) {
            return;
        }
        if (this.updater == null) {
            this.updater = new AsyncRenderTask(
                    this.getContext(),
                    this.observerHub);
        }
        this.updater.scheduleRender();
        if (notify) {
            this.refreshView();
        }
    }

    public void finishLoading() {
        if (this.hasSections()) {
            this.clipper.finishLoading();
        }
    }

    /**
     * Keeps exactly one label branch: if the branch is already a child it is logged under
     * strings[33], removed with all the others and added back.
     */
    public synchronized void setLabels(@NonNull LabelSet labels) {
        BranchGroup group = this.getLabelGroup();
        BranchGroup branch = labels.branch;
        if (group.indexOfChild(branch) != -1) {
            Log.Logs.error(strings[33] + branch.getName());
        }
        group.removeAllChildren();
        group.addChild(branch);
    }

    /**
     * Null when no content is attached. Java 3D's bounds for the content transform are converted
     * through their lower and upper corners. A failure is logged under strings[15] and also gives
     * null.
     */
    public BoundingBox2 getContentBounds() {
        if (this.contentTransform
                .numChildren() == 0) {
            return null;
        }
        BoundingBox2 bounds = null;
        try {
            var box = new BoundingBox(
                    this.contentTransform
                            .getBounds());
            var lower = new Point3dExt();
            box.getLower(lower);
            var upper = new Point3dExt();
            box.getUpper(upper);
            bounds = new BoundingBox2();
            bounds.extend(lower);
            bounds.extend(upper);
        } catch (Exception e) {
            Log.Logs.error(strings[15]);
            Log.Logs.error(Log.format(e));
        }
        return bounds;
    }


    /**
     * Merges each batch's valid bounds, transformed by its projector key's transform, where a null
     * key passes a null transform. Content bounds are added when requested. With no valid bounds
     * the fresh box is returned unchanged, so callers check it with BoundingBox2.isValid.
     */
    public BoundingBox2 computeBounds(boolean flag, boolean includeContent) {
        var bounds = new BoundingBox2();
        for (var entry: this.itemMap
                .entrySet()) {
            BoundingBox2 itemBounds = entry.getValue()
                    .computeBounds(flag);
            if (BoundingBox2.isValid( itemBounds)) {
                var projector = entry.getKey();
                // This uses the projector's own transform, while syncView uses each batch's matrix
                // for the same purpose.
                var transformed = itemBounds.transform( (projector != null) ? projector
                        .getTransform(false) : null);
                bounds.union( transformed);
            }
        }
        if (includeContent) {
            var contentBounds = this.getContentBounds();
            if (BoundingBox2.isValid( contentBounds)) {
                bounds.union( contentBounds);
            }
        }
        return bounds;
    }

    /**
     * Starts with strings[16] and the context label, then appends one line per batch whose
     * description is not null, in HashMap order.
     */
    public String describeState(boolean first, boolean second,
                                       boolean third, boolean fourth) {
        var state = strings[16] + this.getContext().getLabel();
        for (var entry: this.itemMap
                .entrySet()) {
            var description = entry.getValue()
                      .describe(first, second, third, fourth);
            if (description != null) {
                state = String.valueOf(String.valueOf(state)) + "\n" + description;
            }
        }
        return state;
    }


    public void reloadItems() {
        if (!this.isInitialized()) {
            return;
        }
        for (var entry: this.itemMap
                .entrySet()) {
            var batch = entry.getValue();
            batch.reload();
        }
    }



    /**
     * Builds the graph in the order of the diagram above. It then creates a batch for every
     * existing Geometry2 without redraw or changes, and starts the worker thread last. The context
     * is stored and told about this manager before any group exists.
     */
    public SceneManager(@NonNull Context context) {
       super();
        this.selectionTransform = null;

        this.flushPending = new AtomicBoolean(false);

        this.pendingQueue = new ArrayList<>();
        this.refreshTask = new RefreshTask(this);
        // Uses the static scheduler, which is already set up because static fields are initialized
        // before any instance is created.
        flushTask = scheduler.scheduleAtFixedRate(this.refreshTask, 0L, 500L,
                TimeUnit.MILLISECONDS);

        this.refreshRequested = new AtomicBoolean(
                false);
        this.context = Objects.requireNonNull(context);
        context.setSceneManager(this);

        rootGroup = SceneGraphUtil.createBranchGroup(
                strings[22], true);

        rootTransform = SceneGraphUtil
            .createTransformGroup(strings[19],
                true);
        // Transform writes are enabled so the root transform can be changed after the graph goes
        // live.
        rootTransform.setCapability(TransformGroup.ALLOW_TRANSFORM_WRITE);
        rootGroup.addChild(rootTransform);

        itemsGroup = SceneGraphUtil
                .createBranchGroup(
                        strings[34], true);
        rootTransform.addChild(
                itemsGroup);

        sceneGroup = SceneGraphUtil
                .createBranchGroup(
                        strings[37], true);
        rootTransform.addChild(sceneGroup);

        // The highlight, pick and aux groups are created with false as the second argument, unlike
        // the root, item, scene, overlay, picking, content and label groups.
        highlightGroup = SceneGraphUtil
                .createBranchGroup(strings[28],
                    false);
        highlightTransform = SceneGraphUtil.
                createTransformGroup(strings[23], false);
        highlightGroup.addChild(
            this.highlightTransform);
        sceneGroup.addChild(
                this.highlightGroup);

        // Each of the five markers is built the same way: an identity TransformGroup with writable
        // transform, holding a Switch whose child 0 is a non-pickable shape and child 1 a null
        // placeholder. Selecting child 1 hides the marker, which is both its starting state and
        // its state after resetSwitches.
        this.hoverMarker = new TransformGroup(
                AbstractGizmo.IDENTITY);
        this.hoverMarker.setCapability(TransformGroup.ALLOW_TRANSFORM_WRITE);
        this.highlightTransform.addChild(
                this.hoverMarker);
        var hoverAppearance = Context.createAppearance(
                SelectionState.HOVERED,
                strings[4], "", null, null,
                context, false);
        var hoverShape = new Shape3D();
        hoverShape.setCapability(Shape3D.ALLOW_APPEARANCE_WRITE);
        Builder.setGeometry(
                hoverShape, strings[32]);
        hoverShape.setAppearance(hoverAppearance);
        // Marker shapes are not pickable, so picks pass through the highlight geometry to the
        // items underneath.
        hoverShape.setPickable(false);
        hoverShape.setUserData(null);
        var hoverSwitch = new Switch();
        hoverSwitch.setCapability(Switch.ALLOW_SWITCH_WRITE);
        hoverSwitch.addChild(hoverShape);
        // Null placeholder child, so that index 1 shows nothing.
        hoverSwitch.addChild(null);
        hoverSwitch.setWhichChild(1);
        this.hoverMarker.addChild(hoverSwitch);

        this.selectMarker = new TransformGroup(
                AbstractGizmo.IDENTITY);
        this.selectMarker.setCapability(TransformGroup.ALLOW_TRANSFORM_WRITE);
        this.highlightTransform.addChild(
                this.selectMarker);
        var selectAppearance = Context.createAppearance(
                SelectionState.SELECTED,
                strings[14], "", null, null,
                context, false);
        var selectShape = new Shape3D();
        selectShape.setCapability(Shape3D.ALLOW_APPEARANCE_WRITE);
        // The select, hover-vertex and select-vertex shapes share the geometry name strings[10]
        // and differ only in appearance; the hover marker uses strings[32] and the axis marker
        // strings[26].
        Builder.setGeometry(
                selectShape, strings[10]);
        selectShape.setAppearance(selectAppearance);
        selectShape.setPickable(false);
        selectShape.setUserData(null);
        var selectSwitch = new Switch();
        selectSwitch.setCapability(Switch.ALLOW_SWITCH_WRITE);
        selectSwitch.addChild(selectShape);
        selectSwitch.addChild(null);
        selectSwitch.setWhichChild(1);
        this.selectMarker.addChild(selectSwitch);

        this.hoverVertexMarker = new TransformGroup(
                AbstractGizmo.IDENTITY);
        this.hoverVertexMarker.setCapability(TransformGroup.ALLOW_TRANSFORM_WRITE);
        this.highlightTransform.addChild(
                this.hoverVertexMarker);
        var hoverVertexAppearance = Context.createAppearance(
                SelectionState.HOVERED,
                strings[11], "", null, null,
                context, false);
        var hoverVertexShape = new Shape3D();
        hoverVertexShape.setCapability(Shape3D.ALLOW_APPEARANCE_WRITE);
        Builder.setGeometry(
                hoverVertexShape, strings[10]);
        hoverVertexShape.setAppearance(hoverVertexAppearance);
        hoverVertexShape.setPickable(false);
        hoverVertexShape.setUserData(null);
        var hoverVertexSwitch = new Switch();
        hoverVertexSwitch.setCapability(Switch.ALLOW_SWITCH_WRITE);
        hoverVertexSwitch.addChild(hoverVertexShape);
        hoverVertexSwitch.addChild(null);
        hoverVertexSwitch.setWhichChild(1);
        this.hoverVertexMarker.addChild(hoverVertexSwitch);

        this.selectVertexMarker = new TransformGroup(
                AbstractGizmo.IDENTITY);
        this.selectVertexMarker.setCapability(TransformGroup.ALLOW_TRANSFORM_WRITE);
        this.highlightTransform.addChild(
                this.selectVertexMarker);
        var selectVertexAppearance = Context.createAppearance(
                SelectionState.SELECTED,
                strings[12], "", null, null,
                context, false);
        var selectVertexShape = new Shape3D();
        selectVertexShape.setCapability(Shape3D.ALLOW_APPEARANCE_WRITE);
        Builder.setGeometry(
                selectVertexShape, strings[10]);
        selectVertexShape.setAppearance(selectVertexAppearance);
        selectVertexShape.setPickable(false);
        selectVertexShape.setUserData(null);
        var selectVertexSwitch = new Switch();
        selectVertexSwitch.setCapability(Switch.ALLOW_SWITCH_WRITE);
        selectVertexSwitch.addChild(selectVertexShape);
        selectVertexSwitch.addChild(null);
        selectVertexSwitch.setWhichChild(1);
        this.selectVertexMarker.addChild(selectVertexSwitch);

        this.selectedAxisMarker = new TransformGroup(
                AbstractGizmo.IDENTITY);
        this.selectedAxisMarker.setCapability(TransformGroup.ALLOW_TRANSFORM_WRITE);
        this.highlightTransform.addChild(
                this.selectedAxisMarker);
        var axisAppearance = Context.createAppearance(
                SelectionState.SELECTED,
                strings[9], "", null, null,
                context, false);
        var axisShape = new Shape3D();
        axisShape.setCapability(Shape3D.ALLOW_APPEARANCE_WRITE);
        Builder.setGeometry(
                axisShape, strings[26]);
        axisShape.setAppearance(axisAppearance);
        axisShape.setPickable(false);
        axisShape.setUserData(null);
        var axisSwitch = new Switch();
        axisSwitch.setCapability(Switch.ALLOW_SWITCH_WRITE);
        axisSwitch.addChild(axisShape);
        axisSwitch.addChild(null);
        axisSwitch.setWhichChild(1);
        this.selectedAxisMarker.addChild(axisSwitch);

        pickGroup = SceneGraphUtil.
                createBranchGroup(
                        strings[5], false);
        nodeTransform = SceneGraphUtil.
                createTransformGroup(strings[2], false);
        pickGroup.addChild(
            this.nodeTransform);
        sceneGroup.addChild(
                pickGroup);

        auxGroup = SceneGraphUtil.
                createBranchGroup(
                        strings[7], false);
        sceneGroup.addChild(this.auxGroup);
        // Replaces the TransformGroup created at field initialization; only this one is attached
        // under auxGroup.
        viewTransform = SceneGraphUtil.
                createTransformGroup(strings[36], false);
        this.auxGroup.addChild(
            this.viewTransform);

        overlayGroup =
            SceneGraphUtil.createBranchGroup(
                     strings[24],
                    true);
        sceneGroup.addChild(
                overlayGroup);

        pickingGroup = SceneGraphUtil.
                createBranchGroup(strings[13],
                    true);
        selectionTransform = SceneGraphUtil.
                createTransformGroup(strings[35],
                    true);
        pickingGroup.addChild(
                selectionTransform);
        sceneGroup.addChild(
                pickingGroup);


        contentGroup = SceneGraphUtil.
                createBranchGroup(strings[20], true);
        contentTransform = SceneGraphUtil
                .createTransformGroup(
                strings[31],
                true);
        // Read and write capabilities on the content transform are needed once it is live, because
        // setContent sets the transform after construction.
        contentTransform.setCapability(
            TransformGroup.ALLOW_TRANSFORM_READ);
        contentTransform.setCapability(
            TransformGroup.ALLOW_TRANSFORM_WRITE);
        contentGroup.addChild(
                contentTransform);
        selectionTransform.addChild(
                contentGroup);

        labelGroup = SceneGraphUtil.
                createBranchGroup(
                        strings[21], true);
        selectionTransform.addChild(
                labelGroup);

        // Creates batches only, with no redraw and no change list; their branch groups go under
        // itemsGroup through updateGeometry.
        for (Geometry2 geometry: App
                .getInstance()
                .getAll(Geometry2.class)) {
            this.setGeometry(geometry, false, false,
                    null);
        }

        // Started only after the graph and batches exist, so the first recount iterates the
        // complete itemMap.
        worker = Executors.newSingleThreadExecutor();
        worker.submit(this::runRefreshLoop);
    }

    /**
     * Recounts the item statistics whenever a refresh was requested.
     */
    private void runRefreshLoop() {
        while (true) {
            try {
                // compareAndSet consumes the request in the same step as reading it, so a request
                // made during the recount is kept and causes another pass.
                boolean refreshed = refreshRequested.compareAndSet(true, false);
                if (refreshed) {
                    // Totals restart from zero. totalX begins with the observable's byte count and
                    // then adds each batch's x count, while batch counts are reset after reading,
                    // so each recount covers only what happened since the previous one. Example:
                    // 10 bytes and batches counting (3,1,2) and (4,0,0) give totalX 17, totalY 1
                    // and totalZ 2.
                    totalX = this.totalY = this.totalZ = this.totalS = 0;
                    if (this.observable != null) {
                        this.totalX += this.observable.getTotalBytes();
                    }
                    for (var entry: this.itemMap
                            .entrySet()) {
                        Batch batch = entry.getValue();
                        Point3i counts =
                                batch.getCounts();
                        this.totalX +=counts.x;
                        this.totalY +=counts.y;
                        this.totalZ +=counts.z;
                        this.totalS+=batch.getPendingCount();
                        batch.resetCounts();
                    }
                    // Derived flags read by needsRedraw: hasX follows totalZ, not totalX.
                    this.hasX = this.totalZ > 0;
                    this.hasS = this.totalS > 0;
                    // check again right away instead of sleeping
                    continue;
                }
                // Sleeps only when no request was pending; an exception is logged under
                // strings[17] and the loop goes on, so the worker never ends.
                Thread.sleep(1000L);
            } catch (Exception e) {
                Log.Logs.error(
                        strings[17]);
                Log.Logs.error(Log.format(e));
            }
        }
    }

    /**
     * Plain map lookup; null when the projector has no batch.
     */
    public Batch getItem(Projector3 projector) {
        return itemMap.get(projector);
    }

    /**
     * Updates the batch of the given geometry, or all batches when it is null.
     *
     * @param geom      the geometry, or null for all
     * @param forRedraw redraw afterwards
     * @param refresh   also apply the given changes
     */
    public void setGeometry(Geometry2 geom,
                                   boolean forRedraw, boolean refresh, List<ItemChange> list) {
        // A PovWindow viewer is prepared before any batch changes.
        AppContext viewer = this.getViewer();
        if (viewer instanceof PovWindow povWindow) {
            povWindow.prepareGeometryUpdate();
        }
        if (geom != null) {
            this.updateGeometry(geom, refresh, list);
        } else {
            this.updateAllItems(refresh, list);
        }
        if (forRedraw) {
            // Passes the same geometry, so a non-null geometry redraws only its batch;
            // updateGeometry has just made sure that batch exists.
            this.refreshGeometry(geom);
        }
    }

    public void clearAll() {
        for (var entry: this.itemMap
                .entrySet()) {
            entry.getValue().clear();
        }
    }

    /**
     * 更新所有项
     *
     * @param force 同时应用更改
     */
    private void updateAllItems(boolean force, List<ItemChange> list) {
        for (var entry: this.itemMap
                .entrySet()) {
            var batch = entry.getValue();
            if (force) {
                batch.applyChanges(list);
            }
            batch.update();
        }
    }

    /**
     * computeIfAbsent with a function that returns null inserts nothing and returns the existing
     * batch or null. A missing batch is created, put into the map and, when it has a branch group,
     * attached under itemsGroup. The batch is then updated, and the logs are applied when refresh
     * is set.
     */
    private void updateGeometry(Geometry2 geometryItem,
                                       boolean refresh,  List<ItemChange> logs) {
        var item = itemMap
                .computeIfAbsent(geometryItem
                        , key -> null);
        if (item == null) {
            item = new Batch(
                    geometryItem, this);
            itemMap.put(geometryItem, item);
            if (item.getBranchGroup() != null) {
                itemsGroup.addChild(
                        item.getBranchGroup());
            }
        }

        item.update();
        if (refresh) {
            item.applyChanges(logs);
        }
    }

    /**
     * 重绘指定几何的项，为空时重绘所有
     *
     * @param geometry the geometry, or null for all
     */
    private void refreshGeometry(Geometry2 geometry) {
        // A non-null geometry must already have a batch, since the lookup result is used directly;
        // setGeometry guarantees this by running updateGeometry first.
        if (geometry != null) {
            itemMap.get(geometry).redraw();
            this.scheduleRefresh(true);
            return;
        }
        for (var entry: this.itemMap
                .entrySet()) {
            var batch = entry.getValue();
            batch.redraw();
        }
        // A single render request and view notification follows the redraw of every batch.
        this.scheduleRefresh(true);
    }


    /**
     * Queues the matrices; only the latest queued entry is handled on the next flush.
     */
    public void enqueueMatrices(MatrixPair pair) {
        synchronized (this.pendingQueue) {
            // A new 50 ms flush schedule starts only when the current task is cancelled or done.
            // While the 500 ms refresh schedule is running, queued pairs wait for whichever call
            // of flushPendingEntries comes next.
            synchronized (flushTask) {
                if (flushTask == null || flushTask.isCancelled() || flushTask.isDone()) {
                    this.flushTask = scheduler.scheduleAtFixedRate(
                            () -> this.flushPendingEntries(),
                            0L, 50L,
                            TimeUnit.MILLISECONDS);
                }
            }
            this.pendingQueue.add(pair);
            // lazySet is enough here because readers of this flag do not need it to become visible
            // at once.
            this.flushPending.lazySet(true);
        }
    }

    /**
     * Swaps the queue for a fresh list under the lock, so enqueueMatrices can keep adding while
     * the taken entries are handled outside the lock. Only the last pair is delivered: three
     * queued pairs lead to a single onMatrices call with the third. Throwable is caught because a
     * periodic task that throws is not run again by the scheduler.
     */
    public void flushPendingEntries() {
        try {
            List<MatrixPair> entries = null;
            synchronized (this.pendingQueue) {
                if (this.pendingQueue.size() > 0) {
                    entries = this.pendingQueue;
                    this.pendingQueue = new ArrayList<>();
                    this.flushPending.set(false);
                }
            }

            if (!CollectionUtil
                    .isEmpty(entries)) {
                var size = entries.size();
                var last = entries.get(size - 1);
                this.onMatrices(last);
            }
        } catch (Throwable e) {
            Log.Logs
                    .error(
                            Log.format(e));
        }
    }




    /**
     * Each batch paints onto the same Graphics2D in HashMap order, so later batches draw over
     * earlier ones where they overlap.
     */
    public void drawItems(Graphics2D graphics) {
        for (var entry: this.itemMap
                .entrySet()) {
            entry.getValue().paint(graphics);
        }
    }


    /**
     * @param projector 为空时刷新所有
     */
    public void refreshItem(Projector3 projector) {
        if (!this.isInitialized()) {
            return;
        }
        if (projector != null) {
            var batch = this.itemMap.get(projector);
            if (batch == null) {
                return;
            }
            batch.refresh();
            return;
        }

        for (var entry: this.itemMap
                .entrySet()) {
            entry.getValue().refresh();
        }
    }

    /**
     * Returns the first gizmo any batch reports at the screen position, in HashMap order; null
     * when none does.
     */
    public AbstractGizmo pickAt(int x, int y) {
        for (var entry: this.itemMap
                .entrySet()) {
            AbstractGizmo gizmo = entry.getValue().pickAt(x, y);
            if (gizmo != null) {
                return gizmo;
            }
        }
        return null;
    }

    /**
     * Null branches are ignored; the node is added directly under sceneGroup, next to the fixed
     * groups.
     */
    public void addToScene(BranchGroup node) {
        if (node != null)
            this.sceneGroup.addChild(node);
    }

    public void addOverlay(Overlay2 overlay) {
        this.addToScene(overlay.getBranchGroup());
    }

    /**
     * Names each scheduler thread from strings[29]; the string table is already filled because its
     * static block comes earlier in the class.
     */
    private static final ThreadFactory threadFactory = (runnable -> {
        Thread thr = new Thread(runnable);
        thr.setName(strings[29]);
        return thr;
    });

    /**
     * Static and single-threaded, so every SceneManager instance shares one thread for its refresh
     * tasks and matrix flushes, and a slow task delays all the others.
     */
    private static final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor(threadFactory);

}
