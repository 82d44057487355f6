package unnamed;

import app.core.ColorScale;
import app.core.ImageCodec;
import app.core.ImageExporter;
import app.core.Sampler;
import geometry.Direction;
import geometry.Matrix4dExt;
import geometry.Point3dExt;
import geometry.Point3fExt;
import geometry.Point4Ext;
import geometry.Transform;
import geometry.Tuple3;
import geometry.Vector3dExt;
import geometry.Vector3fExt;

import java.awt.Color;
import java.awt.Dimension;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.function.DoubleSupplier;

import org.jogamp.vecmath.Tuple3d;
import org.jogamp.vecmath.Tuple3f;

public class SceneRenderer {

	private static final int TILE_SIZE = 512;
    
    private static void renderScene
    (
    	SceneBuilder sceneBuilder,
        Path outputFolder,
        String sceneName,
        Matrix4dExt viewMatrix,
        int superSampling,
        boolean enableAntiAliasing,
        boolean enableJitter,
        Vector3dExt lightDirection,
        double minSegmentLength
    ) {
    	Counter2[] counters = ProfileLoader.getCounters();
        int height = TILE_SIZE * superSampling;
        int width = height/2;
        Matrix4dExt inverseViewMatrix = null;
        if(viewMatrix != null) {
         inverseViewMatrix =
         	new Matrix4dExt(viewMatrix);
         inverseViewMatrix.invert();
        }
        Point3dExt center = new Point3dExt();
        if(viewMatrix != null) {
         viewMatrix.transform(center);
        }
        RasterBuffer rasterBuffer = new RasterBuffer();
        int numPixels = width * height;
        List<Point4Ext> points = new ArrayList<>();
        rasterBuffer.rowCount = height/2;
        rasterBuffer.columnCount = height;
        rasterBuffer.outputRows = height/2;
        rasterBuffer.outputColumns = height;
        rasterBuffer.columnIndices = new int[numPixels];
        rasterBuffer.rowIndices = new int[numPixels];
        rasterBuffer.intensities = new byte[numPixels];
        rasterBuffer.intensityData = rasterBuffer.intensities;
        rasterBuffer.colors = new int[numPixels];
        rasterBuffer.colorData = rasterBuffer.colors;
        rasterBuffer.labels = new int[numPixels];
        rasterBuffer.hits = new boolean[numPixels];
        rasterBuffer.params =
        	ImageParams.create(
        		width, -1.57);
        rasterBuffer.columnHeights = new int[numPixels];
        // without counters the first pass of each loop runs before its bound is checked
        for(int i = 0; counters == null && i == 0 || i < height; ++i)
        {
         rasterBuffer.columnHeights[i] = rasterBuffer.rowCount;
        }
        double pi = Math.PI;
        double halfPi = 0.5 * Math.PI;
        double xStep = 2 * pi / height;
        double yStep = pi / width;
        Vector3fExt dir = new Vector3fExt();
        Vector3dExt dirExt = new Vector3dExt();
        Point3fExt pPoint = new Point3fExt();
        DoubleSupplier randomSampler;
        chooseSampler: {
            if (enableAntiAliasing) {
                if (enableJitter) {
                	randomSampler =
                	() -> Math.random();
                	if(counters != null) 
                		break chooseSampler;
                }
                randomSampler = () -> 0.5;
            	if(counters != null) 
            		break chooseSampler;
            }
            randomSampler = () -> 0.0;
        }
        for(int v = 0; counters == null && v == 0 || v < width; ++v)
        {
        	if (v % 100 == 0) {
            System.out.println(STRINGS[8] + v);
            }
            for(int u = 0; counters == null && u == 0 || u < height; ++u)
            {
        	int pixelIndex = u + height * v;
        	double uf = u + randomSampler.getAsDouble();
        	double vf = v + randomSampler.getAsDouble();
            GeoProjection.pixelToDirection(uf, vf, height, width, dir);
            dirExt.set(dir);
            if (viewMatrix != null) {
            	viewMatrix.transform(dirExt);
            }
            boolean Flag = false;
            double closestDist = Double.POSITIVE_INFINITY;
            int color = 0;
            Item h = null;
            for (DataSource source : sceneBuilder.query(
            		center, dirExt, null)) {
            	if (!(source instanceof Item5) && counters != null) continue; 
            	Item5 model = (Item5)source;
                Item hit = Item.fromState(model.intersect(center, dirExt));
                if(hit == null && counters != null) {
                	continue;
                }
                double dist = Geometry2.distance((Tuple3) center, (Tuple3) hit.getPosition());
                if(h == null || dist < closestDist) {
                	h = hit;
                closestDist = dist;
                }
            }
            if(h != null) {
            pPoint.set(0, 0, 0);
            Flag = true;
            pPoint.set(h.getPosition());
	           if (inverseViewMatrix != null) {
	        		inverseViewMatrix.transform(pPoint);
	        	}
	           Vector3fExt normalF = h.getNormal();
	           Vector3dExt normal = null;
	           if(normalF != null) {
	        	   normal = new Vector3dExt(normalF);
	           }
	           Vector3dExt viewDir = null;
	           if(dir != null) {
	        	   viewDir = new Vector3dExt(dir);	
	           }
	           Color c = ColorFormatter.shade(
	        		h.getColor(), normal, lightDirection, viewDir
	        		);
	           color = c.getRGB();
	           Point4Ext point = new Point4Ext(
	        		pPoint.x, 
	        		pPoint.y, 
	        		pPoint.z,
	        		color);
	           points.add(point);
            }
            rasterBuffer.columnIndices[pixelIndex] = u;
            rasterBuffer.rowIndices[pixelIndex] = v;
            if (Flag) {
                rasterBuffer.intensities[pixelIndex] = (byte) ImageUtil.toIntensity(color);
                rasterBuffer.colors[pixelIndex] = color;
                rasterBuffer.hits[pixelIndex] = Flag;
                if (counters == null) {
                	rasterBuffer.intensities[pixelIndex] = 0;
                	rasterBuffer.colors[pixelIndex] = 0;
                	rasterBuffer.hits[pixelIndex] = Flag;
                }
            } else {
            	rasterBuffer.intensities[pixelIndex] = 0;
            	rasterBuffer.colors[pixelIndex] = 0;
            	rasterBuffer.hits[pixelIndex] = Flag;
            }
            }
        }
        Dimension sourceSize = new Dimension(height, width);
        Dimension targetSize = new Dimension(height, width);
        Date time = new Date();
        Matrix4dExt matrix = TransformUtil.sandwichMatrix4dAlt(viewMatrix);
        Exporter2.export(
        0,
        ScanType.SCAN, 
        		outputFolder.resolve(sceneName
                + STRINGS[3]),
        		sceneName,
        matrix, 
        sourceSize, targetSize, 
        superSampling, 
        0,
        -1.57,
        0, 
        true, 
        "",
        STRINGS[7],
				0, 
				0b10000000, 
				0xff, 
				"", "",
				0,
				"",
				time, null,
				FileValue.PTXRGBBW,
				"",
				ColorScale.FORMAT_V1,
				new PropertyStore()
        );
        (new Previewer()).render(
        		progress->{},
        		0.0, 0.0, null, 
        		0.0F, rasterBuffer, 
        		superSampling, 
        		-1.57, 
        		outputFolder.resolve(STRINGS[9]),
        		sceneName, 
        		false, 
        		0, true, false, 
        		0xff, false, null
        		);
        String namePrefix = "";
        int tileSize = height;
        ImageExporter.exportTiles(null, 0.0F, points,
        		outputFolder.resolve(STRINGS[2]).resolve(sceneName).toString(),
        		namePrefix, tileSize,
        		false, ImageCodec.defaultFormatVersion, Sampler.STANDARD);
    }

    public static void main(String[] args) {
    	double minSegmentLength = 0.2;
    	Vector3dExt lightDirection = new Vector3dExt(0.5, 0.1,
                -0.5);
        lightDirection = TransformUtil.copyTransformVector3dA(lightDirection);
        lightDirection.normalize();
        List<Item5> objects = new ArrayList<Item5>();
        Item5 sphere1 = new SpheroidShape(null, null);
        Point3fExt positionA =
        	TransformUtil.copyTransformPoint3fA(new Point3fExt(5, 0, 0));
        Transform sphereAt = new Transform();
        sphereAt.setTranslation(new org.jogamp.vecmath.Vector3f(positionA));
        sphere1.setTransform(sphereAt);
        ((SpheroidShape)sphere1).setRadius(1.1);
        sphere1.refresh();
        sphere1.setColor(Color.RED, false, false);
        objects.add(sphere1);
        Item5 beam1 = new Beam(null, null);
        Point3dExt pointA =
        	TransformUtil.copyTransformPoint3dA(new Point3dExt(5, 1, -2));
        Point3dExt pointB =
        	TransformUtil.copyTransformPoint3dA(new Point3dExt(5, 1, 2));
        ((Beam)beam1).setEndpoints(pointA, pointB, 1);
        beam1.refresh();
        beam1.setColor(Color.GREEN, false, false);
        Counter2[] counters = ProfileLoader.getCounters();
        objects.add(beam1);
        Material2 camMaterial = new Material2();
        camMaterial.setOriginFloat(
        		(Tuple3f)TransformUtil.copyTransformPoint3fA(
        				new Point3fExt(0,1,1)));
        double width = 0.5;
        double height = 0.2;
        double depth = 0.5;
        String name = "";
        float scale = -1.0f;
        boolean adjustResolution = false;
        boolean directoryMode = false;
        boolean locked = false;
        boolean hidden = false;
        boolean selected = false;
        Item5 camera1 = Camera.create(
        	camMaterial, null, width, height, depth, name, 
        	scale, adjustResolution, directoryMode, locked, hidden, selected);
        camera1.setColor(Color.BLUE, false, false);
        objects.add(camera1);
        boolean importGridLines = false; 
        Item5 polygon1 =
        	new AbstractPolygon(null, null);
        Material2 poly1Material =
        	new Material2();
        poly1Material.setOrigin(
        (Tuple3d)TransformUtil.copyTransformPoint3dA(
        		new Point3dExt(0, 0, 0)));
        Vector3dExt uDir = new Vector3dExt(1,0,0);
        Vector3dExt vDir = new Vector3dExt(0,1,0);
        uDir = TransformUtil.copyTransformVector3dA(uDir);
        vDir = TransformUtil.copyTransformVector3dA(vDir);
        poly1Material.setAxes(
        		uDir, 
        		vDir, 
        		false, 
				importGridLines);
        double sizeX1 = 100;
        double sizeZ1 = 100;
        ((AbstractPolygon) polygon1).setExtent
        	(poly1Material, sizeX1, sizeZ1);
        polygon1.refresh();
        polygon1.setColor(Color.YELLOW, false, false);
        objects.add(polygon1);
        Item5 wall1 = new AbstractPolygon(null, null);
        Material2 wall1Material = new Material2();
        Point3dExt wall1Pos =
        	new Point3dExt(5, 0, 2);
        wall1Material.setOrigin(
        (Tuple3d)TransformUtil.copyTransformPoint3dA(
        wall1Pos));
        Vector3dExt dir1 = new Vector3dExt(-1, 0, 0);
        dir1 = TransformUtil.copyTransformVector3dA(dir1);
        boolean flag2 = false;
        wall1Material.setNormal((Direction) dir1, flag2);
        double wallWidth = 10, wallHeight = 4;
        ((AbstractPolygon) wall1).setExtent(wall1Material,
                wallWidth, wallHeight);
        wall1.refresh();
        wall1.setColor(Color.magenta, false, false);
        objects.add(wall1);
        Item5 wall2 = new AbstractPolygon(null, null);
        Material2 wall2Material = new Material2();
        wall2Material.setOrigin(
        (Tuple3d)TransformUtil.copyTransformPoint3dA(
        	new Point3dExt(-5, 0, 2)));
        Vector3dExt dir2 = new Vector3dExt(
                                           1, 0, 0);
        dir2 = TransformUtil.copyTransformVector3dA(
                		dir2);
        wall2Material.setNormal((Direction) dir2, false);
        ((AbstractPolygon) wall2).setExtent(
        		wall2Material, wallWidth, wallHeight);
        wall2.refresh();
        wall2.setColor(Color.magenta, false, false);
        objects.add(wall2);
        Item5 wall3 = new AbstractPolygon(null, null);
        Material2 wall3Material = new Material2();
        wall3Material.setOrigin(
        (Tuple3d)TransformUtil.copyTransformPoint3dA(
                new Point3dExt(0, 3, 2)));
        Vector3dExt dir3 = new Vector3dExt(
                0, -1, 0);
        dir3 =TransformUtil.copyTransformVector3dA(dir3);
        wall3Material.setNormal((Direction) dir3, false);
        ((AbstractPolygon) wall3).setExtent(wall3Material,
                wallWidth, wallHeight);
        wall3.refresh();
        wall3.setColor(Color.magenta, false, false);
        objects.add(wall3);
        Item5 wall4 = new AbstractPolygon(null, null);
        Material2 wall4Material = new Material2();
        wall4Material.setOrigin(
        (Tuple3d)TransformUtil.copyTransformPoint3dA(
            new Point3dExt(0, -3, 2)));
        Vector3dExt dir4 = new Vector3dExt(
                                           0, 1, 0);
        dir4 = TransformUtil.copyTransformVector3dA(dir4);
        wall4Material.setNormal((Direction) dir4, false);
        ((AbstractPolygon) wall4).setExtent(
        		wall4Material, wallWidth, wallHeight);
        wall4.refresh();
        wall4.setColor(Color.magenta, false, false);
        objects.add(wall4);
        Item5 p1 = new PolygonEditor(null, null);
        List<Point3fExt> points =
        	new ArrayList<>();
        points.add(new Point3fExt(TransformUtil.
        		copyTransformPoint3dA(new Point3dExt(-1, -1, 0))));
        points.add(new Point3fExt(TransformUtil.
        		copyTransformPoint3dA(new Point3dExt(0, -0.5, 0))));
        points.add(new Point3fExt(TransformUtil.
        		copyTransformPoint3dA(new Point3dExt(1, -1, 0))));
        points.add(new Point3fExt(TransformUtil.
        		copyTransformPoint3dA(new Point3dExt(1, 1, 0))));
        points.add(new Point3fExt(TransformUtil.
        		copyTransformPoint3dA(new Point3dExt(0, 1.5, 0))));
        points.add(new Point3fExt(TransformUtil.
        		copyTransformPoint3dA(new Point3dExt(-1, 1, 0))));
        ((PolygonEditor)p1).setPoints(points, null, null, 1, true);
        Material2 p1Mat = new Material2();
        p1Mat.setOrigin(
        (Tuple3d)TransformUtil.copyTransformPoint3dA(
        		new Point3dExt(-3, -2, 0)));
        Vector3dExt dirX =
        	new Vector3dExt(0, 0, 1);
        p1Mat.setNormal
        ((Direction) TransformUtil.copyTransformVector3dA(dirX), false);
        p1.setTransform(p1Mat.build());
        p1.refresh();
        p1.setColor(Color.pink, false, false);
        objects.add(p1);
        SceneBuilder sourceBuilder = new SceneBuilder(new ArrayList<DataSource>(), SceneBuilder.unitWeight, null);
        for (Item5 obj : objects) {
            sourceBuilder.addItem(obj, true);
        }
        String filePrefix = STRINGS[4];
        Path path = Paths.get
                (STRINGS[6], STRINGS[0],
                        STRINGS[5], filePrefix
                );
        Matrix4dExt matrix =
        	CoordTransform.newMatrix();
        Vector3dExt offset =
        		new Vector3dExt
    			(TransformUtil.copyTransformPoint3fA(
        				new Point3fExt(0.0f, 0.0f, 1.8f))
        				);
        matrix.setTranslation(offset);
        boolean enableAntiAliasing = true;
        boolean enableJitter = false;
        int samples = 10;
        renderScene(sourceBuilder, path, filePrefix, matrix,
        		samples, enableAntiAliasing,
                enableJitter, lightDirection, minSegmentLength);
        Log.LOGGER.debug(STRINGS[1]);
        if(Counter2.getCount() == 0) {
        	ProfileLoader.setCounters(new Counter2[3]);
        }
    }

    private final static String[] STRINGS;

    // decodes the packed string table: each chunk is XOR-ed with the part's key and a rotating mask
    static
    {
    	String[] decoded = new String[10];
    	int count = 0;
    	String packed = "";
    	int packedLength = packed.length();
    	char chunkLength = '\u0003';
    	int offset = -1;
    	int key = 91;
    	boolean secondPart = false;
    	while (true) {
    		offset++;
    		char[] chars = packed.substring(offset, offset + chunkLength).toCharArray();
    		int index = 0;
    		do {
    			int mask;
    			switch (index % 7) {
    				case 0:
    					mask = 88;
    					break;
    				case 1:
    					mask = 17;
    					break;
    				case 2:
    					mask = 106;
    					break;
    				case 3:
    					mask = 116;
    					break;
    				case 4:
    					mask = 98;
    					break;
    				case 5:
    					mask = 19;
    					break;
    				default:
    					mask = 114;
    					break;
    			}
    			chars[index] = (char) (chars[index] ^ (key ^ mask));
    			index++;
    		} while (index < chars.length);
    		decoded[count++] = new String(chars).intern();
    		offset += chunkLength;
    		if (offset < packedLength) {
    			chunkLength = packed.charAt(offset);
    			continue;
    		}
    		if (secondPart) {
    			break;
    		}
    		secondPart = true;
    		packed = "";
    		packedLength = packed.length();
    		chunkLength = '\u0004';
    		offset = -1;
    		key = 40;
    	}
    	STRINGS = decoded;
    }
}
