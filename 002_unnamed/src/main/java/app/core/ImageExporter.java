/*
 * Static helpers that turn sampled vectors into images and check the results. exportTiles builds a
 * buffer of width × width/2, has a Grid sample each vector into it, writes the result as PNG, logs
 * the elapsed time and hands the grid to writePyramid. writePyramid writes a 2048- or 4096-pixel
 * level and then one at half that size. compareImages measures the mean relative difference
 * between two grids after bringing them to one width. Several methods read Config.isEnabled, and
 * every log text comes from the messages table built in the static block.
 */
package app.core;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Calendar;
import java.util.List;

import annotations.Nullable2;
import geometry.IntPoint;
import geometry.Point22;
import geometry.Point4Ext;
import unnamed.BackgroundTask;
import unnamed.ColorEncoder;
import unnamed.ImageFormat;
import unnamed.ImageUtil;
import unnamed.Log;
import unnamed.NormalSampler;
import unnamed.TimeUtil;

public class ImageExporter {

    protected ImageExporter() {
        super();
    }

    // pixel counts for the angular extent at the given row, clamped to the limits
    public static IntPoint computeSize(final int width, final int height, final int nx, final int ny, final double radius, final double DPI, final int sizeLowerLimit, final int sizeUpperLimit) {

        // height acts as the row: the cosine scales the row's circumference. With radius 1, DPI 1,
        // nx 360, ny 180 and height 90, cos(0) = 1, so θ = 2π and sizeX = (int)(180 / 6.283) = 28;
        // φ = π gives sizeY = 28.
        final double θ = 2 * Math.PI * (Math.cos(Math.PI * (ny / 2.0 - height) / ny) * radius) / DPI;
        final double φ = Math.PI * radius / DPI;

        int sizeX = (int) (0.5 * nx / θ);
        int sizeY = (int) (0.5 * ny / φ);

        if (sizeX > sizeUpperLimit) {
            sizeX = sizeUpperLimit;
        }
        if (sizeY > sizeUpperLimit) {
            sizeY = sizeUpperLimit;
        }

        // The lower limit is applied after the upper one, so if sizeLowerLimit exceeds
        // sizeUpperLimit the lower limit wins, e.g. lower 64 and upper 32 give 64.
        if (sizeX < sizeLowerLimit) {
            sizeX = sizeLowerLimit;
        }
        if (sizeY < sizeLowerLimit) {
            sizeY = sizeLowerLimit;
        }

        return new IntPoint(sizeX, sizeY);
    }

    public static Point22 computeSpacing(final int width, final int height, final int nx, final int ny, final double radius) {

        // Same geometry as computeSize without the DPI division, divided per cell to give the
        // spacing along each axis.
        final double θ = 2 * Math.PI * (Math.cos(Math.PI * (ny / 2.0 - height) / ny) * radius);
        final double φ = Math.PI * radius;

        return new Point22(θ / nx, φ / ny);
    }

    public static int sampleValue(final float v, final ColorScale scale, final Sampler sampler) {
        final ColorEncoder pe = new ColorEncoder(scale, v);

        // A major value above 1 gives 0 instead of a sample.
        if (pe.getMajor() > 1) {
            return 0;
        }

        // Samples at the cell centre (0.5, 0.5).
        return pe.compute(0.5, 0.5, scale, sampler);
    }

    public static int computeLevel(final float x, final float y, final float z, final int width, final int height,
            final ColorScale scale) {

        // the sample value is the magnitude
        final double value = Math.sqrt(x * x + y * y + z * z);

        // Projects the direction onto the image plane so that the magnitude is sampled at the
        // matching pixel.
        final Point22 xyt = NormalSampler.spherePointToPlane(x, y, z, width, height);

        return ColorEncoder.sampleAt(scale, value, xyt.x, xyt.y, width, height);
    }

    public static void exportTiles(final BackgroundTask task, final float resScale, final List<Point4Ext> vectors,
            final String filename, final String suffix, final int width, final boolean doPrintLegend,
            final ColorScale scale, final Sampler sampler) {

        final boolean rotate = Config.isEnabled();

        // Start counting the real (wall clock) time
        final long t = Calendar.getInstance().getTimeInMillis();

        // The image is twice as wide as it is tall; odd widths round down, e.g. 1001 gives 500.
        final int height = width / 2;

        // construct the image buffer
        final BufferedImage buffer;
        // An alpha buffer is used only when the scale has alpha and the config flag is on.
        if (scale.hasAlpha() && rotate) {
            buffer = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        } else {
            buffer = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        }

        // create the output grid
        final Grid grid = Grid.create(buffer, scale);

        // Returns before anything is written if no grid could be built.
        if (grid == null) {
            Log.logger.error(messages[10]);
            return;
        }

        for (final Point4Ext v : vectors) {
            grid.sample(v.x, v.y, v.z, sampler);
        }

        Path path;
        // A name with the checked ending has a trailing part removed before the tag and PNG
        // extension are added; other names keep their full text.
        if (filename.endsWith(messages[5])) {
            final String newFilename = filename.substring(0, filename.length() - messages[13].length());
            path = Paths.get(newFilename + messages[3] + ImageFormat.PNG.getExtension());
        } else {
            path = Paths.get(filename + messages[3] + ImageFormat.PNG.getExtension());
        }

        ImageUtil.write(buffer, path.toFile(), ImageFormat.PNG);

        // log the elapsed time
        TimeUtil.logElapsed(messages[6], t);

        // Called after the elapsed time is logged, so the logged time does not include the smaller
        // levels.
        writePyramid(grid, path);

    }

    public static void writePyramid(@Nullable2 Grid grid, Path path) {

        final boolean rotate = Config.isEnabled();

        if (grid==null) {
            Log.logger.error(messages[0]);
            return;
        }

        // Only a warning: a grid of 2048 pixels or narrower is still resized and written.
        if (grid.getWidth()<=2048) {
            Log.logger.warn(messages[4]+path+messages[9]+grid.getWidth());
        }

        // A grid wider than 5000 pixels gets a 4096 level when the config flag is on; every other
        // case uses 2048. For example, width 8192 with the flag on gives levels of 4096 and 2048.
        final int size = (grid.getWidth() > 5000) ? (rotate ? 4096 : 2048) : 2048;

        final Path path2k = Paths.get(path.toString().replace(messages[1], messages[12]));

        final Grid grid2k = Grid.resize(grid, size, false);

        ImageUtil.write(grid2k.getImage(), path2k.toFile(), ImageFormat.PNG);

        // next level
        final int size2 = size / 2;

        // The second level is resized from the first level, not from the full grid.
        final Path path1k = Paths.get(path2k.toString().replace(messages[15], messages[14]));

        final Grid grid1k = Grid.resize(grid2k, size2, false);

        ImageUtil.write(grid1k.getImage(), path1k.toFile(), ImageFormat.PNG);

    }

    // mean relative difference of two grids; the per-pixel differences are also rendered into an image
    public static double compareImages(Grid grid1, Grid grid2) {

        final boolean rotate = Config.isEnabled();

        // Only widths are compared; the wider grid is shrunk to the narrower width.
        if (grid1.getWidth() != grid2.getWidth()) {
            Log.logger.warn(messages[2]);

            if (grid1.getWidth() > grid2.getWidth()) {
                grid1 = Grid.resize(grid1, grid2.getWidth(), true);
            }

            if (grid2.getWidth() > grid1.getWidth()) {
                grid2 = Grid.resize(grid2, grid1.getWidth(), true);
            }
        }

        final float[][] diffMatrix = new float[grid1.getWidth()][grid1.getHeight()];

        Log.logger.debug(String.format(messages[11], grid1.getWidth(), grid1.getHeight()));

        // compute the error

        float sum = 0;
        int count = 0;

        float max = 1e-10F;

        for (int x = 0; x < grid1.getWidth(); x++) {
            for (int y = 0; y < grid1.getHeight(); y++) {

                final double v1 = grid1.getValue(x, y);
                final double v2 = grid2.getValue(x, y);

                // Pixels where the first grid is zero are skipped so that nothing is divided by
                // zero; with the config flag on, pixels where the second grid is zero are skipped
                // as well. For example, v1 = 4 and v2 = 3 give 0.25.
                if (v1 != 0) {
                    if ((v2 != 0) || !rotate) {

                        final float v = (float) (Math.abs(v1 - v2) / v1);

                        sum += v;

                        max = Math.max(max, v);

                        diffMatrix[x][y] = v;

                        count++;
                    }
                }
            }
        }

        // With no counted pixels no mean exists, so 0.0 is returned after the error is logged.
        if (count == 0) {
            Log.logger.error(messages[8]);
            return 0.0;
        }

        final double average = sum / count;

        // Logs the mean as a percentage together with the share of pixels that were counted.
        Log.logger.debug(String.format(messages[7], 100 * average, (100f * count / grid1.getWidth() / grid1.getHeight())));

        final float avg = (float) average;

        final BufferedImage diff = new BufferedImage(grid1.getWidth(), grid1.getHeight(), BufferedImage.TYPE_3BYTE_BGR);

        for (int x = 0; x < grid1.getWidth(); x++) {
            for (int y = 0; y < grid1.getHeight(); y++) {

                // Each difference is scaled by the mean, so 1.0 marks an average pixel; 0.5
                // against a mean of 0.25 gives 2. Skipped pixels stay 0.
                final float v = diffMatrix[x][y] / avg;

                final Color mapColor = ImageUtil.toColor(v);

                diff.setRGB(x, y, mapColor.getRGB());

            }
        }

        return average;
    }

    private static final String[] messages;

    static {
        // The table holds 16 entries from two packed blocks: the first block has a first part of 8
        // chars and key 9, and the second continues at the returned count with a first part of 7
        // chars and key 64.
        final String[] decoded = new String[16];
        final int count = unpack("", 8, 9, decoded, 0);
        unpack("", 7, 64, decoded, count);
        messages = decoded;
    }

    // splits a packed block into parts, each preceded by its length, and decodes them
    private static int unpack(final String packed, int length, final int key, final String[] out, int count) {
        int pos = -1;
        do {
            pos++;
            // The key of each block is combined with the repeating mask, as in decode.
            out[count++] = decode(packed.substring(pos, pos + length), key);
            pos += length;
            if (pos < packed.length()) {
                length = packed.charAt(pos);
            }
        } while (pos < packed.length());
        return count;
    }

    private static String decode(final String text, final int key) {
        final char[] chars = text.toCharArray();
        int index = 0;
        do {
            chars[index] = (char) (chars[index] ^ (key ^ mask(index)));
            index++;
        } while (index < chars.length);
        return new String(chars).intern();
    }

    private static int mask(final int index) {
        switch (index % 7) {
            case 0:
                return 81;
            case 1:
                return 68;
            case 2:
                return 60;
            case 3:
                return 33;
            case 4:
                return 3;
            case 5:
                return 4;
            default:
                return 126;
        }
    }

}
