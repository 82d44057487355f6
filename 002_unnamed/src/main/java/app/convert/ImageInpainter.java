/*
 * Runs a batch over 195 numbered cases. Each case loads a photo, a grid decoded from an image with
 * ColorScale.FORMAT_V1, and stored features. It then uses FeatureMatcher.match to get a Transform
 * and checks it with isAcceptable(10, 0.9). When the first match fails, mode 3 repairs the photo
 * by inpainting the cells picked by buildMask, tile by tile, and matches again. Mode 4 instead
 * matches a half-size photo and grid built by downscaleByMinimum. The file paths and log texts
 * come from the string table that the static initializer fills once, by index.
 */
package app.convert;

import app.annotation.NonNull;
import app.core.ColorScale;
import app.core.Grid;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.file.Paths;
import java.util.Arrays;

import javax.imageio.ImageIO;

import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Range;
import org.opencv.core.Size;
import org.opencv.imgcodecs.Imgcodecs;
import org.opencv.imgproc.Imgproc;
import org.opencv.photo.Photo;

import unnamed.Log;

// This class contains code for image inpainting.
public class ImageInpainter {
    /**
     * Holds the path templates and log texts, looked up by fixed index in main and
     * downscaleByMinimum.
     */
    private static final String[] STRINGS;

    // Decodes the string table: two blobs of length-prefixed entries, each xor-masked with its own key.
    static {
        // Has room for 25 entries; count advances once per decoded entry across both blobs.
        String[] strings = new String[25];
        int count = 0;
        String[] blobs = {"", ""};
        char[] firstLengths = {'\b', ' '};
        int[] keys = {44, 107};
        for (int b = 0; b < blobs.length; b++) {
            String blob = blobs[b];
            int entryLength = firstLengths[b];
            // Starts at -1 so the first increment lands on index 0; on later passes the increment
            // skips the length character just read at the position reached by the previous step.
            int pos = -1;
            while (true) {
                pos++;
                char[] chars = blob.substring(pos, pos + entryLength).toCharArray();
                for (int j = 0; j < chars.length; j++) {
                    int mix;
                    // The mask repeats every 7 characters and is combined with the blob's key, so
                    // the same character decodes differently by its place and its blob.
                    switch (j % 7) {
                        case 0:
                            mix = 69;
                            break;
                        case 1:
                            mix = 26;
                            break;
                        case 2:
                            mix = 82;
                            break;
                        case 3:
                            mix = 63;
                            break;
                        case 4:
                            mix = 98;
                            break;
                        case 5:
                            mix = 43;
                            break;
                        default:
                            mix = 44;
                            break;
                    }
                    chars[j] = (char) (chars[j] ^ (keys[b] ^ mix));
                }
                strings[count++] = new String(chars).intern();
                pos += entryLength;
                if (pos >= blob.length()) {
                    break;
                }
                // The character after each entry is the next entry's length; the first entry's
                // length comes from firstLengths instead.
                entryLength = blob.charAt(pos);
            }
        }
        STRINGS = strings;
    }

    public static void main(String[] args) {
        nu.pattern.OpenCV.loadLocally();

        // selects the dataset to process; any other value only loads the native library
        int mode = 5;
        if (mode == 3) {
            for (int i = 0; i < 195; i++) {
                var img_prefix = i;
                var csv_prefix = i;

                // Each template gets the index twice, once for each placeholder.
                var base_path = Paths.get(STRINGS[3]);
                var image_path = base_path.resolve(String.format(STRINGS[12], img_prefix, img_prefix));
                var csv_path = base_path.resolve(String.format(STRINGS[13], img_prefix, img_prefix));
                var feature_path_a = String.format(STRINGS[10], csv_prefix, csv_prefix);

                BufferedImage csv_img;
                try {
                    csv_img = ImageIO.read(csv_path.toFile());
                } catch (IOException e) {
                    // An unreadable grid image ends the whole run, while a missing photo or empty
                    // feature set below only skips that index.
                    return;
                }
                var csv_gd = Grid.fromImage(csv_img, ColorScale.FORMAT_V1);
                var img = Imgcodecs.imread(image_path.toString(), -1);
                var csv_features = FeatureMatcher.loadFeatures(base_path, feature_path_a, 8, "", 4, STRINGS[22]);
                if (img.empty() || csv_features.empty()) {
                    Log.LOGGER.error(STRINGS[19]);
                    continue;
                }
                Transform transform = FeatureMatcher.match(img, csv_features, csv_gd);
                // The same check, with arguments 10 and 0.9, is applied before and after the
                // retry, so only the last result decides what gets logged.
                if (!transform.isAcceptable(10, 0.9)) {
                    Log.LOGGER.info(STRINGS[5] + img_prefix + STRINGS[11] + csv_prefix);
                    // buildMask works on grid cells, so the grid and photo must have the same
                    // height and width for the tile submats in inpaintTiles to line up.
                    var image_inp = inpaintTiles(img, buildMask(csv_gd));
                    transform = FeatureMatcher.match(image_inp, csv_features, csv_gd);
                }
                if (!transform.isAcceptable(10, 0.9)) {
                    Log.LOGGER.info(STRINGS[20] + img_prefix + STRINGS[15] + csv_prefix);
                }
            }
        }

        if (mode == 4) {
            for (int i = 0; i < 195; i++) {
                var img_prefix = i;
                var csv_prefix = i;

                var base_path = Paths.get(STRINGS[6]);
                var image_path = base_path.resolve(String.format(STRINGS[16], img_prefix, img_prefix));
                var csv_path = base_path.resolve(String.format(STRINGS[14], img_prefix, img_prefix));
                var feature_path_a = String.format(STRINGS[7], csv_prefix, csv_prefix);

                BufferedImage csv_img;
                try {
                    csv_img = ImageIO.read(csv_path.toFile());
                } catch (IOException e) {
                    Log.LOGGER.error(STRINGS[1]);
                    return;
                }
                var csv_gd = Grid.fromImage(csv_img, ColorScale.FORMAT_V1);
                var img = Imgcodecs.imread(image_path.toString(), -1);
                var csv_features = FeatureMatcher.loadFeatures(base_path, feature_path_a, 8, "", 4, STRINGS[17]);
                if (img.empty() || csv_features.empty()) {
                    Log.LOGGER.error(STRINGS[2]);
                    continue;
                }
                Transform transform = FeatureMatcher.match(img, csv_features, csv_gd);
                if (!transform.isAcceptable(10, 0.9)) {
                    Log.LOGGER.info(STRINGS[24] + img_prefix + STRINGS[0] + csv_prefix + STRINGS[21]);
                    // Half the height and width, rounded down, to match the output size that
                    // downscaleByMinimum fills.
                    var image_inp = new Mat(img.height() / 2, img.width() / 2, img.type());
                    // Java evaluates arguments left to right, but downscaleByMinimum runs before
                    // match does, so image_inp is already filled when match reads it.
                    transform = FeatureMatcher.match(image_inp, csv_features, downscaleByMinimum(img, csv_gd, image_inp));
                    if (!transform.isAcceptable(10, 0.9)) {
                        Log.LOGGER.info(STRINGS[8] + img_prefix + STRINGS[18] + csv_prefix + STRINGS[23]);
                        var image_inp_ = new Mat(img.height() / 2, img.width() / 2, img.type());
                        transform = FeatureMatcher.match(image_inp_, csv_features, downscaleByMinimum(img, csv_gd, image_inp_));
                    }
                }
                if (!transform.isAcceptable(10, 0.9)) {
                    Log.LOGGER.info(STRINGS[8] + img_prefix + STRINGS[18] + csv_prefix + STRINGS[4]);
                } else {
                    Log.LOGGER.info(STRINGS[8] + img_prefix + STRINGS[18] + csv_prefix + "\n" + transform.describe());
                }
            }
        }
    }

    // Inpaints the image in overlapping tiles and stitches the tile centres back together.
    private static Mat inpaintTiles(Mat Z, Mat mask) {
        final int PAD = 10; // halo to avoid seams
        final int USED = 108; // each tile is a square of this side

        Mat result = null;
        // Ceiling division. Height 250 gives 3 tile rows: 0 to 108, 108 to 216 and 216 to 250.
        for (int i = 0; i < (Z.height() - 1) / USED + 1; i++) {
            Mat tile_row = null;
            int y = i * USED;
            int y_pad = Math.max(y - PAD, 0);
            // The halo is clipped at the image edges. For tile row 1 at height 250, the padded
            // rows are 98 to 226 and the kept rows are 10 to 118 within that slice.
            int endY_pad = Math.min(y + USED + PAD, Z.height());
            int y_used = y - y_pad;
            // Tile row 2 at height 250 pads from 206 to 250, and min(118, 44) keeps only its last
            // 34 rows.
            int endY_used = Math.min(y_used + USED, endY_pad - y_pad);
            Range rows = new Range(y_pad, endY_pad);
            Range usedRows = new Range(y_used, endY_used);
            for (int j = 0; j < (Z.width() - 1) / USED + 1; j++) {
                int x = j * USED;
                int x_pad = Math.max(x - PAD, 0);
                int endX_pad = Math.min(x + USED + PAD, Z.width());
                int x_used = x - x_pad;
                int endX_used = Math.min(x_used + USED, endX_pad - x_pad);
                Range cols = new Range(x_pad, endX_pad);
                Range usedCols = new Range(x_used, endX_used);
                Mat Zi = Z.submat(rows, cols);
                Mat mi = mask.submat(rows, cols);
                final int INPAINT_RADIUS_PX = 5;
                // Inpaint reads non-zero mask pixels as the area to fill; buildMask sets those
                // cells to 255.
                final int INPAINT_FLAGS = Photo.INPAINT_TELEA;
                var CellAtlas = new Mat(Zi.size(), CvType.CV_8UC3);
                Photo.inpaint(Zi, mi, CellAtlas, INPAINT_RADIUS_PX, INPAINT_FLAGS);
                if (tile_row == null) {
                    // The first tile starts the row; later tiles are appended to its right.
                    tile_row = CellAtlas.submat(usedRows, usedCols);
                    continue;
                }
                // hconcat writes its output into tile_row, so the stitched row grows one kept tile
                // wide per column.
                Core.hconcat(Arrays.asList(tile_row, CellAtlas.submat(usedRows, usedCols)), tile_row);
            }
            if (result == null) {
                result = tile_row;
                continue;
            }
            // Tile rows are stacked top to bottom in the same way. The result has the source size
            // because each kept range covers exactly its own rows and columns.
            Core.vconcat(Arrays.asList(result, tile_row), result);
        }
        return result;
    }

    /**
     * Downscale by 2 choosing, for each 2x2 block, the pixel with the lowest non-zero
     * grid value. Both image and grid are resized consistently.
     */
    private static @NonNull Grid downscaleByMinimum(@NonNull Mat source, @NonNull Grid originalGrid, @NonNull Mat destination) {
        int outW, outH;
        // On a size mismatch the original grid is returned unchanged and destination is not
        // written.
        if (source.height() != originalGrid.getHeight() || source.width() != originalGrid.getWidth()) {
            Log.LOGGER.error(STRINGS[9]);
            return originalGrid;
        }
        // Odd widths and heights drop the last column or row.
        outW = source.width() / 2;
        outH = source.height() / 2;

        // 1) Build grid values mat (D) for comparison (row-major indexing [y, x])
        Mat D = toInverseMatrix(originalGrid);

        // 2) Grid image as a mat and the half-size output for it
        Mat newD = MatConverter.toMat(originalGrid.toImage());
        // Dout holds pixels of the grid's image form. The returned grid is decoded from it with
        // the same format, so each kept cell keeps its grid value.
        Mat Dout = new Mat(outH, outW, newD.type()); // same type as newD

        // 3) For each 2x2 block, keep pixel (and its grid value) with the lowest grid value
        for (int y = 0; y < outH; y++) for (int x = 0; x < outW; x++) {
            int y0 = y * 2, x0 = x * 2;
            // bestIdx encodes the block position: bestIdx / 2 is the row offset and bestIdx % 2
            // the column offset, so 0 to 3 are top-left, top-right, bottom-left and bottom-right.
            int bestIdx = 0;
            if (D.get(y0, x0 + 1)[0] < D.get(y0 + bestIdx / 2, x0 + bestIdx % 2)[0]) bestIdx = 1;
            if (D.get(y0 + 1, x0)[0] < D.get(y0 + bestIdx / 2, x0 + bestIdx % 2)[0]) bestIdx = 2;
            // Strict comparisons keep the earliest cell on ties. Values 5, 0, 3 and 7 become 5,
            // infinity, 3 and 7, and the loop picks index 2. A block of all zeros keeps index 0.
            if (D.get(y0 + 1, x0 + 1)[0] < D.get(y0 + bestIdx / 2, x0 + bestIdx % 2)[0]) bestIdx = 3;
            Dout.put(y, x, newD.get(y0 + bestIdx / 2, x0 + bestIdx % 2));
            // The photo pixel comes from the same block position as the grid pixel, so the two
            // stay aligned; destination must have the source's type and at least outH by outW
            // pixels.
            destination.put(y, x, source.get(y0 + bestIdx / 2, x0 + bestIdx % 2));
        }
        return Grid.fromImage(MatConverter.toBufferedImage(Dout), ColorScale.FORMAT_V1);
    }

    /**
     * The grid values as a float mat, row-major [y,x], with empty (zero) cells set to infinity.
     */
    private static Mat toInverseMatrix(Grid parametrizationGrid) {
        var gridy = new Mat(parametrizationGrid.getHeight(), parametrizationGrid.getWidth(), CvType.CV_32F);
        for (int ê = 0; ê < parametrizationGrid.getWidth(); ê++)
            for (int ŷ = 0; ŷ < parametrizationGrid.getHeight(); ŷ++) {
                // getValue takes x then y, while Mat.put takes the row then the column, hence the
                // swapped order.
                double val = parametrizationGrid.getValue(ê, ŷ);
                // Infinity lets any non-zero cell win the minimum in downscaleByMinimum.
                if (val == 0) val = Double.POSITIVE_INFINITY;
                gridy.put(ŷ, ê, val);
            }
        return gridy;
    }

    // Marks cells to inpaint: empty cells and spikes that stand well above the local mean.
    private static Mat buildMask(Grid grid) {
        var data = new Mat(grid.getHeight(), grid.getWidth(), CvType.CV_32F);
        var mask = new Mat(grid.getHeight(), grid.getWidth(), CvType.CV_8U);
        var data_ = new Mat(grid.getHeight(), grid.getWidth(), CvType.CV_32F);
        // Same object as mask: it first holds 0/1 occupancy for the blur, and the final loop
        // overwrites it with 0/255.
        var maskWR = mask;
        var dataG = new Mat(grid.getHeight(), grid.getWidth(), CvType.CV_32F);
        var var = new Mat(grid.getHeight(), grid.getWidth(), CvType.CV_32F);
        for (int ê = 0; ê < grid.getWidth(); ê++)
            for (int ŷ = 0; ŷ < grid.getHeight(); ŷ++) {
                double val = grid.getValue(ê, ŷ);
                data.put(ŷ, ê, new double[]{val});
                maskWR.put(ŷ, ê, new double[]{val == 0 ? 0 : 1});
            }
        int w = 7;
        // Blurring the values and the occupancy separately lets their ratio give a local mean over
        // filled cells only. A sigma of 0 is derived from the 7 by 7 kernel.
        Imgproc.GaussianBlur(data, data_, new Size(w, w), 0);
        Imgproc.GaussianBlur(maskWR, dataG, new Size(w, w), 0);
        // squared deviation of each filled cell from the local mean of the filled cells
        for (int ê = 0; ê < grid.getWidth(); ê++)
            for (int ŷ = 0; ŷ < grid.getHeight(); ŷ++) {
                double cĝRatio_μ = dataG.get(ŷ, ê)[0];
                double cĝRatio = cĝRatio_μ;
                // The floor avoids division by zero where no filled cell lies within the kernel.
                if (cĝRatio < 1e-4) cĝRatio = 1e-4;
                double cĝ_data_ = data_.get(ŷ, ê)[0];
                double μĝdata = cĝ_data_ / cĝRatio;
                double cĝgValue = data.get(ŷ, ê)[0];
                double cĝdata_size = cĝgValue - μĝdata;
                // Empty cells add no deviation, so the blurred variance divided by occupancy
                // reflects only filled neighbours.
                if (cĝgValue == 0) cĝdata_size = 0;
                double var_put = cĝdata_size * cĝdata_size;
                var.put(ŷ, ê, var_put);
            }
        Imgproc.GaussianBlur(var, var, new Size(w, w), 0);
        double spike_threshold = 0.05;

        for (int ê = 0; ê < grid.getWidth(); ê++)
            for (int ŷ = 0; ŷ < grid.getHeight(); ŷ++) {
                double cĝRatio = dataG.get(ŷ, ê)[0];
                if (cĝRatio < 1e-4) cĝRatio = 1e-4;
                double value = data_.get(ŷ, ê)[0] / cĝRatio;      // local mean
                double spikeThreshold_variance = var.get(ŷ, ê)[0] / cĝRatio;
                double stdev = Math.sqrt(spikeThreshold_variance);
                int result_pixel = data.get(ŷ, ê)[0] != 0
                        && (!(stdev > spike_threshold) || !(data.get(ŷ, ê)[0] > value + stdev / 8)) ? 0 : 255;
                mask.put(ŷ, ê, new double[]{result_pixel});
            }
        return mask;
    }
}
