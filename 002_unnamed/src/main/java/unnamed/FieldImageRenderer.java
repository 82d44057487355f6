package unnamed;

import com.jogamp.opencl.CLMemory.Mem;

import annotations.NonNull;

import app.buffers.ClBufferView;
import app.buffers.ClContext;
import app.buffers.ClException;
import app.buffers.ClKernel;
import app.buffers.ClType;

import app.core.AbstractCache;
import app.core.ClBufferPair;
import app.core.ClCounter;
import app.core.FileSource;
import app.core.Sampler;

import geometry.Point3dExt;
import geometry.Point3fExt;
import geometry.Transform;
import geometry.Tuple;
import geometry.Tuple3;
import geometry.Vector3;
import geometry.Vector3dExt;

import java.awt.image.BufferedImage;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import java.util.function.Predicate;

import org.jogamp.vecmath.Tuple3d;
import org.jogamp.vecmath.Vector3d;

public class FieldImageRenderer {
    public static boolean cpuOnly;
    public static boolean clampToSurface; // When no boundary is found, report infinity instead of the raw distance
    public static final String text0;
    public static final String text15;
    public static final String text27;
    public static final String text34;
    public static final String text5;
    private static final int startIndex = 0;
    private static final int traversalLimit = 20;
    private static final int maxSamples = 2048;
    private static final double distanceWeight = 1.0;
    public static final double unitScale = 0.1;
    public static final double tolerance = 0.1;
    private static final double minDistance = 0.01;  // Points closer than this in front of the lens are skipped
    private static final double defaultDistance; // 45 degrees in radians
    public static final double halfScale = 0.5;
    public static final double maxDistance = 10.0;
    private static final int imageSize = 128;
    private static final int maxFieldCount = 10;
    public static final String[] pairTexts;
    public static final int modeSingle = 0; public static final int modeMulti = 1;
    private static final String[] texts;

    static {
        String[] decoded = new String[48];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        int segmentLength = '\u001b';
        int position = -1;
        int key = 96;
        boolean lastTable = false;
        // Each segment is preceded by a character holding its length
        while (true) {
            position++;
            decoded[count++] = decode(data.substring(position, position + segmentLength), key);
            position += segmentLength;
            if (position < dataLength) {
                segmentLength = data.charAt(position);
            } else if (!lastTable) {
                data = "";
                dataLength = data.length();
                segmentLength = '\u0003';
                position = -1;
                key = 53;
                lastTable = true;
            } else {
                break;
            }
        }
        texts = decoded;
        text15 = texts[15];
        text0 = texts[0];
        text5 = texts[5];
        text34 = texts[34];
        text27 = texts[27];
        cpuOnly = false;
        clampToSurface = true;
        defaultDistance = Geometry2.degreesToRadians(45.0F);
        pairTexts = new String[2];
        pairTexts[0] = texts[31];
        pairTexts[1] = texts[25];
    }

    // Each character is XOR-ed with the key and a rotating seven-entry mask
    private static String decode(String segment, int key) {
        char[] chars = segment.toCharArray();
        int index = 0;
        do {
            int mask;
            switch (index % 7) {
                case 0: mask = 123; break;
                case 1: mask = 99; break;
                case 2: mask = 119; break;
                case 3: mask = 20; break;
                case 4: mask = 39; break;
                case 5: mask = 7; break;
                default: mask = 72; break;
            }
            chars[index] = (char) (chars[index] ^ (key ^ mask));
            index++;
        } while (index < chars.length);
        return new String(chars).intern();
    }

    /// Finds the element of the context whose point lies closest to the given point.
    public static Element2 findNearestField(Point3dExt point, AppConfig config, Context2 context, boolean allowHidden) {
        if (point == null || context == null || context.getRoot() == null) return null;
        Point3dExt offset = MigrationContext.toLocalSpace(point, config, context.getOffset());
        MinDistance nearest = new MinDistance(Double.POSITIVE_INFINITY); Element2[] match = new Element2[1]; match[0] = null;
        context.getRoot().forEachElement((node) -> {
            Element2 element = node.getElement(); Point3dExt point2 = element != null ? element.getPoint() : null;
            if (point2 != null && (allowHidden || !element.isMirrored())) {
                double distance = Geometry2.distance((Tuple) point2, (Tuple) offset);
                if (distance < nearest.getDistance()) { nearest.setDistance(distance); match[0] = element; }
            }
            return true;
        });
        return match[0];
    }

    /// Writes a signed map as an image: positive values in green, negative values in red.
    public static void saveHeatmap(float[] map, int width, int height, Path file, ImageFormat format) {
        float maxRed = Float.POSITIVE_INFINITY; float maxBlue = Float.NEGATIVE_INFINITY; float minRed = Float.POSITIVE_INFINITY; float minBlue = Float.NEGATIVE_INFINITY;
        for (int x = 0; x < width; x++) { for (int z = 0; z < height; z++) {
            float value = map[z * width + x]; if (value != 0f) { if (value > 0f) { if (value < maxRed) { maxRed = value; } if (value > maxBlue) { maxBlue = value; } }
                else { value = -value; if (value < minRed) { minRed = value; } if (value > minBlue) { minBlue = value; } } } } }
        int baseline = 50; int peak = 250; float high = Math.max(maxBlue, minBlue); float low = Math.min(maxRed, minRed); float spread = high - low; float satScale = baseline - peak;
        BufferedImage rendering = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < width; x++) { for (int z = 0; z < height; z++) {
            float value = map[z * width + x];
            if (value != 0f) { int sat = (int)(peak + satScale * (Math.abs(value) - low) / spread); rendering.setRGB(x, height - 1 - z, value > 0f ? sat << 8 :  sat << 16); } } }
        ImageUtil.saveImage(rendering, file, format);
    }

    /// Splats the tile samples into a depth map seen from the lens, then ray-casts the bounds and keeps surface hits not hidden behind a sample.
    public static float[] accumulateFieldSamples(LensFrame lens, TileBox bounds, int imageSize, double scale, List<TileNode> tiles, Transform transform, int[] ids, ProjectedBounds offset, int priority) {
        if (!TileBox.isValid(bounds)) return null;
        int width = imageSize; int height = imageSize; int size = width * height;
        int xStart = 0; int yStart = 0; int xEnd = width; int yEnd = height;
        if (offset != null) {
            xStart = Math.min(Math.max((int)Math.round(offset.getMin().x), 0), width);
            yStart = Math.min(Math.max((int)Math.round(offset.getMin().y), 0), height);
            xEnd = Math.min(Math.max((int)Math.round(offset.getMax().x), 0), width);
            yEnd = Math.min(Math.max((int)Math.round(offset.getMax().y), 0), height);
        }
        ViewCamera camera = new ViewCamera(lens, imageSize, imageSize, scale); double graphics = camera.getScale(); double pixels = camera.getUnitsPerPixel();
        Vector3dExt forward = lens.getForward(); Vector3dExt up = lens.getUp(); Vector3dExt back = lens.getRight(); Point3dExt eye = lens.getEye();
        boolean traverse = true; boolean context = true; float glyphSignal = 0.02f;
        Function function = ids != null ? Stage::new : PlainStage::new;
        float[] map = new float[size];
        if (!CollectionUtil.isEmpty(tiles) && traverse) { Log.logger.debug(texts[7] + tiles.size());
            for (TileNode tile : tiles) { List entries = tile.mapEntries(function); if (CollectionUtil.isEmpty(entries)) { continue; } int counter = 0;
                for (Object element : entries) { Item entry = (Item) element; ++counter; if (counter % priority != 0) { continue; }
                    Point3dExt world = CoordTransform.transform(entry.getPosition(), transform); double depth = lens.depthOf(world);
                    if (depth > -minDistance) { continue; }
                    double x3d = lens.projectX((Tuple3) world); double y3d = lens.projectY(world);
                    Point3dExt coords2d = Geometry2.mapToPlane(x3d, y3d, depth, 0.0, 0.0, -1.0, 0.0, 0.0, 1.0, 0.0, 0.0, 0.0); if (coords2d == null) { continue; }
                    int x = (int)Math.round(0.5f * width + coords2d.x / pixels); int y = (int)Math.round(0.5f * height - coords2d.y / pixels);
                    if (x < xStart || x >= xEnd || y < yStart || y >= yEnd) { continue; }
                    int index = y * width + x;
                    float distance = (float)Math.sqrt(x3d * x3d + y3d * y3d + depth * depth);
                    // Nearer samples cover more pixels
                    int extent = (int)Math.max(glyphSignal / distance * graphics, 1d); int half = extent == 1 ? 0 : extent / 2; if (half < 1) { half = 1; }
                    for (int sx = -half; sx <= half; sx++) { int ox = x + sx; if (ox < xStart || ox >= xEnd) { continue; }
                        for (int sy = -half; sy <= half; sy++) { int oy = y + sy; if (oy < yStart || oy >= yEnd) { continue; } int offIndex = oy * width + ox; float stored = map[offIndex];
                            if (stored == 0f || distance < stored) { map[offIndex] = distance; if (ids != null) { ids[offIndex] = entry.getIndex(); } } } }
                } }
        }
        if (!context) { return map; }
        float[] flat = new float[size]; for (int x = xStart; x < xEnd; x++) { for (int y = yStart; y < yEnd; y++) { int ray = y * width + x;
            double ox = (-0.5f * width + x + 0.5f) * pixels; double oy = -(-0.5f * height + y + 0.5f) * pixels;
            Vector3dExt rayDirection = new Vector3dExt(-up.x, -up.y, -up.z); rayDirection.x += ox * back.x + oy * forward.x; rayDirection.y += ox * back.y + oy * forward.y; rayDirection.z += ox * back.z + oy * forward.z; rayDirection.normalize();
            Item intersection = bounds.intersectRay(eye, rayDirection); if (intersection == null) { continue; }         // No intersection
            float distance = (float)Geometry2.distance((Tuple3) eye, (Tuple3) intersection.getPosition()); float distance2d = map[ray];
            if (distance2d == 0f || distance < distance2d + unitScale) { flat[ray] = distance; } } }
        return flat;
    }

    /// OpenCL version: finds the nearest sample per pixel, ray-casts the bounds and clears surface pixels lying behind a sample.
    public static float[] computeFieldOnGpu(LensFrame lens, TileBox bounds, int imageSize, double scale, List<TileNode> tiles, Transform transform) {
        if (!TileBox.isValid(bounds)) return null;
        int width = imageSize; int height = imageSize; int size = width * height;
        Vector3dExt forward = lens.getForward(); Point3dExt origin = lens.getEye(); Vector3dExt up = new Vector3dExt(lens.getUp()); up.negate();
        ClContext context2 = ClContext.getInstance(); ClBufferView thicknessBuffer;
        try {
            thicknessBuffer = context2.allocateBuffer(size, ClType.CL_FLOAT, 1, Mem.READ_WRITE);
        } catch (ClException ex) { Log.logger.error(texts[26]); Log.logger.error(Log.stackTraceOf(ex)); return null; }
        context2.track(thicknessBuffer); context2.addSource(texts[39], "");
        context2.addSourceFile(Paths.get(texts[28], texts[9], texts[47], texts[19]).toAbsolutePath());
        context2.addSourceFile(Paths.get(texts[20], texts[18], texts[32], texts[33]).toAbsolutePath());
        context2.addSourceFile(Paths.get(texts[20], texts[18], texts[32], texts[12]).toAbsolutePath());
        context2.build(texts[41]);
        float[] thickness = new float[size];
        if (!CollectionUtil.isEmpty(tiles)) { boolean ok = false; ClBufferView basisBuffer = null;
            try {
                basisBuffer = context2.allocateBuffer(33, ClType.CL_FLOAT, 1, Mem.READ_ONLY);
                FloatBuffer basisFloatBuffer = (FloatBuffer)basisBuffer.getBuffer(); basisFloatBuffer.rewind();
                ClContext.writeTransform(basisFloatBuffer, transform);
                ok = true;
            } catch (Exception ex) { Log.logger.error(texts[36]); Log.logger.error(Log.stackTraceOf(ex)); }
            if (ok) { for (TileNode tile : tiles) {
                    FileSource source = AbstractCache.openClCache.getOrCreate(tile); Integer level = Integer.valueOf(1);
                    ClBufferPair pair = source.fetch(); if (pair == null) { Log.logger.error(texts[40]); continue; }
                    ClCounter counter = ClCounter.of(level); source.attach(counter);
                    pair.tryAllocate(tile); ClBufferView vertexBuffer = pair.getReadBuffer();
                    if (!context2.uploadInput(vertexBuffer, true)) { Log.logger.error(texts[10]); continue; }
                    int vertexCount = tile.getLevel();
                    ClKernel kernel = context2.createKernel(texts[23]);
                    int index = 0;
                    try {
                        ClBufferView visibilityBuffer = context2.createArrayBuffer(vertexCount, ClType.CL_INT, 1, new Mem[]{Mem.READ_WRITE}); context2.track(visibilityBuffer);
                        ClBufferView minimumBuffer = context2.allocateBuffer(vertexCount, ClType.CL_FLOAT, 1, Mem.READ_WRITE); context2.track(minimumBuffer);
                        kernel.clearArgs(); kernel.setArg(index++, vertexBuffer); kernel.setArg(index++, vertexCount);
                        kernel.setArg(index++, basisBuffer); kernel.setArg(index++, visibilityBuffer); kernel.setArg(index++, minimumBuffer);
                        kernel.setArg(index++, width); kernel.setArg(index++, height); kernel.setArg(index++, (float)scale); kernel.setArg(index++, (float)minDistance);
                        kernel.setArg(index++, (float)origin.x); kernel.setArg(index++, (float)origin.y); kernel.setArg(index++, (float)origin.z);
                        kernel.setArg(index++, (float)up.x); kernel.setArg(index++, (float)up.y); kernel.setArg(index++, (float)up.z);
                        kernel.setArg(index++, (float)forward.x); kernel.setArg(index++, (float)forward.y); kernel.setArg(index++, (float)forward.z);
                        int largestInvocationCount = context2.maxWorkGroupSize(kernel, size);
                        kernel.enqueue(0, size, Math.min(kernel.getWorkGroupSize(), largestInvocationCount));
                        context2.readBack(visibilityBuffer, true); context2.readBack(minimumBuffer, true); IntBuffer visibility = (IntBuffer)visibilityBuffer.getBuffer(); FloatBuffer minima = (FloatBuffer)minimumBuffer.getBuffer();
                        // Each entry names the pixel a vertex landed on; keep the nearest depth per pixel
                        for (int i = 0; i < vertexCount; i++) { int vertex = visibility.get(i); if (vertex == 0) continue;
                            float depth = minima.get(i);
                            if (thickness[vertex] == 0f || depth < thickness[vertex]) { thickness[vertex] = depth; } }
                        context2.release(visibilityBuffer); context2.release(minimumBuffer);
                    } catch (Exception ex) { Log.logger.error(texts[24] + ex.getMessage() + "\n" + Log.stackTraceOf(ex)); }
                    source.attach(tile.getSpatialCache()); source.detach(counter);
                } }
            context2.release(basisBuffer);
        }
        ClKernel kernel = context2.createKernel(texts[2]);
        boolean ok = false; int index = 0; try {
            kernel.clearArgs(); kernel.setArg(index++, thicknessBuffer); kernel.setArg(index++, width); kernel.setArg(index++, height); kernel.setArg(index++, (float)scale); kernel.setArg(index++, (float)origin.x); kernel.setArg(index++, (float)origin.y); kernel.setArg(index++, (float)origin.z);
            kernel.setArg(index++, (float)up.x); kernel.setArg(index++, (float)up.y); kernel.setArg(index++, (float)up.z); kernel.setArg(index++, (float)forward.x); kernel.setArg(index++, (float)forward.y); kernel.setArg(index++, (float)forward.z);
            kernel.setArg(index++, (float)bounds.getMin().x); kernel.setArg(index++, (float)bounds.getMin().y); kernel.setArg(index++, (float)bounds.getMin().z);
            kernel.setArg(index++, (float)bounds.getMax().x); kernel.setArg(index++, (float)bounds.getMax().y); kernel.setArg(index++, (float)bounds.getMax().z);
            ok = true; } catch (Exception ex) { Log.logger.error(texts[29] + ex.getMessage() + "\n" + Log.stackTraceOf(ex)); }
        if (!ok) { context2.release(thicknessBuffer); context2.shutdown(); return null; }
        int largestInvocationCount = context2.maxWorkGroupSize(kernel, size); int localWorkSize = Math.min(kernel.getWorkGroupSize(), largestInvocationCount);
        boolean done = false; try {
            kernel.enqueue(0, size, localWorkSize);
            context2.readBack(thicknessBuffer, true); done = true; } catch (Exception ex) { Log.logger.error(texts[4] + ex.getMessage() + "\n" + Log.stackTraceOf(ex)); }
        if (!done) { context2.release(thicknessBuffer); context2.shutdown(); return null; }
        FloatBuffer result = (FloatBuffer)thicknessBuffer.getBuffer(); float[] flat = new float[size];
        result.get(flat);
        // Clear surface hits lying behind a nearer sample
        for (int index2 = 0; index2 < size; index2++) { float sample = thickness[index2]; float surface = flat[index2];
            if (surface != 0f && sample != 0f && surface > sample + unitScale) { flat[index2] = 0f; } }
        context2.release(thicknessBuffer); context2.shutdown(); return flat;
    }

    public static float[] computeFieldImageFromScene(Point3dExt position, ActiveTarget target, double maxDistance, int resolution, ClipRule root, boolean multicore, int[] ids, boolean preventOverflow, int stretchCount) {
        return computeFieldImage(position, target.getBounds() != null ? new TileBox(target.getBounds()) : null, target.getTransform(), maxDistance, resolution, root, multicore, ids, preventOverflow, stretchCount);
    }

    /// Renders the bounds as seen from the origin, looking at their center; returns null when too far away or too small on screen.
    public static float[] computeFieldImage(Point3dExt origin, TileBox bounds, Transform transform, double maxDistance, int resolution, ClipRule root, boolean multicore, int[] ids, boolean preventOverflow, int stretchCount) {
        if (!TileBox.isValid(bounds)) return null;
        TileBox range = new TileBox(); range.copyFrom(bounds); Transform transformInverse = null; double toWorld = 1d; if (transform != null) { transformInverse = new Transform(transform); transformInverse.invert(); toWorld = transform.getScale(); }
        Point3dExt localOrigin = CoordTransform.transform(origin, transformInverse);
        double distance = toWorld * range.distanceFrom(localOrigin); if (distance > maxDistance) return null;
        Vector3dExt forward = Geometry2.intersect(localOrigin, range.getCenter()); if (forward == null) return null;
        Vector3dExt forwardWorld = CoordTransform.transform(forward, transform); forwardWorld.normalize();
        Vector3dExt back = new Vector3dExt(forward); back.negate();
        LensFrame lens = new LensFrame(); lens.setOrigin((Tuple3d) localOrigin); Vector3dExt up0 = Geometry2.cross(Geometry2.defaultUp(), back);
        if (up0.length() > Constants2.EPSILON) { up0.normalize(); lens.setBasis(up0, Geometry2.cross(back, up0), false, false); } else { lens.setDirection((Vector3d) back, false); }
        Vector3dExt upWorld = CoordTransform.transform(lens.getForward(), transform); double reach = distance + toWorld * (toWorld * range.getRadius());
        int start = 0; Point3fExt[] pointsLocal = range.getCorners(false); ProjectedBounds boundsPlane = new ProjectedBounds();
        // Project the corners of the bounds; give up on the plane bounds if any corner is not in front of the lens
        for (Point3fExt pointLocal : pointsLocal) { double x3d = lens.projectX((Tuple3) pointLocal); double y3d = lens.projectY(pointLocal); double depth = lens.depthOf(pointLocal); if (depth > -minDistance) { boundsPlane = null; break; } Point3dExt coords2d = Geometry2.mapToPlane(x3d, y3d, depth, 0.0, 0.0, -1.0, 0.0, 0.0, 1.0, 0.0, 0.0, 0.0); boundsPlane.include(coords2d.x, coords2d.y); }
        double xRescale = defaultDistance; double yRescale = defaultDistance; int scratchWidth = resolution; int scratchHeight = resolution;
        if (ProjectedBounds.isNonEmpty(boundsPlane)) { ViewCamera camera = new ViewCamera(lens, resolution, resolution, defaultDistance); double planeHeight = camera.getViewHeight(); double xExtent = boundsPlane.getMinX(); double yExtent = boundsPlane.getMinY(); xExtent = Math.min(xExtent, planeHeight); scratchWidth = camera.toPixels(xExtent); yExtent = Math.min(yExtent, planeHeight); scratchHeight = camera.toPixels(yExtent); xRescale = camera.halfAngle(xExtent); yRescale = camera.halfAngle(yExtent); }
        if (preventOverflow && scratchWidth * scratchHeight < stretchCount) return null;
        if (scratchWidth != resolution || scratchHeight != resolution) { Log.logger.debug(texts[38] + scratchWidth); }
        List<WeightedEntry2> testPairs = collectCandidateSurfaces(root, origin, forwardWorld, upWorld, xRescale, yRescale, scratchWidth);
        List<TileNode> testTiles = new ArrayList<TileNode>();
        if (!CollectionUtil.isEmpty(testPairs)) { long maxSize = 2000000L; long currentSize = 0;
            for (WeightedEntry2 weightedEntry : testPairs) { long tileSize = weightedEntry.getOwner().getLevel(); if (currentSize + tileSize > maxSize) break;
                TileNode testTile = weightedEntry.getOwner(); TileBox tileBounds = testTile.getBoundingBox(true);
                if (TileBox.isValid(tileBounds)) { double sphereRadius = toWorld * Geometry2.CIRCLE_FACTOR * 0.5D * tileBounds.getSize();
                    if (Geometry2.distance((Tuple3) origin, (Tuple3) tileBounds.getCenter()) - sphereRadius < reach) { currentSize += tileSize; testTiles.add(testTile); } } } }
        ProjectedBounds extent2d = new ProjectedBounds(); extent2d.include(0.5 * resolution - 0.5 * scratchWidth, 0.5 * resolution - 0.5 * scratchHeight);  extent2d.include(0.5 * resolution + 0.5 * scratchWidth, 0.5 * resolution + 0.5 * scratchHeight);
        return multicore ? computeFieldOnGpu(lens, range, resolution, defaultDistance, testTiles, transformInverse) : accumulateFieldSamples(lens, range, resolution, defaultDistance, testTiles, transformInverse, ids, extent2d, 10);
    }

    /// Collects the surface entries inside the view frustum, skipping nodes nearer than one sampling step.
    public static List<WeightedEntry2> collectCandidateSurfaces(ClipRule root, Point3dExt origin, Vector3dExt reference, Vector3dExt up, double xRange, double yRange, int resolution) {
        if (root == null) return null;
        ProbeRay ray = new ProbeRay(origin, reference, up, 0.5 * xRange, 0.5 * yRange, 0.0, Double.POSITIVE_INFINITY); double stepSize = ProbeRay.stepFor(xRange, resolution);
        IntRange options = new IntRange(0, traversalLimit);
        SurfaceSampler sampler = root.withSampler(new ViewCullShape(ray, root.getProfile(), stepSize, Options.getDefault(), Mode.PROJECT_BB_BERNARD, null));
        final List<WeightedEntry2> list = new ArrayList<WeightedEntry2>(maxSamples); double weight = distanceWeight;
        Predicate<Node4> visitor = (node) -> {
            if (node.getLevelScale() > 1d) return true;
            if (HitScorer.score(origin, (TileNode)node).getValue() < weight * stepSize) return false;
            WeightedEntry2 pair = sampler.evaluate(node); if (pair == null) return false;
            pair.setSource(root); ListUtil.addBounded(list, pair, maxSamples);
            return true;
        };
        try { root.getTree().traverse(null, visitor, options, false); } catch (Exception ex) { Log.logger.error(texts[42]); Log.logger.error(Log.stackTraceOf(ex)); }
        return list;
    }

    /// Renders a field image for each element, nearest to the scene center first, and returns the element with the most visible pixels per side.
    public static Element2[] renderFieldImages(final List<Element2> fields, TileBox sceneBounds, Transform transform, AppConfig config, Path outDir, String uniqueID, @NonNull final DataSource2 reporter) {
        if (!CollectionUtil.isEmpty(fields) && TileBox.isValid(sceneBounds)) {
            Material3 material = fields.get(0).getLayer(); BaseTask task = config instanceof Material3 layer ? layer.getTask() : null; ClipRule root = (task != null) ? new ClipRule(task, null, true, texts[21]) : null;
            int tinySize = 16384;
            int[] maximum = new int[2]; maximum[modeSingle] = Integer.MIN_VALUE; maximum[modeMulti] = Integer.MIN_VALUE; Element2[] match = new Element2[2];
            double toWorld = 1d; if (transform != null) { new Transform(transform).invert(); toWorld = transform.getScale(); }
            if (toWorld * sceneBounds.getSize() < halfScale) { return findBestMatch(fields, MigrationContext.toLocalSpace(CoordTransform.transform(sceneBounds.getCenter(), transform), config, material)); }
            List<Element2> ordered = new ArrayList<Element2>(); List<Double> distances = new ArrayList<Double>(); Point3dExt targetPoint = CoordTransform.transform(sceneBounds.getCenter(), transform);
            for (Element2 element : fields) { double centroidDistance = Geometry2.distance((Tuple3) MigrationContext.toLocalSpace(element.getPoint(), material, config), (Tuple3) targetPoint);
                if (distances.isEmpty()) { distances.add(centroidDistance); ordered.add(element); continue; }
                int insertIndex = -1; for (int i = 0; i < distances.size(); i++) { if (centroidDistance < distances.get(i)) { insertIndex = i; break; } }
                if (insertIndex != -1) { distances.add(insertIndex, centroidDistance); ordered.add(insertIndex, element); } else { distances.add(centroidDistance); ordered.add(element); } }
            int itemCount = ordered.size(); boolean[] cache = new boolean[ordered.size()];
            for (int i = 0; i < ordered.size(); i++) { reporter.setLabel(String.format(texts[8], Integer.valueOf(i + 1), Integer.valueOf(ordered.size()), config.getLabel())); Element2 variant = ordered.get(i); if (cache[i]) { continue; }
                Point3dExt point = MigrationContext.toLocalSpace(variant.getPoint(), material, config); int[] fieldIDs = new int[tinySize];
                float[] fieldMap = computeFieldImage(point, sceneBounds, transform, maxDistance, imageSize, root, false, fieldIDs, true, maximum[variant.isMirrored() ? 1 : 0]); if (fieldMap == null) { continue; }
                int visibilityCount = 0; for (int index = 0; index < tinySize; index++) { if (fieldMap[index] != 0f) { ++visibilityCount; } }
                reporter.warn(texts[3] + variant.getName() + texts[22] + i + texts[46] + itemCount + texts[37] + visibilityCount + texts[30]);
                Element2[] pair = new Element2[2]; pair[0] = variant.isMirrored() ? variant.getPartner() : variant; pair[1] = variant.isMirrored() ? variant : null;
                for (int pairIndex = 0; pairIndex < pair.length; pairIndex++) { Element2 pairVariant = pair[pairIndex]; if (pairVariant == null) { continue; }
                    if (visibilityCount > maximum[pairIndex]) { maximum[pairIndex] = visibilityCount; match[pairIndex] = pairVariant; }
                    for (int j = 0; j < ordered.size(); j++) { if (ordered.get(j) == pairVariant) { cache[j] = true; break; } } }
                if (outDir != null) { ImageFormat format = ImageFormat.JPG; saveHeatmap(fieldMap, imageSize, imageSize, outDir.resolve(String.valueOf(uniqueID) + texts[16] + variant.getId() + "" + visibilityCount + texts[44] + format), format);
                    if (fieldIDs != null) { ColorConverter.writeIndexImage(fieldIDs, 1, imageSize, imageSize, outDir, String.valueOf(uniqueID) + texts[1] + variant.getId(), false); }
                }
            }
            reporter.complete(texts[14] + (match[0] == null ? "" : match[0].getName()) + texts[11] + (match[1] == null ? "" : match[1].getName())); return match;
        }
        return null;
    }

    public static Element2[] findBestMatch(List<Element2> elements, Point3dExt target) { if (CollectionUtil.isEmpty(elements)) return null;
        List<Point3dExt> points = new ArrayList<Point3dExt>(); points.add(target); List<Element2[]> result = matchFieldsToPoints(elements, points, null, 100.0F / elements.size());
        return !CollectionUtil.isEmpty(result) ? result.get(0) : null; }

    /// For each point, finds the element per side whose surface lies nearest.
    public static List<Element2[]> matchFieldsToPoints(List<Element2> elements, List<Point3dExt> points, @NonNull DataSource2 reporter, float actionRatio) { if (CollectionUtil.isEmpty(elements) || CollectionUtil.isEmpty(points)) return null;
        Material3 material = elements.get(0).getLayer(); int pointCount = points.size(); int itemCount = elements.size(); float baseProgress = reporter != null ? reporter.getProgress() : 0f;
        List<Element2[]> matchesByPoint = new ArrayList<Element2[]>();
        List<double[]> distancesByPoint = new ArrayList<double[]>();
        for (int i = 0; i < pointCount; i++) { matchesByPoint.add(new Element2[2]);
            double[] distances = new double[2]; distances[0] = Double.POSITIVE_INFINITY; distances[1] = Double.POSITIVE_INFINITY; distancesByPoint.add(distances); }
        int fieldCounter = 0;
        for (Element2 element : elements) { ++fieldCounter; if (reporter != null) { reporter.setLabel(String.format(texts[13], fieldCounter, itemCount)); } int side = element.isMirrored() ? 1 : 0;
            boolean skip = true; for (int i = 0; i < pointCount; i++) { Point3dExt point = points.get(i); double distance = distancesByPoint.get(i)[side];
                if (Geometry2.distance((Tuple3) element.getOrigin(), (Tuple3) point) < distance) { skip = false; break; } }
            if (skip) { continue; } // Skip the surface probe when the element is no nearer than the current matches
            if (element.isValid()) {
                for (int i = 0; i < pointCount; i++) { Point3dExt point = points.get(i); Element2[] matchesAtPoint = matchesByPoint.get(i); double[] distancesAtPoint = distancesByPoint.get(i);
                    double fieldDistance = distanceToSurface(point, material, element);
                    if (fieldDistance != Double.POSITIVE_INFINITY && fieldDistance < distancesAtPoint[side]) { distancesAtPoint[side] = fieldDistance; matchesAtPoint[side] = element; } }
            } else { Log.logger.error(texts[43] + element.getName()); }
            if (reporter != null) { reporter.setProgress(Float.valueOf(baseProgress + actionRatio * fieldCounter)); } }
        return matchesByPoint;
    }

    /// Returns (distance to the point, distance from the element origin to its boundary in that direction, 1 if probed else 0).
    public static Point3dExt probeFieldDistance(Point3dExt point, AppConfig config, @NonNull Element2 element) { final Point3dExt origin = element.getOrigin(); final Material3 material = element.getLayer();
        Vector3dExt difference = Geometry2.vectorBetween(origin, MigrationContext.toLocalSpace(point, config, material));
        double dot = difference.length();
        if (!element.isValid()) return new Point3dExt(dot, Double.POSITIVE_INFINITY, 0.0);
        difference.normalize(); Point3dExt boundary = PickUtil.computeBoundsInSpace(element, difference, material, (quality) -> quality == Sampler.STANDARD);
        double distance = (boundary != null) ? Geometry2.distance((Tuple3) origin, (Tuple3) boundary) : Double.POSITIVE_INFINITY; return new Point3dExt(dot, distance, 1.0);
    }

    public static double distanceToSurface(Point3dExt point, AppConfig config, @NonNull Element2 element) { Point3dExt boundary = probeFieldDistance(point, config, element);
        if (boundary.z == 0d) return boundary.x;
        if (boundary.y == Double.POSITIVE_INFINITY) { return (clampToSurface) ? Double.POSITIVE_INFINITY : boundary.x; }
        double distance = boundary.x < (boundary.y + tolerance) ? boundary.x : Double.POSITIVE_INFINITY; return distance;
    }

    public static BackgroundTask createPrimaryOverlay(@NonNull ActiveTarget target, boolean multicore, boolean isInteractive) {
        return new TargetRefreshTask(null, target, multicore, isInteractive);
    }

    public static BackgroundTask createSecondaryOverlay(@NonNull ActiveTarget target, ProgressPanel panel) {
        return new StatisticsTask(null, target);
    }

    /// Adds a menu item that refreshes the target's view.
    public static boolean addPrimaryAction(ActiveTarget target, boolean isAndroid, List<MenuItem> menu) {
        LocalizedMessage message = new LocalizedMessage(texts[17]);
        Runnable action = () -> openNearestView(target);
        menu.add(new TextMenuItem(message, isAndroid, texts[6], action));
        return true;
    }

    /// Shows the target in the active point-of-view panel: from the station of its layer nearest the centre of its box. Nothing happens without such a panel, layer, box or station.
    private static void openNearestView(ActiveTarget target) {
        AppConfig config = target.getConfig(); BoundingBox2 box = target.getBounds(); PovPanel panel = PovPanel.getActive();
        if (!(config instanceof Material3 layer) || panel == null || !BoundingBox2.isValid(box)) { return; }
        Element2 station = findNearestField(box.getCenter(), config, layer.getContext(), false);
        if (station != null) { panel.applyView(station, null, null); }
    }

    /// Adds a menu item running the given task, unless the menu is empty.
    public static boolean addActionItem(boolean isAndroid, List<MenuItem> menu, Runnable task) {
        if (CollectionUtil.isEmpty(menu)) { return false; }
        menu.add(new TextMenuItem(new LocalizedMessage(texts[45]), isAndroid, texts[35], task));
        return true;
    }
}
