package unnamed;

import geometry.Point22;
import geometry.Point3dExt;

import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the points of the scene from a depth image laid in a frame: the image's centre is at the frame's origin, a
 * pixel (column, row) lies at ((column - width / 2) * scale, (height / 2 - row) *
 * scale) in the frame's plane, and its depth, the pixel's brightness (0 to 1) times the gain, is taken along the
 * frame's normal. Black pixels hold no depth and give no point.
 */
public final class DepthSampler {

    private DepthSampler() {
    }

    /**
     * The points of the pixels in a ring of the frame's plane: no farther than the radius from the centre of the
     * region's frame (the frame's origin when there is no region) and no nearer than the inner radius.
     */
    public static List<Point3dExt> sampleDisc(BufferedImage image, double scale, Projector frame, double gain,
            Projector region, double radius, double innerRadius) {
        // Without a frame there is no plane to measure in, so no points.
        if (frame == null) {
            return new ArrayList<>();
        }
        double cx = centerX(frame, region);
        double cy = centerY(frame, region);
        // Both edges are inclusive. An inner radius of 0 gives the whole disc, and one above the
        // radius gives no points.
        return sample(image, scale, frame, gain, (x, y) -> {
            double d = Math.hypot(x - cx, y - cy);
            return d <= radius && d >= innerRadius;
        });
    }

    /**
     * The points of the pixels in a rectangle of the frame's plane, of the size (width, height) around the centre of
     * the region's frame (the frame's origin when there is no region), outside the inner rectangle of the inner size
     * around the same centre when one is given.
     */
    public static List<Point3dExt> sampleRect(BufferedImage image, double scale, Projector frame, double gain,
            Projector region, Point22 size, Point22 innerSize) {
        if (frame == null || size == null) {
            return new ArrayList<>();
        }
        double cx = centerX(frame, region);
        double cy = centerY(frame, region);
        // The outer edges are inclusive and the inner ones exclusive, so a pixel exactly on the
        // inner rectangle's edge is dropped.
        return sample(image, scale, frame, gain, (x, y) -> Math.abs(x - cx) <= 0.5 * size.x
                && Math.abs(y - cy) <= 0.5 * size.y
                && (innerSize == null || Math.abs(x - cx) > 0.5 * innerSize.x || Math.abs(y - cy) > 0.5 * innerSize.y));
    }

    private static double centerX(Projector frame, Projector region) {
        // With no region the centre is the frame's origin, which is where the image's centre lies.
        if (region == null) {
            return 0.0;
        }
        Point3dExt c = region.getCenter();
        return frame.planeX(c.x, c.y, c.z);
    }

    private static double centerY(Projector frame, Projector region) {
        if (region == null) {
            return 0.0;
        }
        Point3dExt c = region.getCenter();
        return frame.planeY(c.x, c.y, c.z);
    }

    private interface Region {
        boolean contains(double x, double y);
    }

    private static List<Point3dExt> sample(BufferedImage image, double scale, Projector frame, double gain,
            Region region) {
        List<Point3dExt> points = new ArrayList<>();
        // A non-positive scale would put every pixel on the origin or mirror the image, so it
        // gives no points.
        if (image == null || frame == null || scale <= 0.0) {
            return points;
        }
        int width = image.getWidth();
        int height = image.getHeight();
        for (int row = 0; row < height; row++) {
            // With height 4 and scale 0.5, row 0 lies at y = 1.0 and row 3 at y = -0.5. Rows grow
            // downwards while y grows upwards.
            double y = (0.5 * height - row) * scale;
            for (int column = 0; column < width; column++) {
                double x = (column - 0.5 * width) * scale;
                // The region is tested before the pixel is read, so pixels outside it are never
                // read.
                if (!region.contains(x, y)) {
                    continue;
                }
                int rgb = image.getRGB(column, row);
                // Luma weights of the red, green and blue bytes; alpha is ignored. The brightness
                // is 0 only when all three are 0.
                double brightness = (0.299 * ((rgb >> 16) & 0xff) + 0.587 * ((rgb >> 8) & 0xff) + 0.114 * (rgb & 0xff))
                        / 255.0;
                if (brightness <= 0.0) {
                    continue;
                }
                // Depth goes against the normal: brightness 1 with gain 2 gives -2 along it.
                points.add(frame.toWorld(x, y, -brightness * gain));
            }
        }
        return points;
    }
}
