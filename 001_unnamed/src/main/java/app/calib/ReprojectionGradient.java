/*
 * Uses the same seven-parameter layout and shared PanelOwner state as ReprojectionError. It sums,
 * over the listed corners, each residual (image minus projected) times the Jacobian from
 * projectPoints, then doubles the sums. Like the error function, it overwrites the owner's
 * rotation, translation and projected points on every call.
 */
package app.calib;

import org.apache.commons.math3.analysis.MultivariateVectorFunction;
import org.opencv.calib3d.Calib3d;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.MatOfPoint2f;
import org.opencv.core.Point;

class ReprojectionGradient implements MultivariateVectorFunction {
  final PanelOwner owner;

  ReprojectionGradient(PanelOwner ownr) {
    owner = ownr;
  }

  @Override
  public double[] value(double[] point) {
    double[] deltas = new double[7]; // Three rotation, three translation and one focal length parameter

    owner.projectedPoints = new MatOfPoint2f();
    owner.rotationVector.put(0, 0, new double[] { point[0] });
    owner.rotationVector.put(1, 0, new double[] { point[1] });
    owner.rotationVector.put(2, 0, new double[] { point[2] });
    owner.translationVector.put(0, 0, new double[] { point[3] });
    owner.translationVector.put(1, 0, new double[] { point[4] });
    owner.translationVector.put(2, 0, new double[] { point[5] });

    double[] cameraArray = new double[] { point[6], 0, 0, 0, point[6], 0, 0, 0, 1 }; // Same focal length in x and y
    Mat cameraMatrix = new Mat(3, 3, CvType.CV_64F);

    cameraMatrix.put(0, 0, cameraArray);
    // projectPoints fills rows 2k and 2k+1 with the x and y derivatives of point k. Columns 0–5
    // are rotation and translation, 6 and 7 are fx and fy, then come the principal point and
    // distortion.
    Mat Jacobian = new Mat();  // Two rows per projected point, one column per parameter

    Calib3d.projectPoints(owner.objectPoints, owner.rotationVector, owner.translationVector, cameraMatrix, owner.distortionCoefficients, owner.projectedPoints, Jacobian);

    Point[] cornerPts1 = owner.imagePoints.toArray();
    Point[] cornerPts2 = owner.projectedPoints.toArray();

    for (int i = 0; i < owner.cornerIndices.size(0); i++) {  // First column holds the indices of the corners used
      int cornerIndex = (int) owner.cornerIndices.get(i, 0)[0];
      Point point1 = cornerPts1[cornerIndex];
      Point point2 = cornerPts2[cornerIndex];
      double xDiff = point1.x - point2.x;
      double yDiff = point1.y - point2.y;

      for (int deltaIndex = 0; deltaIndex < 7; deltaIndex++) {
        deltas[deltaIndex] += xDiff * Jacobian.get(2 * cornerIndex, deltaIndex)[0] + yDiff * Jacobian.get(cornerIndex * 2 + 1, deltaIndex)[0];
      }
      // Both fx and fy are point[6], so the fy column is added into slot 6. Example: xDiff 3 and
      // yDiff 4, with fx derivatives 2 and 0 and fy derivatives 0 and 1, add 6 + 4 = 10 before
      // doubling.
      deltas[6] += xDiff * Jacobian.get(cornerIndex * 2, 7)[0] + yDiff * Jacobian.get(cornerIndex * 2 + 1, 7)[0]; // derivative wrt focal length in y
    }

    for (int i = 0; i < deltas.length; i++) {
      deltas[i] *= 2;
    }
    return deltas;
  }
}
