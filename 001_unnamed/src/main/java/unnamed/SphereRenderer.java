/*
 * Renders per-pixel surface directions, fitted from a depth grid, into an equirectangular image
 * and reads them back. renderSphere fits a plane around each grid sample and writes its oriented
 * normal with a shade derived from the fit error. refineImage reads such an image back, refits
 * neighbourhoods whose stored directions diverge, optionally drops outliers and writes a new
 * image. RenderMode picks one of three pixel layouts, each with a matching writer and reader:
 * MEDIUM packs coarse angles into RGB with the shade in alpha, INT packs longitude, latitude and
 * shade bits into one int, and any other mode uses a square image with longitude in the top half
 * and latitude in the bottom. The mode used to read must be the one used to write, and main chains
 * these steps on files named from a decoded string table.
 */
package unnamed;

import annotations.Nullable2;
import geometry.Matrix4dExt;
import geometry.Normal;
import geometry.Point22;
import geometry.Point3dExt;
import geometry.Tuple3;
import geometry.Vector3Ext;
import app.graphics.Grid;
import imaging.GridEncoding;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class SphereRenderer {

    /**
     * Decoded once at class load; main builds its mode names and file suffixes from it, and the
     * debug log calls take their messages from it.
     */
    private static final String[] STRINGS;

    static {
        // Unpacks the string table: length-prefixed segments, each XOR-masked with a key and a 7-entry pattern
        String[] decoded = new String[16];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        char segmentLength = '\u0010';
        int key = 29;
        boolean lastBlock = false;
        int position = -1;
        while (true) {
            position++;
            char[] chars = packed.substring(position, position + segmentLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 79;
                        break;
                    case 1:
                        mask = 54;
                        break;
                    case 2:
                        mask = 94;
                        break;
                    case 3:
                        mask = 92;
                        break;
                    case 4:
                        mask = 90;
                        break;
                    case 5:
                        mask = 12;
                        break;
                    default:
                        mask = 54;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            // Interned so that mode comparisons in main match the decoded entries.
            decoded[count++] = new String(chars).intern();
            // The char that follows each segment holds the length of the next segment, so position
            // is moved onto it before it is read.
            position += segmentLength;
            if (position < packedLength) {
                segmentLength = packed.charAt(position);
                continue;
            }
            // After the first packed block runs out, the loop restarts once on a second block with
            // its own key and initial segment length, then stops.
            if (lastBlock) {
                break;
            }
            packed = "";
            packedLength = packed.length();
            segmentLength = '$';
            key = 108;
            position = -1;
            lastBlock = true;
        }
        STRINGS = decoded;
    }

    public static final RenderMode ID_DEFAULT = RenderMode.INT;


    /**
     * The INT layout spends 15 + 14 + 3 = 32 bits, exactly one ARGB int, on longitude, latitude
     * and shade.
     */
    private static final int LON_BITS = 15;
    private static final int LAT_BITS = 14;
    private static final int SHADE_BITS = 3;
    /**
     * 32768 longitude steps, 16384 latitude steps and 8 shade levels; each mask below is the step
     * count minus one.
     */
    private static final int LON_STEPS = (int)Math.pow( 2, LON_BITS );
    private static final int LAT_STEPS = (int)Math.pow( 2, LAT_BITS );
    private static final int SHADE_STEPS = (int)Math.pow( 2, SHADE_BITS );
    private static final int LON_MASK = LON_STEPS - 1;
    private static final int LAT_MASK = LAT_STEPS - 1;
    private static final int SHADE_MASK = SHADE_STEPS - 1;


    // writeDoublePixel stores longitude and latitude in 1/1000 degrees,
    // each split over three 8-bit channels with the most significant part first
    public static final int CHANNEL_SCALE = 256 * 256;


    /**
     * Runs one of three pipelines chosen by a decoded mode string: render a direction image from a
     * grid, refine a saved direction image, or render, save and refine with outlier filtering.
     * Every path is baseDir + name + a decoded suffix, and every image is written as PNG in FULL
     * mode.
     */
    public static void main(String[] args) throws IOException {
        String baseDir = STRINGS[8];
        String name = STRINGS[7];
        Logs.configure(baseDir);
        String mode = STRINGS[10];

        if (mode.equals(STRINGS[12])) {
            // Render a direction image from the grid
            ImageFiles.write(renderSphere(
                    Grid.fromImage(ImageFiles.read(baseDir + "" + name + STRINGS[3]), GridEncoding.DEFAULT),
                    1024, 0.001, 0.15, 3, true, RenderMode.FULL),
                    baseDir + "" + name + STRINGS[9], ImageFormat.PNG);
        } else if (mode.equals(STRINGS[15])) {
            // Refine an existing direction image
            Grid grid = Grid.fromImage(ImageFiles.read(baseDir + "" + name + STRINGS[4]), GridEncoding.DEFAULT);
            BufferedImage directionImage = ImageFiles.read(baseDir + "" + name + STRINGS[6]);
            // Refinement uses a scan radius of 9, accepts plane fits with error below 0.01 and
            // keeps at least 10% of the 19 x 19 window; outlier filtering is off in this branch.
            ImageFiles.write(refineImage(grid, directionImage, true, RenderMode.FULL, 9, 0.08726646259971647,
                    0.017453292519943295, 0.01, 0.1, false, 9, 0.05, 0.08726646259971647),
                    baseDir + "" + name + STRINGS[1], ImageFormat.PNG);
        } else if (mode.equals(STRINGS[14])) {
            // Render, save and then refine with outlier filtering
            Grid grid = Grid.fromImage(ImageFiles.read(baseDir + "" + name + STRINGS[4]), GridEncoding.DEFAULT);
            String renderedPath = baseDir + "" + name + STRINGS[6];
            // The rendered image is saved first and then passed straight to refineImage, so no
            // second read is needed.
            BufferedImage rendered = renderSphere(grid, 1024, 0.001, 0.15, 3, true, RenderMode.FULL);
            ImageFiles.write(rendered, renderedPath, ImageFormat.PNG);
            ImageFiles.write(refineImage(grid, rendered, true, RenderMode.FULL, 9, 0.08726646259971647,
                    0.017453292519943295, 0.01, 0.1, true, 9, 0.05, 0.08726646259971647),
                    baseDir + "" + name + STRINGS[0], ImageFormat.PNG);
        }
    }

    /**
     * MEDIUM layout. The direction is swapped into (-fx, fz, fy) before the spherical conversion,
     * and readDirection undoes that swap. Longitude and latitude are each scaled to 0..2559.
     * Example: lon = pi and lat = pi/2 give ulon = ulat = 1279, so blue = 255, green = 255 and red
     * = 4 * 10 + 4 = 44. Because both values stay at or below 2559, each high part is at most 9
     * and red at most 99.
     */
    public static void writePixel(
            int x,
            int y,
            double fx,
            double fy,
            double fz,
            int shade,
            BufferedImage image ) {

        Point22 point = ArrayUtil.toSpherical( -fx, fz, fy );
        double lon = point.x;
        double lat = point.y + Math.PI / 2;
        int ulon = (int)(lon * 2559 / (2 * Math.PI));
        int ulat = (int)(lat * 2559 / Math.PI);

        // Get blue channel value
        int ub = ulon % 256;

        // Get green channel value
        int ug = ulon / 256;

        // Get red channel value   (acutally 0-9)
        int ur = ulat / 256;

        // Get alpha
        int ua = shade;

        // Alpha carries the shade unchanged, so a shade of 0 is read back as an empty pixel.
        image.setRGB( x, y,
                ua << 24 |
                ((ug*10) + ur ) << 16 |
                (ulat - (ur*256) ) << 8 |
                ub
        );
    }

    /**
     * Reverses writePixel: red splits into decimal digits, the tens digit rebuilding the longitude
     * high part and the units digit the latitude high part. For red = 44 and blue = green = 255,
     * ulon = ulat = 4 * 256 + 255 = 1279. Returns the shade, or -1 for a missing image or a zero
     * alpha; out receives the unit direction, optionally transformed.
     */
    private static int readDirection( BufferedImage image, Matrix4dExt transform, int x, int y, Vector3Ext out ) {
        if (image == null) {
            return -1;
        }
        int w = image.getWidth();
        int h = image.getHeight();
        // Wrapping x makes longitude cyclic, so column width reads column 0.
        x = x % w;
        // y should be okay
        int value = image.getRGB( x, y );
        int a = (value >> 24) & 0xFF;
        int r = (value >> 16) & 0xFF;
        int g = (value >> 8) & 0xFF;
        int b = (value) & 0xFF;

        int m = r / 100;
        int n = (r - 100 * m) / 10;
        int p = r - (100 * m) - (10 * n);

        int ulon = n * 256 + b;
        int ulat = p * 256 + g;
        int shade = a;

        if (shade == 0) return -1;

        double lon = (double)ulon * 2 * Math.PI / 2559;
        double lat = (double)ulat * Math.PI / 2559 - Math.PI / 2;

        Point22 point3d = new Point22( lon, lat );
        Point3dExt v = ArrayUtil.toCartesian( point3d );

        out.set( -v.x, v.z, v.y );
        if (transform != null) transform.transform( out );

        return shade;
    }

    // The vector points from the sphere center to the point, and its length is unit.
    // xyz can be a normal or the position of the sphere's 3d point
    public static void writeEncodedPixel(int x, int y, double fx, double fy, double fz, int shade, BufferedImage image ) {
        int value = encodeDirection(fx, fy, fz, shade);
        image.setRGB( x, y, value );
    }

    /**
     * Quantizes longitude into 15 bits and latitude into 14 bits and places them above the 3 shade
     * bits. Example: lon = pi gives ulon = 16384, which lands at bit 17. A value that lands
     * exactly on the step count, as with the full 2 pi, is clamped to the last step so it cannot
     * spill into the neighbouring field.
     */
    public static int encodeDirection(double fx, double fy, double fz, int shade) {

        Point22 pt2 = ArrayUtil.toSpherical(-fx,fz,fy);
        double lon=pt2.x,lat=pt2.y+Math.PI/2;
        int ulon=(int)(lon*LON_STEPS/(2*Math.PI));
        int ulat=(int)(lat*LAT_STEPS/Math.PI);
        if (ulon == LON_STEPS) ulon = LON_STEPS - 1;
        if (ulat == LAT_STEPS) ulat = LAT_STEPS - 1;

        // alpha = 0 means shade is unknown
        shade = Math.min( shade, SHADE_STEPS - 1 );

        return (ulon << (SHADE_BITS + LAT_BITS)) | (ulat << (SHADE_BITS)) | shade;
    }

    /**
     * Inverse of encodeDirection. It maps each step back to the lower edge of its angle bin and
     * undoes the axis swap. A zero shade field yields null, which marks an empty pixel.
     */
    public static Normal decodeDirection( int value ) {

        if ((value & SHADE_MASK) == 0) return null;

        int ulon = (value >> (SHADE_BITS + LAT_BITS)) & LON_MASK;
        int ulat = (value >> (SHADE_BITS)) & LAT_MASK;
        double lon = (double)ulon * 2 * Math.PI / LON_STEPS;
        double lat = (double)ulat * Math.PI / LAT_STEPS - Math.PI / 2;
        Point22 pt2 = new Point22(lon,lat);
        Point3dExt pt3 = ArrayUtil.toCartesian(pt2);
        return new Normal((float)-pt3.x,(float)pt3.z,(float)pt3.y);
    }

    /**
     * INT reader: returns the 1..7 shade and fills out with the decoded direction, or returns -1
     * when the image is missing or the pixel is empty.
     */
    private static int readEncodedDirection(BufferedImage image, Matrix4dExt transform, int x, int y, Vector3Ext out) {
        if (image == null) {
            return -1;
        }
        int w = image.getWidth();
        int h = image.getHeight();
        int value = image.getRGB( x % w, y );
        int shade = value & SHADE_MASK;
        if (shade == 0) return -1;

        Normal normal = decodeDirection( value );
        if (normal == null) return -1;
        out.set( normal );
        if (transform != null) transform.transform( out );
        return shade;
    }

    /**
     * Unlike the direction readers, x is not wrapped here; an out-of-range position is only logged
     * at debug level.
     */
    private static int readShade(BufferedImage image, int x, int y) {
        // Shade is not cyclic
        if (x < 0 || x >= image.getWidth() ||
            y < 0 || y >= image.getHeight()) {
            Logs.log.debug(STRINGS[11]);
        }
        int v = image.getRGB( x, y );
        int a = v >> 24 & 0xFF;
        return a;
    }


    /**
     * Returns only the three shade bits of an INT pixel.
     */
    private static int readSubSample(BufferedImage image, int x, int y) {
        // Shade is not cyclic
        if (x < 0 || x >= image.getWidth() ||
                y < 0 || y >= image.getHeight()) {
            Logs.log.debug(STRINGS[5]);
        }
        return image.getRGB( x, y ) & SHADE_MASK;
    }


    /**
     * Full-precision layout: each angle is stored in thousandths of a degree across 24 bits.
     * Example: lon = pi gives ulon = 180000, which splits into 2 * 65536 + 191 * 256 + 32. The
     * longitude pixel sits at (x, y) and the latitude pixel at (x, y + h2), so the image must be
     * twice as tall as the direction area.
     */
    public static void writeDoublePixel(int x, int y, double fx, double fy, double fz, int shade, BufferedImage image ) {
        int h2 = (int)(image.getHeight() * 0.5);

        Point22 pt2 = ArrayUtil.toSpherical(-fx,fz,fy);
        double lon=pt2.x,lat=pt2.y+Math.PI/2;

        // Angles in 1/1000 degrees
        int ulon=(int)(1000.0 * lon * 180.0 / Math.PI);
        int ulat=(int)(1000.0 * lat * 180.0 / Math.PI);

        // Split each axis into three channels such that the most significant part goes first
        int br = ulon / (CHANNEL_SCALE),
            bg = (ulon - br*CHANNEL_SCALE) / 256,
            bb = ulon - bg*256 - br*CHANNEL_SCALE;

        int lr = ulat / (CHANNEL_SCALE),
            lg = (ulat - lr*CHANNEL_SCALE) / 256,
            lb = ulat - lg*256 - lr*CHANNEL_SCALE;

        // The shade is stored inverted in the alpha of the longitude pixel, so a shade of 0
        // becomes a fully opaque 255. The latitude pixel always gets alpha 0xFF.
        shade = 255 - shade;

        image.setRGB( x , y, shade << 24 | (br) << 16 | (bg) << 8 | (bb) );
        image.setRGB( x , y + h2, 0xFF << 24 | (lr) << 16 | (lg) << 8 | (lb) );
    }

    /**
     * Reverses writeDoublePixel by reassembling both 24-bit values from the top and bottom halves.
     * It returns the un-inverted shade and treats 0 as empty.
     */
    public static int readDoubleDirection( BufferedImage image, Matrix4dExt transform, int x, int y, Vector3Ext out ) {
        if (image == null) {
            return -1;
        }
        int w = image.getWidth();
        int hh = (int)(image.getHeight() * 0.5);
        x = x % w;
        // y should be okay
        int v = image.getRGB( x, y );
        // Masking the whole difference brings it back to 0..255: with alpha 250, v >> 24 is -6, so
        // 255 + 6 = 261 and 261 & 0xFF = 5.
        int a = 255 - (v >> 24) & 0xFF;
        if (a == 0) return -1;

        int r = (v >> 16) & 0xFF;
        int g = (v >> 8) & 0xFF;
        int b = (v) & 0xFF;

        int v2 = image.getRGB( x, y + hh );
        int rr = (v2 >> 16) & 0xFF;
        int gg = (v2 >> 8) & 0xFF;
        int bb = (v2) & 0xFF;

        int ulon = (r * 256 * 256 + g * 256 + b);
        int ulat = (rr * 256 * 256 + gg * 256 + bb);
        double lon = (double)ulon * Math.PI / 180000.0;
        double lat = (double)ulat * Math.PI / 180000.0 - Math.PI / 2;

        Point22 point3d = new Point22( lon, lat );
        Point3dExt vector = ArrayUtil.toCartesian( point3d );

        out.set( -vector.x, vector.z, vector.y );
        if (transform != null) transform.transform( out );

        return a;
    }

    /**
     * Reads the inverted alpha of the longitude pixel; the range check covers only the top half of
     * the image, where longitude pixels live.
     */
    private static int readDoubleShade(BufferedImage image, int x, int y) {
        // Shade is not cyclic
        if (x < 0 || x >= image.getWidth() ||
                y < 0 || y >= (int)(0.5 * image.getHeight())) {
            Logs.log.debug(STRINGS[5]);
        }
        int v = image.getRGB( x, y );
        int a = 255 - (v >> 24) & 0xFF;
        return a;
    }

    /**
     * MEDIUM reads raw alpha, INT reads the low three bits, and every other mode reads the
     * inverted full-precision alpha.
     */
    public static int readShadeByQuality( BufferedImage image, int x, int y, RenderMode quality ) {
        switch (quality) {
            case MEDIUM: return readShade( image, x, y );
            case INT: return readSubSample( image, x, y );
            default: return readDoubleShade( image, x, y );
        }
    }

    public static int readDirectionByQuality(BufferedImage image, Matrix4dExt transform, int x, int y, Vector3Ext out, RenderMode quality) {
        switch (quality) {
            case MEDIUM: return readDirection( image, transform, x, y, out );
            case INT: return readEncodedDirection( image, transform, x, y, out );
            default: return readDoubleDirection( image, transform, x, y, out );
        }
    }



    /**
     * For each output pixel it fits a plane to grid points near the matching grid cell and writes
     * the oriented normal, with a shade of round(log10(1 / error)). Fits with error above
     * maxPlaneError are left empty. Returns null for a null grid.
     */
    public static BufferedImage renderSphere(
            @Nullable2 Grid inputGrid,
            int width,
            double maxPlaneError,
            double minCircleArea,
            int maxRadius,
            boolean debug,
            RenderMode quality ) {

        if (inputGrid == null) {
            return null;
        }

        int width2 = width / 2;
        BufferedImage image = null;

        switch (quality) {
            case MEDIUM:
            // MEDIUM and INT need one pixel per direction, so the image is width x width/2. Every
            // other mode needs room for the latitude half, so the image is square.
            case INT: image = new BufferedImage(width,width2,BufferedImage.TYPE_INT_ARGB); break;

            default: image = new BufferedImage(width,width,BufferedImage.TYPE_INT_ARGB);
        }

        int INPUT_WIDTH = inputGrid.getWidth();
        int INPUT_HEIGHT = inputGrid.getHeight();

        // Maps an output column or row to a grid cell; with the same factor on both axes the grid
        // is assumed to have the same 2:1 shape.
        double dirRatio = (double)INPUT_WIDTH / (double)width;
        double threshold = 0.1;

        double dw = (double)INPUT_WIDTH / 1024;
        // The window radius is given for a 1024-wide grid and scales with the actual grid width.
        // Example: maxRadius 3 on a 2048-wide grid gives radius 6, a 13 x 13 window, and 0.15 *
        // 169 gives a minimum of 25 vectors.
        int scanRadius = (int)(maxRadius * dw);

        List<Vector3Ext> vectors = new ArrayList<>();

        double[] tmpNormal = new double[3];
        double[] tmpCenter = new double[3];
        Normal normal = new Normal();
        double halfHeight = Math.PI / INPUT_HEIGHT;

        int minNeighbours = (int)(minCircleArea * (2 * scanRadius + 1) * (2 * scanRadius + 1));
        // At least three vectors are required whatever the area fraction gives.
        if (minNeighbours < 3) minNeighbours = 3;

        int sdwa[] = new int[] { 0, -1, 1 };
        int sgxa[] = new int[] { 0, -1, 1 };

        Normal center = new Normal();
        Point3dExt pt3 = new Point3dExt(), pt4 = new Point3dExt();

        for (int x = 0; x < width; x++) {

            if (debug) {
                if (x % 100 == 0) {
                    Logs.log.debug(STRINGS[2] + x);
                }
            }

            // Clamp column
            int gx = (int)(x * dirRatio);
            if (gx >= INPUT_WIDTH) gx = INPUT_WIDTH - 1;

            for (int y = 0; y < width2; y++) {

                // Clamp row
                int gy = (int)(y * dirRatio);
                if (gy >= INPUT_HEIGHT) gy = INPUT_HEIGHT - 1;

                // Skip northern and southern rows whose scan window leaves the grid
                if (gy - scanRadius >= 0 && gy + scanRadius < INPUT_HEIGHT) {

                    vectors.clear();
                    // A zero from readPoint means the centre cell has no sample, so no vectors are
                    // collected and the pixel stays empty.
                    double rangle0 = inputGrid.readPoint(INPUT_WIDTH, INPUT_HEIGHT, gx, gy, pt3);
                    if (rangle0 != 0) {
                        // Only neighbours whose value differs from the centre by less than
                        // threshold are collected.
                        vectors = inputGrid.collectVectors(INPUT_WIDTH, INPUT_HEIGHT, gx, gy, scanRadius, scanRadius, rangle0, threshold);
                    }

                    // If the valid cross product pairs is large enough (above some threashold depending on scan size)
                    if (vectors.size() >= minNeighbours) {

                        PlaneFit fit = PlaneFit.fitFromPoints(vectors, minNeighbours,true);

                        // Skip rendering the point if there was a bad fit error
                        if (fit.error > maxPlaneError) continue;

                        // Accepted errors never exceed maxPlaneError, so with 0.001 the shade is
                        // at least 3. An error of 0.0004 gives log10(2500) = 3.4, which rounds to
                        // 3.
                        int a = (int)(double)Math.round(Math.log10(1 / fit.error));
                        if (a > 0xFF) a = 0xFF;

                        normal.set(fit.normal);

                        EquirectProjection.setCameraView(gx, gy, INPUT_WIDTH, INPUT_HEIGHT, center);
                        double pdot = VectorMath.dot((Tuple3) normal, (Tuple3) center);
                        // After this flip the normal's dot product with the cell's view direction
                        // is never positive.
                        if (pdot > 0) normal.negate(); // Flip the normal if it's pointing in the wrong direction

                        double fx = normal.x, fy = normal.y, fz = normal.z;
                        switch (quality) {
                            case MEDIUM:
                                writePixel( x, y, fx, fy, fz, a, image );
                                break;
                            case INT:
                                writeEncodedPixel( x, y, fx, fy, fz, a, image );
                                break;
                            default:
                                writeDoublePixel( x, y, normal.x, normal.y, normal.z, a, image );
                        }
                    }
                }
            }
        }

        return image;
    }

    /**
     * Returns null for a null grid. Direction pixels are read from inputImage in the given mode. A
     * pixel is refitted only when its neighbours' directions diverge and the fit is good, and only
     * refitted pixels can appear in the output. Output size follows the input width and mode, as
     * in renderSphere.
     */
    public static BufferedImage refineImage(
            @Nullable2 Grid inputGrid,
            BufferedImage inputImage,
            boolean debug,
            RenderMode quality,
            int scanRadius,
            double maxScanAngle,
            double maxInDifference,
            double maxPlaneError,
            double inScanAreaThreshold,
            boolean filterOutliers,
            int filterRadius,
            double minFilterArea,
            double maxFilterAngle) {

        if (inputGrid == null) {
            return null;
        }

        int INPUT_WIDTH = inputGrid.getWidth();
        int INPUT_HEIGHT = inputGrid.getHeight();

        int width = inputImage.getWidth();
        // In the full-precision layout the input is square and only its top half holds longitude
        // pixels, so halving the width still gives the direction area.
        int width2 = (int)(0.5 * width);
        int size = width * width2;

        // Per output pixel: fitted direction, fit error and whether it gets drawn
        Vector3Ext[] directions = new Vector3Ext[size];
        double[] fitErrors = new double[size];
        boolean[] isValid = new boolean[size];
        for (int i = 0; i < size; i++) {
            directions[i] = null;
            fitErrors[i] = Double.POSITIVE_INFINITY;
            isValid[i] = false;
        }

        double ratio = (double)INPUT_WIDTH / (double)width;
        double halfHeight = Math.PI / INPUT_HEIGHT;

        int sdwa[] = new int[] { 0, -1, 1 };
        int sgxa[] = new int[] { 0, -1, 1 };

        double squaredThreshold = 0.010000000000000002;
        double threshold = 0.1;
        double maxConfidence = Math.cos(maxScanAngle);
        Math.cos(maxInDifference);

        // Example: scanRadius 9 with 0.1 gives 0.1 * 19 * 19 = 36 directions required.
        int MIN_DIR_COUNT = (int)(inScanAreaThreshold * (2 * scanRadius + 1) * (2 * scanRadius + 1));
        if (MIN_DIR_COUNT < 3) MIN_DIR_COUNT = 3;

        Vector3Ext needle = new Vector3Ext();
        List<Point3dExt> points = new ArrayList<>();
        List<Vector3Ext> vectors = new ArrayList<>();
        Normal center = new Normal();
        PlaneFit fit = new PlaneFit();
        int mindirc = 10;
        Point3dExt pt1 = new Point3dExt(), pt2 = new Point3dExt();

        for (int x = 0; x < width; x++) {

            if (debug) {
                if (x % 100 == 0) {
                    Logs.log.debug(STRINGS[13] + x);
                }
            }

            int gx = (int)(x * ratio);
            if (gx >= INPUT_WIDTH) gx = INPUT_WIDTH - 1;

            for (int y = 0; y < width2; y++) {

                int gy = (int)(y * ratio);
                if (gy >= INPUT_HEIGHT) gy = INPUT_HEIGHT - 1;

                // Skip rows whose scan window leaves the image
                if (y - scanRadius >= 0 && y + scanRadius < width2) {

                    points.clear();
                    vectors.clear();
                    double rangle0 = inputGrid.readPoint(INPUT_WIDTH, INPUT_HEIGHT, gx, gy, pt2);
                    if (rangle0 != 0) {
                        // Collect the directions of neighbours at a similar depth
                        for (int rx = -scanRadius; rx <= scanRadius; rx++) {
                            int sx = x + rx;
                            // Columns wrap around because longitude is cyclic, in both the image
                            // and the grid. Rows need no wrap, because the window was already kept
                            // inside the image.
                            if (sx < 0) sx += width;
                            if (sx >= width) sx -= width;
                            int sgx = gx + (int)(ratio * rx);
                            if (sgx < 0) sgx += INPUT_WIDTH;
                            if (sgx >= INPUT_WIDTH) sgx -= INPUT_WIDTH;

                            for (int ry = -scanRadius; ry <= scanRadius; ry++) {
                                int sy = y + ry;
                                int sgy = gy + (int)(ratio * ry);
                                if (sgy >= INPUT_HEIGHT) sgy = INPUT_HEIGHT - 1;

                                double ranglex = inputGrid.getDepth( sgx, sgy );
                                // A neighbour counts only if it has a sample within threshold of
                                // the centre value and a stored, non-empty direction.
                                if (ranglex != 0 && Math.abs(ranglex - rangle0) < threshold
                                        && readDirectionByQuality(inputImage, null, sx, sy, needle, quality) != -1) {
                                    needle.normalize();
                                    vectors.add(new Vector3Ext(needle));
                                    // Each direction is added together with its opposite, so the
                                    // point set is symmetric about the origin and the fitted plane
                                    // does not depend on which way the stored normals face.
                                    points.add(new Point3dExt(needle.x, needle.y, needle.z));
                                    points.add(new Point3dExt(-needle.x, -needle.y, -needle.z));
                                }
                            }
                        }
                    }

                    if (vectors.size() >= MIN_DIR_COUNT) {
                        boolean aligned = true;
                        Vector3Ext mean = VectorStats.average(vectors);
                        for (Vector3Ext vector : vectors) {
                            // One direction further than maxScanAngle from the mean, in either
                            // orientation, marks the neighbourhood as diverging.
                            if (Math.abs(VectorMath.dot((Tuple3) vector, (Tuple3) mean)) < maxConfidence) {
                                aligned = false;
                                break;
                            }
                        }

                        // Only neighbourhoods with diverging directions are refitted
                        if (!aligned) {
                            double[] tmpNormal = new double[3];
                            double error = PlaneFitter.planeFitError(points, null, null, tmpNormal, new double[3]);
                            if (error < maxPlaneError) {
                                needle.set((float)tmpNormal[0], (float)tmpNormal[1], (float)tmpNormal[2]);
                                // Orientation uses the output pixel's view direction, so the
                                // refitted normal ends up with a non-positive dot product against
                                // it.
                                EquirectProjection.setCameraView(x, y, width, width2, center);
                                if (VectorMath.dot(needle.x, needle.y, needle.z, center.x, center.y, center.z) > 0) {
                                    needle.negate();
                                }
                                directions[y * width + x] = new Vector3Ext(needle);
                                fitErrors[y * width + x] = error;
                                isValid[y * width + x] = true;
                            }
                        }
                    }
                }
            }
        }

        if (filterOutliers) {
            // Example: filterRadius 9 with 0.05 gives 0.05 * 19, truncated to 0, so the floor of 3
            // applies.
            int minNeighbours = (int)(minFilterArea * (2 * filterRadius + 1));
            if (minNeighbours < 3) minNeighbours = 3;
            double minFilterConfidence = Math.cos(maxFilterAngle);
            List<Vector3Ext> neighbours = new ArrayList<>();

            // Drop directions that have too few neighbours or disagree with most of them
            for (int x = 0; x < width; x++) {
                // Rows within filterRadius of the top or bottom are skipped and keep the validity
                // the refit gave them.
                for (int y = filterRadius; y < width2 - filterRadius; y++) {
                    Vector3Ext direction = directions[y * width + x];
                    if (direction == null) {
                        continue;
                    }
                    neighbours.clear();
                    for (int rx = -filterRadius; rx <= filterRadius; rx++) {
                        int sx = x + rx;
                        if (sx < 0) sx += width;
                        if (sx >= width) sx -= width;
                        for (int ry = -filterRadius; ry <= filterRadius; ry++) {
                            int sy = y + ry;
                            // Neighbours come from directions, not isValid, so dropping one pixel
                            // never changes the outcome for another and scan order does not
                            // matter.
                            if ((rx != 0 || ry != 0) && directions[sy * width + sx] != null) {
                                neighbours.add(directions[sy * width + sx]);
                            }
                        }
                    }

                    if (neighbours.size() < minNeighbours) {
                        isValid[y * width + x] = false;
                        continue;
                    }

                    int outliers = 0;
                    for (Vector3Ext neighbour : neighbours) {
                        if (Math.abs(VectorMath.dot((Tuple3) direction, (Tuple3) neighbour)) < minFilterConfidence) {
                            outliers++;
                        }
                    }
                    // More than half must disagree: 6 outliers among 10 neighbours drop the pixel,
                    // 5 keep it.
                    isValid[y * width + x] = !(outliers > 0.5 * neighbours.size());
                }
            }
        }

        BufferedImage image = null;

        switch (quality) {
            case MEDIUM:
            case INT: image = new BufferedImage(width,width2,BufferedImage.TYPE_INT_ARGB); break;

            default: image = new BufferedImage(width,width,BufferedImage.TYPE_INT_ARGB);
        }

        for (int x = 0; x < width; x++) {
            for (int y = 0; y < width2; y++) {
                if (!isValid[y * width + x]) {
                    continue;
                }

                // Fit errors here are below maxPlaneError; with 0.01 the shade is at least 2. An
                // error of 0.004 gives log10(250) = 2.4, which rounds to 2.
                int a = (int)(double)Math.round(Math.log10(1 / fitErrors[y * width + x]));
                if (a > 0xFF) a = 0xFF;

                // Pixels that were never refitted stay transparent, which every reader treats as
                // empty.
                needle.set(directions[y * width + x]);
                switch (quality) {
                    case MEDIUM:
                        writePixel( x, y, needle.x, needle.y, needle.z, a, image );
                        break;
                    case INT:
                        writeEncodedPixel( x, y, needle.x, needle.y, needle.z, a, image );
                        break;
                    default:
                        writeDoublePixel( x, y, needle.x, needle.y, needle.z, a, image );
                }
            }
        }

        return image;
    }
}
