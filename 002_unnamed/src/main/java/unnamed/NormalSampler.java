/*
 * Converts between 3D directions and pixels on an equirectangular image, and rasterizes spherical
 * polygons into boolean masks. Points are reordered as (-x, z, y) before the CoordTransform
 * spherical conversion, and equirectToPixel turns the resulting angle pair into pixel coordinates;
 * the clamped, unwrapped and padded variants all build on it. buildArcPath walks one straight 3D
 * edge in small steps and records spherical path points and bounds. computeWrappedPolygon joins
 * those per-edge paths into one pixel outline, and renderPolygonMask draws that outline into an
 * image and reads it back as a mask. Results travel between methods as PropertyMap entries keyed
 * through the static keys array.
 */
package unnamed;

import geometry.IntPoint;
import geometry.IntRect;
import geometry.Matrix4dExt;
import geometry.Point22;
import geometry.Point3dExt;
import geometry.Vector3dExt;
import geometry.Vector3fExt;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class NormalSampler {
    private static final double DEG_TO_RAD = 0.017453292519943295;
    /**
     * Assigned in the static block; its square is the cone constant that limits each step of
     * buildArcPath to about one degree of turn.
     */
    private static final double COS_ONE_DEGREE;
    /**
     * Threshold on the y component of the edge cross product in buildArcPath; below it the edge is
     * walked in a single step.
     */
    public static final double EPSILON = 1e-5;
    /**
     * Guards the linear step formula in buildArcPath against dividing by a vanishing coneE.
     */
    private static final double NEAR_ZERO = 1e-10;
    /**
     * Eighteen interned strings filled by the static block; every PropertyMap entry written or
     * read in this class is keyed by one of them.
     */
    private static final String[] keys;

    // Decodes the property keys from their stored form.
    static {
        String[] decoded = new String[18];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        int partLength = 11;
        int key = 62;
        boolean lastBlock = false;
        int[] mask = {94, 115, 92, 77, 9, 48, 27};
        int pos = -1;
        // Each segment's characters are XORed with key ^ mask[j % 7]. The character right after a
        // segment gives the next segment's length. When the first block runs out, the loop
        // restarts once on a second block with its own key and starting length, and lastBlock then
        // ends it.
        while (true) {
            pos++;
            // pos starts at -1 and is pre-incremented, so the first segment begins at index 0 and
            // later segments begin just after their length character.
            char[] chars = data.substring(pos, pos + partLength).toCharArray();
            int j = 0;
            do {
                chars[j] = (char) (chars[j] ^ (key ^ mask[j % 7]));
                j++;
            } while (j < chars.length);
            decoded[count++] = new String(chars).intern();
            pos += partLength;
            if (pos < dataLength) {
                partLength = data.charAt(pos);
                continue;
            }
            if (lastBlock) {
                break;
            }
            data = "";
            dataLength = data.length();
            partLength = 19;
            pos = -1;
            key = 15;
            lastBlock = true;
        }
        keys = decoded;
        // Computed after the keys loop; a blank static final must be assigned exactly once in the
        // static initializer.
        COS_ONE_DEGREE = Math.cos(DEG_TO_RAD);
    }

    /**
     * Allocates the result point and wraps the longitude, so x always falls in the range from just
     * above 0 up to pixel_width.
     */
    public static Point22 toPixel(Point22 ptDir, int pixel_width, int pixel_height) {
        Point22 dst = new Point22();
        writeToPixel(ptDir, pixel_width, pixel_height, dst);
        return dst;
    }

    private static void writeToPixel(Point22 ptDir, int pixel_width, int pixel_height, Point22 result) {
        equirectToPixel(ptDir.x, ptDir.y, pixel_width, pixel_height, true, result);
    }

    /**
     * x is a longitude and y a latitude in radians. With repeat true the longitude is reduced to
     * [0, 2π) first. Example with a width of 1000: x = -π/2 becomes 3π/2, which maps to 1000 * (1
     * - 0.75) = 250.
     */
    private static void equirectToPixel(double x, double y, int pixel_width, int pixel_height, boolean repeat, Point22 dst) {
        double xma = x % (2 * Math.PI);
        if (xma < 0) {
            xma = (2 * Math.PI) + xma;
        }

        // Longitude grows to the left: 0 maps to pixel_width, π to pixel_width / 2, and values
        // just under 2π map to near 0.
        xma = pixel_width * (1 - xma / (2 * Math.PI));
        // Without repeat, the truncated count of whole turns in x is subtracted from the pixel
        // value itself, not multiplied by the width.
        if (!repeat) {
            xma = xma - ((int) (x / (2 * Math.PI)));
        }

        // Latitude π/2 maps to row 0 and -π/2 to pixel_height. Only the lower bound is clamped, so
        // rows can still reach pixel_height.
        dst.set(xma, Math.max(pixel_height * (0.5 - y / Math.PI), 0));
    }

    public static IntPoint toClampedPixel(Point22 ptDir, int pixel_width, int pixel_height) {
        IntPoint dst = new IntPoint();
        projectIntoPixel(ptDir.x, ptDir.y, pixel_width, pixel_height, dst);
        return dst;
    }

    /**
     * Rounds the wrapped projection and clamps both axes into the image. This matters for x = 0,
     * which projects to exactly pixel_width and is pulled back to pixel_width - 1.
     */
    public static void projectIntoPixel(double x, double y, int pixel_width, int pixel_height, IntPoint dst) {
        Point22 proj = new Point22();
        equirectToPixel(x, y, pixel_width, pixel_height, true, proj);
        dst.x = (int) Math.round(proj.x);
        if (dst.x >= pixel_width) {
            dst.x = pixel_width - 1;
        }
        if (dst.x < 0) {
            dst.x = 0;
        }

        dst.y = (int) Math.round(proj.y);
        if (dst.y >= pixel_height) {
            dst.y = pixel_height - 1;
        }
        if (dst.y < 0) {
            dst.y = 0;
        }
    }

    /**
     * Uses the unwrapped projection and clamps only y, so x can lie outside [0, pixel_width).
     * renderPolygonMask relies on this for spans that cross the seam.
     */
    public static IntPoint toPixelNoWrap(Point22 ptDir, int pixel_width, int pixel_height) {
        Point22 pt = new Point22();
        equirectToPixel(ptDir.x, ptDir.y, pixel_width, pixel_height, false, pt);

        IntPoint ret = new IntPoint();
        ret.x = (int) Math.round(pt.x);
        ret.y = (int) Math.round(pt.y);

        if (ret.y >= pixel_height) {
            ret.y = pixel_height - 1;
        }
        if (ret.y < 0) {
            ret.y = 0;
        }

        return ret;
    }

    /**
     * Wraps x by at most one upscaledWidth in either direction. The row count is derived from the
     * padded width: with upscaledWidth 1000 and padding 100 it is (1000 - 200) / 2 = 400. Only the
     * bottom edge of y is clamped.
     */
    public static IntPoint toWrappedPixel(double x, double y, int imgWidth, int imgHeight, int padding, int upscaledWidth) {
        Point22 ptPadded = toPaddedPlane(x, y, imgWidth, imgHeight, padding, upscaledWidth);

        int px = (int) ptPadded.x;
        if (px >= upscaledWidth) {
            px -= upscaledWidth;
        }
        if (px < 0) {
            px += upscaledWidth;
        }

        int height = (upscaledWidth - 2 * padding) / 2;
        int py = (int) ptPadded.y;
        if (py >= height) {
            py = height - 1;
        }
        return new IntPoint(px, py);
    }

    /**
     * imgWidth acts as a horizontal margin. The source plane is imgHeight - 2 * imgWidth wide and
     * half that tall, and x is measured from the margin. Example: imgWidth 100, imgHeight 1200,
     * upscaledWidth 2200, padding 100, x = 600 gives a source width of 1000 and a target width of
     * 2000. That yields normX 500, then 1000, and 1100 after padding. Padding is added to x only.
     */
    public static Point22 toPaddedPlane(double x, double y, int imgWidth, int imgHeight, int padding, int upscaledWidth) {
        int tmpImgWidth = imgHeight - 2 * imgWidth;
        int tmpImgHeight = tmpImgWidth / 2;
        double normX = x - imgWidth;
        double normY = y;

        int effectivePlaneWidth = upscaledWidth - 2 * padding;
        int effectivePlaneHeight = effectivePlaneWidth / 2;

        normY = Math.round((normY * effectivePlaneHeight / tmpImgHeight));
        normX = Math.round((normX * effectivePlaneWidth) / tmpImgWidth);
        return new Point22(normX + padding, normY);
    }

    /**
     * Uses the same margin layout as toPaddedPlane but starts from a direction. The spherical
     * conversion gets an identity frame, so it matches spherePointToPlane's axis swap.
     */
    public static Point22 vectorToPlane(Vector3dExt normal, int imgWidth, int imgHeight) {
        Point22 ret = new Point22();
        CoordTransform.toSphericalInFrame(-normal.x, normal.z, normal.y, 0, 0, 0, 1, 0, 0, 0, 1, 0, 0, 0, 1, ret);
        int tmpImgWidth = imgHeight - 2 * imgWidth;
        int tmpImgHeight = tmpImgWidth / 2;

        // The remainder is not shifted for negative longitudes, so those give fractions above 1
        // and x values past the plane's right edge.
        double x = 1 - (ret.x % (2 * Math.PI)) / (2 * Math.PI);
        double y = 0.5 - (ret.y / Math.PI);

        y = y * tmpImgHeight;
        x = x * tmpImgWidth;

        return new Point22(imgWidth + x, y);
    }

    /**
     * Returns null when img is null. paddingTop is passed as the horizontal margin and the image
     * width as the layout height. The modulo on both axes keeps the sampled index inside the
     * image. Hues are applied to the packed RGB only when given.
     */
    public static Color sampleColor(Vector3dExt normal, BufferedImage img, int paddingTop, int[] hues) {
        if (img != null) {
            Point22 xy = vectorToPlane(normal, paddingTop, img.getWidth());
            if (xy == null) {
                return null;
            }

            int col = img.getRGB((int) xy.x % img.getWidth(), (int) xy.y % img.getHeight());
            if (hues != null) {
                col = ImageUtil.applyHues(col, hues);
            }
            return new Color(col);
        }
        return null;
    }

    /**
     * Renders the full polygon mask only to read its spherical bounds, then clamps both corners to
     * pixels.
     */
    public static IntRect computeBounds(int normWidth, int normHeight, Matrix4dExt transform, Matrix4dExt modelViewMatrix, List<Point3dExt> corner) {
        PropertyMap result = renderPolygonMask(normWidth, normHeight, transform, modelViewMatrix, corner, false, null);
        Point22[] bounds = (Point22[]) result.get(keys[5]);

        IntPoint topLeft = toClampedPixel(bounds[0], normWidth, normHeight);
        IntPoint bottomRight = toClampedPixel(bounds[1], normWidth, normHeight);

        // Pixel x falls as longitude rises, so the maximum longitude (bottomRight) gives the left
        // edge. Rows are ordered with min/max because the minimum latitude lands on the larger
        // row.
        return new IntRect(bottomRight.x, Math.min(topLeft.y, bottomRight.y), topLeft.x, Math.max(topLeft.y, bottomRight.y));
    }

    public static IntPoint spherePointToPixel(double x, double y, double z, int normWidth, int normHeight) {
        Point22 dst = new Point22();
        IntPoint result = new IntPoint();
        spherePointToPixelInto(x, y, z, normWidth, normHeight, dst, result);
        return result;
    }

    /**
     * Writes into caller-supplied objects, so repeated calls can reuse them instead of allocating.
     */
    public static void spherePointToPixelInto(double x, double y, double z, int normWidth, int normHeight, Point22 target, IntPoint result) {
        CoordTransform.toSpherical(-x, z, y, target);
        projectIntoPixel(target.x, target.y, normWidth, normHeight, result);
    }

    public static Point22 spherePointToPlane(double x, double y, double z, int normWidth, int normHeight) {
        Point22 pt = CoordTransform.sphericalOf(-x, z, y);
        // Reusing pt as both input and output works because the angles are read into parameters
        // before dst.set overwrites them.
        writeToPixel(pt, normWidth, normHeight, pt);
        return pt;
    }

    public static void spherePointToPlaneInto(double x, double y, double z, int normWidth, int normHeight, Point22 target) {
        CoordTransform.toSpherical(-x, z, y, target);
        writeToPixel(target, normWidth, normHeight, target);
    }

    /**
     * Inverts spherePointToPixel. Pixel x maps back to longitude (planeWidth - 1 - x) * 2π /
     * planeWidth, so x = planeWidth - 1 gives longitude 0. Pixel y maps back to latitude π(0.5 - y
     * / planeHeight).
     */
    public static void pixelToDirection(double x, double y, int planeWidth, int planeHeight, Vector3fExt normal) {
        Point3dExt dst = new Point3dExt();
        CoordTransform.fromSpherical((planeWidth - 1 - x) * (2.0 * Math.PI) / planeWidth, Math.PI * (0.5 - y / planeHeight), dst);
        // Undoes the (-x, z, y) reordering used on the way in: swapping y and z and negating x
        // again restores the original axes.
        normal.set((float) -dst.x, (float) dst.z, (float) dst.y);
    }

    /**
     * Samples the straight chord from start to end as a sequence of spherical points, choosing
     * each step so the direction turns about one degree. It returns the start and end longitudes,
     * the bounds, the original starting point and the path as map entries. Longitudes along the
     * path are unwrapped upward, so they can exceed 2π.
     */
    public static PropertyMap buildArcPath(double pixelWidth, double pixelHeight, Matrix4dExt modelViewOffset, Matrix4dExt modelViewMatrix, Point3dExt start, Point3dExt end) {
        // Debug mode forces the cone step on every iteration, keeps looping until the done flag is
        // set, and bumps Counter2 once per call.
        boolean useBruteForce = OpenClRenderer.isDebug();

        PropertyMap ret = new PropertyMap();
        // Only the translation column of modelViewOffset is used, and it is subtracted from the
        // endpoints.
        double mvMatTX = 0;
        double mvMatTY = 0;
        double mvMatTZ = 0;
        if (modelViewOffset != null) {
            mvMatTX = modelViewOffset.m03;
            mvMatTY = modelViewOffset.m13;
            mvMatTZ = modelViewOffset.m23;
        }

        // The walk starts from the transformed but untranslated start point, while the step
        // direction below comes from the translated points.
        Point3dExt start_t = new Point3dExt(start);
        if (modelViewMatrix != null) {
            modelViewMatrix.transform(start_t);
        }
        Point3dExt end_t = new Point3dExt(end);
        if (modelViewMatrix != null) {
            modelViewMatrix.transform(end_t);
        }

        Vector3dExt start_sub = new Vector3dExt(start.x - mvMatTX, start.y - mvMatTY, start.z - mvMatTZ);
        Vector3dExt end_sub = new Vector3dExt(end.x - mvMatTX, end.y - mvMatTY, end.z - mvMatTZ);
        Vector3dExt start_subt = new Vector3dExt(start_sub);
        if (modelViewMatrix != null) {
            modelViewMatrix.transform(start_subt);
        }
        Vector3dExt end_subt = new Vector3dExt(end_sub);
        if (modelViewMatrix != null) {
            modelViewMatrix.transform(end_subt);
        }

        Point3dExt start_t2 = null;
        Point3dExt end_t2 = null;
        Vector3dExt start_mvnscunscaled = null;
        Vector3dExt end_mvnscunscaled = null;
        boolean flip = false;

        Vector3dExt x = new Vector3dExt(start.x - mvMatTX, start.y - mvMatTY, start.z - mvMatTZ);
        x.normalize();
        Vector3dExt y = new Vector3dExt(end.x - mvMatTX, end.y - mvMatTY, end.z - mvMatTZ);
        y.normalize();
        Vector3dExt x_t = new Vector3dExt(x);
        if (modelViewMatrix != null) {
            modelViewMatrix.transform(x_t);
        }
        Vector3dExt y_t = new Vector3dExt(y);
        if (modelViewMatrix != null) {
            modelViewMatrix.transform(y_t);
        }

        // The sign of this cross product's y component picks the walk order. When it is negative
        // the endpoints are swapped, so every edge is walked in the same rotational sense.
        Vector3dExt perp = Geometry2.cross(new Vector3dExt(x_t), new Vector3dExt(y_t));

        boolean allAlongTheY = false;
        // A y component near zero is treated as a special case: the edge is taken in one step and
        // later given a single longitude.
        if (Math.abs(perp.y) < EPSILON) {
            start_t2 = start_t;
            end_t2 = end_t;
            start_mvnscunscaled = start_subt;
            end_mvnscunscaled = end_subt;
            ret.put(keys[8], start);
            allAlongTheY = true;

        } else if (perp.y > 0) {
            start_t2 = start_t;
            end_t2 = end_t;
            start_mvnscunscaled = start_subt;
            end_mvnscunscaled = end_subt;
            ret.put(keys[8], start);

        } else {
            start_t2 = end_t;
            end_t2 = start_t;
            start_mvnscunscaled = end_subt;
            end_mvnscunscaled = start_subt;
            ret.put(keys[8], end);
            flip = true;
        }

        // The chord direction is normalized after taking its length; that length is the total
        // distance the loop must cover.
        Vector3dExt arcAxis = new Vector3dExt(end_mvnscunscaled.x - start_mvnscunscaled.x, end_mvnscunscaled.y - start_mvnscunscaled.y, end_mvnscunscaled.z - start_mvnscunscaled.z);
        double arcAxisLength = arcAxis.length();
        arcAxis.normalize();

        double coneP, coneD, coneE, coneC, coneARaw;

        coneP = coneD = coneE = coneC = coneARaw = 0;

        // The step s solves (u + s·p)² = c·(v + 2s·ci + s²) with c = cos²(1°). Here p is the
        // current point, u and v are its dot products, and the unit chord direction enters through
        // p and ci. This is the point along the chord whose direction is exactly one degree from
        // the current one.
        double c = COS_ONE_DEGREE * COS_ONE_DEGREE;

        List<Point22> pathPoints = new ArrayList<>();
        Point3dExt currentPos = new Point3dExt();
        Vector3dExt currentDir = new Vector3dExt();
        boolean done = false;
        double steps = 0;
        double remainingLength = arcAxisLength;

        currentPos.set(start_t2.x, start_t2.y, start_t2.z);
        currentDir.set(currentPos);
        currentDir.normalize();

        Point22 firstPos = new Point22();
        CoordTransform.toSpherical(-currentPos.x, currentPos.z, currentPos.y, firstPos);

        double minX, minY, maxX, maxY;
        minX = maxX = firstPos.x;
        minY = maxY = firstPos.y;
        ret.put(keys[0], firstPos.x);
        double prevX = firstPos.x;

        pathPoints.add(firstPos);

        boolean useSteps = false;
        int stepCount = 5;

        double minStepLength = 0.05;

        if (useBruteForce) {
            int count = Counter2.getCount();
            count++;
            Counter2.setCount(count);
        }

        while (!done) {
            double s;

            // In the meridian case the whole remaining length is taken at once. useSteps is false
            // here, so the fixed five-step branch is not taken.
            if (allAlongTheY && !useBruteForce) {
                s = remainingLength;

            } else if (useSteps && !useBruteForce) {
                s = arcAxisLength / stepCount;
            } else {
                double pi = Geometry2.dot(arcAxis.x, arcAxis.y, arcAxis.z, currentDir.x, currentDir.y, currentDir.z);
                double ci = Geometry2.dot(currentPos.x, currentPos.y, currentPos.z, arcAxis.x, arcAxis.y, arcAxis.z);
                double ui = Geometry2.dot(currentPos.x, currentPos.y, currentPos.z, currentDir.x, currentDir.y, currentDir.z);
                double vi = Geometry2.dot(currentPos.x, currentPos.y, currentPos.z, currentPos.x, currentPos.y, currentPos.z);

                // These are the quadratic coefficients D s² + 2E s + C = 0. Its roots are (-E ±
                // sqrt(E² - C·D)) / D.
                coneD = c - pi * pi;
                coneE = c * ci - pi * ui;

                coneC = c * vi - ui * ui;
                coneARaw = Math.sqrt(coneE * coneE - coneC * coneD);
                // When D is zero the equation is linear, giving s = -C / (2E). If E is also
                // negligible, the rest of the chord is taken in one step.
                if (coneD == 0 && !useBruteForce) {
                    if (Math.abs(coneE) > NEAR_ZERO) {
                        s = -0.5 * coneC / coneE;
                    } else {
                        s = remainingLength;
                    }

                } else {
                    // The larger root is the forward crossing. A negative result falls back to a
                    // fixed 0.05 step, and every step is capped at the remaining length.
                    s = Math.max((-coneE + coneARaw) / coneD, (-coneE - coneARaw) / coneD);
                    if (s < 0) {
                        s = minStepLength;
                    }
                    s = Math.min(s, remainingLength);
                }
            }

            remainingLength -= s;

            Point22 nextPos = new Point22();
            CoordTransform.toSpherical(-(currentPos.x + s * arcAxis.x), currentPos.z + s * arcAxis.z, currentPos.y + s * arcAxis.y, nextPos);

            // Adds a full turn whenever the longitude drops below the previous one. This keeps the
            // path increasing across the 0/2π seam, so the bounds stay contiguous.
            if (nextPos.x - prevX < 0) {
                nextPos.x = (2 * Math.PI) + nextPos.x;
            }

            prevX = nextPos.x;

            if (nextPos.x < minX) {
                minX = nextPos.x;
            }
            if (nextPos.x > maxX) {
                maxX = nextPos.x;
            }
            if (nextPos.y < minY) {
                minY = nextPos.y;
            }
            if (nextPos.y > maxY) {
                maxY = nextPos.y;
            }

            pathPoints.add(nextPos);

            // keys[1] stores the final unwrapped longitude. Outside debug mode the loop breaks
            // here; in debug mode it finishes the iteration and exits on done.
            if (remainingLength <= 0) {
                done = true;
                ret.put(keys[1], nextPos.x);

                if (!useBruteForce) {
                    break;
                }
            }

            // The next step starts from the new chord point, with its direction re-normalized.
            currentPos.x = currentPos.x + s * arcAxis.x;
            currentPos.y = currentPos.y + s * arcAxis.y;
            currentPos.z = currentPos.z + s * arcAxis.z;

            currentDir.set(currentPos);
            currentDir.normalize();
        }

        // A meridian edge gets one longitude for start, end and bounds.
        if (allAlongTheY) {
            double startX = (Double) ret.get(keys[0]);
            ret.put(keys[1], startX);
            minX = maxX = startX;

        }
        ret.put(keys[5], new Point22[]{new Point22(minX, minY), new Point22(maxX, maxY)});

        // Reversal happens after the bounds are taken, so it changes only the point order.
        if (flip) {
            Collections.reverse(pathPoints);
        }

        ret.put(keys[10], pathPoints);

        return ret;
    }

    /**
     * Projects a spherical polygon to a pixel outline, draws it into a margin-padded image, and
     * returns a row-major boolean mask. It also returns the mask size, margin, bounds, outline and
     * the top-left pixel offset, which map mask indices back to the full image. It returns null
     * when the cap case below finds no plane point.
     */
    public static PropertyMap renderPolygonMask(int pixelWidth, int pixelHeight, Matrix4dExt modelViewOffset, Matrix4dExt transform, List<Point3dExt> vertices, boolean saveImage, String fileName) {
        // Release mode changes seam handling: the hemisphere span is not re-wrapped, positive x
        // values do not count toward the shift, and mask pixels are kept. Outside release every
        // mask entry ends up false.
        boolean finished = OpenClRenderer.isRelease();

        Point3dExt center = new Point3dExt(0, 0, 0);
        List<Point3dExt> transformedVerts = vertices;

        // A transformed copy is made only when modelViewOffset is non-null. Otherwise the caller's
        // list is used as is, even if transform is set.
        if (modelViewOffset != null) {
            transformedVerts = new ArrayList<>();

            for (Point3dExt vert : vertices) {
                Point3dExt cpy = new Point3dExt(vert);
                if (transform != null) {
                    transform.transform(cpy);
                }
                transformedVerts.add(cpy);
            }
        }

        boolean renderHemisphere = false;
        List<Point3dExt> circleVerts = null;

        Material2 r = new Material2();
        r.configure(new Vector3dExt(-1, 0, 0), new Vector3dExt(0, 0, 1), false, false);
        Polygon p2d = new Polygon();
        for (Point3dExt vert3d : transformedVerts) {
            Point3dExt pos2d = r.toLocal(vert3d.x, vert3d.y, vert3d.z);
            // Local coordinates are scaled by 1000 and truncated to ints so java.awt.Polygon can
            // test containment.
            p2d.addPoint((int) (1000 * pos2d.x), (int) (1000 * pos2d.y));
        }

        // If the local outline contains the origin, the polygon is treated as enclosing that
        // direction. It is then replaced by an outline joining its own plane-projected vertices to
        // a small circle.
        if (p2d.contains(0, 0)) {
            renderHemisphere = true;
            Vector3dExt n = PolygonUtil2.computeNormal(transformedVerts);

            Point3dExt pp = PolygonUtil2.centroid(transformedVerts);
            Point3dExt planePoint = Geometry2.intersectLinePlane(pp.x, pp.y, pp.z,
                    n.x, n.y, n.z,
                    0, 0, 0,
                    0, 1, 0);
            if (planePoint == null) {
                return null;
            }

            // The squared x/z distance of the closest projected vertex bounds the circle. The
            // radius is 0.2 times that distance, which keeps the circle inside the projected
            // vertices.
            List<Point3dExt> circlePoints = new ArrayList<>();
            double maxClosingRadius = Double.POSITIVE_INFINITY;
            for (Point3dExt v : transformedVerts) {
                Point3dExt v2 = Geometry2.projectOntoPlane(v, pp, n, false);
                circlePoints.add(v2);

                double len = v2.x * v2.x + v2.z * v2.z;
                if (len < maxClosingRadius) {
                    maxClosingRadius = len;
                }
            }

            double radius = 0.2 * Math.sqrt(maxClosingRadius);
            // The circle has 180 points and uses the reversed polygon normal.
            circleVerts = CircleTables.circle(planePoint, new Vector3dExt(-n.x, -n.y, -n.z), radius, 180);

            // The combined outline runs around the projected vertices and closes at the first one.
            // It then goes around the circle from its vertex nearest that first vertex, closes the
            // circle, and ends at the midpoint of the bridge. This lets one polygon trace both
            // loops.
            List<Point3dExt> nPolygon = new ArrayList<>();
            nPolygon.addAll(circlePoints);
            nPolygon.add(circlePoints.get(0));

            int nearestIndex = circleVerts.indexOf(PolylineMath.nearestVertex(circleVerts, circlePoints.get(0)));
            for (int i = 0; i < circleVerts.size(); i++) {
                nPolygon.add(circleVerts.get(((nearestIndex + i) % circleVerts.size())));
            }

            nPolygon.add(circleVerts.get(nearestIndex));
            nPolygon.add(Geometry2.midpoint(circlePoints.get(0), circleVerts.get(nearestIndex)));

            circleVerts = nPolygon;
        }

        PropertyMap polygonData = new PropertyMap();

        List<IntPoint> edges = new ArrayList<>();
        Point22[] bounds = null;

        PropertyMap data;
        if (!renderHemisphere) {
            data = computeWrappedPolygon(transformedVerts, pixelWidth, pixelHeight);
        } else {
            data = computeWrappedPolygon(circleVerts, pixelWidth, pixelHeight);
        }

        if (data != null) {
            bounds = (Point22[]) data.get(keys[5]);
            edges = (ArrayList<IntPoint>) data.get(keys[15]);
        }

        if (bounds != null) {
            polygonData.put(keys[5], bounds);
        }
        polygonData.put(keys[15], edges);

        // bounds[1] holds the maximum longitude, which maps to the smaller pixel x, so it supplies
        // minXValue.
        IntPoint iTopLeft = toPixelNoWrap(bounds[0], pixelWidth, pixelHeight);
        IntPoint iBottomRight = toPixelNoWrap(bounds[1], pixelWidth, pixelHeight);

        int maxXValue = iTopLeft.x;
        int minXValue = iBottomRight.x;
        // In the enclosing case the image spans one full width. Otherwise a span whose right edge
        // projects left of its left edge is unrolled by one width.
        if (renderHemisphere) {
            maxXValue = minXValue + pixelWidth;
        }
        if (!renderHemisphere || !finished) {
            if (maxXValue < minXValue) {
                maxXValue += pixelWidth;
            }
        }

        int minYValue = Math.min(iTopLeft.y, iBottomRight.y);
        int maxYValue = Math.max(iTopLeft.y, iBottomRight.y);

        int imgOffset = 0;
        // In the enclosing case the image starts at row 0. The old top row is kept in imgOffset so
        // the band above the outline can be filled.
        if (renderHemisphere) {
            imgOffset = minYValue;
            minYValue = 0;
        }

        // A 10-pixel margin on every side leaves room for the 5-pixel stroke. Example: x from 100
        // to 300 and y from 50 to 80 give a 221 × 51 image.
        int overflow = 10;
        int w = maxXValue - minXValue + 1 + 2 * overflow;
        int h = maxYValue - minYValue + 1 + 2 * overflow;

        BufferedImage sample = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g2d = sample.createGraphics();
        g2d.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);

        int[] polyXValues = new int[edges.size()];
        int[] polyYValues = new int[edges.size()];

        int i = 0;
        boolean removedLast = true;
        int dontWrapCount = 0;

        // Outline points are shifted into image coordinates. In release, dontWrapCount counts only
        // points at x ≤ 0.
        for (IntPoint edge : edges) {
            polyXValues[i] = edge.x - minXValue + overflow;
            if (polyXValues[i] > 0) {
                removedLast = false;
                if (!finished) {
                    dontWrapCount++;
                }
            } else {
                dontWrapCount++;
            }

            polyYValues[i] = edge.y - minYValue + overflow;
            i++;
        }

        // Most points ended up left of the origin, so shift the polygon by one full width
        if (dontWrapCount > 0.5 * edges.size()) {
            for (i = 0; i < polyXValues.length; i++) {
                polyXValues[i] = polyXValues[i] + pixelWidth;
            }
        }

        g2d.setColor(Color.ORANGE);
        g2d.setStroke(new BasicStroke(5));

        Polygon mask = new Polygon(polyXValues, polyYValues, polyXValues.length);

        // Fills a rectangle from row 0 down to the outline's top row across the full width plus
        // margins. This covers the cap region that the outline alone leaves open.
        if (renderHemisphere) {
            int[] c2 = new int[4];
            int[] r2 = new int[4];
            c2[0] = 0;
            c2[1] = pixelWidth + 2 * overflow - 1;
            c2[2] = pixelWidth + 2 * overflow - 1;
            c2[3] = 0;

            r2[0] = imgOffset + overflow;
            r2[1] = imgOffset + overflow;
            r2[2] = 0;
            r2[3] = 0;

            Polygon mask2 = new Polygon(c2, r2, c2.length);
            g2d.drawPolygon(mask2);
            g2d.fillPolygon(mask2);
        }

        // Drawing with the wide stroke as well as filling widens the mask by about half the stroke
        // on each side.
        g2d.drawPolygon(mask);
        g2d.fillPolygon(mask);
        g2d.dispose();

        if (saveImage && fileName != null) {
            ImageUtil.write(sample, ImageFormat.JPG.withExtension(fileName), ImageFormat.JPG);
        }

        // The image starts black, so any non-zero pixel is part of the shape. The raster is
        // row-major, so index i is row i / w and column i % w.
        boolean[] maskBytes = new boolean[w * h];

        int[] pixels2 = ((DataBufferInt) sample.getRaster().getDataBuffer()).getData();

        for (i = 0; i < w * h; i++) {
            if (pixels2[i] != 0) {
                maskBytes[i] = true;
                if (!finished) {
                    maskBytes[i] = false;
                }

            } else {
                maskBytes[i] = false;
            }
        }

        // minXValue and minYValue are the pixel offsets of the image's left and top edges, before
        // the margin is subtracted.
        polygonData.put(keys[9], maskBytes);
        polygonData.put(keys[14], w);
        polygonData.put(keys[11], h);
        polygonData.put(keys[12], overflow);
        polygonData.put(keys[7], minXValue);
        polygonData.put(keys[2], minYValue);

        return polygonData;
    }

    /**
     * Builds one pixel outline for a closed vertex ring. It returns null for a null list or fewer
     * than three vertices. Each edge's arc is aligned in unwrapped longitude to the edge before
     * it, then its points are converted to pixels that stay contiguous across the seam.
     */
    private static PropertyMap computeWrappedPolygon(List<Point3dExt> vertices, int pixelWidth, int pixelHeight) {
        boolean skipDebug = OpenClRenderer.isRelease();
        if (vertices == null || vertices.size() < 3) {
            return null;
        }

        // Arcs are built without matrices, edge i running from vertex i to vertex i + 1; the last
        // edge closes back to vertex 0.
        PropertyMap[] arcs = new PropertyMap[vertices.size()];
        for (int i = 0; i < vertices.size(); i++) {
            arcs[i] = buildArcPath(pixelWidth, pixelHeight, null, null, vertices.get(i), vertices.get((i + 1) % vertices.size()));
        }

        double minX, maxX, minY, maxY;
        minX = maxX = minY = maxY = 0;

        List<IntPoint> wrappedEdgeData = new ArrayList<>();
        int prevStartIndex, prevEndIndex;
        prevEndIndex = prevStartIndex = 0;
        double prevStartX, prevEndX;
        prevStartX = prevEndX = 0;

        for (int i = 0; i < vertices.size(); i++) {
            Point3dExt startVert = vertices.get(i);

            PropertyMap curEdge = arcs[i];
            // These two values are used as the x coordinates at the arc's start and end vertex.
            // The bounds and points are the arc's own objects, so the alignment below changes them
            // in place.
            double sxValue = (Double) curEdge.get(keys[17]);
            double exValue = (Double) curEdge.get(keys[13]);

            Point22[] bounds = (Point22[]) curEdge.get(keys[6]);
            Point3dExt startV2d = (Point3dExt) curEdge.get(keys[3]);

            List<Point22> points2d = (ArrayList<Point22>) curEdge.get(keys[4]);

            // startIndex and endIndex are the vertex indices at the arc's start and end. They are
            // found by identity-comparing the arc's reported start point with vertex i.
            int startIndex, endIndex;

            // Without skipDebug the first edge also goes through the alignment below
            indices:
            {
                // The first edge seeds the overall bounds. In release it skips alignment, so its x
                // values become the reference for the rest.
                if (i == 0) {
                    minX = bounds[0].x;
                    maxX = bounds[1].x;
                    minY = bounds[0].y;
                    maxY = bounds[1].y;

                    if (startV2d == startVert) {
                        startIndex = 0;
                        endIndex = 1;
                        if (skipDebug) {
                            break indices;
                        }
                    }
                    startIndex = 1;
                    endIndex = 0;
                    if (skipDebug) {
                        break indices;
                    }
                }

                if (startV2d == startVert) {
                    startIndex = i;
                    endIndex = (i + 1) % vertices.size();
                    if (!skipDebug) {
                        startIndex = (i + 1) % vertices.size();
                        endIndex = i;
                    }
                } else {
                    startIndex = (i + 1) % vertices.size();
                    endIndex = i;
                }
                // The edge is matched with the previous one at a shared vertex, and its x values
                // are shifted so that vertex's x agrees. Example: the previous edge left vertex 1
                // at 6.5 and this edge starts there at 0.22, so displacement is -6.28 and all x
                // values rise by 6.28.
                double displacement = 0;
                // With skipDebug the first match wins, otherwise the last one
                findDisplacement:
                {
                    if (startIndex == prevStartIndex) {
                        displacement = sxValue - prevStartX;
                        if (skipDebug) {
                            break findDisplacement;
                        }
                    }
                    if (startIndex == prevEndIndex) {
                        displacement = sxValue - prevEndX;
                        if (skipDebug) {
                            break findDisplacement;
                        }
                    }
                    if (endIndex == prevStartIndex) {
                        displacement = exValue - prevStartX;
                        if (skipDebug) {
                            break findDisplacement;
                        }
                    }
                    if (endIndex == prevEndIndex) {
                        displacement = exValue - prevEndX;
                    }
                }

                if (displacement != 0) {
                    sxValue -= displacement;
                    exValue -= displacement;

                    bounds[0].x -= displacement;
                    bounds[1].x -= displacement;

                    if (points2d != null) {

                        for (Point22 pt : points2d) {
                            pt.x -= displacement;
                        }
                    }
                }


                // The overall bounds grow only after alignment, so they are in the same unwrapped
                // longitude frame as the points.
                if (bounds[0].x < minX) {
                    minX = bounds[0].x;
                }
                if (bounds[1].x > maxX) {
                    maxX = bounds[1].x;
                }
                if (bounds[0].y < minY) {
                    minY = bounds[0].y;
                }
                if (bounds[1].y > maxY) {
                    maxY = bounds[1].y;
                }
            }

            // The next edge is aligned against this edge's already shifted x values.
            prevStartIndex = startIndex;
            prevEndIndex = endIndex;
            prevStartX = sxValue;
            prevEndX = exValue;

            // lastPos carries over from the previous edge's final pixel, so the seam check runs
            // across edge boundaries too.
            if (points2d != null) {
                IntPoint lastPos = null;
                if (!wrappedEdgeData.isEmpty()) {
                    lastPos = wrappedEdgeData.get(wrappedEdgeData.size() - 1);
                }

                int pcIdx = 0;

                for (Point22 pos : points2d) {
                    IntPoint pt = toClampedPixel(pos, pixelWidth, pixelHeight);
                    int dx = 0;
                    if (lastPos != null) {

                        // A jump of more than half the width between neighbouring pixels is
                        // treated as a seam crossing. The point is moved by one width toward the
                        // last point.
                        if (Math.abs(pt.x - lastPos.x) > pixelWidth / 2) {
                            if (pt.x > lastPos.x) {
                                dx = -pixelWidth;
                                if (!skipDebug) {
                                    dx = pixelWidth;
                                }
                            } else {
                                dx = pixelWidth;
                            }
                        }
                    }
                    pt.x = pt.x + dx;

                    // Consecutive duplicate pixels are dropped, so the outline holds only distinct
                    // neighbouring points.
                    if (lastPos == null || lastPos.x != pt.x || lastPos.y != pt.y) {
                        wrappedEdgeData.add(pt);
                    }

                    lastPos = pt;
                }
            }
        }

        // Bounds are unwrapped longitudes and latitudes in radians; the outline holds pixel points
        // whose x may lie outside the image width.
        PropertyMap result = new PropertyMap();
        Point22[] bounds = new Point22[]{new Point22(minX, minY), new Point22(maxX, maxY)};

        result.put(keys[5], bounds);
        result.put(keys[16], wrappedEdgeData);

        return result;
    }
}
