/*
 * Builds and drives a Java 3D axis-translation gizmo. buildAxes assembles a scene graph of colored
 * axis lines with cone arrowheads under one scaled TransformGroup, placed from the material's
 * origin and direction vectors. intersect picks the enabled axis whose line passes nearest the end
 * pick ray. computeTransform then turns that pick into a translation-only matrix stored on a
 * Measurement, and updatePosition does the same for an explicit vector. Axis identifiers come from
 * a string table decoded once at class load, and the same entries tag the line shapes, name pick
 * results and choose rotations, so their indices must stay in step.
 */
package unnamed;

import geometry.Color3f2;
import geometry.Matrix4dExt;
import geometry.Point22;
import geometry.Point3dExt;
import geometry.Point3fExt;
import geometry.Tuple;
import geometry.Tuple3;
import geometry.Vector3dExt;
import geometry.Vector3fExt;

import annotations.Nullable2;

import org.jogamp.java3d.Appearance;
import org.jogamp.java3d.BranchGroup;
import org.jogamp.java3d.GeometryArray;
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
 * Stateless apart from the decoded name table: every helper is static, and the instance methods
 * write their results into the Measurement they are given.
 */
public class AxisGizmo extends Gizmo {

   /**
    * Ten entries filled by the static initializer, read by fixed index throughout the class.
    */
   private static final String[] AXIS_NAMES;

   private static final String AXIS_X;
   private static final String AXIS_Y;
   private static final String AXIS_Z;

   /**
    * Cone base radius; createCone makes the height four times this, 0.2 units.
    */
   private static final float CONE_RADIUS = 0.05f;

   static {
      // Decode the string table
      final String[] decoded = new String[10];
      // Decoder state: count is the next free slot in the table, position walks the encoded text,
      // chunkLength is the length of the chunk being read, key is XORed into every character, and
      // secondPart marks the second pass.
      int count = 0;
      String encoded = "";
      int encodedLength = encoded.length();
      int chunkLength = 6;
      int position = -1;
      int key = 104;
      boolean secondPart = false;
      while (true) {
         position++;
         // position was advanced past the length character, so the chunk begins there.
         final char[] chars = encoded.substring(position, position + chunkLength).toCharArray();
         int index = 0;
         do {
            final int mask;
            // The mask cycles with period seven over the character index, so index 7 reuses the
            // mask of index 0.
            switch (index % 7) {
               case 0:
                  mask = 82;
                  break;
               case 1:
                  mask = 64;
                  break;
               case 2:
                  mask = 99;
                  break;
               case 3:
                  mask = 113;
                  break;
               case 4:
                  mask = 94;
                  break;
               case 5:
                  mask = 9;
                  break;
               default:
                  mask = 98;
                  break;
            }
            // Each character is XORed with key ^ mask; applying the same XOR again would restore
            // it.
            chars[index] = (char) (chars[index] ^ (key ^ mask));
            index++;
         } while (index < chars.length);
         // Interning lets equal decoded names share one String instance.
         decoded[count++] = new String(chars).intern();
         position += chunkLength;
         // The character right after a chunk gives the next chunk's length, so the text is a
         // series of length-prefixed runs.
         if (position < encodedLength) {
            chunkLength = encoded.charAt(position);
            continue;
         }
         // After the first text runs out, the loop switches once to a second text with a different
         // key and a fixed chunk length; the second exhaustion ends the loop.
         if (secondPart) {
            break;
         }
         encoded = "";
         encodedLength = encoded.length();
         chunkLength = ' ';
         position = -1;
         key = 18;
         secondPart = true;
      }
      // The three axis constants are table entries 7, 5 and 0, the same indices intersect uses for
      // its pick identifiers, which keeps createAxisTransform and the shape user data matching
      // pick results.
      AXIS_NAMES = decoded;
      AXIS_Y = AXIS_NAMES[5];
      AXIS_X = AXIS_NAMES[7];
      AXIS_Z = AXIS_NAMES[0];
   }

   /**
    * Draws a segment from the material origin along one direction vector when axis equals table
    * entry 6, 3 or 2, using the X, Y or Z direction respectively. If Element2.getElements()
    * returns null, the first matching branch ends the method; otherwise the later comparisons
    * still run.
    */
   protected static void addAxisLabel(final Material2 material, final RenderContext context, final BranchGroup objTrans, final String axis) {
      final String[] elements = Element2.getElements();
      if (AXIS_NAMES[6].equals(axis)) {
         Manipulator.drawSegment(objTrans, material.getOrigin(), material.getXDirection(), AppearanceStyles.DEFAULT, AXIS_NAMES[4], Attachment2.POV, context, true, true, "");
         if (elements == null) {
            return;
         }
      }
      if (AXIS_NAMES[3].equals(axis)) {
         Manipulator.drawSegment(objTrans, material.getOrigin(), material.getYDirection(), AppearanceStyles.DEFAULT, AXIS_NAMES[9], Attachment2.POV, context, true, true, "");
         if (elements == null) {
            return;
         }
      }
      if (AXIS_NAMES[2].equals(axis)) {
         Manipulator.drawSegment(objTrans, material.getOrigin(), material.getZDirection(), AppearanceStyles.DEFAULT, AXIS_NAMES[1], Attachment2.POV, context, true, true, "");
      }
   }

   /**
    * The rendering and transparency attributes are passed in, so buildAxes shares one pair across
    * all axis appearances; the line width is fixed at 3.
    */
   protected static Appearance createAppearance(final RenderingAttributes renderingAttributes, final TransparencyAttributes transparencyAttributes) {
      final Appearance app = new Appearance();
      app.setTransparencyAttributes(transparencyAttributes);
      app.setRenderingAttributes(renderingAttributes);
      applyLineAttributes(3.0f, app);
      return app;
   }

   /**
    * The array holds exactly two vertices, so each axis setter overwrites both of them. When more
    * than one color is non-null and getElements() is non-null, the last applied axis wins. A null
    * color skips that axis.
    */
   protected static LineArray createAxisLines(@Nullable2 final Color3f2 xAxisColor, @Nullable2 final Color3f2 yAxisColor, @Nullable2 final Color3f2 zAxisColor,
         final boolean originTransformed) {
      final LineArray lines = new LineArray(2, GeometryArray.COORDINATES | GeometryArray.COLOR_3);
      lines.setCapability(2);
      final String[] elements = Element2.getElements();
      lines.setCapability(3);
      if (xAxisColor != null) {
         setXAxisLine(xAxisColor, originTransformed, lines);
         if (elements == null) {
            return lines;
         }
      }
      if (yAxisColor != null) {
         setYAxisLine(yAxisColor, originTransformed, lines);
         if (elements == null) {
            return lines;
         }
      }
      if (zAxisColor != null) {
         setZAxisLine(zAxisColor, originTransformed, lines);
      }
      return lines;
   }

   /**
    * Ambient, diffuse and specular all take the axis color and emission is black, so the cone's
    * shade comes only from scene lighting.
    */
   protected static Material createMaterial(final Color3f2 xColor) {
      final Material material = new Material();
      material.setAmbientColor(xColor);
      material.setEmissiveColor(0.0f, 0.0f, 0.0f);
      material.setDiffuseColor(xColor);
      material.setSpecularColor(xColor);
      return material;
   }

   /**
    * Rotates about X, Y or Z by angle, chosen by comparing ident with the axis constants, then
    * sets the translation. An ident matching none leaves the default identity rotation.
    * setTranslation keeps the rotation already set.
    */
   protected static Transform3D createAxisTransform(final String ident, final double angle, final double x, final double y, final double z) {
      final String[] elements = Element2.getElements();
      final Transform3D tempTransform = new Transform3D();
      rotation: {
         if (AXIS_X.equals(ident)) {
            tempTransform.rotX(angle);
            if (elements == null) {
               break rotation;
            }
         }
         if (AXIS_Y.equals(ident)) {
            tempTransform.rotY(angle);
            if (elements == null) {
               break rotation;
            }
         }
         if (AXIS_Z.equals(ident)) {
            tempTransform.rotZ(angle);
         }
      }
      tempTransform.setTranslation(new Vector3dExt(x, y, z));
      return tempTransform;
   }

   /**
    * The Java 3D Cone is centered on its origin and points along +Y, so buildAxes rotates it and
    * moves it 0.95 out, which places the cone between 0.85 and 1.05 on the axis.
    */
   protected static Cone createCone(final Appearance appearance) {
      return new Cone(CONE_RADIUS, CONE_RADIUS * 4.0f, Cone.GENERATE_NORMALS, appearance);
   }

   /**
    * Depth test ALWAYS with no depth writes makes the gizmo draw over scene geometry and never
    * hide anything drawn after it.
    */
   protected static RenderingAttributes createRenderingAttributes() {
      final RenderingAttributes hiddenLineAttributes = new RenderingAttributes();
      hiddenLineAttributes.setDepthTestFunction(RenderingAttributes.ALWAYS);
      hiddenLineAttributes.setAlphaTestFunction(RenderingAttributes.ALWAYS);
      hiddenLineAttributes.setDepthBufferWriteEnable(false);
      return hiddenLineAttributes;
   }

   /**
    * Blended mode with transparency 0 draws fully opaque while still taking part in blended
    * rendering.
    */
   protected static TransparencyAttributes createTransparency() {
      final TransparencyAttributes transparencyAttributes = new TransparencyAttributes();
      transparencyAttributes.setTransparencyMode(TransparencyAttributes.BLENDED);
      transparencyAttributes.setTransparency(0.0f);
      return transparencyAttributes;
   }

   /**
    * The third constructor argument turns on line antialiasing.
    */
   protected static void applyLineAttributes(final float lineWidth, final Appearance appearance) {
      final LineAttributes lineAttributes = new LineAttributes(lineWidth, LineAttributes.PATTERN_SOLID, true);
      lineAttributes.setLineWidth(lineWidth);
      appearance.setLineAttributes(lineAttributes);
   }

   /**
    * originTransformed true gives a segment from 0 to 1 on the axis; false extends it to run from
    * -1 to 1.
    */
   protected static void setZAxisLine(final Color3f2 zAxisColor, final boolean originTransformed, final LineArray lines) {
      lines.setCoordinate(0, new Point3fExt(0.0f, 0.0f, originTransformed ? 0 : -1));
      lines.setColor(0, zAxisColor);
      lines.setCoordinate(1, new Point3fExt(0.0f, 0.0f, 1.0f));
      lines.setColor(1, zAxisColor);
   }

   protected static void setYAxisLine(final Color3f2 yAxisColor, final boolean originTransformed, final LineArray lines) {
      lines.setCoordinate(0, new Point3fExt(0.0f, originTransformed ? 0 : -1, 0.0f));
      lines.setColor(0, yAxisColor);
      lines.setCoordinate(1, new Point3fExt(0.0f, 1.0f, 0.0f));
      lines.setColor(1, yAxisColor);
   }

   protected static void setXAxisLine(final Color3f2 xAxisColor, final boolean originTransformed, final LineArray lines) {
      lines.setCoordinate(0, new Point3fExt(originTransformed ? 0 : -1, 0.0f, 0.0f));
      lines.setColor(0, xAxisColor);
      lines.setCoordinate(1, new Point3fExt(1.0f, 0.0f, 0.0f));
      lines.setColor(1, xAxisColor);
   }

   /**
    * setScale replaces only the scale part of the matrix, so the rotation and translation from the
    * material stay put. Both capabilities let the transform and children change after the group is
    * live.
    */
   protected static TransformGroup createScaledGroup(final double scaleMultiplier, final Matrix4dExt matrix) {
      final Transform3D transform = new Transform3D();
      transform.set(matrix);
      transform.setScale(new Vector3dExt(scaleMultiplier, scaleMultiplier, scaleMultiplier));
      final TransformGroup tempTg = new TransformGroup(transform);
      tempTg.setCapability(TransformGroup.ALLOW_TRANSFORM_WRITE);
      tempTg.setCapability(TransformGroup.ALLOW_CHILDREN_WRITE);
      return tempTg;
   }

   public static BranchGroup buildAxes(final Material2 material, final double screenScale, final Color3f2 colorX, final Color3f2 colorY, final Color3f2 colorZ,
         final boolean constrainX, final boolean constrainY, final boolean constrainZ, final boolean negativeAllowedX, final boolean negativeAllowedY,
         final boolean negativeAllowedZ, final Object userData, final RenderContext context) {
      // The root is detachable so the whole gizmo can be removed from a live scene in one step.
      final BranchGroup rootGroup = new BranchGroup();
      rootGroup.setPickable(true);
      rootGroup.setCapability(BranchGroup.ALLOW_DETACH);

      final TransformGroup objScale = createScaledGroup(screenScale, getTransform(material));
      rootGroup.addChild(objScale);

      // userData must be a String or null; any other type throws ClassCastException here.
      final String ident = userData != null ? (String) userData : null;
      final RenderingAttributes renderingAttributes = createRenderingAttributes();
      final TransparencyAttributes transparencyAttributes = createTransparency();

      // Add X Axis as appropriate
      if (constrainX) {
         // negativeAllowedX goes in as originTransformed: when negatives are allowed the line runs
         // 0 to 1, otherwise -1 to 1 with a second cone at -0.95.
         final LineArray xAxisLine = createAxisLines(colorX, null, null, negativeAllowedX);
         // The label goes on the unscaled root, not objScale, so screenScale does not apply to it.
         addAxisLabel(material, context, rootGroup, ident);
         final Appearance xAxisAppearance = createAppearance(renderingAttributes, transparencyAttributes);
         final Shape3D xAxisShape = new Shape3D(xAxisLine, xAxisAppearance);
         // Tagging the shape with the axis constant lets a pick on it be traced back to its axis.
         xAxisShape.setUserData(AXIS_X);
         objScale.addChild(xAxisShape);
         // The material is set after the shape is built; this works because the appearance is
         // shared by reference and the graph is not yet live.
         xAxisAppearance.setMaterial(createMaterial(colorX));
         final Cone xAxisArrow = createCone(xAxisAppearance);
         // rotZ(-PI/2) turns the cone's +Y tip toward +X, and the translation moves it to x =
         // 0.95.
         final Transform3D rotateXTransform = createAxisTransform(AXIS_Z, -Math.PI / 2, 0.95f, 0, 0);
         final TransformGroup xAxisChangePosRot = new TransformGroup(rotateXTransform);
         xAxisChangePosRot.addChild(xAxisArrow);
         objScale.addChild(xAxisChangePosRot);
         if (!negativeAllowedX) {
            final Cone xAxisNegArrow = createCone(xAxisAppearance);
            // rotZ(PI/2) points the tip toward -X for the cone at x = -0.95.
            final Transform3D rotateNegXTransform = createAxisTransform(AXIS_Z, Math.PI / 2, -0.95f, 0, 0);
            final TransformGroup xAxisChangeNegPosRot = new TransformGroup(rotateNegXTransform);
            xAxisChangeNegPosRot.addChild(xAxisNegArrow);
            objScale.addChild(xAxisChangeNegPosRot);
         }
      }
      // Add Y Axis as appropriate
      if (constrainY) {
         final LineArray yAxisLine = createAxisLines(null, colorY, null, negativeAllowedY);
         addAxisLabel(material, context, rootGroup, ident);
         final Appearance yAxisAppearance = createAppearance(renderingAttributes, transparencyAttributes);
         final Shape3D yAxisShape = new Shape3D(yAxisLine, yAxisAppearance);
         yAxisShape.setUserData(AXIS_Y);
         objScale.addChild(yAxisShape);
         yAxisAppearance.setMaterial(createMaterial(colorY));
         final Cone yAxisArrow = createCone(yAxisAppearance);
         // The cone already points along +Y, so a zero rotation is enough; rotZ(PI) below flips it
         // for -Y.
         final Transform3D rotateYTransform = createAxisTransform(AXIS_Z, 0, 0, 0.95f, 0);
         final TransformGroup yAxisChangePosRot = new TransformGroup(rotateYTransform);
         yAxisChangePosRot.addChild(yAxisArrow);
         objScale.addChild(yAxisChangePosRot);
         if (!negativeAllowedY) {
            final Cone yAxisNegArrow = createCone(yAxisAppearance);
            final Transform3D rotateNegYTransform = createAxisTransform(AXIS_Z, Math.PI, 0, -0.95f, 0);
            final TransformGroup yAxisChangeNegPosRot = new TransformGroup(rotateNegYTransform);
            yAxisChangeNegPosRot.addChild(yAxisNegArrow);
            objScale.addChild(yAxisChangeNegPosRot);
         }
      }
      // Add Z Axis as appropriate
      if (constrainZ) {
         final LineArray zAxisLine = createAxisLines(null, null, colorZ, negativeAllowedZ);
         addAxisLabel(material, context, rootGroup, ident);
         final Appearance zAxisAppearance = createAppearance(renderingAttributes, transparencyAttributes);
         final Shape3D zAxisShape = new Shape3D(zAxisLine, zAxisAppearance);
         zAxisShape.setUserData(AXIS_Z);
         objScale.addChild(zAxisShape);
         zAxisAppearance.setMaterial(createMaterial(colorZ));
         final Cone zAxisArrow = createCone(zAxisAppearance);
         // rotX(PI/2) maps the cone's +Y tip onto +Z; -PI/2 below maps it onto -Z.
         final Transform3D rotateZTransform = createAxisTransform(AXIS_X, Math.PI / 2, 0, 0, 0.95f);
         final TransformGroup zAxisChangePosRot = new TransformGroup(rotateZTransform);
         zAxisChangePosRot.addChild(zAxisArrow);
         objScale.addChild(zAxisChangePosRot);
         if (!negativeAllowedZ) {
            final Cone zAxisNegArrow = createCone(zAxisAppearance);
            final Transform3D rotateNegZTransform = createAxisTransform(AXIS_X, -Math.PI / 2, 0, 0, -0.95f);
            final TransformGroup zAxisChangeNegPosRot = new TransformGroup(rotateNegZTransform);
            zAxisChangeNegPosRot.addChild(zAxisNegArrow);
            objScale.addChild(zAxisChangeNegPosRot);
         }
      }
      return rootGroup;
   }

   private static Matrix4dExt getTransform(final Material2 material) {
      return CoordTransform.fromAxes((Tuple) material.getOrigin(), (Tuple3) material.getXDirection(), (Tuple3) material.getYDirection(),
            (Tuple3) material.getZDirection());
   }

   @Override
   public Matrix4dExt computeTransform(final Measurement measurement, final RenderContext context, final Point22 start, final Point22 end, final boolean xEnabled,
         final boolean yEnabled, final boolean zEnabled) {
      // The identity is returned unchanged, with no setPlane call, when the measurement is
      // inactive, the context is null or nothing is hit.
      final Matrix4dExt transform = new Matrix4dExt();
      transform.setIdentity();
      if (!measurement.active) {
         return transform;
      }
      if (context == null) {
         return transform;
      }

      final NamedSetting id = intersect(measurement.getSource(), measurement.transform, getPickScale(context), context, start, end, xEnabled, yEnabled, zEnabled);
      if (id == null) {
         return transform;
      }
      // Once something is hit, the style name is recorded and setPlane runs even if the hit lacks
      // an axis, point or pivot, in which case the plane is the identity.
      measurement.styleName = id.getName();

      if (id.getAxis() != null && id.getPoint() != null && id.getPivot() != null) {
         // The pick positions are passed end first, then start; both rays are used below.
         final ProjectionCorners corner = new ProjectionCorners(context, end, start, measurement.transform);
         final Point3dExt p0 = corner.startPoint;
         final Vector3dExt v0 = corner.startDirection;
         final Vector3dExt direction = new Vector3dExt(id.getAxis());
         // p1 and p3 are the points on each ray closest to the axis line through the pivot; t1 and
         // t2 are the dot products of Geometry2.subtract(pivot, point) with the axis direction.
         final Point3dExt p1 = Geometry2.closestPoint(p0, v0, id.getPivot(), direction, false);
         final Vector3dExt v01 = Geometry2.subtract(id.getPivot(), p1);
         final double t1 = Geometry2.dot((Tuple3) v01, (Tuple3) direction);
         final Point3dExt p2 = corner.endPoint;
         final Vector3dExt v1 = corner.endDirection;
         final Point3dExt p3 = Geometry2.closestPoint(p2, v1, id.getPivot(), direction, false);
         final Vector3dExt v11 = Geometry2.subtract(id.getPivot(), p3);
         final double t2 = Geometry2.dot((Tuple3) v11, (Tuple3) direction);
         // t1 - t2 keeps only the movement along the axis. For example, t1 - t2 = 3 with direction
         // (0, 1, 0) gives translation (0, 3, 0), written into m13.
         final double tx = (t1 - t2) * direction.x;
         final double ty = (t1 - t2) * direction.y;
         final double tz = (t1 - t2) * direction.z;

         measurement.pointA = p3;
         measurement.pointB = p1;
         measurement.vectorA = new Vector3dExt(tx, ty, tz);
         transform.m03 = measurement.vectorA.x;
         transform.m13 = measurement.vectorA.y;
         transform.m23 = measurement.vectorA.z;
         measurement.vectorB = null;

         // The results leave vectorB null and thickness 0.
         measurement.thickness = 0.0;
      }
      measurement.setPlane(transform);
      return transform;
   }

   @Override
   public NamedSetting intersect(final Material2 material, final AppConfig config, final float scale, final RenderContext context, final Point22 start,
         final Point22 end, final boolean axis1Enabled, final boolean axis2Enabled, final boolean axis3Enabled) {
      if (material == null) {
         return null;
      }
      // Returns null for a null material before any context use.
      final Point3fExt pivotPoint = material.getPivot();

      final ProjectionCorners cornerAxis = new ProjectionCorners(context, end, start, config);

      double axis1Distance = Double.POSITIVE_INFINITY;
      double axis2Distance = Double.POSITIVE_INFINITY;
      double axis3Distance = Double.POSITIVE_INFINITY;
      final Vector3fExt axis1 = material.getXAxis();
      final Vector3fExt axis2 = material.getYAxis();
      final Vector3fExt axis3 = material.getZAxis();

      // Calculate surface away-ness for direction vectors
      final double c1 = Math.abs(Geometry2.dot(cornerAxis.endDirection, axis1));
      // A ray nearly parallel to an axis gives a large |dot|; at or above alignmentThreshold the
      // distance stays infinite, so that axis cannot be picked.
      if (c1 < alignmentThreshold) {
         axis1Distance = Geometry2.lineDistance(cornerAxis.endPoint, cornerAxis.endDirection, pivotPoint, axis1);
      }
      final double c2 = Math.abs(Geometry2.dot(cornerAxis.endDirection, axis2));
      if (c2 < alignmentThreshold) {
         axis2Distance = Geometry2.lineDistance(cornerAxis.endPoint, cornerAxis.endDirection, pivotPoint, axis2);
      }
      final double c3 = Math.abs(Geometry2.dot(cornerAxis.endDirection, axis3));
      if (c3 < alignmentThreshold) {
         axis3Distance = Geometry2.lineDistance(cornerAxis.endPoint, cornerAxis.endDirection, pivotPoint, axis3);
      }
      Vector3fExt unitAxis = null;
      double selectDistance = Double.POSITIVE_INFINITY;
      String ident = null;

      // The strict < keeps the earlier axis on ties, and a disabled axis never replaces the
      // current choice even when it is nearer.
      if (axis1Distance < selectDistance && axis1Enabled) {
         unitAxis = material.getXAxis();
         selectDistance = axis1Distance;
         ident = AXIS_NAMES[7];
      }
      if (axis2Distance < selectDistance && axis2Enabled) {
         unitAxis = material.getYAxis();
         selectDistance = axis2Distance;
         ident = AXIS_NAMES[5];
      }
      if (axis3Distance < selectDistance && axis3Enabled) {
         unitAxis = material.getZAxis();
         selectDistance = axis3Distance;
         ident = AXIS_NAMES[0];
      }
      // Rejects the pick when even the best distance exceeds 0.1 times the pick scale; with pick
      // scale 2 the limit is 0.2. If no axis qualified, selectDistance is still infinite and null
      // is returned.
      if (selectDistance > 0.1 * getPickScale(context)) {
         return null;
      } else {
         if (Listenable.debugEnabled) {
            Log.logger.debug(AXIS_NAMES[8], ident);
         }
         // The hit point is the point on the end ray closest to the chosen axis line, and the
         // float pivot is widened into a double point.
         final Point3dExt point = Geometry2.closestPoint(cornerAxis.endPoint, cornerAxis.endDirection, pivotPoint, unitAxis, false);
         final NamedSetting id = new NamedSetting(ident, unitAxis, point, new Point3dExt(pivotPoint), selectDistance);
         return id;
      }
   }

   @Override
   public void updatePosition(final ActiveTarget target, final Vector3dExt translateVector, final double scaleFactor, final Measurement measurement1) {
      // Both points are set to the target's position, not to ray hits as in computeTransform.
      final Point3dExt pivotPoint = new Point3dExt(target.getPosition());
      // The vector is copied before scaling, so the caller's translateVector is left untouched.
      final Vector3dExt v = new Vector3dExt(translateVector);
      Vector3dExt translation = measurement1.vectorA;
      // A missing earlier translation counts as zero, so the first update gives just the scaled
      // vector.
      if (translation == null) {
         translation = new Vector3dExt();
      }
      v.scale(scaleFactor);
      final Matrix4dExt transform = new Matrix4dExt();
      transform.setIdentity();
      // Adds the scaled vector to the stored translation. Stored (1, 0, 0), vector (0, 2, 0) and
      // scale 0.5 give (1, 1, 0).
      transform.m03 = translation.x + v.x;
      transform.m13 = translation.y + v.y;
      transform.m23 = translation.z + v.z;
      measurement1.pointA = pivotPoint;
      measurement1.pointB = pivotPoint;
      measurement1.vectorA = new Vector3dExt(transform.m03, transform.m13, transform.m23);
      measurement1.vectorB = null;
      measurement1.setPlane(transform);
      measurement1.thickness = 0.0;
   }

}
