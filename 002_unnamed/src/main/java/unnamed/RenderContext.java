package unnamed;

import geometry.Color3f2;
import geometry.Point22;
import geometry.Point3dExt;
import geometry.Tuple3;
import geometry.Vector3dExt;

import java.awt.Color;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

import org.jogamp.java3d.Appearance;
import org.jogamp.java3d.ColoringAttributes;
import org.jogamp.java3d.Material;
import org.jogamp.java3d.PolygonAttributes;
import org.jogamp.java3d.TransparencyAttributes;
import org.jogamp.vecmath.Color3f;
import org.jogamp.vecmath.Matrix4d;
import org.jogamp.vecmath.Point4d;

/**
 * What a render pass reads from the view it draws into: the view and its listenable, the edit in
 * progress, the camera (eye, world-to-camera and camera-to-clip matrices, pixel size) and the
 * colours of the roles, optionally overridden per style key. Appearances built from a role and a
 * colour are cached per context.
 */
public class RenderContext {

    /**
     * The last fallback of every colour lookup. A role with no entry here resolves to null when
     * nothing else applies.
     */
    private static final Map<ColorRole, Color> DEFAULT_COLORS = new EnumMap<>(ColorRole.class);

    static {
        DEFAULT_COLORS.put(ColorRole.TEXT, Color.BLACK);
        DEFAULT_COLORS.put(ColorRole.BACKGROUND, Color.WHITE);
        DEFAULT_COLORS.put(ColorRole.FOREGROUND, Color.DARK_GRAY);
        DEFAULT_COLORS.put(ColorRole.SELECTED_VERTEX, Color.RED);
        DEFAULT_COLORS.put(ColorRole.UNSELECTED, Color.LIGHT_GRAY);
        DEFAULT_COLORS.put(ColorRole.SELECTED, Color.ORANGE);
        DEFAULT_COLORS.put(ColorRole.HOVERED, Color.YELLOW);
    }

    private final Map<ColorRole, Color> roleColors = new EnumMap<>(ColorRole.class);
    private final Map<String, Color> styleColors = new HashMap<>();
    /**
     * Keyed by the string built in createAppearance. Instances are shared between callers, so they
     * must not be changed in place.
     */
    private final Map<String, Appearance> appearances = new HashMap<>();

    private SceneView view;
    private String viewId;
    private Listenable listenable;
    private MigrationContext migrationContext;

    /**
     * This field is only stored; getMode reads the clip matrix, not this field.
     */
    private Projection4 projection = Projection4.PERSPECTIVE;
    private final Point3dExt eye = new Point3dExt();
    private final Matrix4d worldToCamera = new Matrix4d();
    private final Matrix4d cameraToClip = new Matrix4d();
    private int width;
    private int height;

    /**
     * Identity matrices let project and unproject run before setCamera. Width and height stay 0
     * until then, so every pixel maps to 0 and unproject maps to the image centre.
     */
    public RenderContext() {
        worldToCamera.setIdentity();
        cameraToClip.setIdentity();
    }

    public RenderContext(SceneView view, String viewId) {
        this();
        this.view = view;
        this.viewId = viewId;
    }

    // What the view provides

    public SceneView getView() {
        return view;
    }

    public void setView(SceneView view) {
        this.view = view;
    }

    public String getViewId() {
        return viewId;
    }

    public void setViewId(String viewId) {
        this.viewId = viewId;
    }

    public Listenable getListenable() {
        return listenable;
    }

    /** The camera of this context as the given layer sees it (its local coordinates). */
    public CameraView forContext(AppConfig layer) {
        return new CameraView(this, layer);
    }

    /** The view model shown: same as {@link #getListenable()}. */
    public Listenable currentModel() {
        return listenable;
    }

    /** The label of the view: its id. */
    public String getLabel() {
        return viewId;
    }

    private RenderTaskRunner runner;

    /** Takes the runner that renders the items of the view in the background. */
    public void attachRunner(RenderTaskRunner runner) {
        this.runner = runner;
    }

    /** True while the background runner renders items. */
    public boolean isBusy() {
        return runner != null && runner.isRendering();
    }

    /** True when no change of the view waits to be shown. */
    public boolean isIdle() {
        // Having no view counts as idle.
        return view == null || !view.getDirtyFlag().get();
    }

    /** Shows the changes of the view that wait. */
    public void flushPending() {
        if (view != null) {
            view.flushPending();
        }
    }

    /** True when the view can be drawn: it has its scene graph and an image size. */
    public boolean isReady() {
        return hasSceneGraph() && width > 0 && height > 0;
    }

    /**
     * Moves the eye so that the box (in the local coordinates of config, in world coordinates without one) is seen
     * whole: the view keeps its direction and the eye goes back from the box's centre by the box's diagonal.
     *
     * @param animate whether the move is shown as an animation; the eye is set at once here either way
     */
    public void fitView(BoundingBox2 box, AppConfig config, boolean animate) {
        if (!BoundingBox2.isValid(box)) {
            return;
        }
        // The box is taken to world coordinates first, so the centre and diagonal below are world
        // values.
        BoundingBox2 world = config != null && config.getMatrix(false) != null ? box.transformBy(config.getMatrix(false)) : box;
        Point3dExt center = world.getCenter();
        // The diagonal of the world box, at least 1e-6, so a box of a single point still moves the
        // eye off it. For example, a box 3 wide, 4 high and 0 deep gives a distance of 5.
        double distance = Math.max(1e-6, Math.sqrt(world.getWidth() * world.getWidth()
                + world.getHeight() * world.getHeight() + world.getDepth() * world.getDepth()));
        Vector3dExt direction = new Vector3dExt();
        // Only the current view direction is read, so the camera keeps its orientation.
        getViewOrientation(direction, null, null, null);
        Point3dExt newEye = new Point3dExt(center.x - direction.x * distance, center.y - direction.y * distance,
                center.z - direction.z * distance);
        // Keeps the rotation and rebuilds the translation as -(R·eye), so the new eye maps to the
        // camera origin.
        Matrix4d rotation = new Matrix4d(worldToCamera);
        rotation.setTranslation(new org.jogamp.vecmath.Vector3d(0.0, 0.0, 0.0));
        Point3dExt t = new Point3dExt(newEye);
        rotation.transform(t);
        worldToCamera.set(rotation);
        worldToCamera.setTranslation(new org.jogamp.vecmath.Vector3d(-t.x, -t.y, -t.z));
        eye.set(newEye);
    }

    public void setListenable(Listenable listenable) {
        this.listenable = listenable;
    }

    public MigrationContext getMigrationContext() {
        return migrationContext;
    }

    public void setMigrationContext(MigrationContext migrationContext) {
        this.migrationContext = migrationContext;
    }

    public boolean hasSceneGraph() {
        return view != null;
    }

    // Camera

    public Projection4 getProjection() {
        return projection;
    }

    public void setProjection(Projection4 projection) {
        this.projection = projection;
    }

    /**
     * Sets the camera: its eye, the world-to-camera and camera-to-clip matrices and the size of
     * the image in pixels.
     */
    public void setCamera(Point3dExt eye, Matrix4d worldToCamera, Matrix4d cameraToClip, int width, int height) {
        // Copied into this context's own objects, so later changes to the caller's tuples and
        // matrices do not reach the camera.
        this.eye.set(eye);
        this.worldToCamera.set(worldToCamera);
        this.cameraToClip.set(cameraToClip);
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /** The eye, written into out when given. */
    public Point3dExt getCameraPosition(Point3dExt out) {
        Point3dExt result = out != null ? out : new Point3dExt();
        result.set(eye);
        return result;
    }

    private Matrix4d worldToClip() {
        Matrix4d m = new Matrix4d(cameraToClip);
        // Clip = cameraToClip·worldToCamera: a point goes to camera space first, then to clip
        // space. A new matrix is built on each call.
        m.mul(worldToCamera);
        return m;
    }

    /** The pixel at which the world point p is drawn (y down). */
    public Point22 project(Tuple3 p) {
        Point4d h = new Point4d(p.getXd(), p.getYd(), p.getZd(), 1.0);
        worldToClip().transform(h);
        // A point with w = 0 lies in the eye plane; dividing by 1 instead keeps the result finite,
        // but the pixel then means nothing.
        double w = h.w == 0.0 ? 1.0 : h.w;
        // Maps x from [-1, 1] to [0, width] and flips y so that it grows downwards. With width
        // 800, x = 0 gives pixel 400; y = 1 gives row 0.
        return new Point22((h.x / w + 1.0) * 0.5 * width, (1.0 - h.y / w) * 0.5 * height);
    }

    /**
     * The world point on the near plane under the pixel (x, y), written into out when given.
     */
    public Point3dExt unproject(double x, double y, Point3dExt out) {
        Matrix4d inverse = worldToClip();
        // vecmath's invert throws SingularMatrixException when the product is singular.
        inverse.invert();
        // The inverse of the mapping in project: with width 800, pixel 0 gives -1 and pixel 800
        // gives 1. A zero size maps to the centre.
        double nx = width == 0 ? 0.0 : 2.0 * x / width - 1.0;
        double ny = height == 0 ? 0.0 : 1.0 - 2.0 * y / height;
        // z = -1 is the near plane in normalized device coordinates.
        Point4d h = new Point4d(nx, ny, -1.0, 1.0);
        inverse.transform(h);
        double w = h.w == 0.0 ? 1.0 : h.w;
        Point3dExt result = out != null ? out : new Point3dExt();
        result.set(h.x / w, h.y / w, h.z / w);
        return result;
    }

    /** The world point on the near plane under the pixel: same as {@link #unproject}. */
    public Point3dExt pixelToPoint(int x, int y) {
        return unproject(x, y, null);
    }

    public Point3dExt pixelAt(int x, int y) {
        return unproject(x, y, null);
    }

    /** The eye in world coordinates, written into out when given: same as {@link #getCameraPosition}. */
    public Point3dExt getEyePosition(Point3dExt out) {
        return getCameraPosition(out);
    }

    /**
     * The unit direction from the eye through the pixel (x, y), in world coordinates, or in the local coordinates
     * of config when one is given.
     */
    public Vector3dExt pixelToDirection(int x, int y, AppConfig config) {
        Point3dExt target = unproject(x, y, null);
        Vector3dExt direction = new Vector3dExt(target.x - eye.x, target.y - eye.y, target.z - eye.z);
        // A zero vector, for a target at the eye, is left unnormalized, since normalizing it would
        // give NaN.
        if (direction.lengthSquared() > 0.0) {
            direction.normalize();
        }
        return config != null ? AppConfig.configureVector(direction, config) : direction;
    }

    /**
     * Writes the camera's orientation in world coordinates (in the local coordinates of config when given): the
     * unit view direction into viewDirection, the eye into eyeOut, the unit up direction into up. Any of the
     * three may be null.
     */
    public void getViewOrientation(Vector3dExt viewDirection, Point3dExt eyeOut, Vector3dExt up, AppConfig config) {
        Matrix4d cameraToWorld = new Matrix4d(worldToCamera);
        // A singular camera matrix falls back to identity, so the camera then looks down -Z with
        // +Y up.
        if (cameraToWorld.determinant() != 0.0) {
            cameraToWorld.invert();
        } else {
            cameraToWorld.setIdentity();
        }
        if (viewDirection != null) {
            // The camera looks along its own -Z axis; +Y is up.
            Vector3dExt v = new Vector3dExt(0.0, 0.0, -1.0);
            cameraToWorld.transform(v);
            v.normalize();
            viewDirection.set(config != null ? AppConfig.configureVector(v, config) : v);
        }
        if (eyeOut != null) {
            // A copy is passed, so whatever configurePoint does to its argument leaves the eye as
            // it is.
            eyeOut.set(config != null ? AppConfig.configurePoint(new Point3dExt(eye), config) : eye);
        }
        if (up != null) {
            Vector3dExt u = new Vector3dExt(0.0, 1.0, 0.0);
            cameraToWorld.transform(u);
            u.normalize();
            up.set(config != null ? AppConfig.configureVector(u, config) : u);
        }
    }

    /**
     * Pixels per world unit at the depth of the point: how long a unit segment along the camera's up direction at the
     * point is drawn; 0 when the point can't be shown.
     */
    public double scaleAt(Point3dExt point, Object unused) {
        Vector3dExt up = new Vector3dExt();
        getViewOrientation(null, null, up, null);
        Point22 a = project(point);
        Point22 b = project(new Point3dExt(point.x + up.x, point.y + up.y, point.z + up.z));
        // The pixel length of one world unit along up. For example, a unit segment drawn from
        // (100, 200) to (100, 180) gives 20.
        return a == null || b == null ? 0.0 : Math.hypot(b.x - a.x, b.y - a.y);
    }

    /** World units per pixel across the image at the depth of the near plane. */
    public double getScaleX() {
        return unproject(0, 0, null).distance(unproject(1, 0, null));
    }

    /** World units per pixel down the image at the depth of the near plane. */
    public double getScaleY() {
        return unproject(0, 0, null).distance(unproject(0, 1, null));
    }

    /**
     * The frustum a perspective camera sees, in the local coordinates of config when one is given: half angles and
     * near and far distances are read from the camera-to-clip matrix. Null before a perspective camera is set.
     */
    public ViewFrustum getSurface(AppConfig config) {
        double m22 = cameraToClip.m22, m23 = cameraToClip.m23;
        // These guards prevent division by zero below: m00 and m11 are divided into, and m22 = ±1
        // is the zero of a denominator.
        if (width <= 0 || height <= 0 || cameraToClip.m00 == 0 || cameraToClip.m11 == 0 || m22 == 1 || m22 == -1) {
            return null;
        }
        Vector3dExt direction = new Vector3dExt();
        Point3dExt eyePoint = new Point3dExt();
        Vector3dExt up = new Vector3dExt();
        getViewOrientation(direction, eyePoint, up, config);
        // With near n and far f, a standard perspective matrix has m22 = (f+n)/(n-f) and m23 =
        // 2fn/(n-f), so m23/(m22-1) = n and m23/(m22+1) = f. For example, n = 1 and f = 101 give
        // m22 = -1.02 and m23 = -2.02. m00 = 1 gives a half angle of 45°.
        return new ViewFrustum(eyePoint, direction, up, Math.abs(Math.atan(1 / cameraToClip.m00)),
                Math.abs(Math.atan(1 / cameraToClip.m11)), Math.abs(m23 / (m22 - 1)), Math.abs(m23 / (m22 + 1)));
    }

    /** The world point on the near plane under the centre of the image, written into out when given. */
    public Point3dExt pickCenter(Point3dExt out) {
        return unproject(0.5 * width, 0.5 * height, out);
    }

    /** Distance from the eye to the near plane, read from the camera-to-clip matrix; 0 when it has none. */
    public double getNear() {
        double m22 = cameraToClip.m22;
        // m22 = 1 would divide by zero, so 0 is returned for it.
        return m22 == 1 ? 0.0 : Math.abs(cameraToClip.m23 / (m22 - 1));
    }

    /** Distance from the eye to the far plane, read from the camera-to-clip matrix; infinite when it has none. */
    public double getFar() {
        double m22 = cameraToClip.m22;
        // m22 = -1 is the matrix with no far plane.
        return m22 == -1 ? Double.POSITIVE_INFINITY : Math.abs(cameraToClip.m23 / (m22 + 1));
    }

    /** The world point of the intersection of the pick result closest to the eye; null when it has none. */
    public Point3dExt pointFor(org.jogamp.java3d.utils.picking.PickResult result) {
        if (result == null || result.numIntersections() == 0) {
            return null;
        }
        // Of several hits, the one nearest the eye is taken.
        org.jogamp.java3d.utils.picking.PickIntersection hit = result.getClosestIntersection(eye);
        if (hit == null || hit.getPointCoordinatesVW() == null) {
            return null;
        }
        return new Point3dExt(hit.getPointCoordinatesVW());
    }

    // Colours

    public void setRoleColor(ColorRole role, Color color) {
        roleColors.put(role, color);
        // Drops appearances built for the old colours. The cache is otherwise only ever added to.
        appearances.clear();
    }

    public void setStyleColor(String key, Color color) {
        styleColors.put(key, color);
        appearances.clear();
    }

    /**
     * The colour of a role: an override colour wins, then the context's colour for the style
     * key, then the given colour, then the context's and the default colour of the role.
     */
    private Color colorOf(ColorRole role, String key, Object color, Object override) {
        if (override instanceof Color c) {
            return c;
        }
        // The style colour of the key beats the colour passed in; only an override beats it.
        if (key != null && !key.isEmpty()) {
            Color styled = styleColors.get(key);
            if (styled != null) {
                return styled;
            }
        }
        if (color instanceof Color c) {
            return c;
        }
        // A string passed as the colour is read as a style key. An unknown key falls through to
        // the role.
        if (color instanceof String k && !k.isEmpty() && styleColors.containsKey(k)) {
            return styleColors.get(k);
        }
        Color c = roleColors.get(role);
        return c != null ? c : DEFAULT_COLORS.get(role);
    }

    private static Color colorIn(RenderContext context, ColorRole role, String key, Object color, Object override) {
        if (context != null) {
            return context.colorOf(role, key, color, override);
        }
        if (override instanceof Color c) {
            return c;
        }
        if (color instanceof Color c) {
            return c;
        }
        return DEFAULT_COLORS.get(role);
    }

    public static Color colorFor(ColorRole role, String key, Object color, RenderContext context) {
        return colorIn(context, role, key, color, null);
    }

    public static Color colorFor(ColorRole role, String key, Object color, Object override, RenderContext context) {
        return colorIn(context, role, key, color, override);
    }

    public static Color resolveColor(ColorRole role, String key, Object color, Object override, RenderContext context) {
        return colorIn(context, role, key, color, override);
    }

    public static Color roleColour(ColorRole role, String key, Object color, Object override, RenderContext context) {
        return colorIn(context, role, key, color, override);
    }

    public static Color vertexColorFor(ColorRole role, String key, Object color, Object override, RenderContext context) {
        return colorIn(context, role, key, color, override);
    }

    /** The role's colour for the style key as a vecmath colour, or null when none applies. */
    public static Color3f2 lookupColor(ColorRole role, String key, Object color, RenderContext context) {
        Color c = colorIn(context, role, key, color, null);
        // Alpha is dropped, and the components are in 0..1.
        return c == null ? null : new Color3f2(c.getRGBColorComponents(null));
    }

    // Appearances

    /**
     * The appearance of a shape drawn in the role's colour (see colorFor), lit (with a material)
     * or flat, translucent as far as the colour's alpha says. Cached in the context by role,
     * keys and colour.
     */
    public static Appearance createAppearance(ColorRole role, String key, String subKey, Object override,
            Color color, RenderContext context, boolean lit) {
        Color c = colorIn(context, role, key, color, override);
        // Uses the resolved colour, so calls that resolve to the same colour share one appearance.
        // Alpha is part of getRGB. A null key or subKey is written as "null". For example,
        // selected orange with key wall, no subKey and lighting gives
        // "SELECTED/wall/null/-14336/true".
        String cacheKey = role + "/" + key + "/" + subKey + "/" + (c == null ? "" : c.getRGB()) + "/" + lit;
        if (context != null) {
            Appearance cached = context.appearances.get(cacheKey);
            if (cached != null) {
                return cached;
            }
        }
        Appearance appearance = buildAppearance(c, lit);
        if (context != null) {
            context.appearances.put(cacheKey, appearance);
        }
        return appearance;
    }

    /**
     * The appearance of a shape's surface under the key and the view's shading tag: in the selected colour when
     * selected, the hovered one when highlighted, else its own, as translucent as the opacity says (opaque at 1),
     * both sides drawn. Each call gives an appearance of its own, built on the cached one.
     */
    public static Appearance resolveAppearance(String key, boolean highlighted, boolean selected, float opacity,
            String shading, Object override, Color color, RenderContext context, boolean lit) {
        ColorRole role = selected ? ColorRole.SELECTED : highlighted ? ColorRole.HOVERED : ColorRole.UNSELECTED;
        // A deep clone, so the attributes set below do not change the cached appearance that
        // others share.
        Appearance appearance = (Appearance) createAppearance(role, key, shading, override, color, context, lit)
                .cloneNodeComponent(true);
        org.jogamp.java3d.PolygonAttributes polygons = new org.jogamp.java3d.PolygonAttributes();
        polygons.setCullFace(org.jogamp.java3d.PolygonAttributes.CULL_NONE);
        appearance.setPolygonAttributes(polygons);
        // This replaces any transparency set from the colour's alpha. Opacity 0.25 gives
        // transparency 0.75; a negative opacity counts as 0, fully transparent. At 1 or above, the
        // transparency from the alpha stays.
        if (opacity < 1f) {
            appearance.setTransparencyAttributes(new org.jogamp.java3d.TransparencyAttributes(
                    org.jogamp.java3d.TransparencyAttributes.NICEST, 1f - Math.max(0f, opacity)));
        }
        return appearance;
    }

    public static Appearance makeAppearance(ColorRole role, String key, String subKey, Object override,
            Color color, RenderContext context, boolean lit) {
        return createAppearance(role, key, subKey, override, color, context, lit);
    }

    public static Appearance cacheKeyFor(ColorRole role, String key, String subKey, Object override,
            Color color, RenderContext context, boolean lit) {
        return createAppearance(role, key, subKey, override, color, context, lit);
    }

    private static Appearance buildAppearance(Color color, boolean lit) {
        Appearance appearance = new Appearance();
        // A null colour, for a role with no colour anywhere, is drawn gray.
        Color c = color != null ? color : Color.GRAY;
        Color3f rgb = new Color3f(c.getRGBColorComponents(null));
        if (lit) {
            Material material = new Material();
            material.setDiffuseColor(rgb);
            material.setAmbientColor(rgb);
            material.setLightingEnable(true);
            appearance.setMaterial(material);
        } else {
            // Unlit shapes take their colour from coloring attributes, since they have no
            // material.
            appearance.setColoringAttributes(new ColoringAttributes(rgb, ColoringAttributes.SHADE_GOURAUD));
        }
        // Opaque colours get no transparency attributes. Alpha 128 gives 1 - 128/255 ≈ 0.498.
        if (c.getAlpha() < 255) {
            appearance.setTransparencyAttributes(new TransparencyAttributes(TransparencyAttributes.NICEST,
                    1.0f - c.getAlpha() / 255.0f));
        }
        PolygonAttributes polygons = new PolygonAttributes();
        // No face is culled, so both sides are drawn.
        polygons.setCullFace(PolygonAttributes.CULL_NONE);
        appearance.setPolygonAttributes(polygons);
        return appearance;
    }

    // The scene root, the 3D cursor and the busy mark

    private org.jogamp.java3d.BranchGroup root;
    private Cursor3D cursor;
    private boolean busyMark;

    private static org.jogamp.java3d.BranchGroup newRoot() {
        org.jogamp.java3d.BranchGroup group = new org.jogamp.java3d.BranchGroup();
        // Java 3D allows adding, replacing and detaching children of a live group only with these
        // capabilities set; without them, these calls throw CapabilityNotSetException.
        group.setCapability(org.jogamp.java3d.Group.ALLOW_CHILDREN_EXTEND);
        group.setCapability(org.jogamp.java3d.Group.ALLOW_CHILDREN_WRITE);
        group.setCapability(org.jogamp.java3d.BranchGroup.ALLOW_DETACH);
        return group;
    }

    /** The group the branches shown in the view hang in; made on first use. */
    public synchronized org.jogamp.java3d.BranchGroup getRoot() {
        if (root == null) {
            root = newRoot();
        }
        return root;
    }

    public Cursor3D getCursor() {
        return cursor;
    }

    /** The 3D cursor shown in the view; null for none. */
    public void setCursor(Cursor3D cursor) {
        this.cursor = cursor;
    }

    /** Marks the view busy (beside its background runner) or not. */
    public void setBusy(boolean busy) {
        this.busyMark = busy;
    }

    /** True while the view is marked busy or its background runner renders. */
    public boolean isWorking() {
        return busyMark || isBusy();
    }


    // The canvas the context renders into, for picking

    private org.jogamp.java3d.Canvas3D canvas;

    /** The canvas the view renders into; null while the context is not shown on one. */
    public org.jogamp.java3d.Canvas3D getCanvas() {
        return canvas;
    }

    public void setCanvas(org.jogamp.java3d.Canvas3D canvas) {
        this.canvas = canvas;
    }

    /** A pick tool over the context's scene root (see {@link #getRoot()}) on its canvas; null without canvas. */
    public org.jogamp.java3d.utils.picking.PickCanvas getPickCanvas() {
        return canvas == null ? null : new org.jogamp.java3d.utils.picking.PickCanvas(canvas, getRoot());
    }

    /** How far, in pixels, from the pixel picked the shapes picked by {@link #pickItem} may lie. */
    private static final float PICK_TOLERANCE = 5.0f;

    /**
     * The item drawn nearest the eye at the pixel (x, y) of the view: the innermost node on the path to the shape
     * picked that stands for an item (its user data); null when no item is drawn there or the view has no canvas.
     */
    public Item5 pickItem(int x, int y) {
        org.jogamp.java3d.utils.picking.PickCanvas picker = getPickCanvas();
        if (picker == null) {
            return null;
        }
        try {
            // Picks by bounds, not by exact geometry, within PICK_TOLERANCE pixels.
            picker.setMode(org.jogamp.java3d.utils.picking.PickCanvas.BOUNDS);
            picker.setTolerance(PICK_TOLERANCE);
            picker.setShapeLocation(x, y);
            org.jogamp.java3d.utils.picking.PickResult result = picker.pickClosest();
            org.jogamp.java3d.SceneGraphPath path = result != null ? result.getSceneGraphPath() : null;
            if (path == null) {
                return null;
            }
            // The shape itself is checked first, then the path from its innermost node outwards.
            if (result.getObject() != null && result.getObject().getUserData() instanceof Item5 item) {
                return item;
            }
            for (int i = path.nodeCount() - 1; i >= 0; i--) {
                if (path.getNode(i).getUserData() instanceof Item5 item) {
                    return item;
                }
            }
            return null;
        } catch (RuntimeException e) {
            Log.logger.debug("pick failed: " + e);
            return null;
        }
    }

    /**
     * Writes the camera's ray in world coordinates (in the local coordinates of config when given) into the vectors:
     * the unit view direction, the eye and the unit up direction; same as {@link #getViewOrientation}.
     */
    public void setRay(Vector3dExt direction, Point3dExt eye, Vector3dExt up, AppConfig config) {
        getViewOrientation(direction, eye, up, config);
    }

    /** 1 for a perspective camera (its clip matrix divides by depth), 0 for an orthographic one. */
    public int getMode() {
        // A perspective matrix has m32 = -1; an orthographic one has 0.
        return cameraToClip.m32 != 0.0 ? 1 : 0;
    }

    /** The camera's placement (camera to world), in the local coordinates of config when one is given. */
    public Material2 getMaterial(AppConfig config) {
        geometry.Matrix4dExt placement = new geometry.Matrix4dExt();
        placement.invert(worldToCamera);
        geometry.Matrix4dExt local = config != null ? config.getMatrix(true) : null;
        if (local != null) {
            // local·placement: the camera-to-world placement is taken on into the configuration's
            // coordinates.
            placement.mul(local, placement);
        }
        return new Material2(placement);
    }

    /** The scene the context draws, where a render job picks its point: the view model shown. */
    public Listenable getScene() {
        return listenable;
    }

    /**
     * The viewpoint from which the points of the material are rendered: the eye, in world coordinates like the
     * material's points once transformed; null for no material or a material that is not active (it is not drawn).
     */
    public Point3dExt resolve(Material3 material) {
        if (material == null || !material.isActive()) {
            return null;
        }
        return getEyePosition(null);
    }

    // how the scene is lit and drawn

    private LightingMode lighting;
    private boolean antialiasing = true;

    /** Fits the view to the box given in the configuration's coordinates (see fitView), shown at once or moved to. */
    public void focusOn(BoundingBox2 box, AppConfig config, boolean animate) {
        fitView(box, config, animate);
    }

    public LightingMode getLighting() {
        return lighting;
    }

    public void setLighting(LightingMode lighting) {
        this.lighting = lighting;
    }

    public boolean isAntialiasing() {
        return antialiasing;
    }

    public void setAntialiasing(boolean antialiasing) {
        this.antialiasing = antialiasing;
    }

    /** The horizontal field of view in radians, read from the camera-to-clip matrix; 0 without a camera. */
    public double getViewSize() {
        // For example, m00 = 1 gives 2·atan(1) = π/2, that is 90°.
        return cameraToClip.m00 == 0.0 ? 0.0 : 2.0 * Math.atan(1.0 / Math.abs(cameraToClip.m00));
    }
}
