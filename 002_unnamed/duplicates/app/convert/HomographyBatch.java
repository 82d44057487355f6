package app.convert;

import app.calib.CameraModel;
import app.calib.CameraModel2;
import app.calib.FeatureType;
import app.calib.MatchResult;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.MatOfFloat;
import org.opencv.features2d.DescriptorMatcher;
import org.opencv.features2d.Feature2D;

import geometry.Matrix4dExt;
import unnamed.CollectionUtil;
import unnamed.ColorConverter;
import unnamed.CoordTransform;
import unnamed.Element2;
import unnamed.ImageFormat;
import unnamed.ImageUtil;
import unnamed.Log;

public class HomographyBatch {

	public static void matchAll() {
		ColorConverter.initialize();
		
		final String dataDir = FeatureFactory.getDataDir();
		
		final Path basePath = Paths.get(lookupStrings[9]);
		final Map<Integer, HomographyEntry> entries = parseHomographies(basePath);
		
		if (CollectionUtil.isEmpty(entries)) {
			return;
		}
		
		final List<Integer> frameIds = new ArrayList<Integer>(entries.keySet());
		final Random random = new Random(0);
		Collections.shuffle(frameIds, random);
		
		final Path cameraDir = Paths.get(lookupStrings[5]);
		final String cameraPrefix = lookupStrings[3];
		final Path inputDir = Paths.get(lookupStrings[7]);
		final String inputNameFormat = lookupStrings[17] + ImageFormat.JPG.getExtension();
		
		final MatOfFloat distCoeffs = new MatOfFloat(0.054477718f, 0.023057126f, -0.021910382f, 0.0056422194f);
		final Mat cameraMatrix = new Mat(3, 3, CvType.CV_32F);
		cameraMatrix.put(0, 0, new float[] { 847.0f, 0.0f, 959.5f, 0.0f, 847.0f, 719.5f, 0.0f, 0.0f, 1.0f });
		final CameraModel2 cameraModel = new CameraModel2(cameraMatrix, distCoeffs,  CameraModel.FISHEYE);
		
		final float[] scales = new float[] { 1, 2, 4 };
		final int[] cutoffs = new int[] {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18 };
		
		final FeatureType type = FeatureType.SIFT;
		final Feature2D detector = FeatureFactory.createDetector(type);
		final DescriptorMatcher matcher = FeatureFactory.createMatcher(type);
		
		final double errorThreshold = 0.6;
		Set<Integer> inlierFrameIds = null;
		final List<Transform> frameTransforms = new ArrayList<Transform>();
		final List<Transform> vehicleTransforms = new ArrayList<Transform>();
		{
			for (int frameId : frameIds) {
				final String inputName = String.format(inputNameFormat, Integer.valueOf(frameId));
				
				final Mat inputImage = FeatureFactory.loadFrame(inputDir, inputName, frameId);
				
				final Transform unrefinedTransform = FeatureFactory.matchFrame(cameraDir, cameraPrefix, cutoffs, detector, matcher, inputImage, cameraModel, scales);
				{
					final Path vehicleInfoPath = cameraDir.resolve(String.format(lookupStrings[29], Integer.valueOf(unrefinedTransform.getId())));
					final Element2 vehicleInfo = new Element2(vehicleInfoPath);
					vehicleInfo.load(null, null, null);
					
					if (!unrefinedTransform.isUsable(5, -1.0)) {
						Log.logger.info(lookupStrings[13] + frameId + lookupStrings[20]);
					} else {
						final Matrix4dExt unrefinedMatrix = unrefinedTransform.toMatrix();
						final Matrix4dExt vehicleMatrix = vehicleInfo.getMatrix();
						
						final Matrix4dExt frameToModelMatrix = CoordTransform.multiply(new Matrix4dExt[] { vehicleMatrix, CoordTransform.inverse(unrefinedMatrix) });
						
						final HomographyEntry entry = entries.get(Integer.valueOf(frameId));
						final Matrix4dExt entryMatrix = new Transform(entry.getMatrix()).toMatrix();
						
						final Matrix4dExt vehicleToModelMatrix = CoordTransform.multiply(new Matrix4dExt[] { frameToModelMatrix, CoordTransform.inverse(entryMatrix) });
					
						Log.logger.info(lookupStrings[12] + frameId + lookupStrings[22] + unrefinedTransform.getId() + lookupStrings[24] + unrefinedTransform.getScore() + lookupStrings[28] + vehicleToModelMatrix.toString());
						
						final Transform frameToModelTransform = new Transform(frameToModelMatrix);
						frameToModelTransform.setId(frameId);
						frameToModelTransform.setScore(unrefinedTransform.getScore());
						
						final Transform vehicleToModelTransform = new Transform(vehicleToModelMatrix);
						vehicleToModelTransform.setId(frameId);
						vehicleToModelTransform.setScore(unrefinedTransform.getScore());
					
						frameTransforms.add(frameToModelTransform);
						vehicleTransforms.add(vehicleToModelTransform);
					}
				}
				
				if (vehicleTransforms.size() < 5) continue;
				
				final MatchResult matchResult = FeatureFactory.estimateModel(vehicleTransforms, 5);
				Log.logger.info(lookupStrings[14] + matchResult.score);
				
				if (matchResult.score < errorThreshold) {
					inlierFrameIds = matchResult.tags;
					
					break;
				}
			}
		}
		
		if (inlierFrameIds == null) {
			return;
		}
		
		final List<Transform> inlierFrameTransforms = new ArrayList<Transform>();
		final List<Transform> inlierVehicleTransforms = new ArrayList<Transform>();
		
		for (int i = 0; i < vehicleTransforms.size(); i++) {
			final Transform leaveOneOutTransform = vehicleTransforms.get(i);
			
			if (inlierFrameIds.contains(Integer.valueOf(leaveOneOutTransform.getId()))) {
				inlierFrameTransforms.add(frameTransforms.get(i));
				inlierVehicleTransforms.add(vehicleTransforms.get(i));
			}
		}
		
		final int succesfulPair[] = FeatureFactory.selectPair(inlierVehicleTransforms);
		final int vehicleIndex1 = inlierVehicleTransforms.get(succesfulPair[0]).getId();
		final int vehicleIndex2 = inlierVehicleTransforms.get(succesfulPair[1]).getId();
		final Transform frameTransform1 = inlierFrameTransforms.get(succesfulPair[0]);
		final Transform frameTransform2 = inlierFrameTransforms.get(succesfulPair[1]);
		final HomographyEntry homographyEntry1 = entries.get(Integer.valueOf(vehicleIndex1));
		final HomographyEntry homographyEntry2 = entries.get(Integer.valueOf(vehicleIndex2));
		
		final Transform vehicleTransform1 = new Transform(homographyEntry1.getMatrix());
		final Transform vehicleTransform2 = new Transform(homographyEntry2.getMatrix());
		final double vehicleDistance = FeatureFactory.distance(vehicleTransform1, vehicleTransform2, -1);
		final double frameDistance = FeatureFactory.distance(frameTransform1, frameTransform2, -1);
		
		final double scale = frameDistance / vehicleDistance;
		final Matrix4dExt scaleMatrix = new Matrix4dExt(new double[] { scale, 0, 0, 0, 0, scale, 0, 0, 0, 0, scale, 0, 0, 0, 0, 1 });
		final Matrix4dExt vehicleMatrix1 = vehicleTransform1.toMatrix();
		final Matrix4dExt vehicleMatrix2 = vehicleTransform2.toMatrix();
	
		final Matrix4dExt unrefinedMatrix1 = CoordTransform.multiply(new Matrix4dExt[] { frameTransform1.toMatrix(), scaleMatrix, CoordTransform.inverse(vehicleMatrix1) });
		final Matrix4dExt unrefinedMatrix2 = CoordTransform.multiply(new Matrix4dExt[] { frameTransform2.toMatrix(), scaleMatrix, CoordTransform.inverse(vehicleMatrix2) });
	
		final Matrix4dExt combinedModelMatrix = Transform.combine(unrefinedMatrix1, unrefinedMatrix2);
		final Transform unrefinedTransform1 = new Transform(unrefinedMatrix1);
		final Transform unrefinedTransform2 = new Transform(unrefinedMatrix2);
		final Transform combinedModelTransform = new Transform(combinedModelMatrix);

		Log.logger.info(lookupStrings[6] +  vehicleIndex1 + lookupStrings[15] + unrefinedTransform1.describe());
		Log.logger.info(lookupStrings[18] +  vehicleIndex2 + lookupStrings[2] + unrefinedTransform2.describe());
		Log.logger.info(lookupStrings[1] + combinedModelTransform.describe());
		
		for (final int frameId : entries.keySet()) {
			final String inputName = String.format(inputNameFormat, Integer.valueOf(frameId));
			
			final Mat inputImage = FeatureFactory.loadFrame(inputDir, inputName, frameId);
			
			final Transform unrefinedTransform = FeatureFactory.matchFrame(cameraDir, cameraPrefix, cutoffs, detector, matcher, inputImage, cameraModel, scales);
			final Path vehicleInfoPath = cameraDir.resolve(String.format(lookupStrings[8], Integer.valueOf(unrefinedTransform.getId())));
			final Element2 vehicleInfo = new Element2(vehicleInfoPath);
			vehicleInfo.load(null, null, null);
			
			if (!unrefinedTransform.isUsable(5, -1.0)) {
				Log.logger.info(lookupStrings[19] + frameId + lookupStrings[10] + unrefinedTransform.getId() + lookupStrings[0] + unrefinedTransform.getScore() + lookupStrings[23] + 999999 + lookupStrings[4] + 999999);
				
				continue;
			}
			
			final Matrix4dExt unrefinedMatrix = unrefinedTransform.toMatrix();
			final Matrix4dExt vehicleMatrix = vehicleInfo.getMatrix();
			
			final Matrix4dExt frameToModelMatrix = CoordTransform.multiply(new Matrix4dExt[] { vehicleMatrix, CoordTransform.inverse(unrefinedMatrix) });
			
			final HomographyEntry entry = entries.get(Integer.valueOf(frameId));
			final Matrix4dExt entryMatrix = new Transform(entry.getMatrix()).toMatrix();
			final Matrix4dExt entryMatrixUnrefined = CoordTransform.multiply(new Matrix4dExt[] { combinedModelMatrix, entryMatrix, CoordTransform.inverse(scaleMatrix) });
			
			final double rms = FeatureFactory.rmsError(frameToModelMatrix, entryMatrixUnrefined);
			final double mean = FeatureFactory.meanError(frameToModelMatrix, entryMatrixUnrefined);
			
			Log.logger.info(lookupStrings[16] + frameId + lookupStrings[10] + unrefinedTransform.getId() + lookupStrings[0] + unrefinedTransform.getScore() + lookupStrings[21] + rms + lookupStrings[11] + mean );
		}
	}

	private static Map<Integer, HomographyEntry> parseHomographies(Path basePath) {
		final String dataDir = FeatureFactory.getDataDir();
		
		final Map<Integer, HomographyEntry> entries = new TreeMap<Integer, HomographyEntry>();
		final String content;
		
		try {
			content = new String(Files.readAllBytes(basePath));
		} catch (IOException e) {
			Log.logger.error(Log.formatException(e));
			
			return null;
		}
		
		final String validContent = content.replace(lookupStrings[30], "\n");
		
		final Matcher headerMatcher = Pattern.compile(lookupStrings[25]).matcher(validContent);
		
		while (headerMatcher.find()) {
			final int frameId = Integer.parseInt(headerMatcher.group(1));
			
			final double[] rotation = new double[9];
			
			for (int i = 0; i < rotation.length; i++) {
				rotation[i] = Double.parseDouble(headerMatcher.group(2 + i));
			}
			
			final double[] translation = new double[3];
			
			for (int i = 0; i < translation.length; i++) {
				translation[i] = Double.parseDouble(headerMatcher.group(11 + i));
			}
			
			final Matcher idMatcher = Pattern.compile(lookupStrings[26] + frameId + lookupStrings[27]).matcher(validContent);
			idMatcher.find();
			
			final int vehicleIndex = Integer.parseInt(idMatcher.group(2));
			
			final HomographyEntry entry = new HomographyEntry(frameId, vehicleIndex, rotation, translation);
			entries.put(Integer.valueOf(vehicleIndex), entry);
		}
		
		return entries;
	}
	
	private static final String[] lookupStrings;
	
	// Decodes the string table: entries are length-prefixed and XOR-masked with a rotating key.
	static {
		final int[] masks = new int[] { 80, 107, 71, 10, 34, 80, 34 };
		final String[] strings = new String[31];
		int count = 0;
		String encoded = "";
		int encodedLength = "".length();
		char partLength = '\u0006';
		int position = -1;
		int key = 43;
		boolean secondPart = false;
		
		while (true) {
			position++;
			final char[] chars = encoded.substring(position, position + partLength).toCharArray();
			int i = 0;
			do {
				chars[i] ^= key ^ masks[i % 7];
				i++;
			} while (i < chars.length);
			strings[count++] = new String(chars).intern();
			
			position += partLength;
			if (position < encodedLength) {
				partLength = encoded.charAt(position);
				continue;
			}
			if (secondPart) {
				break;
			}
			encoded = "";
			encodedLength = "".length();
			partLength = '\u001a';
			position = -1;
			key = 63;
			secondPart = true;
		}
		lookupStrings = strings;
	}
}
