package app.calib;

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

import unnamed.CollectionUtil;
import unnamed.ArrayUtil;
import unnamed.Element2;
import unnamed.ColorConverter;
import unnamed.StringListStore;
import unnamed.PropertyMap;
import unnamed.Log;
import unnamed.ImageFormat;
import unnamed.Projector3;
import geometry.Matrix4dExt;

public class FisheyeBatchCalibrator
{
    /**
     * Calibrates all fisheye camera frames to a chosen reference frame.
     */
    public static void calibrateAll()
    {
        ColorConverter.initialize();

        /* Read calibration file */
        Path calibFilePath = Paths.get(strings[14]);
        Map<Integer, CalibrationEntry> fishCalibMap = parseCalibrationFile(calibFilePath);
        if (CollectionUtil.isEmpty(fishCalibMap))
        {
            return;
        }

        /* Pick (perhaps, randomly) the reference frame */
        List<Integer> fishFrameTags = new ArrayList<>(fishCalibMap.keySet());
        Collections.shuffle(fishFrameTags, new Random(0));

        Path fishCalibPath = Paths.get(strings[12]);
        String fishCalibMapPrefix = strings[15];

        Path calibFileDir = Paths.get(strings[13]);
        String calibFileNameFmt = strings[19] + ImageFormat.JPG.getExtension();

        /* Construct camera model */
        float[] fisheyeK =
                {847.000000f, 0, 959.500000f, 0, 847.000000f, 719.500000f, 0, 0, 1};
        MatOfFloat fisheyeDist = new MatOfFloat(
                0.054477718f, 0.023057126f, -0.021910382f, 0.0056422194f
        );
        Mat fisheyeK_Mat = new Mat(3, 3, CvType.CV_32F);
        fisheyeK_Mat.put(0, 0, fisheyeK);
        CameraModel2 fisheyeCameraModel =
                new CameraModel2(fisheyeK_Mat, fisheyeDist, CameraModel.FISHEYE);

        int[] fisheyeCalibFrameTags = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12,
                13, 14, 15, 16, 17, 18};

        float[] pyramidScales = new float[] {1, 2, 4};

        FeatureType featureType = FeatureType.SIFT;
        Feature2D fisheyeFeatureDetector = CalibUtils.createFeatureDetector(featureType);
        DescriptorMatcher fisheyeDescriptorMatcher = CalibUtils.createDescriptorMatcher(featureType);

        Pose refFrame = null;

        List<Pose> refPoses = new ArrayList<>(), testPoses = new ArrayList<>();
        Set<Integer> representativeTags = null;
        for (int refFrameTag : fishFrameTags)
        {
            /* Calibrate to the reference frame */
            refFrame = CalibUtils.calibrateFrame(fishCalibPath, fishCalibMapPrefix, fisheyeCalibFrameTags,
                    fisheyeFeatureDetector, fisheyeDescriptorMatcher,
                    CalibUtils.loadFrame(calibFileDir, String.format(calibFileNameFmt, refFrameTag), refFrameTag),
                    fisheyeCameraModel, pyramidScales);
            Path calibMapPath = fishCalibPath.resolve(String.format(strings[10], refFrame.getTag()));
            Element2 calibMap = new Element2(calibMapPath);
            calibMap.load((StringListStore) null, (Projector3) null, (PropertyMap) null);

            /* Rigidly point same frame to itself in stored calib and newly calculated calib */
            if (refFrame.passesCheck(5, -1.0))
            {
                Matrix4dExt registratedReferenceFrame = refFrame.toTransformData();
                Matrix4dExt referenceFrameDelta = ArrayUtil.multiply(
                        calibMap.getTransform(), ArrayUtil.invert(registratedReferenceFrame)
                );

                /* Delta of the reference frame from the new origin */
                Pose calibReferenceFrame = new Pose(fishCalibMap.get(refFrameTag).getMatrix());
                Matrix4dExt registratedCalibReferenceFrame = calibReferenceFrame.toTransformData();

                /* Delta of the reference frame's origin from the target */
                referenceFrameDelta = ArrayUtil.multiply(referenceFrameDelta,
                        ArrayUtil.invert(registratedCalibReferenceFrame)
                );
                Log.Logs.info(strings[3] + refFrameTag + strings[16] + refFrame.getTag()
                        + strings[30] + refFrame.getCount()
                        + strings[21] + referenceFrameDelta.toString());

                /* Save transforms for reference frame registration */
                Pose refFrameRefRegistration = new Pose(registratedReferenceFrame);
                refFrameRefRegistration.setTag(refFrameTag);
                refFrameRefRegistration.setCount(refFrame.getCount());
                Pose refFrameTestRegistration = new Pose(referenceFrameDelta);
                refFrameTestRegistration.setTag(refFrameTag);
                refFrameTestRegistration.setCount(refFrame.getCount());
                refPoses.add(refFrameRefRegistration);
                testPoses.add(refFrameTestRegistration);
            }
            else Log.Logs.info(strings[6] + refFrameTag + strings[28]);
            if (testPoses.size() < 5) continue;

            /* Find representative frames */
            MatchResult refSetMatchResult = CalibUtils.findRepresentatives(testPoses, 5);
            Log.Logs.info(strings[20] + refSetMatchResult.score);
            if (refSetMatchResult.score < .6)
            {
                representativeTags = refSetMatchResult.tags;
                break;
            }
        }

        /* Create sublist of representative egocentric frame pairs */
        List<Pose> representativeRefPoses = new ArrayList<>(), representativeTestPoses = new ArrayList<>();
        for (int i = 0; i < testPoses.size(); ++i)
        {
            if (representativeTags.contains(testPoses.get(i).getTag()))
            {
                representativeRefPoses.add(refPoses.get(i));
                representativeTestPoses.add(testPoses.get(i));
            }
        }

        /* Get two most distant representative frames */
        int[] mostDistantRepresentativePair = CalibUtils.findMostDistantPair(representativeTestPoses);
        int mostDistantRepresentativeIndex0 = representativeTestPoses.get(mostDistantRepresentativePair[0]).getTag();
        int mostDistantRepresentativeIndex1 = representativeTestPoses.get(mostDistantRepresentativePair[1]).getTag();
        Pose mostDistantRegistered0 = representativeRefPoses.get(mostDistantRepresentativePair[0]);
        Pose mostDistantRegistered1 = representativeRefPoses.get(mostDistantRepresentativePair[1]);

        /* Rescale selected frames based on current calibration */
        Pose mostDistantFished0 = new Pose(fishCalibMap.get(mostDistantRepresentativeIndex0).getMatrix());
        Pose mostDistantFished1 = new Pose(fishCalibMap.get(mostDistantRepresentativeIndex1).getMatrix());
        double fishedBaseline = CalibUtils.distance(mostDistantFished0, mostDistantFished1, -1);
        double targetBaseline = CalibUtils.distance(mostDistantRegistered0, mostDistantRegistered1, -1);
        double scale = targetBaseline / fishedBaseline;
        Matrix4dExt scaleRegistration = new Matrix4dExt(new double[] {
            scale, 0, 0, 0,
                0, scale, 0, 0,
                0, 0, scale, 0,
                0, 0, 0, 1
        });
        Matrix4dExt fishedTransform0 = mostDistantFished0.toTransformData();
        Matrix4dExt fishedTransform1 = mostDistantFished1.toTransformData();
        Matrix4dExt pairRegistration0 = ArrayUtil.multiply(
                mostDistantRegistered0.toTransformData(),
                scaleRegistration,
                ArrayUtil.invert(fishedTransform0)
        );
        Matrix4dExt pairRegistration1 = ArrayUtil.multiply(
                mostDistantRegistered1.toTransformData(),
                scaleRegistration,
                ArrayUtil.invert(fishedTransform1)
        );
        Matrix4dExt trustWorthyRegistration = Pose.average(pairRegistration0, pairRegistration1);

        Pose trustedWorthyRegistrationPose0 = new Pose(pairRegistration0);
        Pose trustedWorthyRegistrationPose1 = new Pose(pairRegistration1);
        Pose trustedWorthyRegistrationPoseAvg = new Pose(trustWorthyRegistration);
        Log.Logs.info(strings[22] + mostDistantRepresentativeIndex0 + strings[0]
                + trustedWorthyRegistrationPose0.describe());
        Log.Logs.info(strings[23] + mostDistantRepresentativeIndex1 + strings[9]
                + trustedWorthyRegistrationPose1.describe());
        Log.Logs.info(strings[1]
                + trustedWorthyRegistrationPoseAvg.describe());

        for (int testTag : fishCalibMap.keySet())
        {
            /* Calibrate the test frame */
            Pose fisheyeTestFrame = CalibUtils.calibrateFrame(fishCalibPath, fishCalibMapPrefix, fisheyeCalibFrameTags,
                    fisheyeFeatureDetector, fisheyeDescriptorMatcher,
                    CalibUtils.loadFrame(calibFileDir, String.format(calibFileNameFmt, testTag), testTag),
                    fisheyeCameraModel, pyramidScales);
            Path calibMapPath = fishCalibPath.resolve(String.format(strings[26], fisheyeTestFrame.getTag()));
            Element2 calibMap = new Element2(calibMapPath);
            calibMap.load((StringListStore) null, (Projector3) null, (PropertyMap) null);

            if (fisheyeTestFrame.passesCheck(5, -1.0))
            {
                Matrix4dExt registratedTestFrame = fisheyeTestFrame.toTransformData();
                Matrix4dExt testFrameDelta = ArrayUtil.multiply(
                        calibMap.getTransform(), ArrayUtil.invert(registratedTestFrame)
                );

                Pose calibTestFrame = new Pose(fishCalibMap.get(testTag).getMatrix());
                Matrix4dExt registratedCalibTestFrame = calibTestFrame.toTransformData();

                Matrix4dExt registratedAndScaledCalib = ArrayUtil.multiply(
                        trustWorthyRegistration, registratedCalibTestFrame,
                        ArrayUtil.invert(scaleRegistration));
                double precisionMaterial = CalibUtils.translationError(testFrameDelta, registratedAndScaledCalib);
                double recallMaterial = CalibUtils.rotationError(testFrameDelta,registratedAndScaledCalib);
                Log.Logs.info(strings[29] + testTag + strings[18] + fisheyeTestFrame.getTag()
                        + strings[25] + fisheyeTestFrame.getCount()
                        + strings[11] + precisionMaterial + strings[27] + recallMaterial);
            }
            else Log.Logs.info(strings[7] + testTag + strings[18] + fisheyeTestFrame.getTag()
                    + strings[25] + fisheyeTestFrame.getCount()
                    + strings[5] + 999999 + strings[17] + 999999);
        }
    }

    /**
     * @param inputFile  A calibration file to be parsed.
     * @return  A mapping from frame tags to calibration entries, containing absolute matrix info.
     */
    private static Map<Integer, CalibrationEntry> parseCalibrationFile(Path inputFile)
    {
        String fisheyeCalibStr;
        try {
            fisheyeCalibStr = new String(Files.readAllBytes(inputFile));
        } catch (IOException e) {
            Log.Logs.error(Log.formatThrowable(e));
            return null;
        }

        Map<Integer, CalibrationEntry> retval = new TreeMap<>();

        int rotationStartFlag = 2;
        String lines = fisheyeCalibStr.replace(strings[2],"\n");
        Pattern matrixPattern = Pattern.compile(strings[8]);
        Matcher matcher = matrixPattern.matcher(lines);
        while (matcher.find())
        {
            int tag = Integer.parseInt(matcher.group(1));

            double[] rotation = new double[9];
            for (int i = 0; i < 9; ++i)
            {
                rotation[i] = Double.parseDouble(matcher.group(i + 2));
            }
            double[] translation = new double[3];
            for (int t = 0; t < 3; ++t)
            {
                translation[t] = Double.parseDouble(matcher.group(t + rotationStartFlag + 9));
            }

            /* Stitch together to get count */
            Pattern countPattern = Pattern.compile(strings[4] + tag + strings[24]);
            Matcher countMatcher = countPattern.matcher(lines);
            countMatcher.find();
            int count = Integer.parseInt(countMatcher.group(2));

            retval.put(tag, new CalibrationEntry(tag, count, rotation, translation));
        }

        return retval;
    }

    private final static String[] strings;
    static {
        String constantsBlob = "";
        String[] decoded = new String[31];

        int pIdx = 0;
        int slen = 4;
        int sidx = -1;
        int key = 113;
        boolean secondBlob = false;
        while (true)
        {
            int soff = sidx + 1;
            char[] c = constantsBlob.substring(soff, soff + slen).toCharArray();
            for (int i = 0; i < c.length; ++i)
            {
                int mask = switch (i % 7) {
                    case 0 -> 105;
                    case 1 -> 55;
                    case 2 -> 45;
                    case 3 -> 99;
                    case 4 -> 60;
                    case 5 -> 40;
                    default -> 8;
                };
                c[i] ^= key ^ mask;
            }
            decoded[pIdx++] = new String(c).intern();
            sidx = soff + slen;
            if (sidx < constantsBlob.length())
            {
                slen = constantsBlob.charAt(sidx);
                continue;
            }
            if (secondBlob)
            {
                break;
            }
            /* The table continues in a second blob with its own key */
            constantsBlob = "";
            slen = 19;
            sidx = -1;
            key = 115;
            secondBlob = true;
        }
        strings = decoded;
    }
}
