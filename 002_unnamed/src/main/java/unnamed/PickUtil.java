/*
 * Resolves what a click at window coordinates hits in a 3D view and packages the answer as a
 * MapFeature. pickTarget first asks the view's Listenable for a primary surface pick. It then
 * gathers candidates from collectPickItems, which runs an optional findHits pass plus a Java 3D
 * PickCanvas pick filtered through PickFilter. The candidates are sorted by distance from the pick
 * center and walked to choose a hit item, a positioned non-Shape2 Item5 and an info shape.
 * createPickResult turns each candidate into a per-item MapFeature, and the final position weighs
 * the chosen item against the surface hit.
 */
package unnamed;

import geometry.Matrix4dExt;
import geometry.Point3dExt;
import geometry.Vector3dExt;

import annotations.NonNull;
import annotations.Nullable2;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.Predicate;

import lombok.SneakyThrows;

import org.jogamp.java3d.Node;
import org.jogamp.java3d.utils.picking.PickCanvas;
import org.jogamp.java3d.utils.picking.PickResult;

public class PickUtil {

    public static final boolean ENABLED = true;

    /**
     * Set to true as the last step of static initialisation; collectPickItems runs its findHits
     * pass only while it is true.
     */
    private static boolean initialized;

    public static final double MAX_DISTANCE = 10000;

    public static final double DEFAULT_STEP = 0.1;

    public static final float SMALL_TOLERANCE = 0.02f;

    public static final double LARGE_FACTOR = 0.2;

    public static final double MIN_WEIGHT = 0.1;

    private static final boolean DEBUG_TRACE = false;

    public static final double EPSILON = 0.005;

    public static double defaultTolerance;

    public static final int EXTRA_LAYERS = 2;

    public static final double SCALE_MARGIN = 0.05;

    public static final int PRIORITY_ITEM = 1;
    public static final int PRIORITY_NODE = 2;

    /**
     * Sampler whose scope wraps the Listenable's primary pick in pickTarget; it is created in the
     * static block with a name taken from messages[4].
     */
    private static final Sampler primaryLock;

    /**
     * Sampler whose scope wraps the PickCanvas pick in collectPickItems; it is created in the
     * static block with a name taken from messages[5].
     */
    private static final Sampler secondaryLock;

    /**
     * Log and sampler-name fragments, filled by the static block and looked up by fixed index
     * throughout the class.
     */
    private static final String[] messages;

    public static final double TOLERANCE_LIMIT = 0.005;

    public static final int MAX_RESULTS = 10;

    public static double defaultSpacing;

    public static final int PRIORITY_SURFACE = 3;

    /**
     * Moves the PickCanvas shape to the window point and returns every hit sorted by distance. Any
     * exception from pickAllSorted is swallowed and the method then returns null, so callers must
     * handle a null array. In debug mode a non-empty result logs its count and the elapsed
     * milliseconds.
     */
    public static PickResult[] pickAtPoint(final int wx, final int wy, final PickCanvas pc) {
        PickResult[] pr = null;
        final long start = System.currentTimeMillis();
        pc.setShapeLocation(wx, wy);
        try {
            pr = pc.pickAllSorted();
        } catch (final Exception e) {
        }
        if (Listenable.debugEnabled) {
            final int size = pr != null ? pr.length : 0;
            if (size > 0) {
                Log.logger.debug(new StringBuilder(messages[3]).append(size).append(messages[12]).append(System.currentTimeMillis() - start).append(messages[9]).toString());
            }
        }
        return pr;
    }

    /**
     * Returns a MapFeature that is never null; with no RenderContext it comes back empty. The
     * primary surface hit supplies a reference distance, and candidates are then tested nearest
     * first. When pickAtLocatable is false the result is returned right after the scan. Otherwise
     * the final position is settled between the hit item, an offset position and the surface
     * point. pickKey lets the active target itself be picked, and peb lets interactive items
     * adjust their position through apply.
     */
    @NonNull
    @SneakyThrows
    public static MapFeature pickTarget(final int wx, final int wy, final RenderContext pi0, @Nullable2 final ActiveTarget am1, final boolean pickAtLocatable, final boolean pickKey, final boolean peb, final double scale, double tolerance, RecordFilter fi, final boolean pef) {

        final Counter2[] counters = PickContext.getRegistry();

        final long started = System.currentTimeMillis();

        final MapFeature rd = new MapFeature(pi0);

        if (pi0 == null) {
            return rd;
        }

        final Listenable mb = pi0.getListenable();
        final RenderItem ri = mb != null ? mb.getRenderItem() : null;
        // rd.enabled later admits every candidate in the scan and stops the surface point from
        // replacing an item hit.
        rd.enabled = (ri != null) && ri.bounds.enabled;

        // gy is the pick center; every distance below is measured from it, and it also sets the
        // sort order of the candidates.
        final Point3dExt gy = pi0.pickCenter(null);

        final Vector3dExt et = new Vector3dExt();
        final Point3dExt dt = new Point3dExt();
        final Vector3dExt dt2 = new Vector3dExt();
        pi0.getViewOrientation(et, dt, dt2, null);

        final Vector3dExt pvector = new Vector3dExt(et);

        final MigrationContext srcContext = pi0.getMigrationContext();

        // With an active target, its span, size and flags at this point are stored in rd.style. In
        // debug mode the outcome is logged, with an extra line when the style is invalid and the
        // registry is non-null.
        if (am1 != null) {
            final int spanx = am1.spanX(wx, wy, pi0, gy, tolerance);
            final int spany = am1.spanY(wx, wy, pi0, gy, tolerance);
            final int size = am1.sizeOf(wx, wy, pi0, gy, tolerance);
            final int flags = am1.flagsOf(wx, wy, srcContext, pi0, gy, pvector, tolerance);
            rd.style.setSize(size);
            rd.style.setSpanY(spany);
            rd.style.setSpanX(spanx);
            rd.style.setFlags(flags);
            rd.style.setContext(pi0);
            if (Listenable.debugEnabled) {
                if (rd.style.isInvalid()) {
                    Log.logger.error(new StringBuilder("").append(wx).append(messages[2]).append(wy).append(messages[7]).append(messages[0]).append(rd.style.toString()).toString());
                    if (counters != null) {
                        Log.logger.error(new StringBuilder("").append(wx).append(messages[1]).append(wy).append(messages[8]).toString());
                    }
                } else {
                    Log.logger.error(new StringBuilder("").append(wx).append(messages[1]).append(wy).append(messages[8]).toString());
                }
            }
        }      // Pick the primary PickContext of interest

        PickContext g9 = null;

        if (mb != null) {
            long started3 = System.currentTimeMillis();

            // The pick runs inside a primaryLock scope that try-with-resources closes even if pick
            // throws; a pick taking more than 200 ms is logged as an error.
            try (Scope scope = primaryLock.startScope()) {
                g9 = mb.pick(wx, wy, fi, pef, false, 0, true);
            }

            final long elapsed = System.currentTimeMillis() - started3;
            if (elapsed > 200L) {
                Log.logger.error(new StringBuilder(String.valueOf(mb.describe())).append(messages[6]).append(Log.formatTime(started3)).toString());
            }
        }

        rd.setPrimaryItem(g9);

        final Point3dExt at = (g9 != null) ? g9.getWorld() : null;

        // Stays infinite when there is no surface hit, so the distance test in the scan then
        // admits no candidate by distance alone.
        double bestWorldDistance = Double.POSITIVE_INFINITY;
        if (at != null) {
            bestWorldDistance = Geometry2.distance(gy, at);
        }

        final List<PickContext> bx = rd.getItems();

        // For an octree hit whose secondary is an Exporter, a copy with payload and secondary
        // swapped is queued as an extra candidate, so that the Exporter is tested as an ITEM.
        if ((g9 != null) && (g9.getFocusInfo() == FocusInfo.OCTREE_CONTEXT)) {
            if (g9.secondary instanceof Exporter) {
                final PickContext gb = new PickContext(g9);
                gb.setPayload(g9.secondary, FocusInfo.ITEM);
                gb.secondary = g9.getPayload();

                bx.add(gb);
            }
        }

        Point3dExt gz = null;
        Object hl = null;
        boolean hitPositionOffset = false;
        boolean hitItemModified = false;
        boolean hitItem = false;
        Object pickedRoute2 = null;
        Object pickedITemInfo = null;
        // Distance margin for the current candidate: the Item5's scaleOr(0.1), or 0.1 for anything
        // else. After the scan it keeps the last processed candidate's value and is reused in the
        // surface comparison.
        double mp = 0.1;
        int hitWorldDistanceUnused = 0;
        // Distance of the first accepted hit; it is set once and then bounds any later
        // replacement.
        double hitWorldDistance = Double.POSITIVE_INFINITY;

        Predicate<DataSource> predicate = new PickFilter(mb);

        List<PickContext> g2 = collectPickItems(wx, wy, pi0, predicate, tolerance);

        if (!CollectionUtil.isEmpty(g2)) {
            bx.addAll(g2);
        }

        // Nearest-first order matters because the first qualifying candidate claims each of the
        // hit, positioned-item and info slots.
        PickContext.sortByDistance(bx, gy);

        long started2 = System.currentTimeMillis();

        double bestStationDistance = Double.POSITIVE_INFINITY;

        for (final PickContext g1 : bx) {

            final Item g = g1.getEntity();
            // Candidates without an entity are skipped unless the registry is non-null; the active
            // target itself is skipped unless pickKey is set.
            if ((g != null) || counters != null) {
                final Object lt = g1.getPayload();
                final Object lo = g1.secondary;

                if (pickKey || !isSameTarget(am1, lt) || counters != null) {
                    MapFeature rd2 = createPickResult(lt, g, gy, am1, pickKey, peb, scale, pi0);

                    if (rd2 != null) {
                        rd2.extra1 = lo;
                        rd2.context = pi0;
                    }

                    // The first candidate that has any position supplies rd's position, even if
                    // that candidate is not accepted below.
                    if (rd2.hasPosition() && (!rd.hasPosition())) {
                        rd.setPosition(rd2.getPosition());
                    }

                    // When the candidate is the active target, its secondary object becomes the
                    // style detail unless it is the payload itself.
                    if ((rd2.payload != null) && (rd2.payload == am1)) {
                        if (rd2.extra1 != rd2.payload) {
                            rd.style.setDetail(rd2.extra1);
                        }
                    }

                    final Object rh = rd2.payload;

                    // primaryOrLocatable needs an interactive payload with a position.
                    // allPositions covers positioned non-interactive Item5 payloads other than
                    // Shape2, and anyInfo covers positioned non-interactive Shape2 payloads.
                    final boolean primaryOrLocatable = rd2.flagP && rd2.hasPosition() && (rh != null);

                    // Allow any if selection is enabled, else anything but the target...
                    final boolean matchPrimary = pickKey ? primaryOrLocatable : (primaryOrLocatable && (rh != am1));

                    final boolean allPositions = !rd2.flagP && rd2.hasPosition() && (rh != null) && (rh instanceof Item5) && (!(rh instanceof Shape2));

                    final Shape2 locinfo = (rh instanceof Shape2) ? (Shape2)rh : null;

                    final boolean anyInfo = !rd2.flagP && rd2.hasPosition() && (locinfo != null);

                    if (rh instanceof Item5) {
                        final Item5 a1 = (Item5)rh;
                        mp = a1.scaleOr(0.1);
                    } else {
                        mp = 0.1;
                    }

                    // ap is the candidate's distance from the pick center, or infinity when it has
                    // no position or the registry is non-null.
                    double ap;

                    if (rd2.getPosition() != null) {
                        ap = Geometry2.distance(gy, rd2.getPosition());
                        if (counters != null) {
                            ap = Double.POSITIVE_INFINITY;
                        }
                    } else {
                        ap = Double.POSITIVE_INFINITY;
                    }

                    // A candidate is considered if rd.enabled is set, if it lies within mp beyond
                    // the surface hit, if the view is TOP_VIEW, if the view is POV and it is an
                    // info shape, if it carries an offset, or if the registry is non-null.
                    // Example: a surface at 2.0 with mp 0.1 admits a candidate at 2.05 but not one
                    // at 2.2.
                    if (rd.enabled || (ap < (bestWorldDistance + mp)) || ((mb != null) && (mb.getAttachment() == Attachment2.TOP_VIEW)) || ((mb != null) && (mb.getAttachment() == Attachment2.POV) && anyInfo) || (rd2.offset != null) || (counters != null)) {
                        // A later candidate could replace the hit only while the current hit is
                        // unmodified and within five times the first hit distance, floored at 1 (a
                        // hit at 0.4 gives 5.0, one at 3.0 gives 15.0). However, createPickResult
                        // marks every result with a payload as modified, so the first matching
                        // candidate keeps the hit.
                        if (!(hitItemModified) && matchPrimary && ((!hitItem) || ap < (5.0 * Math.max(hitWorldDistance, 1)))) {
                            if (rd2.modified || hitItem == false) {
                                gz = rd2.getPosition();
                                hl = rd2.payload;
                                // An offset from apply marks the hit as offset, which later keeps
                                // gz as the final position and clears the primary item.
                                if (rd2.offset != null) {
                                    hitPositionOffset = true;
                                }
                                rd.setPosition(gz);
                                rd.legacy1 = hl;
                                rd.flagO = hitPositionOffset;
                                rd.text = rd2.text;
                                rd.modified = rd2.modified;
                                hitItemModified = rd2.modified;
                                hitItem = true;
                                if (hitWorldDistance == Double.POSITIVE_INFINITY) {
                                    hitWorldDistance = ap;
                                }
                                rd.setSecondaryItem(g1);
                            }
                        }
                        // The positioned-item and info slots each take the first qualifying
                        // candidate in distance order and are never overwritten.
                        if ((pickedRoute2 == null) && allPositions) {
                            rd.legacy2 = rd2.payload;
                            rd.anchorEnd = rd2.getPosition();
                            pickedRoute2 = rd2.payload;
                        }
                        if ((pickedITemInfo == null) && anyInfo) {
                            rd.legacyInfo = locinfo;
                            rd.anchorStart = rd2.getPosition();
                            rd.extra2 = rd2.extra1;
                            pickedITemInfo = locinfo;
                        }
                    }
                }
            }
        }

        // The scan and the whole call are timed separately; the scan logs past 100 ms and the
        // whole call past 1000 ms.
        if (System.currentTimeMillis() - started2 > 100) {
            Log.logger.error(new StringBuilder(messages[13]).append(Log.formatTime(started2)).toString());
        }

        // Having no hit item leaves the result marked modified.
        if (gz == null) {
            rd.modified = true;
        }

        if ((System.currentTimeMillis() - started) > 1000L) {
            Log.logger.error(new StringBuilder(messages[10]).append(Log.formatTime(started)).toString());
        }

        if (!pickAtLocatable) {
            return rd;
        }

        // A hit on the active target itself returns with the primary item cleared and skips the
        // final position step.
        if ((gz != null) && (hl == am1)) {
            if (Listenable.debugEnabled) {
                Log.logger.debug(new StringBuilder(messages[11]).append(am1.getStatus()).append(messages[15]).toString());
            }
            rd.setPrimaryItem(null);
            return rd;
        }

        if (at == null) {
            return rd;
        }

        Point3dExt lt = null;
        Object lg = null;

        // Without a hit item the surface point is used, and an offset hit keeps its own position.
        if (gz == null) {
            lt = at;
            rd.modified = true;
        } else if (hitPositionOffset) {
            lt = gz;
            rd.setPrimaryItem(null);
        } else {
            lt = gz;

            // az is the item's distance. The surface point wins when it is closer by more than mp,
            // rd.enabled is off and the view is not TOP_VIEW; set() then copies at into the point
            // object lt shares with gz. Example: item at 3.0, surface at 2.5 and mp 0.1 give 2.5 <
            // 2.9, so the surface coordinates are taken and the item and secondary are dropped.
            final double az = Geometry2.distance(gy, gz);

            // Replace it with the surface hit if it is reasonable...
            if (!rd.enabled && (bestWorldDistance < (az - mp)) && (mb != null) && (mb.getAttachment() != Attachment2.TOP_VIEW)) {
                lt.set(at);
                rd.legacy1 = null;
                rd.modified = true;
                rd.setSecondaryItem(null);
                if (counters != null) {
                    rd.setPrimaryItem(null);
                }
            } else {
                // Clear the surface hit...
                rd.setPrimaryItem(null);
            }
        }

        rd.setPosition(lt);

        if (Listenable.debugEnabled) {
            Log.logger.debug(messages[14]);
        }

        return rd;
    }

    /**
     * True when the object equals the target, or when the target is an ItemNode2 whose item equals
     * it; a null object matches only a null target.
     */
    public static boolean isSameTarget(ActiveTarget am1, Object lt) {
        if (Objects.equals(am1, lt)) {
            return true;
        }
        if (lt == null) {
            return false;
        }

        if (am1 instanceof ItemNode2) {
            ItemNode2 an2 = (ItemNode2)am1;
            return (lt.equals(an2.getItem()));
        }

        return false;
    }

    /**
     * Prefers the info shape when there is no migration context, or when the context has a result
     * the shape does not match. Otherwise, including a context with a null result, it falls back
     * to the first label, and returns null when there are none.
     */
    public static Item5 resolveSelection(MapFeature gd, RenderContext qs) {

        if (gd.legacyInfo != null) {
            if (qs.getMigrationContext() == null) {
                return gd.legacyInfo;
            } else if (qs.getMigrationContext().getResult() != null && !gd.legacyInfo.matchesElement(qs.getMigrationContext().getResult())) {
                return gd.legacyInfo;
            }
        }

        final List<Item5> labels = gd.getLabels();
        if (!CollectionUtil.isEmpty(labels) && labels.size() > 0) {
            return labels.get(0);
        }

        return null;
    }

    /**
     * Always returns a new MapFeature. It gets a position and payload only when lt is an Item5 and
     * either pickAtLocatable (the caller's pickKey) is set or lt is not the active target.
     * Interactive Item5 payloads set flagP; for a Shape2 this needs a non-null registry.
     */
    private static MapFeature createPickResult(final Object lt, @NonNull final Item lg, final Point3dExt gy, final ActiveTarget lop, final boolean pickAtLocatable, final boolean po, final double scale, @NonNull RenderContext qs) {

        final Counter2[] counters = PickContext.getRegistry();

        boolean mobile = false;
        if (lt != null && (lt == lop)) {
            mobile = true;
        }

        boolean apickKey = false;

        if (lt != null) {
            if (!(lt instanceof Shape2) || (counters != null)) {
                if (lt instanceof Item5) {
                    final Item5 locatable = (Item5)lt;
                    apickKey = locatable.isInteractive();
                }
            }
        }

        final MapFeature rd2 = new MapFeature(qs);

        if (apickKey || (lt instanceof Item5)) {
            if (pickAtLocatable || !mobile) {
                rd2.setPosition(lg.getPosition());

                if (apickKey && po && (lt instanceof Item5) && (lt != lop)) {
                    rd2.anchor = rd2.getPosition();
                    rd2.scale = scale;
                    rd2.origin = gy;
                    // apply reads anchor, scale and origin; its position is adopted only when it
                    // returns true and sets an offset.
                    boolean f2 = ((Item5)lt).apply(rd2);
                    if (f2 && (rd2.offset != null)) {
                        rd2.setPosition(rd2.offset);
                    }
                }

                rd2.payload = lt;
                rd2.flagP = apickKey;
                rd2.modified = true;
            }
        }

        return rd2;
    }

    /**
     * Brings direction into sd's layer frame when hiView1 differs from that layer and
     * LayerRegistry has a transform. The transform is applied to a new vector built from
     * direction, not to direction itself; without a transform the direction is used unchanged.
     */
    public static Point3dExt computeBoundsInSpace(Element2 sd, Vector3dExt direction, AppConfig hiView1, RecordFilter locator) {

        Material3 sdView = sd.getLayer();
        Vector3dExt sdDirection = direction;

        if (sdView != hiView1) {
            Matrix4dExt xform = LayerRegistry.getInstance().getLayerToMaterial(hiView1, sdView);
            if (xform != null) {
                sdDirection = new Vector3dExt(direction);
                xform.transform(sdDirection);
            }
        }

        return computeBounds(sd, sdDirection, locator);
    }

    /**
     * Wraps boundsFor with its last flag false and returns null for a null element.
     */
    @Nullable2
    public static Point3dExt computeBounds(final Element2 sd, final Vector3dExt direction, RecordFilter locator) {
        if (sd == null) {
            return null;
        }
        return sd.boundsFor(locator, direction, false);
    }

    /**
     * True only when the pick result has intersections and its node's data is the very same object
     * as bg, compared by identity rather than equals.
     */
    public static boolean hitsTarget(final PickResult pr, final Identifiable bg) {
        if (pr == null || bg == null) {
            return false;
        }
        if (pr.numIntersections() == 0) {
            return false;
        }
        Object nodeData = SceneGraphs.findNodeData(pr.getObject());
        if (nodeData == bg) {
            return true;
        }
        return false;
    }

    /**
     * Builds candidates from two sources in order: findHits on the context, only when initialized,
     * then a PickCanvas pick at the given tolerance inside a secondaryLock scope. Canvas results
     * need intersections (unless the registry is non-null), user data other than the
     * TileNode.label string, and a world point from pointFor. Each one becomes a PickContext at
     * that point, with the node data as ITEM payload and the user data as secondary.
     */
    @SneakyThrows
    private static List<PickContext> collectPickItems(final int sx, final int sy, final @NonNull RenderContext qs, final @Nullable2 Predicate<DataSource> predicate, double tolerance) {
        final List<PickContext> g2 = new ArrayList<>();
        final Listenable mb = qs.getListenable();
        final Counter2[] counters = PickContext.getRegistry();
        final long started = System.currentTimeMillis();

        if (initialized) {
            List<PickContext> g5 = qs.forContext(null).findHits(sx, sy, mb, predicate, tolerance, false);
            if (!CollectionUtil.isEmpty(g5)) {
                g2.addAll(g5);
            }
        }

        PickCanvas pe2;
        PickResult[] andOtherResults;

        try (Scope gr = secondaryLock.startScope()) {
            pe2 = qs.getPickCanvas();
            // The tolerance is set on the canvas before the pick and is narrowed from double to
            // float.
            pe2.setTolerance((float)tolerance);
            andOtherResults = pickAtPoint(sx, sy, pe2);
        }

        final PickResult[] pes = andOtherResults;

        if (pes != null) {
            for (final PickResult pickResult : pes) {
                if ((pickResult != null) && ((pickResult.numIntersections() != 0) || (counters != null))) {
                    final Node node = pickResult.getObject();
                    Identifiable nodeData = SceneGraphs.findNodeData(node);
                    Object nodeInfo = SceneGraphs.findUserData(node);
                    if ((nodeInfo != null) && (!(nodeInfo instanceof String) || (!nodeInfo.equals(TileNode.label) || (counters != null)))) {
                        final Point3dExt location = qs.pointFor(pickResult);
                        if ((location != null) || (counters != null)) {
                            final PickContext g3 = new PickContext(new RouteNodeFactory(location));
                            if (nodeData != null) {
                                g3.setPayload(nodeData, FocusInfo.ITEM);
                            }
                            g3.secondary = nodeInfo;
                            g2.add(g3);
                        }
                    }
                }

            }
        }

        return g2;
    }

    // Decodes one chunk of the packed message table
    private static String decode(String chunk, int key) {
        // Each character is XORed with key XOR a mask chosen by its position modulo 7, and the
        // resulting string is interned.
        char[] chars = chunk.toCharArray();
        int index = 0;
        do {
            int mask;
            switch (index % 7) {
                case 0:
                    mask = 17;
                    break;
                case 1:
                    mask = 56;
                    break;
                case 2:
                    mask = 111;
                    break;
                case 3:
                    mask = 118;
                    break;
                case 4:
                    mask = 26;
                    break;
                case 5:
                    mask = 23;
                    break;
                default:
                    mask = 73;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (key ^ mask));
            index++;
        } while (index < chars.length);
        return new String(chars).intern();
    }

    static {
        // Fills the message table from two packed segments in turn, the first decoded with key 103
        // and the second with key 90, writing entries one after another. Each segment's first
        // chunk length is given up front; each later length is read from the character right after
        // the previous chunk, which pos++ then skips.
        String[] decoded = new String[16];
        int count = 0;
        String packed = "";
        int packedLength = ""
                .length();
        int chunkLength = '#';
        int pos = -1;
        while (true) {
            pos++;
            decoded[count++] = decode(packed.substring(pos, pos + chunkLength), 103);
            if ((pos += chunkLength) < packedLength) {
                chunkLength = packed.charAt(pos);
                continue;
            }
            break;
        }
        packed = "";
        packedLength = ""
                .length();
        chunkLength = '\u0019';
        pos = -1;
        while (true) {
            pos++;
            decoded[count++] = decode(packed.substring(pos, pos + chunkLength), 90);
            if ((pos += chunkLength) < packedLength) {
                chunkLength = packed.charAt(pos);
                continue;
            }
            break;
        }
        // messages must be assigned before the Samplers are created, because their names come from
        // it; initialized then enables the findHits pass.
        messages = decoded;
        initialized = true;
        defaultTolerance = 0.02;
        defaultSpacing = 0.01;
        primaryLock = Sampler.create(messages[4], 1000, false);
        secondaryLock = Sampler.create(messages[5], 1000, false);
    }
}
