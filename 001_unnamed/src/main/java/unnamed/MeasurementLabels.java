/*
 * Derives measurement geometry between two Projector frames placed in a Geometry2 space. The
 * constructor converts the first frame's center, X axis and normal to world coordinates, builds a
 * local frame to get its Z axis, and places two offset points half a tooth width either side along
 * X. If a second frame is given it repeats this, then expresses the center-to-center and
 * offset-to-offset displacements in the first frame's axes. startValid and endValid record how far
 * construction got, and labels come from a static string table filled once at class load.
 */
package unnamed;

import geometry.Point3dExt;
import geometry.Vector3Ext;

import org.jogamp.vecmath.Tuple3d;

public class MeasurementLabels
{
    public Point3dExt startPoint = null;
    public Vector3Ext startDir = null, startNormal = null, startAxis = null;
    public Point3dExt startOffsetPoint = null, startOffsetPointNeg = null;
    public Vector3Ext endDir = null, endNormal = null, endAxis = null;
    public Point3dExt endPoint = null;

    public Vector3Ext baseVector = null, offsetVectorA = null, offsetVectorB = null;
    public double baseDotX, baseDotY, baseLength, baseDotZ;
    public double offsetDotX, offsetDotY, offsetLength, offsetDotZ, offsetNegDotX, offsetNegDotY, offsetNegLength, offsetNegDotZ;
    public String startLabel, startAxisLabel, endLabel, endAxisLabel;
    public boolean startValid = false, endValid = false;
    public Projector startFrame = null, endFrame = null;
    public Point3dExt endOffsetPoint;
    public Point3dExt endOffsetPointNeg;

    // private fields
    private static final int DECIMALS = 3;
    private static boolean enabled = false;

    public MeasurementLabels(Projector first, Projector second, double tooth, Geometry2 space)
    {
        // With no first frame or no space, every field keeps its default: null vectors and points,
        // zero components and false validity flags.
        if(first == null || space == null) return;

        // tool labels
        startPoint = Projector3.toWorld(first.getCenter(), space);

        startDir = Projector3.toWorldVector(first.getXAxis(), space);
        startNormal = Projector3.toWorldVector(first.normal(), space);

        startFrame = new Projector();
        startFrame.setOrigin((Tuple3d) startPoint);
        // The frame is built from origin, X direction and normal, so its Z axis, read next,
        // completes the axis triple used for the third dot product.
        startFrame.setAxes(startDir, startNormal, false, false);
        startAxis = startFrame.getZAxis();

        // Offsets are symmetric: a tooth of 4 puts one point 2 units forward and one 2 units back
        // along startDir.
        startOffsetPoint = VectorMath.stepAlong(startPoint, startDir , (tooth * 0.5));
        startOffsetPointNeg = VectorMath.stepAlong(startPoint, startDir , (-tooth * 0.5));

        startLabel = LABEL_TABLE[3] + CollectionUtil.formatCoordinates(startDir, DECIMALS);
        startAxisLabel = LABEL_TABLE[1] + CollectionUtil.formatCoordinates(startAxis, DECIMALS);
        startValid = true;

        // Without a second frame only the start half is filled; endValid stays false and all
        // measurement components stay zero.
        if(second == null) return;

        // target labels
        endPoint = Projector3.toWorld(second.getCenter(), space);

        endDir = Projector3.toWorldVector(second.getXAxis(), space);
        endNormal = Projector3.toWorldVector(second.normal(), space);

        endFrame = new Projector();
        endFrame.setOrigin((Tuple3d) endPoint);
        endFrame.setAxes(endDir, endNormal, false, false);
        endAxis = endFrame.getZAxis();

        endOffsetPoint = VectorMath.stepAlong(endPoint, endDir , (tooth * 0.5));
        endOffsetPointNeg = VectorMath.stepAlong(endPoint, endDir , (-tooth * 0.5));

        // measurement lines

        baseVector = VectorMath.vectorFromTo(startPoint, endPoint);
        // Pairs the positive offset of each end with the other positive offset, and the negative
        // with the negative.
        offsetVectorA = VectorMath.vectorFromTo(startOffsetPoint, endOffsetPoint);
        offsetVectorB = VectorMath.vectorFromTo(startOffsetPointNeg, endOffsetPointNeg);

        // Components are taken along the start frame's axes, so the displacement is measured as
        // seen from the first frame, not along world axes.
        baseDotX = VectorMath.dotVectors(baseVector, startDir);
        baseDotY = VectorMath.dotVectors(baseVector, startNormal);
        baseDotZ = VectorMath.dotVectors(baseVector, startAxis);

        offsetDotX = VectorMath.dotVectors(offsetVectorA, startDir);
        offsetDotY = VectorMath.dotVectors(offsetVectorA, startNormal);
        offsetLength = Math.sqrt(offsetDotX * offsetDotX + offsetDotY * offsetDotY);
        offsetDotZ = VectorMath.dotVectors(offsetVectorA, startAxis);

        offsetNegDotX = VectorMath.dotVectors(offsetVectorB, startDir);
        offsetNegDotY = VectorMath.dotVectors(offsetVectorB, startNormal);
        offsetNegLength = Math.sqrt(offsetNegDotX * offsetNegDotX + offsetNegDotY * offsetNegDotY);
        offsetNegDotZ = VectorMath.dotVectors(offsetVectorB, startAxis);

        // Lengths use only the X and normal components and leave Z apart, so components of 3 and 4
        // give 5 whatever the Z value.
        baseLength = Math.sqrt(baseDotX * baseDotX + baseDotY * baseDotY);

        endLabel = LABEL_TABLE[2] + CollectionUtil.formatCoordinates(endDir, DECIMALS);
        endAxisLabel = LABEL_TABLE[0] + CollectionUtil.formatCoordinates(endAxis, DECIMALS);

        endValid = true;
    }


    // STATIC UTILITY METHODS
    public static void setEnabled(boolean e) { enabled = e; }
    /**
     * isActive and isDisabled derive from the same static flag, so one setEnabled call changes all
     * three answers.
     */
    public static boolean isEnabled() { return enabled; }
    public static boolean isDisabled() { return !isEnabled(); }
    public static boolean isActive() { return isEnabled(); }

    private static final String[] LABEL_TABLE;

    /**
     * Runs once at class load, before any constructor can read LABEL_TABLE; the second unpack
     * continues at the index the first returned, so both strings fill one four-entry array.
     */
    static
    {
        String[] labels = new String[4];
        setEnabled(false);
        int count = unpack("", 72, labels, 0);
        unpack("", 38, labels, count);
        LABEL_TABLE = labels;
    }

    // splits a packed string into length-prefixed chunks (the first one has length 5) and decodes each chunk
    private static int unpack(String packed, int key, String[] target, int count)
    {
        // After each chunk the next char gives, by its code value, the length of the following
        // chunk; the return value is the next free index in target.
        int length = 5;
        int pos = 0;
        while (true)
        {
            target[count++] = decode(packed.substring(pos, pos + length), key);
            pos += length;
            if (pos >= packed.length()) return count;
            length = packed.charAt(pos);
            pos++;
        }
    }

    /**
     * XORs each char with key combined with a mask that cycles every seven positions, then interns
     * the result so equal labels share one instance.
     */
    private static String decode(String s, int key)
    {
        char[] chars = s.toCharArray();
        int i = 0;
        do
        {
            int mask;
            switch (i % 7)
            {
                case 0: mask = 2; break;
                case 1: mask = 81; break;
                case 2: mask = 2; break;
                case 3: mask = 101; break;
                case 4: mask = 26; break;
                case 5: mask = 19; break;
                default: mask = 88; break;
            }
            chars[i] = (char) (chars[i] ^ (key ^ mask));
            i++;
        }
        while (i < chars.length);
        return new String(chars).intern();
    }

}
