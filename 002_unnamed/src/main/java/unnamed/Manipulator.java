/*
 * Holds the state of a 3D transform manipulator and draws its guide lines into a Java3D Group. A
 * shared instance, made lazily by getInstance, keeps the selection and visibility flags of the
 * translate, rotate and scale handles, the target item, snap and lock flags, and a warning label
 * managed by updateArrow. computeClampedPoint and computeEndpoints keep a dragged point on one
 * axis or on a plane of two axes taken from the config's material, and record each constraint they
 * apply in the static segments map. drawHandles later reads that map and draws an axis line or a
 * plane marker for each entry, so a compute call has to come before the draw.
 */
package unnamed;

import annotations.NonNull;

import geometry.Point3dExt;
import geometry.Point3fExt;
import geometry.Transform;
import geometry.Tuple;
import geometry.Vector3dExt;
import geometry.Vector3fExt;

import java.awt.Color;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.jogamp.java3d.Group;

/**
 * The constructor is public, so code can create instances besides the shared one; every instance
 * shares the static segments map and the static drawing helpers.
 */
public class Manipulator {
   private boolean translateSelected = false;
   private boolean rotateSelected = false;
   private boolean scaleSelected = false;
   /**
    * Item being manipulated. reset clears it, and toString prints it, with fixed text in its place
    * when it is null.
    */
   private Item5 target = null;
   private Object userData = null;
   /**
    * Per-manipulation property store that reset empties. It is never reassigned here, so a caller
    * holding it through getHistory sees the clearing.
    */
   private PropertyMap history = new PropertyMap();
   private boolean translateVisible = false;
   private boolean rotateVisible = false;
   private boolean scaleVisible = false;
   /**
    * When true, computeClampedPoint and computeEndpoints turn off every axis and plane constraint.
    */
   private boolean snapEnabled = false;
   private Point3dExt origin = null;
   public HitInfo hint = null;
   /**
    * selectedIndex and hoverIndex are public; in this class only toString reads them.
    */
   public int selectedIndex = 0;
   public int hoverIndex = 0;
   public boolean gridSnap = false;
   public boolean angleSnap = false;
   public boolean mirrored = false;
   public boolean symmetric = false;
   public boolean constrained = false;
   /** Set while a handle is being dragged: shapes leave out their overlay markers meanwhile. */
   public boolean dragging = false;
   private boolean locked = false;
   /**
    * Visibility flag and drawable of the warning label. Only updateArrow changes either of them.
    */
   private boolean arrowVisible = false;
   private PredicateImageDrawable arrowShape = null;
   /**
    * Shared by every instance. A key names a constraint; the value is a Point3fExt for a single
    * axis or a Point3fExt[2] for a plane. computeClampedPoint clears it on each call,
    * computeEndpoints only adds entries, and drawHandles reads it.
    */
   public static final PropertyMap segments = new PropertyMap();
   /**
    * The constructor sets this to DEFAULT; isInteractive treats only TRANSLATE and ROTATE as
    * interactive.
    */
   public TransformMode mode;
   private static Manipulator instance = null;
   /**
    * Public copies of string-table entries, equal to the segments keys. keyPrimary, keySecondary
    * and keyRoot mark the X, Y and Z single-axis entries; keyTertiary, keyTip and keyFrame mark
    * the XY, XZ and YZ plane entries.
    */
   public static final String keyPrimary;
   public static final String keySecondary;
   public static final String keyRoot;
   public static final String keyTertiary;
   public static final String keyTip;
   public static final String keyFrame;
   /**
    * Filled once by the static block at the end of the class. Every lookup uses a fixed index, so
    * reordering the table changes all of them.
    */
   private static final String[] strings;

   
   public Point3dExt getOrigin() {
      return this.origin;
   }

   
   public void setOrigin(Point3dExt origin) {
      this.origin = origin;
   }

   
   public boolean isArrowVisible() {
      return this.arrowVisible;
   }

   
   /**
    * Removes the current label whenever visibility flips. Then, if the label is to be shown and is
    * not the context's current item, it builds a new 100 by 15 dark red text label whose message
    * takes the second config's label first and the first config's label second. The configs are
    * read only in that branch, so reset can pass nulls together with visible set to false.
    */
   public void updateArrow(boolean visible, AppConfig firstConfig, AppConfig secondConfig) {
      // Example: going from true to false removes the label and builds nothing; going from true to
      // true keeps the label unless the context's current item has changed.
      if(this.arrowVisible != visible) {
         AppContext2.getContext().removeItem(this.arrowShape);
      }

      this.arrowVisible = visible;
      if(this.arrowVisible && (this.arrowShape == null || AppContext2.getContext().getCurrentItem() != this.arrowShape)) {
         String message = LocalizedMessage.format(strings[25], new Object[]{secondConfig.getLabel(), firstConfig.getLabel()});
         TextImageDrawable label = new TextImageDrawable(message, 100, 15);
         label.setBackgroundColor(Color.red.darker());
         this.arrowShape = label;
         AppContext2.getContext().addItem(this.arrowShape);
      }
   }

   
   /**
    * A null mode counts as not interactive, and so does every mode other than TRANSLATE and
    * ROTATE, DEFAULT included.
    */
   public boolean isInteractive() {
      if(this.mode == null) {
         return false;
      } else {
         switch(this.mode) {
         case TRANSLATE:
         case ROTATE:
            return true;
         default:
            return false;
         }
      }
   }

   
   public boolean isSnapEnabled() {
      return this.snapEnabled;
   }

   
   public void setSnapEnabled(boolean snapEnabled) {
      this.snapEnabled = snapEnabled;
   }

   
   public boolean isLocked() {
      return this.locked;
   }

   
   public void setLocked(boolean locked) {
      this.locked = locked;
   }

   
   public boolean isTranslateSelected() {
      return this.translateSelected;
   }

   
   public boolean isRotateSelected() {
      return this.rotateSelected;
   }

   
   public boolean isScaleSelected() {
      return this.scaleSelected;
   }

   
   public boolean isTranslateVisible() {
      return this.translateVisible;
   }

   
   public boolean isRotateVisible() {
      return this.rotateVisible;
   }

   
   public boolean isScaleVisible() {
      return this.scaleVisible;
   }

   
   public void setTranslateSelected(boolean translateSelected) {
      this.translateSelected = translateSelected;
   }

   
   public void setRotateSelected(boolean rotateSelected) {
      this.rotateSelected = rotateSelected;
   }

   
   public void setScaleSelected(boolean scaleSelected) {
      this.scaleSelected = scaleSelected;
   }

   
   public void setTranslateVisible(boolean translateVisible) {
      this.translateVisible = translateVisible;
   }

   
   public void setRotateVisible(boolean rotateVisible) {
      this.rotateVisible = rotateVisible;
   }

   
   public void setScaleVisible(boolean scaleVisible) {
      this.scaleVisible = scaleVisible;
   }

   
   public Item5 getTarget() {
      return this.target;
   }

   
   public void setTarget(Item5 target) {
      this.target = target;
   }

   
   public Object getUserData() {
      return this.userData;
   }

   
   public void setUserData(Object userData) {
      this.userData = userData;
   }

   
   public PropertyMap getHistory() {
      return this.history;
   }

   
   public ActiveTarget getRenderer() {
      // Fetched from Registry2 on every call rather than cached, so it follows any change of the
      // active target.
      return Registry2.getActiveTarget();
   }

   /** The object the manipulator works on: the active target. */
   public ActiveTarget getCurrent() {
      return getRenderer();
   }

   /** The item new objects made by picks in the views are made from; null when picks make none. */
   private Item5 template = null;
   /** Whether the manipulator's overlay (its handles) is shown while picks make or edit objects. */
   private boolean overlayEnabled = false;

   public Item5 getTemplate() {
      return this.template;
   }

   public void setTemplate(Item5 template) {
      this.template = template;
   }

   public boolean isOverlayEnabled() {
      return this.overlayEnabled;
   }

   public void setOverlayEnabled(boolean overlayEnabled) {
      this.overlayEnabled = overlayEnabled;
   }

   
   /**
    * Creates the shared instance on first use, and later calls return that same object.
    */
   @NonNull
   public static Manipulator getInstance() {
      if(instance == null) {
         instance = new Manipulator();
      }

      return instance;
   }

   
   /**
    * Reads the mode of the shared instance and creates that instance if needed. An instance built
    * with the constructor is not seen here.
    */
   public static TransformMode getMode() {
      return getInstance().mode;
   }

   
   /**
    * Starts in DEFAULT mode, with every flag false and no target, and logs that it was created.
    */
   public Manipulator() {
      this.mode = TransformMode.DEFAULT;
      Log.logger.debug(strings[21]);
   }

   
   /**
    * Clears selection, target, user data and history, and hides the warning label. Visibility,
    * snap, lock, mode, template and the public fields keep their values.
    */
   public void reset() {
      this.translateSelected = false;
      this.rotateSelected = false;
      this.scaleSelected = false;
      this.target = null;
      this.userData = null;
      this.history.clear();
      this.updateArrow(false, (AppConfig)null, (AppConfig)null);
   }

   
   /**
    * Draws a guide line through a point only when the sequence is open and index is its first or
    * last point. The direction comes from sequence.getPoint at a neighbouring index: with 5
    * points, index 4 uses 3 and index 0 uses 0. The line is white, with both flags true and an
    * empty tag.
    */
   public void drawEndpoints(PointSequence sequence, int index, boolean closed, Group group, Color color, RenderContext context) {
      List points = sequence.getPoints(strings[35], (Transform)null);
      if(index >= 0 && index < points.size() && !closed && (index == 0 || index == points.size() - 1)) {
         Point3fExt point = (Point3fExt)points.get(index);
         int neighbour = index == 0?index:Math.max(0, points.size() - 2);
         Vector3fExt direction = sequence.getPoint(strings[8], neighbour, (Transform)null);
         drawPointVector(group, point, direction, AppearanceStyles.whiteColor, strings[40], context, true, true, "");
      }
   }

   /**
    * Draws one guide for each entry of segments. A single point gets a long line along the X, Y or
    * Z axis of the config's material, and a point pair gets a plane marker from drawAngleMarker.
    * When transform is given, it is applied to new vectors and points built from the material axes
    * and the stored points, not to the originals.
    */
   public static void drawHandles(Group group, RenderContext context, boolean firstFlag, boolean secondFlag, String tag, Color color, Transform transform, AppConfig config) {
      String[] names = AppContext2.getStartupFlags();
      if(segments != null && segments.size() != 0) {
         Material2 material = Registry2.materialFor(config);
         Vector3fExt axisX = material.getAxisX();
         Vector3fExt axisY = material.getAxisY();
         Vector3fExt axisZ = material.getAxisZ();
         if(transform != null) {
            axisX = new Vector3fExt(axisX);
            transform.transform(axisX);
            axisY = new Vector3fExt(axisY);
            transform.transform(axisY);
            axisZ = new Vector3fExt(axisZ);
            transform.transform(axisZ);
         }

         String description = strings[33];

         for(int index = 0; index < segments.size(); ++index) {
            String key = (String)segments.keyAt(index);
            description = description + key + strings[6];

            done: {
               pairs: {
                  // Dispatches on the key's hash and confirms with equals. Three cases jump
                  // straight to the pair block, the other three fall into the single-point block,
                  // and any other key is skipped.
                  switch(key.hashCode()) {
                  case -1667907288:
                     if(!key.equals(strings[4])) {
                        break done;
                     }
                     break pairs;
                  case -1667907287:
                     if(!key.equals(strings[14])) {
                        break done;
                     }
                     break pairs;
                  case -1667907256:
                     if(!key.equals(strings[32])) {
                        break done;
                     }
                     break pairs;
                  case 438251036:
                     if(!key.equals(strings[37])) {
                        break done;
                     }
                     break;
                  case 438251037:
                     if(!key.equals(strings[3])) {
                        break done;
                     }
                     break;
                  case 438251038:
                     if(!key.equals(strings[24])) {
                        break done;
                     }
                     break;
                  default:
                     break done;
                  }

                  // a single point constrained to one axis
                  Point3fExt point = (Point3fExt)segments.get(key);
                  if(point == null) {
                     break done;
                  }

                  // The key picks the label and the axis: keyPrimary gives X, keySecondary gives
                  // Y, and any other key gives Z.
                  String label = strings[19].equals(key)?strings[30]:(strings[11].equals(key)?strings[7]:strings[36]);
                  Vector3fExt axis = strings[19].equals(key)?axisX:(strings[11].equals(key)?axisY:axisZ);
                  Point3fExt shown = point;
                  if(transform != null) {
                     shown = new Point3fExt(point);
                     transform.transform(shown);
                  }

                  drawPointVector(group, shown, axis, color, label, context, firstFlag, secondFlag, tag);
                  if(names != null) {
                     break done;
                  }
               }

               // a pair of points constrained to a plane of two axes
               Point3fExt[] pair = (Point3fExt[])segments.get(key);
               if(pair != null) {
                  // keyTip pairs X with Z, keyTertiary pairs X with Y, and any other key pairs Y
                  // with Z. This matches the plane entries that computeClampedPoint stores under
                  // these keys.
                  String firstLabel = strings[34].equals(key)?strings[0]:(strings[20].equals(key)?strings[0]:strings[7]);
                  String secondLabel = strings[34].equals(key)?strings[16]:(strings[20].equals(key)?strings[7]:strings[16]);
                  Vector3fExt firstAxis = strings[34].equals(key)?axisX:(strings[20].equals(key)?axisX:axisY);
                  Vector3fExt secondAxis = strings[34].equals(key)?axisZ:(strings[20].equals(key)?axisY:axisZ);
                  Point3fExt first = pair[0];
                  Point3fExt second = pair[1];
                  if(transform != null) {
                     first = new Point3fExt(pair[0]);
                     transform.transform(first);
                     second = new Point3fExt(pair[1]);
                     transform.transform(second);
                  }

                  // computeClampedPoint stores each pair as {end, result}, so the marker's origin
                  // is the dragged end and its target is the constrained point.
                  drawAngleMarker(group, first.x, first.y, first.z, second.x, second.y, second.z, firstAxis.x, firstAxis.y, firstAxis.z, secondAxis.x, secondAxis.y, secondAxis.z, color, firstLabel, secondLabel, context, firstFlag, secondFlag, tag);
               }
            }
         }
      }
   }

   
   /**
    * This method and the three after it differ only in whether the point and vector use float or
    * double. Each draws nothing when either argument is null, and otherwise passes the coordinates
    * to drawLineSegment.
    */
   public static void drawSegment(Group group, Point3dExt point, Vector3dExt direction, Color color, String label, Attachment2 attachment, RenderContext context, boolean firstFlag, boolean secondFlag, String tag) {
      if(point != null && direction != null) {
         drawLineSegment(group, point.x, point.y, point.z, direction.x, direction.y, direction.z, color, label, context, firstFlag, secondFlag, tag);
      }
   }

   
   public static void drawPointDirection(Group group, Point3fExt point, Vector3dExt direction, Color color, String label, RenderContext context, boolean firstFlag, boolean secondFlag, String tag) {
      if(point != null && direction != null) {
         drawLineSegment(group, point.x, point.y, point.z, direction.x, direction.y, direction.z, color, label, context, firstFlag, secondFlag, tag);
      }
   }

   
   public static void drawPoseVector(Group group, Point3dExt point, Vector3fExt direction, Color color, String label, RenderContext context, boolean firstFlag, boolean secondFlag, String tag) {
      if(point != null && direction != null) {
         drawLineSegment(group, point.x, point.y, point.z, direction.x, direction.y, direction.z, color, label, context, firstFlag, secondFlag, tag);
      }
   }

   
   public static void drawPointVector(Group group, Point3fExt point, Vector3fExt direction, Color color, String label, RenderContext context, boolean firstFlag, boolean secondFlag, String tag) {
      if(point != null && direction != null) {
         drawLineSegment(group, point.x, point.y, point.z, direction.x, direction.y, direction.z, color, label, context, firstFlag, secondFlag, tag);
      }
   }

   
   /**
    * Draws a line centred on the point that reaches 1000 direction lengths each way. Example:
    * point (1,2,3) with direction (0,0,1) gives the endpoints (1,2,-997) and (1,2,1003). The
    * direction is not normalized, so a longer vector draws a longer line.
    */
   public static void drawLineSegment(Group group, double x, double y, double z, double directionX, double directionY, double directionZ, Color color, String label, RenderContext context, boolean firstFlag, boolean secondFlag, String tag) {
      double extent = 1000.0D;
      LineDrawer.drawLine(group, x - extent * directionX, y - extent * directionY, z - extent * directionZ, x + extent * directionX, y + extent * directionY, z + extent * directionZ, color, label, false, 0.0F, true, context, firstFlag, secondFlag, tag);
   }

   
   /**
    * Draws both axis lines through origin. It then takes the dot products of
    * Geometry2.directionOf(origin, target) with each axis and moves origin along each axis by that
    * amount to get a foot point. Last it draws target-to-foot lines and a four-point outline of
    * origin, first foot, target and second foot. The axes are used as given, with no normalization
    * here.
    */
   public static void drawAngleArc(Group group, Point3fExt origin, Point3fExt target, Vector3fExt firstAxis, Vector3fExt secondAxis, Color color, String firstLabel, String secondLabel, RenderContext context, boolean firstFlag, boolean secondFlag, String tag) {
      if(origin != null && target != null && firstAxis != null && secondAxis != null) {
         drawPointVector(group, origin, firstAxis, color, firstLabel, context, firstFlag, secondFlag, tag);
         drawPointVector(group, origin, secondAxis, color, secondLabel, context, firstFlag, secondFlag, tag);
         Vector3fExt direction = Geometry2.directionOf(origin, target);
         float firstProjection = (float)Geometry2.dotProduct((Tuple)direction, (Tuple)firstAxis);
         float secondProjection = (float)Geometry2.dotProduct((Tuple)direction, (Tuple)secondAxis);
         Point3fExt firstFoot = new Point3fExt(origin.x + firstProjection * firstAxis.x, origin.y + firstProjection * firstAxis.y, origin.z + firstProjection * firstAxis.z);
         Point3fExt secondFoot = new Point3fExt(origin.x + secondProjection * secondAxis.x, origin.y + secondProjection * secondAxis.y, origin.z + secondProjection * secondAxis.z);
         LineDrawer.drawLine(group, target.x, target.y, target.z, firstFoot.x, firstFoot.y, firstFoot.z, color, strings[13], false, 0.0F, true, context, firstFlag, secondFlag, tag);
         LineDrawer.drawLine(group, target.x, target.y, target.z, secondFoot.x, secondFoot.y, secondFoot.z, color, strings[15], false, 0.0F, true, context, firstFlag, secondFlag, tag);
         ArrayList outline = new ArrayList();
         outline.add(new Point3fExt(origin));
         outline.add(firstFoot);
         outline.add(target);
         outline.add(secondFoot);
         LineDrawer.drawPolyline(group, outline, color, strings[31], false, true, context, firstFlag, secondFlag, tag);
      }
   }

   
   /**
    * Double-precision counterpart of drawAngleArc that normalizes both axes itself before
    * projecting the target offset onto them. The axis lines still use the raw vectors, so their
    * length follows the input. Both connecting lines share one label text.
    */
   public static void drawAngleMarker(Group group, double originX, double originY, double originZ, double targetX, double targetY, double targetZ, double firstX, double firstY, double firstZ, double secondX, double secondY, double secondZ, Color color, String firstLabel, String secondLabel, RenderContext context, boolean firstFlag, boolean secondFlag, String tag) {
      drawLineSegment(group, originX, originY, originZ, firstX, firstY, firstZ, color, firstLabel, context, firstFlag, secondFlag, tag);
      drawLineSegment(group, originX, originY, originZ, secondX, secondY, secondZ, color, secondLabel, context, firstFlag, secondFlag, tag);
      // A zero-length axis makes these divisions give NaN or infinite coordinates.
      double firstLength = Math.sqrt(firstX * firstX + firstY * firstY + firstZ * firstZ);
      double secondLength = Math.sqrt(secondX * secondX + secondY * secondY + secondZ * secondZ);
      double firstUnitX = firstX / firstLength;
      double firstUnitY = firstY / firstLength;
      double firstUnitZ = firstZ / firstLength;
      double secondUnitX = secondX / secondLength;
      double secondUnitY = secondY / secondLength;
      double secondUnitZ = secondZ / secondLength;
      double firstProjection = Geometry2.projectLength(targetX - originX, targetY - originY, targetZ - originZ, firstUnitX, firstUnitY, firstUnitZ);
      double secondProjection = Geometry2.projectLength(targetX - originX, targetY - originY, targetZ - originZ, secondUnitX, secondUnitY, secondUnitZ);
      // Each foot is the origin moved along its unit axis by the length from
      // Geometry2.projectLength.
      double firstFootX = originX + firstProjection * firstUnitX;
      double firstFootY = originY + firstProjection * firstUnitY;
      double firstFootZ = originZ + firstProjection * firstUnitZ;
      double secondFootX = originX + secondProjection * secondUnitX;
      double secondFootY = originY + secondProjection * secondUnitY;
      double secondFootZ = originZ + secondProjection * secondUnitZ;
      LineDrawer.drawLine(group, targetX, targetY, targetZ, firstFootX, firstFootY, firstFootZ, color, strings[15], false, 0.0F, true, context, firstFlag, secondFlag, tag);
      LineDrawer.drawLine(group, targetX, targetY, targetZ, secondFootX, secondFootY, secondFootZ, color, strings[15], false, 0.0F, true, context, firstFlag, secondFlag, tag);
      ArrayList outline = new ArrayList();
      // The outline points are narrowed to float for LineDrawer.drawPolyline.
      outline.add(new Point3fExt((float)originX, (float)originY, (float)originZ));
      outline.add(new Point3fExt((float)firstFootX, (float)firstFootY, (float)firstFootZ));
      outline.add(new Point3fExt((float)targetX, (float)targetY, (float)targetZ));
      outline.add(new Point3fExt((float)secondFootX, (float)secondFootY, (float)secondFootZ));
      LineDrawer.drawPolyline(group, outline, color, strings[12], false, true, context, firstFlag, secondFlag, tag);
   }

   
   /**
    * Returns {tip, base} for a segment with the same offset as start to end. With an anchor, base
    * is the anchor projected onto the line through start along the drag direction, possibly slid
    * along a material axis, and tip is base plus the offset. Without an anchor, tip is where the
    * line through end meets the given plane, and base is tip moved back by the offset.
    */
   public Point3dExt[] computeEndpoints(Point3fExt start, Point3fExt end, Point3dExt anchor, Vector3dExt planeNormal, Point3dExt planePoint, AppConfig config) {
      String[] names = AppContext2.getStartupFlags();
      // delta keeps the raw offset used to build tip and base; only its copy in direction is
      // normalized.
      Vector3dExt delta = new Vector3dExt((double)(end.x - start.x), (double)(end.y - start.y), (double)(end.z - start.z));
      Vector3dExt direction = new Vector3dExt(delta);
      normalized: {
         // A zero-length drag has no direction, so the unit X vector is used instead.
         if(delta.lengthSquared() != 0.0D) {
            direction.normalize();
            if(names != null) {
               break normalized;
            }
         }

         direction = new Vector3dExt(1.0D, 0.0D, 0.0D);
      }

      Material2 material = Registry2.materialFor(config);
      Vector3fExt axisX = material.getAxisX();
      Vector3fExt axisY = material.getAxisY();
      Vector3fExt axisZ = material.getAxisZ();
      Point3dExt base;
      Point3dExt tip;
      if(anchor != null) {
         base = Geometry2.projectOntoAxis(anchor, start, direction, false);
         snapping: {
            // Axis sliding is tried only when Geometry2.intersect returns non-null for start and
            // the projected base, and snap mode turns every axis off.
            if(Geometry2.intersect(start, base) != null) {
               boolean snap = this.isSnapEnabled();
               // Translate, rotate and scale visibility serve as the X, Y and Z axis flags here,
               // the same mapping that computePoint passes to computeClampedPoint.
               boolean alongX = snap?false:this.isTranslateVisible();
               boolean alongY = snap?false:this.isRotateVisible();
               boolean alongZ = snap?false:this.isScaleVisible();
               if(alongX) {
                  base = Geometry2.slideAlong(base, axisX, start, axisX);
                  // Each axis used records start under its single-axis key. Earlier entries are
                  // not cleared, so drawHandles draws this one next to them.
                  segments.put(strings[19], new Point3fExt(start));
                  if(names != null) {
                     break snapping;
                  }
               }

               if(alongY) {
                  base = Geometry2.slideAlong(base, axisY, start, axisY);
                  segments.put(strings[11], new Point3fExt(start));
                  if(names != null) {
                     break snapping;
                  }
               }

               if(alongZ) {
                  base = Geometry2.slideAlong(base, axisZ, start, axisZ);
                  segments.put(strings[1], new Point3fExt(start));
               }
            }
         }

         tip = new Point3dExt(base.x + delta.x, base.y + delta.y, base.z + delta.z);
      } else {
         // planePoint and planeNormal are used only in this branch, so a caller passing an anchor
         // may leave them null.
         tip = Geometry2.intersectPlane(end, direction, planePoint, planeNormal);
         base = Geometry2.offsetAlong(tip, delta, -1.0D);
      }

      return new Point3dExt[]{tip, base};
   }

   
   /**
    * Delegates with this instance's translate, rotate and scale visibility as the X, Y and Z
    * flags, together with its snap setting.
    */
   @Deprecated
   public Point3dExt computePoint(Point3fExt start, Point3fExt end, AppConfig config) {
      return computeClampedPoint(start, end, Registry2.materialFor(config), this.isTranslateVisible(), this.isRotateVisible(), this.isScaleVisible(), this.isSnapEnabled());
   }

   /**
    * Constrains start using end and returns the constrained point, recording the constraint in
    * segments for drawHandles. One flag locks the point to that material axis, two flags form a
    * plane, and with snap set or no flags start comes back unchanged. A null material uses the
    * world unit axes.
    */
   public static Point3dExt computeClampedPoint(Point3fExt start, Point3fExt end, Material2 material, boolean translate, boolean rotate, boolean scale, boolean snap) {
      String[] names = AppContext2.getStartupFlags();
      double threshold = 0.1D;
      Point3fExt result = start;
      Vector3fExt axisX = material != null?material.getAxisX():Geometry2.unitX();
      Vector3fExt axisY = material != null?material.getAxisY():Geometry2.unitY();
      Vector3fExt axisZ = material != null?material.getAxisZ():Geometry2.unitZ();
      Vector3dExt direction = Geometry2.directionBetween((double)end.x, (double)end.y, (double)end.z, (double)start.x, (double)start.y, (double)start.z);
      // Cleared on every call, even when no constraint applies, so guides from the previous call
      // do not stay.
      segments.clear();
      clamp: {
         // When directionBetween returns null, every constraint is skipped and start is returned
         // as given.
         if(direction != null) {
            boolean alongX = snap?false:translate;
            boolean alongY = snap?false:rotate;
            boolean alongZ = snap?false:scale;
            boolean planeXY = false;
            // Any two flags become a plane and clear all three flags, so the later pair checks see
            // false. Example: translate and scale give planeXZ, and all three give only planeXY
            // because the first check clears the rest.
            if(alongX && alongY) {
               planeXY = true;
               alongX = false;
               alongY = false;
               alongZ = false;
            }

            boolean planeXZ = false;
            if(alongX && alongZ) {
               planeXZ = true;
               alongX = false;
               alongY = false;
               alongZ = false;
            }

            boolean planeYZ = false;
            if(alongY && alongZ) {
               planeYZ = true;
               alongX = false;
               alongY = false;
               alongZ = false;
            }

            // These are the lengths that Geometry2.projectedLength gives for the start-end pair on
            // each axis. Inside a plane they are compared with the 0.1 threshold to fall back to a
            // single axis.
            double distanceX = Geometry2.projectedLength((double)start.x, (double)start.y, (double)start.z, (double)end.x, (double)end.y, (double)end.z, (double)axisX.x, (double)axisX.y, (double)axisX.z);
            double distanceY = Geometry2.projectedLength((double)start.x, (double)start.y, (double)start.z, (double)end.x, (double)end.y, (double)end.z, (double)axisY.x, (double)axisY.y, (double)axisY.z);
            double distanceZ = Geometry2.projectedLength((double)start.x, (double)start.y, (double)start.z, (double)end.x, (double)end.y, (double)end.z, (double)axisZ.x, (double)axisZ.y, (double)axisZ.z);
            // Single-axis case: slideAlong moves start along the axis using end, and end is
            // recorded under that axis key. A null slide result makes result null.
            if(alongX) {
               Point3dExt slid = Geometry2.slideAlong(start, axisX, end, axisX);
               result = slid != null?new Point3fExt(slid):null;
               segments.put(strings[19], end);
               // A non-null result from getStartupFlags ends the clamp after the first branch
               // taken. With null, later branches also run and may overwrite result and add keys.
               if(names != null) {
                  break clamp;
               }
            }

            if(alongY) {
               Point3dExt slid = Geometry2.slideAlong(start, axisY, end, axisY);
               result = slid != null?new Point3fExt(slid):null;
               segments.put(strings[11], end);
               if(names != null) {
                  break clamp;
               }
            }

            if(alongZ) {
               Point3dExt slid = Geometry2.slideAlong(start, axisZ, end, axisZ);
               result = slid != null?new Point3fExt(slid):null;
               segments.put(strings[1], end);
               if(names != null) {
                  break clamp;
               }
            }

            // XY plane: if the length on Y is under 0.1 the point slides along Y, else if the
            // length on X is under 0.1 it slides along X. Otherwise closestPointOn with axisZ, the
            // axis outside the plane, gives the point, and the pair {end, result} goes under
            // keyTertiary.
            if(planeXY) {
               if(distanceY < threshold) {
                  Point3dExt slid = Geometry2.slideAlong(start, axisY, end, axisY);
                  result = slid != null?new Point3fExt(slid):null;
                  segments.put(strings[11], end);
                  if(names != null) {
                     break clamp;
                  }
               }

               if(distanceX < threshold) {
                  Point3dExt slid = Geometry2.slideAlong(start, axisX, end, axisX);
                  result = slid != null?new Point3fExt(slid):null;
                  segments.put(strings[19], end);
                  if(names != null) {
                     break clamp;
                  }
               }

               result = new Point3fExt(Geometry2.closestPointOn(start, end, axisZ, false));
               segments.put(strings[20], new Point3fExt[]{end, new Point3fExt(result)});
               if(names != null) {
                  break clamp;
               }
            }

            // The XZ plane checks X before Z, falls back to closestPointOn with axisY and stores
            // the pair under keyTip.
            if(planeXZ) {
               if(distanceX < threshold) {
                  Point3dExt slid = Geometry2.slideAlong(start, axisX, end, axisX);
                  result = slid != null?new Point3fExt(slid):null;
                  segments.put(strings[19], end);
                  if(names != null) {
                     break clamp;
                  }
               }

               if(distanceZ < threshold) {
                  Point3dExt slid = Geometry2.slideAlong(start, axisZ, end, axisZ);
                  result = slid != null?new Point3fExt(slid):null;
                  segments.put(strings[1], end);
                  if(names != null) {
                     break clamp;
                  }
               }

               result = new Point3fExt(Geometry2.closestPointOn(start, end, axisY, false));
               segments.put(strings[34], new Point3fExt[]{end, new Point3fExt(result)});
               if(names != null) {
                  break clamp;
               }
            }

            // The YZ plane checks Y before Z, falls back to closestPointOn with axisX and stores
            // the pair under keyFrame.
            if(planeYZ) {
               if(distanceY < threshold) {
                  Point3dExt slid = Geometry2.slideAlong(start, axisY, end, axisY);
                  result = slid != null?new Point3fExt(slid):null;
                  segments.put(strings[11], end);
                  if(names != null) {
                     break clamp;
                  }
               }

               if(distanceZ < threshold) {
                  Point3dExt slid = Geometry2.slideAlong(start, axisZ, end, axisZ);
                  result = slid != null?new Point3fExt(slid):null;
                  segments.put(strings[1], end);
                  if(names != null) {
                     break clamp;
                  }
               }

               result = new Point3fExt(Geometry2.closestPointOn(start, end, axisX, false));
               segments.put(strings[22], new Point3fExt[]{end, new Point3fExt(result)});
            }
         }
      }

      // result is a float point, so the double point returned has only float precision.
      return new Point3dExt(result);
   }

   
   /**
    * Lists only the fields that describeField knows, as name, separator and value. A newline comes
    * before each entry, so non-empty output starts with one. The order follows getDeclaredFields,
    * and the reflection API does not guarantee that order.
    */
   @Override
   public String toString() {
      StringBuilder builder = new StringBuilder();
      Field[] fields = Manipulator.class.getDeclaredFields();

      for(int index = 0; index < fields.length; ++index) {
         Field field = fields[index];
         String value = this.describeField(field.getName());
         if(value != null) {
            builder.append("\n");
            builder.append(field.getName());
            builder.append(strings[27]);
            builder.append(value);
         }
      }

      return builder.toString();
   }

   // Printed value of the field with the given name, or null for fields that are not shown.
   private String describeField(String name) {
      if(name != null) {
         // Switches on the name's hash and confirms with equals, so a different name with a
         // colliding hash still returns null.
         switch(name.hashCode()) {
         case -891456773:
            if(name.equals(strings[26])) {
               return Boolean.toString(scaleSelected);
            }
            break;
         case -467925957:
            if(name.equals(strings[5])) {
               return Integer.toString(selectedIndex);
            }
            break;
         case -467925956:
            if(name.equals(strings[28])) {
               return Integer.toString(hoverIndex);
            }
            break;
         case 621246947:
            if(name.equals(strings[41])) {
               return Boolean.toString(angleSnap);
            }
            break;
         case 1545777516:
            if(name.equals(strings[10])) {
               return Boolean.toString(symmetric);
            }
            break;
         case -1935467216:
            if(name.equals(strings[42])) {
               return Boolean.toString(rotateSelected);
            }
            break;
         case 1972357146:
            if(name.equals(strings[38])) {
               return Boolean.toString(translateSelected);
            }
            break;
         case -263736508:
            if(name.equals(strings[23])) {
               return Boolean.toString(mirrored);
            }
            break;
         case 1943875903:
            if(name.equals(strings[2])) {
               // A null target prints fixed text from the table instead of calling toString; hint
               // is handled the same way.
               return target != null?target.toString():strings[17];
            }
            break;
         case -131621521:
            if(name.equals(strings[39])) {
               return Boolean.toString(constrained);
            }
            break;
         case 983852277:
            if(name.equals(strings[9])) {
               return hint != null?hint.toString():strings[29];
            }
            break;
         case -1609547661:
            if(name.equals(strings[18])) {
               return Boolean.toString(gridSnap);
            }
            break;
         default:
            break;
         }
      }
      return null;
   }
   
   // Decodes the string table: two runs of length-prefixed segments, each xor-masked with its own key.
   static {
      String[] decoded = new String[43];
      int count = 0;
      String[] chunks = new String[]{"", ""};
      int[] firstLengths = new int[]{5, 14};
      int[] keys = new int[]{91, 111};
      int[] mask = new int[]{82, 15, 33, 105, 120, 15, 47};

      for(int chunk = 0; chunk < chunks.length; ++chunk) {
         String data = chunks[chunk];
         // The first segment's length comes from firstLengths. Each later length is the char right
         // after the previous segment, which the ++position at the top of the loop then steps
         // past.
         int segmentLength = firstLengths[chunk];
         int position = -1;

         while(true) {
            ++position;
            char[] chars = data.substring(position, position + segmentLength).toCharArray();
            int index = 0;
            do {
               // Each char is xored with the chunk's key combined with a mask entry that cycles
               // every seven chars, starting again at index 0 in each segment.
               chars[index] = (char)(chars[index] ^ (keys[chunk] ^ mask[index % 7]));
               ++index;
            } while(index < chars.length);

            // count runs on across both chunks, so the second chunk's strings follow the first's
            // in one table of 43 slots.
            decoded[count++] = new String(chars).intern();
            position += segmentLength;
            if(position >= data.length()) {
               break;
            }

            segmentLength = data.charAt(position);
         }
      }

      strings = decoded;
      // The key constants point at table entries, so segments keys written through strings[...]
      // are equal to these public names.
      keyRoot = decoded[1];
      keyTertiary = decoded[20];
      keyTip = decoded[34];
      keyPrimary = decoded[19];
      keyFrame = decoded[22];
      keySecondary = decoded[11];
   }
}
