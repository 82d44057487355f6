package unnamed;

import annotations.NonNull;
import annotations.Nullable2;

import geometry.AffineTransform2D;
import geometry.Axis;
import geometry.EqualityTarget;
import geometry.Matrix3d;
import geometry.Matrix4dExt;
import geometry.Normal;
import geometry.Point3dExt;
import geometry.Point3fExt;
import geometry.Transform;
import geometry.Vector3Ext;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class TransformUtils {
    private TransformUtils() {
    }

    public static final Matrix4dExt flipXMatrix;
    public static final Transform flipXMatrixFloat;
    public static final Matrix3d flipXMatrix3;
    public static final AffineTransform2D flipXMatrix3Double;
    private static final Matrix4dExt flipXMatrixCopy;
    private static final Transform flipXMatrixFloatCopy;
    private static final AffineTransform2D flipXMatrix3DoubleCopy;
    private static final Matrix3d flipXMatrix3Copy;

    static {
        flipXMatrix = new Matrix4dExt();
        flipXMatrix.m00 = -1.0;
        flipXMatrix.m12 = 1.0;
        flipXMatrix.m21 = 1.0;
        flipXMatrix.m33 = 1.0;

        flipXMatrixFloat = new Transform();
        flipXMatrixFloat.m00 = -1.0f;
        flipXMatrixFloat.m12 = 1.0f;
        flipXMatrixFloat.m21 = 1.0f;
        flipXMatrixFloat.m33 = 1.0f;

        flipXMatrix3 = new Matrix3d();
        flipXMatrix3.m00 = -1.0f;
        flipXMatrix3.m12 = 1.0f;
        flipXMatrix3.m21 = 1.0f;

        flipXMatrix3Double = new AffineTransform2D();
        flipXMatrix3Double.m00 = -1.0;
        flipXMatrix3Double.m12 = 1.0;
        flipXMatrix3Double.m21 = 1.0;

        flipXMatrixCopy = new Matrix4dExt(flipXMatrix);
        flipXMatrixFloatCopy = new Transform(flipXMatrixFloat);
        flipXMatrix3DoubleCopy = new AffineTransform2D(flipXMatrix3Double);
        flipXMatrix3Copy = new Matrix3d(flipXMatrix3);
    }

    public static AffineTransform2D copyOfFlipXMatrix3Double() {
        return new AffineTransform2D(flipXMatrix3DoubleCopy);
    }

    public static Matrix4dExt copyOfFlipXMatrixCopy() {
        return new Matrix4dExt(flipXMatrixCopy);
    }

    public static Matrix4dExt copyOfFlipXMatrix() {
        return new Matrix4dExt(flipXMatrix);
    }

    public static Transform copyOfFlipXMatrixFloatCopy() {
        return new Transform(flipXMatrixCopy);
    }

    public static Transform copyOfFlipXMatrixFloat() {
        return new Transform(flipXMatrix);
    }

    public static Point3dExt newFlipVector(double x, double y, double z) {
        Point3dExt result = new Point3dExt(x, y, z);
        flipXMatrixCopy.transform(result);
        return result;
    }

    public static Matrix3d flipColumns(Matrix3d matrix, boolean create) {
        Vector3Ext t1 = new Vector3Ext();
        Vector3Ext t2 = new Vector3Ext();
        Matrix3d result = create ? new Matrix3d() : matrix;
        matrix.getColumn(1, t1);
        matrix.getColumn(2, t2);
        result.setColumn(1, t2);
        result.setColumn(2, t1);
        matrix.getColumn(0, t1);
        t1.negate();
        result.setColumn(0, t1);

        return result;
    }

    public static Point3dExt newFlipVectorInverse(double x, double y, double z) {
        Point3dExt result = new Point3dExt(x, y, z);
        flipXMatrix.transform(result);
        return result;
    }

    public static Matrix4dExt multiplyByFlipX(Matrix4dExt matrix) {
        Matrix4dExt[] matrices = new Matrix4dExt[]{flipXMatrix, matrix, flipXMatrixCopy};
        return ArrayUtil.multiply(matrices);
    }

    public static Transform multiplyByFlipXFloat(Transform matrix) {
        Transform[] matrices = new Transform[]{flipXMatrixFloat, matrix, flipXMatrixFloatCopy};
        return ArrayUtil.multiply(matrices);
    }

    public static Matrix3d multiplyByFlipX3(Matrix3d matrix) {
        Matrix3d[] matrices = new Matrix3d[]{flipXMatrix3, matrix, flipXMatrix3};
        return ArrayUtil.multiply(matrices);
    }

    public static AffineTransform2D multiplyByFlipX3Double(AffineTransform2D matrix) {
        AffineTransform2D[] matrices = new AffineTransform2D[]{flipXMatrix3Double, matrix, flipXMatrix3Double};
        return ArrayUtil.multiply(matrices);
    }

    public static Matrix4dExt multiplyByFlipXInverse(Matrix4dExt matrix) {
        Matrix4dExt[] matrices = new Matrix4dExt[]{flipXMatrixCopy, matrix, flipXMatrix};
        return ArrayUtil.multiply(matrices);
    }

    public static Transform multiplyByFlipXFloatInverse(Transform matrix) {
        Transform[] matrices = new Transform[]{flipXMatrixFloatCopy, matrix, flipXMatrixFloat};
        return ArrayUtil.multiply(matrices);
    }

    /** Flips the point in place by the X flip matrix; returns it. */
    public static Point3fExt multiplyByFlipX3(Point3fExt point) {
        org.jogamp.vecmath.Point3d p = new org.jogamp.vecmath.Point3d(point);
        flipXMatrix3.transform(p);
        point.set(p);
        return point;
    }

    /** Flips the point in place by the inverse X flip matrix; returns it. */
    public static Point3fExt multiplyByFlipX3Inverse(Point3fExt point) {
        org.jogamp.vecmath.Point3d p = new org.jogamp.vecmath.Point3d(point);
        flipXMatrix3Copy.transform(p);
        point.set(p);
        return point;
    }

    public static Matrix3d multiplyByFlipX3Inverse(Matrix3d matrix) {
        Matrix3d[] matrices = new Matrix3d[]{flipXMatrix3Copy, matrix, flipXMatrix3};
        return ArrayUtil.multiply(matrices);
    }

    @Nullable2
    public static Point3dExt applyFlipX(@Nullable2 Point3dExt point) {
        if (point != null) flipXMatrixCopy.transform(point);
        return point;
    }

    @Nullable2
    public static Point3dExt applyFlipXInverse(@Nullable2 Point3dExt point) {
        if (point != null) flipXMatrix.transform(point);
        return point;
    }
    
    @Nullable2
    public static Point3fExt applyFlipXFloat(@Nullable2 Point3fExt point) {
        if (point != null) flipXMatrixFloatCopy.transform(point);
        return point;
    }

    @Nullable2
    public static Point3fExt applyFlipXFloatInverse(@Nullable2 Point3fExt point) {
        if (point != null) flipXMatrixFloat.transform(point);
        return point;
    }

    public static Vector3Ext newFlipVectorCopy(double x, double y, double z) {
        Vector3Ext result = new Vector3Ext(x, y, z);
        flipXMatrixCopy.transform(result);
        return result;
    }

    public static Vector3Ext newFlipVectorCopyInverse(double x, double y, double z) {
        Vector3Ext result = new Vector3Ext(x, y, z);
        flipXMatrix.transform(result);
        return result;
    }

    @Nullable2
    public static Vector3Ext applyFlipXVector(@Nullable2 Vector3Ext vector) {
        if (vector != null) flipXMatrixCopy.transform(vector);
        return vector;
    }

    @Nullable2
    public static Vector3Ext applyFlipXVectorInverse(@Nullable2 Vector3Ext vector) {
        if (vector != null) flipXMatrix.transform(vector);
        return vector;
    }
    
    @Nullable2
    public static Normal applyFlipXFloatVector(@Nullable2 Normal vector) {
        if (vector != null) flipXMatrixFloatCopy.transform(vector);
        return vector;
    }
    
    @Nullable2
    public static Normal applyFlipXFloatVectorInverse(@Nullable2 Normal vector) {
        if (vector != null) flipXMatrixFloat.transform(vector);
        return vector;
    }

    @Nullable2
    public static Point3dExt copyAndFlipX(@Nullable2 Point3dExt point) {
        if (point == null) return null;
        return applyFlipX(new Point3dExt(point));
    }

    @Nullable2
    public static Point3dExt copyAndFlipXInverse(@Nullable2 Point3dExt point) {
        if (point == null) return null;
        return applyFlipXInverse(new Point3dExt(point));
    }

    @Nullable2
    public static Point3fExt copyAndFlipXFloat(@Nullable2 Point3fExt point) {
        if (point == null) return null;
        return applyFlipXFloat(new Point3fExt(point));
    }
    
    @Nullable2
    public static Point3fExt copyAndFlipXFloatInverse(@Nullable2 Point3fExt point) {
        if (point == null) return null;
        return applyFlipXFloatInverse(new Point3fExt(point));
    }

    @Nullable2
    public static Vector3Ext copyAndFlipXVector(@Nullable2 Vector3Ext vector) {
        if (vector == null) return null;
        return applyFlipXVector(new Vector3Ext(vector));
    }

    @Nullable2
    public static Vector3Ext copyAndFlipXVectorInverse(@Nullable2 Vector3Ext vector) {
        if (vector == null) return null;
        return applyFlipXVectorInverse(new Vector3Ext(vector));
    }

    @Nullable2
    public static Normal copyAndFlipXFloatVector(@Nullable2 Normal vector) {
        if (vector == null) return null;
        return applyFlipXFloatVector(new Normal(vector));
    }

    @Nullable2
    public static Normal copyAndFlipXFloatVectorInverse(@Nullable2 Normal vector) {
        if (vector == null) return null;
        return applyFlipXFloatVectorInverse(new Normal(vector));
    }

    @Nullable2
    public static Matrix4dExt leftMultiplyFlipX(@Nullable2 Matrix4dExt matrix) {
        if (matrix == null) return null;
        Matrix4dExt result = new Matrix4dExt(flipXMatrix);
        result.mul(matrix);
        return result;
    }

    @Nullable2
    public static Matrix4dExt leftMultiplyFlipXInverse(@Nullable2 Matrix4dExt matrix) {
        if (matrix == null) return null;
        Matrix4dExt result = new Matrix4dExt(flipXMatrixCopy);
        result.mul(matrix);
        return result;
    }
    
    @Nullable2
    public static Transform leftMultiplyFlipXFloat(@Nullable2 Transform matrix) {
        if (matrix == null) return null;
        Transform result = new Transform(flipXMatrixFloat);
        result.mul(matrix);
        return result;
    }

    @Nullable2
    public static Transform leftMultiplyFlipXFloatInverse(@Nullable2 Transform matrix) {
        if (matrix == null) return null;
        Transform result = new Transform(flipXMatrixFloatCopy);
        result.mul(matrix);
        return result;
    }

    public static Vector3Ext rotationToFlatVector(@NonNull Vector3Ext angles) {
        Matrix4dExt m = ArrayUtil.identity();
        m.setRotation(ArrayUtil.eulerRotation(angles));
        return ArrayUtil.eulerAngles(multiplyByFlipX(m));
    }

    public static Vector3Ext rotationToFlatVectorInverse(Vector3Ext angles) {
        Matrix4dExt m = ArrayUtil.identity();
        m.setRotation(ArrayUtil.eulerRotation(angles));
        return ArrayUtil.eulerAngles(multiplyByFlipXInverse(m));
    }

    public static EqualityTarget transformByKey(PropertyKey p, EqualityTarget v, Projector3 projector, FormatOption formatOption) {
        if (v == null) return null;
        PropertyType type = p.getType();
        switch (type) {
            case POSITION3:
                return Projector3.convert(new Point3dExt(v.toPoint()), projector, formatOption);

            case DISPLACEMENT3:
            case DIRECTION3:
                return Projector3.convert(new Vector3Ext(v.toVector()), projector, formatOption);

            case ANGLE3:
                return Projector3.convert(new Vector3Ext(v.toVector()), projector, formatOption, true);

            case POSITION3_INVARIANT:
                return applyFlipX(new Point3dExt(v.toPoint()));

            case DISPLACEMENT3_INVARIANT:
            case DIRECTION3_INVARIANT:
                return applyFlipXVector(new Vector3Ext(v.toVector()));

            case ANGLE3_INVARIANT:
                return Locator2.exportAngles(v.toVector());

            default:
                return v;
        }
    }

    public static @Nullable2 EqualityTarget transformByFormat(@Nullable2 EqualityTarget v, Projector3 projector, PropertyType type) {
        boolean enabled = ExportSource.isEnabled();

        if (v == null) return null;
        switch (type) {
            case POSITION3:
                return Projector3.convert(new Point3dExt(v.toPoint()), null, projector);

            case DISPLACEMENT3:
            case DIRECTION3:
                return Projector3.convert(new Vector3Ext(v.toVector()), null, projector);

            case ANGLE3:
                return Projector3.convert(new Vector3Ext(v.toVector()), null, projector, true);

            case POSITION3_INVARIANT:
                return applyFlipXInverse(new Point3dExt(v.toPoint()));

            case DISPLACEMENT3_INVARIANT:
            case DIRECTION3_INVARIANT:
                return applyFlipXVectorInverse(new Vector3Ext(v.toVector()));

            case ANGLE3_INVARIANT:
                return Locator2.importAngles(v.toVector());

            case DISPLACEMENT3_LITERAL:
            case DISPLACEMENT2_LITERAL:
            case TUPLE2_LITERAL:
            case TUPLE2_INT:
                // fully transparent
                if (enabled) break;
                return v;

            default:
                break;
        }
        Logs.LOGGER.debug(strings[17] + type);
        return v;
    }
    
    protected static Axis finishShape(Axis value, boolean isAngle, Bindable binder, PropertyType propertyType, PropertyKey inputKey) {
        boolean enabled = ExportSource.isEnabled();
        
        Axis result = isAngle
                ? new Vector3Ext(transformByFormat(value, App.projectorOf(binder), propertyType).toVector())
                : new Vector3Ext(value.toVector()); 
        
        Alignment inputSnap = inputKey.getAttribute(Alignment.class);
        if (inputSnap != null) {
            switch (inputSnap) {
                case AXISX:
                    result.alignAxisX();
                    if (enabled) break;
                    return result;
                default:
                    break;
            }
            if (!enabled) return result;
        }
        
        CoordSystem coordSystem = inputKey.getAttribute(CoordSystem.class);
        if (coordSystem != null) {
            switch (coordSystem) {
                case CS_AXISX:
                    result.alignAxisX();
                    break;
                default:
                    break;
            }
        }
        return result;
    }
    
    public static Point3dExt transformedVector(Point3dExt vector, Matrix4dExt transform) {
        Point3dExt result = new Point3dExt(vector);
        if (transform != null) {
            transform.transform(result);
        }
        return result;
    }

    public static Point3dExt transformedFloatVector(Point3fExt vector, Matrix4dExt transform) {
        Point3dExt result = new Point3dExt(vector);
        if (transform != null) {
            transform.transform(result);
        }
        return result;
    }

    public static Point3dExt flatVectorXZ(Point3dExt vector) {
        return new Point3dExt(vector.x, vector.z, 1.0);
    }

    public static Point3fExt flatFloatVectorXZ(Point3fExt vector) {
        return new Point3fExt(vector.x, vector.z, 1.0f);
    }

    public static Vector3Ext flatVectorXZZero(Vector3Ext vector) {
        return new Vector3Ext(vector.x, vector.z, 0.0);
    }

    public static Normal flatFloatVectorXZZero(Normal vector) {
        return new Normal(vector.x, vector.z, 0.0f);
    }

    /** The point as text, as the locator writes points. */
    public static String formatPoint(Point3dExt point) {
        return point == null ? "" : Locator2.formatPoint(new Point3fExt(point));
    }

    public static Point3dExt flatVectorXY(Point3dExt vector) {
        return new Point3dExt(vector.x, 0.0, vector.y);
    }

    public static Point3fExt flatFloatVectorXY(Point3fExt vector) {
        return new Point3fExt(vector.x, 0.0f, vector.y);
    }

    public static Matrix4dExt buildTransform(boolean useScale, Point3dExt defaultPivot, Vector3Ext location,
                                             Vector3Ext angles, Vector3Ext scale,
                                             Geometry2 anchor, FormatOption locFormat, FormatOption rotFormat) {
        Matrix4dExt result;
        Matrix4dExt identity = ArrayUtil.identity();
        
        Vector3Ext rotation = toRadians(angles);
        result = ArrayUtil.multiply(new Matrix4dExt[]{rotationFromAngles(rotation), identity});

        ArrayUtil.applyScale(result, scale);

        AttributedItem test = SelectionManager.getInstance().getRootObservable();
        Point3dExt pivot = Projector3.convert(defaultPivot, test, anchor);

        ArrayUtil.applyPivot(result, pivot);

        applyOffset(result, test, anchor, location, useScale ? pivot : null);

        applyTranslation(result, locFormat, rotFormat);

        return result;
    }

    public static Matrix4dExt scaledProduct(double scale, Matrix4dExt pivot, Matrix4dExt rot, Matrix4dExt translation) {
        Matrix4dExt scalar = null;
        if (scale != 1.0) {
            scalar = ArrayUtil.identity();
            scalar.setScale(scale);
        }

        Matrix4dExt[] list = new Matrix4dExt[]{translation, rot, pivot, scalar};
        Matrix4dExt result = ArrayUtil.multiply(list);
        return result;
    }

    public static Matrix4dExt invertedCopy(Matrix4dExt matrix) {
        if (matrix == null) return null;
        Matrix4dExt result = new Matrix4dExt(matrix);
        result.invert();
        return result;
    }

    public static void applyTranslation(Matrix4dExt matrix, FormatOption p1, FormatOption p2) {
        Matrix4dExt locationTransform = FormatOption.transformBetween(p1, p2);
        Matrix4dExt newMAt = ArrayUtil.multiply(new Matrix4dExt[]{locationTransform, matrix});
        matrix.set(newMAt);
    }

    public static Matrix4dExt rotationFromAngles(Vector3Ext angles) {
        return ArrayUtil.rotate(ArrayUtil.newMatrix(), angles);
    }

    public static Vector3Ext toRadians(Vector3Ext degrees) {
        final double conversionFactor = Math.PI / 180;
        degrees.scale(conversionFactor);
        applyFlipXVectorInverse(degrees);
        return degrees;
    }

    private static void applyOffset(Matrix4dExt matrix, FormatOption projector, Projector3 formatOption, Vector3Ext offset, Point3dExt pivot) {
        boolean enabled = ExportSource.isEnabled();
        
        Vector3Ext mat = new Vector3Ext();
        if (pivot != null) {
            Point3dExt reAnchored = Projector3.convert(offset.x, offset.y, offset.z, projector, formatOption);
            mat.set(reAnchored.x - pivot.x,
                    reAnchored.y - pivot.y,
                    reAnchored.z - pivot.z);
            if (enabled) mat = Projector3.convert(offset, projector, formatOption);
        } else {
            mat = Projector3.convert(offset, projector, formatOption);
        }
        Vector3Ext totalOffset = new Vector3Ext();
        matrix.get(totalOffset);
        totalOffset.add(mat);
        
        matrix.setTranslation(totalOffset);
    }

    public static Vector3Ext parseAxisVector(String axisChar) {
        if (axisChar == null) return null;
        String key = axisChar.toUpperCase();
        switch (key.hashCode()) {
            case 68:
                if (key.equals("")) return new Vector3Ext(0.0, 0.0, -1.0);
                break;

            case 69:
                if (key.equals("")) return new Vector3Ext(1.0, 0.0, 0.0);
                break;

            case 78:
                if (key.equals("")) return new Vector3Ext(0.0, 1.0, 0.0);
                break;

            case 83:
                if (key.equals("")) return new Vector3Ext(0.0, -1.0, 0.0);
                break;

            case 85:
                if (key.equals("")) return new Vector3Ext(0.0, 0.0, 1.0);
                break;

            case 87:
                if (key.equals("")) return new Vector3Ext(-1.0, 0.0, 0.0);
                break;

            case 88:
                if (key.equals("")) return new Vector3Ext(1.0, 0.0, 0.0);
                break;

            case 89:
                if (key.equals("")) return new Vector3Ext(0.0, 1.0, 0.0);
                break;

            case 90:
                if (key.equals("")) return new Vector3Ext(0.0, 0.0, 1.0);
                break;

            default:
                break;
        }
        Logs.LOGGER.error(String.format(strings[20], axisChar));
        return null;
    }
    
    public static Point3dExt parseOffsetVector(String s) {
        boolean singleAxis = ExportSource.isActive();

        if (s == null) return null;
        String[] split = s.split(" ");
        Point3dExt result = new Point3dExt();
        int i = 0;
        // the bounds check of the first pass depends on the flag
        boolean checkBounds = singleAxis;
        while (true) {
            if (checkBounds && i >= split.length) {
                return result;
            }
            double value = LengthUnit2.parseLength(split[i + 1], LengthUnit2.METRE);
            String key = split[i].toUpperCase();
            int target = -1;
            switch (key.hashCode()) {
                case 69:
                    if (key.equals("")) target = 0;
                    break;
                case 87:
                    if (key.equals("")) target = 1;
                    break;
                case 78:
                    if (key.equals("")) target = 2;
                    break;
                case 83:
                    if (key.equals("")) target = 3;
                    break;
                case 85:
                    if (key.equals("")) target = 4;
                    break;
                case 68:
                    if (key.equals("")) target = 5;
                    break;
                default:
                    break;
            }
            switch (target) {
                case 0:
                    result.x = value;
                    if (singleAxis) break;

                case 1:
                    result.x = -value;
                    if (singleAxis) break;

                case 2:
                    result.y = value;
                    if (singleAxis) break;

                case 3:
                    result.y = -value;
                    if (singleAxis) break;

                case 4:
                    result.z = value;
                    if (singleAxis) break;

                case 5:
                    result.z = -value;
                    if (singleAxis) break;

                default:
                    Logs.LOGGER.error(String.format(strings[9], s));
                    return null;
            }
            i += 2;
            checkBounds = true;
        }
    }
    
    public static Matrix3d parseMatrixLines(String[] lines) {
        boolean enabled = ExportSource.isEnabled();
        
        Vector3Ext[] vectors = new Vector3Ext[2];
        CoordinateAxis[] axes = new CoordinateAxis[2];
        SlotTable slots = new SlotTable();
        int i = 0;
        boolean checkBounds = !enabled;
        while (true) {
            if (checkBounds && i >= lines.length) break;
            String[] mainSplit = lines[i].split(strings[5]);
            String[] spaceSplit = mainSplit[1].split(" ");
            Vector3Ext combined;
            combine:
            {
                if (spaceSplit.length == 1) {
                    combined = parseAxisVector(spaceSplit[0]);
                    if (!enabled) break combine;
                }
                Vector3Ext vector = parseAxisVector(spaceSplit[0]);
                combined = new Vector3Ext(vector);
                int k = 1;
                boolean checkPairs = !enabled;
                while (true) {
                    if (checkPairs && k >= spaceSplit.length - 1) break;
                    double coef = VectorMath.toRadians(Double.parseDouble(spaceSplit[k]));
                    vector = parseAxisVector(spaceSplit[k + 1]);
                    combined = ArrayUtil.rotate(combined, vector, coef);
                    k = k + 2;
                    checkPairs = true;
                }
            }
            String axisName = mainSplit[0];
            int axisSlot = 0;
            switch (axisName.hashCode()) {
                case 89:
                    if (axisName.equals("")) axisSlot = 1;
                    break;
                case 90:
                    if (axisName.equals("")) axisSlot = 2;
                    break;
                default:
                    break;
            }
            switch (axisSlot) {
                case 0:
                    axes[i] = CoordinateAxis.U;
                    if (!enabled) break;

                case 1:
                    axes[i] = CoordinateAxis.V;
                    if (!enabled) break;

                default:
                    axes[i] = CoordinateAxis.W;
            }
            slots.swapSlotFor(axes[i], i == 0 ? ChoiceValue.PRIMARY : ChoiceValue.SECONDARY);
            vectors[i] = combined;
            ++i;
            checkBounds = true;
        }

        Projector projector = new Projector();
        i = 0;
        checkBounds = !enabled;
        while (true) {
            if (checkBounds && i >= 2) break;
            projector.addAxis(new Normal(vectors[i]), axes[i], slots.getSlots());

            ++i;
            checkBounds = true;
        }

        Matrix3d basis = new Matrix3d();
        return ArrayUtil.fillRotation(basis, projector.toMatrix());
    }
    
    public static Point3dExt parseVectorOrFlip(String translation, boolean inverse) {
        Point3dExt offsetVector = parseOffsetVector(translation);
        if (inverse) applyFlipXInverse(offsetVector);
        return offsetVector;
    }

    public static boolean parseAndApplyMatrix(String matrice, Transform localMatrix, boolean inverse) {
        String[] matrixLines = matrice.split(strings[18]);

        Matrix3d matrix = parseMatrixLines(matrixLines);

        if (inverse) {
            matrix = multiplyByFlipX3(matrix);
        }

        ArrayUtil.setRotation(localMatrix, matrix);
        return true;
    }

    @Nullable2
    public static String matrixToString(@Nullable2 Transform matrix, boolean rightHanded) {
        return matrixToStringWithFlags(matrix, rightHanded, true);
    }

    @Nullable2
    public static String matrixToStringWithFlags(@Nullable2 Transform matrix, boolean rightHanded, boolean includeZ) {
        if (matrix == null) return null;
        Matrix3d m = new Matrix3d();
        matrix.getRotationScale(m);
        return matrix3ToStringWithFlags(m, rightHanded, includeZ);
    }

    @Nullable2
    public static String matrix3ToString(@Nullable2 Matrix3d matrix, boolean rightHanded) {
        return matrix3ToStringWithFlags(matrix, rightHanded, true);
    }

    public static String matrix3ToStringWithFlags(@Nullable2 Matrix3d matrix, boolean rightHanded, boolean z) {
        if (matrix == null) return null;
        if (rightHanded) {
            matrix = multiplyByFlipX3Inverse(matrix);
        }
        Vector3Ext x = VectorMath.between(0.0, 0.0, 0.0,
                matrix.m00, matrix.m10, matrix.m20);
        Vector3Ext y = VectorMath.between(0.0, 0.0, 0.0,
                matrix.m01, matrix.m11, matrix.m21);
        Vector3Ext w = VectorMath.between(0.0, 0.0, 0.0,
                matrix.m02, matrix.m12, matrix.m22);
        return strings[3] + vectorToString(x)
                + strings[10]
                + strings[6] + vectorToString(y)
                + (z ? strings[13] + vectorToString(w) : "");
    }

    public static String vectorToString(Vector3Ext vector) {
        if (vector == null) return null;
        return axisAngleToString(vector.x, vector.y, vector.z);
    }

    public static String axisAngleToString(double x, double y, double z) {
        boolean active = ExportSource.isActive();
        
        if (Math.abs(x) < Settings7.EPSILON) {
            return formatAxisAngle(y, z, "", "", "", "");
        }
        if (Math.abs(y) < Settings7.EPSILON) {
            return formatAxisAngle(x, z, "", "", "", "");
        }
        if (Math.abs(z) < Settings7.EPSILON) {
            return formatAxisAngle(x, y, "", "", "", "");
        }
        int i = 0;
        final int precision = 10000;
        double dominantValue;
        double theta;
        boolean checkBounds = active;
        while (true) {
            if (checkBounds && i >= 3) {
                Logs.LOGGER.error(strings[7] + x + " " + y + " " + z);
                return null;
            }
            if (i == 0) {
                dominantValue = x;
            } else if (i == 1) {
                dominantValue = y;
            } else {
                dominantValue = z;
            }
            theta = Math.asin(Math.abs(dominantValue));
            if (!(theta > Math.PI / 4) || !active) {
                break;
            }
            ++i;
            checkBounds = true;
        }
        double rx = (i == 0) ? y : (i == 1) ? z : x;
        double ry = (i == 0) ? z : (i == 1) ? x : y;
        String firstNegative = (i == 0) ? "" : (i == 1) ? "" : "";
        String firstPositive = (i == 0) ? "" : (i == 1) ? "" : "";
        String secondNegative = (i == 0) ? "" : (i == 1) ? "" : "";
        String secondPositive = (i == 0) ? "" : (i == 1) ? "" : "";
        String result = formatAxisAngle(rx, ry, firstNegative, firstPositive, secondNegative, secondPositive);
        String axisDir = (i == 0)
                ? ""
                : (i == 1)
                ? ""
                : "";
        String angleStrNeg = (i == 0)
                ? ""
                : (i == 1)
                ? ""
                : "";
        theta = VectorMath.toDegrees(theta);
        theta = Math.round(precision * theta) / (double) precision;
        if (theta == 0) return result;
        result += " " + theta;
        String angleStr = (dominantValue < 0) ? angleStrNeg : axisDir;
        result += " " + angleStr;
        return result;
    }

    public static String formatAxisAngle(double rx, double ry, String firstNegative, String firstPositive,
                                         String secondNegative, String secondPositive) {
        double mags = rx * rx + ry * ry;
        double mag;
        mag = Math.sqrt(mags);
        if (mag == 0) return null;

        rx /= mag;
        ry /= mag;
        String[] textures = new String[]{firstPositive, secondPositive, firstNegative, secondNegative};
        int[] map = new int[]{(rx > 0) ? 0 : 2,
                (ry > 0) ? 1 : 3};
        double[] values = new double[]{Math.abs(rx), Math.abs(ry)};
        int index = (Math.abs(ry) > Math.abs(rx)) ? 1 : 0;
        String axis = textures[map[index]];
        String axis2 = textures[map[(index + 1) % 2]];
        double value = values[index];
        double angle = Math.acos(value);
        final int precision = 10000;
        angle = Math.round(precision * VectorMath.toDegrees(angle)) / (double) precision;
        if (angle == 0) return axis;

        return String.valueOf((axis != null) ? axis + " " : "") + angle + " " + axis2;
    }

    public static void main(String[] args) {
        final Path filePath = Paths.get(strings[0]);

        final boolean enabled = ExportSource.isEnabled();

        DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
        DocumentBuilder documentBuilder = null;
        Document document = null;

        try {
            File file = filePath.toFile();
            // external entities and DTDs are not resolved
            documentBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            documentBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            documentBuilderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            documentBuilder = documentBuilderFactory.newDocumentBuilder();
            document = documentBuilder.parse(file);
        } catch (ParserConfigurationException e) {
            Logs.LOGGER.debug(Logs.wrap(e));
            return;
        } catch (SAXException e) {
            Logs.LOGGER.debug(Logs.wrap(e));
            return;
        } catch (IOException e) {
            Logs.LOGGER.debug(Logs.wrap(e));
            return;
        }
        if (document == null) return;

        document.getDocumentElement().normalize();

        NodeList objectList = document.getDocumentElement().getElementsByTagName(strings[1]);
        if (objectList == null || objectList.getLength() == 0) return;
        int i = 0;
        boolean checkBounds = !enabled;
        while (true) {
            if (checkBounds && i >= objectList.getLength()) return;
            Element element = (Element) objectList.item(i);

            Vector3Ext xAxis = null;
            Vector3Ext yAxis = null;
            Vector3Ext zAxis = null;

            final String name = XmlUtil.readAttribute(element, strings[16]);
            String matrixStr = XmlUtil.getChildText(element, strings[14]);
            if (matrixStr != null || enabled) {
                String[] numberStr = matrixStr.split(" ");
                String fullStr = "";
                int k = 0;
                boolean checkTokens = !enabled;
                while (true) {
                    if (checkTokens && k >= numberStr.length) break;
                    String key = numberStr[k];
                    if (!key.isEmpty() || enabled) {
                        fullStr += (fullStr.isEmpty() || fullStr.endsWith(" ")) ? key : " " + key;
                    }
                    k++;
                    checkTokens = true;
                }
                fullStr = fullStr.trim();
                String txtXN;
                String[] lineX = null;
                String[] lineY = null;
                String[] lineZ = null;
                txtXN = XmlUtil.getChildText(element, strings[12]);
                if (txtXN != null) {
                    lineX = txtXN.split(" ");
                    double[] values = new double[]{
                            Double.parseDouble(lineX[0].trim()),
                            Double.parseDouble(lineX[1].trim()),
                            Double.parseDouble(lineX[2].trim())
                    };
                    xAxis = new Vector3Ext(values[0], values[1], values[2]);
                    xAxis.normalize();
                }
                txtXN = XmlUtil.getChildText(element, strings[11]);
                if (txtXN != null) {
                    lineY = txtXN.split(" ");
                    double[] values = new double[]{
                            Double.parseDouble(lineY[0].trim()),
                            Double.parseDouble(lineY[1].trim()),
                            Double.parseDouble(lineY[2].trim())
                    };
                    yAxis = new Vector3Ext(values[0], values[1], values[2]);
                    yAxis.normalize();
                }
                txtXN = XmlUtil.getChildText(element, strings[8]);
                if (txtXN != null) {
                    lineZ = txtXN.split(" ");
                    double[] values = new double[]{
                            Double.parseDouble(lineZ[0].trim()),
                            Double.parseDouble(lineZ[1].trim()),
                            Double.parseDouble(lineZ[2].trim())
                    };
                    zAxis = new Vector3Ext(values[0], values[1], values[2]);
                    zAxis.normalize();
                }
                if ((xAxis != null) && (yAxis != null) && (zAxis != null)) {
                    Transform result = ArrayUtil.fromAxes(new Point3dExt(), xAxis, yAxis, zAxis);
                    String resStr = matrixToString(result, false);
                    Logs.LOGGER.debug(strings[19] + name);
                    Logs.LOGGER.debug(strings[4] + fullStr);
                    Logs.LOGGER.debug(strings[15] + resStr);

                    result = ArrayUtil.newTransform();
                    parseAndApplyMatrix(fullStr, result, false);
                    resStr = matrixToString(result, false);
                    Logs.LOGGER.debug(strings[2] + resStr);
                }
            }
            i++;
            checkBounds = true;
        }
    }
    
    private static final String[] strings;
    
    // decodes the string table from its encoded blocks
    static {
        String[] decoded = new String[21];
        int count = 0;
        String encoded = "";
        int encodedLength = ""
                .length();
        char chunkLength = '\u0018';
        int offset = -1;
        int key = 118;
        boolean secondBlock = false;
        while (true) {
            offset++;
            char[] chars = encoded.substring(offset, offset + chunkLength).toCharArray();
            int pos = 0;
            do {
                int mask;
                switch (pos % 7) {
                    case 0:
                        mask = 89;
                        break;
                    case 1:
                        mask = 91;
                        break;
                    case 2:
                        mask = 45;
                        break;
                    case 3:
                        mask = 79;
                        break;
                    case 4:
                        mask = 23;
                        break;
                    case 5:
                        mask = 70;
                        break;
                    default:
                        mask = 104;
                        break;
                }
                chars[pos] = (char) (chars[pos] ^ (key ^ mask));
                pos++;
            } while (pos < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((offset += chunkLength) < encodedLength) {
                chunkLength = encoded.charAt(offset);
                continue;
            }
            if (secondBlock) {
                break;
            }
            encoded = "";
            encodedLength = ""
                    .length();
            chunkLength = '\u0007';
            offset = -1;
            key = 81;
            secondBlock = true;
        }
        strings = decoded;
    }

    /** The transform a new shape starts with: the identity. */
    public static Transform defaultTransform() {
        Transform t = new Transform();
        t.setIdentity();
        return t;
    }
}
