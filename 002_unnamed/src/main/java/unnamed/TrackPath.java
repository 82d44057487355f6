/*
 * Holds a path of 2D points tied to an Element2 feature and derives its 3D vertices in global
 * space. setPoints and setPointsSpherical store the points and then call rebuild, which maps each
 * point through CoordTransform.toCartesian, TransformUtil and the feature's transform into
 * vertices, and also stores the vectors between the feature's position and each vertex and between
 * the feature's position and the vertices' bounding-box centre. parse and read set the points,
 * feature and description but do not call rebuild, so the vertex lists stay as they were until
 * rebuild is called. write and read share one binary layout, and the static currentTag is shared
 * by all instances.
 */
package unnamed;

import geometry.Point22;
import geometry.Point3;
import geometry.Point3dExt;
import geometry.Point3fExt;
import geometry.IntPoint;
import geometry.Matrix4dExt;
import geometry.Vector3fExt;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.ArrayList;
import java.util.List;

public class TrackPath {

    /**
     * Raw 2D coordinates as stored by the setters, parse or read; everything derived is computed
     * from these in rebuild.
     */
    private List<Point3> points;
    private List<Point3fExt> saltbush; // expressed in global space
    private Vector3fExt space;
    private List<Vector3fExt> directions;
    private Element2 feature;
    private String description;
    /**
     *
     * @return coordinates of the track in global space.
     */
    public List<Point3fExt> getVertices() {
        return saltbush;
    }

    /**
     *
     * @return measure of the vertices, or 0.0 when there are none.
     */
    public double computeLength() {

        if (!CollectionUtil.isEmpty(saltbush)) {
            // The value is whatever PolygonUtil2.area gives for the vertex list, so it depends on
            // rebuild having run.
            return PolygonUtil2.area(saltbush);
        } else {
            return 0.0d;
        }
    }

    /**
     *
     * @return vectors from the feature's position to each vertex.
     */
    public List<Vector3fExt> getSurfaces() {
        return directions;
    }
    private LocationQuality quality = LocationQuality.LOC_QUALITY_NONE;
    private static String currentTag;

    public void setQuality(LocationQuality q) {
        quality = q;
    }

    public LocationQuality getQuality() {
        return quality;
    }

    /**
     * Requires a non-null feature, or a NullPointerException is thrown.
     */
    public String getFeatureName() {
        return feature.getName();
    }

    public void setDescription(String s) {
        description = s;
    }

    /**
     * Retrieve the Element2 this TrackPath belongs to.
     *
     * @return Element2.
     */
    public Element2 getFeature() {
        return feature;
    }

    /**
     * Returns the description, or the feature's name when none is set.
     */
    public String describe() {
        String llf = description;
        if (llf == null && feature != null) {
            llf = feature.getName();
        }
        return llf;
    }

    public TrackPath() {
        points = null;
        saltbush = null;
        feature = null;
        description = null;
        directions = null;
    }

    /**
     * Maps grid cells to two angles: x becomes 2π(resol−1−x)/resol and y becomes π(0.5 − y/half),
     * where half = resol/2 uses integer division. With resol 360, x = 0 gives 2π·359/360 ≈ 6.266,
     * and y = 0, 90 and 180 give π/2, 0 and −π/2.
     */
    public void setPointsSpherical(List<IntPoint> l, int resol, Element2 element) {

        int x, y, siz, half;

        feature = element;
        points = null;

        if (l != null) {

            siz = resol - 1;
            half = resol / 2;

            points = new ArrayList<Point3>();

            for (IntPoint idx : l) {
                x = idx.x;
                y = idx.y;
                points.add(new Point3((float) (2.0d * Math.PI * (siz - x) / (1.0d * resol)), (float) (Math.PI * (0.5d - ((double) y) / half))));

            }
        }
        rebuild();
    }

    public void setPoints(List<IntPoint> l, Element2 element) {

        Point22 t;
        feature = element;
        points = null;

        if (l != null) {
            points = new ArrayList<Point3>();

            for (IntPoint idx : l) {
                // Grid indices are turned into 2D points through the element itself, so element
                // must be non-null whenever l is non-null.
                t = element.toPoint(idx.x, idx.y);
                points.add(new Point3(t));

            }
        }

        rebuild();

    }

    /**
     * Each rebuild replaces description with the feature's label, so a value set through
     * setDescription lasts only until the next rebuild.
     */
    public void rebuild() {

        // matrix to map the feature into the global coordinates:
        Matrix4dExt transform;
        Point3fExt bases, slush;
        Point3dExt tmp;

        if (feature == null) {
            description = null;
            saltbush = null;
            space = null;
            directions = null;
            return;
        }

        transform = feature.getTransform();
        description = feature.getLabel();
        directions = new ArrayList<Vector3fExt>();
        saltbush = new ArrayList<Point3fExt>();

        // When points is null the vertex and direction lists stay empty and space keeps its
        // previous value.
        if (points != null) {

            for (Point3 i : points) {

                tmp = CoordTransform.toCartesian(new Point22(i));
                bases = new Point3fExt(TransformUtil.transformedVector3dA(
                        tmp.x, tmp.y, tmp.z));

                if (transform != null) {
                    transform.transform(bases);
                }

                saltbush.add(bases);
                directions.add(Geometry2.difference(
                        new Point3fExt(feature.getPosition()), bases));

            }

            // space is measured from the feature's position to the centre of the vertices'
            // bounding box.
            slush = new Point3fExt(PolygonUtil2.boundingBoxCenter(saltbush));

            space = Geometry2.difference(new Point3fExt(
                            feature.getPosition()), slush);

        }

    }

    public Vector3fExt getBounds() {
        return space;
    }

    public Point3fExt getOrigin() {
        return (feature != null ? new Point3fExt(feature.getPosition()) : null);
    }

    /**
     * Returns a textual form of this path, or null when it has no points.
     *
     * @return String describing the TrackPath.
     */
    public String toText() {

        String text;
        boolean first;
        Element2 element;

        // The feature's name is read directly, so a path with points but no feature throws a
        // NullPointerException here.
        if (points == null || points.isEmpty()) {
            return null;
        }

        element = feature;

        text = strings[0]
                + element.getName()
                + ""
                + (description != null ? description : "")
                + "";

        first = true;
        for (Point3 i : points) {

            text += (first ? "" : "") + i.x
                    + " " + i.y;
            first = false;
        }

        text += "" + quality.toString();

        return text;

    }

    public void parse(String[] args, Context2 tickerStore) {

        Element2 element;
        String rest = args.length == 2 ? args[1] : "";

        // Only arguments whose first entry equals strings[2] are read; otherwise nothing changes.
        // LocationQuality.valueOf throws IllegalArgumentException for an unknown name.
        if (args[0].equals(strings[2])) {

            String[] fields = rest.split("");

            element = tickerStore.findElement(fields[0].trim(), "");
            feature = element;

            description = fields[1].trim();
            String[] coords = fields[2].trim().split("");
            points = new ArrayList<Point3>();

            for (int i = 0; i < coords.length; i++) {

                String[] st = coords[i].trim().split(" ");
                Point3 p = new Point3(Float.parseFloat(st[0].trim()), Float.parseFloat(st[1].trim()));
                points.add(p);
            }

            quality = LocationQuality.valueOf(fields[3].trim());
        }

    }

    /**
     * Layout: describe(), the description (empty when null), the point count, x/y floats for each
     * point, then the quality ordinal. Errors are logged at debug level and not rethrown, so the
     * stream may hold a partial record.
     */
    public void write(DataOutputStream caller, String header1, String header2) {

        int sz = 0;

        try {
            String str = describe();

            caller.writeUTF(str);

            str = description != null ? description : "";

            caller.writeUTF(str);

            sz = points != null ? points.size() : 0;

            caller.writeInt(sz);

            if (points != null && !points.isEmpty()) {

                for (Point3 z : points) {
                    caller.writeFloat(z.x);
                    caller.writeFloat(z.y);
                }

            }

            caller.writeInt(quality.ordinal());

        } catch (Exception ex) {
            Log.LOGGER.debug(Log.format(ex));
        }

    }

    /**
     * The first string is looked up as the feature name, so feature is null when ticker is null or
     * has no match. Quality is read by ordinal, so the enum order must match the writer's; a bad
     * index or read error logs strings[1] and leaves the fields already set in place.
     */
    public void read(DataInputStream caller, String header1, String header2, Context2 ticker) {

        try {

            String name = caller.readUTF();

            Element2 element = ticker != null ? ticker.findElement(name, "") : null;

            feature = element;

            description = caller.readUTF();

            points = new ArrayList<Point3>();

            int sz = caller.readInt();

            for (int i = 0; i < sz; i++) {

                Point3 z = new Point3(caller.readFloat(), caller.readFloat());
                points.add(z);
            }

            quality = LocationQuality.values()[caller.readInt()];

        } catch (Exception ex) {
            Log.LOGGER.error(strings[1]);

        }

    }

    public static void setCurrentTag(String atag) {
        TrackPath.currentTag = atag;
    }

    public static String getCurrentTag() {
        return TrackPath.currentTag;
    }
    private static final String[] strings;

    static {

        String[] decoded = new String[3];
        int count = 0;

        String data = "";
        int dataLength = data.length();
        int chunkLength = 6;
        // The shared tag starts null when the class is loaded.
        setCurrentTag(null);

        int pos = -1;

        while (true) {

            pos++;
            // Each chunk's length is read from the character after the previous chunk, and every
            // character is XORed with 63 XOR a mask chosen by its index mod 7.
            char[] chars = data.substring(pos, pos + chunkLength).toCharArray();

            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 70;
                        break;
                    case 1:
                        mask = 82;
                        break;
                    case 2:
                        mask = 113;
                        break;
                    case 3:
                        mask = 72;
                        break;
                    case 4:
                        mask = 116;
                        break;
                    case 5:
                        mask = 81;
                        break;
                    default:
                        mask = 127;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (63 ^ mask));
                index++;
            } while (index < chars.length);

            decoded[count++] = new String(chars).intern();

            pos += chunkLength;
            if (pos < dataLength) {

                chunkLength = data.charAt(pos);

            } else {

                break;
            }
        }

        strings = decoded;
    }
}
