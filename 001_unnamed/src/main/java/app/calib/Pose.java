/*
 * Holds a pose as a 4x4 double OpenCV matrix, along with a match count, a y-axis angle, a weight
 * and a tag. It converts the pose to and from Rodrigues vectors, Matrix4dExt and a scaled
 * rotation-plus-translation form. A pose is built from a cloned Mat, from a Matrix4dExt, or from a
 * Rodrigues vector and translation; in the last case buildFromRotation forms [R|t], turns it about
 * y by the angle and conjugates it with a fixed axis swap. The count drives the acceptance checks
 * and getScaleRatio. average blends two Matrix4dExt values and re-orthogonalizes their rotation
 * columns.
 */
package app.calib;

import java.util.ArrayList;

import org.opencv.calib3d.Calib3d;
import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.utils.Converters;

import geometry.Matrix4dExt;

/** Represents a position and orientation, held as a 4x4 transformation matrix. */
public class Pose {
  /**
   * Read and written one element at a time through get/put, so it is expected to be
   * single-channel. The constructors that take a Mat store a clone, so later changes to the
   * caller's Mat do not reach this pose.
   */
  private Mat          transform;
  /**
   * With this default of -1, getScaleRatio returns -1 and both isSufficient and passesCheck with a
   * positive minimum fail.
   */
  private int          count = -1;  // number of matches behind this pose
  /**
   * Constructors that take no angle leave the large negative default in place until setAngle is
   * called.
   */
  private float        angle = -3E38f, weight = -1f;  // rotation angle about the y axis, and a weight
  private int          tag   = -1;

  public Pose(Mat transformation) {
    transform = transformation.clone();
  }

  public Pose(Mat transformation, int numMatched) {
    transform = transformation.clone();
    count = numMatched;
  }

  public Pose(Mat transformation, int numMatched, float angle) {
    transform = transformation.clone();
    count = numMatched;
    this.angle = angle;
  }

  /**
   * Copies the upper 3x4 of the Matrix4dExt and forces the last row to (0,0,0,1), whatever
   * m30..m33 hold.
   */
  public Pose(Matrix4dExt matrix4dExt) {
    transform = new Mat(4, 4, CvType.CV_64F);
    setValue(0, 0, matrix4dExt.m00);
    setValue(0, 1, matrix4dExt.m01);
    setValue(0, 2, matrix4dExt.m02);
    setValue(0, 3, matrix4dExt.m03);

    setValue(1, 0, matrix4dExt.m10);
    setValue(1, 1, matrix4dExt.m11);
    setValue(1, 2, matrix4dExt.m12);
    setValue(1, 3, matrix4dExt.m13);

    setValue(2, 0, matrix4dExt.m20);
    setValue(2, 1, matrix4dExt.m21);
    setValue(2, 2, matrix4dExt.m22);
    setValue(2, 3, matrix4dExt.m23);

    setValue(3, 0, 0);
    setValue(3, 1, 0);
    setValue(3, 2, 0);
    setValue(3, 3, 1);
  }

  /**
   * The Rodrigues vector becomes a 3x3 rotation; buildFromRotation then turns [R|t] about y by
   * angle, in radians as passed to Math.cos, and applies the flipAxes conjugation.
   */
  public Pose(Mat rotationVector, Mat translation, int numMatched, float angle) {
    Mat rotation = new Mat();

    Calib3d.Rodrigues(rotationVector, rotation);
    this.transform = Pose.buildFromRotation(rotation, translation, angle);
    this.count = numMatched;
    this.angle = angle;
  }

  public void setCount(int count) {
    this.count = count;
  }

  public int getCount() {
    return count;
  }

  public void setAngle(float angle) {
    this.angle = angle;
  }

  public float getAngle() {
    return angle;
  }

  public void setWeight(float weight) {
    this.weight = weight;
  }

  public float getWeight() {
    return weight;
  }

  public void setTag(int tag) {
    this.tag = tag;
  }

  public int getTag() {
    return tag;
  }

  /** The scale ratio is the count divided by 2 plus the length of the translation.
   * Returns -1 when the count is below 1.
   */
  public float getScaleRatio() {
    // Example: count 30 and translation (3,0,4) give 30 / (2 + 5) ≈ 4.29. The divisor is at least
    // 2, so a zero translation still yields count / 2.
    if (count < 1) { return -1f; }

    return (float) count / (2f + (float) getTranslationNorm());
  }

  public String describe() {
    String text = transform.dump();

    return text + labels[1] + angle + labels[0] + count + labels[2];
  }

  /**
   * Fixed threshold of 25 matches; a pose whose count was never set (-1) always fails.
   */
  public boolean isSufficient() {
    return count >= 25;
  }

  public boolean hasAtLeast(int minimum) {
    return count >= minimum;
  }

  /**
   * Checks that the count reaches minCount and that the y component of the second row exceeds factor times the length of that row.
   */
  public boolean passesCheck(int minCount, double factor) {
    // With n the length of row 1's first three entries, the test is y > factor·n − 1e-10, that is
    // y/n above factor, and the tiny slack lets equality pass. Example: row (0,1,0) with factor 1
    // passes; row (0.6,0.8,0) with factor 0.9 gives 0.8 > 0.9 and fails.
    if (count < minCount) { return false; }

    double xNormRef = transform.get(1, 0)[0];
    double yNormRef = transform.get(1, 1)[0];
    double zNormRef = transform.get(1, 2)[0];

    return yNormRef > factor * Math.sqrt(xNormRef * xNormRef + yNormRef * yNormRef + zNormRef * zNormRef) - 1E-10;
  }

  /** toList() -- convert the transform matrix into a list of doubles */
  public ArrayList<Double> toList() {
    ArrayList<Double> result = new ArrayList<Double>();

    Converters.Mat_to_vector_double(transform, result);
    return result;
  }

  public Matrix4dExt toTransformData() {
    return Pose.toMatrix4(transform);
  }

  public Mat toRodrigues() {
    // Rows are normalized first so that a scaled rotation, as combineScaled produces, has unit
    // rows before Rodrigues reads it as a rotation matrix.
    Mat normalTransform = normalizeRotation();
    Mat rotationVector = new Mat();
    Calib3d.Rodrigues(normalTransform, rotationVector);

    return rotationVector;
  }

  public Mat normalizeRotation() {
    // Only the upper-left 3x3 is used, and each row is divided by its own length. Example: row
    // (2,0,0) becomes (1,0,0). A zero row divides 0 by 0 and yields NaN when assertions are
    // disabled.
    Mat result = Mat.zeros(3, 3, CvType.CV_64F);

    for (int row = 0; row < 3; row++) {
      double normSquared = 0;

      for (int col = 0; col < 3; col++) {
        normSquared += transform.get(row, col)[0] * transform.get(row, col)[0];
      }
      double norm = Math.sqrt(normSquared);
      assert norm > 0;
      for (int col = 0; col < 3; col++) {
        result.put(row, col, transform.get(row, col)[0] / norm);  // divide row by its norm
      }
    }
    return result;
  }

  /**
   * Return a 3-element rotation vector (r1,r2,r3) with the length of the vector being the rotation angle in radians
   */
  public double[] getRotationColumn() {
    Mat rodrigues = toRodrigues();

    return new double[] { rodrigues.get(0, 0)[0], rodrigues.get(1, 0)[0], rodrigues.get(2, 0)[0] };
  }

  public double[] getTranslation() {
    return new double[] { transform.get(0, 3)[0], transform.get(1, 3)[0], transform.get(2, 3)[0] };
  }

  public double getTranslationNorm() {
    double xSquared = getValue(0, 3) * getValue(0, 3);
    double ySquared = getValue(1, 3) * getValue(1, 3);
    double zSquared = getValue(2, 3) * getValue(2, 3);
    return Math.sqrt(xSquared + ySquared + zSquared);
  }

  public double getValue(int row, int col) {
    return transform.get(row, col)[0];
  }

  public void setValue(int row, int col, double value) {
    // A one-element array is put, so only the first channel of that element is written.
    transform.put(row, col, new double[] { value });
  }

  public static Mat combineScaled(double scale, Mat rotationMatrix, Mat translationVector) {
    // Only rows 0–2 are filled, so the fourth row stays all zero rather than (0,0,0,1); toMatrix4
    // supplies that row later. Scale multiplies the rotation but not the translation. Example:
    // scale 2, identity rotation and t=(1,2,3) give diag(2,2,2) with last column (1,2,3).
    Mat result = Mat.zeros(4, 4, CvType.CV_64F);

    for (int row = 0; row < 3; row++) {
      for (int col = 0; col < 3; col++) {
        result.put(row, col, scale * rotationMatrix.get(row, col)[0]);  // scaled rotation
      }
      result.put(row, 3, translationVector.get(row, 0)[0]);  // translation in the last column
    }
    return result;
  }

  public static Mat fromVectors(double scale, double[] rotation, double[] translation) {
    // rotation and translation must each hold three values; rotation is a Rodrigues vector whose
    // length is the angle in radians.
    Mat translationVector = new Mat(3, 1, CvType.CV_64F);
    translationVector.put(0, 0, translation);

    Mat rodriguesVec = new Mat(3, 1, CvType.CV_64F);
    rodriguesVec.put(0, 0, rotation);
    Mat rotationMatrix = new Mat();

    Calib3d.Rodrigues(rodriguesVec, rotationMatrix);

    return Pose.combineScaled(scale, rotationMatrix, translationVector);
  }

  public static Mat flipAxes(Mat matrix) {
    // flipArray is row-major, so flipper maps (x,y,z) to (−z,y,x), and the result is F·M·Fᵀ.
    // Example: translation (1,2,3) becomes (−3,2,1). The zero matrix passed as gemm's third source
    // has weight 0 and adds nothing.
    Mat flipped = Mat.zeros(4, 4, CvType.CV_64F);
    Mat temp1 = new Mat(4, 4, CvType.CV_64F), temp2 = new Mat(4, 4, CvType.CV_64F);
    double[] flipArray = new double[] { 0, 0, -1, 0, 0, 1, 0, 0, 1, 0, 0, 0, 0, 0, 0, 1 };
    Mat flipper = new Mat(4, 4, CvType.CV_64F);

    flipper.put(0, 0, flipArray);
    Core.gemm(flipper, matrix, 1, flipped, 0, temp1);
    Core.gemm(temp1, flipper.t(), 1, flipped, 0, temp2);

    return temp2;
  }

  public static Mat buildFromRotation(Mat rotationMatrix, Mat translationVector, float angle) {
    Mat temp1 = Pose.combineScaled(1., rotationMatrix, translationVector);
    Mat aligned = Mat.zeros(4, 4, CvType.CV_64F);
    Mat result = Mat.zeros(4, 4, CvType.CV_64F);
    double cosine = Math.cos(angle), sine = Math.sin(angle);
    // rotationArray is a row-major turn about the y axis that multiplies [R|t] from the left, so
    // the translation is turned too. Example: angle π/2 maps translation (1,0,0) to (0,0,1) before
    // flipAxes.
    double[] rotationArray = new double[] { cosine, 0, -sine, 0, 0, 1, 0, 0, sine, 0, cosine, 0, 0, 0, 0, 1 };

    Mat rotation = new Mat(4, 4, CvType.CV_64F);
    rotation.put(0, 0, rotationArray);
    Core.gemm(rotation, temp1, 1, result, 0, aligned);

    return Pose.flipAxes(aligned);
  }

  public static Matrix4dExt toMatrix4(Mat matrix) {
    // Copies the upper 3x4 and always writes (0,0,0,1) as the last row, so a Mat whose fourth row
    // is zero, as combineScaled leaves it, still yields a homogeneous matrix.
    Matrix4dExt result = new Matrix4dExt();

    result.m00 = matrix.get(0, 0)[0];
    result.m01 = matrix.get(0, 1)[0];
    result.m02 = matrix.get(0, 2)[0];
    result.m03 = matrix.get(0, 3)[0];

    result.m10 = matrix.get(1, 0)[0];
    result.m11 = matrix.get(1, 1)[0];
    result.m12 = matrix.get(1, 2)[0];
    result.m13 = matrix.get(1, 3)[0];

    result.m20 = matrix.get(2, 0)[0];
    result.m21 = matrix.get(2, 1)[0];
    result.m22 = matrix.get(2, 2)[0];
    result.m23 = matrix.get(2, 3)[0];

    result.m30 = 0;
    result.m31 = 0;
    result.m32 = 0;
    result.m33 = 1;

    return result;
  }

  public static Mat scaleMatrix(double scalar, Mat matrix) {
    // Works on a clone, leaving the argument unchanged; every element, including the translation
    // and bottom row, is multiplied.
    Mat result = matrix.clone();

    for (int row = 0; row < matrix.height(); row++) {
      for (int col = 0; col < matrix.width(); col++) {
        result.put(row, col, scalar * result.get(row, col)[0]);
      }
    }
    return result;
  }

  public static Matrix4dExt average(Matrix4dExt m1, Matrix4dExt m2) {
    // All twelve upper entries are averaged element-wise; the averaged 3x3 is generally not
    // orthogonal, so the columns are reworked below.
    double[] xColumn = new double[] { (m1.m00 + m2.m00) / 2.0, (m1.m10 + m2.m10) / 2.0, (m1.m20 + m2.m20) / 2.0 };
    double[] yColumn = new double[] { (m1.m01 + m2.m01) / 2.0, (m1.m11 + m2.m11) / 2.0, (m1.m21 + m2.m21) / 2.0 };
    double[] zColumn = new double[] { (m1.m02 + m2.m02) / 2.0, (m1.m12 + m2.m12) / 2.0, (m1.m22 + m2.m22) / 2.0 };
    double[] translation = new double[] { (m1.m03 + m2.m03) / 2.0, (m1.m13 + m2.m13) / 2.0, (m1.m23 + m2.m23) / 2.0 };

    // All three final columns take the averaged x column's length. Example: identity averaged with
    // a 90° turn about z gives x = (0.5,0.5,0) and norm ≈ 0.707. The result's columns are
    // (0.707,0.707,0), (−0.707,0.707,0) and (0,0,1), each scaled to length 0.707. If the x columns
    // cancel, norm is 0 and the entries become NaN or infinite.
    double norm = Math.sqrt(Pose.dot(xColumn, xColumn));

    // Gram-Schmidt on the averaged columns, then restore the scale of the first column
    scaleVector(1. / norm, xColumn);
    // Each removeProjection call gets a column already scaled to unit length, which that helper
    // needs. z is cleared against x first, and against y only after y is normalized.
    yColumn = removeProjection(yColumn, xColumn);
    zColumn = removeProjection(zColumn, xColumn);
    scaleVector(1. / Math.sqrt(Pose.dot(yColumn, yColumn)), yColumn);
    zColumn = removeProjection(zColumn, yColumn);
    scaleVector(1. / Math.sqrt(Pose.dot(zColumn, zColumn)), zColumn);
    scaleVector(norm, xColumn);
    scaleVector(norm, yColumn);
    scaleVector(norm, zColumn);

    Matrix4dExt result = new Matrix4dExt();
    result.m00 = xColumn[0];
    result.m01 = yColumn[0];
    result.m02 = zColumn[0];
    result.m03 = translation[0];

    result.m10 = xColumn[1];
    result.m11 = yColumn[1];
    result.m12 = zColumn[1];
    result.m13 = translation[1];

    result.m20 = xColumn[2];
    result.m21 = yColumn[2];
    result.m22 = zColumn[2];
    result.m23 = translation[2];

    result.m30 = 0;
    result.m31 = 0;
    result.m32 = 0;
    result.m33 = 1;

    return result;
  }

  // Dot product of two vectors
  protected static double dot(double[] v1, double[] v2) {
    // Loops over v1's length, so v2 must be at least as long.
    double dotProduct = 0;

    for (int i = 0; i < v1.length; i++) {
      dotProduct += v1[i] * v2[i];
    }
    return dotProduct;
  }

  // Scales a vector in place and returns it
  protected static double[] scaleVector(double factor, double[] target) {
    // average relies on this in-place change and ignores the returned array.
    for (int i = 0; i < target.length; i++) {
      target[i] *= factor;
    }
    return target;
  }

  protected static double[] linearCombine2(double scale1, double[] vector1, double scale2, double[] vector2) {
    // The result length follows vector1; vector2 must be at least as long.
    double[] result = new double[vector1.length];

    for (int i = 0; i < vector1.length; i++) {
      result[i] = scale1 * vector1[i] + scale2 * vector2[i];
    }
    return result;
  }

  protected static double[] linearCombine3(double scale1, double[] vector1, double scale2, double[] vector2, double scale3, double[] vector3) {
    // The result length follows vector1; the other two vectors must be at least as long.
    double[] result = new double[vector1.length];

    for (int i = 0; i < vector1.length; i++) {
      result[i] = scale1 * vector1[i] + scale2 * vector2[i] + scale3 * vector3[i];
    }
    return result;
  }

  // Returns a new 3D vector: 'base' minus its projection onto 'other'; neither argument is changed
  protected static double[] removeProjection(double[] base, double[] other) {
    // The subtracted term is the true projection only when other has unit length; only the first
    // three elements of either array are read.
    double baseOntoOther = base[0] * other[0] + base[1] * other[1] + base[2] * other[2];

    return new double[] { base[0] - baseOntoOther * other[0], base[1] - baseOntoOther * other[1], base[2] - baseOntoOther * other[2] };
  }

  /** Inner labels for display, stored encoded */
  private static final String[] labels = decodeLabels("");

  // The first segment is 7 chars long; each later segment is preceded by a char holding its length
  private static String[] decodeLabels(String packed) {
    String[] decoded = new String[3];
    int index = 0;
    int length = packed.length();
    // The first segment has seven chars. After each segment, the char at the next position gives
    // the following segment's length, and the start++ at the loop top steps past that length char.
    int segmentLength = 7;
    int start = -1;

    while (true) {
      start++;
      char[] chars = packed.substring(start, start + segmentLength).toCharArray();
      int pos = 0;

      do {
        int key;
        // Each char is XORed with 29 XOR a key that cycles through seven values by its position
        // within the segment.
        switch (pos % 7) {
          case 0:
            key = 40;
            break;
          case 1:
            key = 87;
            break;
          case 2:
            key = 41;
            break;
          case 3:
            key = 62;
            break;
          case 4:
            key = 33;
            break;
          case 5:
            key = 123;
            break;
          default:
            key = 12;
            break;
        }
        chars[pos] = (char) (chars[pos] ^ (29 ^ key));
        pos++;
      } while (pos < chars.length);
      // The result has three slots; decoding stops once start reaches the end of packed.
      decoded[index++] = new String(chars).intern();
      start += segmentLength;
      if (start >= length) {
        return decoded;
      }
      segmentLength = packed.charAt(start);
    }
  }

}
