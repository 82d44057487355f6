package app.calib;

import java.io.BufferedWriter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.opencv.core.KeyPoint;
import org.opencv.core.Mat;
import org.opencv.core.MatOfKeyPoint;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

/**
 * Helpers of the feature detection: image scaling and reading and writing key points as text, one key point a
 * line: x y size angle response octave class_id.
 */
public final class FeatureUtils {

    private static volatile boolean fallbackEnabled;
    private static volatile boolean ready;
    /** Set on the normal path: the undistortion returns its computed points and panoramas check hasNext() first. */
    private static volatile boolean valid = true;

    private FeatureUtils() {
    }

    public static boolean isFallbackEnabled() {
        return fallbackEnabled;
    }

    public static void setFallbackEnabled(boolean value) {
        fallbackEnabled = value;
    }

    public static boolean isReady() {
        return ready;
    }

    public static void setReady(boolean value) {
        ready = value;
    }

    public static boolean isValid() {
        return valid;
    }

    public static void setValid(boolean value) {
        valid = value;
    }

    /**
     * Scales the image down so that its larger side is at most maxSize pixels.
     * @param image the image
     * @param maxSize largest side wanted; 0 or less keeps the image as it is
     * @return the scaled image, or the image itself when it is small enough
     */
    public static Mat scaleImage(Mat image, int maxSize) {
        int larger = Math.max(image.cols(), image.rows());
        // When no scaling is needed, the same Mat is returned rather than a copy, so callers may
        // not assume they own a new one.
        if (maxSize <= 0 || larger <= maxSize) {
            return image;
        }
        // Example: 4000x3000 with maxSize 1000 gives factor 0.25 and a 1000x750 result.
        double factor = maxSize / (double) larger;
        Mat scaled = new Mat();
        // INTER_AREA is OpenCV's area interpolation, which suits shrinking an image.
        Imgproc.resize(image, scaled, new Size(Math.round(image.cols() * factor), Math.round(image.rows() * factor)),
                0, 0, Imgproc.INTER_AREA);
        return scaled;
    }

    /** reads key points written by {@link #saveKeyPoints(String, MatOfKeyPoint)}; empty if the file is missing */
    public static MatOfKeyPoint loadKeyPoints(String fileName) {
        MatOfKeyPoint result = new MatOfKeyPoint();
        Path path = Paths.get(fileName);
        if (!Files.isRegularFile(path)) {
            return result;
        }
        List<KeyPoint> points = new ArrayList<>();
        try {
            for (String line : Files.readAllLines(path, StandardCharsets.UTF_8)) {
                // Trimming first keeps leading whitespace from producing an empty first field.
                String[] v = line.trim().split("\\s+");
                // Lines with fewer than seven fields are skipped, blank ones included. Fields
                // beyond the seventh are ignored.
                if (v.length < 7) {
                    continue;
                }
                points.add(new KeyPoint(Float.parseFloat(v[0]), Float.parseFloat(v[1]), Float.parseFloat(v[2]),
                        Float.parseFloat(v[3]), Float.parseFloat(v[4]), Integer.parseInt(v[5]),
                        Integer.parseInt(v[6])));
            }
        } catch (IOException | NumberFormatException e) {
            // One malformed number fails the whole load; it is not skipped like a short line.
            throw new IllegalStateException("cannot read key points from " + fileName, e);
        }
        result.fromList(points);
        return result;
    }

    /** writes the key points as text, one a line */
    public static void saveKeyPoints(String fileName, MatOfKeyPoint keyPoints) {
        // An existing file is truncated and overwritten.
        try (BufferedWriter out = Files.newBufferedWriter(Paths.get(fileName), StandardCharsets.UTF_8)) {
            for (KeyPoint p : keyPoints.toList()) {
                // Locale.US keeps the decimal point a dot so that Float.parseFloat reads it back.
                // %f writes six decimals, so finer precision is lost.
                out.write(String.format(Locale.US, "%f %f %f %f %f %d %d", p.pt.x, p.pt.y, p.size, p.angle,
                        p.response, p.octave, p.class_id));
                out.newLine();
            }
        } catch (IOException e) {
            throw new IllegalStateException("cannot write key points to " + fileName, e);
        }
    }
}
