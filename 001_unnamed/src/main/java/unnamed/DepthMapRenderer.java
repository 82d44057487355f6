package unnamed;

import com.jogamp.opencl.CLMemory;

import annotations.NonNull;

import app.bench.ClBufferView;
import app.buffers.ClKernel;
import app.bench.ClType;
import app.bench.ClUtil;
import unnamed.NonNull2;

import app.graphics.FileImageSource;
import app.graphics.Filter;
import app.graphics.FilterMode;
import app.graphics.ManagedCache;
import app.graphics.PointBuffers;

import geometry.EqualityTarget;
import geometry.Point2;
import geometry.Point3dExt;
import geometry.Point3fExt;
import geometry.Transform;
import geometry.Vector3Ext;

import java.awt.image.BufferedImage;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Function;
import java.util.function.Predicate;

import org.jogamp.vecmath.Tuple3d;

public class DepthMapRenderer
{
    public static boolean skipOcclusion;
    public static boolean blockedIsInfinite;
    public static final String keyPrimary;
    public static final String keySecondary;
    public static final String keyTertiary;
    public static final String keyQuaternary;
    public static final String keyQuinary;
    private static final int zeroIndex = 0;
    private static final int pointsPerSide = 20;
    private static final int maxCandidates = 2048;
    private static final double unitScale = 1.0;
    public static final double sampleStep = 0.1;
    public static final double sampleSpacing = 0.1;
    private static final double minDepthEpsilon = 0.01;
    private static final double defaultFieldOfView;
    public static final double halfScale = 0.5;
    public static final double maxDistance = 10.0;
    private static final int tileSize = 128;
    private static final int maxSamples = 10;
    public static final String[] formatNames;
    public static final int modeNone = 0;
    public static final int modeOne = 1;
    private static final String[] stringTable;

    static {
        // Decodes the packed string table: each segment is prefixed by its length and xored with a key.
        String[] table = new String[48];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        int segmentLength = '\u0015';
        int position = -1;
        int key = 13;
        boolean lastPart = false;
        while (true) {
            position++;
            char[] chars = packed.substring(position, position + segmentLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 11;
                        break;
                    case 1:
                        mask = 110;
                        break;
                    case 2:
                        mask = 11;
                        break;
                    case 3:
                        mask = 68;
                        break;
                    case 4:
                        mask = 111;
                        break;
                    case 5:
                        mask = 8;
                        break;
                    default:
                        mask = 25;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            table[count++] = new String(chars).intern();
            position += segmentLength;
            if (position < packedLength) {
                segmentLength = packed.charAt(position);
                continue;
            }
            if (lastPart) {
                break;
            }
            packed = "";
            packedLength = "".length();
            segmentLength = '\u0005';
            position = -1;
            key = 38;
            lastPart = true;
        }
        stringTable = table;
        keyPrimary = stringTable[44];
        keyQuaternary = stringTable[36];
        keySecondary = stringTable[14];
        keyQuinary = stringTable[5];
        keyTertiary = stringTable[30];
        skipOcclusion = false;
        blockedIsInfinite = true;
        defaultFieldOfView = VectorMath.toRadians(45.0F);
        formatNames = new String[2];
        formatNames[0] = stringTable[15];
        formatNames[1] = stringTable[18];
    }

    public static Entity findClosestElement(Point3dExt point, Projector3 projector3, Locator2 locator, boolean includeChildren) {
        if (point != null && locator != null && locator.getEntityIndex() != null) {
            Point3dExt target = App.toLocal(point, projector3, locator.getProjector());
            DoubleHolder doubleHolder = new DoubleHolder(Double.POSITIVE_INFINITY);
            Entity[] closest = new Entity[1];
            closest[0] = null;
            locator.getEntityIndex().visit(node -> {
                Entity entity = node.getEntity();
                Point3dExt position = entity != null ? entity.getPosition() : null;
                if (position != null && (includeChildren || !entity.isChild())) {
                    double distance = VectorMath.distanceBetween((EqualityTarget) position, (EqualityTarget) target);
                    if (distance < doubleHolder.getValue()) {
                        doubleHolder.setValue(distance);
                        closest[0] = entity;
                    }
                }
                return true;
            });
            return closest[0];
        }
        return null;
    }

    public static void saveHeightImage(float[] values, int width, int height, Path path, ImageFormat imageFormat) {
        float minPositive = Float.POSITIVE_INFINITY;
        float maxPositive = Float.NEGATIVE_INFINITY;
        float minNegative = Float.POSITIVE_INFINITY;
        float maxNegative = Float.NEGATIVE_INFINITY;
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                float value = values[y * width + x];
                if (value != 0.0F) {
                    if (value > 0.0F) {
                        if (value < minPositive) {
                            minPositive = value;
                        }
                        if (value > maxPositive) {
                            maxPositive = value;
                        }
                    }
                    else {
                        float magnitude = -value;
                        if (magnitude < minNegative) {
                            minNegative = magnitude;
                        }
                        if (magnitude > maxNegative) {
                            maxNegative = magnitude;
                        }
                    }
                }
            }
        }
        int darkest = 50;
        int brightest = 250;
        float max = Math.max(maxPositive, maxNegative);
        float min = Math.min(minPositive, minNegative);
        float range = max - min;
        float span = darkest - brightest;
        BufferedImage bufferedImage = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                float value = values[y * width + x];
                if (value != 0.0F) {
                    int shade = (int) (brightest + span * (Math.abs(value) - min) / range);
                    bufferedImage.setRGB(x, height - 1 - y, value > 0.0F ? shade << 8 : shade << 16);
                }
            }
        }
        ColorConverter.writeImage(bufferedImage, path, imageFormat);
    }

    public static float[] computeDepthMap(Projector projector, BoundingBox2 boundingBox2, int size, double fieldOfView, List<DataNode2> list, Transform transform, int[] colors, Pivot region, int stride) {
        if (!BoundingBox2.isValid(boundingBox2)) {
            return null;
        }
        int width = size;
        int height = size;
        int pixelCount = width * height;
        int minX = 0;
        int minY = 0;
        int maxX = width;
        int maxY = height;
        if (region != null) {
            minX = Math.min(Math.max((int) Math.round(region.getMin().x), 0), width);
            minY = Math.min(Math.max((int) Math.round(region.getMin().y), 0), height);
            maxX = Math.min(Math.max((int) Math.round(region.getMax().x), 0), width);
            maxY = Math.min(Math.max((int) Math.round(region.getMax().y), 0), height);
        }
        ProjectionLens projectionLens = new ProjectionLens(projector, size, size, fieldOfView);
        double scale = projectionLens.getScale();
        double inverseScale = projectionLens.getInverseScale();
        Vector3Ext up = projector.getUp();
        Vector3Ext viewVector = projector.getViewVector();
        Vector3Ext vertical = up;
        Vector3Ext right = projector.getRight();
        Point3dExt eye = projector.getEyePosition();
        boolean splatPoints = true;
        boolean refineByRaycast = true;
        float pointSize = 0.02F;
        Function<PositionedColor, PositionedColor> function = colors != null ? ColoredVertex::new : AttributedVertex::new;
        float[] depths = new float[pixelCount];
        // Splat the projected points, keeping the nearest distance per pixel.
        if (!CollectionUtil.isEmpty((Collection) list) && splatPoints) {
            Logs.logger.debug(new StringBuilder(stringTable[28]).append(list.size()).toString());
            for (DataNode2 dataNode2 : list) {
                List points = dataNode2.collectAll(function);
                if (CollectionUtil.isEmpty((Collection) points)) {
                    continue;
                }
                int counter = 0;
                for (Object element : points) {
                    PositionedColor point = (PositionedColor) element;
                    counter++;
                    if (counter % stride != 0) {
                        continue;
                    }
                    Point3dExt position = ArrayUtil.transformPoint(point.getPosition(), transform);
                    double depth = projector.toViewZ(position);
                    if (depth > -0.01) {
                        continue;
                    }
                    double viewX = projector.toViewX((Point2) position);
                    double viewY = projector.toViewY(position);
                    Point3dExt projected = VectorMath.project(viewX, viewY, depth, 0.0, 0.0, -1.0, 0.0, 0.0, 1.0, 0.0, 0.0, 0.0);
                    if (projected == null) {
                        continue;
                    }
                    int pixelX = (int) Math.round(0.5F * width + projected.x / inverseScale);
                    int pixelY = (int) Math.round(0.5F * height - projected.y / inverseScale);
                    if (pixelX >= minX && pixelX < maxX && pixelY >= minY && pixelY < maxY) {
                        float distance = (float) Math.sqrt(viewX * viewX + viewY * viewY + depth * depth);
                        int footprint = (int) Math.max(pointSize / distance * scale, 1.0);
                        int radius = footprint == 1 ? 0 : footprint / 2;
                        if (radius < 1) {
                            radius = 1;
                        }
                        for (int offsetX = -radius; offsetX <= radius; offsetX++) {
                            int x = pixelX + offsetX;
                            if (x >= minX && x < maxX) {
                                for (int offsetY = -radius; offsetY <= radius; offsetY++) {
                                    int y = pixelY + offsetY;
                                    if (y >= minY && y < maxY) {
                                        int index = y * width + x;
                                        float current = depths[index];
                                        if (current == 0.0F || distance < current) {
                                            depths[index] = distance;
                                            if (colors != null) {
                                                colors[index] = point.getArgb();
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        if (!refineByRaycast) {
            return depths;
        }
        // Raycast every pixel and keep hits that are not hidden behind splatted points.
        float[] result = new float[pixelCount];
        for (int x = minX; x < maxX; x++) {
            for (int y = minY; y < maxY; y++) {
                int index = y * width + x;
                double offsetX = (-0.5F * width + x + 0.5F) * inverseScale;
                double offsetY = -(-0.5F * height + y + 0.5F) * inverseScale;
                Vector3Ext ray = new Vector3Ext(-viewVector.x, -viewVector.y, -viewVector.z);
                ray.x += offsetX * right.x + offsetY * vertical.x;
                ray.y += offsetX * right.y + offsetY * vertical.y;
                ray.z += offsetX * right.z + offsetY * vertical.z;
                ray.normalize();
                PositionedColor hit = boundingBox2.raycast(eye, ray);
                if (hit != null) {
                    float distance = (float) VectorMath.distance((Point2) eye, (Point2) hit.getPosition());
                    float splatDepth = depths[index];
                    if (splatDepth == 0.0F || distance < splatDepth + 0.1) {
                        result[index] = distance;
                    }
                }
            }
        }
        return result;
    }

    public static float[] computeDepthMapGpu(Projector projector, BoundingBox2 boundingBox2, int size, double fieldOfView, List<DataNode2> list, Transform transform) {
        try {
            if (!BoundingBox2.isValid(boundingBox2)) {
                return null;
            }
            int width = size;
            int height = size;
            int pixelCount = width * height;
            Vector3Ext up = projector.getUp();
            Point3dExt eye = projector.getEyePosition();
            Vector3Ext direction = new Vector3Ext(projector.getViewVector());
            direction.negate();
            ClUtil clUtil = ClUtil.getInstance();
            ClBufferView depthBuffer;
            try {
                depthBuffer = clUtil.createBuffer(pixelCount, ClType.CL_FLOAT, 1, CLMemory.Mem.READ_WRITE);
            }
            catch (NonNull2 ex) {
                Logs.logger.error(stringTable[37]);
                Logs.logger.error(Logs.stackTrace(ex));
                return null;
            }
            clUtil.write(depthBuffer);
            clUtil.define(stringTable[3], "");
            clUtil.addSource(Paths.get(stringTable[2], stringTable[32], stringTable[8], stringTable[40]).toAbsolutePath());
            clUtil.addSource(Paths.get(stringTable[42], stringTable[20], stringTable[26], stringTable[38]).toAbsolutePath());
            clUtil.addSource(Paths.get(stringTable[42], stringTable[20], stringTable[26], stringTable[10]).toAbsolutePath());
            clUtil.build(stringTable[45]);
            float[] splatDepths = new float[pixelCount];
            if (!CollectionUtil.isEmpty((Collection) list)) {
                boolean transformReady = false;
                ClBufferView transformBuffer = null;
                try {
                    transformBuffer = clUtil.createBuffer(33, ClType.CL_FLOAT, 1, CLMemory.Mem.READ_ONLY);
                    FloatBuffer buffer = (FloatBuffer) transformBuffer.getBuffer();
                    buffer.rewind();
                    ClUtil.putTransform(buffer, transform);
                    transformReady = true;
                }
                catch (Exception ex) {
                    Logs.logger.error(stringTable[29]);
                    Logs.logger.error(Logs.stackTrace(ex));
                }
                if (transformReady) {
                    for (DataNode2 dataNode2 : list) {
                        FileImageSource fileImageSource = ManagedCache.openClCache.getTexture(dataNode2);
                        Integer filterId = 1;
                        PointBuffers pointBuffers = fileImageSource.getPointBuffers();
                        if (pointBuffers == null) {
                            Logs.logger.error(stringTable[22]);
                            continue;
                        }
                        Filter filter = Filter.ofWeak(filterId);
                        fileImageSource.setFilter(filter);
                        pointBuffers.uploadInput(dataNode2);
                        ClBufferView points = pointBuffers.getBuffer();
                        try {
                            if (!clUtil.ensureOnDevice(points, true)) {
                                Logs.logger.error(stringTable[24]);
                                continue;
                            }
                        }
                        catch (NonNull2 ex) {
                            throw wrapException(ex);
                        }
                        int level = dataNode2.getLevel();
                        ClKernel kernel = clUtil.getKernel(stringTable[0]);
                        int arg = 0;
                        try {
                            ClBufferView indexBuffer = clUtil.allocate(level, ClType.CL_INT, 1, new CLMemory.Mem[]{CLMemory.Mem.READ_WRITE});
                            clUtil.write(indexBuffer);
                            ClBufferView distanceBuffer = clUtil.createBuffer(level, ClType.CL_FLOAT, 1, CLMemory.Mem.READ_WRITE);
                            clUtil.write(distanceBuffer);
                            kernel.reset();
                            kernel.setBufferArg(arg++, points);
                            kernel.setIntArg(arg++, level);
                            kernel.setBufferArg(arg++, transformBuffer);
                            kernel.setBufferArg(arg++, indexBuffer);
                            kernel.setBufferArg(arg++, distanceBuffer);
                            kernel.setIntArg(arg++, width);
                            kernel.setIntArg(arg++, height);
                            kernel.setFloatArg(arg++, (float) fieldOfView);
                            kernel.setFloatArg(arg++, 0.01F);
                            kernel.setFloatArg(arg++, (float) eye.x);
                            kernel.setFloatArg(arg++, (float) eye.y);
                            kernel.setFloatArg(arg++, (float) eye.z);
                            kernel.setFloatArg(arg++, (float) direction.x);
                            kernel.setFloatArg(arg++, (float) direction.y);
                            kernel.setFloatArg(arg++, (float) direction.z);
                            kernel.setFloatArg(arg++, (float) up.x);
                            kernel.setFloatArg(arg++, (float) up.y);
                            kernel.setFloatArg(arg++, (float) up.z);
                            int workGroupSize = clUtil.preferredWorkGroupSize(kernel, pixelCount);
                            kernel.run(0, pixelCount, Math.min(kernel.getMaxWorkGroupSize(), workGroupSize));
                            clUtil.read(indexBuffer, true);
                            clUtil.read(distanceBuffer, true);
                            IntBuffer intBuffer = (IntBuffer) indexBuffer.getBuffer();
                            FloatBuffer floatBuffer = (FloatBuffer) distanceBuffer.getBuffer();
                            for (int k = 0; k < level; k++) {
                                int pixel = intBuffer.get(k);
                                if (pixel != 0) {
                                    float distance = floatBuffer.get(k);
                                    if (splatDepths[pixel] == 0.0F || distance < splatDepths[pixel]) {
                                        splatDepths[pixel] = distance;
                                    }
                                }
                            }
                            clUtil.release(indexBuffer);
                            clUtil.release(distanceBuffer);
                        }
                        catch (Exception ex) {
                            Logs.logger.error(new StringBuilder(stringTable[23]).append(ex.getMessage()).append("\n").append(Logs.stackTrace(ex)).toString());
                        }
                        fileImageSource.setFilter(dataNode2.getSpatialIndex());
                        fileImageSource.releaseFilter(filter);
                    }
                }
                clUtil.release(transformBuffer);
            }
            ClKernel kernel = clUtil.getKernel(stringTable[25]);
            boolean argumentsSet = false;
            int arg = 0;
            try {
                kernel.reset();
                kernel.setBufferArg(arg++, depthBuffer);
                kernel.setIntArg(arg++, width);
                kernel.setIntArg(arg++, height);
                kernel.setFloatArg(arg++, (float) fieldOfView);
                kernel.setFloatArg(arg++, (float) eye.x);
                kernel.setFloatArg(arg++, (float) eye.y);
                kernel.setFloatArg(arg++, (float) eye.z);
                kernel.setFloatArg(arg++, (float) direction.x);
                kernel.setFloatArg(arg++, (float) direction.y);
                kernel.setFloatArg(arg++, (float) direction.z);
                kernel.setFloatArg(arg++, (float) up.x);
                kernel.setFloatArg(arg++, (float) up.y);
                kernel.setFloatArg(arg++, (float) up.z);
                kernel.setFloatArg(arg++, (float) boundingBox2.getMin().x);
                kernel.setFloatArg(arg++, (float) boundingBox2.getMin().y);
                kernel.setFloatArg(arg++, (float) boundingBox2.getMin().z);
                kernel.setFloatArg(arg++, (float) boundingBox2.getMax().x);
                kernel.setFloatArg(arg++, (float) boundingBox2.getMax().y);
                kernel.setFloatArg(arg++, (float) boundingBox2.getMax().z);
                argumentsSet = true;
            }
            catch (Exception ex) {
                Logs.logger.error(new StringBuilder(stringTable[6]).append(ex.getMessage()).append("\n").append(Logs.stackTrace(ex)).toString());
            }
            if (!argumentsSet) {
                clUtil.release(depthBuffer);
                clUtil.finish();
                return null;
            }
            int workGroupSize = clUtil.preferredWorkGroupSize(kernel, pixelCount);
            int min = Math.min(kernel.getMaxWorkGroupSize(), workGroupSize);
            boolean completed = false;
            try {
                kernel.run(0, pixelCount, min);
                clUtil.read(depthBuffer, true);
                completed = true;
            }
            catch (Exception ex) {
                Logs.logger.error(new StringBuilder(stringTable[41]).append(ex.getMessage()).append("\n").append(Logs.stackTrace(ex)).toString());
            }
            if (!completed) {
                clUtil.release(depthBuffer);
                clUtil.finish();
                return null;
            }
            FloatBuffer floatBuffer = (FloatBuffer) depthBuffer.getBuffer();
            float[] result = new float[pixelCount];
            floatBuffer.get(result);
            // Drop raycast hits lying clearly behind the splatted points.
            for (int m = 0; m < pixelCount; m++) {
                float splatDepth = splatDepths[m];
                float rayDepth = result[m];
                if (rayDepth != 0.0F) {
                    if (splatDepth == 0.0F || !(rayDepth > splatDepth + 0.1)) {
                        continue;
                    }
                    result[m] = 0.0F;
                }
            }
            clUtil.release(depthBuffer);
            clUtil.finish();
            return result;
        }
        catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public static float[] renderViewFromPlane(Point3dExt viewpoint, ActiveModel activeModel, double maxRange, int size, FilterSource filterSource, boolean useGpu, int[] colors, boolean requireCoverage, int minPixels) {
        return renderDepthView(viewpoint, activeModel.getBounds(), activeModel.getPlacement(), maxRange, size, filterSource, useGpu, colors, requireCoverage, minPixels);
    }

    public static float[] renderDepthView(Point3dExt viewpoint, BoundingBox2 boundingBox2, Transform transform, double maxRange, int size, FilterSource filterSource, boolean useGpu, int[] colors, boolean requireCoverage, int minPixels) {
        if (!BoundingBox2.isValid(boundingBox2)) {
            return null;
        }
        BoundingBox2 box = new BoundingBox2();
        box.set(boundingBox2);
        Transform inverse = null;
        double scale = 1.0;
        if (transform != null) {
            inverse = new Transform(transform);
            inverse.invert();
            scale = transform.getScale();
        }
        Point3dExt eye = ArrayUtil.transformPoint(viewpoint, inverse);
        double distance = scale * box.distanceTo(eye);
        if (distance > maxRange) {
            return null;
        }
        Vector3Ext toCenter = VectorMath.directionBetween(eye, box.getCenter());
        if (toCenter == null) {
            return null;
        }
        Vector3Ext viewDirection = ArrayUtil.transformVector(toCenter, transform);
        viewDirection.normalize();
        Vector3Ext back = new Vector3Ext(toCenter);
        back.negate();
        Projector projector = new Projector();
        projector.setPosition((Tuple3d) eye);
        Vector3Ext cross = VectorMath.cross(VectorMath.upVector(), back);
        if (cross.length() > Settings7.epsilon) {
            cross.normalize();
            projector.setAxes(cross, VectorMath.cross(back, cross), false, false);
        }
        else {
            projector.setDirection(back, false);
        }
        Vector3Ext up = ArrayUtil.transformVector(projector.getUp(), transform);
        double farLimit = distance + scale * (scale * box.getExtent());
        Point3fExt[] corners = box.getCorners(false);
        Pivot pivot = new Pivot();
        for (Point3fExt corner : corners) {
            double viewX = projector.toViewX((Point2) corner);
            double viewY = projector.toViewY(corner);
            double depth = projector.toViewZ(corner);
            if (depth > -0.01) {
                pivot = null;
                break;
            }
            Point3dExt projected = VectorMath.project(viewX, viewY, depth, 0.0, 0.0, -1.0, 0.0, 0.0, 1.0, 0.0, 0.0, 0.0);
            pivot.add(projected.x, projected.y);
        }
        double horizontalFov = defaultFieldOfView;
        double verticalFov = defaultFieldOfView;
        int columns = size;
        int rows = size;
        if (Pivot.isValid(pivot)) {
            ProjectionLens projectionLens = new ProjectionLens(projector, size, size, defaultFieldOfView);
            double extent = projectionLens.getExtent();
            double width = pivot.getWidth();
            double height = pivot.getHeight();
            double min = Math.min(width, extent);
            columns = projectionLens.toPixels(min);
            double min2 = Math.min(height, extent);
            rows = projectionLens.toPixels(min2);
            horizontalFov = projectionLens.angleFor(min);
            verticalFov = projectionLens.angleFor(min2);
        }
        if (requireCoverage && columns * rows < minPixels) {
            return null;
        }
        if (columns != size || rows != size) {
            Logs.logger.debug(new StringBuilder(stringTable[35]).append(columns).toString());
        }
        List<WeightedCandidate> candidates = collectCandidates(filterSource, viewpoint, viewDirection, up, horizontalFov, verticalFov, columns);
        List<DataNode2> selected = new ArrayList<>();
        if (!CollectionUtil.isEmpty((Collection) candidates)) {
            long budget = 2000000L;
            long used = 0L;
            for (WeightedCandidate weightedCandidate : candidates) {
                long pointCount = weightedCandidate.getNode().getLevel();
                if (used + pointCount > budget) {
                    break;
                }
                DataNode2 node = weightedCandidate.getNode();
                BoundingBox2 bounds = node.getBounds(true);
                if (BoundingBox2.isValid(bounds)) {
                    double radius = scale * VectorMath.diagonalFactor * 0.5 * bounds.getSize();
                    if (VectorMath.distance((Point2) viewpoint, (Point2) bounds.getCenter()) - radius < farLimit) {
                        used += pointCount;
                        selected.add(node);
                    }
                }
            }
        }
        Pivot region = new Pivot();
        region.add(0.5 * size - 0.5 * columns, 0.5 * size - 0.5 * rows);
        region.add(0.5 * size + 0.5 * columns, 0.5 * size + 0.5 * rows);
        return useGpu ? computeDepthMapGpu(projector, box, size, defaultFieldOfView, selected, inverse) : computeDepthMap(projector, box, size, defaultFieldOfView, selected, inverse, colors, region, 10);
    }

    public static List<WeightedCandidate> collectCandidates(FilterSource filterSource, Point3dExt viewpoint, Vector3Ext direction, Vector3Ext up, double horizontalFov, double verticalFov, int columns) {
        try {
            if (filterSource == null) {
                return null;
            }
            PerspectiveFrustum perspectiveFrustum = new PerspectiveFrustum(viewpoint, direction, up, 0.5 * horizontalFov, 0.5 * verticalFov, 0.0, Double.POSITIVE_INFINITY);
            double computePixelSize = PerspectiveFrustum.computePixelSize(horizontalFov, columns);
            IntRange intRange = new IntRange(0, 20);
            Pickable selector = filterSource.createSelector(new ViewDependentSelector(perspectiveFrustum, filterSource.getProjector(), computePixelSize, intRange, BoundingMode.PROJECT_BB_BERNARD, null));
            ArrayList<WeightedCandidate> list = new ArrayList<>(2048);
            double sizeFactor = 1.0;
            Predicate predicate = (Predicate<BaseNode2>) node -> {
                if (node.getRatio() > 1.0) {
                    return true;
                }
                if (DistanceCalculator.measure(viewpoint, (DataNode2) node).getDistance() < sizeFactor * computePixelSize) {
                    return false;
                }
                WeightedCandidate candidate = selector.evaluate(node);
                if (candidate == null) {
                    return false;
                }
                candidate.setData(filterSource);
                View.addBounded(list, candidate, 2048);
                return true;
            };
            try {
                filterSource.getTree().traverse(null, predicate, intRange, false);
            }
            catch (Exception ex) {
                Logs.logger.error(stringTable[11]);
                Logs.logger.error(Logs.stackTrace(ex));
            }
            return list;
        }
        catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public static Entity[] renderAndSaveViews(List<Entity> list, BoundingBox2 boundingBox2, Transform transform, Projector3 projector3, Path path, String prefix, @NonNull ImportResult importResult) {
        if (!CollectionUtil.isEmpty((Collection) list) && BoundingBox2.isValid(boundingBox2)) {
            Geometry2 geometry = App.getProject(list.get(0));
            Palette2 palette = projector3 instanceof Geometry2 layer ? layer.getPalette() : null;
            FilterSource filterSource = palette != null ? new FilterSource(palette, stringTable[47]) : null;
            int pixelCount = 16384;
            int[] bestCounts = new int[2];
            bestCounts[0] = Integer.MIN_VALUE;
            bestCounts[1] = Integer.MIN_VALUE;
            Entity[] best = new Entity[2];
            double scale = 1.0;
            if (transform != null) {
                new Transform(transform).invert();
                scale = transform.getScale();
            }
            if (scale * boundingBox2.getSize() < 0.5) {
                return pickBestElement(list, App.toLocal(ArrayUtil.transformPoint(boundingBox2.getCenter(), transform), projector3, geometry));
            }
            List<Entity> sorted = new ArrayList<>();
            List<Double> distances = new ArrayList<>();
            Point3dExt center = ArrayUtil.transformPoint(boundingBox2.getCenter(), transform);
            // Sort the entities by their distance to the box centre.
            for (Entity entity : list) {
                double distance = VectorMath.distance((Point2) App.toGlobal(entity.getPosition(), geometry, projector3), (Point2) center);
                if (distances.isEmpty()) {
                    distances.add(Double.valueOf(distance));
                    sorted.add(entity);
                    continue;
                }
                int insertAt = -1;
                for (int i = 0; i < distances.size(); i++) {
                    if (distance < distances.get(i)) {
                        insertAt = i;
                        break;
                    }
                }
                if (insertAt != -1) {
                    distances.add(insertAt, Double.valueOf(distance));
                    sorted.add(insertAt, entity);
                    continue;
                }
                distances.add(Double.valueOf(distance));
                sorted.add(entity);
            }
            int size = sorted.size();
            boolean[] covered = new boolean[sorted.size()];
            for (int index = 0; index < sorted.size(); index++) {
                importResult.setStatus(String.format(stringTable[12], Integer.valueOf(index + 1), Integer.valueOf(sorted.size()), projector3.getDisplayName()));
                Entity element = sorted.get(index);
                if (!covered[index]) {
                    Point3dExt viewpoint = App.toGlobal(element.getPosition(), geometry, projector3);
                    int[] colors = new int[16384];
                    float[] depths = renderDepthView(viewpoint, boundingBox2, transform, 10.0, 128, filterSource, false, colors, true, bestCounts[element.isChild() ? 1 : 0]);
                    if (depths != null) {
                        int filled = 0;
                        for (int k = 0; k < pixelCount; k++) {
                            if (depths[k] != 0.0F) {
                                filled++;
                            }
                        }
                        importResult.addLog(new StringBuilder(stringTable[33]).append(element.getName()).append(stringTable[9]).append(index).append(stringTable[27]).append(size).append(stringTable[16]).append(filled).append(stringTable[21]).toString());
                        Entity[] pair = new Entity[2];
                        pair[0] = element.isChild() ? element.getOriginal() : element;
                        pair[1] = element.isChild() ? element : null;
                        for (int k = 0; k < pair.length; k++) {
                            Entity candidate = pair[k];
                            if (candidate != null) {
                                if (filled > bestCounts[k]) {
                                    bestCounts[k] = filled;
                                    best[k] = candidate;
                                }
                                for (int m = 0; m < sorted.size(); m++) {
                                    if (sorted.get(m) == candidate) {
                                        covered[m] = true;
                                        break;
                                    }
                                }
                            }
                        }
                        if (path != null) {
                            ImageFormat imageFormat = ImageFormat.JPG;
                            saveHeightImage(depths, 128, 128, path.resolve(new StringBuilder(String.valueOf(prefix)).append(stringTable[39]).append(element.getId()).append("").append(filled).append(stringTable[46]).append(imageFormat).toString()), imageFormat);
                            if (colors != null) {
                                ColorConverter.writeIndexImage(colors, 1, 128, 128, path, new StringBuilder(String.valueOf(prefix)).append(stringTable[31]).append(element.getId()).toString(), false);
                            }
                        }
                    }
                }
            }
            importResult.setResult(new StringBuilder(stringTable[1]).append(best[0] == null ? "" : best[0].getName()).append(stringTable[7]).append(best[1] == null ? "" : best[1].getName()).toString());
            return best;
        }
        return null;
    }

    public static Entity[] pickBestElement(List<Entity> list, Point3dExt point) {
        if (CollectionUtil.isEmpty((Collection) list)) {
            return null;
        }
        List<Point3dExt> points = new ArrayList<>();
        points.add(point);
        List<Entity[]> best = assignBestElements(list, points, null, 100.0F / list.size());
        return !CollectionUtil.isEmpty((Collection) best) ? best.get(0) : null;
    }

    public static List<Entity[]> assignBestElements(List<Entity> list, List<Point3dExt> points, @NonNull ImportResult importResult, float step) {
        if (!CollectionUtil.isEmpty((Collection) list) && !CollectionUtil.isEmpty((Collection) points)) {
            Geometry2 geometry = App.getProject(list.get(0));
            int size = points.size();
            int entityCount = list.size();
            float startProgress = importResult != null ? importResult.getRatio() : 0.0F;
            List<Entity[]> bestEntities = new ArrayList<>();
            List<double[]> bestScores = new ArrayList<>();
            for (int i = 0; i < size; i++) {
                bestEntities.add(new Entity[2]);
                double[] scores = new double[2];
                scores[0] = Double.POSITIVE_INFINITY;
                scores[1] = Double.POSITIVE_INFINITY;
                bestScores.add(scores);
            }
            int count = 0;
            for (Entity entity : list) {
                count++;
                if (importResult != null) {
                    importResult.setStatus(String.format(stringTable[34], count, entityCount));
                }
                boolean fartherThanAll = true;
                int slot = entity.isChild() ? 1 : 0;
                for (int j = 0; j < size; j++) {
                    Point3dExt point = points.get(j);
                    double best = bestScores.get(j)[slot];
                    if (VectorMath.distance((Point2) entity.getCenter(), (Point2) point) < best) {
                        fartherThanAll = false;
                        break;
                    }
                }
                if (fartherThanAll) {
                    continue;
                }
                if (entity.canRender(TextureFormat.DEPTH_Z)) {
                    for (int k = 0; k < size; k++) {
                        Point3dExt point = points.get(k);
                        Entity[] entities = bestEntities.get(k);
                        double[] scores = bestScores.get(k);
                        double score = computeScore(point, geometry, entity);
                        if (score != Double.POSITIVE_INFINITY && score < scores[slot]) {
                            scores[slot] = score;
                            entities[slot] = entity;
                        }
                    }
                }
                else {
                    Logs.logger.error(new StringBuilder(stringTable[4]).append(entity.getName()).toString());
                }
                if (importResult != null) {
                    importResult.setProgress(Float.valueOf(startProgress + step * count));
                }
            }
            return bestEntities;
        }
        return null;
    }

    public static Point3dExt computeHitDistance(Point3dExt point, Projector3 projector3, @NonNull Entity entity) {
        Point3dExt center = entity.getCenter();
        Geometry2 geometry = App.getProject(entity);
        Vector3Ext toPoint = VectorMath.difference(center, App.toLocal(point, projector3, geometry));
        double length = toPoint.length();
        if (!entity.canRender(TextureFormat.DEPTH_Z)) {
            return new Point3dExt(length, Double.POSITIVE_INFINITY, 0.0);
        }
        toPoint.normalize();
        Point3dExt computeBoundsIn = PickSupport.computeBoundsIn(entity, toPoint, geometry, FilterMode.STANDARD);
        double hitDistance = computeBoundsIn != null ? VectorMath.distance((Point2) center, (Point2) computeBoundsIn) : Double.POSITIVE_INFINITY;
        return new Point3dExt(length, hitDistance, 1.0);
    }

    public static double computeScore(Point3dExt point, Projector3 projector3, @NonNull Entity entity) {
        Point3dExt computeHitDistance = computeHitDistance(point, projector3, entity);
        if (computeHitDistance.z == 0.0) {
            return computeHitDistance.x;
        }
        if (computeHitDistance.y == Double.POSITIVE_INFINITY) {
            if (blockedIsInfinite) {
                return Double.POSITIVE_INFINITY;
            }
            return computeHitDistance.x;
        }
        double length = computeHitDistance.x;
        return length < computeHitDistance.y + 0.1 ? length : Double.POSITIVE_INFINITY;
    }

    public static ProgressTask createOrbitTool(@NonNull ActiveModel activeModel, boolean primaryOption, boolean secondaryOption) {
        return new DelegateTask(null, activeModel, primaryOption, secondaryOption);
    }

    public static ProgressTask createGuidedTool(@NonNull ActiveModel activeModel, ProgressPanel progressPanel) {
        return new CallbackTask(null, activeModel);
    }

    public static boolean addViewAction(ActiveModel activeModel, boolean enabled, List<MenuEntry2> entries) {
        LocalizedString label = new LocalizedString(stringTable[17]);
        Runnable runnable = activeModel::openView;
        entries.add(new ActionItem2(label, enabled, stringTable[19], runnable));
        return true;
    }

    public static boolean addViewActionWithCallback(boolean enabled, List<MenuEntry2> entries, Runnable runnable) {
        if (CollectionUtil.isEmpty((Collection) entries)) {
            return false;
        }
        LocalizedString label = new LocalizedString(stringTable[43]);
        entries.add(new ActionItem2(label, enabled, stringTable[13], runnable));
        return true;
    }

    private static Exception wrapException(Exception ex) {
        return ex;
    }

    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
