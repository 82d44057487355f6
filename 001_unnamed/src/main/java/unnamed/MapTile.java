package unnamed;

import geometry.Axis;
import geometry.Normal;
import geometry.Point2;
import geometry.Point22;
import geometry.Point3dExt;
import geometry.Point3fExt;
import geometry.Vector3Ext;

import app.effect.IsolationNode;

import app.graphics.FilterMode;
import app.graphics.ManagedCache;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import javax.imageio.ImageIO;

import org.jogamp.vecmath.Tuple3d;

public class MapTile extends TileBase {
	public static final int MODE_SINGLE = 1;
    public static final int MODE_DOUBLE = 2;
    public static final int MODE_TRIPLE = 3;
    
    private static final ImageFormat IMAGE_FORMAT = ImageFormat.JPG;
    
	private Projector baseTransform = null;
    private Projector transform = null;
    
    public List<Point3dExt> corners = null;
    public Projector contact = null;
    public List<Point3dExt> points = null;
    public Projector anchor = null;
    
    public double extentX = 0.0;
    public double extentY = 0.0;
    public double scale = 0.0;
    
    private double widthFactor = 0.0;
    private double heightFactor = 0.0;
    private double spacingX = 0.0;
    private double spacingY = 0.0;
    
    public boolean locked = false;
    public boolean mirrored = false;
    public int sampleCount = 0;
    public boolean rendered = false;
    public boolean enabled = false;
    public double maxLength = 0.0;
    
    public int index = 0;
    public int level = 0;
    public int order = 0;
    
    public double ratio = 0.05;
    
    public Path directory = null;
    public String baseName = null;
    public double step = 0.005;
    public double margin = 0.10;
    public ProbeGrid grid = null;
    public double boundsWidth = 0;
    public double boundsHeight = 0;
    
    public String pngFileName = null;
    public String imageFileName = null;
    
    public boolean valid = false;
    
    public double offsetX = 0;
    public double offsetY = 0;
    public PropertyBag metadata = new PropertyBag();
    public double minSize;

    public FilterMode kind = FilterMode.STANDARD;
    public int searchMode = 1;

    public double angleStep = Settings6.cosLimitB;
    public double angleLimit = Settings6.zoomMax;
    public int resolution = Settings6.bufferSize;

    public boolean overwrite = Settings6.autoSave;
    public boolean flag = false;

    public boolean antialias = Settings6.snapEnabled;
    public int edgeWidth = Settings6.columnsA;
    public double limit = Settings6.alphaA;
    public int maxIterations = Settings6.levelA;
    public boolean verbose = Settings6.ready;
    
    public void initialize(Projector projector, Geometry2 geometry) {
        baseTransform = new Projector(projector);
        setOrigin(new Point3dExt(baseTransform.getPosition()), geometry);
    }
    
    public void setTransform(Projector value) {
        this.transform = value;
    }
    
    public Normal getBounds() {
        return new Normal(transform.getNormal());
    }
    
    public double getWidth() {
        return Math.max((widthFactor * extentX), minSize);
    }
    
    public double getHeight() {
        return Math.max((heightFactor * extentY), minSize);
    }
    
    public double getSpacingWidth() {
        return spacingX * extentX;
    }
    
    public double getSpacingHeight() {
        return spacingY * extentY;
    }
    
    public double getClampedWidth() {
        return Math.min(2.0 * extentX, getWidth());
    }
    
    public double getClampedHeight() {
        return Math.min(2.0 * extentY, getHeight());
    }
    
    public int toColumns(int count) {
        return (int) ((0.5 * getSpacingWidth() * count) / getClampedWidth());
    }
    
    public int toRows(int count) {
        return (int) ((0.5 * getSpacingHeight() * count) / getClampedHeight());
    }
    
    public double getSpacingX() { return spacingX; }
    public double getSpacingY() { return spacingY; }
    public void setWidthFactor(double value) { widthFactor = value; }
    public void setHeightFactor(double value) { heightFactor = value; }
    public void setSpacingX(double value) { spacingX = value; }
    public void setSpacingY(double value) { spacingY = value; }
    
    public BufferedImage loadImage() {
        if (directory == null) return null;
        if (imageFileName == null) return null;
        
        Path path = directory.resolve(imageFileName);
        if (path == null) return null;
        
        BufferedImage image = null;
        
        try {
            image = ImageIO.read(path.toFile());
        } catch (IOException e) {
            Log.logger.error(labels[2] + path.toString());
        }
        
        return image;
    }
    
    public double computeStep(double limit) {
        double result = step;
        double area = getWidth() * getHeight();
        
        if (area > limit) {
            int factor;
            
            if (area < 4.0 * limit) {
                factor = 2;
            } else if (area < 8.0 * limit) {
                factor = 3;
            } else if (area < 12.0 * limit) {
                factor = 4;
            } else {
                factor = 5;
            }
            
            result *= factor;
        }
        
        return result;
    }
    
    public void copyFrom(MapTile p) {
        widthFactor = p.widthFactor;
        heightFactor = p.heightFactor;
        spacingX = p.spacingX;
        spacingY = p.spacingY;
        locked = p.locked;
        mirrored = p.mirrored;
        sampleCount = p.sampleCount;
        maxLength = p.maxLength;
        level = p.level;
        order = p.order;
        ratio = p.ratio;
        createDirs = p.createDirs;
        outputDir = p.outputDir;
        directory = p.directory;
        baseName = p.baseName;
        step = p.step;
        margin = p.margin;
        boundsWidth = p.boundsWidth;
        boundsHeight = p.boundsHeight;
        pngFileName = p.pngFileName;
        imageFileName = p.imageFileName;
        valid = p.valid;
        offsetX = p.offsetX;
        offsetY = p.offsetY;
        minSize = p.minSize;
        kind = p.kind;
        searchMode = p.searchMode;
        angleStep = p.angleStep;
        angleLimit = p.angleLimit;
        resolution = p.resolution;
        overwrite = p.overwrite;
        flag = p.flag;
        antialias = p.antialias;
        edgeWidth = p.edgeWidth;
        limit = p.limit;
        maxIterations = p.maxIterations;
        mapping = p.mapping;
    }

    public MapTile(WorkItem workItem) {
        super(workItem);
    }
    
    public MapTile[] generateChildren(boolean flagA, int countA, Map<DataNode2, DataNode2> lookup, 
                                       int pass, double spanA, double spanB, boolean useSplit, 
                                       boolean useMarker, String suffix, int markerIndex, 
                                       double baseStep, boolean useFixedStep, double fixedStep, 
                                       boolean[] selected) {
        MapTile[] children = null;
        int[] indices = { 1, 2 };
        boolean missing = false;
        
        if (getSource() == null) {
            missing = true;
        }
        
        if (sampleCount == 0) {
            missing = true;
        }
        
        if (maxLength == 0.0) {
            missing = true;
        }
        
        if (transform == null) {
            missing = true;
        }
        
        rendered = false;
        
        if (missing) {
            return null;
        }
        
        if (directory != null && baseName != null) {
            FileUtils2.createDirectories(directory.resolve(baseName).getParent());
        }
        
        if (createDirs) {
            FileUtils2.createDirectories(outputDir);
        }
        
        children = findCandidates(pass, spanA, spanB, useSplit, selected, useMarker, markerIndex);
        
        for (int index = 0; index < 2; index++) {
            MapTile child = children[index];
            
            if (child != null) {
                String part;
                
                if (useSplit) {
                    part = "" + indices[index];
                } else {
                    part = suffix != null ? suffix : "";
                }
                
                child.baseName = baseName + part;
                
                if (useSplit) {
                    child.metadata.put(labels[3], Integer.valueOf(indices[index]));
                } else if (useMarker) {
                    child.metadata.put(labels[4], Integer.valueOf(markerIndex));
                }
                
                child.extentX = extentX;
                child.extentY = extentY;
                child.step = useFixedStep ? fixedStep : computeStep(baseStep);
                child.mapping = mapping;
                child.render(useFixedStep, Settings6.invertAxis);
            }
        }
        
        return children;
    }
    
    private MapTile[] findCandidates(int pass, double spanA, double spanB, boolean flagA, 
                                      boolean[] selected, boolean useMarker, int markerIndex) {
        double span = spanA * scale;
        
        if (span == 0.0) {
            span = spanB;
        }
        
        if (!locked) {
            PlaneFit fit = PlaneFit.fitWithTrace(baseTransform.getCenter(), context, 0.1, 
                                                   getGeometry(), 2, null, false, 0, true, true);
            
            if (fit != null && fit.normal != null && fit.error < 0.01) {
                baseTransform = baseTransform.withNormal(baseTransform.getCenter(), fit.normal);
            }
        }
        
        double unit = 1.0;
        
        Handles sampler = Handles.create(baseTransform, context, unit * getWidth() / 2.0, 
                                      unit * getHeight() / 2.0, span / 2.0, "", -1.0f, 
                                      false, false, false, false, false);
        
        IsolationNode isolation = new IsolationNode(sampler);
        List list = new ArrayList();
        list.add(isolation);
        grid = new ProbeGrid(getGeometry(), list, ColoredVertex::new);
        
        int halfCount = 500;
        int count = 2 * halfCount + 1;
        double stepSize = span / count;
        double origin = -span / 2.0;
        int center = (int) (0.5 * span / stepSize);
        int spread = (int) Math.ceil(maxLength / stepSize);
        
        if (searchMode == 3) {
            spread = 20;
        }
        
        grid.sampleHeights(baseTransform, stepSize, halfCount, spread, 
                           0.5 * getSpacingWidth(), 0.5 * getSpacingHeight());
        
        Histogram primary = grid.getPrimaryGrid();
        
        MapTile[] children = new MapTile[2];
        children[0] = null;
        children[1] = null;
        
        Counter2 low = new Counter2();
        Counter2 high = new Counter2();
        BoolFlag flagHolder = new BoolFlag();
        MapTile[] single = new MapTile[1];
        
        Consumer<MapTile[]> consumer = (result) -> {
            result[0] = null;
            result[0] = createChild(low.get(), high.get(), pass, center, 
                                    flagHolder.get(), searchMode, 
                                    0.5 * getSpacingWidth(), 
                                    0.5 * getSpacingHeight());
        };
        
        Point3fExt pivot = baseTransform.getPosition();
        low.set(halfCount);
        
        if (flagA) {
            for (int side = 0; side < 2; side++) {
                if (selected[side]) {
                    flagHolder.set(false);
                    high.set(side == 0 ? primary.getBins().length - 1 : 0);
                    consumer.accept(single);
                    children[side] = single[0];
                }
            }
            
            return children;
        }
        
        flagHolder.set(true);
        
        if (useMarker) {
            high.set(markerIndex == 1 ? count - 1 : 0);
            consumer.accept(single);
            children[0] = single[0];
            return children;
        }
        
        MapTile upper = null;
        MapTile lower = null;
        high.set(count - 1);
        consumer.accept(single);
        upper = single[0];
        
        if (searchMode != 3) {
            high.set(0);
            consumer.accept(single);
            lower = single[0];
        }
        
        if (upper != null && upper.contact != null) {
            children[0] = upper;
            double distance = VectorMath.distanceToPlane(pivot, upper.contact.getPosition(), upper.contact.getNormal());
            
            if (lower == null || lower.contact == null
                    || !(VectorMath.distanceToPlane(pivot, lower.contact.getPosition(), lower.contact.getNormal()) < distance)) {
                return children;
            }
            
            children[0] = lower;
            return children;
        }
        
        children[0] = lower;
        return children;
    }
    
    private MapTile createChild(int lowIndex, int highIndex, int minBound, int center, 
                                 boolean hasCenter, int mode, double halfWidth, double halfHeight) {
        double fraction = 0.2;
        Histogram secondary = grid.getSecondaryGrid();
        
        double binWidth = secondary.getBinWidth();
        int binCount = secondary.getBinCount();
        double minValue = secondary.getMin();
        int spreadCount = (int) Math.ceil(maxLength / binWidth);
        int dir = (highIndex < lowIndex) ? -1 : 1;
        
        int[] binValues = secondary.getBins();
        
        int peak = 0;
        
        for (int idx = 0; idx < binValues.length; idx++) {
            if (binValues[idx] > peak) {
                peak = binValues[idx];
            }
        }
        
        int cap = Math.max((int) (fraction * peak), minBound);
        int split = -1;
        boolean useSplit = true;
        
        switch (mode) {
        case 2:
            if (hasCenter && center != -1) {
                split = Histogram.findNearestNonEmpty(binValues, center, spreadCount, binCount, cap);
            }
            
            split = Histogram.findNearestPeak(binValues, lowIndex, highIndex, binCount, split, false, 0);
            break;
            
        case 3:
            split = Histogram.findNearestPeak(binValues, highIndex, 
                    dir > 0 ? Math.max(lowIndex - spreadCount, 0) : Math.min(lowIndex + spreadCount, binValues.length - 1), 
                    binCount, -1, true, cap);
            useSplit = false;
            break;
            
        default:
            if (hasCenter && center != -1) {
                split = Histogram.findNearestNonEmpty(binValues, center, spreadCount, binCount, cap);
            }
            
            if (split == -1) {
                split = Histogram.findNearestPeak(binValues, lowIndex, highIndex, binCount, split, true, cap);
            }
            break;
        }
        
        if (split == -1) {
            return null;
        }
        
        int shift = split - center;
        grid.rebucket(split, maxLength);
        Projector surface = grid.buildSurface(baseTransform, getSpacingWidth(), 
                                               getSpacingHeight(), this.context, 
                                               getSource(), sampleCount, 
                                               minValue + (split + 0.5) * binWidth, 
                                               mirrored, locked, useSplit);
        
        if (surface == null) {
            return null;
        }
        
        grid.sampleHeights(surface, binWidth, binCount, shift, halfWidth, halfHeight);
        
        double width = getWidth();
        double height = getHeight();
        List list = new ArrayList();
        
        list.add(surface.toWorld(-width / 2.0, -height / 2.0, 0.0));
        list.add(surface.toWorld(-width / 2.0, height / 2.0, 0.0));
        list.add(surface.toWorld(width / 2.0, height / 2.0, 0.0));
        list.add(surface.toWorld(width / 2.0, -height / 2.0, 0.0));
        
        MapTile child = new MapTile(null);
        child.copyFrom(this);
        child.setTransform(transform);
        child.initialize(surface, context);
        child.setGeometry(getGeometry());
        child.corners = list;
        child.boundsWidth = width;
        child.boundsHeight = height;
        child.contact = surface;
        child.grid = grid;
        
        return child;
    }

    private boolean render(boolean useSamples, boolean writeMaps) {
        imageFileName = null;
        pngFileName = null;
        
        if (directory == null) return false;
        if (baseName == null) return false;
        if (IMAGE_FORMAT == null) return false;
        
        boolean ok = true;
        
        if (corners == null) ok = false;
        if (contact == null) ok = false;
        if (boundsWidth == 0.0) ok = false;
        if (boundsHeight == 0.0) ok = false;
        
        if (!ok) return false;
        
        boolean sampling = useSamples;
        step = Math.max(Math.max(boundsWidth, boundsHeight) / resolution, step);
        Heightmap heightmap = new Heightmap(contact, context, boundsWidth, boundsHeight, step, 
                                             resolution, false, false, true, edgeWidth);
        
        List list = grid.getWeightedCells();
        Map map = grid.getCellSizes();
        WeightedPointCloud cloud = !CollectionUtil.isEmpty((Collection) list) && list.get(0) != null
                ? (WeightedPointCloud) ((Holder) list.get(0)).get() : null;
        Projector3 projection = cloud != null ? cloud.getProjection() : null;
        
        if (cloud != null) {
            String key = (projection != null ? projection.getName() : "") + "" + cloud.getId();
            
            if (!sampling || overwrite) {
                heightmap.applyCellSizes(map, key, true);
            }
        }
        
        step = heightmap.getStep();
        
        if (sampling)
            ok = heightmap.renderPoints(list, 0.5 * maxLength, angleStep, false, false, null);
        else
            ok = grid.validateBuckets(heightmap, angleStep, false, false, null);
        
        if (!ok) return false;
        
        heightmap.finish();
        BufferedImage image = heightmap.getImage();
        BufferedImage pngImage = heightmap.getDepthImage();
        
        if (image != null) {
            imageFileName = baseName + IMAGE_FORMAT.getExtension();
            
            // slope map from the depth image, also painted into the main image
            if (writeMaps) {
                double[] gradient = new double[image.getHeight() * image.getWidth()];
                int width = image.getWidth();
                int height = image.getHeight();
                int radius = 5;
                
                for (int col = 0; col < width; col++) {
                    for (int row = 0; row < height; row++) {
                        double value = Heightmap.depthAt(pngImage, col, row);
                        
                        if (value != Double.POSITIVE_INFINITY) {
                            double right = 0.0;
                            int i = 0;
                            
                            // nearest defined depth to the right within the radius
                            for (int j = 0; j < radius; j++) {
                                if (col + 1 + j >= width) break;
                                
                                right = Heightmap.depthAt(pngImage, col + 1 + j, row);
                                i++;
                                
                                if (right != Double.POSITIVE_INFINITY) break;
                            }
                            
                            double down = 0.0;
                            int k = 0;
                            
                            // nearest defined depth below within the radius
                            for (int j = 0; j < radius; j++) {
                                if (row + 1 + j >= height) break;
                                
                                down = Heightmap.depthAt(pngImage, col, row + 1 + j);
                                k++;
                                
                                if (down != Double.POSITIVE_INFINITY) break;
                            }
                            
                            double dx = i != 0 && right != Double.POSITIVE_INFINITY ? (right - value) / i : 0.0;
                            double dy = k != 0 && down != Double.POSITIVE_INFINITY ? (down - value) / k : 0.0;
                            
                            double mag = Math.sqrt(dy * dy + dx * dx);
                            
                            if (mag != 0.0) {
                                gradient[row * width + col] = 1000.0 * mag;
                            }
                        }
                    }
                }
                
                BufferedImage thresholded = new BufferedImage(width, height, 
                                                                BufferedImage.TYPE_INT_RGB);
                double lowThreshold = 3.0;
                double highThreshold = 100.0;
                
                for (int x = 0; x < width; x++) {
                    for (int y = 0; y < height; y++) {
                        double abs = Math.abs(gradient[y * width + x]);
                        
                        if (!(abs <= lowThreshold)) {
                            int argb = ColorUtil.pack(0, 
                                                     (int) (Math.min(abs, highThreshold) / highThreshold * 255.0), 
                                                     0, 0);
                            thresholded.setRGB(x, y, argb);
                            image.setRGB(x, y, argb);
                        }
                    }
                }
                
                ColorConverter.writeImage(thresholded, directory.resolve(labels[5]).toFile(), IMAGE_FORMAT);
            }
            
            // edge map from the brightness of the main image
            if (writeMaps) {
                double[] gradient = new double[image.getHeight() * image.getWidth()];
                int width = image.getWidth();
                int height = image.getHeight();
                int radius = 2;
                
                for (int col = 0; col < width; col++) {
                    for (int row = 0; row < height; row++) {
                        double centre = ColorConverter.brightness(image.getRGB(col, row));
                        
                        double right = 0.0;
                        int i = 0;
                        
                        for (int j = 0; j < radius; j++) {
                            if (col + 1 + j >= width) break;
                            
                            right = ColorConverter.brightness(image.getRGB(col + 1 + j, row));
                            i++;
                            
                            if (right != 0.0) break;
                        }
                        
                        double down2 = 0.0;
                        int k = 0;
                        
                        for (int j = 0; j < radius; j++) {
                            if (row + 1 + j >= height) break;
                            
                            down2 = ColorConverter.brightness(image.getRGB(col, row + 1 + j));
                            k++;
                            
                            if (down2 != 0.0) break;
                        }
                        
                        double rightAvg = i != 0 ? (right - centre) / i : 0.0;
                        double downAvg = k != 0 ? (down2 - centre) / k : 0.0;
                        
                        gradient[row * width + col] = Math.sqrt(downAvg * downAvg + rightAvg * rightAvg);
                    }
                }
                
                BufferedImage thresholded = new BufferedImage(width, height, 
                                                                BufferedImage.TYPE_INT_RGB);
                double lowLimit = Settings6.panSpeed;
                double highLimit = Settings6.zoomSpeed;
                
                for (int x = 0; x < width; x++) {
                    for (int y = 0; y < height; y++) {
                        double abs = Math.abs(gradient[y * width + x]);
                        
                        if (!(abs <= lowLimit) && !(abs >= highLimit)) {
                            thresholded.setRGB(x, y, 
                                               ColorUtil.pack(0, 0, 
                                                             (int) (Math.min(abs, highLimit) / highLimit * 255.0), 0));
                        }
                    }
                }
                
                ColorConverter.writeImage(thresholded, directory.resolve(labels[0]).toFile(), IMAGE_FORMAT);
            }
            
            File file = directory.resolve(imageFileName).toFile();
            ColorConverter.writeImage(image, file, IMAGE_FORMAT);
            ManagedCache.imageCache.reloadImage(ManagedCache.imageCache.getImage(file), null);
        }
        
        if (pngImage != null) {
            pngFileName = baseName + labels[1] + ImageFormat.PNG.getExtension();
            File file = directory.resolve(pngFileName).toFile();
            ColorConverter.writeImage(pngImage, file, ImageFormat.PNG);
            ManagedCache.imageCache.reloadImage(ManagedCache.imageCache.getImage(file), null);
        }
        
        rendered = true;
        return true;
    }
    
    public static boolean fitToImage(BufferedImage image, double sizeA, Projector projectorA, 
                                      double sizeB, Projector projectorB, List<Point3fExt> points, 
                                      double spanA, double spanB, Point22 boundsA, Point22 boundsB) {
        PlaneFit fit = PlaneFit.fitFromPoints(
                DepthSampler.sampleRect(image, sizeA, projectorA, sizeB, projectorB, boundsA, boundsB), 
                Tolerances.planeFit, true);
        
        if (fit.error > 1.0e-5) {
            return false;
        }
        
        double depthA = projectorA.depthOf(fit.center);
        Point3dExt anchor = projectorB.getCenter();
        double depthB = projectorA.depthOf(anchor);
        Vector3Ext offset = new Vector3Ext(0.0, 0.0, depthA - depthB);
        Point3dExt shifted = VectorMath.translate((Point2) anchor, (Axis) projectorA.toWorldDirection(offset.x, offset.y, offset.z));
        projectorB.set(buildTransform(fit.normal, shifted, 
                                       projectorA.getAxis(), points, spanA, spanB));
        
        return true;
    }
    
    public static Projector buildTransform(Vector3Ext offset, Point3dExt base, Vector3Ext axis, 
                                            List<Point3fExt> corners, double sizeA, double sizeB) {
        Point3dExt corner0 = VectorMath.projectToPlane(base, offset, corners.get(0), axis);
        Point3dExt corner1 = VectorMath.projectToPlane(base, offset, corners.get(1), axis);
        Point3dExt corner2 = VectorMath.projectToPlane(base, offset, corners.get(2), axis);
        VectorMath.projectToPlane(base, offset, corners.get(3), axis);
        
        Vector3Ext edgeA = VectorMath.difference(corner0, corner1);
        Vector3Ext edgeB = VectorMath.difference(corner1, corner2);
        Projector result = new Projector();
        result.setAxes(edgeA, edgeB, true, true);
        result.setTranslation((Tuple3d) base);
        corners.clear();
        corners.add(new Point3fExt(result.toWorld(-0.5 * sizeA, -0.5 * sizeB, 0.0)));
        corners.add(new Point3fExt(result.toWorld(0.5 * sizeA, -0.5 * sizeB, 0.0)));
        corners.add(new Point3fExt(result.toWorld(0.5 * sizeA, 0.5 * sizeB, 0.0)));
        corners.add(new Point3fExt(result.toWorld(-0.5 * sizeA, 0.5 * sizeB, 0.0)));
        
        return result;
    }
    
    private static final String[] labels;

    // decodes the string table from two length-prefixed chunk sequences
    static {
        String[] array = new String[6];
        int count = 0;
        String text = "";
        int length = "".length();
        char chunkLength = '\f';
        int position = -1;

        outer:
        while (true) {
            int key = 8;
            position++;
            String chunk = text.substring(position, position + chunkLength);
            int stage = -1;

            while (true) {
                char[] chars = chunk.toCharArray();
                int idx = 0;

                do {
                    int mask;

                    switch (idx % 7) {
                        case 0:
                            mask = 28;
                            break;
                        case 1:
                            mask = 8;
                            break;
                        case 2:
                            mask = 43;
                            break;
                        case 3:
                            mask = 56;
                            break;
                        case 4:
                            mask = 95;
                            break;
                        case 5:
                            mask = 104;
                            break;
                        default:
                            mask = 35;
                            break;
                    }

                    chars[idx] = (char) (chars[idx] ^ (key ^ mask));
                    idx++;
                } while (idx < chars.length);

                String decoded = new String(chars).intern();
                array[count++] = decoded;
                position += chunkLength;

                if (stage == 0) {
                    if (position >= length) {
                        labels = array;
                        break outer;
                    }

                    chunkLength = text.charAt(position);
                } else {
                    if (position < length) {
                        chunkLength = text.charAt(position);
                        continue outer;
                    }

                    text = "";
                    length = "".length();
                    chunkLength = '\u0004';
                    position = -1;
                }

                key = 125;
                position++;
                chunk = text.substring(position, position + chunkLength);
                stage = 0;
            }
        }
    }
}
