/*
 * Builds a fixed test scene of coloured shapes and renders it by casting one ray per pixel over a
 * 2:1 equirectangular grid. The main method creates each shape, registers all of them in the
 * octree of one FileIndex, and calls renderImage with a camera transform lifted along z. For each
 * pixel, renderImage queries that octree, keeps the nearest hit, shades it against a sun
 * direction, and fills a PixelBuffer plus a list of hit points. Those results then go to three
 * writers: the image writer, the preview writer and the thumbnail writer. Output paths, file
 * suffixes and log text come from the shared string table.
 */
package unnamed;

import geometry.Matrix4dExt;
import geometry.Normal;
import geometry.Point3dExt;
import geometry.Point3fExt;
import geometry.Point4Ext;
import geometry.Vector3Ext;

import app.graphics.FilterMode;
import app.graphics.FilterStrategy;
import app.graphics.ImageEncoder;
import app.graphics.ImageTools;

import java.awt.Color;
import java.awt.Dimension;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.function.DoubleSupplier;

/**
 * Renders a small test scene of shapes into an equirectangular image.
 */
public class SceneRenderer {

    /**
     * Width in pixels at scale factor 1; renderImage multiplies it by the scale factor and halves
     * the result for the height.
     */
    private static final int resolution = 512;
    /**
     * Filled once by the static initializer; renderImage and main read indexes 0 to 9.
     */
    private static final String[] strings;

    static {
        // Decodes the string table, stored as two length-prefixed segments.
        String[] decoded = new String[10];
        // Counts the table slots filled; the second segment keeps counting, so its strings follow
        // the first segment's strings in the same array.
        int count = 0;
        String data = "";
        int dataLength = "".length();
        int chunkLength = 3;
        int position = -1;
        // Each pass decodes one chunk; the chunk length for the next pass is read from the
        // character just after the current chunk.
        while (true) {
            String chunk = data.substring(++position, position + chunkLength);
            decoded[count++] = decode(chunk, 89);
            if ((position += chunkLength) >= dataLength) {
                break;
            }
            // The character read here is the next length prefix; the next pass's ++position steps
            // past it before taking the substring.
            chunkLength = data.charAt(position);
        }
        // The second segment starts with a chunk length of 8 and uses key 121 instead of 89.
        data = "";
        dataLength = "".length();
        chunkLength = 8;
        position = -1;
        while (true) {
            String chunk = data.substring(++position, position + chunkLength);
            decoded[count++] = decode(chunk, 121);
            if ((position += chunkLength) >= dataLength) {
                break;
            }
            chunkLength = data.charAt(position);
        }
        strings = decoded;
    }

    /**
     * Reverses the XOR encoding of one chunk: each character is XORed with the key combined with a
     * mask that depends on its position modulo 7, so the masks repeat every seven characters.
     */
    private static String decode(String chunk, int key) {
        char[] chars = chunk.toCharArray();
        int index = 0;
        do {
            int mask;
            switch (index % 7) {
                case 0:
                    mask = 56;
                    break;
                case 1:
                    mask = 75;
                    break;
                case 2:
                    mask = 84;
                    break;
                case 3:
                    mask = 5;
                    break;
                case 4:
                    mask = 16;
                    break;
                case 5:
                    mask = 99;
                    break;
                default:
                    mask = 60;
                    break;
            }
            // XOR undoes itself, so applying the same key and mask again would restore the input
            // character.
            chars[index] = (char) (chars[index] ^ (key ^ mask));
            index++;
        } while (index < chars.length);
        // Interned so that equal table strings share one instance.
        return new String(chars).intern();
    }

    /**
     * Casts one ray per pixel from the transformed camera, keeps the closest shape hit, and writes
     * an image, a preview and a thumbnail under outputDir; with scaleFactor 10 the grid is 5120 by
     * 2560 pixels.
     */
    private static void renderImage(OctreeIndex octree, Path outputDir, String projectName,
            Matrix4dExt transform, int scaleFactor, boolean jitter, boolean randomJitter,
            Vector3Ext sunDirection, double sunRadius) {
        String fp = Environment.currentValue();
        int width = resolution * scaleFactor;
        // Halving keeps the 2:1 equirectangular ratio, so 5120 gives 2560 rows.
        int height = width / 2;
        // The same offset goes to Metadata.create, the image writer and the preview writer.
        double angleOffset = -1.57;

        // The inverse maps hit positions from the transformed frame back into the camera's frame
        // before they are stored in positionPts.
        Matrix4dExt inverseMatrix = null;
        if (transform != null) {
            inverseMatrix = new Matrix4dExt(transform);
            inverseMatrix.invert();
        }

        // The camera starts at the origin, so after transform it sits at the matrix's translation.
        Point3dExt camera = new Point3dExt();
        if (transform != null) {
            transform.transform(camera);
        }

        PixelBuffer preview = new PixelBuffer();
        final int size = width * height;
        // Receives one entry per pixel that hits a shape, carrying the hit position and its shaded
        // ARGB.
        List<Point4Ext> positionPts = new ArrayList<>();

        preview.height = height;
        preview.width = width;
        preview.offsetY = height;
        preview.offsetX = width;

        preview.greenValues = new int[size];
        preview.redValues = new int[size];
        // Both names refer to the same buffer.
        preview.rawMask = preview.rawData = new byte[size];
        // lookup and indexes are also one shared array, so the colours written through indexes can
        // be read through lookup.
        preview.lookup = preview.indexes = new int[size];
        preview.counts = new int[size];
        preview.flags = new boolean[size];

        preview.channels = Metadata.create(height, angleOffset);
        preview.palette = new int[size];
        // Only the first width entries are set to the height; the rest of the array keeps its
        // default zero.
        for (int column = 0; column < width; column++) {
            preview.palette[column] = height;
        }

        double vo = Math.PI;
        double du = Math.PI / 2;
        double dvo = (2. * vo) / width;
        double dvi = vo / height;
        Normal rn = new Normal();
        Vector3Ext rd = new Vector3Ext();
        Point3fExt p = new Point3fExt();

        // Chooses the sub-pixel sample offset: 0.0 samples the pixel corner, Math.random gives a
        // uniform value in [0, 1), and 0.5 samples the pixel centre; main asks for the fixed
        // centre.
        DoubleSupplier jitterFunc;
        if (!jitter) {
            jitterFunc = () -> 0.0;
        } else if (randomJitter) {
            jitterFunc = () -> Math.random();
        } else {
            jitterFunc = () -> 0.5;
        }

        for (int y = 0; y < height; y++) {
            // Prints progress on rows 0, 100, 200 and so on.
            if ((y % 100) == 0) {
                System.out.println(strings[7] + y);
            }
            for (int x = 0; x < width; x += 1) {
                // Row-major index: with width 5120, pixel x=3, y=2 maps to 3 + 2*5120 = 10243.
                int offset = x + y * width;
                // rn keeps the camera-frame direction for later shading; rd is the copy that the
                // transform carries into the scene's frame.
                EquirectProjection.setCameraView(x + jitterFunc.getAsDouble(),
                        y + jitterFunc.getAsDouble(), width, height, rn);
                rd.set(rn);
                if (transform != null) {
                    transform.transform(rd);
                }
                double bestDistance = Double.POSITIVE_INFINITY;
                boolean hitAny = false;
                PositionedColor bestColor = null;
                int bestArgbPixel = 0;
                // Only SceneShape results can be probed; other nodes returned by the query are
                // skipped.
                for (SceneNode cv : octree.query(camera, rd, null)) {
                    if (!(cv instanceof SceneShape)) {
                        continue;
                    }
                    SceneShape visitor = (SceneShape) cv;
                    PositionedColor result = visitor.probe(camera, rd);
                    if (result == null) {
                        continue;
                    }
                    double distance = VectorMath.distance(camera, result.getPosition());
                    // The first hit is always taken; after that, a hit replaces it only when it is
                    // strictly closer, so on equal distances the earlier one stays.
                    if (bestColor == null || (distance < bestDistance)) {
                        bestColor = result;
                        bestDistance = distance;
                    }
                }
                if (bestColor != null) {
                    p.set(0f, 0f, 0f);
                    hitAny = true;
                    p.set(bestColor.getPosition());
                    if (inverseMatrix != null) {
                        inverseMatrix.transform(p);
                    }
                    // The hit's bounds serve as the surface normal; when there is none, blend
                    // receives null for it.
                    Normal hitNormal = bestColor.getBounds();
                    Vector3Ext normal3d = (hitNormal != null) ? new Vector3Ext(hitNormal) : null;
                    Vector3Ext direction3d = (rn != null) ? new Vector3Ext(rn) : null;
                    // Shading combines the shape colour, the surface normal, the sun direction and
                    // the camera-frame ray direction into one packed RGB value.
                    bestArgbPixel = ColorUtil.blend(bestColor.getArgb(), normal3d, sunDirection, direction3d).getRGB();
                    positionPts.add(new Point4Ext(p.x, p.y, p.z, bestArgbPixel));
                }

                // These coordinate arrays are filled for every pixel, whether or not it hits a
                // shape.
                preview.greenValues[offset] = x;
                preview.redValues[offset] = y;
                // A missed pixel stores gray 0, colour 0 and flag false, so a colour of 0 alone
                // does not tell a miss from a black hit; flags does.
                if (hitAny) {
                    preview.rawData[offset] = (byte) ColorConverter.toGray(bestArgbPixel);
                    preview.indexes[offset] = bestArgbPixel;
                    preview.flags[offset] = hitAny;
                } else {
                    preview.rawData[offset] = (byte) 0;
                    preview.indexes[offset] = 0;
                    preview.flags[offset] = hitAny;
                }
            }
        }

        // Both sizes equal the rendered grid.
        Dimension ts = new Dimension(width, height);
        Dimension ms = new Dimension(width, height);
        int startIndex = 0;
        int frameCount = 0;
        Date createdDate = new Date();
        Matrix4dExt worldXf = TransformUtils.multiplyByFlipXInverse(transform);
        EarthquakeMagnitudeWrapper mode = EarthquakeMagnitudeWrapper.SCAN;
        // The image file name is the project name followed by a suffix from the table.
        Path msTmpFile = outputDir.resolve(projectName + strings[2]);
        ExcludedKeys.writeImage(0, mode, msTmpFile, projectName, worldXf, ts, ms, scaleFactor, 0, angleOffset,
                startIndex, true, "", strings[8], 0, 128, 255, "", "", frameCount, "",
                createdDate, null, Describable.PTXRGBBW, "",
                FilterStrategy.FORMAT_V1, new ExportSettings());

        Path previewDir = outputDir.resolve(strings[1]);
        new PreviewWriter();
        // The strip callback does nothing, so the preview writer's per-strip notifications are
        // dropped.
        PreviewWriter.write((strip) -> {}, 0.0, 0.0, null, 0f, preview, scaleFactor, angleOffset,
                previewDir, projectName, false, 0, true, false, 0xFF, false, null);

        // Thumbnails go into a subfolder named after the project, under a table-named folder of
        // outputDir.
        Path thumbnailDir = outputDir.resolve(strings[9]).resolve(projectName);
        ImageTools.writeThumbnail(null, 0f, positionPts, thumbnailDir.toString(), "", width,
                false, ImageEncoder.defaultVersion, FilterMode.STANDARD);
    }

    /**
     * Builds nine shapes, registers them, and renders the scene.
     */
    public static void main(String[] args) {
        // Normalised after conversion, so the sun direction is a unit vector whatever scale
        // convert applies.
        Vector3Ext sunDirection = TransformUtils.convert(new Vector3Ext(0.5, 0.1, -0.5));
        sunDirection.normalize();
        double sunRadius = 0.2;

        List<SceneShape> shapes = new ArrayList<>();

        {
            // Each block sets a shape's geometry first, then calls refreshGeometry, then sets its
            // colour, before adding the shape to the list.
            SceneShape sphere = new SphereSolid(null, null);
            Point3fExt pos = TransformUtils.convert(new Point3fExt(5.0f, 0.0f, 0.0f));
            ((SphereSolid) sphere).setPlacement(pos, null, false);
            ((SphereSolid) sphere).setRadius(1.1, false);
            sphere.refreshGeometry();
            sphere.setColor(Color.RED, false, false);
            shapes.add(sphere);
        }

        {
            // A segment between two points 4 apart along z, with thickness parameter 1.0.
            SceneShape torus = new SegmentShape(null, null);
            Point3dExt innerCenter = TransformUtils.convert(new Point3dExt(5.0, 1.0, -2.0));
            Point3dExt outerCenter = TransformUtils.convert(new Point3dExt(5.0, 1.0, 2.0));
            ((SegmentShape) torus).setEndpoints(innerCenter, outerCenter, 1.0);
            torus.refreshGeometry();
            torus.setColor(Color.GREEN, false, false);
            shapes.add(torus);
        }

        {
            Projector plane = new Projector();
            plane.setOrigin(TransformUtils.convert(new Point3fExt(0.0f, 1.0f, 1.0f)));
            SceneShape label = Handles.create(plane, null, 0.5, 0.2, 0.5,
                    "", -1.0f, false, false, false, false, false);
            label.setColor(Color.BLUE, false, false);
            String fp = Environment.currentValue();
            shapes.add(label);
        }

        {
            // A 100 by 100 panel spanning the x and y axes at the origin serves as the ground.
            SceneShape planeShape = new AbstractShape(null, null);
            Projector plane = new Projector();
            plane.setOrigin(TransformUtils.convert(new Point3dExt(0.0, 0.0, 0.0)));
            plane.setAxes(TransformUtils.convert(new Vector3Ext(1.0, 0.0, 0.0)),
                    TransformUtils.convert(new Vector3Ext(0.0, 1.0, 0.0)), false, false);
            ((AbstractShape) planeShape).build(plane, 100.0, 100.0);
            planeShape.refreshGeometry();
            planeShape.setColor(Color.YELLOW, false, false);
            shapes.add(planeShape);
        }

        {
            // This block and the next three build 10 by 4 magenta panels at x = 5, x = −5, y = 3
            // and y = −3 (before conversion); each axis points back toward the origin.
            SceneShape cubeShape = new AbstractShape(null, null);
            Projector cube = new Projector();
            cube.setOrigin(TransformUtils.convert(new Point3dExt(5.0, 0.0, 2.0)));
            cube.setAxis(TransformUtils.convert(new Vector3Ext(-1.0, 0.0, 0.0)), false);
            ((AbstractShape) cubeShape).build(cube, 10.0, 4.0);
            cubeShape.refreshGeometry();
            cubeShape.setColor(Color.MAGENTA, false, false);
            shapes.add(cubeShape);
        }

        {
            SceneShape planeShape = new AbstractShape(null, null);
            Projector plane = new Projector();
            plane.setOrigin(TransformUtils.convert(new Point3dExt(-5.0, 0.0, 2.0)));
            plane.setAxis(TransformUtils.convert(new Vector3Ext(1.0, 0.0, 0.0)), false);
            ((AbstractShape) planeShape).build(plane, 10.0, 4.0);
            planeShape.refreshGeometry();
            planeShape.setColor(Color.MAGENTA, false, false);
            shapes.add(planeShape);
        }

        {
            SceneShape shapeEntity = new AbstractShape(null, null);
            Projector plane = new Projector();
            plane.setOrigin(TransformUtils.convert(new Point3dExt(0.0, 3.0, 2.0)));
            plane.setAxis(TransformUtils.convert(new Vector3Ext(0.0, -1.0, 0.0)), false);
            ((AbstractShape) shapeEntity).build(plane, 10.0, 4.0);
            shapeEntity.refreshGeometry();
            shapeEntity.setColor(Color.MAGENTA, false, false);
            shapes.add(shapeEntity);
        }

        {
            SceneShape shapeEntity = new AbstractShape(null, null);
            Projector plane = new Projector();
            plane.setOrigin(TransformUtils.convert(new Point3dExt(0.0, -3.0, 2.0)));
            plane.setAxis(TransformUtils.convert(new Vector3Ext(0.0, 1.0, 0.0)), false);
            ((AbstractShape) shapeEntity).build(plane, 10.0, 4.0);
            shapeEntity.refreshGeometry();
            shapeEntity.setColor(Color.MAGENTA, false, false);
            shapes.add(shapeEntity);
        }

        {
            // Six outline points in the z = 0 plane form a hexagon, which buildFromOutline
            // extrudes with parameter 1.0; the Projector then places it at (−3, −2, 0) with its
            // axis along z.
            SceneShape prismEntity = new Prism(null, null);
            List<Point3fExt> pts = new ArrayList<>();
            pts.add(new Point3fExt(TransformUtils.convert(new Point3dExt(-1.0, -1.0, 0.0))));
            pts.add(new Point3fExt(TransformUtils.convert(new Point3dExt(0.0, -0.5, 0.0))));
            pts.add(new Point3fExt(TransformUtils.convert(new Point3dExt(1.0, -1.0, 0.0))));
            pts.add(new Point3fExt(TransformUtils.convert(new Point3dExt(1.0, 1.0, 0.0))));
            pts.add(new Point3fExt(TransformUtils.convert(new Point3dExt(0.0, 1.5, 0.0))));
            pts.add(new Point3fExt(TransformUtils.convert(new Point3dExt(-1.0, 1.0, 0.0))));
            ((Prism) prismEntity).buildFromOutline(pts, null, null, 1.0, true);
            Projector prism = new Projector();
            prism.setOrigin(TransformUtils.convert(new Point3dExt(-3.0, -2.0, 0.0)));
            prism.setAxis(TransformUtils.convert(new Vector3Ext(0.0, 0.0, 1.0)), false);
            prismEntity.setShape(prism.toShape());
            prismEntity.refreshGeometry();
            prismEntity.setColor(Color.pink, false, false);
            shapes.add(prismEntity);
        }

        // Every shape must be registered in this octree before renderImage queries it.
        FileIndex fileIndex = new FileIndex(true, null);
        for (SceneShape shape : shapes) {
            shape.register(fileIndex.getOctree());
        }

        String projectName = strings[3];
        // The output directory is built from three table strings followed by the project name.
        Path outputDir = Paths.get(strings[5], strings[0], strings[4], projectName);
        Matrix4dExt transform = ArrayUtil.identityMatrix();
        // Lifts the camera 1.8 along z (before conversion) above the ground plane.
        transform.setTranslation(new Vector3Ext(TransformUtils.convert(new Point3fExt(0.0f, 0.0f, 1.8f))));

        // Scale 10 with jitter on and random jitter off renders a 5120 by 2560 image sampled at
        // pixel centres.
        renderImage(fileIndex.getOctree(), outputDir, projectName, transform, 10, true, false, sunDirection, sunRadius);
        Log.Logs.debug(strings[6]);

        if (ErrorState.getError() == null) {
            Environment.fail("");
        }
    }
}
