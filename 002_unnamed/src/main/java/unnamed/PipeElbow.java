/*
 * Models a pipe elbow, a tube swept around part of a circle, as a solid scene item. The inner
 * radius, outer radius, arc angle and closed flag are the stored inputs. computeGeometry turns
 * them, through ElbowBuilder, into the cached tube radius, centre distance, face centres and
 * normals, element counts, inertia and bounds. contains, distance, writeTo and the property
 * getters read those cached values, so they stay stale until computeGeometry runs after a raw
 * change. Text persistence goes through parse and serialize, binary persistence through write and
 * read, and edits come in through setProperty.
 */
package unnamed;

import annotations.NonNull;

import app.buffers.ClContext;

import geometry.Matrix4dExt;
import geometry.Point3fExt;
import geometry.Transform;
import geometry.Tuple;
import geometry.Tuple3;
import geometry.Vector3fExt;

import java.awt.Graphics2D;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Stream;

import org.jogamp.vecmath.Tuple3f;

/**
 * The item's local frame puts the arc's axis along local z, so the tube's spine lies in the local
 * xy plane, with the arc starting on the +x side at angle zero; contains and distance rely on this
 * layout.
 */
public class PipeElbow extends Item5 {
   public static final int TYPE_CODE = 3410;
   private static final int DEFAULT_DIVISIONS = 3;
   /**
    * Static, so one value is shared by every instance; the static initializer sets it, and it is
    * passed unchanged to each ElbowBuilder.build call and to createDescriptor.
    */
   private static int profileType;
   protected boolean closed = true;
   /**
    * inner radius
    */
   protected float innerRadius = 0;
   /**
    * outer radius
    */
   protected float outerRadius = 0;
   /**
    * arc angle, rad
    */
   protected float angle = 0;
   /**
    * cos(angle)
    */
   protected float cosAngle;
   /**
    * sin(angle)
    */
   protected float sinAngle;
   /**
    * tube radius
    */
   protected float tubeRadius;
   /**
    * distance from arc center to tube center
    */
   protected float centerDistance;
   /**
    * 3d coordinate of center of first face at 0 degree
    */
   protected Point3fExt centerFace1 = null;
   /**
    * normal of the first face, at 0 degree
    */
   protected Vector3fExt normalFace1 = null;
   /**
    * 3d coordinate of center of second face at @angle
    */
   protected Point3fExt centerFace2 = null;
   /**
    * normal of second face at @angle
    */
   protected Vector3fExt normalFace2 = null;
   /**
    * mass moment of inertia, I moment part
    */
   protected float inertiaI;
   /**
    * mass moment of inertia, J polar part
    */
   protected float inertiaJ;
   /**
    * Copied from the builder result in computeGeometry and returned by both the element-count and
    * render-element-count getters.
    */
   protected int elementCountU = 0;
   protected int elementCountV = 0;
   /**
    * Stays at its previous value when computeGeometry finds no valid world bounds.
    */
   protected float massFactor;
   /**
    * Filled once by the static initializer; the methods below use entries only by fixed index, as
    * attribute keys, labels, format strings and message parts.
    */
   private static final String[] texts;

   static {
      // Runs in two passes with a different key each, splitting its input into length-prefixed
      // parts; each decoded part is interned and stored in order, so the storage order fixes what
      // each index means.
      String[] decoded = new String[34];
      int count = 0;
      String data = "";
      int dataLength = "".length();
      char partLength = '\n';
      int pos = -1;
      int key = 39;
      boolean secondPart = false;
      // texts are stored masked in two chunks; each part is prefixed by its length
      while (true) {
         pos++;
         char[] chars = data.substring(pos, pos + partLength).toCharArray();
         int j = 0;
         do {
            int mask;
            switch (j % 7) {
               case 0:
                  mask = 61;
                  break;
               case 1:
                  mask = 66;
                  break;
               case 2:
                  mask = 34;
                  break;
               case 3:
                  mask = 52;
                  break;
               case 4:
                  mask = 52;
                  break;
               case 5:
                  mask = 65;
                  break;
               default:
                  mask = 44;
                  break;
            }
            // Each char is XORed with the pass key combined with a mask that repeats every seven
            // positions.
            chars[j] = (char) (chars[j] ^ (key ^ mask));
            j++;
         } while (j < chars.length);
         decoded[count++] = new String(chars).intern();
         pos += partLength;
         if (pos < dataLength) {
            partLength = data.charAt(pos);
            continue;
         }
         if (secondPart) {
            break;
         }
         data = "";
         dataLength = "".length();
         partLength = '\r';
         pos = -1;
         key = 5;
         secondPart = true;
      }
      texts = decoded;
      profileType = 24;
   }

   @Override
   protected Transform createDefaultTransform() {
      return TransformUtil.identity();
   }

   @Override
   public Mesh buildMesh(boolean useLocalData, boolean useSMThreshold,
               double samplingTolerance, int maxDepth, double sizeThreshold, boolean useRenderQuality, boolean detailed) {
      // Folds the angle into [0, 2π). For example, 7.0 gives 0.7168, and -1.0 gives -1.0 + 2π =
      // 5.2832.
      double arcAngle = angle % 6.283185307179586;
      if (arcAngle < 0) arcAngle += 6.283185307179586;
      // Uses the same builder arguments as computeGeometry, so the mesh matches the cached
      // geometry; the mesh is built in local coordinates and then moved by the world transform.
      var elbow = ElbowBuilder.build((float) arcAngle, innerRadius, outerRadius, profileType, 0.1308997F);
      var mesh = elbow.toMesh(this.closed);
      mesh.transform(new Matrix4dExt(getWorldTransform()));
      return mesh;
   }

   @Override
   public boolean isSolid() {
      return true;
   }

   public boolean isClosed() {
      return closed;
   }

   public void setClosed(final boolean closed) {
      // An unchanged value returns early, so no invalidation takes place.
      if (this.closed == closed) return;
      this.closed = closed;
      invalidate();
   }

   public void setClosedAndRefresh(final boolean closed, final boolean update, final boolean rebuild) {
      // An unchanged value also skips the update and rebuild steps, even when they are requested.
      if (this.closed == closed) return;
      this.closed = closed;
      invalidate();
      if (update) {
         update(RefreshMode.RECALCULATE_SHAPE, false);
      }
      if (rebuild) {
         rebuildTree(false);
      }
   }

   /**
    * This raw setter and the two after it store the value with no clamping and no property
    * invalidation; derived fields stay stale until computeGeometry runs.
    */
   public void setInnerRadius(double value) {
      this.innerRadius = (float) value;
   }

   public void setOuterRadius(double value) {
      this.outerRadius = (float) value;
   }

   public void setAngleRaw(double value) {
      this.angle = (float) value;
   }

   /**
    * These getters pass the scaled flag to applyScale, so one stored local value serves both
    * scaled and unscaled callers.
    */
   public float getInnerRadius(boolean scaled) {
      return applyScale(innerRadius, scaled);
   }

   public float getOuterRadius(boolean scaled) {
      return applyScale(outerRadius, scaled);
   }

   public float getTubeRadius(boolean scaled) {
      return applyScale(tubeRadius, scaled);
   }

   public float getCenterDistance(boolean scaled) {
      return applyScale(centerDistance, scaled);
   }

   public float getAngle() {
      return angle;
   }

   /**
    * Arc length is the angle in radians times the spine radius. For example, π/2 × 0.1 gives about
    * 0.157.
    */
   public float getArcLength(boolean scaled){
      return getAngle()*getCenterDistance(scaled);
   }

   public Point3fExt getCenterFace1(boolean scaled) {
      return scalePoint(centerFace1, scaled);
   }
   public Point3fExt getCenterFace2(boolean scaled) {
      return scalePoint(centerFace2, scaled);
   }
   public Vector3fExt getNormalFace1(boolean scaled) {
      return scaleVector(normalFace1, scaled);
   }
   public Vector3fExt getNormalFace2(boolean scaled) {
      return scaleVector(normalFace2, scaled);
   }

   public void setInnerRadiusScaled(double value, boolean scaled) {
      if (!scaled) value /= getScale();
      // Takes the absolute value, raises it to at least MIN_LENGTH and caps it at the outer
      // radius, which keeps inner ≤ outer. For example, -0.3 with outer 0.2 becomes 0.2. With
      // scaled false, the value is first divided by getScale().
      this.innerRadius = (float) Math.min(Math.max(Constants2.MIN_LENGTH, Math.abs(value)), this.outerRadius);
      invalidateProperty(ElbowProperty.RADIUS_AVE, (Object) null);
      invalidateProperty(ElbowProperty.RADIUS_TUBE, (Object) null);
   }

   public void setOuterRadiusScaled(double value, boolean scaled) {
      if (!scaled) value /= getScale();
      // The mirror rule keeps the outer radius at least the inner one. For example, a request of
      // 0.1 with inner 0.15 stores 0.15.
      this.outerRadius = (float) Math.max(Math.max(Constants2.MIN_LENGTH, Math.abs(value)), this.innerRadius);
      invalidateProperty(ElbowProperty.RADIUS_AVE, (Object) null);
      invalidateProperty(ElbowProperty.RADIUS_TUBE, (Object) null);
   }

   public void setAngle(double value) {
      // A negative angle is taken as its magnitude (-1.2 becomes 1.2) and then raised to at least
      // MIN_ANGLE.
      this.angle = (float) Math.max(Constants2.MIN_ANGLE, Math.abs(value));
      // Only the face centres and normals depend on the angle, so only those cached properties are
      // invalidated here.
      invalidateProperty(ElbowProperty.CENTER_FACE1, (Object) null);
      invalidateProperty(ElbowProperty.CENTER_FACE2, (Object) null);
      invalidateProperty(ElbowProperty.NORMAL_FACE1, (Object) null);
      invalidateProperty(ElbowProperty.NORMAL_FACE2, (Object) null);
   }

   @Override
   public Point3fExt getControlPoint(int k, boolean scaled) {
      return null;
   }

   @Override
   public int getControlPointCount() {
      return 0;
   }

   @Override
   public void rebuild() {
      updateGeometry(true);
   }

   public void updateGeometry(boolean rebuildTree) {
      // The order matters: invalidate first, then recompute the cached geometry, then refresh so
      // the view sees the new values.
      invalidate();
      computeGeometry();
      refresh(true);
   }

   public PipeElbow() {
   }

   /**
    * The id is set to 0 and defaults are applied; attach repeats initDefaults for items built with
    * the no-argument constructor.
    */
   public PipeElbow(final AppContext2 appContext, final Material3 material) {
      super(appContext, material);
      setId(0L, false);
      initDefaults();
   }

   @Override
   public void attach(AppContext2 appContext, Material3 material) {
      super.attach(appContext, material);
      initDefaults();
   }

   @Override
   public Stream<PropertyKey> propertyKeys() {
      // Appends every ElbowProperty to the inherited keys, so callers enumerate both sets.
      return Stream.concat(super.propertyKeys(), Stream.of(ElbowProperty.values()));
   }

   @Override
   @Deprecated
   public String writeProperty(final PropertyKey key, final SettingsWriter settings) {
      final ElbowProperty property = key.asType(ElbowProperty.class);
      if (property == null) return super.writeProperty(key, settings);
      // Any key outside the two groups below, such as RADIUS_TUBE, is written with this default
      // entry.
      String transformed = texts[24];
      switch (property) {
         case RADIUS_INNER:
         case RADIUS_OUTER:
         case RADIUS_AVE:
         case ANGLE:
            // Scalar values go through getProperty, so they are written unscaled, as pivot
            // bindings turned to text.
            transformed = Objects.toString(this.getProperty(property));
            break;
         case CENTER_FACE1:
         case CENTER_FACE2:
         case NORMAL_FACE1:
         case NORMAL_FACE2:
            transformed = formatProperty(property);
            break;
         default:
            break;
      }
      return settings.format(key.toString(), transformed);
   }

   @Override
   public Object getProperty(final PropertyKey key) {
      // Every value below is reported unscaled.
      final boolean scaled = false;
      final ElbowDimension dimension = key.asType(ElbowDimension.class);
      if (dimension != null) {
         switch (dimension) {
            case DIAMETER:
               // ElbowDimension keys are checked before ElbowProperty. The diameter is twice the
               // tube radius, for example 2 × 0.02 = 0.04.
               return PreferenceRegistry.createPivotBinding(2 * this.getTubeRadius(scaled));
            case LENGTH:
               return PreferenceRegistry.createPivotBinding(this.getArcLength(scaled));
            default:
               break;
         }
      }
      final ElbowProperty property = key.asType(ElbowProperty.class);
      if (property == null) return super.getProperty(key);
      switch (property) {
         case RADIUS_INNER:
            return PreferenceRegistry.createPivotBinding(this.getInnerRadius(scaled));
         case RADIUS_OUTER:
            return PreferenceRegistry.createPivotBinding(this.getOuterRadius(scaled));
         case RADIUS_AVE:
            return PreferenceRegistry.createPivotBinding(this.getCenterDistance(scaled));
         case RADIUS_TUBE:
            return PreferenceRegistry.createPivotBinding(this.getTubeRadius(scaled));
         case ANGLE:
            return PreferenceRegistry.createPivotBindingF(this.getAngle());
         case CENTER_FACE1:
            return this.getCenterFace1(scaled);
         case CENTER_FACE2:
            return this.getCenterFace2(scaled);
         case NORMAL_FACE1:
            return this.getNormalFace1(scaled);
         case NORMAL_FACE2:
            return this.getNormalFace2(scaled);
         default:
            // An ElbowProperty with no case here is logged, and null is returned.
            Log.LOGGER.error(texts[4] + this.getClass().getSimpleName() + texts[19] + key + "");
      }
      return null;
   }

   @Override
   public boolean setProperty(final PropertyKey key, final Object v, final boolean undoable) {
      final ElbowProperty property = key.asType(ElbowProperty.class);
      if (property == null) return super.setProperty(key, v, undoable);
      // The old value is captured before any setter runs so the change event can report both
      // values.
      final Object oldValue = this.getProperty(key);
      switch (property) {
         case RADIUS_INNER:
            if (!(v instanceof Measure)) return false;
            final Measure p0 = (Measure) v;
            if (!p0.isKind(KeyGroup.LENGTH)) return false;
            // The length is converted to metres and passed with scaled false, so the setter
            // divides it by getScale() before clamping.
            final double dv0 = p0.to(UnitSystem.METRE).doubleValue();
            setInnerRadiusScaled(dv0, false);
            break;
         case RADIUS_OUTER:
            if (!(v instanceof Measure)) return false;
            final Measure p1 = (Measure) v;
            if (!p1.isKind(KeyGroup.LENGTH)) return false;
            final double dv1 = p1.to(UnitSystem.METRE).doubleValue();
            setOuterRadiusScaled(dv1, false);
            break;
         case ANGLE:
            if (!(v instanceof Measure)) return false;
            final Measure p2 = (Measure) v;
            if (!p2.isKind(KeyGroup.ANGLE)) return false;
            // Angles arrive in radians here. A value of the wrong type or kind returns false
            // before anything changes, and no event fires.
            final double dv = p2.to(PivotKindAlt.RADIAN).doubleValue();
            setAngle(dv);
            break;
         default:
            Log.LOGGER.error(texts[6] + this.getClass().getSimpleName() + texts[25] + key + "");
            return false;
      }
      // Reached only after a successful set; the undoable flag is passed for both undo-related
      // arguments.
      this.firePropertyChange(key, oldValue, true, undoable, undoable);
      return true;
   }

   @Override
   public ComponentState2 getPropertyState(final PropertyKey key, final Object v) {
      final ElbowProperty property = key.asType(ElbowProperty.class);
      if (property != null) {
         // Only the angle and the two radii can be edited, and only while the item is unlocked;
         // every derived property is read-only.
         final ComponentState2 editable = isLocked() ? ComponentState2.READ_ONLY : ComponentState2.ENABLED;
         switch (property) {
            case ANGLE:
            case RADIUS_INNER:
            case RADIUS_OUTER:
               return editable;
            default:
               return ComponentState2.READ_ONLY;
         }
      }
      return super.getPropertyState(key, v);
   }

   @Override
   public boolean isPathBased() {
      return false;
   }

   @Override
   public void initDefaults() {
    // Turns off automatic updates, so changes wait for an explicit rebuild or refresh.
    setAutoUpdate(false);
   }

   @Override
   public void computeGeometry() {
      final Transform transform = this.getTransform();
      // With no transform set, the method returns early and every cached value keeps its previous
      // state.
      if (transform == null) return;
      double arcAngle = angle % 6.283185307179586;
      if (arcAngle < 0) arcAngle += 6.283185307179586;
      cosAngle = (float) Math.cos(arcAngle);
      sinAngle = (float) Math.sin(arcAngle);
      // The builder is called with the folded angle, so an angle of 7.0 builds the same shape as
      // 0.7168.
      var elbow = ElbowBuilder.build((float) arcAngle, innerRadius, outerRadius, profileType, 0.1308997F);
      tubeRadius = elbow.tubeRadius;
      centerDistance = elbow.centerDistance;
      elementCountU = elbow.countU;
      elementCountV = elbow.countV;
      centerFace1 = elbow.centerFace1;
      normalFace1 = elbow.normalFace1;
      centerFace2 = elbow.centerFace2;
      normalFace2 = elbow.normalFace2;
      inertiaI = elbow.inertiaI;
      inertiaJ = elbow.inertiaJ;
      // Both boxes are rebuilt from scratch on each call so they never keep points from an earlier
      // shape.
      localBounds = new BoundingBox2();
      worldBounds = new BoundingBox2();
      // Each vertex is copied before it is transformed, so the builder's vertices stay in local
      // coordinates for localBounds.
      if (elbow.vertices != null) for (Point3fExt vertex : (elbow.vertices)) {
         this.localBounds.add((Tuple3) vertex);
         final Point3fExt v2 = new Point3fExt(vertex);
         transform.transform(v2);
         this.worldBounds.add((Tuple3) v2);
      }
      // Worked example: local sizes X 0.3, Y 0.2, Z 0.04 give max(Y, Z) = 0.2 and min(0.3, 0.2) =
      // 0.2, so massFactor = 1.1 × scale × 0.2, which is 0.22 at scale 1.
      if (this.worldBounds.isValid()) {
         this.massFactor = 1.1f * getScale() * (float) Math.min(this.localBounds.getSizeX(), Math.max(this.localBounds.getSizeY(), this.localBounds.getSizeZ()));
      }
      this.onGeometryChanged();
   }

   @Override
   public Object createDescriptor() {
      // The descriptor holds the raw inputs plus the shared profileType, not any derived values.
      return Nodes.create(innerRadius, outerRadius, angle, profileType, this.closed);
   }

   @Override
   public Point3fExt[] getPoints(int resolution, boolean useLocalData) {
      return null;
   }

   @Override
   public ArrayList<Point3fExt> getPointList(int c, boolean vary) {
      return null;
   }

   @Override
   public float getMassFactor() {
      return massFactor;
   }

   @Override
   public void paint(RenderContext rc, Graphics2D g) {
      super.paint(rc, g);
   }

   @Override
   public void parse(List<String> dataString, Context2 dc) {
      // Shape inputs are reset first, so a key missing from the data leaves zero rather than the
      // previous value.
      innerRadius = 0;
      outerRadius = 0;
      angle = 0;
      Transform transformation = new Transform();
      transformation.setIdentity();
      for (String line : dataString) {
         String[] token = line.split(texts[11]);
         String attr = token[0];
         // A line that does not split into exactly two tokens carries no value.
         String value = (token.length == 2) ? token[1] : "";
         // Transform lines are collected into one matrix that is applied only after every line is
         // read.
         if (attr.equals(texts[1]) || attr.equals(texts[31]) || attr.equals(texts[13]) || attr.equals(texts[8])) {
            CoordTransform.parseLine(token, transformation);
         } else if (attr.equals(texts[3])) {
            innerRadius = Float.parseFloat(value.trim());
         } else if (attr.equals(texts[23])) {
            outerRadius = Float.parseFloat(value.trim());
         } else if (attr.equals(texts[14])) {
            angle = Float.parseFloat(value.trim());
         } else if (attr.equals(texts[32])) {
            // A value of 0 opens the ends and any other integer closes them; a non-integer value
            // throws.
            if (Integer.parseInt(value.trim()) == 0) {
               setClosed(false);
            } else {
               setClosed(true);
            }
         }
      }
      // The transform must be set before computeGeometry, which returns early when there is no
      // transform.
      setTransform(transformation);
      computeGeometry();
      refresh(true);
   }

   @Override
   public List<String> serialize() {
      final List<String> list = CoordTransform.toLines(getWorldTransform());
      list.add(texts[20] + innerRadius);
      list.add(texts[26] + outerRadius);
      list.add(texts[29] + angle);
      // Only the open state is written; parse leaves closed unchanged when this line is absent.
      if (!this.closed) list.add(texts[12]);
      return list;
   }

   @Override
   public void resetState() {
   }

   @Override
   public boolean canManipulate(final Manipulator Manipulator, final RenderContext rc) {
      // Interactive manipulators are refused, while a null or non-interactive one is allowed.
      if (Manipulator != null && Manipulator.isInteractive()) return false;
      return true;
   }

   @Override
   public void setSelected(boolean selected) {
      this.selected = selected;
   }

   /**
    * return true if P lies within the solid volume
    */
   @Override
   public boolean contains(double x, double y, double z) {
      if (!isActive()) return false;
      final Transform invM = getInverseTransform();
      // The local z coordinate is the offset off the spine plane, so a point farther than the tube
      // radius from that plane is rejected at once.
      final double r = CoordTransform.localZ(x, y, z, 1.0, invM);
      final double absR = Math.abs(r);
      if (absR > this.tubeRadius) return false;
      final double cosT = CoordTransform.localX(x, y, z, 1.0, invM);
      final double sinT = CoordTransform.localY(x, y, z, 1.0, invM);
      // The point's local xy direction is normalised to (xU, xV), which gives the cosine and sine
      // of its polar angle.
      final double r2 = Math.sqrt(cosT * cosT + sinT * sinT);
      final double xU = cosT / r2;
      final double xV = sinT / r2;
      // For an arc up to π, the direction must satisfy sin ≥ 0 and cos ≥ cos(angle). For π/2,
      // (0.6, 0.8) passes and (-0.6, 0.8) fails.
      if (sinAngle >= 0) {
         if (xV < 0 || xU < cosAngle) return false;
      } else {
         // For an arc over π, only the part below the x axis beyond the arc end, where sin < 0 and
         // cos > cos(angle), is rejected.
         if (xV < 0 && xU > cosAngle) return false;
      }
      // psi equals the radial distance r2 in the xy plane, since it is the dot product of the
      // point's xy part with its own unit direction.
      final double psi = cosT * xU + sinT * xV;
      // Squared distance from the point to the spine circle. For example, with centre distance 0.1
      // and tube radius 0.02, the point (0.06, 0.08, 0.01) gives 0.0001 ≤ 0.0004, so it is inside.
      final double l = absR * absR + (psi - this.centerDistance) * (psi - this.centerDistance);
      if (l <= this.tubeRadius * this.tubeRadius) return true;
      return false;
   }

   /**
    * distance of the point P(x,y,z) to the surface of the element, scaled;
    * negative when P lies inside the tube within the arc
    */
   @Override
   public double distance(double x, double y, double z) {
      Point3fExt p = new Point3fExt((float) x, (float) y, (float) z);
      final Transform invM = getInverseTransform();
      // transform point to local coordinate system
      invM.transform(p);
      final float localX = p.x;
      final float localY = p.y;
      // x2Y2 is the point's distance from the arc axis, and cosT and sinT give its direction
      // around that axis.
      float x2Y2 = (float) Math.sqrt(localX * localX + localY * localY);
      float cosT = localX / x2Y2;
      float sinT = localY / x2Y2;
      // acos gives a value in [0, π]; the sine's sign extends it to the full turn, so theta ends
      // in [0, 2π].
      double theta = Math.acos(cosT);
      if (sinT < 0) theta = -theta;
      if (theta < 0) theta += 6.283185307179586;
      if (theta > 6.283185307179586) theta -= 6.283185307179586;
      // The angle is folded the same way as in computeGeometry so it can be compared with theta.
      float angle2 = angle % 6.2831855F;
      if (angle2 < 0) angle2 = (float) (angle2 + 6.283185307179586);
      Vector3fExt fNormal = null;
      Point3fExt fCenter = null;
      float x3Y3 = 0;
      // Inside the arc's sweep, the nearest spine point lies in the same direction at the centre
      // distance. Subtracting the tube radius gives a signed distance to the surface.
      if (theta >= 0 && theta <= angle2) {
         // Q is projection of p on spine
         final Point3fExt q = new Point3fExt(centerDistance * cosT, centerDistance * sinT, 0);
         // For example, a point at distance 0.015 from the spine with tube radius 0.02 gives
         // -0.005.
         x3Y3 = (float) Geometry2.distance((Tuple3) p, (Tuple3) q) - tubeRadius;
      } else {
         if (theta < 0) {
            fNormal = this.normalFace1;
            fCenter = this.centerFace1;
         } else {
            fNormal = this.normalFace2;
            fCenter = this.centerFace2;
         }
         // Q is projection of P on the face plane
         final Point3fExt q = Geometry2.projectOnPlane(p, fCenter, fNormal, false);
         final double l = Geometry2.distance((Tuple3) q, (Tuple3) fCenter);
         if (l <= tubeRadius) {
            x3Y3 = (float) Geometry2.distance((Tuple3) q, (Tuple3) p);
         } else {
            // nearest point on the rim of the face
            final Vector3fExt qp = new Vector3fExt(q.x - fCenter.x, q.y - fCenter.y, q.z - fCenter.z);
            qp.normalize();
            // The rim point lies one tube radius from the face centre, toward the projection.
            final Point3fExt qs = new Point3fExt(fCenter.x + tubeRadius * qp.x,
                  fCenter.y + tubeRadius * qp.y,
                  fCenter.z + tubeRadius * qp.z);
            x3Y3 = (float) Geometry2.distance((Tuple3) qs, (Tuple3) p);
         }
      }
      // The local distance is converted to scaled units with getScale().
      return x3Y3 * getScale();
   }

   @Override
   public String getTypeName() {
      return texts[15];
   }

   @Override
   public int getElementCountU() {
      return this.elementCountU;
   }

   @Override
   public int getElementCountV() {
      return this.elementCountV;
   }

   @Override
   public int getRenderElementCountU() {
      return this.elementCountU;
   }

   @Override
   public int getRenderElementCountV() {
      return this.elementCountV;
   }

   @Override
   public int getTypeCode() {
      return PipeElbow.TYPE_CODE;
   }

   @Override
   public Map<PropertyKey, String> getPropertyLabels() {
      final Map<PropertyKey, String> items = super.getPropertyLabels();
      items.put(ElbowProperty.RADIUS_OUTER, LocalizedMessage.get(texts[22], new Object[0]));
      items.put(ElbowProperty.RADIUS_INNER, LocalizedMessage.get(texts[9], new Object[0]));
      items.put(ElbowProperty.ANGLE, LocalizedMessage.get(texts[10], new Object[0]));
      return items;
   }

   @Override
   public Map<PropertyKey, String> getPropertyTooltips() {
      final Map<PropertyKey, String> items = super.getPropertyTooltips();
      putDescription(ElbowProperty.RADIUS_OUTER, items);
      putDescription(ElbowProperty.RADIUS_INNER, items);
      putDescription(ElbowProperty.ANGLE, items);
      return items;
   }

   @Override
   public List<String> describe(Matrix4dExt m, String volumeUnit, String exportPathMoum) {
      final List<String> params = new ArrayList<>();
      params.add(texts[0] + (exportPathMoum != null ? " " + exportPathMoum : ""));
      if (!CollectionUtil.isEmpty(this.getTags())) {
         params.add(texts[33] + ReportExporter.formatList(getTags()) + "");
      }
      params.add(texts[27] + formatPosition(getOrigin(), m, null));
      params.add(texts[28] + formatRotation(m));
      params.add(texts[17] + ReportExporter.formatLength(getInnerRadius(false), m));
      params.add(texts[7] + ReportExporter.formatLength(getOuterRadius(false), m));
      params.add(texts[5] + ReportExporter.formatAngle(getAngle()));
      return params;
   }

   @Override
   public int getDivisionCount() {
      return 4;
   }

   @Override
   public List<String> getDimensionLabels() {
      // Radii are multiplied by 1000, turning the metres used in setProperty into millimetres.
      double rtb = 1000 * getInnerRadius(false);
      double r1 = 1000 * getOuterRadius(false);
      // rt is half the wall span and r is the mid radius. For example, inner 50 and outer 150 give
      // rt = 50 and r = 100.
      double rt = (r1 - rtb) / 2;
      double r = r1 - rt;
      final List<String> list = new ArrayList<>();
      // The angle uses the same format entry as rt and is printed in radians, as stored.
      String format = String.format(Locale.US, texts[2], r) + texts[30] + String.format(Locale.US, texts[21], rt) + texts[18] + String.format(Locale.US, texts[21], angle);
      list.add(texts[16] + format);
      return list;
   }

   @Override
   public void write(@NonNull ExportOptions3 options) {
      try {
         final DataOutputStream dos = options.getOutput();
         // Fields are written in a fixed order (transform, inner radius, outer radius, angle,
         // closed), and read must consume them in the same order. Any exception is logged and not
         // rethrown.
         CoordTransform.write(getTransform(), dos, options.getFormat(), options.getPrefix());
         dos.writeFloat(innerRadius);
         dos.writeFloat(outerRadius);
         dos.writeFloat(angle);
         dos.writeBoolean(closed);
      } catch (Exception ex) {
         Log.LOGGER.error(Log.stackTrace(ex));
      }
   }

   @Override
   public boolean read(final DataInputStream dis, String sprFolderName, String fileName) {
      try {
         // Values are stored directly, without the clamping setters, and the cached geometry is
         // then rebuilt from them.
         final Transform matrix = CoordTransform.read(dis, false);
         setTransform(matrix);
         innerRadius = dis.readFloat();
         outerRadius = dis.readFloat();
         angle = dis.readFloat();
         closed = dis.readBoolean();
         computeGeometry();
         refresh(true);
         return true;
      } catch (Exception ex) {
         // A failure is logged at debug level and returns false; fields read before the failure
         // keep their new values.
         Log.LOGGER.debug(Log.stackTrace(ex));
      }
      return false;
   }

   @Override
   public int getBufferSize() {
      // Must stay in step with the layout that writeTo puts in the buffer.
      return 15;
   }

   @Override
   public boolean writeTo(final ByteBuffer buf) {
      // The layout is three scalars, then each face's normal followed by its centre; whatever
      // reads the buffer must expect this order.
      buf.putFloat(this.angle).putFloat(this.centerDistance).putFloat(this.tubeRadius);
      ClContext.put(buf, this.normalFace1);
      ClContext.put(buf, this.centerFace1);
      ClContext.put(buf, this.normalFace2);
      ClContext.put(buf, this.centerFace2);
      return true;
   }

   @Override
   public boolean isFlat() {
      return false;
   }

   public double getInertiaI(boolean scaled) {
      double I = getInertiaMoment();
      if (scaled) {
         // The scaled form divides by the scale squared, while the polar form below divides by its
         // cube.
         I /= getScale() * getScale();
      }
      return I;
   }

   @Override
   public double getInertiaMoment() {
      return inertiaI;
   }

   public double getInertiaJ(boolean scaled) {
      double J = this.getPolarInertiaMoment();
      if (scaled) {
         J /= getScale() * getScale() * getScale();
      }
      return J;
   }

   @Override
   public double getPolarInertiaMoment() {
      return inertiaJ;
   }

   /**
    * points along the arc in reverse order, transformed when a transform is set
    */
   public List<Point3fExt> getArcPoints() {
      final Transform transform = getWorldTransform();
      // The spine uses the raw angle, not the folded one used by computeGeometry.
      final List<Point3fExt> points = ElbowBuilder.buildSpine(angle, innerRadius, outerRadius, 0.1308997F);
      final List<Point3fExt> reversed = new ArrayList<>();
      final int size = points.size();
      // The reversed list holds the same point objects, so the transform below changes them in
      // place.
      for (int i = 0; i < size; i++) {
         reversed.add(points.get(size - 1 - i));
      }
      if (transform != null) {
         for (Point3fExt point : reversed) {
            transform.transform(point);
         }
      }
      return reversed;
   }

   /**
    * builds a transform at the given point whose axes come from the plane with
    * the given normal; the normal becomes the x axis for 0, the y axis for 1
    * and the z axis otherwise
    */
   public static Transform buildTransform(final Point3fExt center,
                                          final Vector3fExt dir,
                                          final int principalAxis) {
      final Material2 surface = new Material2();
      surface.setOrigin((Tuple3f) center);
      surface.setNormal(dir, true);
      Vector3fExt xLoc;
      Vector3fExt yLoc;
      Vector3fExt zLoc;
      // Each case is a cyclic shift of (U, V, Z), so the surface frame's handedness carries over
      // to the result.
      switch (principalAxis) {
         case 0:
            xLoc = surface.getAxisZ();
            yLoc = surface.getAxisU();
            zLoc = surface.getAxisV();
            break;
         case 1:
            xLoc = surface.getAxisV();
            yLoc = surface.getAxisZ();
            zLoc = surface.getAxisU();
            break;
         default:
            xLoc = surface.getAxisU();
            yLoc = surface.getAxisV();
            zLoc = surface.getAxisZ();
            break;
      }
      // The given point becomes the origin of the new frame.
      return CoordTransform.fromAxes((Tuple3) center, (Tuple) xLoc, (Tuple) yLoc, (Tuple) zLoc);
   }
}
