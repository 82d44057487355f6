/*
 * Converts between longitude/latitude, 3D points on a sphere and pixel positions in an image whose
 * width spans one full turn of longitude and whose height spans π of latitude. Sphere points are
 * reordered as (-x, z, y) before ArrayUtil turns them into longitude/latitude, then pass through
 * lonLatToPlaneRaw, which both the plane and the pixel conversions share; the pixel variants also
 * round and clamp. greatCircleArc samples a path between two points in steps of about one degree.
 * unwrapPolygonPixels chains one such arc per polygon edge into a continuous pixel outline, and
 * renderPolygonMask fills that outline into a boolean mask, with extra handling for polygons that
 * surround the y axis. Results travel in ConfigMap objects keyed by entries of the static STRINGS
 * table.
 */
package unnamed;

import geometry.IntRect;
import geometry.Matrix4dExt;
import geometry.Normal;
import geometry.Point22;
import geometry.Point2iExt;
import geometry.Point3dExt;
import geometry.Vector3Ext;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Static-only helper with no instance state; the only shared values are the key table and
 * COS_ONE_DEGREE, both fixed in the static initializer.
 */
public class CoordMapper {
    /**
     * π/180, used only to compute COS_ONE_DEGREE.
     */
    private final static double DEG_TO_RAD = 0.017453292519943295;
    /**
     * Cosine of one degree, about 0.99985; greatCircleArc squares it to bound each sampling step
     * to one degree of arc.
     */
    private final static double COS_ONE_DEGREE;

    /**
     * Tolerance on the y component of the arc plane's normal; below it the plane is treated as
     * containing the y axis.
     */
    public static final double EPSILON = 1e-05d;
    /**
     * Guards the linear-step formula in greatCircleArc against dividing by a near-zero
     * coefficient.
     */
    private static final double TINY_EPSILON = 1e-10d;

    /**
     * Interned strings used as ConfigMap keys by the methods below; a reader must use the same
     * index as the writer for a value to be found.
     */
    private static final String[] STRINGS;

    static {
        // decode the two length-prefixed string tables
        String[] decoded = new String[18];
        int count = 0;
        String table = "";
        int tableLength = table.length();
        int chunkLength = 16;
        int offset = -1;
        int seed = 56;
        boolean secondTable = false;
        // Each pass pre-increments offset, takes chunkLength characters, decodes them and then
        // reads the next chunk's length from the character that follows the chunk, so each table
        // is a run of length-prefixed chunks.
        while (true) {
            offset++;
            char[] chars = table.substring(offset, offset + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 44;
                        break;
                    case 1:
                        mask = 95;
                        break;
                    case 2:
                        mask = 7;
                        break;
                    case 3:
                        mask = 113;
                        break;
                    case 4:
                        mask = 57;
                        break;
                    case 5:
                        mask = 90;
                        break;
                    default:
                        mask = 98;
                        break;
                }
                // Each character is XORed with the seed combined with a mask that cycles through
                // seven values by position within the chunk.
                chars[index] = (char) (chars[index] ^ (seed ^ mask));
                index++;
            } while (index < chars.length);
            // Interning lets identical keys share one String instance.
            decoded[count++] = new String(chars).intern();
            offset += chunkLength;
            // More characters remain, so the character at offset is the length prefix of the next
            // chunk.
            if (offset < tableLength) {
                chunkLength = table.charAt(offset);
                continue;
            }
            // After the first table is exhausted the loop restarts once on the second table with
            // its own first-chunk length and seed; after the second it stops.
            if (secondTable) {
                break;
            }
            secondTable = true;
            table = "";
            tableLength = table.length();
            chunkLength = 9;
            offset = -1;
            seed = 11;
        }
        STRINGS = decoded;

        // setup a few assistant values
        COS_ONE_DEGREE = Math.cos(DEG_TO_RAD);
    }

    public static Point22 lonLatToPlane(Point22 lonLat, int maxHorOffset, int maxVerOffset) {
        Point22 planePoint = new Point22();
        lonLatToPlaneInto(lonLat, maxHorOffset, maxVerOffset, planePoint);
        return planePoint;
    }
    
    /**
     * Writes into result; result may be the lonLat object itself, because lonLatToPlaneRaw reads
     * both coordinates into locals before calling result.set.
     */
    private static void lonLatToPlaneInto(Point22 lonLat, int maxHorOffset, int maxVerOffset, Point22 result) {
        lonLatToPlaneRaw(lonLat.x, lonLat.y, maxHorOffset, maxVerOffset, true, result);
    }
    
    private static void lonLatToPlaneRaw(double lon, double lat, int maxHorOffset, int maxVerOffset, boolean wrapHor, Point22 result) {
        // Java's % keeps the sign of the dividend, so a negative longitude leaves a negative
        // remainder that is lifted by one turn; for example -π/2 becomes 3π/2.
        double normalizedLon = lon % (2.0 * Math.PI);
        if (normalizedLon < 0) {
            normalizedLon += 2.0 * Math.PI;
        }
        // Longitude runs right to left: with maxHorOffset 360, lon 0 gives x 360, lon π/2 gives
        // 270 and 3π/2 gives 90.
        double x = maxHorOffset * (1.0 - normalizedLon / (2.0 * Math.PI));
        // Without wrapping, x is further lowered by the whole number of turns in lon, truncated
        // toward zero, so lon 5π lowers x by 2.
        if (!wrapHor) {
            int normalizedLongitude = (int) (lon / (2.0 * Math.PI));
            x = x - normalizedLongitude;
        }
        // Latitude π/2 maps to row 0 and -π/2 to maxVerOffset; with maxVerOffset 180, lat π/4
        // gives 45. Only the lower bound of 0 is enforced here.
        double y = Math.max(maxVerOffset * (0.5 - lat / Math.PI), 0.0);

        result.set(x, y);
    }
    
    public static Point2iExt lonLatToPixel(Point22 lonLat, int maxHorOffset, int maxVerOffset) {
        Point2iExt result = new Point2iExt();
        lonLatToPixelInto(lonLat.x, lonLat.y, maxHorOffset, maxVerOffset, result);
        return result;
    }
    
    public static void lonLatToPixelInto(double lon, double lat, int maxHorOffset, int maxVerOffset, Point2iExt result) {
        Point22 lonLatPoint = new Point22();
        lonLatToPlaneRaw(lon, lat, maxHorOffset, maxVerOffset, true, lonLatPoint);
        // Rounding can reach maxHorOffset, for example lon 0, so x is clamped into [0,
        // maxHorOffset-1]; y is clamped into [0, maxVerOffset-1] the same way.
        result.x = (int) Math.round(lonLatPoint.x);
        if (result.x >= maxHorOffset) {
            result.x = maxHorOffset - 1;
        }
        if (result.x < 0) {
            result.x = 0;
        }
        result.y = (int) Math.round(lonLatPoint.y);
        if (result.y >= maxVerOffset) {
            result.y = maxVerOffset - 1;
        }
        if (result.y < 0) {
            result.y = 0;
        }
    }
    
    public static Point2iExt lonLatToPixelUnwrapped(Point22 lonLat, int maxHorOffset, int maxVerOffset) {
        Point22 lonLatPoint = new Point22();
        lonLatToPlaneRaw(lonLat.x, lonLat.y, maxHorOffset, maxVerOffset, false, lonLatPoint);
        Point2iExt pixel = new Point2iExt();
        // x is rounded but left unclamped so it can fall outside [0, maxHorOffset) and keep a path
        // continuous across the seam; only y is clamped.
        pixel.x = (int) Math.round(lonLatPoint.x);
        pixel.y = (int) Math.round(lonLatPoint.y);
        if (pixel.y >= maxVerOffset) {
            pixel.y = maxVerOffset - 1;
        }
        if (pixel.y < 0) {
            pixel.y = 0;
        }
        return pixel;
    }
    
    public static Point2iExt planeToTilePixel(double x, double y, int scaleY, int maxHorOffset, int scaleXCompensation, int scaleX) {
        Point22 tileCoordPoint = planeToTileCoords(x, y, scaleY, maxHorOffset, scaleXCompensation, scaleX);
        // Truncates toward zero and wraps by at most one tile width in either direction.
        int wrappedX = (int) tileCoordPoint.x;
        if (wrappedX >= scaleX) {
            wrappedX -= scaleX;
        }
        if (wrappedX < 0) {
            wrappedX += scaleX;
        }
        int scaQuarY = 2 * scaleXCompensation;
        int s = scaleX;
        // Highest allowed row is half the usable tile width minus one; with scaleX 512 and no
        // compensation that is 255, so a raw row of 300 becomes 255. Rows are not clamped from
        // below.
        int maxY = (s - scaQuarY) / 2 - 1;
        int rawY = (int) tileCoordPoint.y;
        int wrappedY = rawY >= maxY ? (s - scaQuarY) / 2 - 1 : rawY;
        return new Point2iExt(wrappedX, wrappedY);
    }
    
    public static Point22 planeToTileCoords(double x, double y, int scaleY, int maxHorOffset, int scaleXCompensation, int scaleX) {
        // The plane has a margin of scaleY on each side, so the usable width is maxHorOffset -
        // 2*scaleY and half of it is the plane's height.
        int maxVerOffset = maxHorOffset - 2 * scaleY;
        int halfMaxVerOffset = maxVerOffset / 2;
        // The half tile width is an integer division before it multiplies y; with maxHorOffset
        // 1040, scaleY 8, scaleX 512 and no compensation, y 256 maps to 256*256/512 = 128.
        double tileCoordY = Math.round(y * ((scaleX - 2 * scaleXCompensation) / 2) / halfMaxVerOffset);
        // With the same sizes, x 520 maps to (520-8)*512/1024 = 256 before the compensation offset
        // is added.
        double tileCoordX = Math.round((x - scaleY) * (scaleX - 2 * scaleXCompensation) / maxVerOffset);
        return new Point22(tileCoordX + scaleXCompensation, tileCoordY);
    }
    
    public static Point22 vectorToPlane(Vector3Ext vector, int scaleY, int maxHorOffset) {
        Point22 result = new Point22();
        // Same (-x, z, y) axis order as the other sphere conversions, with the origin as centre
        // and the identity axes as frame, so result holds longitude then latitude.
        CoordTransform.toSphericalInFrame(-vector.x, vector.z, vector.y, 0.0, 0.0, 0.0, 1.0, 0.0, 0.0, 0.0, 1.0, 0.0, 0.0, 0.0, 1.0, result);
        int maxVerOffset = maxHorOffset - 2 * scaleY;
        int halfMaxVerOffset = maxVerOffset / 2;
        // Fraction of the turn measured from the right edge, matching lonLatToPlaneRaw; lon π
        // gives 0.5.
        double x = 1.0 - result.x % (2.0 * Math.PI) / (2.0 * Math.PI);
        // With maxHorOffset 1040 and scaleY 8, lon π and lat 0 land at (8 + 0.5*1024, 0.5*512) =
        // (520, 256).
        double y = (0.5 - result.y / Math.PI) * halfMaxVerOffset;
        return new Point22(scaleY + x * maxVerOffset, y);
    }
    
    public static Color sampleVectorColor(Vector3Ext vec, BufferedImage srcImg, int scaleY, int[] compressionArray) {
        if (srcImg == null) {
            return null;
        }
        // The image width serves as the plane width, so the image is expected to include the
        // scaleY margins.
        Point22 planePoint = vectorToPlane(vec, scaleY, srcImg.getWidth());
        if (planePoint == null) {
            return null;
        }
        // Coordinates are truncated, then reduced modulo the image size to fold positions past the
        // right or bottom edge back inside.
        int rgb = srcImg.getRGB((int)planePoint.x % srcImg.getWidth(), (int)planePoint.y % srcImg.getHeight());
        int color = rgb;
        if (compressionArray != null) {
            // The sampled colour is optionally remapped through compressionArray; Color(int)
            // ignores the alpha byte, so the result is opaque.
            color = ImageUtils.mapColor(rgb, compressionArray);
        }
        return new Color(color);
    }
    
    public static IntRect computeBounds(int maxHorOffset, int maxVerOffset, Matrix4dExt translationMatrix, Matrix4dExt rotationMatrix, List<Point3dExt> points) {
        // Builds the full mask only to reuse its longitude/latitude bounds.
        Point22[] lonLatEndpoints = (Point22[]) renderPolygonMask(maxHorOffset, maxVerOffset, translationMatrix, rotationMatrix, points, false, null).getValue((Object) STRINGS[2]);
        Point2iExt p1 = lonLatToPixel(lonLatEndpoints[0], maxHorOffset, maxVerOffset);
        Point2iExt p2 = lonLatToPixel(lonLatEndpoints[1], maxHorOffset, maxVerOffset);
        // Larger longitude gives smaller x, so the second (maximum) endpoint supplies the left
        // edge and the first the right edge.
        return new IntRect(p2.x, Math.min(p1.y, p2.y), p1.x, Math.max(p1.y, p2.y));
    }
    
    public static Point2iExt sphereToPixel(double x, double y, double z, int maxHorOffset, int maxVerOffset) {
        Point22 result = new Point22();
        Point2iExt pixel = new Point2iExt();
        sphereToPixelInto(x, y, z, maxHorOffset, maxVerOffset, result, pixel);
        return pixel;
    }
    
    public static void sphereToPixelInto(double x, double y, double z, int maxHorOffset, int maxVerOffset, Point22 lonLatResult, Point2iExt resultPixel) {
        // lonLatResult is left holding the intermediate longitude/latitude, so callers can reuse
        // it alongside the pixel.
        ArrayUtil.toLonLatInto(-x, z, y, lonLatResult);
        lonLatToPixelInto(lonLatResult.x, lonLatResult.y, maxHorOffset, maxVerOffset, resultPixel);
    }
    
    public static Point22 sphereToPlane(double x, double y, double z, int maxHorOffset, int maxVerOffset) {
        Point22 lonLat = ArrayUtil.toLonLat(-x, z, y);
        // The lonLat point is overwritten with its own plane position and returned.
        lonLatToPlaneInto(lonLat, maxHorOffset, maxVerOffset, lonLat);
        return lonLat;
    }
    
    public static void sphereToPlaneInto(double x, double y, double z, int maxHorOffset, int maxVerOffset, Point22 planeResult) {
        ArrayUtil.toLonLatInto(-x, z, y, planeResult);
        lonLatToPlaneInto(planeResult, maxHorOffset, maxVerOffset, planeResult);
    }
    
    
    public static void setCameraView(double x, double y, int maxHorOffset, int maxVerOffset, Normal normal) {
        double PI = Math.PI;
        Point3dExt camPos = new Point3dExt();
        // Inverts the pixel mapping: with maxHorOffset 360, column 359 gives lon 0 and column 0
        // gives 359*2π/360.
        double lon = (maxHorOffset - 1 - x) * 2 * PI / maxHorOffset;
        // Row 0 gives latitude π/2 and row maxVerOffset gives -π/2.
        double lat = PI * (0.5 - y/maxVerOffset);
        CoordTransform.fromSpherical(lon, lat, camPos);
        
        double s = -1;
        // With s = -1 this sets the normal to (-x, z, y) of the sphere point, the same axis swap
        // the other conversions apply, which is its own inverse.
        normal.set((float)(s * camPos.x), (float)(-s * camPos.z), (float)(-s * camPos.y));
    }
    
    
    /**
     * Samples a great circle arc between two points, stepping roughly one degree at a time.
     * @param maxHorOffset      Unused
     * @param maxVerOffset      Unused
     * @param translationMatrix Supplies the center of the sphere, may be null
     * @param rotationMatrix    Rotation applied to the endpoints, may be null
     * @param endpoint1         The first endpoint in the great circle arc
     * @param endpoint2         The second endpoint in the great circle arc
     * @return The sampled longitude/latitude path, its bounds and its end longitudes
     */
    public static ConfigMap greatCircleArc(double maxHorOffset, double maxVerOffset,
                              Matrix4dExt translationMatrix, Matrix4dExt rotationMatrix,
                              Point3dExt endpoint1, Point3dExt endpoint2) {
        ConfigMap ret = new ConfigMap();
        int[] guard = ClRenderer.getGuardState();

        // The sphere centre is the translation column of translationMatrix, or the origin when it
        // is null.
        double centerX = 0.0;
        double centerY = 0.0;
        double centerZ = 0.0;
        if (translationMatrix != null) {
            centerX = translationMatrix.m03;
            centerY = translationMatrix.m13;
            centerZ = translationMatrix.m23;
        }
        
        // Copies keep the caller's endpoints unchanged, since the endpoint objects themselves are
        // stored in the result.
        Point3dExt rotatedEndpoint1 = new Point3dExt(endpoint1);
        if (rotationMatrix != null) {
            rotationMatrix.transform(rotatedEndpoint1);
        }
        Point3dExt rotatedEndpoint2 = new Point3dExt(endpoint2);
        if (rotationMatrix != null) {
            rotationMatrix.transform(rotatedEndpoint2);
        }
        
        // Centre-relative sides use the unrotated endpoints and are rotated afterwards; their
        // difference gives the walking direction and length.
        Vector3Ext side1 = new Vector3Ext(endpoint1.x-centerX,
                                     endpoint1.y-centerY,
                                     endpoint1.z-centerZ);
        Vector3Ext side2 = new Vector3Ext(endpoint2.x-centerX,
                                     endpoint2.y-centerY,
                                     endpoint2.z-centerZ);
        
        Vector3Ext rotatedSide1 = new Vector3Ext(side1);
        if (rotationMatrix != null) {
            rotationMatrix.transform(rotatedSide1);
        }
        Vector3Ext rotatedSide2 = new Vector3Ext(side2);
        if (rotationMatrix != null) {
            rotationMatrix.transform(rotatedSide2);
        }

        Vector3Ext start = new Vector3Ext(endpoint1.x-centerX, endpoint1.y-centerY, endpoint1.z-centerZ);
        start.normalize();
        Vector3Ext end = new Vector3Ext(endpoint2.x-centerX, endpoint2.y-centerY, endpoint2.z-centerZ);
        end.normalize();

        Vector3Ext rotatedStart = new Vector3Ext(start);
        if (rotationMatrix != null) {
            rotationMatrix.transform(rotatedStart);
        }
        Vector3Ext rotatedEnd = new Vector3Ext(end);
        if (rotationMatrix != null) {
            rotationMatrix.transform(rotatedEnd);
        }

        // The normal of the arc's plane; the sign of its y component decides which endpoint the
        // walk starts from.
        Vector3Ext normal = VectorMath.cross(new Vector3Ext(rotatedStart), new Vector3Ext(rotatedEnd));

        boolean crossesEquator = false;
        boolean flipped = false;
        Vector3Ext rotatedS;
        Vector3Ext rotatedE;
        Point3dExt rotS;

        // walk the arc from the endpoint chosen by the orientation of its plane
        if (Math.abs(normal.y) < EPSILON) {
            // Plane contains the y axis: the walk is done in one step and the start is recorded
            // under a different key from the other two cases.
            rotatedS = rotatedSide1;
            rotatedE = rotatedSide2;
            rotS = rotatedEndpoint1;
            ret.putValue(STRINGS[6], endpoint1);
            crossesEquator = true;
        } else if (normal.y > 0) {
            rotatedS = rotatedSide1;
            rotatedE = rotatedSide2;
            rotS = rotatedEndpoint1;
            ret.putValue(STRINGS[1], endpoint1);
        } else {
            // Negative orientation starts from the second endpoint; flipped makes the path get
            // reversed at the end so it still runs from endpoint1 to endpoint2.
            rotatedS = rotatedSide2;
            rotatedE = rotatedSide1;
            rotS = rotatedEndpoint2;
            ret.putValue(STRINGS[1], endpoint2);
            flipped = true;
        }

        // The walk moves along the straight chord from start to end; since each position is turned
        // into longitude/latitude by direction alone, the samples fall on the great circle through
        // both points.
        Vector3Ext bisector = new Vector3Ext(rotatedE.x-rotatedS.x, rotatedE.y-rotatedS.y, rotatedE.z-rotatedS.z);
        double rbisector = bisector.length();
        bisector.normalize();

        // Steps keep cos² of the angle between the current position and the next one at cos²(1°).
        double cosStepSquared = COS_ONE_DEGREE * COS_ONE_DEGREE;
        List<Point22> path = new ArrayList<Point22>();
        Point3dExt r1 = new Point3dExt();
        Vector3Ext r1Dir = new Vector3Ext();
        boolean done = false;
        // Length of chord still to walk; the loop ends when it reaches zero.
        double distLeft = rbisector;
        r1.set(rotS.x, rotS.y, rotS.z);
        r1Dir.set(r1);
        r1Dir.normalize();

        Point22 lonLat = new Point22();
        ArrayUtil.toLonLatInto(-r1.x, r1.z, r1.y, lonLat);
        double minx = lonLat.x;
        double maxx = minx;
        double miny = lonLat.y;
        double maxy = miny;
        ret.putValue(STRINGS[8], Double.valueOf(lonLat.x));
        double prevX = lonLat.x;
        path.add(lonLat);

        boolean evenSteps = false;
        int stepsLeft = 5;
        // Fallback step length when the step equation yields only a negative root.
        double minStep = 0.05;
        
        if (guard == null) {
            Diagnostics.report(new String[2]);
        }
        while (!done)
        {
            double step;
            computeStep:
            {
                // A plane containing the y axis is covered in a single step, so the path holds
                // only the two endpoints.
                if (crossesEquator) {
                    step = distLeft;
                    if (guard != null) {
                        break computeStep;
                    }
                }
                if (evenSteps) {
                    step = rbisector / stepsLeft;
                    if (guard != null) {
                        break computeStep;
                    }
                }
                // largest step whose end point stays within one degree of the current position
                double cos_theta = VectorMath.dot(bisector.x, bisector.y, bisector.z, r1Dir.x, r1Dir.y, r1Dir.z);
                double cos_phi = VectorMath.dot(r1.x, r1.y, r1.z, bisector.x, bisector.y, bisector.z);
                double cos_psi = VectorMath.dot(r1.x, r1.y, r1.z, r1Dir.x, r1Dir.y, r1Dir.z);
                double q = VectorMath.dot(r1.x, r1.y, r1.z, r1.x, r1.y, r1.z);

                // These are the coefficients of a t² + 2b t + c = 0 from (cosψ + t cosθ)² =
                // cos²(1°)(q + 2t cosφ + t²), whose root t makes the new position exactly one
                // degree from the current one.
                double tmp_a = cosStepSquared - cos_theta * cos_theta;
                double tmp_b = cosStepSquared * cos_phi - cos_theta * cos_psi;
                double tmp_c = cosStepSquared * q - cos_psi * cos_psi;
                // Half-discriminant of the quadratic; for a unit start perpendicular to the chord,
                // a = cos²1°, b = 0, c = -sin²1°, giving t = tan 1° ≈ 0.01746.
                double D1 = Math.sqrt(tmp_b * tmp_b - tmp_a * tmp_c);

                // With no quadratic term the equation is linear, 2b t + c = 0, solved only when b
                // is clearly non-zero; otherwise the remaining distance is taken in one step.
                if (tmp_a == 0.0) {
                    if (Math.abs(tmp_b) > TINY_EPSILON) {
                        step = -0.5 * tmp_c / tmp_b;
                        if (guard != null) {
                            break computeStep;
                        }
                    }
                    step = distLeft;
                    if (guard != null) {
                        break computeStep;
                    }
                }
                // The larger root is the step forward along the chord.
                double maxStep = Math.max((-tmp_b + D1) / tmp_a, (-tmp_b - D1) / tmp_a);
                if (maxStep < 0.0) {
                    maxStep = minStep;
                }
                // Capping by the remaining distance makes the last step land exactly on the end
                // point.
                step = Math.min(maxStep, distLeft);
            }

            distLeft -= step;

            Point22 next = new Point22();
            // The advanced position is converted with the same (-x, z, y) axis order as the start,
            // without yet moving r1.
            ArrayUtil.toLonLatInto(-(r1.x + step * bisector.x), r1.z + step * bisector.z, r1.y + step * bisector.y, next);

            // Keeps longitudes non-decreasing along the path: a previous value of 6.2 followed by
            // 0.1 becomes 0.1 + 2π ≈ 6.383.
            if (next.x - prevX < 0.0)
                next.x += 2.0 * Math.PI;

            if (next.x < minx)
                minx = next.x;
            if (next.x > maxx)
                maxx = next.x;
            if (next.y < miny)
                miny = next.y;
            if (next.y > maxy)
                maxy = next.y;

            path.add(next);

            // The longitude of the final sample is stored as the arc's end longitude.
            if (distLeft <= 0.0) {
                done = true;
                ret.putValue(STRINGS[16], Double.valueOf(next.x));
                if (guard != null) {
                    continue;
                }
            }
            
            r1.x += step * bisector.x;
            r1.y += step * bisector.y;
            r1.z += step * bisector.z;
            r1Dir.set(r1);
            r1Dir.normalize();

            prevX = next.x;
        }
        
        if (crossesEquator) {
            double lon = (Double) ret.getValue((Object) STRINGS[9]);
            ret.putValue(STRINGS[15], Double.valueOf(lon));
            minx = lon;
            maxx = lon;
        }
         
        // Bounds are stored as [minimum corner, maximum corner] in longitude/latitude.
        Point22[] ll = new Point22[2];
        ll[0] = new Point22(minx, miny);
        ll[1] = new Point22(maxx, maxy);
        ret.putValue(STRINGS[13], ll);

        // Restores endpoint1-to-endpoint2 order for arcs walked from the second endpoint.
        if (flipped) {
            Collections.reverse(path);
        }
        ret.putValue(STRINGS[0], path);
        return ret;
    }
    
    /**
     * Creates a boolean map that identifies the polygon defined by a set of points
     * @param maxHorOffset      The horizontal size of the map
     * @param maxVerOffset      The vertical size of the map
     * @param translationMatrix If not null, the points are copied and rotated first
     * @param rotationMatrix    Rotation applied to the copied points, may be null
     * @param points            A collection of points
     * @param renderPolygon     If true, will render polygon to image
     * @param filepath          The file path of the image to render
     * @return The mask, its size, padding and offsets, or null if the polar projection fails
     */
    public static ConfigMap renderPolygonMask(int maxHorOffset, int maxVerOffset,
                                              Matrix4dExt translationMatrix,
                                              Matrix4dExt rotationMatrix,
                                              List<Point3dExt> points,
                                              boolean renderPolygon, String filepath) {
         
        int[] guard = ClRenderer.getGuardState();

        // Reference point passed to projectOntoPlane for every vertex.
        Point3dExt origin = new Point3dExt(0.0, 0.0, 0.0);
        List<Point3dExt> pts = points;
        // Vertices are copied and rotated only when a translation matrix is given; the translation
        // itself is not applied, and with a null translation the rotation is ignored.
        if (translationMatrix != null) {
            pts = new ArrayList<Point3dExt>();
            Iterator<Point3dExt> pointIterator = points.iterator();
            // without a guard state the first element is taken unchecked
            for (boolean firstPass = guard == null; firstPass || pointIterator.hasNext(); firstPass = false) {
                Point3dExt pt_ = new Point3dExt(pointIterator.next());
                if (rotationMatrix != null) {
                    rotationMatrix.transform(pt_);
                }
                pts.add(pt_);
            }
        }

        boolean crossesPole = false;
        List<Point3dExt> polePoints = null;

        // Project the 3D points to a plane to do the calculations in 2D.
        Projector proj = new Projector();
        proj.lookAt(new Vector3Ext(-1.0, 0.0, 0.0), new Vector3Ext(0.0, 0.0, 1.0), false, false);
        Polygon pl = new Polygon();
        Iterator<Point3dExt> ptsIterator = pts.iterator();
        for (boolean firstPass = guard == null; firstPass || ptsIterator.hasNext(); firstPass = false)
        {
            Point3dExt p1 = ptsIterator.next();
            Point3dExt p2 = proj.project(p1.x, p1.y, p1.z);
            // Projected coordinates are scaled by 1000 before truncation so the integer Polygon
            // keeps enough precision for the containment test.
            pl.addPoint((int)(1000.0 * p2.x), (int)(1000.0 * p2.y));
        }
        if (pl.contains(0, 0))
        {
            /*
            This implies that the polygon encloses one of the poles
            and therefore it needs to be treated differently
            */
            crossesPole = true;
            // The plane through the centroid with the polygon's normal is intersected with the y
            // axis through the origin; b is where that axis pierces it, and a null b makes the
            // whole method return null.
            Vector3Ext normal = PathGeometry.computeNormal(pts);
            Point3dExt center3d = PathGeometry.centroid(pts);
            Point3dExt b = VectorMath.intersectPlane(center3d.x, center3d.y, center3d.z,
                            normal.x, normal.y, normal.z,
                            0.0, 0.0, 0.0,
                            0.0, 1.0, 0.0);
            if (b == null)
                return null;
                        
            List<Point3dExt> planePoints = new ArrayList<Point3dExt>();
            double distsq = Double.POSITIVE_INFINITY;
            // project points onto a plane and keep the smallest squared distance from the axis
            Iterator<Point3dExt> planeIterator = pts.iterator();
            for (boolean firstPass = guard == null; firstPass || planeIterator.hasNext(); firstPass = false)
            {
                Point3dExt projP = VectorMath.projectOntoPlane(planeIterator.next(), center3d, normal, origin);
                planePoints.add(projP);
                // Squared distance of the projected point from the y axis, counting only x and z.
                double distsq2 = projP.x*projP.x+projP.z*projP.z;
                if (distsq2<distsq)
                    distsq = distsq2;
            }
            
            // The circle radius is a fifth of the closest vertex's distance from the axis.
            double dist = 0.2*Math.sqrt(distsq);
            // get a list of points forming a circle around a pole
            List<Point3dExt> list = CircleTables.circle(b,
                            new Vector3Ext(-normal.x, -normal.y, -normal.z), 
                            dist, 180);

            // Connect circle's points to the original polygon
            polePoints = new ArrayList<Point3dExt>();
            // Builds a keyhole outline: the polygon closed on its first vertex, a bridge to the
            // nearest circle point, the full circle from there, back to that circle point, then
            // the midpoint of the bridge. A five-vertex polygon gives 5+1+180+1+1 = 188 points.
            polePoints.addAll(planePoints);
            polePoints.add(planePoints.get(0)); // go around the original polygon

            // The circle is entered at the point nearest the polygon's first vertex so the bridge
            // stays short.
            int pos = list.indexOf(Planarity.nearest(list, planePoints.get(0)));

            int bpp = 0;
            // Walks all 180 circle points starting at pos, wrapping through the end of the list
            // with the modulo.
            for (boolean firstPass = guard == null; firstPass || bpp < list.size(); firstPass = false)
            {
                polePoints.add(list.get((pos + bpp) % list.size()));
                ++bpp;
            }
            polePoints.add(list.get(pos));
            polePoints.add(VectorMath.midpoint(planePoints.get(0), list.get(pos))); // wrap around the last point to the first point on the original polygon
        }
        ConfigMap ret = new ConfigMap();
        List<Point2iExt> mask = new ArrayList<Point2iExt>();
        Point22[] lonLatEndpoints = null;

        ConfigMap ret2;
        // The pole case rasterizes the keyhole outline instead of the raw vertices;
        // unwrapPolygonPixels returns null for fewer than three points, which leaves the mask
        // empty.
        if (!crossesPole)
            ret2 = unwrapPolygonPixels(pts, maxHorOffset, maxVerOffset);
        else
            ret2 = unwrapPolygonPixels(polePoints, maxHorOffset, maxVerOffset);

        if (ret2 != null)
        {
            lonLatEndpoints = (Point22[]) ret2.getValue((Object) STRINGS[2]);
            mask = (ArrayList<Point2iExt>) ret2.getValue((Object) STRINGS[3]);
        } 
        
        if (lonLatEndpoints!=null)
            ret.putValue(STRINGS[2], lonLatEndpoints);

        ret.putValue(STRINGS[3], mask);
        
        Point2iExt pixelEndpoint1 = lonLatToPixelUnwrapped(lonLatEndpoints[0], maxHorOffset, maxVerOffset);
        Point2iExt pixelEndpoint2 = lonLatToPixelUnwrapped(lonLatEndpoints[1], maxHorOffset, maxVerOffset);
        int minx = pixelEndpoint2.x; // the order is reversed
        int maxx = pixelEndpoint1.x;
        unwrapX:
        {
            // A polygon around the axis spans every longitude, so its image covers one full map
            // width from minx.
            if (crossesPole) {
                maxx = minx + maxHorOffset;
                if (guard != null) {
                    break unwrapX;
                }
            }
            // A right edge left of the left edge means the bounds cross the seam; for example,
            // with width 1000, minx 950 and maxx 30 becomes 1030.
            if (maxx < minx) {
                maxx += maxHorOffset;
            }
        }

        int miny = Math.min(pixelEndpoint1.y, pixelEndpoint2.y);
        int maxy = Math.max(pixelEndpoint1.y, pixelEndpoint2.y);
        int poleY = 0;
        if (crossesPole)
        {
            // poleY keeps the polygon's top row, and the image is extended up to row 0 so the cap
            // can reach the top edge.
            poleY = miny;
            miny = 0;
        }

        int bpad = 10; // pad with empty space
        // Ten pixels of padding on each side; bounds 100..199 give a width of 100 + 20 = 120.
        int imageWidth = maxx-minx+1+2*bpad;
        int imageHeight = maxy-miny+1+2*bpad;        
        
        BufferedImage image = new BufferedImage(imageWidth, imageHeight, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
        
        // adjust x coordinates so that there is no wrap-around
        int[] xPoints = new int[mask.size()];
        // Outline points are shifted so minx and miny land at the padding offset.
        int[] yPoints = new int[mask.size()];
        
        int pos = 0;
        int nonPositive = 0;
        Iterator<Point2iExt> maskIterator = mask.iterator();
        for (boolean firstPass = guard == null; firstPass || maskIterator.hasNext(); firstPass = false)
        {
            Point2iExt p = maskIterator.next();
            xPoints[pos] = p.x-minx+bpad;
            if (xPoints[pos]>0) {
                if (guard == null) {
                    nonPositive++;
                }
            } else {
                nonPositive++;
            }
            yPoints[pos] = p.y-miny+bpad;
            ++pos;
        }
        // if there is a wrap-around detected, correct the x coords so that they don't wrap around.
        if (nonPositive>0.5*mask.size())
        {
            // With most points left of the image, the outline sits one map width too far left and
            // every x is moved right by maxHorOffset.
            int shift = 0;
            for (boolean firstPass = guard == null; firstPass || shift < xPoints.length; firstPass = false)
            {
                xPoints[shift] += maxHorOffset;
                shift++;
            }
        }
        g.setColor(Color.ORANGE);
        g.setStroke(new BasicStroke(5.0F));
        // The cap is a rectangle across the full image width (maxHorOffset + 2*bpad - 1 is the
        // last column) from the top down to the polygon's top row, so cap and polygon form one
        // filled region.
        if (crossesPole) {
            int[] xpPoints = new int[4];
            int[] ypPoints = new int[4];
            xpPoints[0] = 0;
            xpPoints[1] = maxHorOffset + 2 * bpad - 1;
            xpPoints[2] = maxHorOffset + 2 * bpad - 1;
            xpPoints[3] = 0;
            ypPoints[0] = poleY + bpad;
            ypPoints[1] = poleY + bpad;
            ypPoints[2] = 0;
            ypPoints[3] = 0;
            
            Polygon polarCap = new Polygon(xpPoints, ypPoints, xpPoints.length);
            g.drawPolygon(polarCap);
            g.fillPolygon(polarCap);
        }
        // Drawing with a five-pixel stroke before filling grows the filled region by about half
        // the stroke width around the outline.
        Polygon p = new Polygon(xPoints, yPoints, xPoints.length);
        g.drawPolygon(p);
        g.fillPolygon(p);
        g.dispose();
        
        // The image is written as JPG only when both the flag and a path are given.
        if (renderPolygon && filepath!=null) {
            ImageUtils.saveImage(image, ImageFormat.JPG.withExtension(filepath), ImageFormat.JPG);
        }
        // Row-major mask: index y*imageWidth + x matches the raster order of the image data.
        boolean[] buffer = new boolean[imageWidth*imageHeight];
        
        // A new TYPE_INT_RGB image starts all zero with one int per pixel, so any non-zero value
        // is a painted pixel.
        int[] imgBuffer = ((DataBufferInt)image.getRaster().getDataBuffer()).getData();
        int i = 0;
        for (boolean firstPass = guard == null; firstPass || i < imageWidth * imageHeight; firstPass = false)
        {
            if (imgBuffer[i]!=0)
            {
                buffer[i] = true;
                if (guard == null) {
                    buffer[i] = false;
                }
            }
            else
                buffer[i] = false;
            i++;
        }
        
        // Stores the mask with its size, padding and offsets; column c of the mask corresponds to
        // map column c - bpad + minx, before any wrap shift, and row r to r - bpad + miny.
        ret.putValue(STRINGS[7], buffer);
        ret.putValue(STRINGS[10], Integer.valueOf(imageWidth));
        ret.putValue(STRINGS[17], Integer.valueOf(imageHeight));
        ret.putValue(STRINGS[4], Integer.valueOf(bpad));
        ret.putValue(STRINGS[11], Integer.valueOf(minx));
        ret.putValue(STRINGS[5], Integer.valueOf(miny));
        return ret;
    }
    
    /**
     * Unwraps a polygon across the pixel space.
     * @param pts the list of coordinates that represent the polygon
     * @param maxHorOffset the horizontal size of the image
     * @param maxVerOffset the vertical size of the image
     * @return the bounds and the unwrapped pixels, or null for fewer than three points
     */
    private static ConfigMap unwrapPolygonPixels(List<Point3dExt> pts, int maxHorOffset, int maxVerOffset) {
        int[] guard = ClRenderer.getGuardState();
        // Fewer than three vertices cannot enclose an area, so null is returned.
        if (pts != null && pts.size() >= 3) {
            ConfigMap[] params = new ConfigMap[pts.size()];

            int i = 0;
            for (boolean firstPass = guard == null; firstPass || i < pts.size(); firstPass = false)
            {
                // One arc per edge, the last edge joining the final vertex back to the first; no
                // translation or rotation is applied.
                params[i] = greatCircleArc(maxHorOffset, maxVerOffset, null, null, pts.get(i), pts.get((i + 1) % pts.size()));
                i++;
            }

            List<Point2iExt> uwPixels = new ArrayList<Point2iExt>();
            double minx = 0.0, maxx = 0.0, miny = 0.0, maxy = 0.0;

            // renorm x values to remove wrap around
            int prevStart = 0, prevEnd = 0;
            double prevStartShift = 0.0;
            double prevEndShift = 0.0;

            int p = 0;
            for (boolean firstPass = guard == null; firstPass || p < pts.size(); firstPass = false)
            {
                Point3dExt v = pts.get(p);
                ConfigMap ret = params[p];

                // xpQ and xpN are the arc's longitudes at its start and end vertex.
                double xpQ = (Double) ret.getValue((Object) STRINGS[9]);
                double xpN = (Double) ret.getValue((Object) STRINGS[15]);
                Point22[] ll = (Point22[]) ret.getValue((Object) STRINGS[2]);
                // greatCircleArc stores the endpoint object it started from, so comparing it by
                // identity with this vertex tells whether the edge was walked forward.
                Point3dExt firstEndpoint = (Point3dExt) ret.getValue((Object) STRINGS[1]);
                ArrayList<Point22> linePixels = (ArrayList<Point22>) ret.getValue((Object) STRINGS[14]);

                int lineStart;
                int lineEnd;
                segment:
                {
                    // The first edge seeds the bounds and sets its vertex indices to 0 and 1, in
                    // walking order.
                    if (p == 0)
                    {
                        minx = ll[0].x;
                        maxx = ll[1].x;
                        miny = ll[0].y;
                        maxy = ll[1].y;
                        if (firstEndpoint == v)
                        {
                            lineStart = 0;
                            lineEnd = 1;
                            if (guard != null) {
                                break segment;
                            }
                        }
                        lineStart = 1;
                        lineEnd = 0;
                        if (guard != null) {
                            break segment;
                        }
                    }
                    if (firstEndpoint == v)
                    {
                        lineStart = p;
                        lineEnd = (p + 1) % pts.size();
                        if (guard == null) {
                            lineStart = (p + 1) % pts.size();
                            lineEnd = p;
                        }
                    }
                    else
                    {
                        lineStart = (p + 1) % pts.size(); // the segment runs reversed
                        lineEnd = p;
                    }

                    // shift this line so that it joins the previous one at their shared point
                    double currentShift = 0.0;
                    findShift:
                    {
                        // The vertex shared with the previous edge sets the shift: if the previous
                        // edge ended at longitude 6.3 and this one starts at 0.02, the shift is
                        // 0.02 - 6.3 = -6.28, moving this edge up to 6.3.
                        if (lineStart == prevStart) {
                            currentShift = xpQ - prevStartShift;
                            if (guard != null) {
                                break findShift;
                            }
                        }
                        if (lineStart == prevEnd) {
                            currentShift = xpQ - prevEndShift;
                            if (guard != null) {
                                break findShift;
                            }
                        }
                        if (lineEnd == prevStart) {
                            currentShift = xpN - prevStartShift;
                            if (guard != null) {
                                break findShift;
                            }
                        }
                        if (lineEnd == prevEnd) {
                            currentShift = xpN - prevEndShift;
                        }
                    }
                    // The shift is applied to both end longitudes, the bounds and every sample, so
                    // the edge joins its predecessor without a jump.
                    if (currentShift != 0.0)
                    {
                        xpQ -= currentShift;
                        xpN -= currentShift;
                        ll[0].x -= currentShift;
                        ll[1].x -= currentShift;

                        if (linePixels!=null)
                        {
                            Iterator<Point22> shiftIterator = linePixels.iterator();
                            for (boolean shiftPass = guard == null; shiftPass || shiftIterator.hasNext(); shiftPass = false)
                            {
                                shiftIterator.next().x -= currentShift;
                            }
                        }
                    }

                    // Overall bounds grow to include this edge after its shift.
                    if (ll[0].x<minx)
                        minx=ll[0].x;
                    if (ll[1].x>maxx)
                        maxx=ll[1].x;
                    if (ll[0].y<miny)
                        miny=ll[0].y;
                    if (ll[1].y>maxy)
                        maxy=ll[1].y;
                }
                // The next edge looks up its shared vertex in these indices and longitudes.
                prevStart = lineStart;
                prevEnd = lineEnd;
                prevStartShift = xpQ;
                prevEndShift = xpN;

                // merge arrays while filtering coordinate duplicates and wrapping around longitude coordinates
                if (linePixels!=null)
                {
                    Point2iExt prev = null;
                    if (!uwPixels.isEmpty()) {
                        prev = uwPixels.get(uwPixels.size() - 1);
                    }
                    Iterator<Point22> pixelIterator = linePixels.iterator();
                    for (boolean pixelPass = guard == null; pixelPass || pixelIterator.hasNext(); pixelPass = false)
                    {
                        // Each sample becomes a clamped pixel, which resets longitude unwrapping,
                        // so seam crossings are fixed again below against the previous output
                        // pixel.
                        Point2iExt p2 = lonLatToPixel(pixelIterator.next(), maxHorOffset, maxVerOffset);
                        if (prev!=null)
                        {
                            int wrapX = 0;
                            // A jump of more than half the map width is a seam crossing; with
                            // width 1000, a previous x of 995 followed by 3 gives 3 + 1000 = 1003,
                            // and because prev is the shifted pixel, later points keep the same
                            // offset.
                            if (Math.abs(p2.x-prev.x) > maxHorOffset/2)
                            {
                                if (p2.x>prev.x) {
                                    wrapX = -maxHorOffset;
                                    if (guard == null) {
                                        wrapX = maxHorOffset;
                                    }
                                }
                                else
                                    wrapX = maxHorOffset;
                            }
                            p2.x+=wrapX;
                        }

                        // Consecutive identical pixels are dropped, so the outline holds no
                        // repeated neighbours.
                        if (prev==null || prev.x!=p2.x || prev.y!=p2.y)
                            uwPixels.add(p2);
                        prev = p2;
                    }
                }
                p++;
            }
            // Bounds stay in longitude/latitude, as [minimum corner, maximum corner].
            Point22[] bounds = new Point22[2];
            bounds[0] = new Point22(minx, miny);
            bounds[1] = new Point22(maxx, maxy);
            ConfigMap retHash = new ConfigMap();
            retHash.putValue(STRINGS[2], bounds);
            retHash.putValue(STRINGS[12], uwPixels);
            return retHash;
        }
        return null;
    }
}
