package unnamed;

import geometry.Matrix4dExt;
import geometry.Normal;
import geometry.Point2;
import geometry.Point22;
import geometry.Point3dExt;
import geometry.Point3fExt;
import geometry.Vector3Ext;

import annotations.Dynamic;

import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.DataInputStream;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import javafx.util.Pair;

import org.apache.logging.log4j.Logger;
import org.jogamp.java3d.BranchGroup;
import org.jogamp.vecmath.Tuple3d;
import org.jogamp.vecmath.Tuple3f;

public class PlanarShape extends BaseOverlay {
   public static final int TYPE_ID = 3504;
   private static final float HEIGHT_RATIO = 0.15F;
   public static final int CIRCLE_SEGMENTS = 32;
   private List<Point3fExt> outlinePoints = new ArrayList<>();
   private List<Point3fExt> shapePoints = new ArrayList<>();
   private static final String TYPE_PROPERTY;
   private static final Map<String, String> legacyKeyMap;
   private static final Map<String, String> renamedKeyMap;
   private Contour surface;
   private double lengthU;
   private double lengthV;
   private Entity2 mesh = null;
   private String displayName = null;
   public static final String TYPE_RECTANGLE;
   public static final String TYPE_CIRCLE;
   private static volatile int[] propertyOrdinals;
   private static final String[] strings;

   public List<Point3fExt> getOutlinePoints() {
      return this.outlinePoints;
   }

   public List<Point3fExt> getShapePoints() {
      return this.shapePoints;
   }

   public PlanarShape() {
   }

   public PlanarShape(AppContext3 context, Geometry2 geometry) {
      super(context, geometry);
   }

   @Override
   public void init(AppContext3 context, Geometry2 geometry) {
      super.init(context, geometry);
   }

   public void rebuild(StringListStore store) {
      boolean enabled = MeasurementLabels.isEnabled();
      super.applyStyle(store);
      boolean flag = enabled;
      if (this.properties == null) {
         return;
      }

      this.mesh = null;
      Point3dExt bottom = this.frame.toWorld(0.0, 0.0, -this.depth);
      Point3dExt top = this.frame.toWorld(0.0, 0.0, 0.0);
      String type;
      switch ((type = this.getAttributeText(strings[71])).hashCode()) {
         case 2223296:
            if (type.equals(strings[85])) {
               this.mesh = new Handles(null, this.getGeometry());
               ((Handles)this.mesh)
                  .setBox(this.frame, -this.width / 2.0, -this.height / 2.0, -this.depth, this.width / 2.0, this.height / 2.0, 0.0);
               ((Handles)this.mesh).setOpenFaces(new boolean[]{false, true, true, true, true, false});
               this.mesh.setVisible(true);
               this.outlinePoints = floatPoints(this.frame.rectangleCorners(0.0, 0.0, 0.0, this.width, this.height));
               this.surface = new PlaneSurface(this.outlinePoints.get(0), this.outlinePoints.get(1), this.outlinePoints.get(2));
               if (!flag) {
                  break;
               }
            }
         default:
            this.mesh = new Entity3(null, this.getGeometry());
            ((Entity3)this.mesh).setEnds(bottom, top, 0.5 * this.width);
            ((Entity3)this.mesh).setOpenFaces(new boolean[2]);
            this.mesh.update();
            this.mesh.setVisible(true);
            this.outlinePoints = Arrays.asList(ArcFactory.circlePoints(this.frame, 0.5 * this.width, 32));
            this.surface = new PolylineContour(this.outlinePoints, false);
      }

      if (this.mesh != null) {
         this.mesh.setLabel(strings[82], false);
         this.mesh.setColor(Color.YELLOW, false, false);
         this.mesh.setMaterial(strings[107]);
      }

      String name = (String)this.properties.get((Object)strings[40]);
      if (this.getName() == null || this.getName().isEmpty()) {
         this.setName(name, false);
      }

      this.displayName = name;
   }

   public ConfigMap getMeasurements() {
      ConfigMap measurements = new ConfigMap();
      addDimensions(measurements, -1, this.getType(), this.frame, this.width, this.height, this.fittedFrame, this.getGeometry());
      BaseOverlay other = Settings6.findOther(this);
      Projector otherFrame = other != null ? other.getProjection(1) : null;
      if (otherFrame != null && this.fittedFrame != null) {
         Point3dExt from = this.isMirrored() ? this.fittedFrame.getCenter() : otherFrame.getCenter();
         Point3dExt to = this.isMirrored() ? otherFrame.getCenter() : this.fittedFrame.getCenter();
         Projector reference = this.isMirrored() ? this.frame : other.frame;
         Vector3Ext offset = VectorMath.difference(from, to);
         Vector3Ext localOffset = reference.toLocal(offset.x, offset.y, offset.z);
         double offsetX = Math.abs(localOffset.x);
         double offsetY = Math.abs(localOffset.y);
         measurements.put(
            TitleParser.buildKey(strings[19], -1, -1, false, false, false, false, false), offsetX
         );
         measurements.put(
            TitleParser.buildKey(strings[58], -1, -1, false, false, false, false, false), offsetY
         );
      }

      return measurements;
   }

   public double computeWeight() {
      if (this.fittedFrame != null && this.frame != null) {
         BaseOverlay other = Settings6.findOther(this);
         if (other == null) {
            return 0.0;
         } else {
            Projector otherFrame = other != null ? other.getProjection(1) : null;
            if (otherFrame == null) {
               return 0.0;
            } else {
               Point3dExt from = this.isMirrored() ? this.fittedFrame.getCenter() : otherFrame.getCenter();
               Point3dExt to = this.isMirrored() ? otherFrame.getCenter() : this.fittedFrame.getCenter();
               Projector reference = this.isMirrored() ? this.frame : other.frame;
               Vector3Ext offset = VectorMath.difference(from, to);
               double offsetZ = Math.abs(reference.toLocal(offset.x, offset.y, offset.z).z);
               return Math.min(Settings6.minWeightA * offsetZ, Settings6.minWeightB);
            }
         }
      } else {
         return 0.0;
      }
   }

   @Override
   public boolean canEdit(DimensionOverlay overlay, Context context) {
      return this.isLocked() ? false : true;
   }

   public boolean handleDrag(
      DimensionOverlay overlay,
      Context context,
      KeyAction action,
      int x,
      int y,
      Point3dExt point,
      boolean snap,
      Entity entity
   ) {
      boolean active = MeasurementLabels.isActive();
      boolean changed = false;
      boolean flag = active;
      BoneAligner aligner = new BoneAligner(context);
      int mode = aligner.width;
      Projector projector = aligner.hasLimb() ? aligner.solve(this) : this.fittedFrame;
      TransformPair pair = new TransformPair(context, new Point22(x, y), new Point22(action.startX, action.startY), this.getGeometry());
      Point3dExt source = pair.getSourcePoint();
      Point3dExt target = pair.getTargetPoint();
      drag: {
         switch (mode) {
            case 2: {
               String type;
               switch ((type = this.getAttributeText(strings[71])).hashCode()) {
                  case 2223296:
                     if (!type.equals(strings[85])) {
                        break drag;
                     }
                     changed = this.dragShape(overlay, projector, source, target, false);
                     if (!flag) {
                        break;
                     }
                     break drag;
                  default:
                     break;
               }
               if (!flag) {
                  break;
               }
               break drag;
            }
            default:
               break;
         }
         String type;
         switch ((type = this.getAttributeText(strings[71])).hashCode()) {
            case 2223296:
               if (!type.equals(strings[85])) {
                  changed = this.dragFrame(overlay, projector, source, target);
                  break;
               }
               changed = this.dragShape(overlay, projector, source, target, overlay.editState != null && overlay.editState.constrained);
               if (!flag) {
                  changed = this.dragFrame(overlay, projector, source, target);
               }
               break;
            default:
               changed = this.dragFrame(overlay, projector, source, target);
               break;
         }
      }

      if (changed) {
         this.markModified(true);
         this.fireChanged();
         this.updateGeometry();
      }

      return changed;
   }

   public TransformMode[] getTransformModes(Context context) {
      return Tool.ALL_MODES;
   }

   @Override
   public void updateGeometry() {
      boolean active = MeasurementLabels.isActive();
      super.updateGeometry();
      this.fittedFrame = null;
      this.shapePoints = null;
      boolean flag = active;
      if (this.points != null && this.isRefreshed) {
         Vector3Ext normal = PathGeometry.computeNormal(this.points);
         Point3fExt center;
         Vector3Ext axisU;
         Vector3Ext axisV;
         fit: {
            String type;
            switch ((type = this.getAttributeText(strings[71])).hashCode()) {
               case 2223296: {
                  if (!type.equals(strings[85])) {
                     break;
                  }
                  if (this.points.size() != 4) {
                     return;
                  }

                  this.lengthU = VectorMath.distance((Point2)this.points.get(0), (Point2)this.points.get(1));
                  this.lengthV = VectorMath.distance((Point2)this.points.get(1), (Point2)this.points.get(2));
                  center = VectorMath.midpoint(this.points.get(0), this.points.get(2));
                  Normal edgeU = VectorMath.direction(this.points.get(0), this.points.get(1));
                  Normal edgeV = VectorMath.direction(this.points.get(1), this.points.get(2));
                  axisU = VectorMath.cross(edgeU, normal, false);
                  axisU.normalize();
                  axisV = VectorMath.cross(edgeV, normal, false);
                  axisV.normalize();
                  break fit;
               }
               default:
                  break;
            }
            if (this.points.size() <= 2) {
               return;
            }

            center = new Point3fExt(CircleMath.circumcenter(this.points.get(0), this.points.get(1), this.points.get(2)));
            this.lengthU = 2.0 * VectorMath.distance(center, (Point2)this.points.get(0));
            this.lengthV = this.lengthU;
            axisU = VectorMath.cross(this.frame.getXAxis(), normal, false);
            axisU.normalize();
            axisV = VectorMath.cross(this.frame.getYAxis(), normal, false);
            axisV.normalize();
         }

         this.fittedFrame = new Projector();
         this.fittedFrame.setOrigin((Tuple3f)center);
         this.fittedFrame.setAxes(axisU, axisV, false, false);
         String type;
         switch ((type = this.getAttributeText(strings[71])).hashCode()) {
            case 2223296:
               if (!type.equals(strings[85])) {
                  this.shapePoints = Arrays.asList(ArcFactory.circlePoints(this.fittedFrame, this.getLengthU() / 2.0, 32));
                  break;
               }
               this.shapePoints = this.points;
               if (!flag) {
                  this.shapePoints = Arrays.asList(ArcFactory.circlePoints(this.fittedFrame, this.getLengthU() / 2.0, 32));
               }
               break;
            default:
               this.shapePoints = Arrays.asList(ArcFactory.circlePoints(this.fittedFrame, this.getLengthU() / 2.0, 32));
               break;
         }

         this.markerSize = 0.15F * (float)Math.max(this.lengthU, this.lengthV);
         this.refreshLabels();
      }
   }

   public Entity2 getMesh() {
      return this.mesh;
   }

   public void render3D(BranchGroup group, Context context, SceneEntry entry) {
      boolean enabled = MeasurementLabels.isEnabled();
      int level = this.getSelectionLevel(true);
      String style = this.resolveStyle(context.getName());
      BoneAligner aligner = new BoneAligner(context);
      boolean flag = enabled;
      if (aligner.hasLimb()) {
         this.renderOutline(
            group,
            this.getShapePoints(),
            this.getOutlinePoints(),
            this.frame,
            context,
            Settings6.showGuides,
            false,
            false,
            true,
            this.getLineWidth(),
            "",
            true,
            this.isHighlighted(),
            this.getAlpha(),
            level,
            this.getColor(),
            -1
         );
         if (!flag) {
            this.addDecorations(group, context);
            return;
         }
      }

      String colorKey = (
            level == 1
               ? strings[97]
               : (level == 0 ? strings[88] : strings[26])
         )
         ;
      Color color = Palette.vectorToColor(Palette.resolveFallbackVector(SelectionState.UNSELECTED, colorKey, null));
      if (Settings6.showGuides && this.mesh != null) {
         TaggedBranchGroup branch = this.mesh.render(context, this).group;
         if (branch != null) {
            group.addChild(branch);
         }

         LineDrawer.drawPolyline(
            group,
            this.getOutlinePoints(),
            color,
            strings[52],
            true,
            false,
            0.0F,
            false,
            context,
            this.isHighlighted(),
            this.getAlpha(),
            style
         );
         double axisLength = 0.3 * Math.min(this.getSizeU(), this.getSizeV());
         renderAxes(group, context, this.frame, axisLength, 1, strings[114], this.getColor(), this.isHighlighted(), this.getAlpha(), style);
      }

      if (this.isRefreshed && this.getShapePoints() != null && this.getShapePoints().size() >= 3) {
         LineDrawer.drawPolyline(
            group, this.getShapePoints(), color, colorKey, true, false, 0.0F, false, context, this.isHighlighted(), this.getAlpha(), style
         );
      }

      this.addDecorations(group, context);
   }

   public void render2D(Context context, Graphics2D graphics) {
      boolean active = MeasurementLabels.isActive();
      Color color = Palette.resolveSelectedColor(SelectionState.SELECTED_VERTEX, "", this.getColor(), null);
      List points = this.toWorldPoints(this.points);
      if (!CollectionUtil.isEmpty(points) && this.frame != null && this.getPointCount() > 1) {
         if (new BoneAligner(context).hasLimb() || this.isHighlighted()) {
            for (int index = 0; index < points.size(); index++) {
               int size = index != this.getSelectedIndex() ? 6 : 12;
               Composite composite = index != this.getSelectedIndex() ? Palette.NORMAL_COMPOSITE : Palette.HIGHLIGHT_COMPOSITE;
               GeometryUtil.drawMarker(
                  (Point3dExt)points.get(index), size, context, graphics, this.getColor(), color, true, true, composite
               );
            }
         }

         this.renderLabels(context, graphics);
         return;
      }

      this.renderLabels(context, graphics);
   }

   @Override
   public List<String> toLines() {
      return super.toLines();
   }

   @Override
   public void readLines(List<String> lines, Locator2 locator) {
      super.readLines(lines, locator);
      this.rebuild((StringListStore)null);
      this.updateGeometry();
      this.finishLoading();
   }

   @Override
   public int getTypeId() {
      return 3504;
   }

   @Override
   public double distanceTo(double x, double y, double z) {
      boolean enabled = MeasurementLabels.isEnabled();
      Projector projector = this.isRefreshed ? this.fittedFrame : this.frame;
      double distance = Double.POSITIVE_INFINITY;
      String type;
      switch ((type = this.getAttributeText(strings[71])).hashCode()) {
         case 2223296:
            if (type.equals(strings[85])) {
               Contour contour = this.isRefreshed && this.editedContour != null ? this.editedContour : this.surface;
               if (contour != null && contour.isReady()) {
                  distance = contour.distanceToSurface(x, y, z);
                  if (enabled) {
                     distance = Math.abs(CircleMath.distanceToCircle(projector.localX(x, y, z), projector.localY(x, y, z), 0.0, 0.0, this.getLengthU() / 2.0));
                  }
               }
               break;
            }
         default:
            distance = Math.abs(CircleMath.distanceToCircle(projector.localX(x, y, z), projector.localY(x, y, z), 0.0, 0.0, this.getLengthU() / 2.0));
      }

      if (this.mesh != null) {
         double meshDistance = this.mesh.distanceTo(x, y, z);
         if (Math.abs(meshDistance) < Math.abs(distance)) {
            distance = meshDistance;
         }
      }

      return distance;
   }

   @Override
   public BoundingBox2 getBounds() {
      BoundingBox2 bounds = new BoundingBox2();
      if (this.mesh != null) {
         bounds.include(this.mesh.getBounds());
      }

      List<Point3fExt> points = this.getShapePoints();
      if (!CollectionUtil.isEmpty(points)) {
         bounds.include(Planarity.boundsOf(points));
      }

      return bounds;
   }

   public List<Point3dExt> getSnapPoints(Point3dExt point) {
      return null;
   }

   @Override
   public String getName() {
      return CollectionUtil.isEmpty(this.names) ? (this.displayName != null ? this.displayName : "") : this.names.get(0);
   }

   public int getCheckState() {
      int state = this.getFlagFor(TitleParser.toLabel(strings[14]));
      if (state != 1) {
         return state;
      } else {
         state = this.getFlagFor(TitleParser.toLabel(strings[77]));
         if (state != 1) {
            return state;
         } else {
            state = this.getFlagFor(TitleParser.toLabel(strings[12]));
            if (state != 1) {
               return state;
            } else {
               state = this.getFlagFor(TitleParser.toLabel(strings[110]));
               if (state != 1) {
                  return state;
               } else {
                  state = this.getFlagFor(TitleParser.toLabel(strings[100]));
                  if (state != 1) {
                     return state;
                  } else {
                     state = this.getFlagFor(TitleParser.toLabel(strings[15]));
                     if (state != 1) {
                        return state;
                     } else {
                        state = this.getFlagFor(TitleParser.toLabel(strings[13]));
                        return state != 1 ? state : 1;
                     }
                  }
               }
            }
         }
      }
   }

   @Override
   public String describe() {
      return super.describe();
   }

   @Deprecated
   public String getShapeType() {
      String value = this.getAttributeText(strings[8]);
      if (value != null && strings[83].equalsIgnoreCase(value)) {
         return strings[142];
      } else {
         value = this.getAttributeText(strings[71]);
         if (strings[38].equalsIgnoreCase(value)) {
            return strings[38];
         } else {
            return strings[85].equalsIgnoreCase(value)
               ? strings[85]
               : this.getType();
         }
      }
   }

   public Date getMirroredDate() {
      return this.isAttached() && this.isMirrored() ? new Date() : null;
   }

   public Date getUnmirroredDate() {
      return this.isAttached() && !this.isMirrored() ? new Date() : null;
   }

   public boolean isMirrored() {
      return this.getKind().endsWith(strings[109]);
   }

   protected TitleParser mapKey(TitleParser parser) {
      if (parser == null) {
         return null;
      } else {
         boolean mirrored = this.isMirrored();
         TitleParser result = null;
         String renamed = renamedKeyMap.get(parser.key);
         if (renamed != null) {
            result = mirrored ? null : new TitleParser(parser.text.replace(parser.key, renamed));
         } else if (legacyKeyMap.containsKey(parser.key)) {
            result = mirrored ? parser : null;
         } else {
            result = parser;
         }

         return result == null ? null : result;
      }
   }

   public String getPairTitle() {
      BaseOverlay other = Settings6.findOther(this);
      return joinPair(this.getTitle(), other != null ? other.getTitle() : null, this.isMirrored(), strings[10]);
   }

   public String getPairNotes() {
      boolean mirrored = this.isMirrored();
      boolean active = MeasurementLabels.isActive();
      BaseOverlay other = Settings6.findOther(this);
      boolean flag = active;
      String notes = null;
      String first;
      String second;
      if (mirrored) {
         first = this.getNotes();
         second = other != null ? other.getNotes() : null;
      } else {
         first = other != null ? other.getNotes() : null;
         second = this.getNotes();
      }

      if (first == null && second == null) {
         return null;
      } else if ("".equals(first) && "".equals(second)) {
         return "";
      } else {
         notes = !CollectionUtil.isBlank(first) ? first : "";
         if (!CollectionUtil.isBlank(second)) {
            if (!CollectionUtil.isBlank(notes)) {
               notes = notes + "\n" + second;
               if (flag) {
                  return notes;
               }
            }

            notes = second;
         }

         return notes;
      }
   }

   public String getPairLabel() {
      BaseOverlay other = Settings6.findOther(this);
      return joinPair(this.getLabel(), other != null ? other.getLabel() : null, this.isMirrored(), "");
   }

   private static String joinPair(String own, String other, boolean mirrored, String separator) {
      String first = null;
      String second = null;
      if (mirrored) {
         first = own;
         second = other;
      } else {
         first = other;
         second = own;
      }

      if (first == null && second == null) {
         return null;
      } else if ("".equals(first) && "".equals(second)) {
         return "";
      } else {
         if (CollectionUtil.isBlank(first)) {
            first = "";
         }

         if (CollectionUtil.isBlank(second)) {
            second = "";
         }

         return first + separator + second;
      }
   }

   @Dynamic
   @Override
   public String getTypeKey() {
      return strings[116];
   }

   @Dynamic
   @Override
   public String getDisplayName() {
      String type;
      switch ((type = this.getShapeType()).hashCode()) {
         case -966519004:
            if (type.equals(strings[72])) {
               return LocalizedString.format(strings[25]);
            }
            break;
         case 2196294:
            if (type.equals(strings[130])) {
               return LocalizedString.format(strings[134]);
            }
            break;
         case 2223296:
            if (type.equals(strings[85])) {
               return LocalizedString.format(strings[36]);
            }
      }

      return LocalizedString.format(strings[123]);
   }

   public ConfigMap buildExportConfig(String name, ConfigMap base) {
      if (this.frame == null) {
         return null;
      } else {
         ConfigMap config = super.createProperties(name, base);
         MapTile tile = (MapTile)config.get((Object)strings[73]);
         tile.locked = true;
         Path directory = Paths.get(AppContext.getInstance().getDataDirectory(), Long.toString(this.getId()));
         tile.outputDir = directory;
         tile.baseName = strings[34];
         tile.directory = directory;
         Projector projector = new Projector(this.frame);
         projector.setLocation((Tuple3d)this.frame.toWorld(0.0, 0.0, -0.5 * this.depth));
         tile.setTransform(projector);
         tile.initialize(projector, this.getGeometry());
         tile.setWidthFactor(Settings6.ratioA);
         tile.setHeightFactor(Settings6.ratioB);
         tile.setSpacingX(Settings6.ratioC);
         tile.setSpacingY(Settings6.ratioD);
         tile.flag = true;
         tile.antialias = this.isSmoothingEnabled() ? Settings6.smoothEnabled : false;
         tile.edgeWidth = Settings6.columnsD;
         tile.limit = Settings6.alphaD;
         tile.maxIterations = Settings6.levelD;
         tile.searchMode = 2;
         return config;
      }
   }

   public boolean resetControlPoints() {
      boolean active = MeasurementLabels.isActive();
      if (this.frame == null) {
         return false;
      } else {
         Projector imageFrame = this.getProjection(0);
         if (imageFrame == null) {
            return false;
         } else {
            points: {
               String type;
               switch ((type = this.getAttributeText(strings[71])).hashCode()) {
                  case 2223296:
                     if (!type.equals(strings[85])) {
                        break;
                     }
                     this.points = floatPoints(imageFrame.rectangleCorners(0.0, 0.0, 0.0, this.width, this.height));
                     if (!active) {
                        break;
                     }
                     break points;
                  default:
                     break;
               }
               double radius = 0.5 * this.width;
               this.points = new ArrayList<>();
               this.points
                  .add(
                     new Point3fExt(imageFrame.toWorld(radius * Math.cos(0.0), radius * Math.sin(0.0), 0.0))
                  );
               this.points
                  .add(
                     new Point3fExt(
                        imageFrame.toWorld(radius * Math.cos(2.0943951023931953), radius * Math.sin(2.0943951023931953), 0.0)
                     )
                  );
               this.points
                  .add(
                     new Point3fExt(
                        imageFrame.toWorld(radius * Math.cos(4.1887902047863905), radius * Math.sin(4.1887902047863905), 0.0)
                     )
                  );
            }

            this.isRefreshed = true;
            this.updateGeometry();
            this.refitToImage();
            this.updateGeometry();
            this.savedRevision = this.revision;
            this.isRefreshed = true;
            this.setDirty(true);
            return true;
         }
      }
   }

   public boolean refitToImage() {
      boolean enabled = MeasurementLabels.isEnabled();
      if (!this.isAttached()) {
         return false;
      } else if (this.fittedFrame == null) {
         return false;
      } else {
         RouteRecord route = this.getRoute(0);
         if (route == null) {
            return false;
         } else {
            Projector imageFrame = this.getProjection(0);
            BufferedImage image = this.getImage(0).getImage();
            if (image == null) {
               return false;
            } else {
               int imageWidth = image.getWidth();
               double scale = route.startScore / imageWidth;
               List samples;
               double radius;
               String type;
               switch ((type = this.getAttributeText(strings[91])).hashCode()) {
                  case 2223296: {
                     if (!type.equals(strings[1])) {
                        radius = 0.5 * this.width + Settings6.gainFactorE;
                        samples = DepthSampler.sampleDisc(image, scale, imageFrame, Settings6.gainFactorD, null, radius, 0.0);
                        break;
                     }
                     Point22 size = new Point22(this.width + 2.0 * Settings6.gainFactorE, this.height + 2.0 * Settings6.gainFactorE);
                     samples = DepthSampler.sampleRect(image, scale, imageFrame, Settings6.gainFactorD, null, size, null);
                     break;
                  }
                  default:
                     radius = 0.5 * this.width + Settings6.gainFactorE;
                     samples = DepthSampler.sampleDisc(image, scale, imageFrame, Settings6.gainFactorD, null, radius, 0.0);
                     break;
               }

               if (CollectionUtil.isEmpty(samples)) {
                  return false;
               } else {
                  PlaneFit fit = PlaneFit.fitFromPoints(samples, Tolerances.planeFitTolerance, true);
                  if (!(fit.error > 1.0E-5) && fit.normal != null) {
                     List<Point3fExt> projected = new ArrayList<>();
                     Iterator<Point3fExt> iterator = this.points.iterator();
                     boolean checkNext = !enabled;

                     while (true) {
                        if (checkNext) {
                           if (!iterator.hasNext()) {
                              this.points = projected;
                              this.updateGeometry();
                              this.savedRevision = this.revision;
                              this.isRefreshed = true;
                              this.setDirty(true);
                              this.fireChanged();
                              return true;
                           }
                           checkNext = false;
                           continue;
                        }

                        Point3fExt point = iterator.next();
                        Point3dExt onPlane = VectorMath.intersectLinePlane(fit.center, fit.normal, point, fit.normal);
                        if (onPlane == null) {
                           return false;
                        }

                        projected.add(new Point3fExt(onPlane));
                        checkNext = true;
                     }
                  } else {
                     return false;
                  }
               }
            }
         }
      }
   }

   public int pickVertex(int x, int y, Context context, Point3dExt point, double tolerance) {
      if (CollectionUtil.isEmpty(this.points)) {
         return -1;
      } else {
         int index = PointHitTest.nearestVertex(x, y, this.toWorldPoints(this.points), null, true, context, tolerance);
         return index;
      }
   }

   public ConfigMap toConfig() {
      ConfigMap config = super.copyState();
      boolean enabled = MeasurementLabels.isEnabled();
      List<Point3fExt> copies = new ArrayList<>(this.points.size());
      boolean flag = enabled;
      Iterator<Point3fExt> iterator = this.points.iterator();
      boolean checkNext = !flag;

      while (true) {
         if (checkNext) {
            if (!iterator.hasNext()) {
               config.set(strings[129], copies);
               PickCriteria criteria = this.getPickCriteria();
               if (criteria != null) {
                  config.set(strings[93], this.toStoredIndex(criteria.getVertexIndex()));
               }

               return config;
            }
            checkNext = false;
            continue;
         }

         Point3fExt point = iterator.next();
         copies.add(new Point3fExt(point));
         checkNext = true;
      }
   }

   @Override
   public void applyTransform(ToolContext data, Matrix4dExt transform) {
      if (transform != null && data != null) {
         ArrayList points = (ArrayList)data.get(strings[64]);
         if (points == null) {
            return;
         }

         int index = data.getLegacyInt(strings[95], -1);
         KeyAction action = data.getOptions();
         boolean all = action == null ? true : !action.constrained;
         if (data.getLegacyConfig() == null) {
            return;
         }

         if (transformPoints(points, transform, index, -1, all, null, this.points)) {
            this.fireChanged();
            this.updateGeometry();
            this.markModified(true);
         }
      }
   }

   private static boolean transformPoints(
      List<Point3fExt> points,
      Matrix4dExt transform,
      int index,
      int edgeIndex,
      boolean all,
      Sketch sketch,
      List<Point3fExt> target
   ) {
      boolean active = MeasurementLabels.isActive();
      if (sketch == null && target == null) {
         return false;
      } else {
         boolean hasSelection = index != -1 || edgeIndex != -1;
         List<Integer> indices = new ArrayList<>();
         collect: {
            if (all || !hasSelection) {
               int current = 0;
               boolean checkNext = active;

               while (true) {
                  if (checkNext) {
                     if (current >= points.size()) {
                        if (!active) {
                           break;
                        }
                        break collect;
                     }
                     checkNext = false;
                  } else {
                     indices.add(current);
                     current++;
                     checkNext = true;
                  }
               }
            }

            if (index != -1) {
               indices.add(index);
               if (active) {
                  break collect;
               }
            }

            if (edgeIndex != -1) {
               indices.add(edgeIndex);
               indices.add((edgeIndex + 1) % points.size());
            }
         }

         if (CollectionUtil.isEmpty(indices)) {
            return false;
         } else {
            Iterator<Integer> iterator = indices.iterator();
            boolean checkNext = active;

            while (true) {
               if (checkNext) {
                  if (!iterator.hasNext()) {
                     return true;
                  }
                  checkNext = false;
                  continue;
               }

               int position = iterator.next();
               Point3dExt moved = TransformUtils.transformedFloatVector(points.get(position), transform);
               if (sketch != null) {
                  sketch.setPoint(position, moved);
               }

               if (target != null) {
                  target.set(position, new Point3fExt(moved));
               }

               checkNext = true;
            }
         }
      }
   }

   public boolean hasFrame() {
      return this.frame != null ? true : false;
   }

   public Projector getFrame() {
      return this.frame;
   }

   @Override
   public boolean read(DataInputStream stream, String type, String version) {
      try {
         String kind;
         resolved: {
            try {
               super.read(stream, type, version);
               if (type != null) {
                  kind = type;
                  break resolved;
               }
            } catch (Exception exception) {
               throw passThrough(exception);
            }

            kind = strings[53];
         }

         kind.trim().toLowerCase();

         try {
            this.rebuild((StringListStore)null);
            this.updateGeometry();
            this.finishLoading();
            return true;
         } catch (Exception exception) {
            Log.LOGGER.debug(Log.stackTrace(exception));
            return false;
         }
      } catch (Throwable thrown) {
         throw rethrow(thrown);
      }
   }

   @Override
   public Map<PropertyKey, String> getPropertyLabels() {
      Map names = super.getPropertyLabels();
      names.put(FieldKey.CENTER_X, strings[143]);
      names.put(FieldKey.CENTER_Y, strings[61]);
      names.put(FieldKey.CENTER_Z, strings[48]);
      names.put(FieldKey.LENGTH_U, strings[21]);
      names.put(FieldKey.LENGTH_V, strings[132]);
      names.put(FieldKey.DIR_X_X, strings[113]);
      names.put(FieldKey.DIR_X_Y, strings[68]);
      names.put(FieldKey.DIR_X_Z, strings[63]);
      names.put(FieldKey.DIR_Y_X, strings[11]);
      names.put(FieldKey.DIR_Y_Y, strings[138]);
      names.put(FieldKey.DIR_Y_Z, strings[84]);
      names.put(FieldKey.DIR_Z_X, strings[103]);
      names.put(FieldKey.DIR_Z_Y, strings[101]);
      names.put(FieldKey.DIR_Z_Z, strings[76]);
      return names;
   }

   @Override
   public Map<PropertyKey, String> getPropertyValues() {
      Map values = super.getPropertyValues();
      Geometry2 coordinates = this.getGeometry();
      Projector projector = this.getProjection(1);
      if (projector != null) {
         Point3dExt center = Projector3.toLocal(projector.getCenter(), coordinates);
         Normal axisX = projector.xAxis();
         Normal axisY = projector.yAxis();
         Normal axisZ = projector.zAxis();
         Vector3Ext localX = coordinates.convertNormal(axisX, true);
         Vector3Ext localY = coordinates.convertNormal(axisY, true);
         Vector3Ext localZ = coordinates.convertNormal(axisZ, true);
         FileExporter2.put(Alignment.CENTER_X, center.x, values);
         FileExporter2.put(Alignment.CENTER_Y, center.y, values);
         FileExporter2.put(Alignment.CENTER_Z, center.z, values);
         FileExporter2.put(FieldKey.LENGTH_U, this.lengthU, values);
         FileExporter2.put(FieldKey.LENGTH_V, this.lengthV, values);
         FileExporter2.put(FieldKey.DIR_X_X, localX.x, values);
         FileExporter2.put(FieldKey.DIR_X_Y, localX.y, values);
         FileExporter2.put(FieldKey.DIR_X_Z, localX.z, values);
         FileExporter2.put(FieldKey.DIR_Y_X, localY.x, values);
         FileExporter2.put(FieldKey.DIR_Y_Y, localY.y, values);
         FileExporter2.put(FieldKey.DIR_Y_Z, localY.z, values);
         FileExporter2.put(FieldKey.DIR_Z_X, localZ.x, values);
         FileExporter2.put(FieldKey.DIR_Z_Y, localZ.y, values);
         FileExporter2.put(FieldKey.DIR_Z_Z, localZ.z, values);
      }

      return values;
   }

   @Override
   public String getOrientation() {
      Vector3Ext normal = this.getNormal();
      if (normal == null) {
         return "";
      } else if (normal.y > 0.9999) {
         return strings[118];
      } else {
         return normal.y < -0.9999 ? strings[67] : strings[3];
      }
   }

   @Override
   public Stream<PropertyKey> propertyKeys() {
      return Stream.concat(super.propertyKeys(), Stream.of(FieldKey.values()));
   }

   @Override
   public Object getPropertyValue(PropertyKey key) {
      FieldKey property = key.as(FieldKey.class);
      if (property == null) {
         return super.getPropertyValue(key);
      } else {
         int ordinal = getPropertyOrdinals()[property.ordinal()];
         Logger logger = Log.LOGGER;
         logger
            .error(
               strings[127]
                  + this.getClass().getSimpleName()
                  + strings[105]
                  + key
                  + ""
            );
         return null;
      }
   }

   @Override
   public boolean setProperty(PropertyKey key, Object value, boolean notify) {
      FieldKey property = key.as(FieldKey.class);
      if (property == null) {
         return super.setProperty(key, value, notify);
      } else {
         int ordinal = getPropertyOrdinals()[property.ordinal()];
         Logger logger = Log.LOGGER;
         logger
            .error(
               strings[49]
                  + this.getClass().getSimpleName()
                  + strings[102]
                  + key
                  + ""
            );
         return false;
      }
   }

   public Mesh buildOutline(boolean closed, boolean highlighted, double scale, int segments, double offset, boolean filled, boolean smooth) {
      return Builder.fromPoints(this.getShapePoints() != null ? this.getShapePoints() : this.getOutlinePoints(), null);
   }

   public Mesh buildShape() {
      Projector projector = this.isAttached() ? this.getProjection(0) : this.getBaseFrame();
      String type;
      switch ((type = this.getAttributeText(strings[71])).hashCode()) {
         case 2223296:
            if (type.equals(strings[85])) {
               return Builder.rectangle(projector, this.getLengthU(), this.getLengthV());
            }
         default:
            return Builder.circle(projector, this.getLengthU() / 2.0);
      }
   }

   public Mesh buildPairShape() {
      if (!(Settings6.findOther(this) instanceof PlanarShape other)) {
         return null;
      } else {
         Projector projector = new Projector(this.fittedFrame != null ? this.fittedFrame : this.frame);
         Projector otherProjector = new Projector(other.fittedFrame != null ? other.fittedFrame : other.frame);
         otherProjector.invert();
         String type;
         switch ((type = this.getAttributeText(strings[71])).hashCode()) {
            case 2223296:
               if (type.equals(strings[85])) {
                  return Builder.rectanglePair(
                     projector, this.getLengthU(), this.getLengthV(), otherProjector, other.getLengthU(), other.getLengthV(), false
                  );
               }
            default:
               return Builder.circlePair(projector, this.getLengthU() / 2.0, otherProjector, other.getLengthU() / 2.0, false);
         }
      }
   }

   public double getLengthU() {
      return this.isRefreshed ? this.lengthU : this.width;
   }

   public double getLengthV() {
      return this.isRefreshed ? this.lengthV : this.height;
   }

   public List<Pair<String, String>> getReportEntries(String section) {
      boolean enabled = MeasurementLabels.isEnabled();
      BaseOverlay other = Settings6.findOther(this);
      this.getShapeType();
      boolean flag = enabled;
      List<Pair<String, String>> entries = new ArrayList<>();
      entries.add(new Pair<>(strings[55], this.getLabelText()));
      String typeKey = strings[71];
      entries.add(new Pair<>(typeKey, this.getAttributeText(typeKey)));
      String modeKey = strings[79];
      entries.add(new Pair<>(modeKey, this.getAttributeText(modeKey)));
      entries.add(new Pair<>(strings[20], this.getPairNotes()));
      int depthMillis = (int)(1000.0 * this.depth);
      int widthMillis = (int)(1000.0 * this.width);
      String size = depthMillis + "" + widthMillis;
      entries.add(new Pair<>(strings[37], size));
      String value = this.formatValue(strings[104]);
      if (!this.isRefreshed && section.equals("") || other != null && !other.isAttached() && section.equals(strings[60])) {
         value = "";
      }

      entries.add(new Pair<>(strings[51], value));
      String current = section;
      otherSide: {
         switch (section.hashCode()) {
            case 80: {
               if (!current.equals("")) {
                  return entries;
               }

               entries.add(new Pair<>(strings[96], this.getTitle()));
               entries.add(new Pair<>(strings[89], this.formatValue(strings[125])));
               entries.add(new Pair<>(strings[137], this.formatValue(strings[131])));
               entries.add(new Pair<>(strings[46], this.formatValue(strings[111])));
               entries.add(new Pair<>(strings[6], this.formatValue(strings[2])));
               entries.add(new Pair<>(strings[87], this.formatValue(strings[80])));
               entries.add(new Pair<>(strings[139], this.formatValue(strings[45])));
               if (flag) {
                  break;
               }

               return entries;
            }
            case 2622:
               if (!current.equals(strings[29])) {
                  return entries;
               }
               break;
            case 2044322:
               if (!current.equals(strings[136])) {
                  return entries;
               }
               break otherSide;
            default:
               return entries;
         }

         entries.add(new Pair<>(strings[57], other != null ? other.getTitle() : ""));
         entries.add(new Pair<>(strings[140], other != null ? other.formatValue(strings[0]) : ""));
         entries.add(new Pair<>(strings[43], other != null ? other.formatValue(strings[54]) : ""));
         entries.add(new Pair<>(strings[62], other != null ? other.formatValue(strings[94]) : ""));
         entries.add(new Pair<>(strings[99], other != null ? other.formatValue(strings[41]) : ""));
         entries.add(new Pair<>(strings[32], other != null ? other.formatValue(strings[86]) : ""));
         entries.add(new Pair<>(strings[9], other != null ? other.formatValue(strings[126]) : ""));
         if (!flag) {
            return entries;
         }
      }

      if (Settings6.matchesItem(strings[92], this) || Settings6.matchesItem(strings[122], this)) {
         entries.add(new Pair<>(strings[57], this.getPairTitle()));
         if (Settings6.matchesItem(strings[92], this)) {
            entries.add(new Pair<>(strings[59], this.formatValue(strings[47])));
         }

         if (Settings6.matchesItem(strings[122], this)) {
            entries.add(new Pair<>(strings[22], this.formatValue(strings[39])));
         }
      }

      return entries;
   }

   public PrimitiveSink intersect(Point3dExt origin, Vector3Ext direction) {
      if (!this.isPickable()) {
         return null;
      } else {
         PrimitiveSink hit = null;
         if (this.mesh != null) {
            hit = this.mesh.intersect(origin, direction, Double.POSITIVE_INFINITY);
         }

         return hit;
      }
   }

   // Lazily built lookup table from property ordinal to its case number.
   static int[] getPropertyOrdinals() {
      try {
         try {
            int[] cached = propertyOrdinals;
            if (cached != null) {
               return cached;
            }
         } catch (NoSuchFieldError error) {
            throw passThrough(error);
         }

         int[] ordinals = new int[FieldKey.values().length];

         try {
            ordinals[FieldKey.CENTER_X.ordinal()] = 1;
         } catch (NoSuchFieldError error) {
         }

         try {
            ordinals[FieldKey.CENTER_Y.ordinal()] = 2;
         } catch (NoSuchFieldError error) {
         }

         try {
            ordinals[FieldKey.CENTER_Z.ordinal()] = 3;
         } catch (NoSuchFieldError error) {
         }

         try {
            ordinals[FieldKey.DIR_X_X.ordinal()] = 6;
         } catch (NoSuchFieldError error) {
         }

         try {
            ordinals[FieldKey.DIR_X_Y.ordinal()] = 7;
         } catch (NoSuchFieldError error) {
         }

         try {
            ordinals[FieldKey.DIR_X_Z.ordinal()] = 8;
         } catch (NoSuchFieldError error) {
         }

         try {
            ordinals[FieldKey.DIR_Y_X.ordinal()] = 9;
         } catch (NoSuchFieldError error) {
         }

         try {
            ordinals[FieldKey.DIR_Y_Y.ordinal()] = 10;
         } catch (NoSuchFieldError error) {
         }

         try {
            ordinals[FieldKey.DIR_Y_Z.ordinal()] = 11;
         } catch (NoSuchFieldError error) {
         }

         try {
            ordinals[FieldKey.DIR_Z_X.ordinal()] = 12;
         } catch (NoSuchFieldError error) {
         }

         try {
            ordinals[FieldKey.DIR_Z_Y.ordinal()] = 13;
         } catch (NoSuchFieldError error) {
         }

         try {
            ordinals[FieldKey.DIR_Z_Z.ordinal()] = 14;
         } catch (NoSuchFieldError error) {
         }

         try {
            ordinals[FieldKey.LENGTH_U.ordinal()] = 4;
         } catch (NoSuchFieldError error) {
         }

         try {
            ordinals[FieldKey.LENGTH_V.ordinal()] = 5;
         } catch (NoSuchFieldError error) {
         }

         propertyOrdinals = ordinals;
         return ordinals;
      } catch (Throwable thrown) {
         throw rethrow(thrown);
      }
   }

   private static Throwable passThrough(Throwable thrown){
      return thrown;
   }

   private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
      throw (T) t;
   }

   static {
      // Decodes the packed string table in two passes with different keys.
      String[] decoded = new String[144];
      int count = 0;
      String packed = "";
      int packedLength = ""
         .length();
      char segmentLength = '\u000e';
      int position = -1;
      int key = 41;
      boolean lastPass = false;

      while (true) {
         position++;
         char[] chars = packed.substring(position, position + segmentLength).toCharArray();
         int index = 0;

         do {
            int mask;
            switch (index % 7) {
               case 0:
                  mask = 18;
                  break;
               case 1:
                  mask = 126;
                  break;
               case 2:
                  mask = 79;
                  break;
               case 3:
                  mask = 122;
                  break;
               case 4:
                  mask = 14;
                  break;
               case 5:
                  mask = 102;
                  break;
               default:
                  mask = 106;
                  break;
            }

            chars[index] = (char)(chars[index] ^ (key ^ mask));
            index++;
         } while (index < chars.length);

         decoded[count++] = new String(chars).intern();
         if ((position += segmentLength) < packedLength) {
            segmentLength = packed.charAt(position);
            continue;
         }

         if (lastPass) {
            break;
         }

         packed = "";
         packedLength = ""
            .length();
         segmentLength = '\u0012';
         position = -1;
         key = 79;
         lastPass = true;
      }

      strings = decoded;
      TYPE_RECTANGLE = strings[85];
      TYPE_PROPERTY = strings[35];
      TYPE_CIRCLE = strings[38];
      legacyKeyMap = new HashMap<>();
      legacyKeyMap.put(strings[141], strings[65]);
      legacyKeyMap.put(strings[56], strings[128]);
      legacyKeyMap.put(strings[69], strings[108]);
      legacyKeyMap.put(strings[44], strings[5]);
      legacyKeyMap.put(strings[27], strings[74]);
      legacyKeyMap.put(strings[16], strings[106]);
      legacyKeyMap.put(strings[30], strings[75]);
      legacyKeyMap.put(strings[119], strings[66]);
      legacyKeyMap.put(strings[124], strings[120]);
      legacyKeyMap.put(strings[115], strings[121]);
      renamedKeyMap = new HashMap<>();
      renamedKeyMap.put(strings[33], strings[18]);
      renamedKeyMap.put(strings[81], strings[98]);
      renamedKeyMap.put(strings[112], strings[70]);
      renamedKeyMap.put(strings[78], strings[133]);
      renamedKeyMap.put(strings[17], strings[31]);
      renamedKeyMap.put(strings[4], strings[42]);
      renamedKeyMap.put(strings[28], strings[23]);
      renamedKeyMap.put(strings[50], strings[7]);
      renamedKeyMap.put(strings[135], strings[117]);
      renamedKeyMap.put(strings[24], strings[90]);
   }
}
