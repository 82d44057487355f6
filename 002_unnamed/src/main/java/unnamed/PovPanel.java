/*
 * Renders a Swing panel showing a 3D point-of-view scene anchored at one locator element, and
 * keeps a static registry of every constructed panel, with at most one marked active. setLocator
 * checks and loads a new locator into an overlay, and applyBinding completes a switch: it rebinds
 * the locator handle, updates the view and records a CameraBinding in a back/forward history that
 * step, getBackHistory and getForwardHistory walk. buildDirectionMarker turns the camera's field
 * of view into Java3D wedge shapes for other views, and pick merges an ordinary scene pick with a
 * panoramic one. loadFromXml and saveToXml persist the panel index, label, locator name, open
 * state, a zoom value and the heading. Texts, setting keys and tag names come from a string table
 * decoded once in the static initialiser, and redraws go through a scheduler task with a fixed
 * delay.
 */
package unnamed;

import app.core.ClCounter;
import app.graphics.LoadOptions;
import app.layer.ActionRegistry;

import geometry.Point22;
import geometry.Point3dExt;
import geometry.Point3fExt;
import geometry.Color3f2;
import geometry.Matrix4dExt;
import geometry.Vector3dExt;
import geometry.Vector3fExt;

import annotations.NonNull;
import annotations.Nullable2;
import annotations.Bindable;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.filechooser.FileNameExtensionFilter;

import org.apache.commons.io.FilenameUtils;
import org.jogamp.java3d.Appearance;
import org.jogamp.java3d.BranchGroup;
import org.jogamp.java3d.ShaderAttributeValue;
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
 * A point-of-view view that reacts to toolbar actions and supplies context-menu items on click;
 * the fade-out duration constant sits on the same line as the class header.
 */
public class PovPanel extends Listenable implements ActionListener, ClickHandler {private static final int FADE_OUT_MS = 1000;

    private static final int FADE_IN_MS = 200;

    private static final long serialVersionUID = 1L;

    /**
     * These three constants have no initialiser here; the static block assigns them from fixed
     * indexes of the decoded table, so they exist only once class initialisation has finished.
     */
    public static final String TYPE_A;
    public static final String TYPE_B;
	public static final String TYPE_C;

    /**
     * Handle that locators are bound to and unbound from as this panel switches between them;
     * isBound asks a node whether it is bound to this handle.
     */
    ClCounter<Element2> locatorHolder = ClCounter.of(this);

    /**
     * Each panel appends itself here at the end of its constructor; getActive scans it in creation
     * order and getAllInstances copies it.
     */
    private static final ArrayList<PovPanel> instances = new ArrayList<>();

    /**
     * 150,000,000 ns, that is 150 ms, the delay passed to the scheduler by scheduleRedraw.
     */
    private static final long REDRAW_DELAY_NS = 150000000L;

    /**
     * Shared across all panels: set by setLocator, mouseReleased, setActive and setOpenState when
     * opening with no active panel, and cleared on close, detach or setActive(false) only when it
     * points at the panel concerned.
     */
    private static PovPanel activeInstance;

    protected UrlImagePanel imagePanel = null;
    /**
     * history holds the visited camera bindings in order and historyIndex points at the current
     * one; pushHistory appends, step moves the index, and removeFromHistory and remapHistory
     * rewrite the list.
     */
    private final List<CameraBinding> history = new ArrayList<>();
    private int historyIndex = 0;

    /**
     * Created in the constructor from the initial locator and re-initialised for every binding in
     * applyBinding.
     */
    private MigrationContext viewRenderer = null;

    /**
     * Overlay for the current locator; assigned in applyBinding, released and nulled in
     * clearLocator, so every use first checks it for null.
     */
    private RenderContext2 overlay = null;

    /**
     * While true, isAllowed refuses one action named by the string table.
     */
    private boolean autoRefresh = true;

    /**
     * Used as the virtual flag in setLocator when no conversion request is given; loadFromXml sets
     * it from whether the restored locator is virtual.
     */
    private boolean preview;

    /**
     * Starts at 135 and is replaced in the constructor by the value stored in the application
     * settings.
     */
    private double fieldOfView;

    private String label;

    /**
     * The locator shown now; getElement, getCurrentLocator and getDocument all return this field.
     */
    private Element2 currentLocator;

    protected boolean interactive;
    private int frameCount;

    /**
     * Built once so every scheduleRedraw call hands the scheduler the same Runnable object.
     */
    private Runnable redrawTask;

    /**
     * True only while the scheduling call runs; see scheduleRedraw.
     */
    private boolean redrawPending;

    /**
     * Set by updateRenderMode: true when the reset-on-switch setting attaches a layer, false
     * otherwise.
     */
    private boolean paused;

    private AppContext2 app;

    /**
     * Current conversion request; may be seeded from settings in the constructor, then replaced by
     * setConvertRequest and by setLocator after the source has adapted it.
     */
    private ConvertRequest convertRequest;

    /**
     * Written out by saveToXml and restored by loadFromXml.
     */
    private int panelIndex;

    private boolean multiRender;

    /**
     * createSceneGroup returns no group while this is false.
     */
    private boolean markersEnabled = true;

    /**
     * Top-left corner where the constructor places the 200 by 200 zoom panel.
     */
    private final Point defaultPoint = new Point(10, 10);

    /**
     * Log and dialog texts, setting keys, resource names and XML tag names in this class are read
     * from indexes into this table.
     */
    private static final String[] strings;

    static {
        // two packed tables, each a run of chunks that are prefixed by their length
        String[] decoded = new String[76];
        // Next free slot in the decoded table; each decoded chunk takes one slot.
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        // The first chunk's length is held as a char and used as its numeric value; every later
        // length is the char that follows the chunk before it.
        char chunkLength = '(';
        int position = -1;
        int key = 6;
        boolean secondTable = false;
        // Each pass steps past the length char, decodes the chunk that follows and moves past it;
        // for example, starting at -1 with a length of L, the chunk spans indexes 0 to L-1 and the
        // next length is read at index L.
        while (true) {
            position++;
            decoded[count++] = decode(packed.substring(position, position + chunkLength), key);
            position += chunkLength;
            if (position < packedLength) {
                chunkLength = packed.charAt(position);
                continue;
            }
            // The first exhausted table switches the loop to the second one; the second exhausted
            // table ends the loop.
            if (secondTable) {
                break;
            }
            // The second table reuses the loop with its own packed text, starting length and key,
            // and keeps appending after the first table's entries.
            secondTable = true;
            packed = "";
            packedLength = "".length();
            chunkLength = '\u0013';
            position = -1;
            key = 55;
        }
        // The public type constants can only be read from the table after it has been assigned
        // here.
        strings = decoded;
        TYPE_A = strings[59];
        TYPE_C = strings[10];
        TYPE_B = strings[43];
    }

    /**
     * XORs each char with the key combined with a mask chosen by the char's position modulo 7, so
     * the mask pattern repeats every seven chars; applying the same key twice gives back the
     * input.
     */
    private static String decode(String chunk, int key) {
        char[] chars = chunk.toCharArray();
        for (int j = 0; j < chars.length; j++) {
            int mask;
            switch (j % 7) {
                case 0:
                    mask = 23;
                    break;
                case 1:
                    mask = 57;
                    break;
                case 2:
                    mask = 72;
                    break;
                case 3:
                    mask = 7;
                    break;
                case 4:
                    mask = 120;
                    break;
                case 5:
                    mask = 96;
                    break;
                default:
                    mask = 96;
                    break;
            }
            chars[j] = (char) (chars[j] ^ (key ^ mask));
        }
        // Interned, so equal decoded texts share one String instance.
        return new String(chars).intern();
    }


    public boolean isBound(Element2 node) {
        return node.isBoundTo(locatorHolder);
    }

    /**
     * Preference order: the explicitly active panel, then the first open panel in creation order,
     * then the first panel created; null only when no panel exists.
     */
    public static PovPanel getActive() {
        if (activeInstance != null) {
            return activeInstance;
        }
        for (Iterator<PovPanel> iterator = instances.iterator(); iterator.hasNext(); ) {
            PovPanel frame = iterator.next();
            if (frame.isOpen()) {
                return frame;
            }
        }
        if (instances.size() > 0) {
            return instances.get(0);
        }
        return null;
    }

    public List<CameraBinding> getHistory() {
        return this.history;
    }

    public int getHistoryIndex() {
        return this.historyIndex;
    }

    /**
     * Appends only when the caller's index still matches historyIndex and the new entry is not on
     * the same locator as the entry it replaces, so a stale index or a repeated locator leaves the
     * history untouched.
     */
    public void pushHistory(int fromIndex, CameraBinding before, CameraBinding entry) {
        if (historyIndex == fromIndex && !entry.matchesLocator(before)) {
            // drop the forward part of the history before appending
            while (history.size() > fromIndex + 1 && history.size() > 0) {
                history.remove(history.size() - 1);
            }
        	// Set to the size before the add, so the index ends up pointing at the new entry.
        	historyIndex = history.size();
            history.add(entry);
        }
    }

    /**
     * Completes a locator switch in a fixed order: run the transition, unbind the old locator,
     * bind the new one and point the view at it, record history, re-initialise the renderer,
     * update dependants, notify every application context, then schedule a redraw. ol must not be
     * null, because its busy flag is read whatever the locator.
     */
    public void applyBinding(CameraBinding bind, ConvertRequest cr, RenderContext2 ol, Transition trans) {
        Element2 locator = bind.getLocator();
        // When a transition is passed in, a fade-in transition of 200 ms is constructed for this
        // panel before the given transition runs.
        if (trans != null) {
            new Transition(this, TransitionType.FADE_IN, 200, true);
            trans.run();
        }
        Element2 oldLocator = currentLocator;
        // The old locator and its child are unbound only when the locator really changes, so
        // re-applying the same locator keeps its binding.
        if (oldLocator != null && oldLocator != locator) {
            oldLocator.unbind(locatorHolder);
            Element2 oldChild = oldLocator.getChild();
            if (oldChild != null) {
                oldChild.unbind(locatorHolder);
            }
        }
        if (locator != null) {
            locator.bind(locatorHolder);
            applyView(locator, bind.getHolder(), bind.getFov());
            renderContext().attachOverlay(ol);
            openLocator(locator.getNode());
            // The entry at historyIndex is passed as the previous entry, so pushHistory skips an
            // entry for the same locator.
            CameraBinding active = getCurrentEntry();
            pushHistory(historyIndex, active, bind);
        }
        currentLocator = locator;
        overlay = ol;

        // Runs even when locator is null, re-initialising the renderer with no result.
        viewRenderer.initialize(locator, getTitle(), isPreview(), cr);

        resetOverlay();

        updateCameraTarget();
        applyImageSettings();

        // Reloads the layer when the panel is prepared and allowed; any failure is logged there,
        // not thrown.
        handleLocatorPair(oldLocator, locator);
        renderState().locatorChanged = true;
        setRefreshing(true);
        setBusy(ol.isBusy());

        fireEvent(EventType2.EVT_TYPE_IMAGE_OK);

        // Each application context first swaps the old locator for the new one on this panel, then
        // fires the change event for it.
        AppContext2.forEachInstance(ctx -> {
            ctx.swapLocator(PovPanel.this, oldLocator, locator);
            ctx.fire(ActionType.AFTER_CHANGE_LOCATOR_IN_CURRENT_WINDOW, PovPanel.this);
        });

        scene.setBusy(false);
        scheduleRedraw();
        showLowMemoryWarning();
    }

    /**
     * Returns false when there is no application, no node, a non-positive maximum distance
     * setting, or no open view; otherwise the application's openNode decides, with both flags
     * false.
     */
    public boolean openLocator(@Nullable2 DataEvent2 node) {
        if (app == null) {
            return false;
        }
        ContentController view = app.getView();
        if (node == null || ViewSettings.getInstance().getMaxDistance() <= 0.0F || view == null || !view.isOpen()) {
            return false;
        }
        return app.openNode(node, false, false);
    }

    /**
     * Null when historyIndex falls outside the list, for example 0 on an empty history or -1 after
     * removeFromHistory.
     */
    private CameraBinding getCurrentEntry() {
        CameraBinding active = null;
        if ((history.size() > historyIndex) && (historyIndex >= 0)) {
            active = history.get(historyIndex);
        }
        return active;
    }

    /**
     * Shown only when the allocated heap is above 80% of the maximum and free memory is below 20%
     * of the allocated heap: with 1000 MB maximum, 900 MB allocated and 100 MB free, 0.9 > 0.8 and
     * 100 < 180, so the dialog appears.
     */
    @Deprecated
    private void showLowMemoryWarning() {
        if (app == null) {
            return;
        }
        long maxMemory = Runtime.getRuntime().maxMemory();
        long allocatedMemory = Runtime.getRuntime().totalMemory();
        long freeMemory = Runtime.getRuntime().freeMemory();
        if (((double) allocatedMemory / maxMemory <= 0.8D) || (freeMemory >= allocatedMemory * 0.2D)) {
            return;
        }
        JFrame wnd = app.getFrame();
        JDialog info = new JDialog(wnd, strings[42], false);
        // replaceAll treats its first argument as a regular expression, so the table entry used
        // there is matched as a pattern.
        JLabel label = new JLabel(strings[29] + LocalizedMessage.format(strings[21]).replaceAll(strings[19], strings[70]) + strings[62]);

        JPanel panel = new JPanel(new FlowLayout());
        panel.add(label);
        info.add(panel);

        label.setMaximumSize(new Dimension(400, 1000));
        panel.setMaximumSize(new Dimension(400, 1000));
        info.setLocationRelativeTo(app.getFrame());
        // Undecorated, and closing from the window is ignored; the dialog is removed only by the
        // code below.
        info.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        info.setUndecorated(true);
        info.pack();
        info.setVisible(true);

        // The dialog is shown for as long as the garbage collection request runs on this thread,
        // then hidden and disposed.
        System.gc();
        info.setVisible(false);
        info.dispose();
    }

    /**
     * Maps every history entry onto the locators of ctx and installs the result only when it keeps
     * the current position. A snapshot is taken under the history lock so the matching runs
     * without holding it; history is cleared in every case, and returns false when nothing
     * matched, when the recomputed index differs from historyIndex, or when it falls outside the
     * new list.
     */
    public boolean remapHistory(Context2 ctx) {
        List<CameraBinding> list = new ArrayList<>();
        int index;
        synchronized (history) {
            list.addAll(history);
            index = historyIndex;
           }
        CameraBinding point;
        int i = index;
        List<CameraBinding> newHistory = new ArrayList<>();
        if (ctx != null) {
            int j = 0;
            for (Iterator<CameraBinding> iterator = list.iterator(); iterator.hasNext();) {
                point = iterator.next();
                Element2 oldProbe = point.getLocator();
                // The parent's name is the fallback lookup key; a locator without a parent is
                // looked up by its own name.
                Element2 key = point.getLocator().getParent();
                if (key == null) {
                    key = oldProbe;
                }
                boolean isVirtualStn = oldProbe.isVirtual();
                Element2 oldProbeByKey = key != null ? ctx.lookup(key.getName()) : null;
                Element2 newProbe = ctx.find(oldProbe.getId());
                // A lookup by id comes first; when it fails the name match is used, swapped for
                // its partner if the old locator was virtual.
                if ((newProbe == null) && (oldProbeByKey != null)) {
                    newProbe = oldProbeByKey;
                    if (isVirtualStn) {
                        newProbe = newProbe.getPartner();
                    }
                }
                if (newProbe != null) {
                    newHistory.add(new CameraBinding(this, newProbe, point.getFov(), point.getType()));
                } else if ((i > 0) && (j <= index)) {
                    i--;
                }
                j++;
            }
        } else {
            // Without a context nothing is matched, so newHistory stays empty and the method
            // returns false.
            i = 0;
        }
    	synchronized (history) {
            history.clear();
            if ((newHistory.isEmpty()) || (historyIndex != i) || (i >= newHistory.size())) {
                return false;
            }
            history.addAll(newHistory);
        }
        return true;
    }

    /**
     * True for a panel that is not the active one, or for the active one while it is locked.
     */
    public boolean isReady() {
        return !isActive() || isLocked();
    }

    @Override
	@Bindable
    public String getTypeName() {
        return ViewKind.POV.name();
    }

    @Override
    public boolean canShow() {
        if (!super.canShow()) {
            return false;
        }
        if ((getElement() == null) || (getElement().isVirtual())) {
            return false;
        }
        Source project = getElement().getSource();
        if (project == null) {
            Log.logger.error(strings[74]);
            return false;
        }
        if (project.resolve(true) != null)
            return true;
        return false;
    }

    @Override
    public boolean accepts(@Nullable2 Listenable other) {
        if (other == null)
            return false;
        switch (other.getViewType()) {
            case POV:
                return other != this;
            case TOP_VIEW:
                return matchesPosition(other.getChangeNotice());
            case VIEW3D:
                return false;
        }
        return false;
    }

    private boolean matchesPosition(@Nullable2 ChangeNotice pn) {
        if (pn == null)
            return false;
        Element2 bn = getElement();
        if (bn == null)
            return false;
        return AppContext4.getInstance().matches(pn, bn);
    }

    @Override
    public BranchGroup buildGroup(Listenable ld, BranchGroup target) {
        if ((ld instanceof ContentController)) {
            ContentController llw = (ContentController) ld;
            return buildDirectionMarker(llw, target);
        }
        return null;
    }

    /**
     * The cursor is read from the application before any check, so app must be set. The group is
     * built only in locator or placement mode, for a non-virtual locator while markers are
     * enabled, rendering is on and the pick marker is set.
     */
    public BranchGroup createSceneGroup() {
        Cursor3D cursor = app.getCursor();
        if ((currentLocator == null) || (!markersEnabled) || (!isRendering()) || (currentLocator.isVirtual())) {
            return null;
        }
        if ((app.isLocatorMode()) || (app.isPlacementMode())) {
            Point3dExt pos = pickState.marker.getPosition();
            if (pickState.marker.isSet()) {
                BranchGroup bg = cursor.createBranchGroup(getColor(), renderContext().getPosition(null), pos);
                // Java3D requires ALLOW_DETACH before a live BranchGroup can be removed from the
                // scene graph.
                bg.setCapability(BranchGroup.ALLOW_DETACH);
                return bg;
            }
        }
        return null;
    }

    /**
     * Builds a wedge showing this panel's field of view for display in another view. Returns null
     * when the panel is hidden or docked, has no element, the view has no settings, markers are
     * neither shown nor forced, the view is not accepted, no node is found, or the canvas has zero
     * size.
     */
    public BranchGroup buildDirectionMarker(ContentController llw, BranchGroup target) {
        if ((!isVisible()) || (getElement() == null) || (isDocked())) {
            return null;
        }
        ViewSettings settings = llw.getViewSettings();
        if (settings == null) {
            return null;
        }
        if ((!settings.isMarkerShown()) && (!settings.isMarkerForced())) {
            return null;
        }
        Element2 probe = getElement();
        // The marker is anchored on the parent locator when there is one.
        if (probe.getParent() != null) {
            probe = probe.getParent();
        }
        DataEvent2 nt = probe.getNode();
        if (!accepts(llw)) {
            return null;
        }
        // Marker distance: the settings value with a default of 25, replaced by the view's own
        // distance unless that is -1.
        double l1 = app.getSettings().getDouble(strings[46], 25.0D);
        if (settings.getMarkerDistance() != -1.0F)
            l1 = settings.getMarkerDistance();
        // When the anchor has no node, its parent's node is tried.
        if ((nt == null) && (probe.getParent() != null)) {
            nt = probe.getParent().getNode();
        }
        if (nt == null) {
            return null;
        }

        Shape2 s = nt.getShape();
        ColorRole roles = ColorRole.UNSELECTED;
        // Selected takes priority over hovered; neither gives the unselected colour role.
        if (s.isSelected()) {
            roles = ColorRole.SELECTED;
        } else if (s.isHovered()) {
            roles = ColorRole.HOVERED;
        }
        Vector3fExt upVeclocity = Geometry2.unitY();

        int bw = renderContext().getWidth();
        int bh = renderContext().getHeight();
        // A zero width or height would make the aspect ratio below divide by zero, so no marker is
        // drawn.
        if ((bw == 0) || (bh == 0)) {
            return null;
        }
        BranchGroup bg = new BranchGroup();
        bg.setCapability(BranchGroup.ALLOW_DETACH);
        Vector3dExt view = new Vector3dExt();
        Point3dExt posPoint = new Point3dExt();
        Vector3dExt velocity = new Vector3dExt();

        renderContext().readView(view, posPoint, velocity, null);
        double vFOV = renderContext().getFov();
        // Vertical offset of the tilted wedges: distance times sin(half FOV), divided by the
        // aspect ratio. With distance 25, FOV pi/2 radians and an 800 by 600 canvas: 25 * 0.7071 /
        // 1.333 = 13.26.
        double mgl = l1 * Math.sin((float) (0.5D * vFOV)) / ((double) bw / bh);
        // Cross product of the two vectors read from the view gives the sideways axis that lookAt
        // uses to orient the marker.
        Vector3dExt leftVecLocity = Geometry2.cross(velocity, view);

        Material2 pmc = new Material2();
        // The marker frame sits 100 units above the camera position; its matrix becomes the
        // transform group's transform, so every shape below is placed in that frame.
        pmc.setTarget(new Point3dExt(posPoint.x, posPoint.y + 100.0D, posPoint.z));
        pmc.lookAt(leftVecLocity, velocity, false, false);
        Matrix4dExt mx = pmc.toMatrix();
        TransformGroup tg = new TransformGroup();
        tg.setTransform(new Transform3D(mx));
        // Both the group and the transform group carry this panel as user data and the group is
        // pickable, so a picked marker carries a reference back to this panel.
        tg.setUserData(this);
        bg.setPickable(true);
        bg.setUserData(this);
        bg.addChild(tg);

        Color color = getColor();

        // The front appearance uses a table entry as its first text and true for the last flag;
        // the back appearance uses empty texts and false.
        Appearance fapp = RenderContext.cacheKeyFor(roles, strings[52], "", null, color, llw.scene, true);
        Appearance bapp = RenderContext.cacheKeyFor(roles, "", "", null, color, llw.scene, false);

        String mode = app.getSettings().getString(strings[73], strings[4]);
        // The table entry compared here is the same one TYPE_C holds; that mode draws two wedges
        // tilted up and down by the offset, any other mode one wedge straight ahead.
        if (mode.equals(strings[10])) {
            Vector3dExt ve1 = new Vector3dExt(0.0D, mgl, l1);
            ve1.normalize();
            Vector3dExt veup = Geometry2.cross(upVeclocity, ve1);
            Vector3dExt ve2 = new Vector3dExt(0.0D, -mgl, l1);
            ve1.normalize();
            Vector3dExt veup2 = Geometry2.cross(upVeclocity, ve2);

            // Each wedge is a strip of 180 segments spanning half the FOV at the marker distance;
            // a null from either build drops the whole marker.
            Point3fExt[] q1 = GeometryBuilder.buildStrip(new Point3fExt(), true, new Vector3fExt(ve1), new Vector3fExt(veup), (float) (0.5D * vFOV), (float) l1, 180);
            Point3fExt[] q2 = GeometryBuilder.buildStrip(new Point3fExt(), true, new Vector3fExt(ve2), new Vector3fExt(veup2), (float) (0.5D * vFOV), (float) l1, 180);

            if ((q2 == null) || (q1 == null)) {
                return null;
            }
            Shape3D qs1 = new Shape3D();
            // Each filled wedge is triangulated first, then given normals, then converted into
            // strips, all on the same GeometryInfo.
            GeometryInfo gi1 = new GeometryInfo(GeometryInfo.POLYGON_ARRAY);
            gi1.setCoordinates(q1);
            gi1.setStripCounts(new int[]{q1.length});
            new Triangulator().triangulate(gi1);
            new NormalGenerator().generateNormals(gi1);
            new Stripifier().stripify(gi1);
            qs1.addGeometry(gi1.getGeometryArray());
            qs1.setAppearance(fapp);
            // Outline of the same points in the panel colour, drawn with the back appearance.
            Shape3D qp1 = new Shape3D(GeometryBuilder.buildStrip(q1, true, new Color3f2(color), 0.0F));
            qp1.setAppearance(bapp);
            Shape3D qs2 = new Shape3D();
            GeometryInfo gi2 = new GeometryInfo(GeometryInfo.POLYGON_ARRAY);
            gi2.setCoordinates(q2);
            gi2.setStripCounts(new int[]{q2.length});
            new Triangulator().triangulate(gi2);
            new NormalGenerator().generateNormals(gi2);
            new Stripifier().stripify(gi2);
            qs2.addGeometry(gi2.getGeometryArray());
            qs2.setAppearance(fapp);

            Shape3D qp2 = new Shape3D(GeometryBuilder.buildStrip(q2, true, new Color3f2(color), 0.0F));
            qp2.setAppearance(bapp);

            Shape3D qs3 = new Shape3D();
            GeometryInfo gi3 = new GeometryInfo(GeometryInfo.POLYGON_ARRAY);
            // Two single triangles close the gap between the wedges: the first joins the end of
            // the upper wedge to the start of both; the second joins the last two points of the
            // upper wedge to the second-to-last point of the lower one. With a strip count of 3
            // each, they need no triangulation.
            gi3.setCoordinates(new Point3fExt[]{q1[(q1.length - 1)], q2[0], q1[0]});
            gi3.setStripCounts(new int[]{3});
            qs3.addGeometry(gi3.getGeometryArray());
            qs3.setAppearance(fapp);
            Shape3D qp3 = new Shape3D(GeometryBuilder.buildStrip(new Point3fExt[]{q1[(q1.length - 1)], q2[0], q1[0]}, true, new Color3f2(color), 0.0F));

            qp3.setAppearance(bapp);
            Shape3D qs4 = new Shape3D();
            GeometryInfo gi4 = new GeometryInfo(GeometryInfo.POLYGON_ARRAY);
            gi4.setCoordinates(new Point3fExt[]{q1[(q1.length - 1)], q1[(q1.length - 2)], q2[(q2.length - 2)]});
            gi4.setStripCounts(new int[]{3});
            qs4.addGeometry(gi4.getGeometryArray());
            qs4.setAppearance(fapp);
            Shape3D qp4 = new Shape3D(GeometryBuilder.buildStrip(new Point3fExt[]{q1[(q1.length - 1)], q1[(q1.length - 2)], q2[(q2.length - 2)]}, true, new Color3f2(color), 0.0F));
            qp4.setAppearance(bapp);

            tg.addChild(qs1);
            tg.addChild(qp1);
            tg.addChild(qs2);
            tg.addChild(qp2);

            tg.addChild(qs3);
            tg.addChild(qp3);

            tg.addChild(qs4);
            tg.addChild(qp4);

            return bg;
        }
        // Single-wedge mode: the direction lies straight along +Z at the marker distance.
        Vector3dExt ve = new Vector3dExt(0.0D, 0.0D, l1);
        ve.normalize();
        Vector3dExt veup = Geometry2.cross(upVeclocity, ve);
        Point3fExt[] q = GeometryBuilder.buildStrip(new Point3fExt(), true, new Vector3fExt(ve), new Vector3fExt(veup), (float) (0.5D * vFOV), (float) l1, 180);
        if (q == null) {
            return null;
        }
        Shape3D qs = new Shape3D();
        GeometryInfo gi = new GeometryInfo(GeometryInfo.POLYGON_ARRAY);
        gi.setCoordinates(q);
        gi.setStripCounts(new int[]{q.length});
        new Triangulator().triangulate(gi);
        new NormalGenerator().generateNormals(gi);
        new Stripifier().stripify(gi);
        qs.addGeometry(gi.getGeometryArray());
        qs.setAppearance(fapp);
        new Shape3D(GeometryBuilder.buildStrip(q, true, new Color3f2(color), 0.0F)).setAppearance(bapp);
        tg.addChild(qs);

        return bg;
    }

    public void resetOverlay() {
        if (overlay == null)
            return;
        overlay.reset();
    }

    public boolean isAutoRefresh() {
        return autoRefresh;
    }

    /**
     * The render context is refreshed before the redraw is scheduled, so the redraw sees the new
     * setting.
     */
    public void setAutoRefresh(boolean state) {
        autoRefresh = state;
        renderContext().refresh();
        scheduleRedraw();
    }

    public boolean isOverlayVisible() {
        if (overlay != null)
            return overlay.isVisible();
        // With no overlay, the overlay class's default visibility is reported.
        return RenderContext2.DEFAULT_VISIBLE;
    }

    public void setOverlayEnabled(boolean state) {
        RenderContext2 overlay = this.overlay;
        if (overlay != null) {
            overlay.setVisible(state);
        }
        // The view config flag is stored as the opposite of the value passed in.
        config().view.visible = (!state);
    }

    public ShaderAttributeValue getShaderValue(String name) {
        // Returns null for any name.
        return null;
    }

    public boolean isPreview() {
        return preview;
    }

    public void setPreview(boolean preview) {
        this.preview = preview;
    }

    public double getFieldOfView() {
        return fieldOfView;
    }

    public void setInteractive(boolean interactive) {
        this.interactive = interactive;
    }

    public boolean isInteractive() {
        return interactive;
    }

    @Override
    public String getTitle() {
        return label;
    }

    @Override
    public void setConvertRequest(ConvertRequest mode, boolean force, boolean skipImage) {
		if (mode == null) {
			Log.logger.error(strings[34]);
			return;
		}
		if ((!force) && (getConvertRequest() != null) && (getConvertRequest().equals(mode)))
			return;
		convertRequest = mode;
		if (skipImage)
			return;
		if ((isLocked()) && (mode.getColorMode() == ColorMode.GRAY))
			return;
		// Overlay visibility is copied into state under this panel's lock, the same lock
		// setLocator takes.
		synchronized (this) {
			if (overlay != null) {
				state.overlayVisible = overlay.isVisible();
			}
		}
		// The image is reloaded when there is no locator or the locator does not accept the mode;
		// with no locator, setLocator takes its clearing branch.
		boolean reloadImage = (currentLocator == null) || (!currentLocator.accepts(mode, false));
		setLocator(currentLocator, null, null, reloadImage, Double.valueOf(renderContext().getFov()), mode, null,
				true);
	}

    /**
     * getElement must not be null here, since its preview image is cleared first. The image
     * settings are then applied only when the registry is ready and the locator has a Material3
     * ancestor with a project; otherwise a missing ancestor or project is logged.
     */
    private void applyImageSettings() {
        getElement().setPreviewImage((BufferedImage)null, false);
        ActionRegistry management = ActionRegistry.getInstance();
        if (!management.isReady()) {
            return;
        }
        Material3 layer = AppContext4.findAncestor(currentLocator, Material3.class);
        if (layer == null) {
            Log.logger.error(strings[49]);
            return;
        }
        SceneProject project = layer.getProject();
        if (project == null) {
            Log.logger.error(strings[18]);
            return;
        }
        // Defaults to false when no application context answers; the setting is passed on only
        // when the project is also loaded.
        boolean alwaysOn = AppContext2.getOr(AppContext2::isAlwaysOn, Boolean.valueOf(false)).booleanValue();
        management.apply(this, alwaysOn && (project.isLoaded()));
    }

    public void warnIfDebug(double fov) {
        // Logs only when debug mode is enabled.
        if (!AppContext2.debugEnabled) {
            return;
        }
        Log.logger.warn(strings[35]);
    }

    public PovPanel(Element2 locator, AppContext2 app, boolean show, boolean nonBlockingUi) {
        // Defaults are set first, then overwritten from the application settings when both the
        // application and its settings exist.
        super(app, nonBlockingUi, true, Attachment2.POV);
        this.app = app;
        preview = false;
        fieldOfView = 135.0D;
        label = "";

        frameCount = 0;

        redrawTask = this::redraw;

        imagePanel = new UrlImagePanel(null);

        add(imagePanel);

        renderContext().setAntialias(false);

        viewMode = DisplayMode.DEFAULT;
        if (app != null) {
            ConfigMap settings = app.getSettings();
            if (settings != null) {
                viewMode = parseMode((String)settings.get(strings[8]));
                // The stored value is cast to Double, so the settings must hold a Double under
                // that key.
                fieldOfView = ((Double)settings.get(strings[40])).doubleValue();
                // A value is read only when the key is present: 0 disables conversion, any other
                // value enables it.
                if (settings.containsKey(strings[11])) {
                    double c = ((Double)settings.get(strings[41])).doubleValue();
                    convertRequest = (c == 0.0D ? ConvertRequest.DISABLED : ConvertRequest.ENABLED);
                }
            }
        }
        renderContext().setLighting(true);

        setAntialias2(false);
        renderContext().setDepth(true);
        setDepthTest(true);
        setCulling(true);
        setBlend(true);
        fireEvent(ViewEvent.CHANGE_CAMERA_FIELD_OF_VIEW);

        renderContext().setCulling(false);
        renderContext().setClear(true);
        renderContext().setBackground(AppearanceStyles.blackColor);

        BorderLayout layout = new BorderLayout();
        setLayout(layout);
        add(strings[28], renderContext());
        setZoomPanel(new ZoomPanel(app, null, this));
        add(getZoomPanel(), BorderLayout.SOUTH);
        Element2 resetView = locator;
        // The renderer is created from the initial locator and is handed to the render context
        // before the layer is set from the same transform.
        viewRenderer = new MigrationContext(resetView, convertRequest, label, show);

        renderContext().setMigration(viewRenderer);
        renderContext().setLayer(viewRenderer.getTransform(), resetView != null ? resetView.getLayer() : null, false);

        setShape(null);
        if (getElement() != null) {
            Point3dExt probe = new Point3dExt(getElement().getPosition());
            renderContext().setPosition(probe, getElement().getLayer());
        }
        // Failures while loading the image-panel resource or attaching its mouse listener are
        // logged and do not abort construction.
        try {
            PovPanel me = this;
            imagePanel.setSource(ResourceLocator.resolveResource(strings[65]));
            imagePanel.addMouseListener(new PovMouseListener(this, me, app));
        } catch (Exception e) {
            Log.logger.error(strings[9]);
            Log.logger.error(Log.stackTrace(e));
        }
        setScanType(ScanType.SCAN, AppContext2.scanEnabled, false);
        setScanType(ScanType.UHD, AppContext2.uhdEnabled, false);
        // The combined scan mode is on whenever either scan or UHD is enabled.
        setScanType(ScanType.SCANUHD, (AppContext2.scanEnabled) || (AppContext2.uhdEnabled), false);
        // Automatic rendering is turned off, then pending work is flushed.
        renderContext().setAutoRender(false);
        renderContext().flush();

        if (zoomPanel() != null) {
            Element2 r = renderContext().getMigration().getResult();
            if ((r != null) && (app != null)) {
                DataEvent2 rmt = r.getNode();
                if (rmt != null) {
                    zoomPanel().setBounds(defaultPoint.x, defaultPoint.y, 200, 200);
                    zoomPanel().setSelection(rmt.getEntry());
                    zoomPanel().drawScaled(r.getPosition(), r.getLayer(), 3.0F, 5.0F);
                    zoomPanel().applyNodeToSite(rmt.getEntry());
                }
            }
            // The zoom panel is visible only when the panel is at least 500 by 500 pixels at this
            // point.
            if ((getWidth() >= 500) && (getHeight() >= 500)) {
                zoomPanel().setVisible(true);
            } else {
                zoomPanel().setVisible(false);
            }
        }
        // Registered only at the end of construction, so getActive and getAllInstances never see a
        // half-built panel.
        instances.add(this);
        renderContext().addRenderListener(this::acceptsInput);

        fireEvent(LocatorState.STATIONNARY);
        onCreated();
    }

    @Override
    protected boolean acceptsInput(Phase handler) {
        if ((overlay != null) && (handler == Phase.PRE_RENDER)) {
            overlay.preRender();
        }
        if ((RenderContext2.POST_RENDER_ENABLED) && (handler == Phase.POST_RENDER) && (overlay != null)) {
            if (!overlay.update(renderContext(), false)) {
                if (!super.acceptsInput(handler)) {
                    return false;
                }
            }
            return true;
        }
        return super.acceptsInput(handler);
    }

    @Override
    public void step(int s) {
        if (CollectionUtil.isEmpty(history)) {
            return;
        }
        int y = historyIndex + s;
        if (y < 0) {
            y = 0;
        }
        if (y >= history.size()) {
            y = history.size() - 1;
        }
        CameraBinding entry = null;
        if (history.size() > y) {
            entry = history.get(y);
        }
        if (entry != null) {
            PropertyMap params = new PropertyMap();
            params.put(strings[66], this);
            params.put(strings[13], entry.getLocator());
            params.put(strings[56], Boolean.valueOf(true));
            params.put(strings[3], entry.getHolder());
            params.put(strings[53], entry.getFov());
            // The index moves only when the dispatched action returns a result, so a refused
            // switch leaves the history position unchanged.
            if (app.dispatch(ActionType.SET_POV_PANEL, params) != null) {
            	historyIndex = y;
            }
        }
    }

    @Override
    public String[] getBackHistory() {
        synchronized (this) {
            int m = historyIndex;
            if (m <= 0) {
                m = 0;
            }
            String[] qm = new String[m];
            for (int j = 0; j < m; j++) {
            	String value = history.get(m - j - 1).getLocatorName();
            	qm[j] = value;
            }
            return qm;
        }
    }

    @Override
    public String[] getForwardHistory() {
        synchronized (this) {
            int m = history.size() - (historyIndex + 1);
            if (m <= 0) {
                m = 0;
            }
            String[] qm = new String[m];
            for (int j = 0; j < m; j++) {
            	String value = history.get(historyIndex + j + 1).getLocatorName();
            	qm[j] = value;
            }
            return qm;
        }
    }

    public void removeFromHistory(Element2 locator) {
        // Walks backwards so removals do not shift entries still to be checked, and moves the
        // index back for each removed entry at or before it. History A, B, A at index 2 minus A
        // leaves B at index 0; removing the current first entry can leave the index at -1.
        boolean removed = false;
        for (int j = history.size() - 1; j >= 0; j--) {
            if (history.get(j).getLocator().sameAs(locator)) {
                if (historyIndex >= j) {
                    historyIndex -= 1;
                }
                history.remove(j);
                removed = true;
            }
        }
        // An event fires only when at least one entry was removed.
        if (removed)
            fireEvent(EventType2.EVT_TYPE_HISTORY_CHANGE);
    }

    @Override
    public boolean isTopView() {
        return selectStyle(getElement());
    }

    private boolean selectStyle(Element2 nd) {
        if ((nd != null) && (nd.isVirtual())) {
            return UserSettings.VIRTUAL;
        }
        return UserSettings.PHYSICAL;
    }

    @Override
    public void setIconMode(boolean zoomIcons) {
        if (imagePanel == null) {
            return;
        }
        URL u;
        if (zoomIcons) {
            u = ResourceLocator.resolveResource(strings[45]);
        } else {
            if (isLocked()) {
                u = ResourceLocator.resolveResource(strings[38]);
            } else {
                u = ResourceLocator.resolveResource(strings[71]);
            }
        }
        if (imagePanel.getSource() != u) {
            imagePanel.setSource(u);
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // the only known command needs no handling here
        if (e.getActionCommand().equals(strings[31])) {
            return;
        }
    }

    @Override
    public Vector3dExt getUpVector() {
        Vector3dExt normal = new Vector3dExt(0.0D, 1.0D, 0.0D);
        if ((renderContext().getMigration() != null) && (renderContext().getMigration().getResult() != null)) {
            normal = renderContext().getMigration().getResult().getUpVector();
        }
        return normal;
    }

    @Override
    public void onHide() {
        if (overlay != null) {
            overlay.hide();
        }
        super.onHide();
    }

    public boolean isPaused() {
        return paused;
    }

    @Override
    public void scheduleRedraw() {
        if (!redrawPending) {
            redrawPending = true;
            try {
                EventScheduler.scheduleOrUpdate(redrawTask, REDRAW_DELAY_NS, 1000L);
            }
            finally {
                redrawPending = false;
            }
        }
    }

    /**
     * Runs from the scheduler: it shows zoom icons when the panel is inactive or zooming, pauses
     * the overlay when idle pausing is on in a top view and not zooming, then calls the
     * superclass's scheduleRedraw directly, not this panel's delayed one.
     */
    protected void redraw() {
        setIconMode((!isActive()) || ((state != null) && (state.zooming)));
        boolean pauseLayerOnIdle = UserSettings.PAUSE_ON_IDLE;
        if ((overlay != null) && (state != null) && (!state.zooming) && (pauseLayerOnIdle) && (isTopView())) {
            overlay.pause();
        }
        super.scheduleRedraw();
    }

    @Override
    public void setOpen(boolean state) {
        if (!isVisible()) {
            return;
        }
        if (currentLocator != null) {
            currentLocator.unbind(locatorHolder);
        }
        if (state) {
            setConvertRequest(getConvertRequest(), true, false);
        }
        if (overlay != null)
            overlay.setConvertRequest(getConvertRequest());
    }

    @Override
    public void setOpenState(boolean open) {
        // The previous state is read before the superclass changes it, so the real transitions can
        // be detected.
        boolean wasOpen = isOpen();
        super.setOpenState(open);
        if ((open) && (activeInstance == null)) {
            activeInstance = this;
        }
        if ((!open) && (activeInstance == this)) {
            activeInstance = null;
        }

        fireEvent(open ? EventType2.EVT_TYPE_OPEN : EventType2.EVT_TYPE_CLOSE);

        // Closing clears the locator through setLocator's null branch; opening re-applies the
        // current locator with force so it reloads.
        if ((!open) && (wasOpen)) {
            setLocator(null, null, null, false, Double.valueOf(0.0D), null, null, true);
        }
        if ((open) && (!wasOpen)) {
            setLocator(currentLocator, null, null, false, null, null, null, true);
        }
    }

    @Override
    public void onDetach() {
        // Clears the shared active reference when this panel was active, so a detached panel is
        // not returned by getActive.
        if (activeInstance == this) {
            activeInstance = null;
        }
        super.onDetach();
    }

    /**
     * Restores a panel from its XML element; every tag read must exist and the numeric ones must
     * parse, or parsing throws. A closed state stops after closing, and a blank locator name skips
     * the locator restore.
     */
    public void loadFromXml(org.w3c.dom.Element accessor, BackgroundTask mutator) {
        if ((accessor == null) || (app == null)) {
            return;
        }
        setPanelIndex(XmlUtils.getTagInt(accessor, strings[15]));
        String staName = XmlUtils.getTagText(accessor, strings[48]);
        String mode = XmlUtils.getTagText(accessor, strings[23]);
        double scl = Double.parseDouble(XmlUtils.getTagText(accessor, strings[63]));
        // The first stored value is negated and the second and third swap places, the reverse of
        // the order in which saveToXml writes -x, z and y.
        String[] dr = XmlUtils.getTagText(accessor, strings[75]).split(" ");
        double di = -Double.parseDouble(dr[0].trim());
        double dd = Double.parseDouble(dr[2].trim());
        double du = Double.parseDouble(dr[1].trim());
        String lab = XmlUtils.getTagText(accessor, strings[68]);
        renderContext().setScale(scl);
        if (overlay != null) {
            // The overlay is refreshed right after the scale changes, before the open state is
            // applied.
            overlay.update(renderContext(), true);
        }
        if (mode.equals(strings[5])) {
            setOpenState(true);
        } else {
            setOpenState(false);
            return;
        }
        if ((staName != null) && (!staName.trim().equals(""))) {
            if (lab != null) {
                // The label is set without a redraw before the locator loads, then again with a
                // redraw at the end.
                setLabel(lab, false);
            }
            Element2 st = AppContext4.getInstance().lookup(staName);

            preview = false;
            if ((st != null) && (st.isVirtual())) {
                preview = true;
            }
            Point3dExt stationPos = null;
            if (st != null) {
                // The stored direction is taken into world space through the locator's layer and
                // added to its position to give the target point.
                Vector3dExt dir = st.getLayer().transform(new Vector3dExt(di, dd, du));
                stationPos = Geometry2.combine(st.getPosition(), dir);
            }
            // The stored value is passed as the field of view and has already been applied as the
            // render scale.
            setLocator(st, stationPos, null, false, Double.valueOf(scl), null, null, true);
        }
        if (lab != null) {
            setLabel(lab, true);
        }
    }

    /**
     * Writes one child element per panel with the panel index, an optional label, the locator
     * name, the open state, the rounded field of view and the heading.
     */
    public void saveToXml(Document xmlDoc, org.w3c.dom.Element xmlRoot) {
        org.w3c.dom.Element xmlNode = xmlDoc.createElement(strings[67]);
        xmlRoot.appendChild(xmlNode);

        MigrationContext renderer = renderContext().getMigration();
        Element2 probe = renderer.getResult();

        org.w3c.dom.Element el = xmlDoc.createElement(strings[37]);
        el.appendChild(xmlDoc.createTextNode(String.valueOf(panelIndex)));
        xmlNode.appendChild(el);

        if ((getTitle() != null) && (!getTitle().equals(""))) {
            el = xmlDoc.createElement(strings[6]);
            el.appendChild(xmlDoc.createTextNode(String.valueOf(getTitle())));
            xmlNode.appendChild(el);
        }
        String staName = "";
        if (probe != null) {
            staName = AppContext4.getInstance().nameOf(probe);
        }
        el = xmlDoc.createElement(strings[64]);
        el.appendChild(xmlDoc.createTextNode(staName));
        xmlNode.appendChild(el);
        String mode2 = strings[7];
        if (isOpen()) {
            mode2 = strings[2];
        }
        el = xmlDoc.createElement(strings[54]);
        el.appendChild(xmlDoc.createTextNode(mode2));
        xmlNode.appendChild(el);

        double prec = 3.0D;
        // Rounded to 3 decimals: 1.2345678 gives round(1234.5678) = 1235, then 1.235.
        float scl = (float)(Math.round(renderContext().getFov() * Math.pow(10.0D, prec)) / Math.pow(10.0D, prec));
        el = xmlDoc.createElement(strings[50]);
        el.appendChild(xmlDoc.createTextNode(Float.toString(scl)));
        xmlNode.appendChild(el);

        Vector3dExt heading = new Vector3dExt();
        Vector3dExt upVec = new Vector3dExt();
        Point3dExt posPoint = new Point3dExt();

        renderContext().readView(heading, posPoint, upVec, null);
        // Each heading component is rounded to 3 decimals; the pattern receives -x, z and y in
        // that order.
        float headingX = Math.round(heading.x * 1000.0D) / 1000.0F;
        float headingY = Math.round(heading.y * 1000.0D) / 1000.0F;
        float headingZ = Math.round(heading.z * 1000.0D) / 1000.0F;
        String direction = MessageFormat.format(strings[27], new Object[]{String.valueOf(-headingX), String.valueOf(headingZ), String.valueOf(headingY)});
        el = xmlDoc.createElement(strings[17]);
        el.appendChild(xmlDoc.createTextNode(direction));
        xmlNode.appendChild(el);
    }

    @Override
    public boolean isAllowed(String action) {
        if (action.equals(strings[32]) && autoRefresh) {
            return false;
        }
        return true;
    }

    @Override
    protected boolean refreshView(boolean keepHistory) {
        if (app == null) {
            Shape2 s = pickState != null ? pickState.selectedShape : null;
            if (s != null) {
                setLocator(s.getLocator(), null, null, true, Double.valueOf(renderContext().getFov()), getConvertRequest(), null, false);
                return true;
            }
            return false;
        }
        // On the event dispatch thread the superclass refresh runs on the executor and true is
        // returned at once; on any other thread it runs synchronously.
        if (SwingUtilities.isEventDispatchThread()) {
            executor().submit(() -> super.refreshView(keepHistory));
            return true;
        }
        return super.refreshView(keepHistory);
    }

    @Override
    public void componentResized(ComponentEvent e) {
        super.componentResized(e);
        if (imagePanel != null) {
            // Anchors the image panel at the top right: width 800, cell width 32 and line width 2
            // give x = 766 and y = 2.
            imagePanel.setBounds(getWidth() - imagePanel.cellWidth - imagePanel.lineWidth, imagePanel.lineWidth, imagePanel.cellWidth, imagePanel.cellHeight);
        }

        if (overlay != null)
            overlay.update(renderContext(), true);
    }

    public void noop() {
    }

    private void updateRenderMode(Element2 locator) {
        // Reset-on-switch pauses the panel and attaches a layer; otherwise it resumes and detaches
        // one.
        boolean resetOnSwitch = UserSettings.RESET_ON_SWITCH;
        if (resetOnSwitch) {
            paused = true;
            attachLayer((Material3)null);
            return;
        }
        paused = false;
        detachLayer((Material3)null);
    }

    /**
     * Loads a locator, or clears the panel for a null one. Nothing is loaded when the adapted
     * request is null (an error is shown) or when nothing changed and the binding matches the
     * current history entry. The new overlay is not stored in the field here; applyBinding does
     * that.
     */
    public void setLocator(Element2 nd, @Nullable2 Point3dExt dv, AppConfig view, boolean animate, Double vfov, @Nullable2 ConvertRequest ir, LoadOptions tr, boolean force) {
        Element2 old = currentLocator;
        if (nd == null) {
            clearLocator();
            return;
        }
        // A change is forced by the flag, by having no previous locator, or below by the virtual
        // flag differing from the old locator.
        boolean changed = force | old == null;
        // Without a request, the preview flag decides the copy's virtual state; with one, the copy
        // is virtual only when the node is virtual and the request is VIRTUAL.
        nd = Element2.copyWith(nd, ir == null ? isPreview() : nd.isVirtual() && ConvertRequest.VIRTUAL.equals(ir));
        if (old != null) {
            changed |= old.isVirtual() ^ nd.isVirtual();
        }
        ConvertRequest useIr = ir == null ? convertRequest : ir;
        Source source = null;
        if (nd != null) {
            source = nd.getConversionSource();
        }
        if (source != null) {
            // The locator's conversion source can adapt the request, and a null result counts as
            // unsupported.
            useIr = source.adapt(useIr);
        }
        if (useIr == null) {
            showLocatorError(nd);
            return;
        }
        CameraBinding lastEntry = null;
        if ((history.size() > historyIndex) && (historyIndex >= 0)) {
            lastEntry = history.get(historyIndex);
        }
        CameraBinding binding = new CameraBinding(this, nd, vfov, useIr);
        if ((!changed) && (binding.matchesLocator(lastEntry))) {
            Log.logger.debug(String.format(strings[47], describe(), nd != null ? nd.getName() : strings[61]));
            return;
        }
        Point3dExt ft = dv;
        // Without an explicit point, the target lies along the current view direction from the
        // locator's point.
        if (ft == null) {
            Vector3dExt view2 = new Vector3dExt();
            renderContext().readView(view2, null, null, view);
            ft = Geometry2.combine(nd.getPointAt(), view2);
        }
        binding.setPosition(ft);
        synchronized (this) {
            Element2 oldLocator = old;
            convertRequest = useIr;
            state.attach(overlay);
            // The overlay is reused only when the node's style setting and the reuse setting are
            // both on.
            boolean canReuse = (selectStyle(nd)) && (UserSettings.REUSE_LAYER);
            RenderContext2 overlay = bindOverlay(nd, canReuse);
            Transition fadeOut = null;
            if (animate) {
                // An animated switch fades out over 1000 ms during the load.
                fadeOut = new Transition(this, TransitionType.FADE_OUT, 1000, false);
            }
            // load returns the time it took, which is logged together with the old and new locator
            // names.
            long loadTime = overlay.load(binding, useIr, canReuse, fadeOut);
            String oldSta = CollectionUtil.mapOr(oldLocator, Element2::getName, strings[22]);
            String staNam = CollectionUtil.mapOr(nd, Element2::getName, strings[12]);
            String msgs = CollectionUtil.format(strings[0], new Object[]{oldSta, staNam, Long.valueOf(loadTime)});
            Log.write(msgs, System.currentTimeMillis());
            setRefreshing(false);
            setIconMode(true);
            activeInstance = this;
        }
    }

    private RenderContext2 bindOverlay(Element2 nd, boolean canReuse) {
        return nd.createOverlay(this, canReuse);
    }

    public static void showLocatorError(Element2 nd) {
        // The dialog is parented to the current application's frame, or to none when there is no
        // current application.
        String msg = LocalizedMessage.format(strings[51], nd.getName());
        String title = LocalizedMessage.format(strings[33]);
        Log.logger.error(msg);
        JOptionPane.showMessageDialog(AppContext2.current() == null ? null : AppContext2.current().getFrame(), msg, title, JOptionPane.INFORMATION_MESSAGE);
    }

    private void clearLocator() {
        // The overlay is released and nulled under this panel's lock, then the renderer is reset
        // and re-initialised with no locator before the current locator is unbound and forgotten.
        Log.logger.debug(String.format(strings[14], this));
        synchronized (this) {
            if (overlay != null) {
                overlay.release();
                overlay = null;
            }
        }
        MigrationContext migration = renderContext().getMigration();
        if (migration != null) {
            migration.reset();
            migration.initialize(null, label, isPreview(), getConvertRequest());
        }
        if (currentLocator != null) {
            currentLocator.unbind(locatorHolder);
        }
        currentLocator = null;
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        // The panel becomes active before the superclass handles the release, so that handling
        // already sees it as active.
        activeInstance = this;
        super.mouseReleased(e);
    }

    @Override
    public void setAttached(boolean busy) {
        // The attached flag becomes true whatever the argument; the argument is forwarded as the
        // busy flag and to the superclass.
        state.attached = true;
        setBusy(busy);
        super.setAttached(busy);
    }

	@Override
    public void bindTo(@NonNull RenderContext2 overlay) {
    	// The busy state is mirrored from the overlay only when the state is not suspended and is
    	// ready.
    	if (state.suspended) {
    		return;
    	}
    	if (!state.ready) {
    		return;
    	}
    	boolean busy = overlay.isBusy();
    	setBusy(busy);
    }

    public static PovPanel[] getAllInstances() {
        // Returns a copy, so panels registered later do not appear in an earlier result.
        PovPanel[] panels = new PovPanel[instances.size()];
        for (int j = 0; j < instances.size(); j++) {
            panels[j] = instances.get(j);
        }
        return panels;
    }

    @Override
    public List<MenuItem> pickAt(InputContext ctx) {
        if (app == null)
            return null;
        ClickHandler top = app.getMenuProvider();
        return top != null ? new ArrayList<>(top.collectItems(ctx.withPoint(getMousePosition()))) : null;
    }

    public void onLocatorChanged(ChangeEvent2 info) {
        // The panel closes only when the changed id equals its element's id.
        if (!Objects.equals(AppContext4.idOf(getElement()), info.getId())) {
            return;
        }
        requestClose();
    }

    private void requestClose() {
        PropertyMap params = new PropertyMap();
        params.put(strings[55], this);
        // The veto result is unboxed, so the before-close action must return a non-null Boolean;
        // closing is dispatched only when it is true.
        if ((Boolean)app.dispatch(ActionType.BEFORE_CLOSE_POV_WINDOW, params)) {
            app.dispatch(ActionType.CLOSE_POV_WINDOW, params);
        }
    }

    public void updateImage(@Nullable2 PreviewSource node, @Nullable2 BufferedImage image, boolean finished) {
        // Images for another locator (compared by identity) and null sources are ignored.
        if ((node != null) && (node.getLocator() != getElement())) {
            return;
        }
        if (node == null) {
            return;
        }
        if (overlay != null) {
            overlay.updateImage(node, image, finished);
        }
        // A finished image clears the render context's pending image.
        if (finished)
            renderContext().setPendingImage(null);
    }

    @Override
    protected Material3 getDefaultLayer() {
        Element2 node = getElement();
        if (node != null) {
            return node.getLayer();
        }
        return super.getDefaultLayer();
    }

    @Override
    public Element2 getElement() {
        return currentLocator;
    }

    public void setSwitchLocation(Point3dExt pos) {
        // Acts only for the active panel of an application; the position is added to the
        // parameters only when given.
        if (app == null)
            return;
        if (!isActive())
            return;
        PropertyMap params = new PropertyMap();
        params.put(strings[66], this);
        if (pos != null)
            params.put(strings[20], pos);
        app.dispatch(ActionType.SWITCH_LOCATOR_SCANUHDMODE, params);
    }

    @Override
    public PickContext pick(int x, int y, RecordFilter bf, boolean doProjection, boolean mode360, int bufSize, boolean ignoreGeometryCheck) {
        PickContext normalResult = super.pick(x, y, bf, doProjection, mode360, bufSize, ignoreGeometryCheck);

        PickContext omnidirectionalResult = null;
        Point22 startPoint = null;
        Point22 endPoint = new Point22(x, y);

        ProjectionCorners ctx = new ProjectionCorners(scene, startPoint, endPoint, null);
        Element2 probe = getElement();
        if (probe != null) {
            Vector3dExt view = AppConfig.toLocal(ctx.startDirection, probe.getLayer());
            Point3dExt bounds = PickUtil.computeBounds(probe, view, bf);
            if (bounds != null) {
                Point3dExt startPosition = AppConfig.toWorld(bounds, probe.getLayer());
                // The destination is the locator's point at angle pi along the local view
                // direction, kept as the pick's secondary point.
                Point22 destinationPoint = probe.pointAt(view, 3.141592653589793D);
                PickFactory factory = new PickFactory(startPosition);
                omnidirectionalResult = new PickContext(factory);
                omnidirectionalResult.attach(probe, PickKind.PANORAMIC);
                omnidirectionalResult.secondary = destinationPoint;
            }
        }
        if ((omnidirectionalResult == null) && (normalResult == null)) {
            return null;
        }
        if (omnidirectionalResult == null) {
            return normalResult;
        }
        if (normalResult == null) {
            return omnidirectionalResult;
        }
        double distance1 = Geometry2.distanceSquared(ctx.startPoint, omnidirectionalResult.getWorld());
        double distance2 = Geometry2.distanceSquared(ctx.startPoint, normalResult.getWorld());
        return distance1 < distance2 ? omnidirectionalResult : normalResult;
    }

    public synchronized void setRenderList(List<AppConfig> layers, boolean multi) {
        // In multi mode the list is applied before the overlay group is detached; otherwise the
        // group is attached before the list is applied.
        multiRender = multi;
        if (multi) {
            applyRenderList(layers, true);
            setGroupAttached(false);
            return;
        }
        setGroupAttached(true);
        applyRenderList(layers, false);
    }

    private synchronized void setGroupAttached(boolean attached) {
        // No group when there is no overlay. An attached group is added to the scene root only
        // when it has no parent, since Java3D refuses a node with two parents.
        BranchGroup group = CollectionUtil.mapOr(overlay, layerOverlay -> layerOverlay.group, null);
        if (group == null) {
            return;
        }
        if (attached) {
            if (group.getParent() != null)
                return;
            BranchGroup scene = this.scene.getRoot();
            scene.addChild(group);
        } else {
            group.detach();
        }
    }

    public Element2 getCurrentLocator() {
        return currentLocator;
    }

    public Element2 getDocument() {
        return currentLocator;
    }

    public void setDocument(Element2 document) {
        // Null clears the panel; otherwise the locator is loaded unforced, so an unchanged locator
        // is not reloaded.
        if (document == null) {
            clearLocator();
        } else {
            setLocator(document, null, null, false, null, null, null, false);
        }
    }

    public static PovPanel getDefaultDocument() {
        // Same result as getActive.
        return getActive();
    }

    public boolean isActive() {
        return activeInstance == this;
    }

    public void setActive(boolean active) {
        // Deactivating clears the shared reference only when this panel holds it.
        if (active) {
            activeInstance = this;
        } else if (activeInstance == this) {
            activeInstance = null;
        }
    }

    public ConvertRequest getConvertRequest() {
        return convertRequest;
    }

    /** How the panel's images are displayed: the colour mode of the current view. */
    public ColorModeProvider getDisplay() {
        return ColorModeProvider.getInstance();
    }

    public ConvertRequest getRequest() {
        return convertRequest;
    }

    public void setRequest(ConvertRequest request) {
        // Not forced, so an equal request is ignored.
        setConvertRequest(request, false, false);
    }

    public void stepBack() {
        step(-1);
    }

    public void stepForward() {
        step(1);
    }

    public String[] getBackSteps() {
        return getBackHistory();
    }

    public String[] getForwardSteps() {
        return getForwardHistory();
    }

    public ZoomPanel zoomPanel() {
        return getZoomPanel();
    }

    public void setPanelIndex(int index) {
        panelIndex = index;
    }

    public void setLabel(String text, boolean redraw) {
        // A redraw is scheduled only when asked for.
        label = text;
        if (redraw) {
            scheduleRedraw();
        }
    }

    @Override
    public boolean onRenderFinished() {
    	// Rendering is marked finished and a redraw scheduled before memory is checked and the
    	// finished event is fired.
    	renderState().rendering = false;
        scheduleRedraw();
        long fm = Runtime.getRuntime().freeMemory();
        long mm = Runtime.getRuntime().maxMemory();
        if (Runtime.getRuntime().maxMemory() > 0.8D * mm) {
            // Garbage collection is requested when free memory in the current heap is below 30% of
            // the maximum heap: with 1000 MB maximum and 200 MB free, 200 < 300.
            if (fm < 0.3D * Runtime.getRuntime().maxMemory()) {
                System.gc();
            }
        }
        // Busy follows the overlay, and is false when there is none.
        setBusy(overlay != null ? overlay.isBusy() : false);
        fireEvent(EventType2.EVT_TYPE_FINISHED);
        return true;
    }

    private void updateCameraTarget() {
        // The zoom panel's selection and site are updated only when the selected entry changes by
        // identity, but the locator is redrawn in it on every call.
        ZoomPanel zm = zoomPanel();
        if ((AppContext2.current() == null) || (zm == null)) {
            return;
        }
        DataEvent2 node = getCurrentPlace();
        ChangeNotice nt = node != null ? node.getEntry() : null;
        boolean changed = zm.getSelection() != nt;
        if (changed) {
            zm.setSelection(nt);
        }
        if (changed) {
            zm.applyNodeToSite(nt);
        }
        if (getCurrentLocator() != null) {
            zm.drawScaled(getCurrentLocator().getPosition(), getCurrentLocator().getLayer(), 3.0F, 10.0F);
        }
    }

    @Nullable2
    private DataEvent2 getCurrentPlace() {
        return CollectionUtil.mapOr(currentLocator, Element2::getNode, null);
    }

    public synchronized void handleLocatorPair(Element2 nA, Element2 nB) {
        // The arguments do not affect the result: the layer is reloaded only when the panel is
        // prepared and allowed, and failures are logged with the panel's description.
        if (!isPrepared()) {
            return;
        }
        if (!isAllowed()) {
            return;
        }
        try {
            reloadLayer((Material3) null);
        } catch (Exception e) {
            Log.logger.error(strings[36] + describe());
            Log.logger.error(Log.stackTrace(e));
        }
    }

    public double distanceFromMouse(@NonNull Element2 nd) {
        // Component.getMousePosition returns null when the pointer is outside the component, so
        // this needs the pointer over the panel.
        Point m = new Point(getMousePosition());
        return nd.measure(renderContext().pickPoint(m.x, m.y, nd.getLayer()));
    }

    @Override
    protected void moveCameraTo(Point3dExt worldPosition, ActiveTarget obj, boolean fromImage) {
        // The superclass always receives no target and false; the target is set afterwards only
        // for moves started from an image.
        super.moveCameraTo(worldPosition, null, false);
        if (fromImage)
            setTarget(obj);
    }

    @Override
    protected boolean handleDrop(DropTargetDropEvent dtde) {
        Transferable tr = dtde.getTransferable();

        NodeTransferable item;
        try
        {
            item = (NodeTransferable)tr.getTransferData(NodeTransferable.FLAVOR);
        } catch (Exception ex) {
            Log.logger.debug(Log.stackTrace(ex));
            return false;
        }
        if (!item.isNodeReady()) {
            return false;
        }
        AppContext2 app = AppContext2.current();
        if (app == null) {
            return false;
        }
        ExpandableNode node = item.getNode();
        if ((node instanceof DataEvent2)) {
            // On a panel of another view type the node is accepted but ignored.
            if (getViewType() != Attachment2.POV)
                return true;
            Shape2 shape = ((DataEvent2)node).getShape();
            PropertyMap params = new PropertyMap();
            params.put(strings[66], this);
            params.put(strings[58], shape);
            params.put(strings[39], shape.getLocator());
            params.put(strings[69], (Object)null);
            params.put(strings[44], (Object)null);
            params.put(strings[16], Boolean.valueOf(AppContext2.allowOverride));
            // The switch is dispatched only when the before action returns true; the drop counts
            // as handled either way.
            if ((Boolean)app.dispatch(ActionType.BEFORE_SET_POV_PANEL, params)) {
                app.dispatch(ActionType.SET_POV_PANEL, params);
            }
            return true;
        }
        if (!(node instanceof Layer3))
            return true;
        Layer3 nt = (Layer3)node;
        nt.render(this);
        return true;
    }

    @Override
    protected boolean onFileDrop(DropTargetDropEvent dtde, List<File> files, @NonNull ActionResult transition)
    {
        FileNameExtensionFilter imageFilter = new FileNameExtensionFilter(strings[25], new String[] { strings[30], strings[1], strings[57], strings[60], strings[26] });

        Material3 layer = Registry2.getCurrent();

        ImageCollection images = new ImageCollection(currentContext(), layer);
        MapFeature target = EventScheduler.pickGeometry(dtde.getLocation().x, dtde.getLocation().y, images, currentContext(), scene, true, false, renderContext().getZoom(), true);

        String name = "";
        Element2 container = getElement();

        images.setDate(new Date());
        Iterator iterator = files.iterator();
        while (iterator.hasNext()) {
            File file = (File)iterator.next();
            if (imageFilter.accept(file)) {
                if (name.equals("")) {
                    name = FilenameUtils.getBaseName(file.getName());
                }
                images.addFile(file.toPath(), false, true);
            }
        }
        images.setName(name, false);

        // The picked point is converted into the collection's local space before it is placed in
        // the current element.
        images.setPosition(AppConfig.toLocal(target.getPosition(), images.getConfig()), container, true);

        Layer2 group = Registry2.open(true).getActiveGroup();

        layer.getCommands().add(images, group, new ExportOptions2(false, true, false), true, -1, null);

        // The group is notified after the collection has been added to it.
        group.getNotifier().fire(ChangeType.GROUP_MODIFIED, group, false);
        return true;
    }

    @Override
    public void onResetView() {
        resetOverlay();
        setTargetPoint(new Vector3dExt(0.0D, 0.0D, 1.0D));
    }

    public void setTargetPoint(Vector3dExt point) {
        // The target is the camera position plus the offset: position (2, 1, 5) and offset (0, 0,
        // 1) give (2, 1, 6).
        Point3dExt orig = new Point3dExt();
        renderContext().readView(null, orig, null, null);
        moveCameraTo(Geometry2.combine(orig, point), null, false);
    }

    @Override
    protected List<ViewAction> getToolbarActions() {
        List<ViewAction> buttons = new ArrayList<>();
        buttons.add(ViewAction.ZOOM);
        buttons.add(ViewAction.RESET_VIEW);
        buttons.add(ViewAction.SEPARATOR);
        buttons.add(ViewAction.DISPLAY_STATIONS);
        buttons.add(ViewAction.FOREIGN_STATIONS);
        buttons.add(ViewAction.LOCALIZE_ON_2D);
        // Screenshot and locator switching buttons are offered only on platforms without touch
        // screen support.
        if (!FeatureFlags2.TOUCH_SCREEN.isSupported()) {
            buttons.add(ViewAction.SCREENSHOT);
            buttons.add(ViewAction.SWITCH_STATIONS);
        }
        return buttons;
    }

    @Override
    public void onLayout() {
    	// The render context's content is set to its own camera.
    	renderContext().setContent(renderContext().getCamera());
    }

    public void disposeOverlay() {
        if (overlay != null)
            overlay.clear();
    }

    @Override
    public void onEvent(ErrorEvent ev) {
        if (!(ev instanceof Bundle)) {
            return;
        }
        PropertyMap params = ((Bundle)ev).getPayload();
        if (params == null)
            return;
        Cursor3D cursor = (Cursor3D)params.get(strings[72]);
        scene.setCursor(cursor);
    }

	/**
	 * Gives code in this package the cursor registry of the given panel.
	 */
	static CursorRegistry getView(PovPanel his) {
		return his.cursorRegistry;
	}
}
