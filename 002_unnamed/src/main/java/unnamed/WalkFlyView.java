/*
 * Provides a first-person 3D view that moves in either a walk or a fly mode. The constructor reads
 * window, colour and clipping defaults from application settings and switches to fly mode before
 * first use. Every mode change goes through setNavigationMode, which stores the mode and calls
 * resetCamera to apply it to the camera control. buildSceneFor builds a pickable yellow arrow
 * marker, but only while the global orientation flag in UserSettings is on and the view is active.
 * loadFromXml and saveToXml exchange camera direction, position and pivot as text triples, where a
 * file triple (a, b, c) maps to the point (-a, c, b). Ground height comes from downward picks, and
 * snapToGround uses it.
 */
package unnamed;

import com.jogamp.opengl.GLContext;
import com.jogamp.opengl.GLException;

import geometry.Color3f2;
import geometry.Matrix4dExt;
import geometry.Point3dExt;
import geometry.Point3fExt;
import geometry.Transform;
import geometry.Vector3dExt;
import geometry.Vector3fExt;

import annotations.Bindable;
import annotations.NonNull;
import annotations.Nullable2;

import bench.CheckType;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.jogamp.java3d.Appearance;
import org.jogamp.java3d.BranchGroup;
import org.jogamp.java3d.GraphicsContext3D;
import org.jogamp.java3d.Shape3D;
import org.jogamp.java3d.Transform3D;
import org.jogamp.java3d.TransformGroup;
import org.jogamp.java3d.utils.geometry.GeometryInfo;
import org.jogamp.java3d.utils.geometry.NormalGenerator;
import org.jogamp.java3d.utils.geometry.Stripifier;
import org.jogamp.java3d.utils.geometry.Triangulator;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * WalkFly 视图类，提供漫游（WALK）和飞行（FLY）两种第一人称导航模式。
 *
 * @see RenderContext
 */
public class WalkFlyView extends Listenable implements ActionListener {
    /**
     * The same field backs getTitle and getViewerTitle. saveToXml writes it only when it is
     * non-null and non-empty.
     */
    private String title = "";
    private Color3f2 ambientColor = new Color3f2(1.0f, 1.0f, 1.0f);
    /**
     * Holds the x and y passed first to setBounds in the constructor. A value read from settings
     * needs at least two entries, or setBounds fails with an index error.
     */
    private int[] windowOrigin = new int[2];
    /**
     * Both sizes are read from settings in the constructor, with 500 as the fallback.
     */
    private int windowWidth = 500;
    private int windowHeight = 500;
    /**
     * The default of 2, 2, 2 is replaced only when the matching settings key is present.
     */
    private double[] cameraOffset = new double[] { 2.0, 2.0, 2.0 };
    List<Point3fExt> shapes = new ArrayList<>();
    /**
     * putSetting only ever stores true. hasSetting reads with a false default, so a key that was
     * never put reads as false.
     */
    private PropertyMap settings = new PropertyMap();
    /**
     * Read by isActive and isNavigating; changed only through setActive.
     */
    private boolean active = false;

    /**
     * Shared by all instances. getToolbarActions hands out this same list, in the order the static
     * block fills it.
     */
    private static final List<ViewAction> toolbarActions;
    /**
     * Holds only FLY or WALK, because setNavigationMode rejects any other value. It stays null
     * until the constructor calls setNavigationMode(FLY).
     */
    private NavigationMode navigationMode;

    static {
        // The order of the adds is the order returned; SEPARATOR sits between the navigation
        // actions and the display actions.
        toolbarActions = new java.util.ArrayList<ViewAction>();
        toolbarActions.add(ViewAction.MOVE_AROUND);
        toolbarActions.add(ViewAction.MOVE_LEGACY);
        toolbarActions.add(ViewAction.FLY_WALK);
        toolbarActions.add(ViewAction.HUMAN_HEIGHT);
        toolbarActions.add(ViewAction.PROJECTION_CAMERA);
        toolbarActions.add(ViewAction.RESET_VIEW);
        toolbarActions.add(ViewAction.SEPARATOR);
        toolbarActions.add(ViewAction.DISPLAY_POINT_CLOUD);
        toolbarActions.add(ViewAction.DISPLAY_STATIONS);
        toolbarActions.add(ViewAction.DISPLAY_AUTOLOAD);
    }

    /**
     * Stores the flag first. When isViewActive reports true, the camera control is switched off.
     */
    public void setActive(boolean active) {
        this.active = active;
        if (isViewActive()) {
            cameraControl.setActive(false);
        }
    }

    @Override
    public boolean isActive() {
        return active;
    }

    /** Whether the view navigates (walks or flies) with the mouse: same as {@link #isActive()}. */
    public boolean isNavigating() {
        return active;
    }

    /** Switches navigating on or off; with refresh the view is drawn again. */
    public void setActive(boolean active, boolean refresh) {
        // Shares the one-argument overload's behaviour; repaint runs only when refresh is true.
        setActive(active);
        if (refresh) {
            repaint();
        }
    }

    /**
     * Stores Boolean.TRUE, so any key passed here makes hasSetting return true from then on.
     */
    public void putSetting(final String key) {
        settings.put(key, Boolean.valueOf(true));
    }

    @Override
    public String getTitle() {
        return title;
    }

    /** The title of the viewer: the view's title. */
    public String getViewerTitle() {
        return title;
    }

    public void setViewerTitle(String viewerTitle) {
        this.title = viewerTitle;
    }

    /**
     * Kept apart from title; null until setCanvasTitle is called.
     */
    private String canvasTitle;

    /** The title shown on the canvas; null if it shows none. */
    public String getCanvasTitle() {
        return canvasTitle;
    }

    public void setCanvasTitle(String canvasTitle) {
        this.canvasTitle = canvasTitle;
    }

    @Override
    @Bindable
    public String getTypeName() {
        // Returns entry 17 of the string table built when the class loads.
        return strings[17];
    }

    @Override
    public void setAxesVisible(final boolean visible) {
        // Any existing axes object is hidden first, then the superclass applies the requested
        // visibility. A null axes is skipped.
        if (this.axes != null) {
            this.axes.setVisible(false);
        }
        super.setAxesVisible(visible);
    }

    @Override
    public boolean acceptsView(final Listenable view) {
        // Checks run in order: the global orientation flag, then this view's active state, then
        // the superclass. If the superclass rejects the view, only views attached as TOP_VIEW
        // still pass.
        if (!UserSettings.orientationChanged) {
            return false;
        }
        if (!isViewActive()) {
            return false;
        }
        if (super.acceptsView(view)) {
            return true;
        }
        if (view.getAttachment() != Attachment2.TOP_VIEW) {
            return false;
        }
        return true;
    }

    @Override
    public BranchGroup buildGroup(Listenable scene, BranchGroup branchGroup) {
        // Only ContentController scenes get a marker; any other Listenable gets null without
        // building anything.
        if (scene instanceof ContentController) {
            ContentController contentController = (ContentController) scene;
            return this.buildSceneFor(contentController, branchGroup);
        }
        return null;
    }

    public BranchGroup buildSceneFor(final ContentController scene, final BranchGroup branchGroup) {
        final ViewSettings viewSettings = scene.getViewSettings();
        if (viewSettings == null) {
            return null;
        }
        if (!this.acceptsView(scene)) {
            return null;
        }
        final boolean orientationChanged = UserSettings.orientationChanged;
        // The marker is built when the projection is orthographic, when the view is visible, or
        // when it is not ready yet.
        final boolean visible = this.getProjection() == Projection4.ORTHOGRAPHIC || this.isVisible() || !this.isReady();
        if (!orientationChanged || !visible) {
            return null;
        }
        // The size comes from settings with a default of 25. A line width in the view settings
        // overrides it unless it is the -1 sentinel.
        double nominalSize = this.getContext().getSettings().getDouble(strings[2], 25.0);
        if (viewSettings.getLineWidth() != -1.0f) {
            nominalSize = viewSettings.getLineWidth();
        }
        final Vector3fExt up = Geometry2.unitVector();
        final int width = this.getRenderContext().getWidth();
        final int height = this.getRenderContext().getHeight();
        // A canvas with no size yet yields no marker, so nothing is built from a zero width or
        // height.
        if (width == 0 || height == 0) {
            return null;
        }
        final BranchGroup branchGroup2 = new BranchGroup();
        branchGroup2.setCapability(BranchGroup.ALLOW_DETACH);
        final Vector3dExt vector3dExt = new Vector3dExt();
        final Point3dExt point3dExt = new Point3dExt();
        final Vector3dExt vector3dExt2 = new Vector3dExt();
        // Fills the frame's two vectors and its point into the three objects given; these are
        // later used for the marker's placement and orientation.
        this.getRenderContext().getViewFrame(vector3dExt, point3dExt, vector3dExt2, null);
        final double viewDistance = this.getRenderContext().getViewDistance();
        // x and y are zero, so normalizing gives (0, 0, 1) for any positive nominal size: the
        // arrow direction is always along z.
        final Vector3dExt vector3dExt3 = new Vector3dExt(0.0, 0.0, nominalSize);
        vector3dExt3.normalize();
        // The cross product of up and the z direction gives the arrow's side axis.
        final Vector3dExt crossProduct = Geometry2.crossProduct(up, vector3dExt3);
        final Color yellow = Color.yellow;
        final Color color = new Color(255, 255, 0);
        final String[] strings = WalkFlyView.strings;
        final Appearance createAppearance = Context.createAppearance(SelectionState.UNSELECTED, strings[20], "", null, yellow, scene.getRenderContext(), true);
        final Appearance createAppearance2 = Context.createAppearance(SelectionState.UNSELECTED, strings[14], "", null, color, scene.getRenderContext(), true);
        final Appearance createAppearance3 = Context.createAppearance(SelectionState.UNSELECTED, "", "", null, yellow, scene.getRenderContext(), false);
        // Create arrow geometry using GeometryBuilder
        final Point3fExt[] buildArrowVertices = GeometryBuilder.buildArrowVertices(new Point3fExt(), true, new Vector3fExt(vector3dExt3), new Vector3fExt(crossProduct), (float) (0.5 * viewDistance), (float) nominalSize, 180);
        // Without vertices no marker is returned, so the later polygon steps never see null.
        if (buildArrowVertices == null) {
            return null;
        }
        // Loads the model at table entry 39, gives it the second appearance and wraps it in a
        // group scaled to 0.25.
        final Shape3D shape3D = Builder.load(strings[39]);
        final Shape3D withAppearance = Nodes.withAppearance(shape3D, createAppearance2);
        final TransformGroup transformGroup = new TransformGroup();
        transformGroup.addChild(withAppearance);
        final Transform3D transform3D = new Transform3D();
        transform3D.setScale(0.25);
        transformGroup.setTransform(transform3D);
        final Shape3D shape3D2 = new Shape3D();
        // All arrow vertices form one polygon strip. Triangulation comes first because normal
        // generation and stripifying work on triangle data.
        final GeometryInfo geometryInfo = new GeometryInfo(GeometryInfo.POLYGON_ARRAY);
        geometryInfo.setCoordinates(buildArrowVertices);
        geometryInfo.setStripCounts(new int[] { buildArrowVertices.length });
        new Triangulator().triangulate(geometryInfo);
        new NormalGenerator().generateNormals(geometryInfo);
        new Stripifier().stripify(geometryInfo);
        shape3D2.addGeometry(geometryInfo.getGeometryArray());
        shape3D2.setAppearance(createAppearance);
        // A second shape is built from the same vertices with the third appearance, so both shapes
        // share the outline.
        final Shape3D shape3D3 = new Shape3D(GeometryBuilder.buildArrowGeometry(buildArrowVertices, true, new Color3f2(yellow), 0.0f));
        shape3D3.setAppearance(createAppearance3);
        // The difference of the two frame vectors, together with the second vector, sets the
        // marker's orientation.
        final Vector3dExt vector3dExt4 = Geometry2.subtract(vector3dExt2, vector3dExt);
        final Material2 material2 = new Material2();
        // The marker sits 100 units above the frame point along y.
        material2.setPosition(new Point3dExt(point3dExt.x, point3dExt.y + 100.0, point3dExt.z));
        material2.setOrientation(vector3dExt4, vector3dExt2, false, false);
        final Transform build = material2.build();
        final TransformGroup transformGroup2 = new TransformGroup();
        transformGroup2.setTransform(new Transform3D(build));
        transformGroup2.addChild(shape3D2);
        transformGroup2.addChild(shape3D3);
        transformGroup2.addChild(transformGroup);
        // User data points back to this view, so a pick on the marker can find its view.
        transformGroup2.setUserData(this);
        branchGroup2.setPickable(true);
        branchGroup2.addChild(transformGroup2);
        // The cursor branch is added only when the cursor exists and has both a position and a
        // target. It is drawn in yellow from the pivot point.
        if (cursorEnabled) {
            final Cursor3D propertyBrowser = this.getContext().getCursor();
            final Point3dExt point = propertyBrowser != null ? propertyBrowser.getPosition() : null;
            if (point != null && propertyBrowser.getTarget() != null) {
                branchGroup2.addChild(propertyBrowser.createBranchGroup(yellow, this.getRenderContext().getPivotPoint(null), point));
            }
        }
        return branchGroup2;
    }

    public WalkFlyView(final AppContext2 appContext, final LayoutMode mode, final boolean collector, final String title) {
        super(appContext, false, collector, Attachment2.VIEW3D);
        final boolean batching = Phase.isBatching();
        this.getRenderContext().setAutoRender(true);
        this.setCompass(false);
        this.setLayoutMode(mode);
        this.title = title;
        double double1 = 500.0;
        ConfigMap settings;
        // Without an app context an empty ConfigMap is used, so every read below falls back to its
        // default.
        if (appContext != null) {
            settings = this.getContext().getSettings();
        } else {
            settings = new ConfigMap();
        }
        // Each optional value is replaced only when its key is present; the key tested and the key
        // read are different table entries.
        if (settings.containsKey(strings[32])) {
            this.ambientColor = settings.getObject(strings[18], Color3f2.class);
        }
        if (settings.containsKey(strings[33])) {
            this.windowOrigin = settings.getObject(strings[38], int[].class);
        }
        if (settings.containsKey(strings[5])) {
            this.cameraOffset = settings.getObject(strings[1], double[].class);
        }
        if (settings.containsKey(strings[9])) {
            this.setPreferredFlag((Boolean) settings.get(strings[7]));
        }
        // Width and height are always read, with 500 as the fallback when a key is missing.
        this.windowWidth = settings.getInt(strings[8], 500);
        this.windowHeight = settings.getInt(strings[31], 500);
        double1 = settings.getDouble(strings[12], 500.0);
        this.getRenderContext().setVisibility(double1);
        // One clip value, 1.6 by default, is applied to both the near and the far clip.
        final double doubleValue = settings.getObjectOr(strings[36], Double.class, Double.valueOf(1.6)).doubleValue();
        this.getRenderContext().setNearClip(doubleValue);
        this.getRenderContext().setFarClip(doubleValue);
        this.getRenderContext().setCameraLocked(false);
        this.setStatusBar(true);
        this.setToolbarVisible(true);
        this.setOverlayEnabled(true);
        this.setGridVisible(false);
        this.dispatch(CameraChange.CHANGE_CAMERA_POSITION);
        this.getRenderContext().setFogEnabled(false);
        this.getRenderContext().setFogEnabled(false);
        // initLayout must run before setBounds and before setNavigationMode. The toolbar only
        // exists after initLayout, so the earlier setToolbarVisible call saw it as null.
        this.initLayout();
        this.setBounds(this.windowOrigin[0], this.windowOrigin[1], this.windowWidth, this.windowHeight);
        // This triggers resetCamera, so the camera control must be usable by this point in the
        // constructor.
        this.setNavigationMode(NavigationMode.FLY);
        if (Counter2.getCount() == 0) {
            Phase.setBatching(!batching);
        }
    }

    /** The view's tool bar, shown at its right side while the tool bar is visible. */
    private ViewToolbar toolbar;

    @Override
    public void setToolbarVisible(boolean visible) {
        // The superclass goes first so isToolbarVisible is updated. The null check covers the
        // constructor's call, which runs before initLayout creates the toolbar.
        super.setToolbarVisible(visible);
        if (this.toolbar != null) {
            this.toolbar.setVisible(visible);
        }
    }

    @Override
    protected List<ViewAction> getToolbarActions() {
        return WalkFlyView.toolbarActions;
    }

    private void initLayout() {
        // The render context is made unfocusable and refreshed before being added under the layout
        // constraint at table entry 4. The toolbar stacks its actions vertically in the east.
        this.getRenderContext().setFocusable(false);
        this.getRenderContext().refresh();
        final BorderLayout layout = new BorderLayout();
        this.setLayout(layout);
        this.add(strings[4], this.getRenderContext());
        this.toolbar = new ViewToolbar(javax.swing.BoxLayout.Y_AXIS, this.getContext(), this);
        this.toolbar.setVisible(this.isToolbarVisible());
        this.add(this.toolbar, BorderLayout.EAST);
        if (this.getOverlay() != null) {
            this.getOverlay().setVisible(false);
        }
        // Asking for the current GL throws a GLException when no context is current; the exception
        // is ignored, currentGL stays null, and it is only logged.
        com.jogamp.opengl.GL currentGL = null;
        try {
            currentGL = GLContext.getCurrentGL();
        } catch (GLException ex) {
        }
        final GraphicsContext3D graphicsContext3D = this.getRenderContext().getGraphicsContext3D();
        Log.logger.debug(new StringBuilder(strings[24]).append(graphicsContext3D).append(strings[23]).append(currentGL).toString());
    }

    @Override
    public Vector3dExt getUpVector() {
        // Up is fixed to +Y, and a new object is returned each call so callers may change it.
        return new Vector3dExt(0.0, 1.0, 0.0);
    }

    @Override
    public void actionPerformed(final ActionEvent actionEvent) {
    }

    @Override
    protected boolean acceptsInput(final Phase currentPhaseID) {
        // Input is accepted when the superclass accepts it or the application's selection is
        // active.
        final boolean acceptsInput = super.acceptsInput(currentPhaseID);
        boolean collectionActive;
        if (!acceptsInput && !Application.getCurrent().isSelectionActive()) {
            collectionActive = false;
        } else {
            collectionActive = true;
        }
        // True only when no simulation is running and the camera control is enabled for the
        // CLASHES code. The non-short-circuit | still evaluates both flags.
        final boolean clashesShown = !Simulation.isRunning() && this.cameraControl.isEnabledFor(CheckType.CLASHES.getCode());
        return collectionActive | clashesShown;
    }

    /**
     * A null element does nothing, and each tag is optional. Only the scale parse is caught: a
     * malformed or short triple in the other tags throws out of the method, after earlier tags are
     * already applied.
     */
    public void loadFromXml(final Element element, @Nullable2 final BackgroundTask backgroundTask) {
        if (element != null) {
            final String[] keys = WalkFlyView.strings;
            final String axesText = XmlUtils.getTagText(element, keys[28]);
            if (axesText != null) {
                this.setAxesVisible(axesText.equals(keys[22]));
            }
            final String flagText = XmlUtils.getTagText(element, keys[6]);
            if (flagText != null) {
                this.setNamedFlag(flagText, true);
            }
            final String tagText3 = XmlUtils.getTagText(element, keys[10]);
            Vector3dExt vector3dExt = null;
            if (tagText3 != null) {
                // Splits on single spaces; the fields (a, b, c) become (-a, c, b), so "1 2 3"
                // gives (-1, 3, 2).
                final String[] split = tagText3.split(" ");
                double doubleValue = -Double.parseDouble(split[0].trim());
                double doubleValue2 = Double.parseDouble(split[2].trim());
                double doubleValue3 = Double.parseDouble(split[1].trim());
                // For a near-vertical direction, y is clamped to 0.9 and z becomes sqrt(1 - 0.81)
                // ≈ 0.436, with x kept. For example, "0.1 0.2 0.995" gives x = -0.1, y = 0.9, z ≈
                // 0.436 before normalizing.
                if (Math.abs(doubleValue2) > 0.99) {
                    doubleValue2 = 0.8999999761581421;
                    doubleValue3 = Math.sqrt(1.0 - doubleValue2 * doubleValue2);
                }
                vector3dExt = new Vector3dExt(doubleValue, doubleValue2, doubleValue3);
                vector3dExt.normalize();
            }
            final String tagText4 = XmlUtils.getTagText(element, keys[40]);
            Point3dExt point3dExt = null;
            if (tagText4 != null) {
                final String[] split2 = tagText4.split(" ");
                final double doubleValue4 = -Double.parseDouble(split2[0].trim());
                final double doubleValue5 = Double.parseDouble(split2[2].trim());
                final double doubleValue6 = Double.parseDouble(split2[1].trim());
                point3dExt = new Point3dExt(doubleValue4, doubleValue5, doubleValue6);
            }
            // The view is set only when both position and direction are present; the look-at point
            // is the position plus the direction.
            if (point3dExt != null && vector3dExt != null) {
                this.getRenderContext().setViewTransform(point3dExt, null, new Point3dExt(point3dExt.x + vector3dExt.x, point3dExt.y + vector3dExt.y, point3dExt.z + vector3dExt.z), null, true, true);
            }
            final String tagText5 = XmlUtils.getTagText(element, keys[27]);
            if (tagText5 != null) {
                final String[] split3 = tagText5.split(" ");
                // Rotation angles use the same axis mapping as the triples: negated first field,
                // then third, then second.
                this.getRenderContext().setRotationFromAngles(-Double.parseDouble(split3[0].trim()), Double.parseDouble(split3[2].trim()), Double.parseDouble(split3[1].trim()), null);
            }
            final String tagText6 = XmlUtils.getTagText(element, keys[0]);
            if (tagText6 != null) {
                // A bad scale is logged and skipped; everything already applied stays.
                try {
                    this.getRenderContext().setScaleFactor((float) Double.parseDouble(tagText6.trim()));
                } catch (NumberFormatException ex) {
                    Log.logger.error(keys[37]);
                    Log.logger.error(Log.describe(ex));
                }
            }
        }
    }

    /**
     * Appends one child element under the given element, then fills it with the id, the title, a
     * state, the direction, the position, an optional pivot and the aspect ratio, in that order.
     */
    public void saveToXml(final Document document, final Element element) {
        final String[] strings = WalkFlyView.strings;
        final Element element2 = document.createElement(strings[34]);
        // The deferred flag is read once and used only to choose the state text.
        final boolean b = Phase.isDeferred();
        element.appendChild(element2);
        final Element element3 = document.createElement(strings[15]);
        element3.appendChild(document.createTextNode(String.valueOf(this.viewId)));
        element2.appendChild(element3);
        if (this.getTitle() != null && !this.getTitle().equals("")) {
            final Element element4 = document.createElement(WalkFlyView.strings[11]);
            element4.appendChild(document.createTextNode(String.valueOf(this.getTitle())));
            element2.appendChild(element4);
        }
        String s;
        // Active and not deferred writes entry 19. Active and deferred writes entry 35 and
        // increments Counter2. Inactive writes entry 35.
        if (this.isViewActive()) {
            s = WalkFlyView.strings[19];
            if (b) {
                Counter2.setCount(Counter2.getCount() + 1);
                s = WalkFlyView.strings[35];
            }
        } else {
            s = WalkFlyView.strings[35];
        }
        final Element element5 = document.createElement(WalkFlyView.strings[29]);
        element5.appendChild(document.createTextNode(s));
        element2.appendChild(element5);
        final Vector3dExt vector3dExt = new Vector3dExt();
        final Vector3dExt vector3dExt2 = new Vector3dExt();
        final Point3dExt point3dExt = new Point3dExt();
        this.getRenderContext().getViewFrame(vector3dExt, point3dExt, vector3dExt2, null);
        // Rounds to three decimals through round(v * 1000) / 1000f, so 0.12345 becomes 0.123.
        float n = Math.round(vector3dExt.x * 1000.0) / 1000.0f;
        float n2 = Math.round(vector3dExt.y * 1000.0) / 1000.0f;
        float n3 = Math.round(vector3dExt.z * 1000.0) / 1000.0f;
        // The same clamp as loadFromXml: if |z| > 0.99, z becomes 0.9 and y becomes sqrt(0.19) ≈
        // 0.436.
        if (Math.abs(n3) > 0.99) {
            n3 = 0.9f;
            n2 = (float) Math.sqrt(1.0f - n3 * n3);
        }
        // Written as -x, z, y, the inverse of loadFromXml's mapping. Loading a saved triple
        // therefore gives back x, y, z.
        final String simpleString = new StringBuilder(String.valueOf(String.valueOf(-n))).append(" ").append(String.valueOf(n3)).append(" ").append(String.valueOf(n2)).toString();
        final String[] strings2 = WalkFlyView.strings;
        final Element element6 = document.createElement(strings2[26]);
        element6.appendChild(document.createTextNode(simpleString));
        element2.appendChild(element6);
        final float n4 = Math.round(point3dExt.x * 1000.0) / 1000.0f;
        final float n5 = Math.round(point3dExt.y * 1000.0) / 1000.0f;
        final float n6 = Math.round(point3dExt.z * 1000.0) / 1000.0f;
        final Element element7 = document.createElement(strings2[16]);
        element7.appendChild(document.createTextNode(new StringBuilder(String.valueOf(String.valueOf(-n4))).append(" ").append(String.valueOf(n6)).append(" ").append(String.valueOf(n5)).toString()));
        element2.appendChild(element7);
        // The pivot element is written only when a pivot exists, using the same rounding and axis
        // order.
        final Point3dExt origin = this.getRenderContext().getPivotPoint(null);
        if (origin != null) {
            final float n7 = Math.round(origin.x * 1000.0) / 1000.0f;
            final float n8 = Math.round(origin.y * 1000.0) / 1000.0f;
            final float n9 = Math.round(origin.z * 1000.0) / 1000.0f;
            final Element element8 = document.createElement(strings2[3]);
            element8.appendChild(document.createTextNode(new StringBuilder(String.valueOf(String.valueOf(-n7))).append(" ").append(String.valueOf(n9)).append(" ").append(String.valueOf(n8)).toString()));
            element2.appendChild(element8);
        }
        // The aspect ratio is rounded to three decimals, like the coordinates.
        final String string2 = String.valueOf(Math.round(this.getRenderContext().getAspectRatio() * 1000.0) / 1000.0f);
        final Element element9 = document.createElement(WalkFlyView.strings[30]);
        element9.appendChild(document.createTextNode(string2));
        element2.appendChild(element9);
    }

    @Override
    public boolean hasSetting(final String str) {
        // A null map and a missing key both read as false.
        if (this.settings == null) {
            return false;
        }
        return this.settings.getBoolean(str, false);
    }

    @Override
    public List<MenuItem> pickAt(final InputContext inputContext) {
        // Returns null when there is no context or no menu provider. Otherwise it returns a new
        // list of the items collected at the current mouse position, which AWT reports as null
        // when the pointer is outside the component.
        if (this.getContext() == null) {
            return null;
        }
        final ClickHandler menuProvider = this.getContext().getMenuProvider();
        if (menuProvider == null) {
            return null;
        }
        return new ArrayList<>(menuProvider.collectItems(inputContext.withPoint(this.getMousePosition())));
    }

    public boolean isWalking() {
        // True only in WALK; FLY and a null mode both give false.
        if (this.navigationMode == NavigationMode.WALK) {
            return true;
        }
        return false;
    }

    public void toggleNavigationMode() {
        // When walking, this switches to FLY and returns unless deferred; when deferred it goes on
        // to WALK. When flying it goes to WALK. Each switch resets the camera.
        final boolean b = Phase.isDeferred();
        if (this.isWalking()) {
            this.setNavigationMode(NavigationMode.FLY);
            if (!b) {
                return;
            }
        }
        this.setNavigationMode(NavigationMode.WALK);
    }

    public boolean isDragging() {
        // Always false.
        return false;
    }

    public static boolean isOrientationChanged() {
        return UserSettings.orientationChanged;
    }

    public static void setOrientationChanged(final boolean orientationChanged) {
        // The global flag is set before the broadcast, so listeners that read isOrientationChanged
        // see the new value. Each context tells its views and then refreshes the AppContext
        // instance.
        UserSettings.orientationChanged = orientationChanged;
        AppContext2.forEachContext((Consumer<AppContext2>) appContext -> {
            appContext.broadcast(view -> view.fireEvent(EventType2.EVT_TYPE_ORIENT_CHANGE), true);
            AppContext.instance().refresh();
        });
    }

    public void resetCamera() {
        // Gravity is switched off first, and the pending event marks a camera position change.
        this.cameraControl.setGravity(false);
        final boolean batching = Phase.isBatching();
        this.pendingEvent = CameraChange.CHANGE_CAMERA_POSITION;
        // While walking, WALK is applied, followed by FLY unless batching is on. While flying,
        // only FLY is applied.
        if (this.isWalking()) {
            super.applyNavigationMode(NavigationMode.WALK);
            if (!batching) {
                super.applyNavigationMode(NavigationMode.FLY);
            }
        } else {
            super.applyNavigationMode(NavigationMode.FLY);
        }
        // Sets the height to its current value cast to float.
        this.cameraControl.setHeight((float) this.cameraControl.getHeight());
        final Vector3dExt vector3dExt = new Vector3dExt();
        final Point3dExt point3dExt = new Point3dExt();
        // Reads the orientation into a vector and a point, then moves the camera from that point
        // along the vector by the eye height. Afterwards it syncs its position from the render
        // context.
        this.cameraControl.getOrientation(vector3dExt, point3dExt, null, null);
        final Point3dExt offsetPoint = Geometry2.offsetPoint(point3dExt, vector3dExt, this.cameraControl.getEyeHeight());
        this.cameraControl.setPosition(offsetPoint.x, offsetPoint.y, offsetPoint.z, null);
        this.cameraControl.setPositionFrom(this.getRenderContext().getPosition());
        this.refreshView();
    }

    public void setNavigationMode(final NavigationMode navigationMode) {
        // Only FLY and WALK are accepted; any other value throws with the message at entry 25. The
        // mode is stored before resetCamera because resetCamera reads isWalking.
        if (navigationMode != NavigationMode.FLY && navigationMode != NavigationMode.WALK) {
            throw new UnsupportedOperationException(WalkFlyView.strings[25]);
        }
        this.navigationMode = navigationMode;
        this.resetCamera();
    }

    public boolean snapToGround() {
        // Takes the eye point from the view matrix's translation and looks for ground below it.
        final Context renderContext = this.getRenderContext();
        final Matrix4dExt viewTransform = renderContext.getViewMatrix();
        final Point3dExt translation = CoordTransform.getTranslation(viewTransform);
        final Float groundHeight = findGroundHeight(translation, renderContext);
        // With no ground found, the view is left unchanged and false is returned.
        if (groundHeight == null) {
            return false;
        }
        final float snapDistance = AppContext.getSnapDistance();
        // Starts from the ground point under the eye and offsets it along +Y by the snap distance,
        // then writes it back as the new translation.
        final Point3dExt offsetPointAlong = Geometry2.offsetPointAlong(
                new Point3dExt(translation.x, groundHeight.floatValue(), translation.z),
                new Vector3dExt(0.0, 1.0, 0.0), snapDistance);
        CoordTransform.setTranslation(viewTransform, offsetPointAlong);
        renderContext.setViewTransform(viewTransform, null, true);
        return true;
    }

    public static Float findGroundHeight(@NonNull final Point3dExt point3dExt,
            @NonNull final Context renderContext) {
        // Casts a single ray straight down and takes the hit's y, or null when there is no hit.
        final Vector3dExt vector3dExt = new Vector3dExt(0.0, -1.0, 0.0);
        final PickResult2 pick = renderContext.pick(point3dExt, vector3dExt);
        final Float n = (pick != null && pick.getShape() != null) ? new Float(pick.getShape().y) : null;
        final Float averageGroundHeight = averageGroundHeight(point3dExt, vector3dExt, renderContext);
        Float n3;
        // If both results are null, a warning is logged and null is returned. If only one is null,
        // the other is used. If both exist, the one nearer the point's y wins, with ties going to
        // the single pick. For example, with y = 10, a single hit at 2 and an average of 9, the
        // average wins.
        if (averageGroundHeight == null && n == null) {
            Log.logger.warn(WalkFlyView.strings[13] + TransformUtil.transformPoint3dE(point3dExt));
            return null;
        }
        else if (averageGroundHeight == null) {
            n3 = n;
        }
        else if (n == null) {
            n3 = averageGroundHeight;
        }
        else if (Math.abs(averageGroundHeight - point3dExt.y) < Math.abs(n - point3dExt.y)) {
            n3 = averageGroundHeight;
        }
        else {
            n3 = n;
        }
        Log.logger.debug(String.format(WalkFlyView.strings[21], n3));
        return n3;
    }

    @Override
    protected void moveCameraTo(final Point3dExt point3dExt, final ActiveTarget activeTarget,
            final boolean b) {
        // Batching is read once. The superclass gets a null target and false, so it never sees the
        // target.
        final boolean batching = Phase.isBatching();
        super.moveCameraTo(point3dExt, null, false);
        if (b) {
            // Without a target the camera is placed behind the point along the view direction
            boolean viewSet = false;
            // With no target, the view direction scaled by 1.5 gives an offset, and the eye is
            // placed at the point plus that offset, looking at the point.
            if (activeTarget == null) {
                final Vector3dExt scaledCopy = Geometry2.scaledCopy(point3dExt,
                        this.getRenderContext().getViewDirection());
                scaledCopy.scale(1.5);
                this.getRenderContext().setViewTransform(Geometry2.addPoints(point3dExt, scaledCopy), null,
                        point3dExt, null, false, false);
                viewSet = batching;
            }
            // An Item5 target with bounds is looked at from the current position, aimed at the
            // centre of its bounds.
            if (!viewSet && activeTarget instanceof Item5 && ((Item5) activeTarget).getBounds() != null) {
                this.getRenderContext().setLookAt(this.getRenderContext().getPosition(), null,
                        ((Item5) activeTarget).getBounds().getCenter(), null, true, false);
            }
        }
        // In every case the position is finally set to the point, after any view change.
        this.getRenderContext().setPosition(point3dExt, null);
    }

    @Nullable2
    public static Float averageGroundHeight(@NonNull final Point3dExt point3dExt,
            @NonNull final Vector3dExt vector3dExt, @NonNull final Context renderContext) {
        final boolean batching = Phase.isBatching();
        float n = 0.0f;
        int n2 = 0;
        // Grid spacing: samples lie 0.15 apart in x and z.
        final float n3 = 0.15f;
        // Sample a 3x3 grid around the point and average the hit distances
        for (int n4 = -1; n4 < 2; ++n4) {
            for (int n5 = -1; n5 < 2; ++n5) {
                // The offsets -1, 0 and 1 times 0.15 give nine picks from x - 0.15 to x + 0.15 and
                // z - 0.15 to z + 0.15, with y unchanged.
                final PickResult2 pick = renderContext.pick(
                        new Point3dExt(point3dExt.x + n4 * n3, point3dExt.y,
                                point3dExt.z + n5 * n3),
                        vector3dExt);
                if (pick != null) {
                    if (pick.getShape() != null) {
                        n += pick.getShape().y;
                        ++n2;
                    }
                }
            }
        }
        // With no hits the result is null; otherwise it is the mean hit y, so six hits summing to
        // 12 give 2.0.
        if (n2 == 0) {
            return null;
        }
        return n / n2;
    }

    @Override
    protected boolean handleDrop(final DropTargetDropEvent dropTargetDropEvent) {
        // Any failure to get the transfer data is logged at debug level and returns false.
        final Transferable transferable = dropTargetDropEvent.getTransferable();
        NodeTransferable nodeTransferable;
        try {
            nodeTransferable = (NodeTransferable) transferable
                    .getTransferData(NodeTransferable.FLAVOR);
        }
        catch (Exception ex) {
            Log.logger.debug(Log.describe(ex));
            return false;
        }
        // A node that is not ready, or no current context, rejects the drop. A Layer3 is rendered
        // into this view; other nodes are accepted with true and nothing else happens.
        if (!nodeTransferable.isNodeReady()) {
            return false;
        }
        if (AppContext2.getCurrent() == null) {
            return false;
        }
        final ExpandableNode node = nodeTransferable.getNode();
        if (node instanceof Layer3) {
            ((Layer3) node).render(this);
        }
        return true;
    }

    /**
     * A table of 41 strings, filled once when the class loads; every strings[n] lookup in this
     * class reads it.
     */
    private static final String[] strings;

    static {
        final String[] strings2 = new String[41];
        int n = 0;
        // Two encoded blocks; each entry is a length char followed by its chars, the first length is 9
        String s = "";
        int length = s.length();
        char c = '\t';
        int i = -1;
        int key = 53;
        boolean secondBlock = false;
        while (true) {
            ++i;
            // The char at i gives the entry's length c. The c chars after it are taken, and i += c
            // moves to the next length char.
            final char[] charArray = s.substring(i, i + c).toCharArray();
            int j = 0;
            do {
                final int mask;
                // The mask cycles through seven values by position, and each char is XORed with
                // key ^ mask.
                switch (j % 7) {
                    case 0:
                        mask = 32;
                        break;
                    case 1:
                        mask = 3;
                        break;
                    case 2:
                        mask = 32;
                        break;
                    case 3:
                        mask = 53;
                        break;
                    case 4:
                        mask = 96;
                        break;
                    case 5:
                        mask = 104;
                        break;
                    default:
                        mask = 45;
                        break;
                }
                charArray[j] = (char) (charArray[j] ^ (key ^ mask));
                ++j;
            } while (j < charArray.length);
            // Interned entries are stored in order; n keeps counting across both blocks.
            strings2[n++] = new String(charArray).intern();
            if ((i += c) < length) {
                c = s.charAt(i);
                continue;
            }
            // When the first block ends, the loop restarts on the second block with key 33. After
            // the second block it stops.
            if (secondBlock) {
                break;
            }
            s = "";
            length = s.length();
            c = '\t';
            i = -1;
            key = 33;
            secondBlock = true;
        }
        strings = strings2;
    }

    /** The parts of the view's title: its viewer title and its canvas title, those that are set. */
    public List<String> getTitleParts() {
        // Order is viewer title, then canvas title, skipping null or empty ones; the result is an
        // empty list when neither is set.
        List<String> parts = new java.util.ArrayList<>();
        if (getViewerTitle() != null && !getViewerTitle().isEmpty()) {
            parts.add(getViewerTitle());
        }
        if (getCanvasTitle() != null && !getCanvasTitle().isEmpty()) {
            parts.add(getCanvasTitle());
        }
        return parts;
    }

    private ViewController viewController;

    /** The controller that saves and restores the camera of the view. */
    public synchronized ViewController getViewController() {
        // Created lazily, once per view; synchronized so concurrent first calls cannot build two
        // controllers.
        if (viewController == null) {
            viewController = new ViewController(this);
        }
        return viewController;
    }
}
