package unnamed;

import java.awt.GraphicsEnvironment;
import java.awt.geom.Point2D;

import org.jogamp.java3d.utils.universe.SimpleUniverse;

import annotations.Nullable2;
import geometry.Point3dExt;

/**
 * The top view of a project: shows one node from above, follows the selection and the site it belongs to.
 */
public class ContentController extends Listenable implements NotificationListener {

    private static final long serialVersionUID = 1L;

    private ChangeNotice node;
    private ChangeNotice selection;
    private Listenable site;
    /**
     * Starts with the shared instance until another is set.
     */
    private ViewSettings viewSettings = ViewSettings.getInstance();
    /**
     * -1 means nothing is selected.
     */
    private int selectedIndex = -1;
    private double zoom = 1.0;
    private Point3dExt cameraPosition = new Point3dExt();
    private String status = "";
    private String caption = "";
    private String subtitle = "";
    private boolean showGrid;
    private boolean flag;
    private boolean interactive;
    private boolean inactive;

    public ContentController(AppContext2 context, LayoutMode layoutMode, String title) {
        super(context, false, true, Attachment2.TOP_VIEW);
        setLayoutMode(layoutMode);
        setTitle(title);
        // In a headless environment no canvas is made; every use of the canvas below checks it for
        // null.
        if (!GraphicsEnvironment.isHeadless()) {
            canvas = new Context(SimpleUniverse.getPreferredConfiguration());
        }
    }

    /** A change of the project: the shown node is shown again. */
    @Override
    public void onChange(RequestContext context) {
        refreshNotice();
    }

    public void setTitle(String title) {
        setDisplayName(title);
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
        repaint();
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
        repaint();
    }

    public boolean isShowGrid() {
        return showGrid;
    }

    public void setShowGrid(boolean showGrid) {
        this.showGrid = showGrid;
        repaint();
    }

    public boolean getFlag() {
        return flag;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }

    @Override
    public boolean isInteractive() {
        return interactive;
    }

    public void setInteractive(boolean interactive) {
        this.interactive = interactive;
    }

    /** An active view follows the selection; an inactive one keeps what it shows. */
    public void setActive(boolean active) {
        // Stored negated so that the field's default of false means active.
        this.inactive = !active;
        setViewActive(active);
    }

    public ViewSettings getViewSettings() {
        return viewSettings;
    }

    public void setViewSettings(ViewSettings viewSettings) {
        this.viewSettings = viewSettings;
    }

    // ---------------------------------------------------------------------------------------------
    // the shown node

    /** The node the view shows. */
    public ChangeNotice getNode() {
        return node;
    }

    /** The node the view shows, as the settings dialog names it. */
    public ChangeNotice getNotice() {
        return node;
    }

    /**
     * Shows the node; with a position the camera moves there, with a zoom it zooms to it.
     */
    public void showNode(ChangeNotice node, @Nullable2 Point3dExt position, @Nullable2 Double zoom) {
        this.node = node;
        // With a position and no zoom, -1 is passed, which setZoom ignores, so the current zoom
        // stays. A zoom alone is applied only when there is no position.
        if (position != null) {
            moveCameraTo(position, null, zoom != null ? zoom.doubleValue() : -1.0);
        } else if (zoom != null) {
            setZoom(zoom.doubleValue());
        }
        revalidate();
        repaint();
    }

    /** The image of the shown node, or null. */
    public ImageItem getActiveEntry() {
        return node != null ? node.getIcon() : null;
    }

    /** Shows the shown node again, as it is now. */
    public void refreshNotice() {
        if (node != null) {
            showNode(node, null, null);
        }
    }

    /** Lets go of the shown node. */
    public void clearNode() {
        // The selection is dropped together with the node.
        node = null;
        selection = null;
        selectedIndex = -1;
        repaint();
    }

    public ChangeNotice getSelection() {
        return selection;
    }

    public void setSelection(ChangeNotice selection) {
        this.selection = selection;
        repaint();
    }

    /** Selects the node when the view is active. */
    public void selectNode(ChangeNotice selected) {
        // An inactive view ignores new selections.
        if (inactive) {
            return;
        }
        setSelection(selected);
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
        repaint();
    }

    public Listenable getSite() {
        return site;
    }

    public void setSite(Listenable site) {
        this.site = site;
    }

    // ---------------------------------------------------------------------------------------------
    // the camera

    public double getZoom() {
        return zoom;
    }

    /** The zoom factor: map units are drawn this many times larger. */
    public double getScale() {
        return zoom;
    }

    public void setZoom(double zoom) {
        // Zero or a negative zoom is ignored; moveCameraTo relies on this, passing -1 to keep the
        // current zoom.
        if (zoom <= 0.0) {
            return;
        }
        this.zoom = zoom;
        if (canvas != null) {
            canvas.setZoom((float) zoom);
        }
        repaint();
    }

    public Point3dExt getCameraPosition() {
        // A copy, so callers cannot move the camera by changing the point.
        return new Point3dExt(cameraPosition);
    }

    /**
     * Moves the camera above the position; a positive zoom is applied too. The target, when given, is only a hint of
     * what the position belongs to.
     */
    public void moveCameraTo(Point3dExt position, @Nullable2 AppConfig target, double zoom) {
        if (position == null) {
            return;
        }
        // Copied so that later changes to the caller's point do not move the camera.
        cameraPosition = new Point3dExt(position);
        if (canvas != null) {
            canvas.setPosition(cameraPosition, target);
        }
        setZoom(zoom);
        repaint();
    }

    public void moveTo(Point3dExt position, @Nullable2 AppConfig target, double zoom) {
        moveCameraTo(position, target, zoom);
    }

    /** Back to the start: camera at the origin, zoom 1, nothing selected. */
    public void resetView() {
        // The selection fields are cleared directly; moveCameraTo does the repaint.
        selection = null;
        selectedIndex = -1;
        moveCameraTo(new Point3dExt(), null, 1.0);
    }

    /** Whether the map point (x, y), drawn at the scale, lies in the visible part of the view. */
    public boolean containsPoint(double x, double y, double scale) {
        // The camera is at the view's centre. Screen y grows downwards while map y grows upwards,
        // hence the minus. For example, a 400 by 300 view with the camera at (10, 20), scale 2 and
        // the point (15, 20) gives screen (210, 150).
        Point2D screen = new Point2D.Double(getWidth() / 2.0 + (x - cameraPosition.x) * scale,
                getHeight() / 2.0 - (y - cameraPosition.y) * scale);
        return getVisibleRect().contains(screen);
    }

    /** Lays the view out again and redraws it. */
    public void refreshLayout() {
        revalidate();
        repaint();
    }


    // ---------------------------------------------------------------------------------------------
    // the mark of a located point

    private Point3dExt markPoint;
    private float markWidth;
    private float markHeight;

    /**
     * Marks the map point with an arrow, width by height pixels, its tip on the point; the mark replaces the one set
     * before. The layer, when given, is only a hint of what the point belongs to.
     */
    public void render(Point3dExt point, @Nullable2 AppConfig layer, float width, float height) {
        // The point is copied; null removes the mark.
        markPoint = point != null ? new Point3dExt(point) : null;
        markWidth = width;
        markHeight = height;
        repaint();
    }

    /** The marked map point; null without mark. */
    public Point3dExt getMarkPoint() {
        return markPoint != null ? new Point3dExt(markPoint) : null;
    }

    @Override
    protected void paintComponent(java.awt.Graphics g) {
        super.paintComponent(g);
        if (markPoint == null) {
            return;
        }
        // The same mapping as containsPoint, at the view's own zoom.
        int x = (int) Math.round(getWidth() / 2.0 + (markPoint.x - cameraPosition.x) * zoom);
        int y = (int) Math.round(getHeight() / 2.0 - (markPoint.y - cameraPosition.y) * zoom);
        // At least one pixel each way so that even a tiny mark stays visible. For example, width
        // 10 gives a half width of 5.
        int halfWidth = Math.max(1, Math.round(markWidth / 2.0F));
        int height = Math.max(1, Math.round(markHeight));
        g.setColor(java.awt.Color.RED);
        // A triangle with its tip on the point and its base height pixels above it, so the arrow
        // points down onto the point.
        g.fillPolygon(new int[] { x, x - halfWidth, x + halfWidth }, new int[] { y, y - height, y - height }, 3);
    }
}
