package unnamed;

import geometry.Point22;
import geometry.Point3dExt;
import geometry.Point3fExt;
import geometry.Vector3Ext;

import app.graphics.FilterMode;

import java.awt.image.BufferedImage;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import org.jogamp.vecmath.AxisAngle4d;
import org.jogamp.vecmath.Matrix3d;

/**
 * How the texture of a planar face is fitted to its image: the size of the texture plane (factors
 * of the face's width and height) and its spacing, whether it is locked or mirrored, the search
 * mode, the kind of points used, smoothing, the edge kept, and the limit and iterations of the fit.
 * Also renders a face's texture from an image and fits a face's defining points to a new normal.
 */
public class TextureSettings {

    /** Textures rendered for the planes of faces. */
    private static final Map<Projector, BufferedImage> TEXTURES = new WeakHashMap<>();

    /**
     * Factors default to 1, the face's own size; spacing defaults to 0.
     */
    private double widthFactor = 1.0;
    private double heightFactor = 1.0;
    private double spacingX;
    private double spacingY;

    public boolean locked;
    public boolean mirrored;
    public int searchMode;
    public FilterMode kind = FilterMode.STANDARD;
    public boolean flag;
    public boolean antialias = true;
    public double edgeWidth;
    public double limit;
    public int maxIterations;
    public double offset;

    public double getWidthFactor() {
        return widthFactor;
    }

    public void setWidthFactor(double widthFactor) {
        this.widthFactor = widthFactor;
    }

    public double getHeightFactor() {
        return heightFactor;
    }

    public void setHeightFactor(double heightFactor) {
        this.heightFactor = heightFactor;
    }

    public double getSpacingX() {
        return spacingX;
    }

    public void setSpacingX(double spacingX) {
        this.spacingX = spacingX;
    }

    public double getSpacingY() {
        return spacingY;
    }

    public void setSpacingY(double spacingY) {
        this.spacingY = spacingY;
    }

    /**
     * Turns the points about the centre so that the normal comes onto the image's normal, then
     * stretches them about the centre so that the edge from the first point to the second is
     * edgeA long and the edge from the second to the third edgeB long.
     */
    public static void fitPoints(Vector3Ext normal, Point3dExt center, Vector3Ext imageNormal, List<Point3fExt> points,
            double edgeA, double edgeB) {
        // Fewer than three points cannot give the two edges, so nothing is changed.
        if (normal == null || center == null || imageNormal == null || points == null || points.size() < 3) {
            return;
        }
        // Copies, so normalizing does not alter the caller's vectors.
        Vector3Ext from = new Vector3Ext(normal);
        Vector3Ext to = new Vector3Ext(imageNormal);
        from.normalize();
        to.normalize();
        Vector3Ext axis = new Vector3Ext();
        axis.cross(from, to);
        // atan2 of the cross length and the dot gives 0 to pi, stable near both ends. For example
        // (0,0,1) to (1,0,0) gives axis (0,1,0) and pi/2.
        double angle = Math.atan2(axis.length(), from.dot(to));
        Matrix3d rotation = new Matrix3d();
        rotation.setIdentity();
        // Parallel normals leave the identity. Opposite normals also have a zero cross product, so
        // they are left unturned as well.
        if (axis.length() > 1e-12) {
            axis.normalize();
            rotation.set(new AxisAngle4d(axis.x, axis.y, axis.z, angle));
        }
        // Points are changed in place; each coordinate is cast back to float.
        for (Point3fExt p : points) {
            Vector3Ext v = new Vector3Ext(p.x - center.x, p.y - center.y, p.z - center.z);
            rotation.transform(v);
            p.set((float) (center.x + v.x), (float) (center.y + v.y), (float) (center.z + v.z));
        }
        Vector3Ext e1 = new Vector3Ext(points.get(1).x - points.get(0).x, points.get(1).y - points.get(0).y,
                points.get(1).z - points.get(0).z);
        Vector3Ext e2 = new Vector3Ext(points.get(2).x - points.get(1).x, points.get(2).y - points.get(1).y,
                points.get(2).z - points.get(1).z);
        double lengthA = e1.length();
        double lengthB = e2.length();
        // A repeated point leaves the points turned but not stretched.
        if (lengthA <= 0.0 || lengthB <= 0.0) {
            return;
        }
        e1.normalize();
        e2.normalize();
        // A length of 0 or less keeps that edge's length. For example an edge 2 long with edgeA 5
        // gives scaleA 2.5.
        double scaleA = edgeA > 0.0 ? edgeA / lengthA : 1.0;
        double scaleB = edgeB > 0.0 ? edgeB / lengthB : 1.0;
        for (Point3fExt p : points) {
            Vector3Ext v = new Vector3Ext(p.x - center.x, p.y - center.y, p.z - center.z);
            // Both components come from the unstretched offset. The edges reach exactly edgeA and
            // edgeB only when e1 and e2 are perpendicular.
            double a = v.dot(e1);
            double b = v.dot(e2);
            // scaleAdd sets v to s times e1 plus v.
            v.scaleAdd(a * (scaleA - 1.0), e1, v);
            v.scaleAdd(b * (scaleB - 1.0), e2, v);
            p.set((float) (center.x + v.x), (float) (center.y + v.y), (float) (center.z + v.z));
        }
    }

    /**
     * Renders the texture of a face from the image: the rectangle of half-sizes outer (in the
     * face's plane, about its centre) is sampled at quality pixels per unit, the image being placed
     * by its frame with pixelScale world units per pixel about the image's centre. With an inner
     * half-size, the band between inner and outer is kept half transparent. The texture is kept
     * for the plane (see {@link #textureOf(Projector)}).
     *
     * @return false when the rectangle doesn't lie within the image
     */
    public static boolean renderTexture(BufferedImage image, double pixelScale, Projector imageFrame, int quality,
            Projector plane, List<Point3fExt> points, double width, double height, Point22 outer, Point22 inner) {
        // On bad input nothing is rendered or stored.
        if (image == null || imageFrame == null || plane == null || outer == null || pixelScale <= 0.0
                || quality <= 0) {
            return false;
        }
        // For example outer.x 1.25 at quality 10 gives ceil(25) = 25 columns; at least 1.
        int columns = Math.max(1, (int) Math.ceil(2.0 * outer.x * quality));
        int rows = Math.max(1, (int) Math.ceil(2.0 * outer.y * quality));
        double cx = 0.5 * image.getWidth();
        double cy = 0.5 * image.getHeight();
        BufferedImage texture = new BufferedImage(columns, rows, BufferedImage.TYPE_INT_ARGB);
        for (int row = 0; row < rows; row++) {
            // Samples at pixel centres; v runs from outer.y at the top row downwards.
            double v = outer.y - (row + 0.5) / quality;
            for (int column = 0; column < columns; column++) {
                double u = -outer.x + (column + 0.5) / quality;
                Point3dExt world = plane.localToWorld(u, v, 0.0);
                Point3dExt local = imageFrame.worldToLocal(world);
                int px = (int) Math.floor(cx + local.x / pixelScale);
                // Image rows grow downwards, so local y is subtracted.
                int py = (int) Math.floor(cy - local.y / pixelScale);
                // The first sample outside the image ends the render; the texture stored earlier
                // for the plane stays.
                if (px < 0 || py < 0 || px >= image.getWidth() || py >= image.getHeight()) {
                    return false;
                }
                int argb = image.getRGB(px, py);
                // Outside the inner rectangle on either axis counts as the band.
                if (inner != null && (Math.abs(u) > inner.x || Math.abs(v) > inner.y)) {
                    // Keeps RGB and sets alpha to 0x80, 128 of 255.
                    argb = (argb & 0x00ffffff) | 0x80000000;
                }
                texture.setRGB(column, row, argb);
            }
        }
        synchronized (TEXTURES) {
            TEXTURES.put(plane, texture);
        }
        return true;
    }

    /** The texture last rendered for the plane, null if none was. */
    public static BufferedImage textureOf(Projector plane) {
        synchronized (TEXTURES) {
            return TEXTURES.get(plane);
        }
    }
}
