package unnamed;

import java.awt.geom.Point2D;

import geometry.Point3dExt;

/**
 * The map of a control panel: a document view that shows a structure from above for a document (a
 * view of the application), with a title and a subtitle, a selected structure, and an overlay
 * transparency that it can keep in the view settings.
 */
public class MapView extends DocumentView implements ModelListener {

    private static final long serialVersionUID = 1L;

    private final ViewMode viewMode;
    /**
     * Never null: setSubtitle turns null into "".
     */
    private String subtitle = "";
    private boolean zoomIn;
    private AppContext document;
    private ExportSource selectedNode;
    private final ViewSettings viewScale = ViewSettings.getInstance();
    private float alpha = 1.0f;

    public MapView(AppContext3 context, ViewMode viewMode, String title) {
        super(context, title);
        // A null view mode falls back to ViewMode.DEFAULT.
        this.viewMode = viewMode != null ? viewMode : ViewMode.DEFAULT;
    }

    public ViewMode getViewMode() {
        return viewMode;
    }

    /** The canvas that draws the map; null without a display. */
    public Context getRenderer() {
        return getCamera();
    }

    /** Shows the structure; with a position the map moves there, with a zoom it zooms to it. */
    public void load(ExportSource node, Point3dExt position, Double zoom) {
        showNode(node, position, zoom);
    }

    public void showNode(ExportSource node) {
        showNode(node, null, null);
    }

    public void setTitle(String title) {
        setViewTitle(title);
        repaint();
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle != null ? subtitle : "";
        repaint();
    }

    /** Whether a click on the map zooms in. */
    public boolean isZoomIn() {
        return zoomIn;
    }

    public void setZoomIn(boolean zoomIn) {
        this.zoomIn = zoomIn;
    }

    /** The settings whose scale the map is drawn at. */
    public ViewSettings getViewScale() {
        return viewScale;
    }

    /**
     * Shows the region of the given width and height (in map units) around the root point, given in the frame of
     * the project: the map centres on it and zooms so that the region fills the view.
     */
    public void draw(Point3dExt root, Projector3 frame, float width, float height) {
        // An empty or negative region is ignored, which also avoids dividing by zero below.
        if (root == null || width <= 0f || height <= 0f) {
            return;
        }
        // A 800x600 view showing a 400x200 region gives min(2, 3) = 2, so the whole region fits.
        // Before the view has a size, -1.0 is passed on instead.
        double zoom = getWidth() > 0 && getHeight() > 0 ? Math.min(getWidth() / width, getHeight() / height) : -1.0;
        setView(root, frame, zoom);
    }

    /** The document (view of the application) the map belongs to, or null. */
    public AppContext getDocument() {
        return document;
    }

    public void setDocument(AppContext document) {
        this.document = document;
    }

    /** The structure selected on the map, or null. */
    public ExportSource getSelectedNode() {
        return selectedNode;
    }

    public void setSelectedNode(ExportSource selectedNode) {
        this.selectedNode = selectedNode;
        repaint();
    }

    public void clearSelection() {
        selectedNode = null;
        // Clears the selected index as well as the node.
        setSelectedIndex(-1);
    }

    public double getZoomLevel() {
        return getZoom();
    }

    /** Whether the map point (x, y), drawn at the zoom, lies in the visible part of the map. */
    public boolean isInsideView(double x, double y, double zoom) {
        Point3dExt center = getCameraPosition();
        // Screen y grows downward while map y grows upward, hence the minus sign. In an 800x600
        // view centred on (10, 20) at zoom 2, the point (15, 20) lands at (410, 300).
        Point2D screen = new Point2D.Double(getWidth() / 2.0 + (x - center.x) * zoom,
                getHeight() / 2.0 - (y - center.y) * zoom);
        return getVisibleRect().contains(screen);
    }

    /** The transparency of the map's overlay, from 0 (invisible) to 1 (opaque). */
    public float getAlpha() {
        return alpha;
    }

    public void setAlpha(float alpha) {
        // Clamped to 0..1, so 1.5 becomes 1 and -0.2 becomes 0.
        this.alpha = Math.max(0f, Math.min(1f, alpha));
        repaint();
    }

    /** Keeps the overlay's transparency in the view settings. */
    public void storeAlpha() {
        // setAlpha alone does not store the value; only this method writes it to the settings.
        viewScale.setAlpha(alpha);
    }

    @Override
    public void onAdded(Bundle b) {
        // Added, removed and changed bundles all lead to the same refresh.
        refreshNode();
    }

    @Override
    public void onRemoved(Bundle b) {
        refreshNode();
    }

    @Override
    public void onChanged(Bundle b) {
        refreshNode();
    }
}
