/*
 * Builds a Java 3D axis gizmo made of colored lines with cone arrowheads, and turns pointer drags
 * near one of its axes into a translation along that axis. buildAxes assembles the subgraph from
 * small factory helpers; all axis geometry lives in unit coordinates under one transform group
 * placed by the projector's frame and uniformly scaled. createHandle picks the axis nearest the
 * pick ray, computeResult turns that pick into a translation matrix stored on the MeasureTool, and
 * applyEdit adds a further scaled offset to the tool's stored translation. The axis name table
 * filled by the static initializer drives rotation choice, labels and pick ids.
 */
package unnamed;

import annotations.Nullable2;

import geometry.Axis;
import geometry.Color3f2;
import geometry.Matrix4dExt;
import geometry.Normal;
import geometry.Point22;
import geometry.Point2;
import geometry.Point3dExt;
import geometry.Point3fExt;
import geometry.Vector3Ext;

import org.jogamp.java3d.Appearance;
import org.jogamp.java3d.BranchGroup;
import org.jogamp.java3d.GeometryArray;
import org.jogamp.java3d.Group;
import org.jogamp.java3d.LineArray;
import org.jogamp.java3d.LineAttributes;
import org.jogamp.java3d.Material;
import org.jogamp.java3d.RenderingAttributes;
import org.jogamp.java3d.Shape3D;
import org.jogamp.java3d.Transform3D;
import org.jogamp.java3d.TransformGroup;
import org.jogamp.java3d.TransparencyAttributes;
import org.jogamp.java3d.utils.geometry.Cone;

/**
 * Edit tool whose static helpers draw the gizmo and whose overridden methods handle picking and
 * dragging.
 */
public class AxisGizmo extends AbstractEditTool {
    /**
     * Set from fixed indices of axisNames in the static initializer; used as Shape3D user data and
     * as the selector passed to createAxisRotation.
     */
    private static final String xAxisName;
    private static final String yAxisName;
    private static final String zAxisName;

    /**
     * Cone radius in the gizmo's unit space, so on screen it scales with the scale given to
     * buildAxes.
     */
    private static final float coneRadius = 0.05f;
    /**
     * Name table read by index throughout: entries 1, 7 and 5 are the X, Y and Z axis names, and
     * the others supply label text, pick ids and the debug log message.
     */
    private static final String[] axisNames;

    /**
     * Each displayed axis gets a line from -1 to 1, or 0 to 1 when its half flag is set, plus a
     * cone at the positive end and a second cone at the negative end unless half. userData must be
     * null or a String, or the cast throws ClassCastException. The returned group is detachable
     * and pickable.
     */
    public static BranchGroup buildAxes(Projector projector,
                                        double scale,
                                        Color3f2 xAxisColor,
                                        Color3f2 yAxisColor,
                                        Color3f2 zAxisColor,
                                        boolean displayXAxis,
                                        boolean displayYAxis,
                                        boolean displayZAxis,
                                        boolean displayXAxisHalf,
                                        boolean displayYAxisHalf,
                                        boolean displayZAxisHalf,
                                        Object userData,
                                        Context context) {
        BranchGroup branchGroup = new BranchGroup();
        branchGroup.setPickable(true);
        // ALLOW_DETACH lets the caller remove this gizmo from a live scene graph and replace it.
        branchGroup.setCapability(BranchGroup.ALLOW_DETACH);
        Matrix4dExt baseMatrix = computeBaseTransform(projector);
        // Lines and cones go under this group, so the projector frame and the scale apply to them;
        // labels go on branchGroup directly and are not scaled.
        TransformGroup rootTransformGroup = createScaledGroup(scale, baseMatrix);
        branchGroup.addChild(rootTransformGroup);
        String userDataAsString = userData != null ? (String) userData : null;
        // One rendering-attributes object and one transparency object are shared by all three axis
        // appearances.
        RenderingAttributes renderingAttributes = createRenderingAttributes();
        TransparencyAttributes transparencyAttributes = createTransparency();
        if (displayXAxis) {
            // Only the X color is passed, so only the X segment is written into the two-vertex
            // array.
            LineArray lineArray = createAxisLines(xAxisColor, null, null, displayXAxisHalf);
            // The label drawn depends on userDataAsString, not on which axis block is running: a
            // label appears only when that string equals one of the X, Y or Z axis names.
            addAxisLabel(projector, context, branchGroup, userDataAsString);
            Appearance appearance = createAppearance(renderingAttributes, transparencyAttributes);
            Shape3D shape3D = new Shape3D(lineArray, appearance);
            shape3D.setUserData(xAxisName);
            rootTransformGroup.addChild(shape3D);
            // The material is set after the shape already holds this appearance; the lines still
            // take their per-vertex colors, while the cones use this material.
            appearance.setMaterial(createMaterial(xAxisColor));
            Cone cone = createCone(appearance);
            // The cone is built along +Y, and rotZ(-pi/2) turns it to +X; moved to 0.95 with
            // height 0.2, it spans about 0.85 to 1.05, so its tip passes the line end at 1.0.
            Transform3D t3d = createAxisRotation(zAxisName, -1.5707963267948966, 0.95f, 0.0f, 0.0f);
            TransformGroup tg = new TransformGroup(t3d);
            tg.addChild(cone);
            rootTransformGroup.addChild(tg);
            // With a half axis the line starts at the origin, so there is no negative end to mark.
            if (!displayXAxisHalf) {
                Cone cone2 = createCone(appearance);
                // rotZ(+pi/2) turns the cone to point along -X, mirroring the positive arrowhead
                // at -0.95.
                Transform3D t3d2 = createAxisRotation(zAxisName, 1.5707963267948966, -0.95f, 0.0f, 0.0f);
                TransformGroup tg2 = new TransformGroup(t3d2);
                tg2.addChild(cone2);
                rootTransformGroup.addChild(tg2);
            }
        }
        if (displayYAxis) {
            LineArray lineArray2 = createAxisLines(null, yAxisColor, null, displayYAxisHalf);
            addAxisLabel(projector, context, branchGroup, userDataAsString);
            Appearance appearance2 = createAppearance(renderingAttributes, transparencyAttributes);
            Shape3D shape3D2 = new Shape3D(lineArray2, appearance2);
            shape3D2.setUserData(yAxisName);
            rootTransformGroup.addChild(shape3D2);
            appearance2.setMaterial(createMaterial(yAxisColor));
            Cone cone3 = createCone(appearance2);
            // A zero rotation keeps the cone's own +Y direction, so only the translation to y =
            // 0.95 is needed.
            Transform3D t3d3 = createAxisRotation(zAxisName, 0.0d, 0.0f, 0.95f, 0.0f);
            TransformGroup tg3 = new TransformGroup(t3d3);
            tg3.addChild(cone3);
            rootTransformGroup.addChild(tg3);
            if (!displayYAxisHalf) {
                Cone cone4 = createCone(appearance2);
                // A rotation by pi about Z flips the cone to -Y.
                Transform3D t3d4 = createAxisRotation(zAxisName, 3.141592653589793, 0.0f, -0.95f, 0.0f);
                TransformGroup tg4 = new TransformGroup(t3d4);
                tg4.addChild(cone4);
                rootTransformGroup.addChild(tg4);
            }
        }
        if (displayZAxis) {
            LineArray lineArray3 = createAxisLines(null, null, zAxisColor, displayZAxisHalf);
            addAxisLabel(projector, context, branchGroup, userDataAsString);
            Appearance appearance3 = createAppearance(renderingAttributes, transparencyAttributes);
            Shape3D shape3D3 = new Shape3D(lineArray3, appearance3);
            shape3D3.setUserData(zAxisName);
            rootTransformGroup.addChild(shape3D3);
            appearance3.setMaterial(createMaterial(zAxisColor));
            Cone cone5 = createCone(appearance3);
            // For Z the rotation is about X: rotX(pi/2) sends +Y to +Z, and -pi/2 below sends it
            // to -Z.
            Transform3D t3d5 = createAxisRotation(xAxisName, 1.5707963267948966, 0.0f, 0.0f, 0.95f);
            TransformGroup tg5 = new TransformGroup(t3d5);
            tg5.addChild(cone5);
            rootTransformGroup.addChild(tg5);
            if (!displayZAxisHalf) {
                Cone cone6 = createCone(appearance3);
                Transform3D t3d6 = createAxisRotation(xAxisName, -1.5707963267948966, 0.0f, 0.0f, -0.95f);
                TransformGroup tg6 = new TransformGroup(t3d6);
                tg6.addChild(cone6);
                rootTransformGroup.addChild(tg6);
            }
        }
        return branchGroup;
    }

    protected static Cone createCone(Appearance appearance) {
        // Height 0.2 and flag value 1 for the primitive flags; the shared appearance gives every
        // cone on an axis the same material.
        return new Cone(coneRadius, 0.2f, 1, appearance);
    }

    /**
     * Picks rotX, rotY or rotZ by comparing axisName with the X, Y or Z entry of axisNames, then
     * sets the translation; a name that matches none gives a pure translation. Each rot call
     * replaces the rotation part of the new transform, so the translation must be set afterwards,
     * as every path does.
     */
    protected static Transform3D createAxisRotation(String axisName, double rotationAngle, double x, double y, double z) {
        // When the state is non-null the method returns at the first matching branch; when it is
        // null it falls through to the later name checks before the final translation.
        String str = TransformMode.getState();
        Transform3D transform3D = new Transform3D();
        if (axisNames[1].equals(axisName)) {
            transform3D.rotX(rotationAngle);
            if (str != null) {
                transform3D.setTranslation(new Vector3Ext(x, y, z));
                return transform3D;
            }
        }
        if (axisNames[7].equals(axisName)) {
            transform3D.rotY(rotationAngle);
            if (str != null) {
                transform3D.setTranslation(new Vector3Ext(x, y, z));
                return transform3D;
            }
        }
        if (axisNames[5].equals(axisName)) {
            transform3D.rotZ(rotationAngle);
        }
        transform3D.setTranslation(new Vector3Ext(x, y, z));
        return transform3D;
    }

    /**
     * Each axis gets its own Appearance because each gets its own Material, while the attributes
     * passed in are shared across axes.
     */
    protected static Appearance createAppearance(RenderingAttributes renderingAttributes, TransparencyAttributes transparencyAttributes) {
        Appearance appearance = new Appearance();
        appearance.setTransparencyAttributes(transparencyAttributes);
        appearance.setRenderingAttributes(renderingAttributes);
        applyLineWidth(3.0f, appearance);
        return appearance;
    }

    /**
     * Emissive is black, so cone color comes only from lighting of the ambient, diffuse and
     * specular terms, which all take the axis color.
     */
    protected static Material createMaterial(Color3f2 axisColor) {
        Material material = new Material();
        material.setAmbientColor(axisColor);
        material.setEmissiveColor(0.0f, 0.0f, 0.0f);
        material.setDiffuseColor(axisColor);
        material.setSpecularColor(axisColor);
        return material;
    }

    protected static void applyLineWidth(float lineWidth, Appearance appearance) {
        // The third constructor argument turns on line antialiasing; the width of 3 comes from
        // createAppearance.
        LineAttributes lineAttributes = new LineAttributes(lineWidth, LineAttributes.PATTERN_SOLID, true);
        lineAttributes.setLineWidth(lineWidth);
        appearance.setLineAttributes(lineAttributes);
    }

    /**
     * Draws a white dimension overlay from the projector center along the axis whose name equals
     * str, in the POV view type, using fixed label entries of axisNames; any other str, including
     * null, draws nothing.
     */
    protected static void addAxisLabel(Projector projector, Context context, BranchGroup branchGroup, String str) {
        String str2 = TransformMode.getState();
        // The constant comes first so a null str falls through to no label instead of throwing.
        if (axisNames[1].equals(str)) {
            DimensionOverlay.drawOriginToVector(branchGroup, projector.getCenter(), projector.getXAxis(), Palette.whiteColor, axisNames[8], ViewType.POV, context, true, true, "");
            if (str2 != null) {
                return;
            }
        }
        if (axisNames[7].equals(str)) {
            DimensionOverlay.drawOriginToVector(branchGroup, projector.getCenter(), projector.getYAxis(), Palette.whiteColor, axisNames[0], ViewType.POV, context, true, true, "");
            if (str2 != null) {
                return;
            }
        }
        if (axisNames[5].equals(str)) {
            DimensionOverlay.drawOriginToVector(branchGroup, projector.getCenter(), projector.getZAxis(), Palette.whiteColor, axisNames[3], ViewType.POV, context, true, true, "");
        }
    }

    /**
     * Builds a two-vertex line for the first non-null color among x, y and z; buildAxes passes
     * exactly one. Half moves the first vertex from -1 to 0 on that axis, while the second vertex
     * is always at +1.
     */
    protected static LineArray createAxisLines(@Nullable2 Color3f2 xAxisColor, @Nullable2 Color3f2 yAxisColor, @Nullable2 Color3f2 zAxisColor, boolean half) {
        String str = TransformMode.getState();
        // COLOR_3 stores a color per vertex, so each setter colors both ends with the same axis
        // color.
        LineArray lineArray = new LineArray(2, GeometryArray.COORDINATES | GeometryArray.COLOR_3);
        // Color read and write capabilities let the line colors be changed after the gizmo becomes
        // live, for example to highlight a picked axis.
        lineArray.setCapability(GeometryArray.ALLOW_COLOR_READ);
        lineArray.setCapability(GeometryArray.ALLOW_COLOR_WRITE);
        // If the state is null and more than one color is given, a later axis overwrites the same
        // two vertices.
        if (xAxisColor != null) {
            setXAxisLine(xAxisColor, half, lineArray);
            if (str != null) {
                return lineArray;
            }
        }
        if (yAxisColor != null) {
            setYAxisLine(yAxisColor, half, lineArray);
            if (str != null) {
                return lineArray;
            }
        }
        if (zAxisColor != null) {
            setZAxisLine(zAxisColor, half, lineArray);
        }
        return lineArray;
    }

    protected static void setZAxisLine(Color3f2 zAxisColor, boolean half, LineArray lineArray) {
        // The ternary mixes int and float, so the start coordinate is 0 or -1 as a float.
        lineArray.setCoordinate(0, new Point3fExt(0.0f, 0.0f, half ? 0 : -1));
        lineArray.setColor(0, zAxisColor);
        lineArray.setCoordinate(1, new Point3fExt(0.0f, 0.0f, 1.0f));
        lineArray.setColor(1, zAxisColor);
    }

    protected static void setYAxisLine(Color3f2 yAxisColor, boolean half, LineArray lineArray) {
        lineArray.setCoordinate(0, new Point3fExt(0.0f, half ? 0 : -1, 0.0f));
        lineArray.setColor(0, yAxisColor);
        lineArray.setCoordinate(1, new Point3fExt(0.0f, 1.0f, 0.0f));
        lineArray.setColor(1, yAxisColor);
    }

    protected static void setXAxisLine(Color3f2 xAxisColor, boolean half, LineArray lineArray) {
        lineArray.setCoordinate(0, new Point3fExt(half ? 0 : -1, 0.0f, 0.0f));
        lineArray.setColor(0, xAxisColor);
        lineArray.setCoordinate(1, new Point3fExt(1.0f, 0.0f, 0.0f));
        lineArray.setColor(1, xAxisColor);
    }

    /**
     * Mode BLENDED with transparency 0 keeps the gizmo fully opaque while still rendering it with
     * alpha blending.
     */
    protected static TransparencyAttributes createTransparency() {
        TransparencyAttributes transparencyAttributes = new TransparencyAttributes();
        transparencyAttributes.setTransparencyMode(TransparencyAttributes.BLENDED);
        transparencyAttributes.setTransparency(0.0f);
        return transparencyAttributes;
    }

    protected static RenderingAttributes createRenderingAttributes() {
        RenderingAttributes renderingAttributes = new RenderingAttributes();
        // Depth test ALWAYS with depth writes off draws the gizmo on top of scene geometry
        // regardless of depth, and keeps it from hiding objects drawn after it.
        renderingAttributes.setDepthTestFunction(RenderingAttributes.ALWAYS);
        renderingAttributes.setAlphaTestFunction(RenderingAttributes.ALWAYS);
        renderingAttributes.setDepthBufferWriteEnable(false);
        return renderingAttributes;
    }

    /**
     * Scale is applied to the whole frame, so the unit geometry spans plus or minus scale world
     * units along each projector axis.
     */
    protected static TransformGroup createScaledGroup(double scale, Matrix4dExt matrix4dExt) {
        Transform3D transform3D = new Transform3D();
        transform3D.set(matrix4dExt);
        // setScale replaces any scale carried by the base matrix, so the lengths of the
        // projector's axis vectors do not change gizmo size.
        transform3D.setScale(new Vector3Ext(scale, scale, scale));
        TransformGroup transformGroup = new TransformGroup(transform3D);
        // These capabilities let the placement and the set of children be changed while the graph
        // is live.
        transformGroup.setCapability(TransformGroup.ALLOW_TRANSFORM_WRITE);
        transformGroup.setCapability(Group.ALLOW_CHILDREN_WRITE);
        return transformGroup;
    }

    /**
     * Builds the gizmo frame from the projector's origin and three axis vectors through
     * ArrayUtil.toMatrix; the casts narrow them to the types that method accepts.
     */
    private static Matrix4dExt computeBaseTransform(Projector projector) {
        return ArrayUtil.toMatrix((Point2) projector.getOrigin(), (Axis) projector.getXAxis(), (Axis) projector.getYAxis(), (Axis) projector.getZAxis());
    }

    @Override
    public PickResult3 createHandle(Projector projector, Projector3 raySegment, float viewScale, Context context, Point22 anchorPoint, Point22 currentPoint, boolean useAxis1, boolean useAxis2, boolean useAxis3) {
        // With no projector there is no frame to test against, so nothing can be picked.
        if (projector == null) {
            return null;
        }
        Point3fExt origin = projector.getOriginPoint();
        TransformPair pair = new TransformPair(context, currentPoint, anchorPoint, raySegment);
        // An infinite distance marks an axis that was skipped because it is nearly parallel to the
        // ray, so it can never win the comparison below.
        double minS1 = Double.POSITIVE_INFINITY;
        double minS2 = Double.POSITIVE_INFINITY;
        double minS3 = Double.POSITIVE_INFINITY;
        Normal axis1 = projector.getXNormal();
        Normal axis2 = projector.getYNormal();
        Normal axis3 = projector.getZNormal();
        // If the ray runs almost along an axis, its closest approach to that axis is
        // ill-conditioned, so an absolute cosine at or above cosTolerance rules the axis out.
        if (Math.abs(VectorMath.cosine(pair.sourceNode, axis1)) < cosTolerance) {
            minS1 = VectorMath.rayDistance(pair.sourcePoint, pair.sourceNode, origin, axis1);
        }
        if (Math.abs(VectorMath.cosine(pair.sourceNode, axis2)) < cosTolerance) {
            minS2 = VectorMath.rayDistance(pair.sourcePoint, pair.sourceNode, origin, axis2);
        }
        if (Math.abs(VectorMath.cosine(pair.sourceNode, axis3)) < cosTolerance) {
            minS3 = VectorMath.rayDistance(pair.sourcePoint, pair.sourceNode, origin, axis3);
        }
        Normal bestAxis = null;
        double bestS = Double.POSITIVE_INFINITY;
        String bestId = null;
        // Axes are compared in X, Y, Z order with a strict less-than, so on a tie the earlier axis
        // wins; disabled axes are skipped even when closest.
        if (minS1 < bestS && useAxis1) {
            bestAxis = projector.getXNormal();
            bestS = minS1;
            bestId = axisNames[2];
        }
        if (minS2 < bestS && useAxis2) {
            bestAxis = projector.getYNormal();
            bestS = minS2;
            bestId = axisNames[9];
        }
        if (minS3 < bestS && useAxis3) {
            bestAxis = projector.getZNormal();
            bestS = minS3;
            bestId = axisNames[4];
        }
        // The accepted distance scales with the context weight: at weight 2 a hit must lie within
        // 0.2 of an axis. If every axis was skipped, bestS stays infinite and the result is null.
        if (bestS > 0.1d * weightOf(context)) {
            return null;
        }
        if (DebugSettings.verbose) {
            Logs.logger.debug(axisNames[6], bestId);
        }
        // The pick point is the closest point on the chosen axis line to the ray, and it is
        // returned with the distance so callers can rank hits.
        Point3dExt bestPoint = VectorMath.closestPoint(pair.sourcePoint, pair.sourceNode, origin, bestAxis, false);
        return new PickResult3(bestId, bestAxis, bestPoint, new Point3dExt(origin), bestS);
    }

    /**
     * Returns identity and leaves the tool untouched when the tool is inactive, the context is
     * null or no axis is picked. Otherwise it projects the source and target rays onto the picked
     * axis, writes only the translation column from their difference, and updates the tool's
     * points, dimension line and render transform.
     */
    @Override
    public Matrix4dExt computeResult(MeasureTool measureTool, Context context, Point22 anchorPoint, Point22 currentPoint, boolean useAxis1, boolean useAxis2, boolean useAxis3) {
        Matrix4dExt target = new Matrix4dExt();
        target.setIdentity();
        if (!measureTool.active) {
            return target;
        }
        if (context == null) {
            return target;
        }
        // The tool's clip projector and matrix are used as the gizmo frame and pick ray, and the
        // context weight is used as the view scale.
        PickResult3 hit = createHandle(measureTool.getClip(), measureTool.matrix, weightOf(context), context, anchorPoint, currentPoint, useAxis1, useAxis2, useAxis3);
        if (hit == null) {
            return target;
        }
        // The picked axis id is stored as the tool label even when the checks below skip the
        // translation.
        measureTool.label = hit.getAxisId();
        if (hit.getAxis() != null && hit.getPickPoint() != null && hit.getOrigin() != null) {
            TransformPair pair = new TransformPair(context, currentPoint, anchorPoint, measureTool.matrix);
            Point3dExt cameraPoint = pair.targetPoint;
            Vector3Ext cameraNode = pair.targetNode;
            Vector3Ext gizmoNorm = new Vector3Ext(hit.getAxis());
            // Both rays are reduced to points on the axis line through the pick origin, so any
            // motion off the axis is discarded.
            Point3dExt tipPoint = VectorMath.closestPointAlong(cameraPoint, cameraNode, hit.getOrigin(), gizmoNorm, false);
            double tipLength = VectorMath.dot((Axis) VectorMath.subtract(hit.getOrigin(), tipPoint), (Axis) gizmoNorm);
            Point3dExt tailPoint = VectorMath.closestPointAlong(pair.sourcePoint, pair.sourceNode, hit.getOrigin(), gizmoNorm, false);
            double tailLength = VectorMath.dot((Axis) VectorMath.subtract(hit.getOrigin(), tailPoint), (Axis) gizmoNorm);
            // Each length is a signed position along gizmoNorm relative to the origin; their
            // difference scaled by the axis gives the move. When both points project to the same
            // place, the move is zero.
            double lineX = (tipLength - tailLength) * gizmoNorm.x;
            double lineY = (tipLength - tailLength) * gizmoNorm.y;
            double lineZ = (tipLength - tailLength) * gizmoNorm.z;
            measureTool.startPoint = tailPoint;
            measureTool.endPoint = tipPoint;
            measureTool.dimensionLine = new Vector3Ext(lineX, lineY, lineZ);
            // Only the translation column changes, so the result moves along the axis without
            // rotating or scaling.
            target.m03 = measureTool.dimensionLine.x;
            target.m13 = measureTool.dimensionLine.y;
            target.m23 = measureTool.dimensionLine.z;
            measureTool.arcLine = null;
            measureTool.arcAngle = 0.0d;
        }
        // Also reached when the hit lacks an axis, point or origin; the tool then receives the
        // identity transform.
        measureTool.setRenderTransform(target);
        return target;
    }

    /**
     * Adds vector3Ext scaled by d to the tool's current dimension line and stores the sum as both
     * the new dimension line and the render translation. Repeated calls therefore accumulate: from
     * (1, 0, 0), a vector (0, 1, 0) with d = 2 gives (1, 2, 0).
     */
    @Override
    public void applyEdit(ActiveModel activeModel, Vector3Ext vector3Ext, double d, MeasureTool measureTool) {
        Point3dExt point3 = new Point3dExt(activeModel.getAnchor());
        Vector3Ext vector = new Vector3Ext(vector3Ext);
        Vector3Ext basePosition = measureTool.dimensionLine;
        // A tool with no stored dimension line starts from a zero offset.
        if (basePosition == null) {
            basePosition = new Vector3Ext();
        }
        // The scaling is applied to the Vector3Ext built from the argument, not to the argument
        // itself.
        vector.scale(d);
        Matrix4dExt resultTransformIdentity = new Matrix4dExt();
        resultTransformIdentity.setIdentity();
        resultTransformIdentity.m03 = basePosition.x + vector.x;
        resultTransformIdentity.m13 = basePosition.y + vector.y;
        resultTransformIdentity.m23 = basePosition.z + vector.z;
        measureTool.startPoint = point3;
        measureTool.endPoint = point3;
        // Stored back so the next call builds on this total.
        measureTool.dimensionLine = new Vector3Ext(resultTransformIdentity.m03, resultTransformIdentity.m13, resultTransformIdentity.m23);
        measureTool.arcLine = null;
        measureTool.setRenderTransform(resultTransformIdentity);
        measureTool.arcAngle = 0.0d;
    }

    static {
        // Decodes the string table: each chunk is prefixed by its length and XOR-masked
        String[] decoded = new String[10];
        int count = 0;
        String encoded = "";
        int encodedLength = encoded.length();
        char chunkLength = 5;
        int offset = -1;
        outer:
        while (true) {
            int key = 102;
            offset++;
            String chunk = encoded.substring(offset, offset + chunkLength);
            int stage = -1;
            while (true) {
                char[] chars = chunk.toCharArray();
                int index = 0;
                do {
                    int mask;
                    switch (index % 7) {
                        case 0:
                            mask = 67;
                            break;
                        case 1:
                            mask = 1;
                            break;
                        case 2:
                            mask = 36;
                            break;
                        case 3:
                            mask = 107;
                            break;
                        case 4:
                            mask = 86;
                            break;
                        case 5:
                            mask = 59;
                            break;
                        default:
                            mask = 64;
                            break;
                    }
                    chars[index] = (char) (chars[index] ^ (key ^ mask));
                    index++;
                } while (index < chars.length);
                String value = new String(chars).intern();
                switch (stage) {
                    case 0:
                        decoded[count++] = value;
                        if ((offset += chunkLength) < encodedLength) {
                            chunkLength = encoded.charAt(offset);
                            break;
                        }
                        break outer;
                    default:
                        decoded[count++] = value;
                        if ((offset += chunkLength) < encodedLength) {
                            chunkLength = encoded.charAt(offset);
                            continue outer;
                        }
                        encoded = "";
                        encodedLength = encoded.length();
                        chunkLength = 5;
                        offset = -1;
                        break;
                }
                key = 30;
                offset++;
                chunk = encoded.substring(offset, offset + chunkLength);
                stage = 0;
            }
        }
        // The X, Y and Z name fields are read from the finished table, so they are set only after
        // decoding completes.
        axisNames = decoded;
        xAxisName = axisNames[1];
        yAxisName = axisNames[7];
        zAxisName = axisNames[5];
    }
}
