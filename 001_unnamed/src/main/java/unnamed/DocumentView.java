package unnamed;

import java.awt.GraphicsEnvironment;

import org.jogamp.java3d.utils.universe.SimpleUniverse;

import geometry.Point3dExt;

/**
 * The top view of a document: it shows one structure of the document (an export source) from above, keeps the
 * sheet of it that is shown, the selected item, the zoom and the place the camera looks at.
 */
public class DocumentView extends AppContext {

    private static final long serialVersionUID = 1L;

    private ExportSource source;
    private Sheet currentEntry;
    private int selectedIndex = -1;
    private double zoom = 1.0;
    private Point3dExt cameraPosition = new Point3dExt();
    private boolean autoFit;
    private String panelName = "";
    private String panelId = "";

    public DocumentView(AppContext3 context, String title) {
        super(context, false, true, ViewType.TOP_VIEW);
        setViewTitle(title);
        // Without a display there is no camera context; getCamera then returns null, and camera
        // calls are skipped.
        if (!GraphicsEnvironment.isHeadless()) {
            setViewContext(new Context(SimpleUniverse.getPreferredConfiguration()));
        }
    }

    // ---------------------------------------------------------------------------------------------
    // the shown structure

    /** The structure shown, or null. */
    public ExportSource getSource() {
        return source;
    }

    public ExportSource getShownNode() {
        return source;
    }

    /** Shows the structure: its own sheet becomes the current one. */
    public void setSource(ExportSource source) {
        this.source = source;
        // Replaces any sheet set before with the source's own sheet; selectedIndex is kept, and
        // only clear resets it.
        this.currentEntry = source != null ? source.getImage() : null;
        refresh();
    }

    /**
     * Shows the structure; with a position the camera moves there, with a zoom it zooms to it.
     */
    public void showNode(ExportSource node, Point3dExt position, Double zoom) {
        setSource(node);
        if (position != null) {
            // Without a zoom, -1 is passed, which setZoom ignores, so only the position changes.
            setView(position, null, zoom != null ? zoom.doubleValue() : -1.0);
        } else if (zoom != null) {
            setZoom(zoom.doubleValue());
        }
    }

    /** Shows the shown structure again, as it is now. */
    public void refreshNode() {
        if (source != null) {
            // Reapplying the source also resets the current sheet to the source's own.
            setSource(source);
        }
    }

    /** Lets go of the shown structure. */
    public void clear() {
        source = null;
        currentEntry = null;
        selectedIndex = -1;
        refresh();
    }

    /** The sheet of the structure shown, or null. */
    public Sheet getCurrentEntry() {
        return currentEntry;
    }

    public void setCurrentEntry(Sheet entry) {
        this.currentEntry = entry;
        refresh();
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
        repaint();
    }

    // ---------------------------------------------------------------------------------------------
    // the camera

    /** The canvas camera of the view; null without a display. */
    public Context getCamera() {
        return getViewContext();
    }

    public double getZoom() {
        return zoom;
    }

    /** The zoom factor: map units are drawn this many times larger; zero or less is ignored. */
    public void setZoom(double zoom) {
        // A zero or negative zoom leaves the current zoom as it was.
        if (zoom <= 0.0) {
            return;
        }
        this.zoom = zoom;
        if (getCamera() != null) {
            // The camera takes a float, but the field keeps the full double.
            getCamera().setZoom((float) zoom);
        }
        repaint();
    }

    public Point3dExt getCameraPosition() {
        // Returns a new object, so changing it does not move the camera.
        return new Point3dExt(cameraPosition);
    }

    /**
     * Moves the camera above the position, given in the frame of the project (null for the view's own); a
     * positive zoom is applied too.
     */
    public void setView(Point3dExt position, Projector3 frame, double zoom) {
        if (position == null) {
            return;
        }
        // Keeps its own object, so later changes to the caller's point do not move the camera.
        cameraPosition = new Point3dExt(position);
        if (getCamera() != null) {
            getCamera().setPosition(cameraPosition, frame);
        }
        // setZoom ignores zero or less, so passing -1 keeps the current zoom.
        setZoom(zoom);
        repaint();
    }

    public void lookAt(Point3dExt point, Projector3 frame, double zoom) {
        setView(point, frame, zoom);
    }

    /** Whether the view zooms to fit the structure it shows. */
    public boolean isAutoFit() {
        return autoFit;
    }

    public void setAutoFit(boolean autoFit) {
        this.autoFit = autoFit;
    }

    // ---------------------------------------------------------------------------------------------
    // names

    public String getPanelName() {
        return panelName;
    }

    public void setPanelName(String panelName) {
        // Null becomes empty, so getPanelName never returns null.
        this.panelName = panelName != null ? panelName : "";
    }

    public String getPanelId() {
        return panelId;
    }

    public void setPanelId(String panelId) {
        // Null becomes empty, so getPanelId never returns null.
        this.panelId = panelId != null ? panelId : "";
    }
}
