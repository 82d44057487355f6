/*
 * Finds Harris corners in a grayscale image stored row-major as an int array indexed x + y *
 * width. Per-pixel Sobel gradients feed a Gaussian-weighted structure tensor (ixx, iyy, ixy), from
 * which a response det - k·trace² is log-compressed. That response is kept only at strict
 * 8-neighbour maxima and thinned by distance-based suppression into the corners list.
 * detectCorners must run before toOutputPixels, which draws crosses over a darkened copy of the
 * input. main loads and optionally downscales an image, grays it, detects with fixed parameters
 * and saves the result beside the input.
 */
package unnamed;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

public class HarrisCornerDetector {
    /**
     * Filled with local maxima by detectCorners, then replaced by the subset surviving
     * suppression; toOutputPixels reads it.
     */
    List<CornerPoint> corners = new ArrayList<>();
    private int[] pixels;
    int width;
    int height;
    /**
     * Gaussian-weighted sums of Gx², Gy² and Gx·Gy per pixel; null until computeTensor runs, so
     * harrisResponse depends on it.
     */
    private float[] ixx;
    private float[] iyy;
    private float[] ixy;

    public HarrisCornerDetector(int[] pixels, int width, int height) {
        this.pixels = pixels;
        this.width = width;
        this.height = height;
    }

    /**
     * Isotropic 2D Gaussian density; at the origin with sigma 1.2 it gives 1 / (2π · 1.44) ≈
     * 0.1105.
     */
    private double gaussian(double x, double y, double sigma) {
        double sigmaSq = sigma * sigma;
        return 1.0 / (2.0 * Math.PI * sigmaSq) * Math.exp(-(x * x + y * y) / (2.0 * sigmaSq));
    }

    /**
     * The centre pixel is not used by either 3x3 kernel. Dividing by 1020 (4 · 255) maps 0..255
     * input to gradients in [-1, 1]; a full step from 0 to 255 across the columns gives Gx = 1020
     * / 1020 = 1.
     */
    private float[] sobelGradient(int x, int y) {
        int x1 = x - 1;
        int x2 = x;
        int x3 = x + 1;
        int y1 = y - 1;
        int y2 = y;
        int y3 = y + 1;

        // Clamping reuses the border row or column, so at x = 0 the left column equals the centre
        // column and the horizontal response is weaker.
        if (x1 < 0) x1 = 0;
        if (y1 < 0) y1 = 0;
        if (x3 >= width) x3 = width - 1;
        if (y3 >= height) y3 = height - 1;

        int p00 = pixels[x1 + y1 * width];
        int p10 = pixels[x2 + y1 * width];
        int p20 = pixels[x3 + y1 * width];
        int p01 = pixels[x1 + y2 * width];
        int p21 = pixels[x3 + y2 * width];
        int p02 = pixels[x1 + y3 * width];
        int p12 = pixels[x2 + y3 * width];
        int p22 = pixels[x3 + y3 * width];

        float Gx = (p20 + 2 * p21 + p22) - (p00 + 2 * p01 + p02);
        float Gy = (p02 + 2 * p12 + p22) - (p00 + 2 * p10 + p20);

        Gx = Gx / (255 * 4);
        Gy = Gy / (255 * 4);

        return new float[]{Gx, Gy};
    }

    private void computeTensor(double sigma) {
        // Fresh arrays start at zero, which the += accumulation below relies on; each call
        // rebuilds the tensor.
        ixx = new float[width * height];
        iyy = new float[width * height];
        ixy = new float[width * height];

        // Gradients are computed once and stored as [x][y] so each pixel is not recomputed for
        // every kernel tap.
        float[][][] gradients = new float[width][height][];
        for (int x = 0; x < width; x++)
            for (int y = 0; y < height; y++)
                gradients[x][y] = sobelGradient(x, y);

        // The radius is truncated: sigma 1.2 gives radius 2 and a 5x5 kernel. The weights are raw
        // density values and are not rescaled to sum to one.
        int radius = (int) (2.0 * sigma);
        int kernelSize = 2 * radius + 1;
        float[][] kernel = new float[kernelSize][kernelSize];

        for (int x = -radius; x <= radius; x++)
            for (int y = -radius; y <= radius; y++)
                kernel[x + radius][y + radius] = (float) gaussian(x, y, sigma);

        for (int y = 0; y < height; y++)
            for (int x = 0; x < width; x++) {
                int idx = x + y * width;
                for (int dy = -radius; dy <= radius; dy++)
                    for (int dx = -radius; dx <= radius; dx++) {
                        int nx = x + dx;
                        int ny = y + dy;
                        // Taps outside the image are skipped rather than clamped, so pixels near
                        // the border sum fewer weights.
                        if (nx < 0 || nx >= width || ny < 0 || ny >= height) continue;

                        double weight = kernel[dx + radius][dy + radius];

                        ixx[idx] += weight * gradients[nx][ny][0] * gradients[nx][ny][0];
                        iyy[idx] += weight * gradients[nx][ny][1] * gradients[nx][ny][1];
                        ixy[idx] += weight * gradients[nx][ny][0] * gradients[nx][ny][1];
                    }
            }
    }

    /**
     * Positive where both eigenvalues are large, negative along edges. For ixx = iyy = 0.5, ixy =
     * 0 and k = 0.06: det = 0.25, trace = 1, R = 0.19. For ixx = 1, iyy = 0: R = -0.06.
     */
    private float harrisResponse(int x, int y, float k) {
        int idx = x + y * width;
        float det = ixx[idx] * iyy[idx] - ixy[idx] * ixy[idx];
        float trace = ixx[idx] + iyy[idx];
        return det - k * trace * trace;
    }

    /**
     * The test is strict: any neighbour equal to or above the centre rejects it, so a flat plateau
     * yields no maximum. There is no bounds check, so x and y must lie one pixel inside the image.
     */
    private boolean isLocalMaximum(float[] response, int x, int y) {
        final int[] dx = {-1, 0, 1, 1, 1, 0, -1, -1};
        final int[] dy = {-1, -1, -1, 0, 1, 1, 1, 0};

        double val = response[x + y * width];

        for (int i = 0; i < 8; i++) {
            if (response[x + dx[i] + (y + dy[i]) * width] >= val) return false;
        }
        return true;
    }

    /**
     * The parameter is the Harris k passed on to harrisResponse. Non-positive responses stay at
     * the array default of 0.
     */
    private float[] computeResponseImage(double scale) {
        float[] harris = new float[width * height];

        for (int y = 0; y < height; y++)
            for (int x = 0; x < width; x++) {
                double R = harrisResponse(x, y, (float) scale);

                if (R <= 0) continue;

                final double max = 255;
                // Maps R = 255 to 255. A small R such as 0.19 becomes 255 · ln 1.19 / ln 256 ≈
                // 8.0.
                R = max * Math.log(1 + R) / Math.log(255 + 1);
                harris[x + y * width] = (float) R;
            }
        return harris;
    }

    /**
     * The tensor must be built before the response image, and local maxima are collected before
     * suppression thins them.
     */
    public void detectCorners(double sigma, double k, int threshold) {
        computeTensor(sigma);

        float[] harris = computeResponseImage(k);

        // Skipping the one-pixel border keeps every neighbour read by isLocalMaximum inside the
        // array.
        for (int y = 1; y < height - 1; y++)
            for (int x = 1; x < width - 1; x++) {
                float R = harris[x + y * width];
                if (R <= 0.001) continue;
                if (isLocalMaximum(harris, x, y)) {
                    corners.add(new CornerPoint(this, x, y, R));
                }
            }
        // Reports the candidate count before suppression.
        System.out.println(corners.size() + messages[5]);

        // A corner is dropped when a nearby, not yet dropped corner responds at least as strongly.
        boolean[] suppressed = new boolean[corners.size()];
        // i tracks the candidate's position in step with the for-each loop, so suppressed[i] marks
        // that candidate.
        int i = 0;
        for (CornerPoint candidate : corners) {
            for (int j = 0; j < corners.size(); j++) {
                // Only corners not yet dropped can suppress, so the result depends on list order.
                // For two equal responses in range, the first is dropped because the second is
                // still active. The second then skips the dropped first and survives.
                if (!suppressed[j]) {
                    CornerPoint other = corners.get(j);
                    if (other == candidate)
                        continue;
                    int x1 = candidate.col;
                    int x2 = other.col;
                    int y1 = candidate.row;
                    int y2 = other.row;
                    // The distance is truncated to an int, so a gap of √80 ≈ 8.94 counts as 8 and
                    // lies within the default threshold of 8.
                    int distance = (int) Math.sqrt((x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2));
                    if (distance <= threshold && !(other.response < candidate.response)) {
                        suppressed[i] = true;
                        break;
                    }
                }
            }
            i++;
        }

        // Survivors keep their original scan order, top row first.
        List<CornerPoint> filtered = new ArrayList<>();
        for (int j = 0; j < corners.size(); j++) {
            if (!suppressed[j])
                filtered.add(corners.get(j));
        }
        corners = filtered;

        System.out.println(corners.size() + messages[1]);
    }

    /**
     * Darkens each pixel to 75% with truncation (200 becomes 150). It then paints a 7-pixel
     * horizontal and a 7-pixel vertical line at 255 centred on each corner, checking each arm
     * against the image bounds separately.
     */
    public int[] toOutputPixels() {
        int[] output = new int[width * height];

        for (int y = 0; y < height; y++)
            for (int x = 0; x < width; x++) {
                int index = x + y * width;
                output[index] = (int) (pixels[index] * .75);
            }

        for (CornerPoint corner: corners)
            for (int i = -3; i <= 3; i ++) {
                if (corner.col + i >= 0 && corner.col + i < width)
                    output[corner.col + i + corner.row * width] = 255;
                if (corner.row + i >= 0 && corner.row + i < height)
                    output[corner.col + (corner.row + i) * width] = 255;
            }

        return output;
    }

    public static void main(String[] args) {
        // The first argument must be the image path.
        Path imageFile = Paths.get(args[0]);

        System.out.println(messages[7]);
        BufferedImage image = ColorConverter.loadImage(imageFile);
        // A null image ends the run without output.
        if (image == null) return;

        int width = image.getWidth();
        int height = image.getHeight();
        int maxDimension = 8192;
        // Scales so neither side exceeds 8192: a 16384x4096 image gives min(0.5, 2) = 0.5 and
        // becomes 8192x2048. Smaller images stay as they are.
        float scale = Math.min((float) maxDimension / width, (float) maxDimension / height);
        if (scale < 1) {
            System.out.println(messages[3]);
            image = ColorConverter.scaleImage(image, (int) (width * scale), (int) (height * scale));
            width = image.getWidth();
            height = image.getHeight();
        }

        System.out.println(messages[4]);
        int[] pixels = new int[width * height];
        // The loop runs column-first, but the index stays row-major, matching the detector's
        // layout.
        for (int x = 0; x < width; x++)
            for (int y = 0; y < height; y++) {
                Color c = new Color(image.getRGB(x, y));
                pixels[x + y * width] = ColorConverter.toGray(c.getRed(), c.getGreen(), c.getBlue());
            }

        System.out.println(messages[6]);
        double sigma = 1.2;
        double k = 0.06;
        int threshold = 8;

        final HarrisCornerDetector harris = new HarrisCornerDetector(pixels, width, height);
        harris.detectCorners(sigma, k, threshold);

        System.out.println(messages[2]);
        int[] output = harris.toOutputPixels();

        // TYPE_BYTE_GRAY has a single band, so band 0 receives each 0..255 output value directly.
        BufferedImage out = new BufferedImage(width, height, BufferedImage.TYPE_BYTE_GRAY);
        for (int x = 0; x < width; x++)
            for (int y = 0; y < height; y++) {
                int argb = output[x + y * width];
                out.getRaster().setSample(x, y, 0, argb);
            }

        // The result is written into the input image's directory under the name held in
        // messages[0].
        Path outputFile = imageFile.toAbsolutePath().getParent().resolve(messages[0]);
        ColorConverter.saveImage(out, outputFile.toFile());
    }

    /**
     * Eight entries, filled once by the static initializer below and used for console output and
     * the output file name.
     */
    private static final String[] messages;

    // Decodes the message table from two encoded pools.
    static {
        String[] decoded = new String[8];
        int count = 0;
        String pool = "";
        int poolLength = pool.length();
        char partLength = '\n';
        int pos = -1;
        int key = 38;
        boolean secondPool = false;
        while (true) {
            pos++;
            // Each part is XORed character by character with the pool key combined with a mask
            // chosen by position modulo 7. The character right after a part supplies the next
            // part's length.
            char[] chars = pool.substring(pos, pos + partLength).toCharArray();
            int n = 0;
            do {
                int mask;
                switch (n % 7) {
                    case 0:
                        mask = 123;
                        break;
                    case 1:
                        mask = 29;
                        break;
                    case 2:
                        mask = 111;
                        break;
                    case 3:
                        mask = 27;
                        break;
                    case 4:
                        mask = 29;
                        break;
                    case 5:
                        mask = 122;
                        break;
                    default:
                        mask = 83;
                        break;
                }
                chars[n] = (char) (chars[n] ^ (key ^ mask));
                n++;
            } while (n < chars.length);
            decoded[count++] = new String(chars).intern();
            pos += partLength;
            if (pos < poolLength) {
                partLength = pool.charAt(pos);
                continue;
            }
            if (secondPool) {
                break;
            }
            secondPool = true;
            pool = "";
            poolLength = pool.length();
            partLength = '%';
            pos = -1;
            key = 62;
        }
        messages = decoded;
    }
}
