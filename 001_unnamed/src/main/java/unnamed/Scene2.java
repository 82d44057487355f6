package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jogamp.java3d.BranchGroup;
import org.jogamp.java3d.Group;

/**
 * The layer of a 3D view that shows the markers (labels) placed over the scene: it keeps the markers shown, fades
 * them in over time, and draws them with the view's canvas.
 */
public class Scene2 {

    /** Whether the markers are drawn smoothed unless asked otherwise. */
    public static final boolean DEFAULT_ANTIALIASED = true;

    /** Whether new markers fade in (else they show at once). */
    public static boolean fadeEnabled = true;

    /** The canvas the markers are drawn with. */
    public final Context context;

    private final BranchGroup root = new BranchGroup();
    /**
     * Copy-on-write lists let update and removeIf walk a snapshot even if markers are added or
     * removed meanwhile.
     */
    private final List<Marker4> markers = new CopyOnWriteArrayList<>();
    private final List<Marker4> fading = new CopyOnWriteArrayList<>();
    /**
     * Keyed by identity, so each marker object finds its own branch whatever Marker4's equals
     * says.
     */
    private final Map<Marker4, BranchGroup> branches = Collections.synchronizedMap(new IdentityHashMap<>());
    private boolean antialiased = DEFAULT_ANTIALIASED;

    public Scene2(Context context) {
        this.context = context;
        // These let branches be added and removed after the root is live, and let the root itself
        // be detached.
        root.setCapability(Group.ALLOW_CHILDREN_EXTEND);
        root.setCapability(Group.ALLOW_CHILDREN_WRITE);
        root.setCapability(BranchGroup.ALLOW_DETACH);
    }

    /** The group holding the markers' transforms, to be put in the view's scene graph. */
    public BranchGroup getRoot() {
        return root;
    }

    private Mesh mesh;

    /** The mesh of the scene's geometry (what a voxel grid of the scene is built over); null while none is set. */
    public Mesh getMesh() {
        return mesh;
    }

    public void setMesh(Mesh mesh) {
        this.mesh = mesh;
    }

    /** The box of the scene's mesh; an empty box without one. */
    public BoundingBox2 getBounds() {
        return mesh != null ? mesh.getBounds() : new BoundingBox2();
    }

    /** The markers shown, in the order they were added. */
    public List<Marker4> getMarkers() {
        return new ArrayList<>(markers);
    }

    /** Shows the marker: its transform joins the layer's group. */
    public void addMarker(Marker4 marker) {
        if (marker == null || markers.contains(marker)) {
            return;
        }
        BranchGroup branch = new BranchGroup();
        // Lets this branch leave the live root when the marker is removed.
        branch.setCapability(BranchGroup.ALLOW_DETACH);
        // A transform that already has a parent is not added again, since a node takes only one
        // parent; the branch then stays empty.
        if (marker.transform.getParent() == null) {
            branch.addChild(marker.transform);
        }
        branches.put(marker, branch);
        root.addChild(branch);
        markers.add(marker);
    }

    /** Takes the marker out of the layer. */
    public void removeMarker(Marker4 marker) {
        // A marker that is not in the layer leaves every list unchanged.
        markers.remove(marker);
        fading.remove(marker);
        BranchGroup branch = branches.remove(marker);
        if (branch != null) {
            // The branch is detached from the root before the transform is taken out of it.
            branch.detach();
            branch.removeChild(marker.transform);
        }
    }

    /** Takes every marker out of the layer. */
    public void clear() {
        // Walks a copy, so removing markers does not change the list being walked.
        for (Marker4 marker : getMarkers()) {
            removeMarker(marker);
        }
    }

    /** Lets the marker fade in: {@link #update(Context, boolean)} moves its fade on until it is done. */
    public void addFading(Marker4 marker) {
        if (marker != null && !fading.contains(marker)) {
            fading.add(marker);
        }
    }

    /** True while markers are still fading in. */
    public boolean isFading() {
        return !fading.isEmpty();
    }

    /**
     * Moves the fades on to now (those done leave the fading list) and refreshes the markers; with repaint the view
     * draws a new frame.
     */
    public void update(Context view, boolean repaint) {
        long now = System.currentTimeMillis();
        // updateFade returns true once a marker's fade is done, and then the marker leaves the
        // list; every fade is moved on to the same now.
        fading.removeIf(marker -> marker.updateFade(now));
        for (Marker4 marker : markers) {
            marker.refresh();
        }
        // Markers are refreshed even without repaint; only the new frame needs both the flag and a
        // view.
        if (repaint && view != null) {
            view.refresh();
        }
    }

    public boolean isAntialiased() {
        return antialiased;
    }

    public void setAntialiased(boolean antialiased) {
        this.antialiased = antialiased;
    }
}
