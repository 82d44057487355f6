/*
 * Estimates the relative camera motion between two feature frames. The constructor runs a
 * 2-nearest-neighbour descriptor match. A strict ratio test first gathers the spread of the pixel
 * displacements, and a looser pass then keeps matches whose displacement lies near the median,
 * setting hasGoodMatches. checkPose and checkPoseEpipolar do real work only after that flag is
 * set: they undistort the fisheye points, estimate an essential matrix and write the recovered
 * pose into the rotation and translation fields. checkPoseEpipolar also compares that rotation
 * with the quaternions stored on the two frames.
 */
package app.calib;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.math3.stat.descriptive.DescriptiveStatistics;
import org.opencv.calib3d.Calib3d;
import org.opencv.core.CvType;
import org.opencv.core.DMatch;
import org.opencv.core.KeyPoint;
import org.opencv.core.Mat;
import org.opencv.core.MatOfDMatch;
import org.opencv.core.MatOfPoint2f;
import org.opencv.core.Point;
import org.opencv.features2d.DescriptorMatcher;

public class PoseEstimator {
	ImageFeatures prevFrame = null;
	ImageFeatures currFrame = null;
	/**
	 * Accepted match pairs, kept in step with matchedPts1 and matchedPts2, whose i-th entries are
	 * the previous and current positions of the same feature.
	 */
	LinkedList<MatOfDMatch> matches = new LinkedList<MatOfDMatch>();
	List<Point> matchedPts1 = new ArrayList<Point>();
	List<Point> matchedPts2 = new ArrayList<Point>();
	boolean hasGoodMatches = false;
	Mat rotation = new Mat();
	Mat translation = new Mat();
	/**
	 * Stays -1 until a pose check runs; after that it holds the recoverPose inlier count.
	 */
	int inlierCount = -1;
	double epipolarError = -1.0;
	PoseEstimator(ImageFeatures frame1, ImageFeatures frame2, DescriptorMatcher matcher) {
		boolean debug = CalibUtils.isActive();
		prevFrame = frame1;
		currFrame = frame2;

		List<MatOfDMatch> matchList = new ArrayList<MatOfDMatch>();
		// k = 2 gives each query descriptor its best and second-best match for the ratio tests
		// below.
		matcher.knnMatch(prevFrame.descriptors, currFrame.descriptors, matchList, 2);

		DescriptiveStatistics xStats = new DescriptiveStatistics();
		DescriptiveStatistics yStats = new DescriptiveStatistics();

		KeyPoint[] prevKeyPoints = prevFrame.keyPoints.toArray();
		KeyPoint[] currKeyPoints = currFrame.keyPoints.toArray();

		// first pass: collect displacement stats of confident matches
		// unless active, the first entry of a non-empty list is read before checking for more
		Iterator<MatOfDMatch> matchIter = matchList.iterator();
		for(boolean first = !debug && !matchList.isEmpty(); first || matchIter.hasNext(); first = false) {
			MatOfDMatch matched = matchIter.next();
			if(matched.rows() < 1) continue;
			DMatch[] matches = (DMatch[]) matched.toArray();
			// Ratio test: with distances 20 and 40 the match passes (20 < 28); with 30 and 40 it
			// is dropped.
			if(!(matches[0].distance < 0.7 * matches[1].distance)) continue;

			Point pPoint = prevKeyPoints[matches[0].queryIdx].pt;
			Point cPoint = currKeyPoints[matches[0].trainIdx].pt;

			xStats.addValue(cPoint.x - pPoint.x);
			yStats.addValue(cPoint.y - pPoint.y);
		}
		double xRange = xStats.getPercentile(75) - xStats.getPercentile(25);
		double yRange = yStats.getPercentile(75) - yStats.getPercentile(25);
		int frameScale = (prevFrame.image.height() + prevFrame.image.width());
		// don't bother if there is almost no spread in matches or if it's a complete mess
		if(!(0.01 * frameScale < xRange + yRange && xRange + yRange < 0.05 * frameScale)) return;

		double xMedian = xStats.getPercentile(50);
		double yMedian = yStats.getPercentile(50);

		// second pass: remove outliers with wild x / y range
		Iterator<MatOfDMatch> filterIter = matchList.iterator();
		for(boolean first = !debug; first || filterIter.hasNext(); first = false) {
			MatOfDMatch matched = filterIter.next();
			if(matched.rows() < 1) continue;

			DMatch[] matches = matched.toArray();
			// Looser than the 0.7 ratio above, so more matches qualify, and the median filter
			// below then limits them.
			if(!(matches[0].distance < 0.95 * matches[1].distance)) continue;

			Point pPoint = prevKeyPoints[matches[0].queryIdx].pt;
			Point cPoint = currKeyPoints[matches[0].trainIdx].pt;

			// Example: with xMedian 10 and xRange 5, the x displacement must lie strictly between
			// -10 and 30.
			if(!(Math.abs(cPoint.x - pPoint.x - xMedian) < 4.0 * xRange
				&& Math.abs(cPoint.y - pPoint.y - yMedian) < 4.0 * yRange)) continue;

			this.matches.add(matched);
			matchedPts1.add(pPoint);
			matchedPts2.add(cPoint);
		}
		// only want non-trivial matches on good scales
		if(100 < this.matches.size() && this.matches.size() / xStats.getN() <= 3) {
			hasGoodMatches = true;
		}
	}

	/**
	 * Returns true when more than 100 matches survive recoverPose; the rotation, translation and
	 * inlierCount fields are written only when hasGoodMatches is set.
	 */
	boolean checkPose(Mat K, Mat distCoeffs) {
		if(hasGoodMatches) {
			// The undistorted points are mapped into a virtual pinhole camera with focal length
			// 10000 and its principal point at the origin, and the same matrix is used for pose
			// estimation.
			Mat K2 = Mat.eye(3, 3, CvType.CV_32F);
			K2.put(0, 0, 10000.0);
			K2.put(1, 1, 10000.0);
			MatOfPoint2f matchedPointsMat1 = new MatOfPoint2f();
			MatOfPoint2f matchedPointsMatOld1 = new MatOfPoint2f();
			matchedPointsMatOld1.fromList(matchedPts1);
			MatOfPoint2f matchedPointsMat2 = new MatOfPoint2f();
			MatOfPoint2f matchedPointsMatOld2 = new MatOfPoint2f();
			matchedPointsMatOld2.fromList(matchedPts2);

			Calib3d.fisheye_undistortPoints(matchedPointsMatOld1, matchedPointsMat1,
				K, distCoeffs, new Mat(), K2);
			Calib3d.fisheye_undistortPoints(matchedPointsMatOld2, matchedPointsMat2,
				K, distCoeffs, new Mat(), K2);

			Mat essentialMat = Calib3d.findEssentialMat(matchedPointsMat1, matchedPointsMat2, K2);
			Mat essentialMask = new Mat();

			// recoverPose fills rotation and translation, with translation known only up to scale,
			// and counts the inliers that also lie in front of both cameras.
			inlierCount = Calib3d.recoverPose(essentialMat, matchedPointsMat1, matchedPointsMat2, K2, rotation, translation, essentialMask);
			if(inlierCount > 100) {
				return(true);
			}
		}
		return(false);
	}
	
	// alternate: use epipolar error from rotation only as significance check
	boolean checkPoseEpipolar(Mat K, Mat distCoeffs) {
		if(hasGoodMatches) {
			Mat K2 = Mat.eye(3, 3, CvType.CV_32F);
			K2.put(0, 0, 10000.0);
			K2.put(1, 1, 10000.0);
			MatOfPoint2f matchedPointsMat1 = new MatOfPoint2f();
			MatOfPoint2f matchedPointsMatOld1 = new MatOfPoint2f();
			matchedPointsMatOld1.fromList(matchedPts1);
			MatOfPoint2f matchedPointsMat2 = new MatOfPoint2f();
			MatOfPoint2f matchedPointsMatOld2 = new MatOfPoint2f();
			matchedPointsMatOld2.fromList(matchedPts2);
			
			Calib3d.fisheye_undistortPoints(matchedPointsMatOld1, matchedPointsMat1,
				K, distCoeffs, new Mat(), K2);
			Calib3d.fisheye_undistortPoints(matchedPointsMatOld2, matchedPointsMat2,
				K, distCoeffs, new Mat(), K2);
			
			Mat essentialMat = Calib3d.findEssentialMat(matchedPointsMat1, matchedPointsMat2, K2);
			Mat essentialMask = new Mat();
			
			inlierCount = Calib3d.recoverPose(essentialMat, matchedPointsMat1,
				matchedPointsMat2, K2, rotation, translation, essentialMask);
			
			// same rotation (with reverse orientation) has zero epipolar error
			double[] delta = GeoMath.quatMultiplyConj(GeoMath.quatMultiplyConj(
				currFrame.distortion, prevFrame.distortion), GeoMath.matToQuat(rotation));
			
			// For a unit delta, delta[0] is the cosine of half the residual angle, so the error is
			// 0 when the rotations agree and grows as they differ.
			epipolarError = 1.0 - delta[0];
			if(inlierCount > 100 && epipolarError < 0.000343) {
				return(true);
			}
		}
		return(false);
	}
}
