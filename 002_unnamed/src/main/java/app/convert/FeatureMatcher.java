package app.convert;

import java.nio.file.Path;

import org.opencv.core.CvType;
import org.opencv.core.Mat;

import app.calib.CalibUtils;
import app.core.Grid;

/**
 * Matches an image against features stored as text (the positions of key points on a reference image with their
 * descriptors) and estimates the homography that takes the reference image onto the image.
 */
public class FeatureMatcher {

    private FeatureMatcher() {
    }

    /**
     * Reads the features of a text file, one feature a line: x and y on the reference image, further point columns,
     * then the descriptor's values.
     * @param dir folder of the file
     * @param fileName the file, relative to dir
     * @param pointColumns number of columns before the descriptor (at least 2: x and y)
     * @param commentPrefix lines starting with it are skipped; empty for none
     * @param headerLines number of lines at the top to skip
     * @param separator regular expression between two values
     * @return one row a feature (x, y, then the descriptor); empty when the file is missing or holds none
     */
    public static Mat loadFeatures(Path dir, String fileName, int pointColumns, String commentPrefix,
            int headerLines, String separator) {
        return CalibUtils.<Mat>loadMat(dir, fileName, pointColumns, commentPrefix, headerLines, separator);
    }

    /**
     * Matches the image's SIFT features against the stored features that lie on filled cells of the grid (cells
     * of value 0 are empty) and estimates the homography from the reference image to the image by RANSAC.
     * @return the homography as a 4x4 transform of the plane z = 0 (its second row is the image's y axis, which
     *         {@link Transform#isAcceptable(int, double)} checks), scored by its number of agreeing matches, with
     *         the share of the matches that agree; the identity of score 0 when the matches are too few
     */
    public static Transform match(Mat image, Mat features, Grid grid) {
        // The mask has one pixel per grid cell, addressed row y and column x, which is why put
        // takes (y, x) while getValue takes (x, y). OpenCV masks allow only pixels that are not
        // zero.
        Mat filled = new Mat(grid.getHeight(), grid.getWidth(), CvType.CV_8U);
        for (int y = 0; y < grid.getHeight(); y++) {
            for (int x = 0; x < grid.getWidth(); x++) {
                filled.put(y, x, grid.getValue(x, y) != 0 ? 255 : 0);
            }
        }
        CalibUtils.HomographyFit fit = CalibUtils.fitHomography(image, features, filled);
        Transform transform = new Transform(fit.toMatrix());
        // The score counts only the RANSAC inliers, not all matches.
        transform.setScore(fit.inliers);
        // The guard avoids dividing by zero when nothing matched. For example, 30 inliers out of
        // 120 matches gives a share of 0.25.
        transform.setInlierShare(fit.matches == 0 ? 0 : fit.inliers / (double) fit.matches);
        return transform;
    }
}
