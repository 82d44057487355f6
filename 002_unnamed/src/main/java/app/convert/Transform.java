package app.convert;

import java.util.Locale;

import org.jogamp.vecmath.Matrix3d;

import geometry.Matrix4dExt;

/**
 * An estimated transform of a frame: the 4x4 matrix, the id of the frame or reference it was estimated against,
 * its score (the number of matches behind it) and the share of the matches that agree with it.
 */
public class Transform {
    private final Matrix4dExt matrix;
    /**
     * -1 marks id, score and inlier share as not yet set.
     */
    private int id = -1;
    private int score = -1;
    private double inlierShare = -1;

    public Transform(Matrix4dExt matrix) {
        this.matrix = new Matrix4dExt(matrix);
    }

    /** The transform of the 16 values of a 4x4 matrix, row by row. */
    public Transform(double[] values) {
        this(new Matrix4dExt(values));
    }

    /** A copy of the matrix. */
    public Matrix4dExt toMatrix() {
        return new Matrix4dExt(matrix);
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    /** Share of the matches (0 to 1) that agree with the transform; -1 when not known. */
    public double getInlierShare() {
        return inlierShare;
    }

    public void setInlierShare(double inlierShare) {
        this.inlierShare = inlierShare;
    }

    /**
     * Whether the score reaches minScore and the y component of the matrix's second row exceeds factor times the
     * length of that row (a factor of -1 accepts any orientation).
     */
    public boolean isUsable(int minScore, double factor) {
        if (score < minScore) {
            return false;
        }
        // m10, m11 and m12 form the matrix's second row. With factor 0 the check needs m11 > 0;
        // with -1 it always passes, since y is never below minus the row length.
        double x = matrix.m10;
        double y = matrix.m11;
        double z = matrix.m12;
        // The 1E-10 slack lets a value exactly at the bound pass despite rounding, e.g. the
        // identity row with factor 1.
        return y > factor * Math.sqrt(x * x + y * y + z * z) - 1E-10;
    }

    /** The check of {@link #isUsable(int, double)}, as the image matchers ask it. */
    public boolean isAcceptable(int minScore, double factor) {
        return isUsable(minScore, factor);
    }

    /** The matrix, one row a line, then the id, score and inlier share. */
    public String describe() {
        StringBuilder text = new StringBuilder();
        for (int row = 0; row < 4; row++) {
            text.append('[');
            for (int col = 0; col < 4; col++) {
                if (col > 0) {
                    text.append(", ");
                }
                // Locale.ROOT keeps a dot as the decimal separator whatever the default locale is.
                text.append(String.format(Locale.ROOT, "%.6f", matrix.getElement(row, col)));
            }
            text.append("]\n");
        }
        text.append(String.format(Locale.ROOT, "id %d, score %d, inlier share %.3f", id, score, inlierShare));
        return text.toString();
    }

    /**
     * Combines two estimates of the same rigid transform: the mean of the translations, and the mean of the
     * rotations brought back to the nearest rotation.
     */
    public static Matrix4dExt combine(Matrix4dExt first, Matrix4dExt second) {
        Matrix3d a = new Matrix3d();
        Matrix3d b = new Matrix3d();
        first.getRotationScale(a);
        second.getRotationScale(b);
        a.add(b);
        a.mul(0.5);
        // Normalizing brings the mean back to a rotation. Without it, two rotations 90 degrees
        // apart would average to a matrix scaled by about 0.71.
        a.normalize();
        // Starting from first keeps first's bottom row; only the rotation and the translation are
        // replaced.
        Matrix4dExt result = new Matrix4dExt(first);
        result.setRotationScale(a);
        result.m03 = (first.m03 + second.m03) / 2;
        result.m13 = (first.m13 + second.m13) / 2;
        result.m23 = (first.m23 + second.m23) / 2;
        return result;
    }
}
