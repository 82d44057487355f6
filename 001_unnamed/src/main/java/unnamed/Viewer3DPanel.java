/*
 * A 3D panel that follows one selected overlay node. When the shared selection changes, it
 * rebuilds isolation filters for the node, aims the camera from a point offset along the node's
 * solved direction, and updates the pick queue, toolbar, info panel and main window. The view
 * mode, primary mode and secondary mode integers together pick a mode name. That name feeds the
 * filter label, BoneAligner.solveNamed and the pick queue. Position and size come from the
 * application settings. The scene graph places a pickable branch holding the pick queue under a
 * writable transform group, and picks only ever hit that queue.
 */
package unnamed;

import app.effect.IsolationMode;

import geometry.Matrix4dExt;
import geometry.Normal;
import geometry.Point22;
import geometry.Point3dExt;
import geometry.Point3fExt;
import geometry.Vector3Ext;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JOptionPane;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

import org.jogamp.java3d.BranchGroup;
import org.jogamp.java3d.Group;
import org.jogamp.java3d.TransformGroup;

public class Viewer3DPanel extends AppContext
        implements ActionListener, SearchResultListener, BindingListener {

    /**
     * Assigned at the end of the static block from table entry 7; modeKey comes from entry 8.
     */
    public static final String sceneKey;
    public static final int LIMIT = 5;
    /**
     * getModeName compares primaryMode with MODE_PRIMARY when viewMode equals VIEW_PRIMARY, and
     * compares secondaryMode with MODE_SECONDARY otherwise.
     */
    public static final int MODE_PRIMARY = 1;
    public static final int MODE_SECONDARY = 2;
    public static final int VIEW_PRIMARY = 1;
    public static final int VIEW_SECONDARY = 2;
    public static final String modeKey;
    public static final double SCALE_STEP = 0.25;
    /**
     * The distance the camera origin is pushed along the transformed normal in syncTransform. For
     * example, a target at (2,3,4) with normal (0,0,1) puts the camera origin at (2,3,14).
     */
    private static final double OFFSET_DISTANCE = 10.0;

    /**
     * Replaced in the constructor by the array read from settings. setBounds reads indices 0 and
     * 1, so the stored array needs at least two entries.
     */
    private int[] location = new int[2];
    /**
     * These defaults are overwritten by the settings lookups, which fall back to the same 500 when
     * no value is stored.
     */
    private int width = 500;
    private int height = 500;

    private TransformGroup sceneGroup;
    private BranchGroup pickGroup;
    /**
     * Created in initScene and attached under pickGroup. It is configured or updated whenever the
     * node, the mode or the toolbar options change.
     */
    private Scales pickQueue;

    InfoPanel2 infoPanel;
    private ToolbarPanel toolbar;

    private MainWindow mainWindow;
    private GridOverlayRenderer gridRenderer;

    /**
     * Set only by onSearchResult. Most actions return early while it is null.
     */
    private BaseOverlay selectedNode = null;

    private int primaryMode;
    private int viewMode;
    private int secondaryMode;
    private boolean gridVisible;
    private boolean axesVisible;
    private boolean hoverEnabled;
    private boolean snapToGrid;
    private boolean walking;

    private static final String[] strings;

    static {
        // Decodes the string table from two encoded blocks
        String[] parts = new String[21];
        // Fills 21 entries from two blocks. The first block starts with chunk length 0x0B and mask
        // 0x4F, the second with 0x11 and 0x7A. Each character is XORed with the mask combined with
        // a constant picked by its position modulo seven.
        int index = 0;

        String encoded = "";
        int count = encoded.length();
        char key = 0x0B;
        int pos = -1;
        int mask = 0x4F;
        boolean lastBlock = false;

        while (true) {
            pos = pos + 1;
            char[] chars = encoded.substring(pos, pos + key).toCharArray();
            int i = 0;

            do {
                switch (i % 7) {
                    case 0:
                        chars[i] = (char) (chars[i] ^ (mask ^ 0x78));
                        break;
                    case 1:
                        chars[i] = (char) (chars[i] ^ (mask ^ 0x0C));
                        break;
                    case 2:
                        chars[i] = (char) (chars[i] ^ (mask ^ 0x4F));
                        break;
                    case 3:
                        chars[i] = (char) (chars[i] ^ (mask ^ 0x44));
                        break;
                    case 4:
                        chars[i] = (char) (chars[i] ^ (mask ^ 0x25));
                        break;
                    case 5:
                        chars[i] = (char) (chars[i] ^ (mask ^ 0x3F));
                        break;
                    default:
                        chars[i] = (char) (chars[i] ^ (mask ^ 0x08));
                        break;
                }

                i++;
            } while (i < chars.length);

            parts[index++] = new String(chars).intern();
            pos = pos + key;

            // The character right after a chunk gives the next chunk's length.
            if (pos < count) {
                key = encoded.charAt(pos);
                continue;
            }

            // After the first block's last chunk, the loop swaps in the second block's parameters
            // and restarts at position -1. After the second block it stops.
            if (lastBlock) {
                break;
            }

            encoded = "";
            count = encoded.length();
            key = 0x11;
            pos = -1;
            mask = 0x7A;
            lastBlock = true;
        }

        strings = parts;
        sceneKey = parts[7];
        modeKey = parts[8];
    }

    public boolean isWalking() {
        return walking;
    }

    public void setWalking(boolean walking) {
        // An unchanged value is ignored. A change rebuilds the filters and the camera because
        // BoneAligner.solveNamed receives the walking flag.
        if (this.walking == walking) {
            return;
        }

        this.walking = walking;

        updateHighlight();
        syncTransform();
    }

    public BaseOverlay getSelectedNode() {
        return selectedNode;
    }

    public boolean isDisplayOptionEnabled() {
        // Reads a static field of Settings6, so every instance sees the same value.
        return Settings6.enabledA;
    }

    public boolean isGridVisible() {
        return gridVisible;
    }

    public boolean isAxesVisible() {
        return axesVisible;
    }

    public boolean isHoverEnabled() {
        return hoverEnabled;
    }

    public boolean isSnapToGrid() {
        return snapToGrid;
    }

    public int getPrimaryMode() {
        return primaryMode;
    }

    public int getViewMode() {
        return viewMode;
    }

    public int getSecondaryMode() {
        return secondaryMode;
    }

    /**
     * These setters only store the value. To make a change visible, call applyOptions or
     * applyViewMode afterwards.
     */
    public void setGridVisible(boolean gridVisible) {
        this.gridVisible = gridVisible;
    }

    public void setAxesVisible(boolean axesVisible) {
        this.axesVisible = axesVisible;
    }

    public void setHoverEnabled(boolean hoverEnabled) {
        this.hoverEnabled = hoverEnabled;
    }

    public void setSnapToGrid(boolean snapToGrid) {
        this.snapToGrid = snapToGrid;
    }

    public void setPrimaryMode(int primaryMode) {
        this.primaryMode = primaryMode;
    }

    public void setViewMode(int viewMode) {
        this.viewMode = viewMode;
    }

    /** The shading chosen in the primary view: the primary mode. */
    public int getShadeMode() {
        return primaryMode;
    }

    public void setShadeMode(int shadeMode) {
        setPrimaryMode(shadeMode);
    }

    /** The one- or two-sided display chosen in the secondary view: the secondary mode. */
    public int getSideMode() {
        return secondaryMode;
    }

    public void setSideMode(int sideMode) {
        setSecondaryMode(sideMode);
    }

    public void setSecondaryMode(int secondaryMode) {
        this.secondaryMode = secondaryMode;
    }

    /** Option one of the toolbar: the axes are shown. */
    public boolean isOptionOneEnabled() {
        return isAxesVisible();
    }

    public void setOptionOneEnabled(boolean enabled) {
        setAxesVisible(enabled);
    }

    /** Option two of the toolbar: picks snap to the grid. */
    public boolean isOptionTwoEnabled() {
        return isSnapToGrid();
    }

    public void setOptionTwoEnabled(boolean enabled) {
        setSnapToGrid(enabled);
    }

    public boolean isToggleOptionTwoEnabled() {
        return isOptionTwoEnabled();
    }

    /** Option three of the toolbar: the node under the pointer is highlighted. */
    public boolean isOptionThreeEnabled() {
        return isHoverEnabled();
    }

    public void setOptionThreeEnabled(boolean enabled) {
        setHoverEnabled(enabled);
    }

    /** Option four of the toolbar: walking through the scene; switching it refreshes the view. */
    public boolean isOptionFourEnabled() {
        return isWalking();
    }

    public void setOptionFourEnabled(boolean enabled) {
        setWalking(enabled);
    }

    /** Applies the options of the toolbar to the pick markers. */
    public void applyOptions() {
        refreshPick();
    }

    /** Applies the view, shade and side modes to the view. */
    public void applyViewMode() {
        refreshDisplay();
    }

    public void setInfoPanel(InfoPanel2 infoPanel) {
        this.infoPanel = infoPanel;
    }

    public void setDisplayOptionEnabled(boolean enabled) {
        Settings6.enabledA = enabled;

        // Redraws the selected node only when one exists, but centerOn is called even when
        // selectedNode is null.
        if (selectedNode != null) {
            selectedNode.refreshDisplay();
        }

        mainWindow.centerOn(selectedNode);
    }

    public boolean hasPickHits() {
        // False when the queue has not been created yet as well as when it holds nothing loaded.
        return pickQueue != null && pickQueue.isLoaded();
    }

    public Scales getPickQueue() {
        return pickQueue;
    }

    private long frameStart;
    private long lastFrameNanos;
    private long frameCount;

    /** True while the view renders off screen, as it does for a snapshot. */
    public boolean isSnapshotMode() {
        return canvas != null && canvas.isOffScreen();
    }

    /** Marks the start of an overlay frame; {@link #endFrame()} closes it. */
    public void beginFrame() {
        // Each call overwrites frameStart, so two calls before endFrame measure only from the
        // second.
        frameStart = System.nanoTime();
    }

    /** Closes the frame opened by {@link #beginFrame()}: counts it and keeps how long it took. */
    public void endFrame() {
        // For example, a start at 1,000,000 ns and an end at 17,000,000 ns give 16,000,000 ns.
        lastFrameNanos = System.nanoTime() - frameStart;
        frameCount++;
    }

    /** Nanoseconds the last frame between {@link #beginFrame()} and {@link #endFrame()} took. */
    public long getLastFrameNanos() {
        return lastFrameNanos;
    }

    public long getFrameCount() {
        return frameCount;
    }

    public Viewer3DPanel(MainWindow mainWindow, AppContext3 context, boolean withToolbar) {
        super(context, false, true, ViewType.VIEW3D);
        // The counter is read first and written back, plus one, at the end only when Diagnostics
        // has no current context.
        int counter = ToolbarPanel.getCounter();

        primaryMode = 1;
        viewMode = 1;
        secondaryMode = 2;
        gridVisible = true;
        axesVisible = true;
        hoverEnabled = false;
        snapToGrid = false;
        walking = false;

        // Rotation and panning are switched off here and switched on again below, after the
        // viewport camera is set up.
        setRotatable(false);
        setPannable(false);

        animated = false;
        setSmoothing(false);
        setFocusTracking(false);
        setShowAxes(false);

        selectionMode = SelectionMode.MANUAL;
        setViewTitle(strings[1]);
        setTooltip(strings[8]);
        contextMenu = null;

        this.mainWindow = mainWindow;

        ConfigMap settings = getAppContext().getSettings();
        // No default is given for the location, so settings must hold an int[]. Width and height
        // fall back to 500.
        location = settings.getObject(strings[11], int[].class);
        width = settings.getInt(strings[14], 500);
        height = settings.getInt(strings[4], 500);

        getViewport().setCameraMode(CameraMode.ESON);
        getViewport().setAutoRotate(false);
        setRotatable(true);
        setZoomEnabled(false);
        setPannable(true);
        setSnapEnabled(false);

        setInteractionMode(InteractionMode.CHANGE_SCREEN_SCALE);

        gridRenderer = new GridOverlayRenderer(this);
        // The grid renderer is registered on the shared event bus, so it receives events
        // independently of this panel's own listeners.
        AppContext3.getEventBus().register(gridRenderer);
        // initScene builds the scene graph and lays out the viewport before setBounds sizes the
        // panel and the preset view is applied.
        initScene(withToolbar);
        setBounds(location[0], location[1], width, height);
        setViewPreset(ViewPreset.BIRDS_EYE);

        if (Diagnostics.getCurrentContext() == null) {
            counter++;
            ToolbarPanel.setCounter(counter);
        }
    }

    private void initScene(boolean withToolbar) {
        // Builds root, then sceneGroup (transform writable), then pickGroup, then pickQueue. It
        // sets an orthographic camera, lays out the toolbar and viewport, adds mouse listeners,
        // and aims the initial view along negative z.
        TransformGroup root = canvas.getRootGroup();

        sceneGroup = SceneGraphUtil.createTransformGroup(strings[17], true);
        sceneGroup.setCapability(TransformGroup.ALLOW_TRANSFORM_WRITE);
        // Read before the layout block, where a non-zero value keeps the toolbar layout.
        int layoutFlag = ToolbarPanel.getLayoutFlag();
        root.addChild(sceneGroup);

        pickGroup = new BranchGroup();
        pickGroup.setPickable(true);
        // These capabilities let the branch be detached and its children changed once the scene is
        // live. Java 3D rejects such changes on a live node without them.
        pickGroup.setCapability(BranchGroup.ALLOW_DETACH);
        pickGroup.setCapability(Group.ALLOW_CHILDREN_WRITE);
        pickGroup.setCapability(Group.ALLOW_CHILDREN_EXTEND);
        sceneGroup.addChild(pickGroup);

        pickQueue = new Scales();
        pickGroup.addChild(pickQueue);

        canvas.setNearClip(0.01);
        canvas.setFarClip(1000.0);
        canvas.setBackdrop(Settings6.backgroundColor);
        canvas.setProjection(Projection4.ORTHOGRAPHIC);
        canvas.getView().setScreenScale(0.25);
        getViewport().setInteractive(false);
        getViewport().refresh();

        toolbar = new ToolbarPanel(this);

        // With a toolbar and a non-zero layoutFlag, the block ends after the toolbar layout. In
        // every other case it installs a fresh BorderLayout and adds the viewport again under
        // strings[18].
        layout: {
            if (withToolbar) {
                setLayout(new BorderLayout());
                JToolBar bar = toolbar.getToolBar();
                add(strings[3], bar);
                add(strings[13], getViewport());
                toolbar.refreshState();

                if (layoutFlag != 0) {
                    break layout;
                }
            }

            setLayout(new BorderLayout());
            add(strings[18], getViewport());
        }

        if (getOverlay() != null) {
            getOverlay().setVisible(false);
        }

        // Runs whether or not the toolbar was added, so its state matches the fields set in the
        // constructor.
        toolbar.refreshState();
        canvas.addMouseListener(this);
        canvas.addMouseMotionListener(this);
        canvas.addMouseWheelListener(this);
        setNavigation(new KeyboardPanTool(this));

        Projector projector = new Projector();
        // The x axis (1,0,0) and the direction (0,0,-1) give the initial view matrix set on the
        // canvas just below.
        projector.configure(new Vector3Ext(1.0, 0.0, 0.0), new Vector3Ext(0.0, 0.0, -1.0), false, false);

        canvas.setViewTransform(projector.getMatrix(), null, false);

        Point3dExt origin = new Point3dExt();
        Vector3Ext ray = new Vector3Ext();
        Vector3Ext farPoint = new Vector3Ext();

        // computeRay fills farPoint, origin and ray. The end point is origin plus farPoint, and
        // ray.z is forced to 1.0 before adjustRay uses them.
        canvas.computeRay(farPoint, origin, ray, null);

        Point3dExt endPoint = new Point3dExt(origin);
        endPoint.add(farPoint);

        ray.z = 1.0;

        canvas.adjustRay(origin, null, endPoint, null, ray, null, true, true);
    }

    @Override
    public DragMode getDragMode() {
        return DragMode.TRANSLATE;
    }

    @Override
    protected DragMode resolveDragMode(KeyAction action) {
        // Every non-null action maps to translation, and a null action yields null.
        return action == null ? null : DragMode.TRANSLATE;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
    }

    /**
     * This method, showSelected and hideSelected share the same guards: a selected node, a main
     * window, and node flag 2 set. Any failed check makes the call do nothing.
     */
    public void recalculateSelected() {
        if (selectedNode == null) {
            return;
        }

        if (mainWindow == null) {
            return;
        }

        if (!selectedNode.hasFlag((byte) 2)) {
            return;
        }

        ArrayList<BaseOverlay> nodes = new ArrayList<>();
        nodes.add(selectedNode);
        mainWindow.recalculate(nodes);
    }

    public void showSelected() {
        if (selectedNode == null) {
            return;
        }

        if (mainWindow == null) {
            return;
        }

        if (!selectedNode.hasFlag((byte) 2)) {
            return;
        }

        mainWindow.refreshOnShow(selectedNode);
    }

    public void hideSelected() {
        if (selectedNode == null) {
            return;
        }

        if (mainWindow == null) {
            return;
        }

        if (!selectedNode.hasFlag((byte) 2)) {
            return;
        }

        mainWindow.refreshOnHide(selectedNode);
    }

    public void editSelected() {
        if (selectedNode == null) {
            return;
        }

        // Nodes that are not editable are left alone without notice.
        if (selectedNode.isEditable()) {
            selectedNode.edit();
        }
    }

    public void confirmEnable() {
        if (selectedNode == null) {
            return;
        }

        LocalizedString prompt = new LocalizedString(strings[10]);
        LocalizedString title = new LocalizedString(strings[6]);

        // A modal OK/Cancel dialog blocks here. Only OK enables the node, and Cancel or closing
        // the dialog leaves it unchanged.
        int result = JOptionPane.showConfirmDialog(
                this,
                prompt.toString(),
                title.toString(),
                JOptionPane.OK_CANCEL_OPTION
        );

        if (result == JOptionPane.OK_OPTION) {
            selectedNode.setEnabled(true);
        }
    }

    public void resetViewport() {
        // Forces the orthographic projection back before the filters and camera are rebuilt, then
        // refreshes the info panel.
        canvas.setProjection(Projection4.ORTHOGRAPHIC);
        updateHighlight();
        syncTransform();

        if (infoPanel != null) {
            infoPanel.setData(selectedNode);
        }
    }

    public void refreshDisplay() {
        updateHighlight();
        syncTransform();
    }

    public void updateHighlight() {
        // First refreshes every batch. Then, for two of the mode names and an active sampler with
        // a palette, it adds an isolation filter whose transform moves it 100 units against the
        // solved z axis. For example, a z axis of (0,0,1) gives a translation of (0,0,-100). The
        // pick queue is updated in every case, even with no selected node.
        canvas.getBatches().forEachItem(Batch::refresh);

        if (selectedNode != null) {
            String modeName = getModeName();

            if (modeName.equals(strings[19]) || modeName.equals(strings[12])) {
                Entity2 sampler = selectedNode.getSampler();

                if ((sampler != null) && sampler.isActive()) {
                    Geometry2 geometry = selectedNode.getGeometry();
                    Palette2 palette = selectedNode.getGeometry().getPalette();

                    if (palette != null) {
                        Projector projector = BoneAligner.solveNamed(selectedNode, getModeName(), walking);
                        Vector3Ext direction = projector != null ? projector.getZAxis() : null;

                        if (direction != null) {
                            double scale = -100.0;
                            Matrix4dExt transform = ArrayUtil.identity();
                            transform.setTranslation(new Vector3Ext(
                                    scale * direction.x,
                                    scale * direction.y,
                                    scale * direction.z));

                            FilterSource filter = new FilterSource(
                                    palette,
                                    transform,
                                    true,
                                    strings[2] + getModeName());

                            filter.apply(sampler, IsolationMode.ISOLATE);
                            canvas.getBatches().getItem(geometry).add(filter, true);
                        }
                    }
                }
            }
        }

        pickQueue.update(
                selectedNode,
                getModeName(),
                isAxesVisible(),
                isSnapToGrid(),
                isHoverEnabled(),
                isWalking());
    }

    public void refreshPick() {
        // Unlike updateHighlight, this path calls configure rather than update, and then also
        // refreshes the toolbar, the info panel and the shared selection.
        pickQueue.configure(
                selectedNode,
                getModeName(),
                isAxesVisible(),
                isSnapToGrid(),
                isHoverEnabled(),
                isWalking());

        toolbar.refreshState();

        if (infoPanel != null) {
            infoPanel.setData(selectedNode);
        }

        if (selectedNode != null) {
            SelectionManager.getInstance().selectItem(selectedNode);
        }
    }

    public String getModeName() {
        // There are four outcomes. viewMode 1 gives strings[15] when primaryMode is 1 and
        // strings[9] otherwise. Any other viewMode gives strings[20] when secondaryMode is 2 and
        // strings[16] otherwise. The constructor defaults (1, 1, 2) return strings[15].
        if (viewMode == VIEW_PRIMARY) {
            return primaryMode == MODE_PRIMARY ? strings[15] : strings[9];
        }

        return secondaryMode == MODE_SECONDARY ? strings[20] : strings[16];
    }

    private void placeAt(Point3dExt origin, Point3dExt target) {
        // Solves the projector again for its normal, then asks the canvas for a view transform
        // from origin toward target. A null projector or a null transform leaves the camera where
        // it was.
        if (selectedNode == null) {
            return;
        }

        Projector projector = BoneAligner.solveNamed(selectedNode, getModeName(), isWalking());

        if (projector == null) {
            return;
        }

        Normal normal = projector.getNormal();

        Matrix4dExt transform = canvas.computeTransform(
                origin,
                null,
                target,
                null,
                new Vector3Ext(normal),
                selectedNode.getGeometry());

        if (transform == null) {
            return;
        }

        canvas.setViewTransform(transform, null, false);
    }

    public void syncTransform() {
        // Maps the solved origin and direction through the node's geometry, then places the camera
        // OFFSET_DISTANCE along the direction, aimed back at the origin. With an identity geometry
        // transform, origin (0,0,0) and direction (0,1,0) put the camera at (0,10,0).
        if (selectedNode == null) {
            return;
        }

        Projector projector = BoneAligner.solveNamed(selectedNode, getModeName(), isWalking());

        if (projector == null) {
            return;
        }

        Point3fExt origin = projector.getOrigin();
        Normal normal = projector.getDirection();

        // Two points are transformed separately: one is moved along the normal to become the
        // camera position, and the other stays as the target.
        Point3dExt originCopy = new Point3dExt(origin);
        Point3dExt transformedOrigin = Projector3.transform(origin, selectedNode.getGeometry());
        Point3dExt transformedOriginCopy = Projector3.transform(originCopy, selectedNode.getGeometry());
        Vector3Ext transformedNormal = Projector3.transform(normal, selectedNode.getGeometry());

        transformedOriginCopy.x += OFFSET_DISTANCE * transformedNormal.x;
        transformedOriginCopy.y += OFFSET_DISTANCE * transformedNormal.y;
        transformedOriginCopy.z += OFFSET_DISTANCE * transformedNormal.z;

        placeAt(transformedOriginCopy, new Point3dExt(transformedOrigin));
    }

    @Override
    public void onModelChanged(ChangeEvent2 e) {
    }

    @Override
    public PickResult2 pick(
            int x,
            int y,
            RecordFilter filter,
            boolean fuzzy,
            boolean allowVirtual,
            int maxResults,
            boolean reverse) {

        // Only x and y are used; the filter and the other pick arguments are ignored. The result
        // is null unless the canvas has a limb, the pick queue exists and a node is selected.
        BoneAligner aligner = new BoneAligner(canvas);

        if (!aligner.hasLimb()) {
            return null;
        }

        PickResult2 hit = null;
        new Point22(x, y);

        if ((pickQueue != null) && (selectedNode != null)) {
            ConfigMap result = pickQueue.pick(getViewport(), x, y);
            // A null result counts as no hit. The found flag and the point are read under the keys
            // strings[0] and strings[5].
            boolean found = result != null ? result.getBoolean(strings[0], false) : false;

            if (found) {
                Point3dExt point = (Point3dExt) result.get((Object) strings[5]);
                Projector3.transform(point, selectedNode.getGeometry());
                hit = new PickResult2(new AttributedVertex(point));
            }

            return hit;
        }

        return null;
    }

    @Override
    protected void onAttached() {
        super.onAttached();
        // invokeLater queues the TickTask on the Swing event thread, so it runs after the current
        // event and the parent's attach work finish.
        SwingUtilities.invokeLater(new TickTask(this));
    }

    @Override
    public void onSearchResult(SearchResults results) {
        // Only SELECTION_CHANGED is handled. The first unique result becomes the selected node, or
        // null when it is not a BaseOverlay. Then the filters, camera, toolbar, info panel and
        // main window views are refreshed in that order.
        switch (results.getStatus()) {
            case SELECTION_CHANGED: {
                Entity2 entity = CollectionUtil.firstOrNull(results.getUniqueResults());
                selectedNode = entity instanceof BaseOverlay ? (BaseOverlay) entity : null;

                updateHighlight();
                syncTransform();

                toolbar.refreshState();

                if (infoPanel != null) {
                    infoPanel.setData(selectedNode);
                }

                mainWindow.refreshViews();
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onEvent(DetectionEvent binding) {
        BaseOverlay source = binding.getNode();

        // The comparison is by identity, so events for any node other than the selected one are
        // dropped.
        if (selectedNode != source) {
            return;
        }

        switch (binding.getHandler()) {
            case DETECTION_FINISHED: {
                // After detection finishes, only the pick queue and the camera are refreshed. The
                // isolation filters are not rebuilt here.
                pickQueue.configure(
                        selectedNode,
                        getModeName(),
                        isAxesVisible(),
                        isSnapToGrid(),
                        isHoverEnabled(),
                        isWalking());

                syncTransform();
                break;
            }
            default:
                break;
        }
    }
}
