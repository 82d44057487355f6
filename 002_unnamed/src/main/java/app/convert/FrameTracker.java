/*
 * Compares each new frame's SIFT features with earlier kept frames, newest first, and returns the
 * matches that pass verification against a fixed camera model. Kept frames build up in `frames`
 * across calls, so call order shapes later results.
 */
package app.convert;

import app.calib.FeatureType;
import java.util.ArrayList;
import java.util.List;

import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.MatOfFloat;
import org.opencv.features2d.DescriptorMatcher;
import org.opencv.features2d.Feature2D;

public class FrameTracker {

	Feature2D detector = null;
	DescriptorMatcher matcher = null;
	List<ImageFeatures> frames = new ArrayList<ImageFeatures>();
	
	FrameTracker() {
		FeatureType type = FeatureType.SIFT;
		detector = FeatureFactory.createDetector(type);
		matcher = FeatureFactory.createMatcher(type);
	}
	
	public List<FrameMatch> matchFrame(Mat frame, int index, double scale) {
		List<FrameMatch> matches = new ArrayList<FrameMatch>();
		// An empty frame returns an empty list and is not kept.
		if (FeatureFactory.isEmpty(frame)) {
			return matches;
		}
		ImageFeatures features = 
			new ImageFeatures(frame.clone(), detector, index, scale, null);
		// `i-- > 0` visits indices from size-1 down to 0.
		for (int i = frames.size(); i-- > 0;) {
			ImageFeatures previous = frames.get(i);
			FrameMatch frameMatch = new FrameMatch(previous, features, matcher);
			// stop at the first earlier frame that does not match
			if (!frameMatch.valid) {
				break;
			}
			// lens distortion coefficients and camera intrinsics
			MatOfFloat distortion = new MatOfFloat(new float[] {0.054477718f, 0.023057126f, -0.021910382f,
				0.0056422194f});
			float[] intrinsics = {620.0f, 0.0f, 959.5f, 0.0f, 620.0f, 719.5f, 0.0f, 0.0f, 1.0f};
			Mat cameraMatrix = new Mat(3, 3, CvType.CV_32F);
			// The nine values fill the 3x3 matrix row by row from (0,0).
			cameraMatrix.put(0, 0, intrinsics);
			if (frameMatch.verify(cameraMatrix, distortion)) {
				matches.add(frameMatch);
			}
		}
		// Keeps the frame if it is the first one, if it matched anything, or if its scale exceeds
		// the last kept scale by more than 1. For example, with a last kept scale of 2.0, a scale
		// of 3.5 is kept but 3.0 is not.
		if (frames.size() == 0 
			|| matches.size() > 0 
			|| frames.get(frames.size() - 1).scale < scale - 1) {
			frames.add(features);
		}
		return matches;
	}
	
	public void annotateFrames(String root, String filename) {
		for (ImageFeatures features : frames) {
			features.writeFormatted(root, filename);
		}
	}

}
