package unnamed;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.DoubleConsumer;

import javax.imageio.ImageIO;

/**
 * Writes the preview image of a rendered panoramic raster: the raster reduced by its supersampling factor (each
 * preview pixel the mean colour of the hit pixels of its block), as a PNG named after the scene in a folder.
 */
public class Previewer {

    /**
     * Writes the preview of the raster.
     *
     * @param progress      told the share of rows done (0 to 1)
     * @param yaw           turn of the preview against the raster, in radians: its columns are shifted by it
     * @param pitch         tilt of the view the raster was rendered from (a panorama keeps its rows)
     * @param transform     placement of the view the raster was rendered from, may be null
     * @param exposure      brightness change in stops (0 keeps the colours)
     * @param raster        the rendered pixels
     * @param superSampling pixels of the raster per preview pixel, along each side
     * @param startAngle    angle the preview's first column starts at; the raster's own is in its params
     * @param folder        where the image is written (made when missing)
     * @param name          the scene's name, the image's name without its extension
     * @param mirrored      whether the columns are written right to left
     * @param missColor     colour (RGB) of the preview pixels no ray hit
     * @param opaque        whether the pixels no ray hit are written opaque (else transparent)
     * @param grayscale     whether the intensities are written rather than the colours
     * @param alpha         alpha of the pixels a ray hit
     * @param overwrite     whether an existing image is replaced
     * @param task          the task the preview is written for, may be null; a cancelled task stops it
     * @return whether the image was written
     */
    public boolean render(DoubleConsumer progress, double yaw, double pitch, Object transform, float exposure,
            RasterBuffer raster, int superSampling, double startAngle, Path folder, String name, boolean mirrored,
            int missColor, boolean opaque, boolean grayscale, int alpha, boolean overwrite, BackgroundTask task) {
        // With no pixels there is nothing to reduce, and no file is written.
        if (raster == null || raster.colors == null || raster.columnCount <= 0 || raster.rowCount <= 0) {
            return false;
        }
        // A supersampling factor below 1 is taken as 1.
        int factor = Math.max(1, superSampling);
        // For example 4000 columns with factor 4 give 1000 preview columns; a raster narrower than
        // the factor still gives one.
        int width = Math.max(1, raster.columnCount / factor);
        int height = Math.max(1, raster.rowCount / factor);
        File file = folder.resolve(name + ".png").toFile();
        // Checked before any work, so an existing image is kept unless overwrite is set.
        if (file.exists() && !overwrite) {
            return false;
        }
        // Without params the raster is taken to start at startAngle, so only yaw moves the
        // columns.
        double rasterStart = raster.params != null ? raster.params.getStartAngle() : startAngle;
        // The turn in preview columns: a yaw of π/2 on a 1000-column preview shifts it by 250.
        int shift = (int) Math.round((startAngle - rasterStart + yaw) / (2.0 * Math.PI) * width);
        // Each stop doubles the colours: exposure 1 gives a gain of 2, -1 a gain of 0.5.
        double gain = Math.pow(2.0, exposure);
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < height; y++) {
            // Checked once per row; a cancelled task returns without writing anything.
            if (task != null && task.isCancelling()) {
                return false;
            }
            for (int x = 0; x < width; x++) {
                long r = 0, g = 0, b = 0;
                int count = 0;
                for (int dy = 0; dy < factor; dy++) {
                    for (int dx = 0; dx < factor; dx++) {
                        // Row-major index into the full raster, over the factor × factor block of
                        // this preview pixel.
                        int index = (x * factor + dx) + raster.columnCount * (y * factor + dy);
                        // Pixels no ray hit do not count toward the mean; with no hit array every
                        // pixel counts.
                        if (index >= raster.colors.length || (raster.hits != null && !raster.hits[index])) {
                            continue;
                        }
                        // In grayscale the low byte of the intensity is repeated in all three
                        // channels.
                        int c = grayscale && raster.intensities != null ? gray(raster.intensities[index] & 0xff)
                                : raster.colors[index];
                        r += (c >> 16) & 0xff;
                        g += (c >> 8) & 0xff;
                        b += c & 0xff;
                        count++;
                    }
                }
                int argb;
                if (count == 0) {
                    // Only the RGB of the miss colour is kept; its alpha comes from opaque.
                    argb = (opaque ? 0xff000000 : 0) | (missColor & 0xffffff);
                } else {
                    argb = (alpha & 0xff) << 24 | channel(r, count, gain) << 16 | channel(g, count, gain) << 8
                            | channel(b, count, gain);
                }
                // floorMod keeps a negative or oversized shift inside 0 to width - 1.
                int column = Math.floorMod(x + shift, width);
                // Mirroring is applied after the shift.
                image.setRGB(mirrored ? width - 1 - column : column, y, argb);
            }
            if (progress != null) {
                progress.accept((y + 1) / (double) height);
            }
        }
        try {
            // The folder is made only once the image is complete, so a cancelled run leaves no
            // folder behind.
            Files.createDirectories(folder);
            return ImageIO.write(image, "png", file);
        } catch (IOException e) {
            Log.logger.error(e.getMessage());
            return false;
        }
    }

    private static int gray(int level) {
        return level << 16 | level << 8 | level;
    }

    private static int channel(long sum, int count, double gain) {
        // The mean times the gain, rounded and clamped to 0..255: sum 600 over 4 pixels with gain
        // 2 gives 300, written as 255.
        return (int) Math.max(0, Math.min(255, Math.round(sum / (double) count * gain)));
    }
}
