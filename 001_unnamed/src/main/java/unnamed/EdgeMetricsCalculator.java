/*
 * Compares an old and a new pair of frames and returns a map of scalar measurements keyed through
 * TitleParser.buildKey. MeasurementLabels objects built from the start and end frames supply
 * points, offset points, directions and axes. Any null input or invalid label set makes the whole
 * call return null. The measurements are an angle between end directions, a maximum signed cross
 * distance, three changes in separation along the old start frame's x axis, and a largest offset
 * along the bisector of the two end axes.
 */
package unnamed;

import geometry.Point3dExt;
import geometry.Vector3Ext;

public class EdgeMetricsCalculator
{
     /**
      * Six key names; computeEdgeMetrics uses each index once, in the order 5, 4, 2, 3, 0, 1.
      */
     private static final String[] strings = EdgeMetricsCalculator.initStrings();

    public static ConfigMap computeEdgeMetrics(
            Projector oldStartFrame, Projector oldEndFrame,
            Projector newStartFrame, Projector newEndFrame,
            double halfSpanOld, double targetOffset,
            double lengthOld, double lengthNew,
            Geometry2 context) {
        // Any missing frame or context ends the computation before MeasurementLabels is built, so
        // callers must handle a null map.
        if (oldStartFrame == null || oldEndFrame == null ||
            newStartFrame == null || newEndFrame == null ||
            context == null) return null;

        // This set pairs oldStartFrame with newStartFrame and halfSpanOld, while the next set
        // pairs the two end frames with lengthOld.
        MeasurementLabels labelsOld =
                new MeasurementLabels(oldStartFrame, newStartFrame, halfSpanOld, context);
        if (!labelsOld.startValid || !labelsOld.endValid) return null;

        MeasurementLabels labelsNew =
                new MeasurementLabels(oldEndFrame, newEndFrame, lengthOld, context);
        if (!labelsNew.startValid || !labelsNew.endValid) return null;


        ConfigMap metrics = new ConfigMap();
        Vector3Ext startNormal = labelsOld.startNormal;

        Vector3Ext dirOld = labelsOld.endDir;
        final String key = strings[5];
        Vector3Ext dirNew = labelsNew.endDir;
        Point3dExt pointNew = labelsNew.endPoint;
        // Flips dirNew into the same half-space as dirOld, so for unit vectors the angle lies
        // between 0 and π/2. The negation is applied to a new Vector3Ext, not to the
        // labelsNew.endDir object. For a dot of -0.8 the flipped dot is 0.8 and the angle is
        // acos(0.8) ≈ 0.644 radians.
        if (VectorMath.dot(dirNew, dirOld) < 0.0) {
            dirNew = new Vector3Ext(dirNew);
            dirNew.negate();
        }
        double angle = Math.acos(VectorMath.dot(dirOld, dirNew));
        metrics.put(TitleParser.buildKey(
                key, -1,
                -1, false,
                false, false,
                false, false), angle);

        // Takes the larger absolute signed distance from the old end frame to labelsNew's two
        // start offset points, each shifted by half of halfSpanOld. With distances -1 and 3 and
        // halfSpanOld 2, the values are |-1+1| = 0 and |3+1| = 4, giving 4.
        double crossOldMax = Math.abs(labelsOld.endFrame.signedDistance(labelsNew.startOffsetPointNeg) + 0.5 * halfSpanOld);
        crossOldMax = Math.max(crossOldMax, Math.abs(labelsOld.endFrame.signedDistance(labelsNew.startOffsetPoint) + 0.5 * halfSpanOld));
        metrics.put(TitleParser.buildKey(
                strings[4], -1,
                -1, false,
                false, false,
                false, false), crossOldMax);


        Point3dExt ap = labelsOld.startPoint;
        Point3dExt ao = labelsOld.startOffsetPoint;
        Point3dExt an = labelsOld.startOffsetPointNeg;
        Point3dExt bp = labelsNew.startPoint;
        Point3dExt bo = labelsNew.startOffsetPoint;
        Point3dExt bn = labelsNew.startOffsetPointNeg;
        Point3dExt ep = labelsOld.endPoint;
        Point3dExt eo = labelsOld.endOffsetPoint;
        Point3dExt en = labelsOld.endOffsetPointNeg;
        Point3dExt fp = labelsNew.endPoint;
        Point3dExt fo = labelsNew.endOffsetPoint;
        Point3dExt fn = labelsNew.endOffsetPointNeg;

        // All separation metrics below project onto labelsOld.startFrame and use only the x
        // coordinate, so they measure spacing along that one axis.
        Projector axisLong = labelsOld.startFrame;
        double apx = axisLong.project(ap).x;
        double bpx = axisLong.project(bp).x;
        // The stored value is the end separation minus the start separation, positive when the
        // points spread apart. With apx 0, bpx 2, epx 1 and fpx 6, startLong is 2, endLong is 5
        // and the metric is 3.
        double startLong = Math.abs(apx - bpx);
        double epx = axisLong.project(ep).x;
        double fpx = axisLong.project(fp).x;
        double endLong = Math.abs(epx - fpx);
        metrics.put(TitleParser.buildKey(
                strings[2], -1,
                -1, false,
                false, false,
                false, false), endLong - startLong);

        // Same change-in-separation rule as above, applied to the positive offset points.
        double aox = axisLong.project(ao).x;
        double box = axisLong.project(bo).x;
        double startOff = Math.abs(aox - box);
        double eox = axisLong.project(eo).x;
        double fox = axisLong.project(fo).x;
        double endOff = Math.abs(eox - fox);
        metrics.put(TitleParser.buildKey(
                strings[3], -1,
                -1, false,
                false, false,
                false, false), endOff - startOff);

        // Same rule again for the negative offset points.
        double anx = axisLong.project(an).x;
        double bnx = axisLong.project(bn).x;
        double startOffNeg = Math.abs(anx - bnx);
        double enx = axisLong.project(en).x;
        double fnx = axisLong.project(fn).x;
        double endOffNeg = Math.abs(enx - fnx);
        metrics.put(TitleParser.buildKey(
                strings[0], -1,
                -1, false,
                false, false,
                false, false), endOffNeg - startOffNeg);

        // Sums the two end axes and normalizes the sum, giving the direction halfway between them
        // when both are unit length.
        Vector3Ext axisMidpoint = new Vector3Ext(
                labelsOld.endAxis.x + labelsNew.endAxis.x,
                labelsOld.endAxis.y + labelsNew.endAxis.y,
                labelsOld.endAxis.z + labelsNew.endAxis.z
        );
        axisMidpoint.normalize();

        Point3dExt ope = labelsOld.endPoint;
        Point3dExt opeo = labelsOld.endOffsetPoint;
        Point3dExt open = labelsOld.endOffsetPointNeg;


        // Projects the gaps between matching old and new end offset points onto that bisector and
        // keeps the larger absolute projection; the sign of each projection is discarded.
        Vector3Ext baseMinor = VectorMath.difference(labelsOld.endOffsetPointNeg, labelsNew.endOffsetPointNeg);
        double minorDot = VectorMath.dot(baseMinor, axisMidpoint);
        double minorAbs = Math.abs(minorDot);
        Vector3Ext baseMajor = VectorMath.difference(labelsOld.endOffsetPoint, labelsNew.endOffsetPoint);
        double majorDot = VectorMath.dot(baseMajor, axisMidpoint);
        double majorAbs = Math.max(minorAbs, Math.abs(majorDot));
        metrics.put(TitleParser.buildKey(
                strings[1], -1,
                -1, false,
                false, false,
                false, false), majorAbs);
        return metrics;
    }

    // Splits the obfuscated data into length-prefixed chunks, decoding the first block with key 84
    // and the second block with key 66.
    private static String[] initStrings() {
        String[] result = new String[6];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        int chunkLength = '\u0011';
        int pos = -1;
        int key = 84;
        boolean secondPart = false;
        while (true) {
            pos++;
            result[count++] = decode(data.substring(pos, pos + chunkLength), key);
            // After each chunk, the character right after it gives the next chunk's length; when a
            // block runs out, the second block starts with its own first length and key.
            if ((pos += chunkLength) < dataLength) {
                chunkLength = data.charAt(pos);
                continue;
            }
            if (secondPart) {
                return result;
            }
            secondPart = true;
            data = "";
            dataLength = data.length();
            chunkLength = '\f';
            pos = -1;
            key = 66;
        }
    }

    /**
     * XORs each character with key combined with a seven-value mask chosen by position, so the
     * same text decodes differently under 84 and 66; results are interned.
     */
    private static String decode(String chunk, int key) {
        char[] chars = chunk.toCharArray();
        int pos = 0;
        do {
            int mask;
            switch (pos % 7) {
                case 0:
                    mask = 108;
                    break;
                case 1:
                    mask = 10;
                    break;
                case 2:
                    mask = 46;
                    break;
                case 3:
                    mask = 68;
                    break;
                case 4:
                    mask = 99;
                    break;
                case 5:
                    mask = 51;
                    break;
                default:
                    mask = 3;
                    break;
            }
            chars[pos] = (char) (chars[pos] ^ (key ^ mask));
            pos++;
        } while (pos < chars.length);
        return new String(chars).intern();
    }
}
