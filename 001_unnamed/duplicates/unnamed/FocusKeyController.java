/*
 * Routes key and window events to the application's views and tools, and runs geometry actions on
 * the active document. The constructor registers a key dispatcher adapter built around this
 * controller. The editor and toggle methods find a target view and forward one call to it.
 * initPanels builds two static panels, shared by every instance, and registers them as tabs. The
 * action methods gather points or entities from the active document, turn them into task lists,
 * then start a background task or insert new shapes, logging through the message table.
 */
package unnamed;

import java.awt.KeyboardFocusManager;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import geometry.Point3dExt;
import geometry.Vector3Ext;
import javafx.util.Pair;

public class FocusKeyController {

    /**
     * Application context that supplies registered dockables, actions and the progress panel; set
     * once by the constructor.
     */
    AppContext4 owner = null;
    private Flags2 listener = null;
    public static final int KEY_CODE_A = 87;
    public static final int KEY_CODE_B = 81;
    /**
     * Static, so every controller shares one pair of panels, created by the first initPanels call
     * after class loading.
     */
    static PrimaryPanel primaryPanel = null;
    static HistogramPanel secondaryPanel = null;
    /**
     * Filled once by the static initializer; entries 0 to 12 are used across the class as log text
     * and tab names.
     */
    private static final String[] messages;
    static {
        // Decodes the message table from two length-prefixed, XOR-masked blocks.
        String[] decoded = new String[13];
        int cursor = 0;
        String encoded = "";
        int modeFlag = -1;
        int blockSize = encoded.length();
        // Length of the next chunk; after each chunk it is reread from the character that follows,
        // so the block is a run of length-prefixed pieces.
        char keyBase = 28;
        int offset = -1;
        int innerKey = 47;
        while (true) {
            offset += 1;
            String chunk = encoded.substring(offset, offset + keyBase);
            char[] chars = chunk.toCharArray();
            int i = 0;
            do {
                int rotation;
                // Each character is XORed with innerKey combined with one of seven values picked
                // by its position modulo 7; position 8, for example, uses the value for case 1.
                switch (i % 7) {
                    case 0:
                        rotation = 120;
                        break;
                    case 1:
                        rotation = 81;
                        break;
                    case 2:
                        rotation = 42;
                        break;
                    case 3:
                        rotation = 63;
                        break;
                    case 4:
                        rotation = 89;
                        break;
                    case 5:
                        rotation = 23;
                        break;
                    default:
                        rotation = 28;
                        break;
                }
                chars[i] ^= innerKey ^ rotation;
                i++;
            } while (i < chars.length);
            String result = new String(chars).intern();
            decoded[cursor++] = result;
            offset += keyBase;
            // Past the end of the first block, the loop switches to the second block with its own
            // chunk length and key; reaching the end of the second block (modeFlag 0) ends the
            // loop.
            if (offset < blockSize) {
                keyBase = encoded.charAt(offset);
            } else if (modeFlag == 0) {
                break;
            } else {
                encoded = "";
                modeFlag = 0;
                blockSize = encoded.length();
                keyBase = 45;
                offset = -1;
                innerKey = 113;
            }
        }
        messages = decoded;
        // Left null here so that initPanels creates the panels on its first call.
        primaryPanel = null;
        secondaryPanel = null;
    }

    /**
     * The dispatcher is registered during construction, so the adapter is in place as soon as the
     * controller exists.
     */
    public FocusKeyController(AppContext4 main) {

        owner = main;
        installKeyDispatcher();
    }

    private void installKeyDispatcher() {
        try {
            KeyboardFocusManager.getCurrentKeyboardFocusManager()
                    .addKeyEventDispatcher(new KeyEventDispatcherAdapter(this));
        } catch (Exception e) {
            // A failure is only logged; the controller is still constructed, just without the
            // dispatcher.
            Log.Logs.error(messages[2] + Log.format(e));
        }
    }

    /**
     * Uses the owner's active view when the owner is an AppContext5, otherwise the active
     * PovWindow; if neither yields a view nothing happens, else the view gets undo().
     */
    final void closeActiveEditor() {

        AppContext context = owner instanceof AppContext5 app5 ? app5.getActiveView() : null;
        if (context == null) {
            context = PovWindow.findActive();
        }
        if (context != null) {
            context.undo();
        }
    }

    /**
     * Panel creation and tab registration happen only while the static fields are null; enabling
     * the panels and adding a new window listener happen on every call, so each call adds one more
     * listener.
     */
    final synchronized void initPanels() {

        if (primaryPanel == null) {
            primaryPanel = new PrimaryPanel();
            registerPanel(primaryPanel.getOptions(), messages[9]);
        }
        if (secondaryPanel == null) {
            secondaryPanel = new HistogramPanel();
            registerPanel(secondaryPanel.createSettings(), messages[3]);
        }

        primaryPanel.setEnabled(true);
        secondaryPanel.setBalanceEnabled(true);
        TabbedFrameWindowListener.getInstance().addWindowListener(
                new ClosedWindowListener(this));
    }

    private void registerPanel(final ToolContext2[] options, String name) {

        TabbedFrameWindowListener.addTabs(name, options);
    }

    /**
     * Finds the target in the same way as closeActiveEditor, then refreshes it.
     */
    final void refreshActiveEditor() {
        AppContext context = owner instanceof AppContext5 app5 ? app5.getActiveView() : null;
        if (context == null) {
            context = PovWindow.findActive();
        }
        if (context != null) {
            context.refresh();
        }
    }

    /**
     * Any non-null argument must be an AppContext, or the cast throws ClassCastException.
     */
    public void logInfo(Object o) {
        if (o == null) {
            return;
        }
        Log.Logs.info(((AppContext) o).getTitle());
    }

    /**
     * Only WalkView instances are affected; any other context, including null, is ignored.
     */
    public void finishEditing(AppContext l) {
        if (!(l instanceof WalkView)) {
            return;
        }
        ((WalkView) l).toggleMode();
    }

    /**
     * Dockables are matched by identity of their view (==, not equals), and every dockable whose
     * view is src is toggled; sources that are not PovWindow are ignored.
     */
    public void togglePov(Object src) {
        if (src == null) {
            return;
        }
        if (src instanceof PovWindow) {
            ViewDockable2[] views = owner.getRegistered(ViewDockable2.class).toArray(new ViewDockable2[0]);
            if (views == null) {
                return;
            }
            ViewDockable2 match = null;
            for (int i = 0; i < views.length; i++) {
                if (views[i].getView() == src) {
                    match = views[i];
                    match.togglePov();
                }
            }
        }
    }

    /**
     * Same lookup as togglePov; toggles color mode on each match.
     */
    public void reapplyColorMode(Object src) {
        if (src == null) {
            return;
        }
        if (src instanceof PovWindow) {
            ViewDockable2[] views = owner.getRegistered(ViewDockable2.class).toArray(new ViewDockable2[0]);
            if (views == null) {
                return;
            }
            ViewDockable2 match = null;
            for (int i = 0; i < views.length; i++) {
                if (views[i].getView() == src) {
                    match = views[i];
                    match.toggleColorMode();
                }
            }
        }
    }

    /**
     * Same lookup as togglePov; toggles the locked state on each match.
     */
    public void toggleLocked(Object src) {
        if (src == null) {
            return;
        }
        if (src instanceof PovWindow) {
            ViewDockable2[] views = owner.getRegistered(ViewDockable2.class).toArray(new ViewDockable2[0]);
            if (views == null) {
                return;
            }
            ViewDockable2 match = null;
            for (int i = 0; i < views.length; i++) {
                if (views[i].getView() == src) {
                    match = views[i];
                    match.toggleLocked();

                }
            }
        }
    }

    /**
     * Same lookup as togglePov; toggles visibility on each match.
     */
    public void toggleShown(Object src) {
        if (src == null) {
            return;
        }
        if (src instanceof PovWindow) {
            ViewDockable2[] views = owner.getRegistered(ViewDockable2.class).toArray(new ViewDockable2[0]);
            if (views == null) {
                return;
            }
            ViewDockable2 match = null;
            for (int i = 0; i < views.length; i++) {
                if (views[i].getView() == src) {
                    match = views[i];
                    match.toggleShown();
                }
            }
        }
    }

    /**
     * Deletes clustered candidate entities, connects the remaining Entity3 items into arc joints,
     * and inserts one shape per joint under a newly created folder in the active document.
     */
    public void createArcJointGroup() {
        boolean shapesOnly = true;
        boolean targetFirstPath = false;
        double gapMax = 0.5;
        double gapMin = 0.05;
        double simplify = 0.1;
        double clusterRad = 0.8;
        double snap = Tolerances.CLEARANCE;

        Diagnostics[] selectedDiagnostics = AppContext5.getSelected();
        Geometry2 document = SelectionManager.getActiveDocument();
        CellRef cellRef = document.getCellRef();
        FileIndex fileIndex = document.getFileIndex();
        FileNode rootNode = document.getRoot();
        List<Entity3> entities = new ArrayList<>();
        rootNode.forEachEntity(entity -> {
            if (entity instanceof Entity3) entities.add((Entity3) entity);
        });
        // With no Entity3 in the tree there is nothing to cluster, so the method returns before
        // deleting anything.
        if (CollectionUtil.isEmpty(entities)) return;

        List<Entity3> clusters = Entity3.selectCandidates(entities, clusterRad);
        // Candidates found within clusterRad 0.8 are removed through the owner's action system
        // before any joints are built.
        owner.runAction(ActionTypes.DELETE_ITEMS, clusters);

        // Collected again because the deletion changed the tree; the earlier list may still hold
        // removed entities.
        entities.clear();
        rootNode.forEachEntity(entity -> {
            if (entity instanceof Entity3) entities.add((Entity3) entity);
        });
        List<ArcJoint> champions = ArcJoint.connectNodes(entities, snap, Tolerances.MAX_GAP, Tolerances.MIN_GAP, gapMax, shapesOnly, 1.0);
        if (CollectionUtil.isEmpty(champions)) return;

        AppState state = SelectionManager.findActivePoint(true).getContextData();
        state.getRoot().invalidate();
        // One Date is shared by the folder and every new entity, so the whole group carries a
        // single timestamp.
        Date date = new Date();
        FileNode folder = new FileNode(owner);
        folder.setProperty(new StringType(messages[7]), false);
        folder.setDate(date);
        folder.setModified(date, false);
        // Inserting the folder returns the state under which the new shapes are placed.
        AppState newState = cellRef.insert(folder, state, true);
        int inserted = 0;
        for (ArcJoint champion : champions) {
            Entity2 newEntity = null;
            // A joint whose shape creation throws is logged with its labels; newEntity stays null
            // and the continue below skips it.
            try { newEntity = champion.createShape(shapesOnly, owner, document, targetFirstPath, false); }
            catch (Exception e) {
                Log.Logs.error(new StringBuilder(messages[11]).append(champion.getLabel())
                        .append(messages[1]).append(champion.label).append("").toString());
            }
            if (newEntity == null) continue;
            if (newEntity.getGeometry() != null) newEntity.getGeometry().init();
            newEntity.setName(champion.getLabel(), false);
            newEntity.setDate(date);
            newEntity.setModified(date);
            cellRef.insert(newEntity, newState, new Layout(true, true, false), true, -1, null);
            inserted++;
        }

        // The event fires only when at least one shape went in; for example, 3 joints with 1
        // failure fire it once, after 2 inserts.
        if (inserted != 0) {
            newState.getEvents().fire(ChangeType.GROUP_ADDED, newState, false);
        }

    }

    /**
     * Sorts the state's Entity3 items into pattern buckets, pairs each bucketed item with nearby
     * shapes of the same index from stateItems, and only logs the result; the document is not
     * changed.
     */
    public void assignItemsToGroups(AppState state, Map<Integer, List<Entity3>> stateItems, String[] marks, geometry.Shape2[] patterns, double clusterRad) {

        FileNode rootNode = state.getRoot().getFileNode();
        List<Entity3> entities = new ArrayList<>();
        Diagnostics[] selectedDiagnostics = AppContext5.getSelected();
        rootNode.forEachEntity(entity -> {
            if (entity instanceof Entity3) entities.add((Entity3) entity);
        });

        Map<Integer, List<Entity3>> byType = new HashMap<>();
        // Threshold handed to matchesShape: the cosine of 0.349 radians, about 0.94.
        double maxAlignment = Math.cos(0.3490658503988659);
        for (Entity3 entity : entities) {
            for (int ti = 0; ti < patterns.length; ti++) {
                // The last pattern is never tested, so it takes every entity the earlier ones
                // rejected; with three patterns, an entity failing 0 and 1 lands in bucket 2.
                if (ti != patterns.length - 1 && !VectorMath.matchesShape(entity.getPoint(0, false), patterns[ti], maxAlignment, true)) continue;
                List<Entity3> list = byType.get(ti);
                if (list == null) { list = new ArrayList<>(); byType.put(ti, list); }
                list.add(entity);
                // Breaking keeps each entity in one bucket only, the first that accepts it.
                break;
            }
        }

        // Indices 0 to 2 are read whatever patterns.length is, so stateItems needs a list for each
        // of the three.
        for (int ti = 0; ti < 3; ti++) {
            List<Entity3> unassigned = byType.getOrDefault(ti, new ArrayList<>());
            List<Entity3> shapes = stateItems.get(ti);
            // Marks shapes already claimed; a shape goes to the first item in iteration order
            // whose bounds, expanded by clusterRad, intersect it.
            boolean[] assigned = new boolean[shapes.size()];
            Map<Entity3, List<Entity3>> map = new HashMap<>();
            List<Entity3> overlapping = new ArrayList<>();

            for (Entity3 item1 : unassigned) {
                List<Entity3> inner = new ArrayList<>();
                map.put(item1, inner);
                for (int oi = 0; oi < shapes.size(); oi++) {
                    if (assigned[oi]) continue;
                    Entity3 item2 = shapes.get(oi);
                    if (item1.getBounds().expand(clusterRad).intersects(item2.getBounds())) {
                        inner.add(item2);
                        assigned[oi] = true;
                    }
                }
            }

            // Shapes that no item claimed are gathered here and only counted in the log.
            for (int oi = 0; oi < shapes.size(); oi++) {
                if (!assigned[oi]) overlapping.add(shapes.get(oi));
            }

            Log.Logs.debug(new StringBuilder(String.valueOf(marks[ti])).append(messages[6]).toString());
            // HashMap iteration, so the order of the per-item log lines is not fixed.
            for (Map.Entry<Entity3, List<Entity3>> e : map.entrySet()) {
                Entity3 item1 = e.getKey();
                List<Entity3> inner = e.getValue();
                Log.Logs.debug(new StringBuilder(messages[4]).append(item1.getBounds())
                        .append(messages[10]).append(inner != null ? inner.size() : 0)
                        .append(messages[0]).toString());
            }

            Log.Logs.debug(new StringBuilder(messages[5])
                    .append(overlapping != null ? overlapping.size() : 0).toString());
        }

    }

    /**
     * Builds anchor/offset tasks from the document's path store or from items of kind 3201, then
     * starts an ExportTask3 in SINGLE cluster mode; selectedOnly is fixed true, so only the store
     * branch runs.
     */
    public void executeSelectionTask(boolean filter) {
        boolean modeA = true;
        boolean modeB = true;
        boolean modeC = false;
        boolean modeD = false;
        boolean modeE = true;
        boolean modeF = true;
        float diameter = 0.03F;
        boolean selectedOnly = true;
        boolean childrenOnly = false;

        Diagnostics[] selectedDiagnostics = AppContext5.getSelected();
        Geometry2 document = SelectionManager.getActiveDocument();
        CellRef cellRef = document.getCellRef();
        FileIndex fileIndex = document.getFileIndex();
        Locator2 locatorIndex = document.getLocatorIndex();
        List<Holder<Point3dExt, Vector3Ext, Geometry2>> tasks = new ArrayList<>();
        List<SceneElement> rests = new ArrayList<>();

        if (selectedOnly) {
            AbstractStore store = document.getStore("");
            // Each step sets invalid when its input is missing, and later steps yield null instead
            // of dereferencing it, so this one flag decides whether the chain succeeded.
            boolean invalid = false;
            if (invalid || !(store instanceof PathRegistry)) invalid = true;
            PathRegistry registry = invalid ? null : (PathRegistry) store;
            Palette2 cursor = invalid ? null : registry.createCursor();
            if (invalid || cursor == null) invalid = true;
            DataNode2 model = invalid ? null : cursor.getRootNode();
            List<PositionedColor> points = invalid ? null : model.stream(1, true).map(SimplePositionedColor::new).collect(Collectors.toList());
            if (invalid || points == null) invalid = true;

            // Keeps only points for which matchesLong(SINGLE ordinal) is true.
            if (filter && !invalid) {
                List<PositionedColor> subset = new ArrayList<>();
                Iterator<PositionedColor> iterator = points.iterator();
                while (iterator.hasNext()) {
                    PositionedColor item = iterator.next();
                    if (item.matchesLong(ClusterMode.SINGLE.ordinal())) subset.add(item);
                }
                points = subset;
            }

            // The filter above is itself guarded by !invalid, so a failed chain reaches this error
            // without touching null points.
            if (invalid) {
                Log.Logs.error(messages[12]);
                return;
            }

            // When enabled, the root's own points are replaced by the points of its DataNode2
            // children.
            if (childrenOnly) {
                List<PositionedColor> chosen = new ArrayList<>();
                model.forEachNode(child -> {
                    if (child instanceof DataNode2) {
                        List<SimplePositionedColor> list = ((DataNode2) child).stream(1, true)
                                .map(SimplePositionedColor::new).collect(Collectors.toList());
                        if (!CollectionUtil.isEmpty(list)) chosen.addAll(list);
                    }
                });
                points = chosen;
            }

            for (PositionedColor item : points) {
                Entity match2 = locatorIndex.findByLayer(item.getLayer());
                Point3dExt anchor = App.transform(item.getPosition(), document, document);
                Vector3Ext offset = null;
                // Offset is computed from the position of the entity on the same layer; it stays
                // null when no such entity exists.
                if (match2 != null) {
                    offset = VectorMath.subtract(anchor, match2.getPosition());
                }
                tasks.add(new Holder<>(anchor, offset, document));
            }
        } else {
            List<Entity2> matches = document.getCellRef().getByKind(3201);
            if (matches != null) {
                for (Entity2 match : matches) {
                    Entity anchorHost = document.getLocatorIndex().findByLayer(match.getLayer());
                    // Items of this kind are cast to ItemImpl; the 2D position becomes an anchor
                    // at z = 0.
                    java.awt.geom.Point2D placed = ((ItemImpl) match).getPosition();
                    Point3dExt anchor = new Point3dExt(placed.getX(), placed.getY(), 0.0);
                    Vector3Ext offset = null;
                    if (anchorHost != null) {
                        // The host's position is transformed from the item's document into the
                        // active one before subtracting.
                        offset = VectorMath.subtract(anchor, App.transform(anchorHost.getPosition(), match.getDocument(), document));
                    }
                    tasks.add(new Holder<>(anchor, offset, document));
                }
            }
        }

        // With no tasks nothing is exported; the error is logged and no task is started.
        if (CollectionUtil.isEmpty(tasks)) {
            Log.Logs.error(messages[8]);
            return;
        }

        new ExportTask3(document, tasks, rests, filter, ClusterMode.SINGLE.ordinal(),
                modeA, modeB, modeC, modeD, modeE, modeF, owner.getProgressPanel()).execute();
    }

    /**
     * Picks its source as executeSelectionTask does, but tasks are (float point, document) pairs
     * without offsets, and the BatchTask runs in MULTI mode; filter is passed on, not applied to
     * the points.
     */
    public void executeSecondaryTask(boolean filter) {
        boolean modeA = true;
        boolean modeB = true;
        boolean modeC = true;
        boolean modeD = true;
        boolean selectedOnly = true;
        boolean childrenOnly = true;

        Geometry2 document = SelectionManager.getActiveDocument();
        Diagnostics[] selectedDiagnostics = AppContext5.getSelected();
        CellRef cellRef = document.getCellRef();
        FileIndex fileIndex = document.getFileIndex();
        List<SceneElement> rests = new ArrayList<>();
        List tasks = new ArrayList<>();

        if (selectedOnly) {
            AbstractStore store = document.getStore("");
            boolean invalid = false;
            if (invalid || !(store instanceof PathRegistry)) invalid = true;
            PathRegistry registry = invalid ? null : (PathRegistry) store;
            Palette2 cursor = invalid ? null : registry.createCursor();
            if (invalid || cursor == null) invalid = true;
            DataNode2 model = invalid ? null : cursor.getRootNode();
            List<PositionedColor> points = invalid ? null : model.stream(1, true).map(SimplePositionedColor::new).collect(Collectors.toList());
            if (invalid || points == null) invalid = true;

            if (invalid) {
                Log.Logs.error(messages[8]);
                return;
            }

            // Here child points are appended to the root's points, not swapped in for them.
            if (childrenOnly) {
                model.forEachNode(child -> {
                    if (child instanceof DataNode2) {
                        List<SimplePositionedColor> list = ((DataNode2) child).stream(1, true)
                                .map(SimplePositionedColor::new).collect(Collectors.toList());
                        if (!CollectionUtil.isEmpty(list)) points.addAll(list);
                    }
                });
            }

            for (PositionedColor item : points) {
                Point3dExt p = item.getPosition();
                // Coordinates are narrowed from double to float, keeping only about seven
                // significant digits.
                tasks.add(new Pair<>(new geometry.Point3((float) p.x, (float) p.y, (float) p.z), document));
            }
        } else {
            List<Entity2> matches = document.getCellRef().getByKind(3201);
            if (matches != null) {
                for (Entity2 match : matches) {
                    java.awt.geom.Point2D placed = ((ItemImpl) match).getPosition();
                    tasks.add(new Pair<>(new geometry.Point3((float) placed.getX(), (float) placed.getY(), 0f), document));
                }
            }
        }

        if (CollectionUtil.isEmpty(tasks)) {
            Log.Logs.error(messages[8]);
            return;
        }

        BatchTask batchTask = new BatchTask(document, tasks, rests, filter, ClusterMode.MULTI.ordinal(), modeA, modeB, modeC, modeD, owner.getProgressPanel());
        batchTask.execute();
    }
}
