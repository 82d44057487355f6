/*
 * Grows new segments at the two ends of a plate's vertex chain and trims the plate's outline to
 * them, repeating until a pass adds nothing. runSplitPasses turns the plate's first and last edges
 * into exclusion filters and asks ShapeGenerator.buildBetween for a beam from each end vertex.
 * Each beam it gets is passed to trySplitSegment, which cuts the outline, regrows the end edge,
 * rebuilds the plate and appends a new filter to the shared layers list. The two static predicates
 * test whether two direction rays of near-equal length cross near their anchors, and the log and
 * directory text comes from the STRINGS table.
 */
package unnamed;

import annotations.NonNull;

import app.layer.ClipMode;
import app.layer.FilterLayer;

import geometry.Point3dExt;
import geometry.Point3fExt;
import geometry.Tuple;
import geometry.Tuple3;
import geometry.Vector3dExt;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public class SegmentSplitter
{
    /**
     * Returns true only when len0 and len1 agree within lengthEps, the directions are not
     * parallel, the line intersection p is under proxyFactor*len0 from both anchors as measured by
     * distanceAlong, and neither anchor is ahead of p by a positive amount below its minDist. For
     * example, len0=10 and proxyFactor=0.5 give a threshold of 5, so t0=3 and t1=4 pass but t0=6
     * returns false.
     */
    public static boolean isSplitBlocked(Point3dExt a0, Point3dExt a1,
        Vector3dExt d0, Vector3dExt d1, double len0, double len1, 
        double minDist0, double minDist1, double parallelEps, double lengthEps, 
        double proxyFactor)
    {
        if (!MathUtil.isApproxEqual(len0, len1, lengthEps))
            return false;
        
        if (Geometry2.isParallel(d0, d1, parallelEps, false))
            return false;
        
        Point3dExt p = Geometry2.intersectLines(a0, d0, a1, d1, false);
        // Only len0 scales the threshold; len1 has already been required to be within lengthEps of
        // it.
        double proxyThresh = proxyFactor * len0;
        double t0 = Geometry2.distanceAlong((Tuple3) p, (Tuple3) a0, (Tuple) d0);
        double t1 = Geometry2.distanceAlong((Tuple3) p, (Tuple3) a1, (Tuple) d1);

        if (!(t0 < proxyThresh && t1 < proxyThresh))
            return false;
        
        double v0 = Geometry2.dot((Tuple) Geometry2.subtract(a0, p), (Tuple) d0);
        // Only a v0 strictly between 0 and minDist0 rejects. With minDist0=2, v0=1 returns false,
        // while v0=-1 or v0=3 goes on to the next check.
        if (v0 > 0.0 && v0 < minDist0)
            return false;
        
        double v1 = Geometry2.dot((Tuple) Geometry2.subtract(a1, p), (Tuple) d1);
        if (v1 > 0.0 && v1 < minDist1)
            return false;
            
        return true;
    }
    
    /**
     * Runs the same length, parallel and proximity tests as isSplitBlocked but has no
     * minimum-distance checks, so it accepts crossings close to the anchors.
     */
    public static boolean isSplitClear(Tuple3 a0, Tuple3 a1, Tuple d0, Tuple d1,
        double len0, double len1, double parallelEps, double lengthEps, 
        double proxyFactor)
    {
        if (!MathUtil.isApproxEqual(len0, len1, lengthEps))
            return false;
        
        if (Geometry2.isParallel(d0, d1, parallelEps, false))
            return false;
        
        Point3dExt p = Geometry2.intersectLines(a0, d0, a1, d1, false);
        double proxyThresh = proxyFactor * len0;
        double t0 = Geometry2.distanceAlong(p, a0, d0);
        double t1 = Geometry2.distanceAlong(p, a1, d1);

        if (!(t0 < proxyThresh && t1 < proxyThresh))
            return false;
            
        return true;
    }
    
    /**
     * Returns the number of splits made, or -1 as soon as dims reports cancellation, which is
     * checked at the start of each pass and before each side. Each outer iteration is one pass
     * over side 0 (vertex 0 toward 1) and side 1 (last vertex toward the one before it). The loop
     * repeats while the previous pass recorded at least one split.
     */
    public static int runSplitPasses(
        @NonNull final Dimensions dims,
        @NonNull final Plate plate, 
        final List<Binding2> bindings, final boolean valid, final int qOffset, 
        final Map<TileNode, TileNode> nodeMap, final boolean forceExclude,
        final boolean splitStartA, final boolean splitEndA, 
        @NonNull final String indent)
    {
        // In debug mode, a side counts only when its trim succeeds, and after a counted split the
        // closing log entry for that side is skipped.
        final boolean debug = CsgSolid.getMode() != 0;
        final Material3 mat = plate.getMaterial();
        // Null when the plate has no owner; it is passed on to buildBetween unchanged.
        final Layer2 layer = 
            (plate.getOwner() != null) ? plate.getOwner().getLayer() : null;
        float width = plate.getWidth(false);
        // A new list, so appending filters here and in trySplitSegment leaves the caller's list as
        // it was; the same list is then shared by every pass.
        List<Binding2> layers = new ArrayList<>();
        if (!CollectionUtil.isEmpty((Collection) bindings))
            layers.addAll(bindings);
        
        Point3dExt a0 = new Point3dExt(plate.getVertex(0, false));
        Point3dExt a1 = new Point3dExt(plate.getVertex(1, false));
        // The last edge is only taken when there are more than two points; with exactly two, the
        // start edge already covers it.
        Point3dExt a2 = (plate.getPointCount() > 2) ? new Point3dExt(
            plate.getVertex(plate.getPointCount() - 2, false)) : null;
        Point3dExt a3 = (plate.getPointCount() > 2) ? new Point3dExt(
            plate.getVertex(plate.getPointCount() - 1, false)) : null;
        Beam b0 = new Beam(null, mat);
        // The exclusion beams are widened by BEAM_WIDTH_FACTOR, while the edge regrown in
        // trySplitSegment uses the plain plate width.
        double beamDia = Settings4.BEAM_WIDTH_FACTOR * plate.getWidth(false);
        b0.setEndpoints(a0, a1, beamDia);
        b0.build();
        layers.add(new FilterLayer(b0, ClipMode.EXCLUDE));
        if (a2 != null && a3 != null)
        {
            Beam b1 = new Beam(null, mat);
            b1.setEndpoints(a2, a3, beamDia);
            b1.build();
            layers.add(new FilterLayer(b1, ClipMode.EXCLUDE));
        }
        int[] splitCounts = new int[2];
        int totalSplits = 0;
        // Diagnostics are written only when dims has an output directory; each attempt gets a
        // subfolder named by side and then by split index.
        Path dirDiag = (dims.outputDir != null) ? 
            dims.outputDir.resolve(STRINGS[19]) : null;
        int pathCount = 0;
        long totalTime = 0;
        while (true)
        {
            if (dims.isCancelled())
                return -1;
            
            boolean split = false;
            for (int side = 0; side < 2; side++)
            {
                if (dims.isCancelled())
                    return -1;
                
                // the start/end switches only apply in debug mode
                if (side == 0 && !splitStartA && debug)
                    continue;
                
                if (side == 1 && !splitEndA && debug)
                    continue;
                
                // The vertices are read again on every pass because a successful trim rebuilds the
                // plate. For five points, side 1 uses src=4 and dest=3.
                int src = (side == 0) ? 0 : plate.getPointCount() - 1;
                int dest = (side == 0) ? 1 : plate.getPointCount() - 2;
                Point3dExt p0 = new Point3dExt(plate.getVertex(src, false));
                Point3dExt p1 = new Point3dExt(plate.getVertex(dest, false));
                Geometry2.copyInto(p1, p0);
                Stopwatch sw = new Stopwatch();
                // One-based: the number of splits already made on this side plus one, used in the
                // folder name and the log.
                int splitIndex = splitCounts[side] + 1;
                Path dirSprout = null;
                if (dirDiag != null)
                {
                    dirSprout = dirDiag.resolve(STRINGS[3] + side);
                    dirSprout = dirSprout.resolve(STRINGS[5] + splitIndex);
                }
                Beam beam = ShapeGenerator.buildBetween(p0, p1, width, mat, layer, 
                    dims, layers, valid, qOffset, nodeMap, side, dirSprout, 
                    indent);
                
                // Only the buildBetween call is timed; the trimming time is logged separately
                // inside trySplitSegment.
                long time = sw.elapsed();
                dims.log.addEntryAndLog(STRINGS[1], indent + STRINGS[15] + side + 
                    STRINGS[8] + Log.formatTime(time), true);
                totalTime += time;
                pathCount++;
                if (beam != null)
                {
                    dims.log.addEntryAndLog(STRINGS[18], indent + STRINGS[14] +
                        CollectionUtil.join(beam.getPoints(false), " ") + 
                        STRINGS[16] + STRINGS[2] + side + STRINGS[12] + splitIndex + "",
                        true);
                    
                    // On success, this rebuilds the plate and appends a filter to layers, so later
                    // attempts see the new edge.
                    boolean trimmed = trySplitSegment(dims, plate, beam, side,
                        layers, valid, qOffset, forceExclude, dirSprout, indent);
                    
                    if (!trimmed)
                    {
                        dims.log.addEntryAndLog(STRINGS[18], 
                            indent + STRINGS[7], true);
                        if (debug)
                            continue;
                    }
                    
                    splitCounts[side]++;
                    totalSplits++;
                    split = true;
                    if (debug)
                        continue;
                }
                
                dims.log.addEntryAndLog(STRINGS[18], 
                    indent + STRINGS[13], true);
            }
            
            // stop once a whole pass produced no split
            if (!split)
                break;
        }
        dims.log.addEntryAndLog(STRINGS[18], indent + STRINGS[9] + pathCount + 
            STRINGS[4] + Log.formatTime(totalTime), true);
        return totalSplits;
    }

    /**
     * Returns false, leaving the plate untouched, when cutPoints gives no outline or growPath
     * fails. Otherwise it moves the chosen end vertex to the grown beam's far point, rebuilds the
     * plate, adds an exclusion filter for the new end edge and notifies listeners.
     */
    private static boolean trySplitSegment(
        @NonNull final Dimensions dims, 
        @NonNull final Plate plate, final Beam beam, int index, 
        final List<Binding2> layers, final boolean valid, final int qOffset, 
        final boolean forceExclude, final Path dir, 
        @NonNull final String indent)
    {
        List<Point3fExt> outline = Plate.cutPoints(plate.getOutline(false), 
            index, new Point3dExt(beam.getPoint(0, false)), 
            new Point3dExt(beam.getPoint(1, false)), plate.getWidth(false), 
            (dims != null) ? dims.log : null, STRINGS[18], indent + "\t");
        
        if (outline == null)
            return false;
        
        Beam b0 = new Beam(null, plate.getMaterial());
        // The beam runs from the neighbour to the end vertex, so the grown beam's point 1 becomes
        // the new end. With index 1 and an outline of six points, v0=5 and p0 is outline[4].
        int v0 = (index == 0) ? 0 : outline.size() - 1;
        Point3fExt p0 = outline.get((index == 0) ? 1 : outline.size() - 2);
        Point3fExt p1 = outline.get(v0);
        b0.setEndpoints(new Point3dExt(p0), new Point3dExt(p1), 
            plate.getWidth(false));
        b0.build();
        Stopwatch sw = new Stopwatch();
        Path dirSprout = null;
        if (dir != null)
            dirSprout = dir.resolve(STRINGS[6]);
        
        if (!ShapeGenerator.growPath(1, b0, layers, dims.getLayers(), 
            dims.gridSize, valid, qOffset, false, dirSprout, dims, 
            indent + "\t"))
        {
            return false;
        }
        
        // Only the end vertex is replaced; every other cut point stays as cutPoints returned it.
        outline.set(v0, b0.getPoint(1, false));
        if (dims.log != null)
        {
            dims.log.addEntryAndLog(STRINGS[18], 
                indent + STRINGS[0] + 
                CollectionUtil.join(outline.get(v0), " "), true);
            
            dims.log.addEntryAndLog(STRINGS[18], 
                indent + STRINGS[10] + 
                Log.formatTime(sw.elapsed()), true);
        }
        
        Stopwatch sw1 = new Stopwatch();
        plate.setOutline(outline, plate.getWidth(false));
        plate.build();
        // The notification is only sent when forceExclude is set, and then its flag argument is
        // always false.
        if (forceExclude)
            plate.notifyChange(ChangeType.STRUCTURE_MODIFIED, !forceExclude);
        
        // These indices are taken from the rebuilt plate, because setOutline can change its point
        // count.
        int v1 = (index == 0) ? 0 : plate.getPointCount() - 1;
        int v2 = (index == 0) ? 1 : plate.getPointCount() - 2;
        Point3dExt o0 = new Point3dExt(plate.getVertex(v1, false));
        Point3dExt o1 = new Point3dExt(plate.getVertex(v2, false));
        Beam o2 = new Beam(null, plate.getMaterial());
        o2.setEndpoints(o0, o1, Settings4.BEAM_WIDTH_FACTOR * plate.getWidth(false));
        o2.build();
        layers.add(new FilterLayer(o2, ClipMode.EXCLUDE));
        // Reports the updated plate as an ongoing DETECT task whose level is the index of its last
        // vertex.
        PropagateTask pt = new PropagateTask(dims.context);
        pt.setMode(Phase.DETECT);
        pt.setStatus(Status.ONGOING);
        pt.setResult(plate);
        pt.setScale(plate.getScale());
        pt.setLevel(plate.getPointCount() - 1);
        JobScheduler.notifyListeners(new OwnerHandle(pt));
        dims.log.addEntryAndLog(STRINGS[18], indent + STRINGS[11] + 
            (plate.getPointCount() - 1) + STRINGS[17] + 
            Log.formatTime(sw1.elapsed()), true);
        
        return true;
    }
    
    /**
     * Twenty slots filled once by the static block; the indexes pick log keys, message fragments
     * and diagnostic folder names.
     */
    private static final String[] STRINGS;
    static
    {
        // decodes length-prefixed segments of two encoded blocks
        String[] decoded = new String[20];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        // The first segment's length is this initial value; each later length is the character
        // stored right after the previous segment.
        char segmentLength = '\u001e';
        int pos = -1;
        int seed = 58;
        boolean lastBlock = false;
        while (true)
        {
            // Skips the length character just read; starting at -1 makes the first segment begin
            // at 0.
            pos++;
            char[] chars = data.substring(pos, pos + segmentLength).toCharArray();
            int j = 0;
            do
            {
                int mask;
                // Each character is XORed with the seed XOR one of seven masks chosen by its
                // position modulo 7.
                switch (j % 7)
                {
                    case 0:
                        mask = 57;
                        break;
                    case 1:
                        mask = 71;
                        break;
                    case 2:
                        mask = 125;
                        break;
                    case 3:
                        mask = 72;
                        break;
                    case 4:
                        mask = 118;
                        break;
                    case 5:
                        mask = 111;
                        break;
                    default:
                        mask = 93;
                        break;
                }
                chars[j] = (char) (chars[j] ^ (seed ^ mask));
                j++;
            }
            while (j < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((pos += segmentLength) < dataLength)
            {
                segmentLength = data.charAt(pos);
                continue;
            }
            // After the first block, the loop restarts on the second block with its own seed and
            // first length, then stops when that block is used up.
            if (lastBlock)
                break;
            
            lastBlock = true;
            data = "";
            dataLength = data.length();
            segmentLength = '\t';
            pos = -1;
            seed = 48;
        }
        STRINGS = decoded;
    }
}
