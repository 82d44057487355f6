package unnamed;

import java.awt.GraphicsConfiguration;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jogamp.java3d.BranchGroup;
import org.jogamp.java3d.Canvas3D;
import org.jogamp.java3d.Transform3D;
import org.jogamp.java3d.View;
import org.jogamp.java3d.utils.picking.PickCanvas;
import org.jogamp.java3d.utils.picking.PickIntersection;
import org.jogamp.java3d.utils.picking.PickResult;
import org.jogamp.vecmath.Point2d;
import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Vector3d;

import geometry.Matrix4dExt;
import geometry.Point2;
import geometry.Point22;
import geometry.Point3dExt;
import geometry.PointA;
import geometry.Screen2;
import geometry.Vector3Ext;

/**
 * The 3D canvas a view renders into, handed to render hooks and placement providers as their context.
 */
public class Context extends Canvas3D {

    private static final long serialVersionUID = 1L;

    /** The log of the views. */
    public static final Logger logger = LogManager.getLogger(Context.class);

    /** The last mouse position over the canvas, in pixels; null while the mouse is outside. */
    private volatile java.awt.Point pointer;

    public Context(GraphicsConfiguration configuration) {
        super(configuration);
        // Pointer tracking starts with the canvas, so hasPointer and pointerAt are right from the
        // first mouse event.
        trackPointer();
    }

    public Context(GraphicsConfiguration configuration, boolean offScreen) {
        super(configuration, offScreen);
        // An off-screen canvas gets no mouse events, so it gets no listeners and its pointer stays
        // null.
        if (!offScreen) {
            trackPointer();
        }
    }

    private void trackPointer() {
        MouseAdapter tracker = new MouseAdapter() {
            @Override
            public void mouseMoved(MouseEvent e) {
                pointer = e.getPoint();
            }

            // While a button is held, Swing sends drags instead of moves, so both must update the
            // pointer.
            @Override
            public void mouseDragged(MouseEvent e) {
                pointer = e.getPoint();
            }

            @Override
            public void mouseEntered(MouseEvent e) {
                pointer = e.getPoint();
            }

            @Override
            public void mouseExited(MouseEvent e) {
                // Null marks the mouse as outside; pointerAt and hasPointer depend on it.
                pointer = null;
            }
        };
        addMouseListener(tracker);
        addMouseMotionListener(tracker);
    }

    /** A one-line description of the exception for the log: its kind and message. */
    public static String describe(Exception e) {
        // A null exception gives an empty string; a null message shows as "Kind: null".
        return e == null ? "" : e.getClass().getSimpleName() + ": " + e.getMessage();
    }

    /**
     * Field initializers run in source order, and rootGroup's initializer further down adds itself
     * to this root, so this field must stay above it.
     */
    private final BranchGroup sceneRoot = createSceneRoot();

    private static BranchGroup createSceneRoot() {
        BranchGroup root = new BranchGroup();
        // Capabilities can only be set before the group goes live. Children read, write and extend
        // let tools add and remove groups later, and detach lets the root itself be removed.
        root.setCapability(BranchGroup.ALLOW_CHILDREN_READ);
        root.setCapability(BranchGroup.ALLOW_CHILDREN_WRITE);
        root.setCapability(BranchGroup.ALLOW_CHILDREN_EXTEND);
        root.setCapability(BranchGroup.ALLOW_DETACH);
        return root;
    }

    /** The root of the scene drawn on this canvas; tools add their groups under it and remove them again. */
    public BranchGroup getSceneRoot() {
        return sceneRoot;
    }

    // the view's camera

    /** True while the canvas is shown and renders a view. */
    public boolean isActive() {
        return isShowing() && getView() != null;
    }

    /** Distance of the near clip plane; 0 while the canvas renders no view. */
    public double getNearClip() {
        View view = getView();
        return view != null ? view.getFrontClipDistance() : 0.0;
    }

    /** Distance of the far clip plane; 0 while the canvas renders no view. */
    public double getFarClip() {
        View view = getView();
        return view != null ? view.getBackClipDistance() : 0.0;
    }

    /** Horizontal field of view in radians; 0 while the canvas renders no view. */
    public double getFieldOfView() {
        View view = getView();
        return view != null ? view.getFieldOfView() : 0.0;
    }

    public boolean isPerspective() {
        View view = getView();
        // With no view the canvas counts as perspective, matching the default projection request.
        return view == null || view.getProjectionPolicy() == View.PERSPECTIVE_PROJECTION;
    }

    /** The transform from the image plate (the screen) to the virtual world: the camera's placement. */
    public Matrix4dExt getViewMatrix() {
        Transform3D transform = new Transform3D();
        getImagePlateToVworld(transform);
        Matrix4dExt matrix = new Matrix4dExt();
        transform.get(matrix);
        return matrix;
    }

    /**
     * The argument is transformed in place and overwritten, so callers pass a point of their own.
     */
    private Point3dExt toWorld(Point3d imagePlatePoint) {
        Transform3D transform = new Transform3D();
        getImagePlateToVworld(transform);
        transform.transform(imagePlatePoint);
        return new Point3dExt(imagePlatePoint);
    }

    /** The eye's position in the virtual world. */
    public Point3dExt getEyePosition() {
        Point3d eye = new Point3d();
        getCenterEyeInImagePlate(eye);
        return toWorld(eye);
    }

    /** The camera's position: the eye's position in the virtual world. */
    public Point3dExt getPosition(Object unused) {
        return getEyePosition();
    }

    /** The point of the screen (the image plate) under the pixel, in the virtual world. */
    public Point3dExt pixelToWorld(int x, int y) {
        Point3d plate = new Point3d();
        getPixelLocationInImagePlate(x, y, plate);
        return toWorld(plate);
    }

    public Point3dExt getPoint(int x, int y) {
        return pixelToWorld(x, y);
    }

    public Point3dExt pointAtPixel(int x, int y) {
        return pixelToWorld(x, y);
    }

    public Vector3Ext rayThroughPixel(int x, int y, Projector3 unused) {
        return pickRay(x, y, null);
    }

    public void fillViewVectors(Vector3d direction, Point3d eye, Vector3d up, Object unused) {
        getViewVectors(direction, eye, up, unused);
    }

    public void setRay(Vector3d direction, Point3d eye, Vector3d up, Object unused) {
        getViewVectors(direction, eye, up, unused);
    }

    public Point3dExt getEyePoint(Object unused) {
        return getEyePosition();
    }

    public double pixelsPerUnitAt(Point3dExt point, Object unused) {
        return scaleAt(point, unused);
    }

    public Projection4 getProjection() {
        return isPerspective() ? Projection4.PERSPECTIVE : Projection4.ORTHOGRAPHIC;
    }

    public Projection4 getProjectionKind() {
        return getProjection();
    }

    /**
     * A copy-on-write list lets a hook add or remove hooks from inside a render callback without
     * breaking the loop that is running. The contains check makes a second add of the same hook do
     * nothing.
     */
    private final java.util.List<NodeFilter2> hooks = new java.util.concurrent.CopyOnWriteArrayList<>();

    /** Adds a hook that is told of each frame, before and after it is drawn. */
    public void addHook(NodeFilter2 hook) {
        if (hook != null && !hooks.contains(hook)) {
            hooks.add(hook);
        }
    }

    /** Removes a hook; it is told of no more frames. */
    public void removeHook(NodeFilter2 hook) {
        hooks.remove(hook);
    }

    /** Adds a listener told of each frame: same as {@link #addHook}. */
    public void addRenderListener(NodeFilter2 listener) {
        addHook(listener);
    }

    /** Removes a listener of the frames: same as {@link #removeHook}. */
    public void removeRenderListener(NodeFilter2 listener) {
        removeHook(listener);
    }

    @Override
    public void preRender() {
        // The base class runs first, then the hooks in the order they were added.
        super.preRender();
        for (NodeFilter2 hook : hooks) {
            hook.accepts(Phase.PRE_RENDER);
        }
    }

    @Override
    public void postRender() {
        super.postRender();
        for (NodeFilter2 hook : hooks) {
            hook.accepts(Phase.POST_RENDER);
        }
    }

    /** The viewport of this canvas for the objects placed by t (world space when null). */
    public Viewport computeViewport(Projector3 t) {
        return new Viewport(this, t);
    }

    /** Sends the 3D drawing done so far on this canvas to its drawing buffer, without waiting. */
    public void flush() {
        // Passing false returns at once and does not wait for the drawing to finish.
        getGraphicsContext3D().flush(false);
    }

    /** Asks the view for a new frame. */
    public void refresh() {
        View view = getView();
        if (view != null) {
            view.repaint();
        }
    }

    /** The unit direction of the ray from the eye through the pixel, in the virtual world. */
    public Vector3Ext pickRay(int x, int y, AppContext5 unused) {
        Point3dExt through = pixelToWorld(x, y);
        Vector3Ext ray;
        // In perspective the ray runs from the eye through the pixel's point on the plate. In a
        // parallel view every pixel shares the view direction.
        if (isPerspective()) {
            ray = new Vector3Ext();
            ray.sub(through, getEyePosition());
        } else {
            ray = getViewDirection();
        }
        // A zero-length ray stays zero, because normalizing it would give NaN components.
        if (ray.lengthSquared() > 0) {
            ray.normalize();
        }
        return ray;
    }

    /** The unit direction the camera looks in, in the virtual world. */
    public Vector3Ext getViewDirection() {
        Transform3D transform = new Transform3D();
        getImagePlateToVworld(transform);
        // The camera looks along -z in image-plate coordinates. Transforming a Vector3d leaves out
        // the translation.
        Vector3d forward = new Vector3d(0, 0, -1);
        transform.transform(forward);
        Vector3Ext direction = new Vector3Ext(forward);
        if (direction.lengthSquared() > 0) {
            direction.normalize();
        }
        return direction;
    }

    /** The pixel the world point is seen at (rounded). */
    public Screen2 toScreenPoint(Point2 point) {
        Point22 pixel = project(point);
        // Math.round rounds halves up: 10.5 becomes 11 and -0.5 becomes 0.
        return new Screen2((int) Math.round(pixel.x), (int) Math.round(pixel.y));
    }

    /** The pixel position, with fractions, the world point is seen at: same as {@link #project(Point2)}. */
    public PointA toPointA(Point2 point) {
        return project(point);
    }

    /** The pixel position, with fractions, the world point given by its coordinates is seen at. */
    public PointA toPointA(geometry.Tuple3 point) {
        return project(new Point3dExt(point.getXd(), point.getYd(), point.getZd()));
    }

    /** The pixel position, with fractions, the world point is seen at. */
    public Point22 project(Point2 point) {
        Transform3D toPlate = new Transform3D();
        getVworldToImagePlate(toPlate);
        Point3d plate = new Point3d(point.getX(), point.getY(), point.getZ());
        toPlate.transform(plate);
        // Points off the plate (z ≠ 0) are moved along the line to the eye onto the plate at z =
        // 0, because only plate points map to pixels.
        if (isPerspective()) {
            // project onto the image plate along the line to the eye
            Point3d eye = new Point3d();
            getCenterEyeInImagePlate(eye);
            // Example: eye.z = 0.4 and plate.z = -1.6 give t = 0.4 / 2.0 = 0.2, and the
            // interpolated z is 0.4 + (-2.0)(0.2) = 0.
            double t = eye.z / (eye.z - plate.z);
            plate.x = eye.x + (plate.x - eye.x) * t;
            plate.y = eye.y + (plate.y - eye.y) * t;
            plate.z = 0.0;
        }
        Point2d pixel = new Point2d();
        getPixelLocationFromImagePlate(plate, pixel);
        return new Point22(pixel.x, pixel.y);
    }

    /** The width of the virtual world seen across the canvas at the depth of the point. */
    public double sizeAt(Point3dExt point, Object unused) {
        if (isPerspective() && point != null) {
            // This is the depth along the view direction, not the straight-line distance, so every
            // point at one depth gets the same width. Example: depth 10 and a 90° field give 2 ·
            // 10 · tan 45° = 20.
            double distance = Math.abs(new Vector3d(point.x - getEyePosition().x, point.y - getEyePosition().y,
                    point.z - getEyePosition().z).dot(getViewDirection()));
            return 2.0 * distance * Math.tan(getFieldOfView() / 2.0);
        }
        // For a parallel view, or when no point is given, the width is measured between the left
        // and right edges of the middle pixel row.
        int y = getHeight() / 2;
        return pixelToWorld(0, y).distance(pixelToWorld(getWidth(), y));
    }

    /** Pixels per unit of the virtual world at the depth of the point. */
    public double scaleAt(Point3dExt point, Object unused) {
        double size = sizeAt(point, unused);
        // Example: 800 pixels across a width of 20 gives 40 pixels per unit. A zero width gives 0
        // instead of a division by zero.
        return size > 0 ? getWidth() / size : 0.0;
    }

    // the mouse pointer

    /** True while the mouse is over the canvas. */
    public boolean hasPointer() {
        return pointer != null;
    }

    /** The point of the screen under the mouse, in the virtual world; null while the mouse is outside. */
    public Point3dExt pointerAt(Object unused) {
        // The volatile field is read once, so a mouseExited arriving between the check and the use
        // cannot turn it into null.
        java.awt.Point at = pointer;
        return at != null ? pixelToWorld(at.x, at.y) : null;
    }

    public Point3dExt getCursorPoint(Object unused) {
        return pointerAt(unused);
    }

    /** The view panel this canvas is shown in; null while it is in none. */
    public AppContext getAppContext() {
        // Walks up the Swing parents; a canvas not yet placed in a view panel gives null.
        return (AppContext) javax.swing.SwingUtilities.getAncestorOfClass(AppContext.class, this);
    }

    public AppContext getModel() {
        return getAppContext();
    }

    /** The view panel this canvas is shown in: same as {@link #getAppContext()}. */
    public AppContext getViewer() {
        return getAppContext();
    }

    private MapViewController mapController;
    private boolean rotationEnabled = true;

    /** The controller of the map shown with this canvas; null while there is none. */
    public MapViewController getMapController() {
        return mapController;
    }

    public MapViewController getViewController() {
        return mapController;
    }

    public void setMapController(MapViewController mapController) {
        this.mapController = mapController;
    }

    public boolean isRotationEnabled() {
        return rotationEnabled;
    }

    /** Lets the user turn the camera, or stops it. */
    public void setRotationEnabled(boolean rotationEnabled) {
        this.rotationEnabled = rotationEnabled;
    }

    /**
     * Fills in the camera's vectors, each where not null: the unit direction it looks in, the eye's position and
     * the unit up direction, in the virtual world.
     */
    public void getViewVectors(Vector3d direction, Point3d eye, Vector3d up, Object unused) {
        if (direction != null) {
            direction.set(getViewDirection());
        }
        if (eye != null) {
            eye.set(getEyePosition());
        }
        if (up != null) {
            Transform3D transform = new Transform3D();
            getImagePlateToVworld(transform);
            Vector3d upward = new Vector3d(0, 1, 0);
            transform.transform(upward);
            if (upward.lengthSquared() > 0) {
                upward.normalize();
            }
            up.set(upward);
        }
    }

    public void computeView(Vector3d direction, Point3d eye, Vector3d up, Object unused) {
        getViewVectors(direction, eye, up, unused);
    }

    public void readView(Vector3d direction, Point3d eye, Vector3d up, Object unused) {
        getViewVectors(direction, eye, up, unused);
    }

    public void pickRay(Vector3d direction, Point3d eye, Vector3d up, Object unused) {
        getViewVectors(direction, eye, up, unused);
    }

    public void getViewDirection(Vector3d direction, Point3d eye, Vector3d up, Object unused) {
        getViewVectors(direction, eye, up, unused);
    }

    /** The point of the screen under the pixel, in the virtual world. */
    public Point3dExt projectAt(int x, int y, Object unused) {
        return pixelToWorld(x, y);
    }

    /** A pick tool over this canvas's scene (see {@link #getSceneRoot()}). */
    public PickCanvas getPickCanvas() {
        // A new pick tool is made on each call, over sceneRoot only; nodes outside it are never
        // picked.
        return new PickCanvas(this, sceneRoot);
    }

    /** The picked point nearest the eye, in the virtual world; null if the result has no intersection. */
    public Point3dExt getPickPoint(PickResult result) {
        if (result == null || result.numIntersections() == 0) {
            return null;
        }
        // Of all the intersections, the one nearest the eye is chosen, not the first one reported.
        PickIntersection closest = result.getClosestIntersection(getEyePosition());
        if (closest == null || closest.getPointCoordinatesVW() == null) {
            return null;
        }
        return new Point3dExt(closest.getPointCoordinatesVW());
    }

    private final java.util.List<NodeFilter2> filters = new java.util.concurrent.CopyOnWriteArrayList<>();
    private volatile Matrix4dExt resetView;
    private Object sceneManager;

    /** Adds a filter told of the canvas's resets (once). */
    public void addFilter(NodeFilter2 filter) {
        if (filter != null && !filters.contains(filter)) {
            filters.add(filter);
        }
    }

    public void removeFilter(NodeFilter2 filter) {
        filters.remove(filter);
    }

    /** The camera's place at the last {@link #reset()}, or null before the first one. */
    public Matrix4dExt getResetView() {
        Matrix4dExt view = resetView;
        // A copy is returned, so callers cannot change the stored reset view.
        return view != null ? new Matrix4dExt(view) : null;
    }

    /** True while the camera is where it was at the last {@link #reset()}. */
    public boolean isUpToDate() {
        Matrix4dExt view = resetView;
        // The comparison is exact, so any change in the camera matrix, however small, counts as
        // moved.
        return view != null && view.equals(getViewMatrix());
    }

    /** Takes the camera's current place as the one the scene was built for, and tells the filters. */
    public void reset() {
        // The view is stored before the filters are told, so each filter already sees the new
        // value through getResetView and isUpToDate.
        resetView = getViewMatrix();
        for (NodeFilter2 filter : filters) {
            filter.onEvent(this);
        }
    }

    /** The manager of the scene this canvas shows (a SceneManager), or null before one took the canvas. */
    @SuppressWarnings("unchecked")
    public <T> T getSceneManager() {
        // The cast is unchecked; asking for the wrong T fails with ClassCastException only where
        // the caller uses the result.
        return (T) sceneManager;
    }

    /** Set by the scene manager that takes this canvas. */
    public void setSceneManager(Object sceneManager) {
        this.sceneManager = sceneManager;
    }

    /** Starts or stops the rendering of this canvas. */
    public void setRedraw(boolean redraw) {
        if (redraw) {
            startRenderer();
        } else {
            stopRenderer();
        }
    }

    /** The label of the view this canvas belongs to; the canvas's name outside a view. */
    public String getLabel() {
        AppContext view = getAppContext();
        return view != null ? view.getLabel() : getName();
    }

    /** 0 for a parallel projection (the same world size for each pixel at any depth), 1 for a perspective one. */
    public int getProjectionMode() {
        return isPerspective() ? 1 : 0;
    }

    /** The camera's frame (origin at the eye, axes of the image plate), in the local coordinates of frame. */
    public Projector createProjector(Projector3 frame) {
        Matrix4dExt camera = getViewMatrix();
        if (frame != null) {
            Matrix4dExt toLocal = frame.getTransform(true);
            // This is toLocal × camera: the camera frame goes into the world first, then the world
            // goes into the frame's local coordinates.
            toLocal.mul(camera);
            camera = toLocal;
        }
        return new Projector(camera);
    }

    /** The camera's view frustum, in the local coordinates of frame. */
    public PerspectiveFrustum createFrustum(Projector3 frame) {
        Vector3Ext forward = new Vector3Ext();
        Point3dExt eye = new Point3dExt();
        Vector3Ext up = new Vector3Ext();
        getViewVectors(forward, eye, up, null);
        double horizontal = 0.5 * getFieldOfView();
        // Height over width gives the vertical half-angle from the horizontal one. Example: a 45°
        // half-angle at 800×600 gives atan(1 · 0.75) ≈ 36.87°.
        double aspect = getWidth() > 0 ? (double) getHeight() / getWidth() : 1.0;
        double vertical = Math.atan(Math.tan(horizontal) * aspect);
        PerspectiveFrustum frustum = new PerspectiveFrustum(eye, forward, up, horizontal, vertical,
                getNearClip(), getFarClip());
        return frame == null ? frustum : new PerspectiveFrustum(frustum, frame.getTransform(true));
    }

    // ---------------------------------------------------------------- the camera's placement, as the views set it

    /** The group the model hangs in, under the scene root; its transform places the model in the world. */
    private final org.jogamp.java3d.TransformGroup rootGroup = createRootGroup(sceneRoot);

    private static org.jogamp.java3d.TransformGroup createRootGroup(BranchGroup root) {
        org.jogamp.java3d.TransformGroup group = new org.jogamp.java3d.TransformGroup();
        // Transform and children capabilities are set before the group joins the root, so views
        // can move it and add groups to it later.
        group.setCapability(org.jogamp.java3d.TransformGroup.ALLOW_TRANSFORM_READ);
        group.setCapability(org.jogamp.java3d.TransformGroup.ALLOW_TRANSFORM_WRITE);
        group.setCapability(org.jogamp.java3d.Group.ALLOW_CHILDREN_READ);
        group.setCapability(org.jogamp.java3d.Group.ALLOW_CHILDREN_WRITE);
        group.setCapability(org.jogamp.java3d.Group.ALLOW_CHILDREN_EXTEND);
        root.addChild(group);
        return group;
    }

    /** The camera: the eye's frame in the world (it looks along -z, +y is up); the identity until a view sets it. */
    private final Matrix4dExt cameraTransform = ArrayUtil.identity();
    /** The point the camera looks at and turns around. */
    private final Point3dExt pivot = new Point3dExt(0, 0, -1);
    private double nearClip = 0.1;
    private double farClip = 1000.0;
    private double scaleFactor = 1.0;
    private double zoom = 1.0;
    private double zoomLimit;
    private double stepSize = 1.0;
    /**
     * Infinity means unlimited; setVisibility then leaves the far clip as it is.
     */
    private double visibility = Double.POSITIVE_INFINITY;
    private boolean navigable = true;
    private boolean smoothing;
    private boolean gridVisible = true;
    private boolean cameraLocked;
    private boolean autoRender = true;
    private boolean fogEnabled;
    private Projection4 projectionRequest = Projection4.PERSPECTIVE;
    private java.awt.Color backdrop;
    private org.jogamp.java3d.Background background;

    /** The group the model hangs in; views add their scene groups to it. */
    public org.jogamp.java3d.TransformGroup getRootGroup() {
        return rootGroup;
    }

    public void setNearClip(double distance) {
        // The value is stored even while there is no view, so getRequestedNearClip still reports
        // it.
        nearClip = distance;
        View view = getView();
        if (view != null) {
            view.setFrontClipDistance(distance);
        }
    }

    public void setFarClip(double distance) {
        farClip = distance;
        View view = getView();
        if (view != null) {
            view.setBackClipDistance(distance);
        }
    }

    /** Near clip distance the view asked for, also while the canvas renders no view. */
    public double getRequestedNearClip() {
        return nearClip;
    }

    public double getRequestedFarClip() {
        return farClip;
    }

    /** The colour drawn behind the scene; null for the default. */
    public java.awt.Color getBackdrop() {
        return backdrop;
    }

    /** Sets the colour drawn behind the scene. */
    public void setBackdrop(java.awt.Color color) {
        backdrop = color;
        // Null only clears the field; a background node already made keeps its last colour.
        if (color == null) {
            return;
        }
        // The Background is made once. Later calls only recolour it, which needs ALLOW_COLOR_WRITE
        // once the scene is live.
        if (background == null) {
            background = new org.jogamp.java3d.Background();
            background.setCapability(org.jogamp.java3d.Background.ALLOW_COLOR_WRITE);
            // The largest possible bounds make the background apply wherever the view is.
            background.setApplicationBounds(new org.jogamp.java3d.BoundingSphere(new Point3d(), Double.MAX_VALUE));
            // Only a BranchGroup may be added to a live group, so the background is wrapped in
            // one.
            BranchGroup holder = new BranchGroup();
            holder.addChild(background);
            sceneRoot.addChild(holder);
        }
        // The 0–255 components are scaled to 0–1 (128 becomes about 0.502); the colour's alpha is
        // not used.
        background.setColor(new org.jogamp.vecmath.Color3f(color.getRed() / 255f, color.getGreen() / 255f,
                color.getBlue() / 255f));
    }

    public void setBackgroundColor(java.awt.Color color) {
        setBackdrop(color);
    }

    /** Switches between the perspective and the parallel projection. */
    public void setProjection(Projection4 projection) {
        projectionRequest = projection == null ? Projection4.PERSPECTIVE : projection;
        View view = getView();
        if (view != null) {
            // Any request other than ORTHOGRAPHIC maps to perspective.
            view.setProjectionPolicy(projectionRequest == Projection4.ORTHOGRAPHIC
                    ? View.PARALLEL_PROJECTION : View.PERSPECTIVE_PROJECTION);
        }
    }

    public void setProjectionType(Projection4 projection) {
        setProjection(projection);
    }

    /** The camera's frame in the world, as a copy. */
    public Matrix4dExt getCameraTransform() {
        return new Matrix4dExt(cameraTransform);
    }

    /**
     * Places the camera: cameraToWorld is the eye's frame in the world. Applied to the view platform of the
     * canvas's view when it has one.
     */
    public void setViewTransform(Matrix4dExt cameraToWorld, Object unused, boolean animate) {
        // A null matrix or a locked camera leaves the camera and pivot as they are.
        if (cameraToWorld == null || cameraLocked) {
            return;
        }
        Point3dExt oldEye = getPosition();
        cameraTransform.set(cameraToWorld);
        Point3dExt eye = getPosition();
        // The pivot moves by the eye's displacement. A pure move keeps it at the same offset from
        // the eye, and a pure turn leaves it where it was.
        pivot.add(new Vector3d(eye.x - oldEye.x, eye.y - oldEye.y, eye.z - oldEye.z));
        applyCamera();
    }

    public void setViewMatrix(Matrix4dExt cameraToWorld, Object unused, boolean animate) {
        setViewTransform(cameraToWorld, unused, animate);
    }

    private void applyCamera() {
        View view = getView();
        if (view == null || view.getViewPlatform() == null) {
            return;
        }
        // Only a TransformGroup parent is moved. Once it is live it must allow transform writes,
        // because setTransform would otherwise throw. Without a view the camera is only kept in
        // cameraTransform.
        if (view.getViewPlatform().getParent() instanceof org.jogamp.java3d.TransformGroup platform
                && (!platform.isLive() || platform.getCapability(org.jogamp.java3d.TransformGroup.ALLOW_TRANSFORM_WRITE))) {
            platform.setTransform(new Transform3D(cameraTransform));
        }
    }

    /**
     * The camera frame at eye looking at target with the given up direction; in the coordinates of frame when it is
     * given, else in the world. Null when eye and target coincide.
     */
    public Matrix4dExt computeTransform(Point3dExt eye, Object a, Point3dExt target, Object b, Vector3d up,
            Projector3 frame) {
        Point3d e = new Point3d(eye);
        Point3d t = new Point3d(target);
        // With no up direction given, the current camera up is kept.
        Vector3d u = up != null ? new Vector3d(up) : getUpAxis();
        if (frame != null) {
            Matrix4dExt toWorld = frame.getTransform(false);
            toWorld.transform(e);
            toWorld.transform(t);
            toWorld.transform(u);
        }
        // When eye and target coincide there is no direction to look in, so lookAt cannot be used.
        if (e.distance(t) == 0.0) {
            return null;
        }
        Transform3D look = new Transform3D();
        // lookAt gives the world-to-eye matrix; inverting it gives the camera-to-world form that
        // setViewTransform takes.
        look.lookAt(e, t, u);
        look.invert();
        Matrix4dExt m = new Matrix4dExt();
        look.get(m);
        return m;
    }

    /**
     * The camera-to-world placement of a camera at eye looking at target (both world points), with the upward
     * direction given in the material's coordinates (the canvas's up axis when null); null when eye and target
     * coincide.
     */
    public Matrix4dExt computeLookAt(Point3dExt eye, Object a, Point3dExt target, Object b, geometry.Vector3dExt up,
            Material3 material) {
        geometry.Vector3dExt worldUp = up != null ? AppConfig.transformVector(up, material) : null;
        return computeTransform(eye, a, target, b, worldUp, null);
    }

    private final ControllerSet controllers = new ControllerSet();

    /** The controllers of the canvas, one a material: the clip rules and highlights applied to its shapes. */
    public ControllerSet getControllers() {
        return controllers;
    }

    /** Places the camera at eye looking at target, with up as the upward direction, and turns it around target. */
    public void adjustRay(Point3dExt eye, Object a, Point3dExt target, Object b, Vector3d up, Object c,
            boolean keepUp, boolean animate) {
        Matrix4dExt m = computeTransform(eye, null, target, null, up, null);
        if (m != null) {
            setViewTransform(m, null, animate);
            // Set after setViewTransform, this replaces the shifted pivot with the target itself.
            pivot.set(target);
        }
    }

    /** Places the camera at eye looking at target, keeping its upward direction. */
    public void setLookAt(Point3dExt eye, Object a, Point3dExt target, Object b, boolean keepUp, boolean animate) {
        adjustRay(eye, null, target, null, getUpAxis(), null, keepUp, animate);
    }

    public void setViewTransform(Point3dExt eye, Object a, Point3dExt target, Object b, boolean keepUp,
            boolean animate) {
        setLookAt(eye, a, target, b, keepUp, animate);
    }

    /** Turns the camera where it stands to look at target. */
    public void lookAt(Point3dExt target, Object unused) {
        if (target != null) {
            setLookAt(getPosition(), null, target, null, true, false);
        }
    }

    /**
     * Fills in the camera's vectors as the view set them, each where not null: the unit direction it looks in, the
     * eye's position and the unit up direction.
     */
    public void computeRay(Vector3d direction, Point3d eye, Vector3d up, Object unused) {
        if (direction != null) {
            Vector3d d = new Vector3d(0, 0, -1);
            cameraTransform.transform(d);
            d.normalize();
            direction.set(d);
        }
        if (eye != null) {
            eye.set(getPosition());
        }
        if (up != null) {
            up.set(getUpAxis());
        }
    }

    public void getViewFrame(Vector3d direction, Point3d eye, Vector3d up, Object unused) {
        computeRay(direction, eye, up, unused);
    }

    /** The camera's position as the view set it. */
    public Point3dExt getPosition() {
        // The translation column of camera-to-world is the eye's position.
        return new Point3dExt(cameraTransform.m03, cameraTransform.m13, cameraTransform.m23);
    }

    /** Moves the camera to position without turning it; the point it turns around moves along. */
    public void setPosition(Point3dExt position, Object unused) {
        if (position == null) {
            return;
        }
        // Only the translation changes, so the rotation, and with it the view direction, is kept.
        Matrix4dExt m = new Matrix4dExt(cameraTransform);
        m.setTranslation(new Vector3d(position));
        setViewTransform(m, null, false);
    }

    /** The unit up direction of the camera. */
    public Vector3Ext getUpAxis() {
        Vector3Ext up = new Vector3Ext(0, 1, 0);
        cameraTransform.transform(up);
        if (up.lengthSquared() > 0) {
            up.normalize();
        }
        return up;
    }

    /** The point the camera looks at and turns around. */
    public Point3dExt getPivotPoint(Object unused) {
        return new Point3dExt(pivot);
    }

    /** The distance from the eye to the point it looks at. */
    public double getDistance() {
        return getPosition().distance(pivot);
    }

    public double getViewDistance() {
        return getDistance();
    }

    /** Turns the camera where it stands to the rotation angles (radians) about x, y and z. */
    public void setLookAngles(double ax, double ay, double az, Object unused) {
        Matrix4dExt m = new Matrix4dExt(cameraTransform);
        m.setRotation(ArrayUtil.eulerRotation(new Vector3Ext(ax, ay, az)));
        // The distance is read before the camera turns. The turn keeps the eye in place, so the
        // pivot is put back at that distance along the new forward axis.
        double distance = getDistance();
        setViewTransform(m, null, false);
        // Transforming a Vector3d ignores translation, so this is the forward offset in world
        // axes.
        Vector3d forward = new Vector3d(0, 0, -distance);
        cameraTransform.transform(forward);
        Point3dExt eye = getPosition();
        pivot.set(eye.x + forward.x, eye.y + forward.y, eye.z + forward.z);
    }

    public void setRotationFromAngles(double ax, double ay, double az, Object unused) {
        setLookAngles(ax, ay, az, unused);
    }

    /** The scale of the view: world units shown per unit of the screen. */
    public double getScale() {
        return scaleFactor;
    }

    public void setScaleFactor(double factor) {
        // Zero or negative factors are ignored.
        if (factor > 0) {
            scaleFactor = factor;
            View view = getView();
            if (view != null) {
                view.setScreenScale(factor);
            }
        }
    }

    public void setScaleFactor(float factor) {
        setScaleFactor((double) factor);
    }

    public double getZoom() {
        return zoom;
    }

    /** Zooms the view: the field of view narrows by the factor, not below the zoom limit. */
    public void setZoom(float factor) {
        // Zero or negative factors are ignored.
        if (factor <= 0) {
            return;
        }
        // A positive zoomLimit caps the zoom at its reciprocal: a limit of 0.25 allows at most 4.
        // A limit of 0 or less means no cap.
        zoom = zoomLimit > 0 ? Math.min(factor, 1.0 / zoomLimit) : factor;
        View view = getView();
        if (view != null) {
            // The field is always derived from 45°: zoom 2 gives 22.5°. This replaces any field of
            // view set another way.
            view.setFieldOfView(Math.toRadians(45.0) / zoom);
        }
    }

    public void setZoom(double factor) {
        // The factor passes through float, so it loses precision beyond about 7 digits.
        setZoom((float) factor);
    }

    /**
     * Zooms to the factor keeping the world point under the anchor pixel in its place on the screen: the camera
     * moves by the shift the zoom gives that point. Without an anchor the view zooms about its centre.
     */
    public void zoomAround(Point22 anchor, double factor, boolean animate) {
        if (anchor == null) {
            setZoom(factor);
            return;
        }
        // The world point is taken before the zoom; swapping these two lines would make the shift
        // zero.
        Point3dExt before = toWorld(anchor);
        setZoom(factor);
        Point3dExt after = toWorld(anchor);
        Matrix4dExt moved = new Matrix4dExt(cameraTransform);
        Vector3d position = new Vector3d();
        moved.get(position);
        // The camera moves by before − after, putting the anchored world point back under the
        // pixel.
        position.add(new Vector3d(before.x - after.x, before.y - after.y, before.z - after.z));
        moved.setTranslation(position);
        setViewTransform(moved, null, animate);
    }

    /** As {@link #zoomAround}, about the mouse pixel (null: the centre of the view). */
    public void zoomAt(java.awt.Point anchor, double factor, boolean animate) {
        zoomAround(anchor == null ? null : new Point22(anchor.x, anchor.y), factor, animate);
    }

    /** The point of the screen under the pixel, in the virtual world (see {@link #pixelToWorld}). */
    public Point3dExt toWorld(Point22 pixel) {
        // Fractions are rounded, so the anchor snaps to the nearest whole pixel.
        return pixelToWorld((int) Math.round(pixel.x), (int) Math.round(pixel.y));
    }

    /** The point of the screen under the mouse pixel, in the virtual world. */
    public Point3dExt toWorldPoint(java.awt.Point pixel) {
        return pixelToWorld(pixel.x, pixel.y);
    }

    public double getZoomLimit() {
        return zoomLimit;
    }

    public void setZoomLimit(double limit) {
        zoomLimit = limit;
    }

    /** The distance the camera moves for one step of the keys. */
    public double getStepSize() {
        return stepSize;
    }

    public void setStepSize(double step) {
        stepSize = step;
    }

    public boolean isNavigable() {
        return navigable;
    }

    public void setNavigable(boolean navigable) {
        this.navigable = navigable;
    }

    public boolean isSmoothing() {
        return smoothing;
    }

    /** Smooths the edges of the scene (scene antialiasing) where the view supports it. */
    public void setSmoothing(boolean smoothing) {
        this.smoothing = smoothing;
        View view = getView();
        if (view != null) {
            view.setSceneAntialiasingEnable(smoothing);
        }
    }

    public boolean isGridVisible() {
        return gridVisible;
    }

    public void setGridVisible(boolean visible) {
        gridVisible = visible;
        refresh();
    }

    public boolean isCameraLocked() {
        return cameraLocked;
    }

    /** While locked, the camera keeps its place. */
    public void setCameraLocked(boolean locked) {
        cameraLocked = locked;
    }

    public boolean isAutoRender() {
        return autoRender;
    }

    /** Renders frames continuously, or only when asked. */
    public void setAutoRender(boolean auto) {
        autoRender = auto;
        // Turning auto rendering off stops the renderer; frames then come only from explicit
        // requests.
        setRedraw(auto);
    }

    public boolean isFogEnabled() {
        return fogEnabled;
    }

    public void setFogEnabled(boolean enabled) {
        fogEnabled = enabled;
        refresh();
    }

    /** How far the scene is seen; nothing farther is drawn. */
    public double getVisibility() {
        return visibility;
    }

    public void setVisibility(double distance) {
        visibility = distance;
        // Only a finite positive distance changes the far clip.
        if (distance > 0 && !Double.isInfinite(distance)) {
            setFarClip(distance);
        }
    }

    /** Width over height of the canvas; 1 while it has no size. */
    public double getAspectRatio() {
        return getHeight() > 0 ? (double) getWidth() / getHeight() : 1.0;
    }

    // ---------------------------------------------------------------------------------------------
    // picking along a ray, appearances, and the options of the views drawn on the canvas

    /**
     * The scene's point closest to origin along the ray from origin in the direction, or null when the ray hits
     * nothing (or the scene can't be picked).
     */
    public PickResult2 pick(Point3d origin, Vector3d direction) {
        // A zero-length direction cannot define a ray, so it counts as no hit.
        if (sceneRoot == null || origin == null || direction == null || direction.lengthSquared() == 0.0) {
            return null;
        }
        try {
            org.jogamp.java3d.utils.picking.PickTool tool = new org.jogamp.java3d.utils.picking.PickTool(sceneRoot);
            // This mode reports intersection points, which are needed below to read the hit's
            // world coordinates.
            tool.setMode(org.jogamp.java3d.utils.picking.PickTool.GEOMETRY_INTERSECT_INFO);
            tool.setShapeRay(origin, direction);
            PickResult result = tool.pickClosest();
            if (result == null || result.numIntersections() == 0) {
                return null;
            }
            // The hit nearest the ray's origin is chosen.
            PickIntersection closest = result.getClosestIntersection(origin);
            if (closest == null || closest.getPointCoordinatesVW() == null) {
                return null;
            }
            return new PickResult2(new Point3dExt(closest.getPointCoordinatesVW()), PickMode.DEFAULT);
        } catch (RuntimeException e) {
            logger.debug("pick failed: " + e);
            return null;
        }
    }

    /**
     * Cached appearances are kept per canvas. A concurrent map lets several threads look them up.
     */
    private final java.util.Map<String, org.jogamp.java3d.Appearance> appearances = new java.util.concurrent.ConcurrentHashMap<>();

    /**
     * The appearance of a shape drawn filled, else as its outline, else as points, in the line width and colour;
     * the shading tag of the view keys it with the shape's key (see the helper form below), lit or flat. Each call
     * gives an appearance of its own.
     */
    public static org.jogamp.java3d.Appearance createAppearance(String key, boolean filled, boolean outlined,
            float lineWidth, String shading, java.awt.Color override, java.awt.Color color, Context context,
            boolean lit) {
        // The cached appearance is shared, so a deep copy is made; changing its polygon and line
        // attributes directly would change every shape that uses it.
        org.jogamp.java3d.Appearance appearance = (org.jogamp.java3d.Appearance) createAppearance(
                SelectionState.UNSELECTED, key, shading, override, color, context, lit).cloneNodeComponent(true);
        org.jogamp.java3d.PolygonAttributes polygons = new org.jogamp.java3d.PolygonAttributes();
        polygons.setCullFace(org.jogamp.java3d.PolygonAttributes.CULL_NONE);
        // Filled wins over outlined; when neither is set, only the vertices are drawn as points.
        polygons.setPolygonMode(filled ? org.jogamp.java3d.PolygonAttributes.POLYGON_FILL
                : outlined ? org.jogamp.java3d.PolygonAttributes.POLYGON_LINE
                : org.jogamp.java3d.PolygonAttributes.POLYGON_POINT);
        appearance.setPolygonAttributes(polygons);
        appearance.setLineAttributes(new org.jogamp.java3d.LineAttributes(lineWidth,
                org.jogamp.java3d.LineAttributes.PATTERN_SOLID, false));
        return appearance;
    }

    /**
     * The appearance of a helper drawn in the colour, lit (shaded) or flat, kept per canvas for the state, key and
     * colour; the override colour, when one is given, takes the colour's place. Hovered and selected helpers are
     * drawn brighter.
     */
    public static org.jogamp.java3d.Appearance createAppearance(SelectionState state, String key, String subKey,
            java.awt.Color override, java.awt.Color color, Context context, boolean lit) {
        // The override comes first, then the colour, then gray when both are null.
        java.awt.Color c = override != null ? override : color != null ? color : java.awt.Color.GRAY;
        if (state == SelectionState.HOVERED || state == SelectionState.SELECTED || state == SelectionState.SELECTED_VERTEX) {
            // brighter() divides each component by 0.7, capped at 255: 100 becomes 142.
            c = c.brighter();
        }
        // The key holds every input that shapes the result, including the final ARGB and the lit
        // flag. Without a context nothing is cached and each call builds a new appearance.
        String cacheKey = state + "/" + key + "/" + subKey + "/" + c.getRGB() + "/" + lit;
        if (context != null) {
            org.jogamp.java3d.Appearance cached = context.appearances.get(cacheKey);
            if (cached != null) {
                // Two threads that miss at the same time each build one; the later put wins, and
                // both results can be used.
                return cached;
            }
        }
        org.jogamp.java3d.Appearance appearance = new org.jogamp.java3d.Appearance();
        // Only RGB is taken here; alpha goes to the transparency attributes below.
        org.jogamp.vecmath.Color3f rgb = new org.jogamp.vecmath.Color3f(c.getRGBColorComponents(null));
        if (lit) {
            org.jogamp.java3d.Material material = new org.jogamp.java3d.Material();
            material.setDiffuseColor(rgb);
            material.setAmbientColor(rgb);
            material.setLightingEnable(true);
            appearance.setMaterial(material);
        } else {
            appearance.setColoringAttributes(new org.jogamp.java3d.ColoringAttributes(rgb,
                    org.jogamp.java3d.ColoringAttributes.SHADE_GOURAUD));
        }
        if (c.getAlpha() < 255) {
            appearance.setTransparencyAttributes(new org.jogamp.java3d.TransparencyAttributes(
                    org.jogamp.java3d.TransparencyAttributes.NICEST, 1.0f - c.getAlpha() / 255.0f));
        }
        org.jogamp.java3d.PolygonAttributes polygons = new org.jogamp.java3d.PolygonAttributes();
        // Both faces are drawn, so open or flipped shapes stay visible from behind.
        polygons.setCullFace(org.jogamp.java3d.PolygonAttributes.CULL_NONE);
        appearance.setPolygonAttributes(polygons);
        if (context != null) {
            context.appearances.put(cacheKey, appearance);
        }
        return appearance;
    }

    private CameraMode cameraMode = CameraMode.NOP;
    private boolean autoRotate;
    private boolean interactive = true;

    /** How the camera follows what the view shows. */
    public CameraMode getCameraMode() {
        return cameraMode;
    }

    public void setCameraMode(CameraMode cameraMode) {
        // Null falls back to NOP, so the mode is never null.
        this.cameraMode = cameraMode != null ? cameraMode : CameraMode.NOP;
    }

    /** Whether the scene turns by itself. */
    public boolean isAutoRotate() {
        return autoRotate;
    }

    public void setAutoRotate(boolean autoRotate) {
        this.autoRotate = autoRotate;
    }

    /** Whether the mouse moves the camera. */
    public boolean isInteractive() {
        return interactive;
    }

    public void setInteractive(boolean interactive) {
        this.interactive = interactive;
    }

    // ---------------------------------------------------------------- point cloud nodes drawn on the canvas

    private static final java.util.concurrent.atomic.AtomicInteger CANVASES = new java.util.concurrent.atomic.AtomicInteger();

    /** The number of the canvas, in the order the canvases were made. */
    private final int index = CANVASES.getAndIncrement();

    /** The groups the nodes of a point source hang in, by source and frame. */
    private final java.util.Map<java.util.List<Object>, ManagedBranchGroup> nodeGroups = new java.util.HashMap<>();

    public int getIndex() {
        return index;
    }

    /** The size of the canvas in pixels. */
    public geometry.Point2iExt getRenderState() {
        return new geometry.Point2iExt(getWidth(), getHeight());
    }

    /** Horizontal field of view in radians. */
    public double getViewX() {
        return getFieldOfView();
    }

    /** Vertical field of view in radians, from the horizontal one and the canvas' proportions. */
    public double getViewY() {
        int width = getWidth();
        // Example: a 90° horizontal field at 800×600 gives 2 · atan(1 · 0.75) ≈ 73.74° vertically.
        // A canvas with no width reports the horizontal field.
        return width <= 0 ? getFieldOfView() : 2.0 * Math.atan(Math.tan(0.5 * getFieldOfView()) * getHeight() / width);
    }

    /**
     * The group in which the nodes of the source drawn in the frame hang, placed by the frame's transform; made
     * and added to the model's group the first time it is asked for.
     */
    public synchronized ManagedBranchGroup createGroup(FilterSource source, Projector3 frame) {
        // The map is a plain HashMap; the lock keeps lookup, creation and attachment to rootGroup
        // atomic.
        return nodeGroups.computeIfAbsent(java.util.Arrays.asList(source, frame), key -> {
            ManagedBranchGroup group = new ManagedBranchGroup();
            // Without a frame the group gets a null transform.
            group.setTransform(frame != null ? frame.getMatrix(false) : null);
            rootGroup.addChild(group);
            return group;
        });
    }

    // the point-of-view settings of the canvas: what it draws with, its migration, layer, overlays and pending image

    private boolean antialias;
    private boolean lighting;
    private boolean depth;
    private boolean culling;
    private boolean clear;
    private MigrationContext migration;
    private Material3 layer;
    private java.awt.image.BufferedImage pendingImage;
    private final java.util.List<RenderContext2> overlays = new java.util.concurrent.CopyOnWriteArrayList<>();

    /** The field of view: same as {@link #getFieldOfView()}. */
    public double getFov() {
        return getFieldOfView();
    }

    public boolean isAntialias() {
        return antialias;
    }

    /** Smooths the edges of the scene (when the view supports it). */
    public void setAntialias(boolean antialias) {
        this.antialias = antialias;
        View view = getView();
        if (view != null) {
            view.setSceneAntialiasingEnable(antialias);
        }
    }

    public boolean isLighting() {
        return lighting;
    }

    public void setLighting(boolean lighting) {
        this.lighting = lighting;
    }

    public boolean isDepth() {
        return depth;
    }

    public void setDepth(boolean depth) {
        this.depth = depth;
    }

    public boolean isCulling() {
        return culling;
    }

    public void setCulling(boolean culling) {
        this.culling = culling;
    }

    public boolean isClear() {
        return clear;
    }

    public void setClear(boolean clear) {
        this.clear = clear;
    }

    public MigrationContext getMigration() {
        return migration;
    }

    public void setMigration(MigrationContext migration) {
        this.migration = migration;
    }

    public Material3 getLayer() {
        return layer;
    }

    /** Places the camera by the placement (when given) in the layer's coordinates and keeps the layer. */
    public void setLayer(Matrix4dExt placement, Material3 layer, boolean animate) {
        this.layer = layer;
        if (placement != null) {
            setViewTransform(placement, layer, animate);
        }
    }

    /** The scale: same as {@link #setScaleFactor(double)}. */
    public void setScale(double scale) {
        setScaleFactor(scale);
    }

    /** Adds an overlay drawn over this canvas (once). */
    public void attachOverlay(RenderContext2 overlay) {
        if (overlay != null && !overlays.contains(overlay)) {
            // The overlay is bound to this canvas before it is listed, so it has its context when
            // it is first drawn.
            overlay.context = this;
            overlays.add(overlay);
        }
    }

    public java.util.List<RenderContext2> getOverlays() {
        // A copy is returned; changing it does not change the overlays.
        return new java.util.ArrayList<>(overlays);
    }

    /** The camera of the canvas: its transform in the virtual world. */
    public Matrix4dExt getCamera() {
        return getCameraTransform();
    }

    /** Puts the camera where the transform says, at once. */
    public void setContent(Matrix4dExt camera) {
        if (camera != null) {
            setViewTransform(camera, null, false);
        }
    }

    public java.awt.image.BufferedImage getPendingImage() {
        return pendingImage;
    }

    /** The image waiting to be shown on the canvas; null when none waits. */
    public void setPendingImage(java.awt.image.BufferedImage image) {
        this.pendingImage = image;
        refresh();
    }

    /** The point of the scene under the pixel, in the coordinates of the layer (world coordinates without one). */
    public Point3dExt pickPoint(int x, int y, Material3 layer) {
        return AppConfig.configurePoint(pixelToWorld(x, y), layer);
    }

    private static Palette sharedPalette;

    /**
     * The appearance of a shape drawn in the named style (selected when flashOn, hovered when mouseOver), in the
     * colouring style and alpha, from the palette the views share.
     */
    public static synchronized org.jogamp.java3d.Appearance styleAppearance(String name, boolean flashOn,
            boolean mouseOver, String coloringStyle, float alpha, String testName, java.awt.Color color,
            Context context, boolean pickingMode) {
        // Created lazily under the class lock, so all canvases share one palette.
        if (sharedPalette == null) {
            sharedPalette = new Palette();
        }
        return sharedPalette.styleAppearance(name, flashOn, mouseOver, alpha, coloringStyle, testName, color, context,
                pickingMode);
    }

    /** Casts the rays of this view's pixels into the coordinates of the scene (the world when null). */
    public RayCaster getRayCaster(Projector3 scene) {
        return new RayCaster(this, scene);
    }

    // the slop of picks: how far, in pixels, a click may miss what it picks

    private int slopX = 5;
    private int slopY = 5;

    public int getSlopX() {
        return slopX;
    }

    public int getSlopY() {
        return slopY;
    }

    public void setSlop(int slopX, int slopY) {
        this.slopX = slopX;
        this.slopY = slopY;
    }

    /**
     * The entity drawn nearest the eye under the pixel: the one whose graph (its branch group carries the entity as
     * user data) the closest pick at the pixel runs through; null when nothing is drawn there.
     */
    public Entity2 entityAt(int x, int y) {
        try {
            PickCanvas picker = getPickCanvas();
            // Bounds picking tests shapes' bounds, not their exact geometry, so a hit can fall
            // near a shape and not on it.
            picker.setMode(PickCanvas.BOUNDS);
            // The pick takes one tolerance, so the larger of the two slops is used.
            picker.setTolerance(Math.max(slopX, slopY));
            picker.setShapeLocation(x, y);
            PickResult result = picker.pickClosest();
            if (result == null || result.getSceneGraphPath() == null) {
                return null;
            }
            org.jogamp.java3d.SceneGraphPath path = result.getSceneGraphPath();
            // Walking from the leaf toward the root makes the innermost entity on the path win.
            for (int i = path.nodeCount() - 1; i >= 0; i--) {
                if (path.getNode(i).getUserData() instanceof Entity2 entity) {
                    return entity;
                }
            }
            return null;
        } catch (RuntimeException e) {
            logger.debug("pick failed: " + e);
            return null;
        }
    }

    /** The camera's rotation as angles (radians) about x, y and z. */
    public Vector3Ext getRotation() {
        return ArrayUtil.eulerAngles(cameraTransform);
    }

    /**
     * The width of the world the view shows: at the pivot's distance for a perspective view, the screen width in
     * world units for an orthographic one.
     */
    public double getExtent() {
        if (isPerspective()) {
            // Example: a pivot 10 away and a 60° field give 2 · 10 · tan 30° ≈ 11.55.
            return 2.0 * getDistance() * Math.tan(0.5 * getFieldOfView());
        }
        // World units per screen unit times the width in pixels.
        return getScale() * getWidth();
    }

    /**
     * The part of the screen the view draws in: origin gets its top left pixel (0, 0), size its
     * width and height in pixels, depth the near and far clip distances (as x and y).
     */
    public void computeClip(geometry.Shape2 size, geometry.Point3 origin, geometry.Shape2 depth, Object unused) {
        if (origin != null) {
            origin.set(0.0F, 0.0F);
        }
        if (size != null) {
            size.set(getWidth(), getHeight(), 0.0);
        }
        if (depth != null) {
            depth.set(getNearClip(), getFarClip(), 0.0);
        }
    }


    // ---------------------------------------------------------------- the canvas as the renderer of its view

    private Projection4 renderStyle = Projection4.PERSPECTIVE;
    private boolean axesVisible = true;
    private volatile boolean needsRepaint;
    /** Asks for a new frame whenever the model changes. */
    private final ChangeEventListener changeListener = event -> setNeedsRepaint(true);

    /** The style the view is drawn in (see {@link Projection4}). */
    public Projection4 getRenderStyle() {
        return renderStyle;
    }

    public void setRenderStyle(Projection4 style) {
        renderStyle = style == null ? Projection4.PERSPECTIVE : style;
        setNeedsRepaint(true);
    }

    public boolean isAxesVisible() {
        return axesVisible;
    }

    public void setAxesVisible(boolean visible) {
        // Only a real change marks the canvas for repainting.
        if (axesVisible != visible) {
            axesVisible = visible;
            setNeedsRepaint(true);
        }
    }

    /** The listener that makes the canvas draw a new frame when the model changes. */
    public ChangeEventListener getChangeListener() {
        return changeListener;
    }

    public boolean isRepaintNeeded() {
        return needsRepaint;
    }

    /** Marks the canvas as out of date; when marked, a new frame is asked for at once. */
    public void setNeedsRepaint(boolean needed) {
        needsRepaint = needed;
        // Passing false only clears the flag; no frame is asked for.
        if (needed) {
            refresh();
        }
    }

    /**
     * Turns the camera to the object: with LOOKAT (or no action) it looks at the centre of the object's box from
     * where it stands. Nothing happens for an object without a valid box.
     */
    public void focusOn(Entity2 target, Object viewpoint, boolean animate, CameraAction action) {
        BoundingBox2 box = target != null ? target.getBounds() : null;
        if (!BoundingBox2.isValid(box)) {
            return;
        }
        if (action == null || action == CameraAction.LOOKAT) {
            // The eye stays where it is; only the direction turns.
            setLookAt(getPosition(), null, box.getCenter(), null, true, animate);
        }
    }

    /**
     * The box holding the eye and what the four corners of the screen show (see pixelToWorld): its
     * lower corner in min, its upper corner in max, and max - min in size.
     */
    public void computeBounds(Vector3d min, org.jogamp.vecmath.Tuple3d size, Vector3d max, Object unused) {
        java.util.List<Point3dExt> points = new java.util.ArrayList<>();
        points.add(getEyePosition());
        // The last pixel index is size − 1; a canvas with no size uses pixel 0.
        int w = Math.max(0, getWidth() - 1);
        int h = Math.max(0, getHeight() - 1);
        points.add(pixelToWorld(0, 0));
        points.add(pixelToWorld(w, 0));
        points.add(pixelToWorld(0, h));
        points.add(pixelToWorld(w, h));
        // Starting from infinities lets the first point set both corners.
        min.set(Double.POSITIVE_INFINITY, Double.POSITIVE_INFINITY, Double.POSITIVE_INFINITY);
        max.set(Double.NEGATIVE_INFINITY, Double.NEGATIVE_INFINITY, Double.NEGATIVE_INFINITY);
        for (Point3dExt p : points) {
            if (p == null) {
                continue;
            }
            min.set(Math.min(min.x, p.x), Math.min(min.y, p.y), Math.min(min.z, p.z));
            max.set(Math.max(max.x, p.x), Math.max(max.y, p.y), Math.max(max.z, p.z));
        }
        if (size != null) {
            size.set(max.x - min.x, max.y - min.y, max.z - min.z);
        }
    }


    /**
     * Moves the camera back along the direction it looks in until the sphere around the box fits the view, looking at
     * the box's centre. Nothing happens for a box that is not valid.
     */
    public void fitToBounds(BoundingBox2 box, Object unused, boolean animate) {
        if (!BoundingBox2.isValid(box)) {
            return;
        }
        Point3dExt center = box.getCenter();
        // A zero field of view falls back to 45°.
        double fov = getFieldOfView() > 0 ? getFieldOfView() : Math.toRadians(45.0);
        // At r / sin(fov/2) the sphere just touches the cone of the view: radius 5 and a 60° field
        // give 10. The 1e-6 floor keeps the eye off the centre, where setLookAt would find no
        // direction and do nothing.
        double distance = Math.max(box.getRadius(), 1e-6) / Math.sin(0.5 * fov);
        Vector3Ext direction = getViewDirection();
        // With no view direction the camera backs off along +z and looks down -z.
        if (direction.lengthSquared() == 0) {
            direction = new Vector3Ext(0, 0, -1);
        }
        Point3dExt eye = new Point3dExt(center.x - direction.x * distance, center.y - direction.y * distance,
                center.z - direction.z * distance);
        setLookAt(eye, null, center, null, true, animate);
    }

    /**
     * The camera (camera-to-world matrix) turned about the pivot: by delta.x radians about its own up
     * axis, then by delta.y radians about its own right axis.
     */
    public static Matrix4dExt orbit(Matrix4dExt camera, geometry.Vector2Ext delta, Point3dExt pivot) {
        Matrix4dExt result = new Matrix4dExt();
        result.set(camera);
        // Without a pivot the camera turns where it stands.
        Point3dExt center = pivot != null ? pivot : new Point3dExt(camera.m03, camera.m13, camera.m23);
        // The columns of camera-to-world are the camera's axes in the world: column 0 is right,
        // column 1 is up.
        Vector3d up = new Vector3d(camera.m01, camera.m11, camera.m21);
        Vector3d right = new Vector3d(camera.m00, camera.m10, camera.m20);
        org.jogamp.vecmath.Matrix4d turn = new org.jogamp.vecmath.Matrix4d();
        turn.setIdentity();
        if (up.lengthSquared() > 0.0 && delta.x != 0.0) {
            up.normalize();
            turn.set(new org.jogamp.vecmath.AxisAngle4d(up, delta.x));
        }
        org.jogamp.vecmath.Matrix4d pitch = new org.jogamp.vecmath.Matrix4d();
        pitch.setIdentity();
        if (right.lengthSquared() > 0.0 && delta.y != 0.0) {
            right.normalize();
            pitch.set(new org.jogamp.vecmath.AxisAngle4d(right, delta.y));
        }
        // turn × pitch: points are pitched first, then turned about the up axis.
        turn.mul(pitch);
        // about the pivot: p' = R (p - c) + c
        Point3d moved = new Point3d(center);
        turn.transform(moved);
        // Translation c − R·c gives p' = R·p + c − R·c = R(p − c) + c, so the pivot stays fixed.
        turn.setTranslation(new Vector3d(center.x - moved.x, center.y - moved.y, center.z - moved.z));
        // Premultiplying applies the turn in world space, after the camera's own placement.
        result.mul(turn, result);
        return result;
    }

    /**
     * The camera (camera-to-world matrix) moved by dx and dy: along its own right and up axes, or along
     * the world's x and y axes when world is set.
     */
    public static Matrix4dExt pan(Matrix4dExt camera, double dx, double dy, boolean world) {
        Matrix4dExt result = new Matrix4dExt();
        result.set(camera);
        // In world mode z never changes.
        if (world) {
            result.m03 += dx;
            result.m13 += dy;
        } else {
            // dx moves along the right column and dy along the up column, so a camera that is
            // turned pans in its own screen plane.
            result.m03 += dx * camera.m00 + dy * camera.m01;
            result.m13 += dx * camera.m10 + dy * camera.m11;
            result.m23 += dx * camera.m20 + dy * camera.m21;
        }
        return result;
    }


    /** The batches of the scene drawn on this canvas: its scene manager (see {@link #setSceneManager}), or null. */
    public SceneManager getBatches() {
        return sceneManager instanceof SceneManager manager ? manager : null;
    }

    /** Sets the distance of the near clip plane of the canvas's view (none while it renders no view). */
    public void setFrontClipDistance(double distance) {
        // This does not change getRequestedNearClip, and it is lost when there is no view.
        View view = getView();
        if (view != null) {
            view.setFrontClipDistance(distance);
        }
    }

    /** Sets the distance of the far clip plane of the canvas's view (none while it renders no view). */
    public void setBackClipDistance(double distance) {
        // This does not change getRequestedFarClip, and it is lost when there is no view.
        View view = getView();
        if (view != null) {
            view.setBackClipDistance(distance);
        }
    }

    /** The group that places the view platform (the camera) in the world; null while the canvas has none. */
    public org.jogamp.java3d.TransformGroup getViewTransformGroup() {
        View view = getView();
        if (view != null && view.getViewPlatform() != null
                && view.getViewPlatform().getParent() instanceof org.jogamp.java3d.TransformGroup platform) {
            return platform;
        }
        return null;
    }
}
