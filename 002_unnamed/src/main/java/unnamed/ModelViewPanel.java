package unnamed;

import app.layer.ClipMode;

import geometry.Matrix4dExt;
import geometry.Vector3dExt;
import geometry.Vector3fExt;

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

// ============================================================
// View3D — 3D view with ContourData-specific renderer
// ============================================================

public class ModelViewPanel extends Listenable implements ActionListener, ChangeObserver, ContourListener {

    public static final String TITLE;
    public static final int MODE_COUNT = 5;
    public static final int MODE_A = 1;
    public static final int MODE_B = 2;
    public static final int TYPE_A = 1;
    public static final int TYPE_B = 2;
    public static final String SUBTITLE;
    public static final double DEFAULT_SCREEN_SCALE = 0.25;
    private static final double ZOOM_STEP = 10.0;

    private int[] bounds;

    ObjectInfoPanel changeListener;
    private ToolBarPanel toolbar;
    private MainFrame2 controller;
    private ViewportListener observer;

    private int width;
    private int height;
    private TransformGroup lightGroup;
    private ContourData selectedObject;
    private int displayMode;
    private int colorMode;
    private int styleMode;
    private ContourGroup renderer;
    private boolean showLabels;
    private boolean showSurfaces;
    private boolean showRibbons;
    private boolean showSpheres;
    private boolean updatePending;

    private BranchGroup pickableGroup;

    private static final String[] strings;

    // Decodes the class's string table: two encoded blocks, each split into length-prefixed parts.
    static {
        String[] decoded = new String[21];
        int count = 0;
        String encoded = "";
        int length = "".length();
        char partLength = '\u0011';
        int index = -1;
        int key = 29;
        boolean lastBlock = false;
        while (true) {
            char[] chars = encoded.substring(++index, index + partLength).toCharArray();
            int pos = 0;
            do {
                int mask;
                switch (pos % 7) {
                    case 0:
                        mask = 79;
                        break;
                    case 1:
                        mask = 7;
                        break;
                    case 2:
                        mask = 84;
                        break;
                    case 3:
                        mask = 126;
                        break;
                    case 4:
                        mask = 40;
                        break;
                    case 5:
                        mask = 5;
                        break;
                    default:
                        mask = 123;
                        break;
                }
                chars[pos] = (char) (chars[pos] ^ (key ^ mask));
                pos++;
            } while (pos < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((index += partLength) < length) {
                partLength = encoded.charAt(index);
                continue;
            }
            if (lastBlock) {
                break;
            }
            encoded = "";
            length = "".length();
            partLength = '\u0006';
            index = -1;
            key = 36;
            lastBlock = true;
        }
        strings = decoded;
        SUBTITLE = strings[11];
        TITLE = strings[19];
    }

    public boolean isUpdatePending() {
        return updatePending;
    }

    public void setUpdatePending(boolean value) {
        if (updatePending == value) {
            return;
        }
        updatePending = value;
        updateRendering();
        updateTransform();
    }

    public ContourData getSelectedObject() {
        return selectedObject;
    }

    public boolean isSnapEnabled() {
        return ChartConfig.snapEnabled;
    }

    public boolean isShowLabels() {
        return showLabels;
    }

    public boolean isShowSurfaces() {
        return showSurfaces;
    }

    public boolean isShowRibbons() {
        return showRibbons;
    }

    public boolean isShowSpheres() {
        return showSpheres;
    }

    public int getDisplayMode() {
        return displayMode;
    }

    public int getColorMode() {
        return colorMode;
    }

    public int getStyleMode() {
        return styleMode;
    }

    public void setShowLabels(boolean flag) {
        showLabels = flag;
    }

    public void setShowSurfaces(boolean flag) {
        showSurfaces = flag;
    }

    public void setShowRibbons(boolean flag) {
        showRibbons = flag;
    }

    public void setShowSpheres(boolean flag) {
        showSpheres = flag;
    }

    public void setDisplayMode(int mode) {
        displayMode = mode;
    }

    public void setColorMode(int mode) {
        colorMode = mode;
    }

    public void setStyleMode(int mode) {
        styleMode = mode;
    }

    /** The preview mode of the toolbar: labels are shown. */
    public boolean isPreviewMode() {
        return isShowLabels();
    }

    public void setPreviewMode(boolean flag) {
        setShowLabels(flag);
    }

    /** The toolbar's option: picks snap; switching it refreshes the selected object. */
    public boolean isOptionEnabled() {
        return isSnapEnabled();
    }

    public void setOptionEnabled(boolean flag) {
        setSnapEnabled(flag);
    }

    /** The toolbar's first flag: surfaces are shown. */
    public boolean isFlagEnabled() {
        return isShowSurfaces();
    }

    public void setFlagEnabled(boolean flag) {
        setShowSurfaces(flag);
    }

    /** The toolbar's second flag: ribbons are shown. */
    public boolean isSecondFlagEnabled() {
        return isShowRibbons();
    }

    public void setSecondFlagEnabled(boolean flag) {
        setShowRibbons(flag);
    }

    /** The toolbar's third flag: spheres are shown. */
    public boolean isThirdFlagEnabled() {
        return isShowSpheres();
    }

    public void setThirdFlagEnabled(boolean flag) {
        setShowSpheres(flag);
    }

    /** The toolbar's fourth option: updates are pending; switching it refreshes the view. */
    public boolean isFourthOptionEnabled() {
        return isUpdatePending();
    }

    public void setFourthOptionEnabled(boolean flag) {
        setUpdatePending(flag);
    }

    public void setChangeListener(ObjectInfoPanel listener) {
        changeListener = listener;
    }

    public void setSnapEnabled(boolean flag) {
        ChartConfig.snapEnabled = flag;
        if (selectedObject != null) {
            selectedObject.invalidate();
        }
        controller.lookAtNode(selectedObject);
    }

    public boolean isReady() {
        if (renderer == null || !renderer.isLoaded()) {
            return false;
        }
        return true;
    }

    public ContourGroup getRenderer() {
        return renderer;
    }

    public ModelViewPanel(MainFrame2 mainFrame, AppContext2 ctx, boolean showToolbar) {
        super(ctx, false, true, Attachment2.VIEW3D);

        bounds = new int[2];
        width = 500;
        height = 500;
        selectedObject = null;
        displayMode = 1;
        colorMode = 1;
        styleMode = 2;
        showLabels = true;
        showSurfaces = true;
        showRibbons = false;
        showSpheres = false;
        updatePending = false;

        setShowNavigation(false);
        setAxesVisible(false);
        autoCenter = false;
        setGridVisible(false);
        setCompass(false);
        setScaleVisible(false);
        setLayoutMode(LayoutMode.MANUAL);
        setDisplayName(strings[4]);
        setDescription(strings[11]);
        popupMenu = null;

        controller = mainFrame;
        ConfigMap settings = getContext().getSettings();
        bounds = settings.getObject(strings[8], int[].class);
        width = settings.getInt(strings[16], 500);
        height = settings.getInt(strings[18], 500);

        getCanvasPanel().setLightingMode(LightingMode.ESON);
        getCanvasPanel().setShowOverlay(false);

        setPickingEnabled(true);
        setRotationEnabled(false);
        setPanEnabled(true);
        setZoomEnabled(false);
        addViewAction(ViewAction.CHANGE_SCREEN_SCALE);

        observer = new ViewportListener(this);
        AppContext2.getInstance().addViewportListener(observer);

        buildView(showToolbar);

        setBounds(bounds[0], bounds[1], width, height);
        applyNavigationMode(NavigationMode.BIRDS_EYE);

        if (Counter2.getCount() == 0) {
            ToolBarPanel.setSharedText("");
        }
    }

    private void buildView(boolean showToolbar) {
        TransformGroup camera = canvas.getViewTransformGroup();
        String sharedText = ToolBarPanel.getSharedText();
        lightGroup = SceneGraphUtils.createTransformGroup(strings[9], true);
        lightGroup.setCapability(TransformGroup.ALLOW_TRANSFORM_WRITE);
        camera.addChild(lightGroup);

        pickableGroup = new BranchGroup();
        pickableGroup.setPickable(true);
        pickableGroup.setCapability(BranchGroup.ALLOW_DETACH);
        pickableGroup.setCapability(Group.ALLOW_CHILDREN_WRITE);
        pickableGroup.setCapability(Group.ALLOW_CHILDREN_EXTEND);
        lightGroup.addChild(pickableGroup);

        renderer = new ContourGroup();
        pickableGroup.addChild(renderer);

        canvas.setFrontClipDistance(0.01);
        canvas.setBackClipDistance(1000.0);
        canvas.setBackgroundColor(ChartConfig.backgroundColor);
        canvas.setProjectionType(Projection4.ORTHOGRAPHIC);
        canvas.getView().setScreenScale(DEFAULT_SCREEN_SCALE);
        getCanvasPanel().setShowAxisIndicator(false);
        getCanvasPanel().updateLayout();

        toolbar = new ToolBarPanel(this);

        if (showToolbar) {
            setLayout(new BorderLayout());
            JToolBar tb = toolbar.getToolBar();
            add(strings[15], tb);
            add(strings[2], getCanvasPanel());
            toolbar.refreshState();
        }
        if (!showToolbar || sharedText == null) {
            setLayout(new BorderLayout());
            add(strings[10], getCanvasPanel());
        }

        if (getStatusBar() != null) {
            getStatusBar().setVisible(false);
        }

        toolbar.refreshState();
        canvas.addMouseListener(this);
        canvas.addMouseMotionListener(this);
        canvas.addMouseWheelListener(this);

        Material2 plane = new Material2();
        plane.setAxes(new geometry.Vector3dExt(1.0D, 0.0D, 0.0D), new geometry.Vector3dExt(0.0D, 0.0D, -1.0D), false, false);
        canvas.setViewTransform(plane.toMatrix(), null, false);

        geometry.Point3dExt origin = new geometry.Point3dExt();
        geometry.Vector3dExt upDir = new geometry.Vector3dExt();
        geometry.Vector3dExt viewDir = new geometry.Vector3dExt();
        canvas.getViewFrame(upDir, origin, viewDir, null);

        geometry.Point3dExt camPos = new geometry.Point3dExt(origin);
        camPos.add(upDir);
        viewDir.z = 1.0D;
        canvas.adjustRay(origin, null, camPos, null, viewDir, null, true, true);
    }

    @Override
    public ToolType getDefaultTool() {
        return ToolType.TRANSLATE;
    }

    @Override
    protected ToolType getToolForHit(HitInfo hit) {
        if (hit == null) {
            return null;
        }
        ToolType defaultTool = ToolType.TRANSLATE;
        return defaultTool;
    }

    @Override
    public void actionPerformed(ActionEvent ev) {
    }

    public void sendSelectionAsList() {
        if (selectedObject == null) {
            return;
        }
        if (controller == null) {
            return;
        }
        if (!selectedObject.hasFlag((byte) 2)) {
            return;
        }
        ArrayList<Item5> items = new ArrayList<Item5>();
        items.add(selectedObject);
        controller.startProcessing(items);
    }

    public void sendSelection() {
        if (selectedObject == null) {
            return;
        }
        if (controller == null) {
            return;
        }
        if (!selectedObject.hasFlag((byte) 2)) {
            return;
        }
        controller.refreshIfFlagged(selectedObject);
    }

    public void unsendSelection() {
        if (selectedObject == null) {
            return;
        }
        if (controller == null) {
            return;
        }
        if (!selectedObject.hasFlag((byte) 2)) {
            return;
        }
        controller.refreshIfPending(selectedObject);
    }

    public void rebuildIfNeeded() {
        if (selectedObject == null) {
            return;
        }
        if (selectedObject.needsRebuild()) {
            selectedObject.rebuild();
        }
    }

    public void confirmReset() {
        if (selectedObject == null) {
            return;
        }
        LocalizedMessage message = new LocalizedMessage(strings[3]);
        LocalizedMessage title = new LocalizedMessage(strings[14]);
        int choice = JOptionPane.showConfirmDialog(this, message.toString(), title.toString(), JOptionPane.OK_CANCEL_OPTION);
        if (choice == 0) {
            selectedObject.setResetRequested(true);
        }
    }

    public void resetView() {
        canvas.setProjectionType(Projection4.ORTHOGRAPHIC);
        updateRendering();
        updateTransform();
        if (changeListener != null) {
            changeListener.setItem(selectedObject);
        }
    }

    public void refresh() {
        updateRendering();
        updateTransform();
    }

    public void updateRendering() {
        canvas.getControllers().forEachController(p -> p.clearClipRules());
        if (selectedObject != null) {
            String modeKey = getModeKey();
            if (modeKey.equals(strings[5]) || modeKey.equals(strings[0])) {
                Camera camera = selectedObject.getCamera();
                if (camera != null && camera.isActive()) {
                    Material3 appearance = selectedObject.getMaterial();
                    BaseTask spaceFile = selectedObject.getMaterial().getTask();
                    if (spaceFile != null) {
                        Material2 boneAxis = BoneAligner.computeFromName(selectedObject, getModeKey(), updatePending);
                        Vector3dExt clipCenter = null;
                        if (boneAxis != null) {
                            clipCenter = boneAxis.getNormal();
                        }
                        if (clipCenter != null) {
                            double extent = -100D;
                            Matrix4dExt clipMatrix = CoordTransform.createIdentity();
                            Vector3dExt scaledCenter = new Vector3dExt(clipCenter.x * extent, clipCenter.y * extent, clipCenter.z * extent);
                            clipMatrix.setTranslation(scaledCenter);
                            ClipRule clipRule = new ClipRule(spaceFile, clipMatrix, true, new StringBuilder(strings[12]).append(getModeKey()).toString());
                            clipRule.attach(camera, ClipMode.ISOLATE);
                            Controller controller = canvas.getControllers().getController(appearance);
                            controller.addClipRule(clipRule, true);
                        }
                    }
                }
            }
        }
        renderer.update(selectedObject, getModeKey(), isShowSurfaces(), isShowSpheres(), isShowRibbons(), isUpdatePending());
    }

    public void commitChanges() {
        renderer.reload(selectedObject, getModeKey(), isShowSurfaces(), isShowSpheres(), isShowRibbons(), isUpdatePending());
        toolbar.refreshState();
        if (changeListener != null) {
            changeListener.setItem(selectedObject);
        }
        if (selectedObject != null) {
            Registry2.getInstance().notifyChanged(selectedObject);
        }
    }

    public String getModeKey() {
        if (colorMode == 1) {
            if (displayMode == 1) {
                return strings[6];
            }
            return strings[1];
        }
        if (styleMode == 2) {
            return strings[7];
        }
        return strings[13];
    }

    private void moveCameraTo(geometry.Point3dExt position, geometry.Point3dExt target) {
        if (selectedObject == null) {
            return;
        }
        Material2 direction = BoneAligner.computeFromName(selectedObject, getModeKey(), isUpdatePending());
        if (direction == null) {
            return;
        }
        Vector3fExt axisDir = direction.getUpDirection();
        Vector3dExt dir = new Vector3dExt(axisDir);
        Material3 obj = selectedObject.getMaterial();
        Matrix4dExt transform = canvas.computeLookAt(position, null, target, null, dir, obj);
        if (transform == null) {
            return;
        }
        canvas.setViewTransform(transform, null, false);
    }

    public void updateTransform() {
        if (selectedObject == null) {
            return;
        }
        Material2 direction = BoneAligner.computeFromName(selectedObject, getModeKey(), isUpdatePending());
        if (direction == null) {
            return;
        }
        geometry.Point3fExt axisStart = direction.getCenter();
        Vector3fExt axisDir = direction.getViewDirection();
        geometry.Point3dExt target = new geometry.Point3dExt(axisStart);
        Material3 obj = selectedObject.getMaterial();
        geometry.Point3dExt adjustedTarget = AppConfig.toWorldPoint(axisStart, obj);
        geometry.Point3dExt position = AppConfig.transformPoint(target, obj);
        geometry.Vector3dExt transformedDir = AppConfig.transformVector(new Vector3dExt(axisDir), obj);
        position.x = position.x + ZOOM_STEP * transformedDir.x;
        position.y = position.y + ZOOM_STEP * transformedDir.y;
        position.z = position.z + ZOOM_STEP * transformedDir.z;
        moveCameraTo(position, new geometry.Point3dExt(adjustedTarget));
    }

    @Override
    public void onLayoutChanged(RequestContext ctx) {
    }

    @Override
    public PickContext pick(int screenX, int screenY, RecordFilter filter, boolean needAll, boolean needHint, int minHits, boolean forceAll) {
        if (!new BoneAligner(canvas).hasSource()) {
            return null;
        }
        PickContext pickContext = null;
        geometry.Point22 screenPoint = new geometry.Point22(screenX, screenY);
        if (renderer == null || selectedObject == null) {
            return null;
        }
        PropertyMap map = renderer.queryValue(getSceneContext(), screenX, screenY);
        boolean hasHit = map != null ? map.getBoolean(strings[17], false) : false;
        if (!hasHit) {
            return null;
        }
        geometry.Point3dExt hitPoint = (geometry.Point3dExt) map.get(strings[20]);
        Material3 obj = selectedObject.getMaterial();
        hitPoint = AppConfig.transformPoint(hitPoint, obj);
        PickedPoint hit = new PickedPoint(hitPoint);
        pickContext = new PickContext(hit);
        return pickContext;
    }

    @Override
    protected void onCreated() {
        super.onCreated();
        SwingUtilities.invokeLater(new StatusRefreshTask(this));
    }

    @Override
    public void onViewEvent(ViewEvent evt) {
        SelectionEventType vcType = evt.getType();
        switch (vcType) {
        case SELECTION_CHANGED: {
                Item5 activeObj = CollectionUtil.first(evt.getSelection());
                selectedObject = (ContourData) (activeObj instanceof ContourData ? activeObj : null);
                updateRendering();
                updateTransform();
                toolbar.refreshState();
                if (changeListener != null) {
                    changeListener.setItem(selectedObject);
                }
                controller.refreshViews();
                break;
            }
        default:
            break;
        }
    }

    @Override
    public void onModelChanged(ModelEvent2 evt) {
        ContourData source = evt.getNode();
        if (selectedObject != source) {
            return;
        }
        switch (evt.getTarget()) {
        case DETECTION_FINISHED:
            renderer.reload(selectedObject, getModeKey(), isShowSurfaces(), isShowSpheres(), isShowRibbons(), isUpdatePending());
            updateTransform();
            break;
        default:
            break;
        }
    }
}
