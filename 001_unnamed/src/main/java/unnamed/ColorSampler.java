/*
 * Packs a version number and a sub-pixel offset into one ARGB int, and unpacks it again. A version
 * is scaled by 1000 and split into major, minor and patch parts in base 256. The red byte holds
 * major as its hundreds digit and the tenths of the x and y offsets as its tens and ones digits;
 * green holds minor, blue holds patch, and alpha holds a code from the mode and format.
 * Constructors and static helpers first set version, format and size, then sampleInto turns a real
 * coordinate into a pixel plus an offset, packs it, and can write it into an image. setArgb and
 * toScalar run the decode path.
 */
package unnamed;

import app.graphics.FilterMode;
import app.graphics.FilterStrategy;
import app.graphics.Grid;
import app.graphics.ImageEncoder;

import annotations.NonNull;

import geometry.Point3fExt;

import java.awt.image.BufferedImage;

public class ColorSampler {

    /**
     * Version parts, either from setVersion or decoded from a pixel: major is the count of 65536s,
     * minor the count of 256s left over, and patch the remainder.
     */
    private int major;
    private int minor;
    private int patch;

    /**
     * Target size, where -1 means no size has been set yet; sampleInto returns 0 while width is
     * below 1.
     */
    private int width = -1;
    private int height = -1;
    /**
     * Last ARGB word that was packed or decoded.
     */
    private int value = 0;

    /**
     * Sub-pixel offsets; only their tenths survive packing, so 0.37 is stored as the digit 3.
     */
    private double offsetX = 0;
    private double offsetY = 0;
    /**
     * Version rebuilt from a decoded pixel; in setArgb a value of zero switches the mode to
     * NOPOINT.
     */
    private double threshold = 0;

    private FilterStrategy format;
    private FilterMode mode;

    public int getMajor() {
        return major;
    }

    public int getMinor() {
        return minor;
    }

    public int getPatch() {
        return patch;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getValue() {
        return value;
    }

    public double getOffsetX() {
        return offsetX;
    }

    public double getOffsetY() {
        return offsetY;
    }

    public double getThreshold() {
        return threshold;
    }

    public FilterStrategy getFormat() {
        return format;
    }

    public FilterMode getMode() {
        return mode;
    }

    public void setMode(FilterMode mode) {
        this.mode = mode;
    }

    /**
     * Place values of major and minor inside the scaled version: 65536 spans two bytes and 256
     * spans one.
     */
    private static final int TWO_BYTE_RANGE = 65536;
    private static final int BYTE_RANGE = 256;
    
    ColorSampler(FilterStrategy format) {
        this.format = format;
    }

    public ColorSampler(FilterStrategy format, double version) {

        setVersion(format, version);
    }

    public ColorSampler(FilterStrategy format, double version, int width, int height) {

        setVersionSize(format, version, width, height);
    }

    public ColorSampler(FilterStrategy format, int i, int width, int height) {

        setArgb(format, i, width, height);
    }

    /**
     * Reads the pixel at column i, row i1 and decodes it, taking the size from the image.
     */
    public ColorSampler(FilterStrategy format, BufferedImage image, int i, int i1) {
        this(format, image.getRGB(i, i1), image.getWidth(), image.getHeight());
    }

    /**
     * Sets version and size, then packs the point without writing to any image.
     */
    public ColorSampler(double version, double p1X, double p1Y, int width, int height, FilterStrategy format, FilterMode mode) {

        sampleAtScaled(version, width, height, p1X, p1Y, format, mode);
    }
    
    // Splits the scaled version into major, minor and patch bytes.
    public void setVersion(FilterStrategy format, double version) {
        String[] thisStrings = PickResult2.getSharedStrings();

        this.format = format;
        
        // Example: version 1.5 gives 1500, so major is 0, minor is 1500 / 256 = 5 and patch is
        // 1500 - 1280 = 220. The cast truncates, so digits past the third decimal are dropped.
        int 
            versionValue = (int) (1000 * version);

        

        {
            String[] newStringz = thisStrings;
            
            major = versionValue / TWO_BYTE_RANGE;

            // A major above 1 does not fit, because the red byte holds major times 100 plus two
            // digits; sampleInto rejects such a sampler.
            if (major > 1) {

                minor = 0;
                patch = 0;
                
                if (newStringz != null) {

                    return;
                }
            }

            minor = (versionValue - (TWO_BYTE_RANGE * major)) / BYTE_RANGE;
            patch = versionValue - (TWO_BYTE_RANGE * major) - (BYTE_RANGE * minor);
        }
    }
    
    public void setVersionSize(FilterStrategy format, double version, int p1Width, int p1Height) {

        setVersion(format, version);

        width = p1Width;
        height = p1Height;
    }

    /**
     * Returns the packed word, or 0 when the size or the version is out of range.
     */
    public int sampleAtScaled(double version, int width, int height, double x, double y, FilterStrategy format, FilterMode mode) {

        setVersionSize(format, version, width, height);

        return sampleWith(x, y, format, mode);
    }

    public void setArgb(FilterStrategy format, int i, int width, int height) {
        String[] thisStrings = PickResult2.getSharedStrings();

        this.format = format;

        {
            String[] newStringz = thisStrings;

            int 
                
                versionChannel = 0
                ;

            switch (format) {
                
                default:


                    value = i;

                    // Mode chosen by Grid for this pixel and format; the threshold check below may
                    // still override it.
                    mode = Grid.modeFor(i, format);

                    versionChannel = ColorConverter.getChannel(i, ColorChannel.RED);


                    patch = ColorConverter.getChannel(i, ColorChannel.BLUE);
                    minor = ColorConverter.getChannel(i, ColorChannel.GREEN);

                    // Splits the red byte into decimal digits: red 138 gives major 1, x tenth 3
                    // and y tenth 8, so the offsets become 0.3 and 0.8.
                    major = versionChannel / 100;
                    int offsetXChannel = (versionChannel - (100 * major)) / 10;
                    int offsetYChannel = versionChannel - (100 * major) - (10 * offsetXChannel);

                    offsetX = offsetXChannel / 10.0;
                    offsetY = offsetYChannel / 10.0;

                    // Reverses setVersion: major 0, minor 5 and patch 220 give (1280 + 220) / 1000
                    // = 1.5.
                    threshold = ((major * TWO_BYTE_RANGE) + (minor * BYTE_RANGE) + patch) / 1000.0;

                    // A zero version marks a pixel that holds no point.
                    if (threshold == 0) {

                        mode = FilterMode.NOPOINT;
                    }

                    this.width = width;
                    this.height = height;

                    if (Diagnostics.getStatus() == null) {


                        PickResult2.setSharedStrings(new String[4]);
                    }

                    

                    return;


            }


        }
    }


    public static int sampleImage(BufferedImage image, double version, double x, double y) {

        if (image == null) {

            return 0;
        }

        // Packs with the default encoder format and STANDARD mode; a null image yields 0 rather
        // than an exception.
        return sampleImageFormat(image, version, x, y, ImageEncoder.defaultVersion, FilterMode.STANDARD);
    }

    public static int sampleImageMode(BufferedImage image, double version, double x, double y, FilterMode mode) {

        if (image == null) {

            return 0;
        }

        return sampleImageFormat(image, version, x, y, ImageEncoder.defaultVersion, mode);
    }


    /**
     * Builds a sampler sized to the image, packs the point and writes it into the pixel it falls
     * in; a point outside the image leaves the image unchanged and returns 0.
     */
    public static int sampleImageFormat(@NonNull BufferedImage image, double version, double x, double y, FilterStrategy format, FilterMode mode) {


        
            return new ColorSampler(format, version,image.getWidth(), image.getHeight()).sampleInto(image, x, y, format, mode);
            

    }

    /**
     * The format argument only sets the sampler's stored format; packing itself uses the default
     * encoder format and STANDARD mode.
     */
    public static int sampleImageSize(FilterStrategy format, double version, double x, double y, int width, int height) {

        return new ColorSampler(format, version, width, height).sampleWith(x, y, ImageEncoder.defaultVersion, FilterMode.STANDARD);
    }




    public static int sampleImageAt(double version, double x, double y, int width, int height, FilterStrategy format, FilterMode mode) {


        
            return new ColorSampler(format, version, width, height).sampleWith(x, y, format, mode);
            

    }


    /**
     * The two arguments are treated as offsets, not as a size, and are packed with the default
     * format and STANDARD mode.
     */
    public int sampleAt(double p1Width, double p1Height) {

        return packArgb(p1Width, p1Height, ImageEncoder.defaultVersion, FilterMode.STANDARD);
    }
    
    public int packArgb(double p1Width, double p1Height, FilterStrategy format, FilterMode mode) {


        offsetX = p1Width;
        offsetY = p1Height;

        // Truncates each offset to its tenths. Offsets from 0 up to, but not including, 1 keep
        // each digit within 0..9, so red stays at major*100 plus two digits.
        int offsetXByte = (int)(10 * offsetX);
        int offsetYByte = (int)(10 * offsetY);

        int versionByte = (major * 100) + (offsetXByte * 10) + offsetYByte;


        // Alpha takes the mode's code for this format. With major 0, offsets 0.37 and 0.82, minor
        // 5 and patch 220, the bytes are red 38, green 5 and blue 220.
        value = (mode.ordinalFor(format) << 24) | (versionByte<<16) | (minor << 8) | patch;
        
        return value;
    }
    
    private int sampleInto(BufferedImage image, double x, double y, FilterStrategy format, FilterMode mode) {

        // No size has been set, so there is no pixel grid to place the point in.
        if (width < 1) {

            return 0;
        }

        // Cleared first so that a point out of bounds returns 0.
        value = 0;

        if (mode == null) {

            mode = FilterMode.STANDARD;
        }

        if (major > 1) {

            return 0;
        }

        // The integer part picks the pixel and the fraction becomes the offset: x of 3.25 gives
        // column 3 and offset 0.25, which is packed as tenth 2.
        int versionValue = (int)x;
        int versionValue1 = (int)y;

        double pX = x - versionValue;
        double pY = y - versionValue1;

        // Only points inside the width-by-height grid are packed.
        if (versionValue1 >= 0 && versionValue1 < height && 0 <= versionValue && versionValue < width) {

            value = packArgb(pX, pY, format, mode);


            // sampleWith passes null, so it only computes the word; drawSample and
            // sampleImageFormat also write it.
            if (image != null) {

                image.setRGB(versionValue, versionValue1, value);
            }
        }

        
        {
            return value;
        }
    }
    
    public int sampleWith(double x, double y, FilterStrategy format, FilterMode mode) {

        return sampleInto(null, x, y, format, mode);
    }

    public void drawSample(BufferedImage image, double x, double y, FilterStrategy format, FilterMode mode) {
        sampleInto(image, x, y, format, mode);
    }


    /**
     * Decodes only the version from a pixel, ignoring the offset digits in red; it uses the same
     * sum as threshold in setArgb.
     */
    public static float toScalar(int i, FilterStrategy format) {

        int versionChannel = ColorConverter.getChannel(i, ColorChannel.RED);
        int versionChannel1 = ColorConverter.getChannel(i, ColorChannel.GREEN);
        int versionChannel2 = ColorConverter.getChannel(i, ColorChannel.BLUE);

        switch (format) {
            default:


                int major = versionChannel / 100;

                
                return ((major * TWO_BYTE_RANGE) + (versionChannel1 * BYTE_RANGE) + versionChannel2) / 1000f;



        }

    }
    
    /**
     * Treats x as an azimuth and y as an elevation, both in radians. x 0 and y 0 give (1, 0, 0),
     * and y of pi/2 gives (0, 0, 1) up to rounding.
     */
    public static Point3fExt unitVector(float x, float y) {

        float cosX = (float) Math.cos(x);
        float cosY = (float) Math.cos(y);
        float sinX = (float) Math.sin(x);
        float sinY = (float) Math.sin(y);

        return new Point3fExt(cosX * cosY, sinX * cosY, sinY);
    }
}
