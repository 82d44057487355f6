/*
 * Holds a polyline as a list of 2D point pairs tied to an owner Entity, and derives world-space
 * vertices, one normal per vertex and an envelope normal from them. Both point setters finish by
 * calling rebuild, which lifts each pair to a flipped 3D vector, applies the owner's transform and
 * pairs it with the owner's location. loadFromTokens and readFrom restore only the points, label,
 * owner and quality, so rebuild must run afterwards before the derived fields reflect them. A
 * static string table and a shared Diagnostics array are set up once at class load, and
 * SectionLabeler reads that array through getFlags.
 */
package unnamed;

import geometry.Matrix4dExt;
import geometry.Normal;
import geometry.Point22;
import geometry.Point2iExt;
import geometry.Point3;
import geometry.Point3dExt;
import geometry.Point3fExt;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.ArrayList;
import java.util.List;

public class Polyline {
    /**
     * Raw input pairs as set or loaded; every derived field comes from these, and only these are
     * written out or described.
     */
    private List<Point3> points;
    /**
     * Derived by rebuild: null when there is no owner, empty when there are no points.
     */
    private List<Point3fExt> vertices;
    private Normal envelope;
    /**
     * Holds one normal per vertex, at the same index as that vertex.
     */
    private List<Normal> segments;
    private Entity owner;
    private String label;

    public List<Point3fExt> getVertices() {
        return this.vertices;
    }

    public double totalLength() {
        // Zero until rebuild has produced vertices, for example with no owner or no points.
        if(!CollectionUtil.isEmpty(this.vertices)) return PathGeometry.planarArea(this.vertices);
        return 0.0;
    }

    public List<Normal> getSegments() {
        return this.segments;
    }

    private LocationQuality quality;
    /**
     * Shared by every instance and read by SectionLabeler; the static initializer installs a
     * five-slot array.
     */
    private static Diagnostics[] flags;
    private static final String[] strings;

    public void setQuality(LocationQuality quality) {
        this.quality = quality;
    }

    public LocationQuality getQuality() {
        return this.quality;
    }

    /**
     * Requires an owner; unlike getLabel it makes no null check.
     */
    public String getOwnerName() {
        return this.owner.getName();
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public Entity getOwner() {
        return this.owner;
    }

    /**
     * Falls back to the owner's name, so null means that neither a label nor an owner is
     * available.
     */
    public String getLabel() {
        String text = this.label;
        if(text == null && this.owner != null) text = this.owner.getName();
        return text;
    }

    public Polyline() {
        this.quality = LocationQuality.LOC_QUALITY_NONE;
        this.points = null;
        this.vertices = null;
        this.owner = null;
        this.label = null;
        this.segments = null;
    }

    /**
     * Maps pixels of an equirectangular image of width texWidth to an angle pair. x runs
     * backwards, from near 2π at the left column to 0 at the right, and y runs from π/2 at row 0
     * to 0 at row texWidth/2. For texWidth 1024, pixel (0, 128) gives about (6.277, 0.785).
     */
    public void setEquirectangularPoints(List<Point2iExt> newPoints, int texWidth, Entity newOwner) {
        this.owner = newOwner;
        this.points = null;
        if (newPoints != null) {
            int divisor = texWidth / 2;
            this.points = new ArrayList<>();
            for (Point2iExt polar : newPoints) {
                this.points.add(new Point3(
                        (float) ((double) (texWidth - 1 - polar.x) * 2.0 * Math.PI / (double) texWidth),
                        (float) (Math.PI * (0.5 - (double) polar.y / (double) divisor))));
            }
        }
        this.rebuild();
    }

    public void setProjectedPoints(List<Point2iExt> newPoints, Entity newOwner) {
        this.owner = newOwner;
        this.points = null;
        if (newPoints != null) {
            this.points = new ArrayList<>();
            for (Point2iExt point : newPoints) {
                // newOwner must be non-null whenever newPoints is non-null, because every pixel is
                // mapped through it.
                Point22 p = newOwner.getPointAt(point.x, point.y);
                this.points.add(new Point3(p));
            }
        }
        this.rebuild();
    }

    public void rebuild() {
        if (this.owner == null) {
            // Without an owner, every derived field and the label are cleared.
            this.label = null;
            this.vertices = null;
            this.envelope = null;
            this.segments = null;
            return;
        }
        Matrix4dExt transform = this.owner.getTransform();
        // Replaces any label that was set through setLabel or loaded, using the owner's label.
        this.label = this.owner.getLabel();
        this.segments = new ArrayList<>();
        this.vertices = new ArrayList<>();
        // With no points the lists stay empty and the envelope keeps its previous value.
        if (this.points != null) {
            for (Point3 p : this.points) {
                Point3dExt p3 = ArrayUtil.toPoint3d(new Point22(p));
                // The optional owner transform is applied in place to the flipped vector.
                Point3fExt o = new Point3fExt(TransformUtils.newFlipVectorInverse(p3.x, p3.y, p3.z));
                if (transform != null) {
                    transform.transform(o);
                }
                this.vertices.add(o);
                // Added in the same iteration as its vertex, so segments.get(i) matches
                // vertices.get(i).
                this.segments.add(VectorMath.crossNormal(new Point3fExt(this.owner.getLocation()), o));
            }
            // The envelope is aimed at the centre of the vertices' bounding box, not at any single
            // vertex.
            Point3dExt centre = PathGeometry.boundsCenter(this.vertices);
            this.envelope = VectorMath.crossNormal(new Point3fExt(this.owner.getLocation()), new Point3fExt(centre));
        }
    }

    public Normal getEnvelope() {
        return this.envelope;
    }

    public Point3fExt getCentre() {
        if (this.owner != null) {
            return new Point3fExt(this.owner.getLocation());
        }
        return null;
    }

    /**
     * Needs an owner once points exist. Joins the table prefix, owner name, label, each point's x
     * and y, and the quality name.
     */
    public String describe() {
        boolean first;
        if (this.points == null || this.points.isEmpty()) {
            return null;
        }
        String name = this.owner.getName();
        String desc = Polyline.strings[2] + name + "";
        desc = desc + (this.label != null ? this.label : "") + "";
        first = true;
        for (Point3 p : this.points) {
            desc = desc + (first ? "" : "") + p.x + " " + p.y;
            first = false;
        }
        desc = desc + "" + this.quality.toString();
        return desc;
    }

    /**
     * Handles only the token name held in strings[1] and ignores any other name. Its data has four
     * sections: an owner name resolved through the locator, the label, the x y pairs and a
     * LocationQuality name. Nothing is rebuilt here.
     */
    public void loadFromTokens(String[] tokens, Locator2 locator) {
        String name = tokens[0];
        // A token array that does not have exactly two entries is treated as having empty data.
        String data = tokens.length == 2 ? tokens[1] : "";
        String[] sections = null;
        // The hash picks the case, and the equals check confirms the match, because different
        // strings can share a hash.
        switch (name.hashCode()) {
            case 82810: {
                if (!name.equals(strings[1])) break;
                sections = data.split("");
                this.owner = locator.resolve(sections[0].trim(), "");
                this.label = sections[1].trim();
                String[] pointStrings = sections[2].trim().split("");
                this.points = new ArrayList<>();
                for (String pointString : pointStrings) {
                    String[] vals = pointString.trim().split(" ");
                    Point3 n = new Point3(Float.parseFloat(vals[0].trim()), Float.parseFloat(vals[1].trim()));
                    this.points.add(n);
                }
                this.quality = LocationQuality.valueOf(sections[3].trim());
                break;
            }
        }
    }

    /**
     * Writes getLabel, the label or an empty string, the point count, each x and y as floats, then
     * the quality ordinal, and readFrom reads back the same layout. On an exception the error is
     * logged and the stream is left partly written.
     */
    public void writeTo(DataOutputStream out, String unusedString1, String unusedString2) {
        try {
            out.writeUTF(this.getLabel());
            out.writeUTF(this.label != null ? this.label : "");
            out.writeInt(this.points != null ? this.points.size() : 0);
            if (this.points != null && !this.points.isEmpty()) {
                for (Point3 p : this.points) {
                    out.writeFloat(p.x);
                    out.writeFloat(p.y);
                }
            }
            // Because an ordinal is stored, reordering the LocationQuality constants changes the
            // meaning of data already written.
            out.writeInt(this.quality.ordinal());
        }
        catch (Exception e) {
            Log.Logs.debug(Log.formatError(e));
        }
    }

    /**
     * Treats the first string as the owner's name, and the owner becomes null when the locator is
     * null. Fields read before a failure stay changed.
     */
    public void readFrom(DataInputStream in, String unusedString1, String unusedString2, Locator2 locator) {
        try {
            String name = in.readUTF();
            this.owner = locator != null ? locator.resolve(name, "") : null;
            this.label = in.readUTF();
            this.points = new ArrayList<>();
            int np = in.readInt();
            for (int ix = 0; ix < np; ++ix) {
                Point3 p = new Point3(in.readFloat(), in.readFloat());
                this.points.add(p);
            }
            this.quality = LocationQuality.values()[in.readInt()];
        }
        catch (Exception ex) {
            Log.Logs.error(strings[0]);
        }
    }

    // Decodes the string table from length-prefixed encoded chunks
    static {
        String[] decoded = new String[3];
        int n = 0;
        String str = "";
        int length = str.length();
        // Installed through setFlags before the table is built, so getFlags returns this array
        // unless it is replaced later.
        Diagnostics[] localFlags = new Diagnostics[5];
        // Length of the first chunk; each later length is read from the character that follows the
        // previous chunk.
        int chunk = 33;
        Polyline.setFlags(localFlags);
        int pos = -1;

        while (true) {
            pos++;
            char[] charArray2 = str.substring(pos, pos + chunk).toCharArray();
            int index = 0;
            do {
                int ch3;
                switch (index % 7) {
                    case 0: {
                        ch3 = 118;
                        break;
                    }
                    case 1: {
                        ch3 = 19;
                        break;
                    }
                    case 2: {
                        ch3 = 55;
                        break;
                    }
                    case 3: {
                        ch3 = 56;
                        break;
                    }
                    case 4: {
                        ch3 = 85;
                        break;
                    }
                    case 5: {
                        ch3 = 23;
                        break;
                    }
                    default: {
                        ch3 = 126;
                    }
                }

                // The mask cycles through seven values by position within the chunk and is
                // combined with a fixed value.
                charArray2[index] = (char)(charArray2[index] ^ (37 ^ ch3));
                index++;
            } while (index < charArray2.length);

            decoded[n++] = new String(charArray2).intern();

            if ((pos += chunk) < length) {
                chunk = str.charAt(pos);
                continue;
            }
            break;
        }
        strings = decoded;
    }

    public static void setFlags(Diagnostics[] diagnostics) {
        Polyline.flags = diagnostics;
    }

    public static Diagnostics[] getFlags() {
        return Polyline.flags;
    }
}
