package unnamed;

import geometry.Normal;
import geometry.Point2;
import geometry.Point3fExt;
import geometry.Transform;
import geometry.Matrix4dExt;

import annotations.NonNull;
import annotations.Nullable2;

import app.bench.ClUtil;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Stream;

import org.apache.logging.log4j.Logger;
import org.jogamp.java3d.GeometryArray;
import org.jogamp.java3d.utils.geometry.GeometryInfo;

public class TorusShape extends ElbowBend {
   private float height = 0.0F;
   public static final int TYPE_ID = 3412;
   private float cornerRadius;
   private static final int SIDES = 4;
   private static final String[] strings;

   // Decodes the string table used by this class.
   static {
      String[] decoded = new String[35];
      int count = 0;
      String packed = "";
      int packedLength = packed.length();
      char chunkLength = '\n';
      int offset = -1;
      int key = 91;
      boolean lastBlock = false;

      while (true) {
         ++offset;
         char[] chars = packed.substring(offset, offset + chunkLength).toCharArray();
         int index = 0;

         do {
            int mask;
            switch (index % 7) {
            case 0:
               mask = 48;
               break;
            case 1:
               mask = 105;
               break;
            case 2:
               mask = 46;
               break;
            case 3:
               mask = 74;
               break;
            case 4:
               mask = 18;
               break;
            case 5:
               mask = 13;
               break;
            default:
               mask = 48;
            }

            chars[index] = (char)(chars[index] ^ (key ^ mask));
            ++index;
         } while (index < chars.length);

         decoded[count++] = new String(chars).intern();
         offset += chunkLength;
         if (offset < packedLength) {
            chunkLength = packed.charAt(offset);
            continue;
         }

         if (lastBlock) {
            break;
         }

         packed = "";
         packedLength = packed.length();
         chunkLength = '\u0007';
         offset = -1;
         key = 66;
         lastBlock = true;
      }

      strings = decoded;
   }

   public void setHeight(double value) {
      this.height = (float)value;
   }

   public void setHeightScaled(double value, boolean raw) {
      if (!raw) {
         value /= (double)this.getScale();
      }

      this.height = (float)value;
   }

   public float getHeight(boolean raw) {
      return this.height * (raw ? 1.0F : this.getScale());
   }

   public TorusShape() {
   }

   public TorusShape(AppContext3 context, Geometry2 geometry) {
      super(context, geometry);
      this.setId(0L, false);
      this.initialize();
   }

   @Override
   public void recalculate() {
      Transform transform = this.getTransform();
      if (transform != null) {
         if (this.height == 0.0F) {
            this.height = (float)(0.0001 / (double)this.getScale());
         }

         if (this.outerRadius == this.innerRadius) {
            this.outerRadius = (float)((double)this.outerRadius + 0.0001 / (double)this.getScale());
         }

         double sweep = (double)this.angle % (Math.PI * 2);
         if (sweep < 0.0) {
            sweep += Math.PI * 2;
         }

         BendSection section = BendFactory.createSection((float)sweep, this.innerRadius, this.outerRadius, 0.1308997F, this.height);
         this.startPointA = section.startPoint;
         this.startNormalA = section.startNormal;
         this.startPointB = section.endPoint;
         this.startNormalB = section.endNormal;
         this.midRadius = section.centerRadius;
         this.faceCountA = section.vertexCount;
         this.faceCountB = section.indexCount;
         this.cornerRadius = section.halfThickness;
         this.bounds = new BoundingBox2();
         this.transformedBounds = new BoundingBox2();
         Point3fExt[] coords = section.coords;

         for (Point3fExt corner : coords) {
            this.bounds.include((Point2)corner);
            Point3fExt transformed = new Point3fExt(corner);
            transform.transform(transformed);
            this.transformedBounds.include((Point2)transformed);
         }

         if (this.transformedBounds.isValid()) {
            this.surfaceArea = 1.1F * this.getScale() * (float)Math.min(this.bounds.getWidth(), Math.max(this.bounds.getHeight(), this.bounds.getDepth()));
         }

         this.updateBounds();
      }
   }

   @Override
   public Object getShapeDescriptor() {
      ArrayList list = new ArrayList();
      double sweep = (double)this.angle % (Math.PI * 2);
      if (sweep < 0.0) {
         sweep += Math.PI * 2;
      }

      float inner = this.innerRadius;
      float outer = this.outerRadius;
      float margin = 0.0F * (0.5F * (outer - inner));
      float start = inner - margin;
      if (start < 0.0F) {
         start = 0.0F;
      }

      BendSection section = BendFactory.createSection((float)sweep, start, outer + margin, 0.1308997F, this.height);
      if (this.complete) {
         Point3fExt[] startCap = new Point3fExt[4];

         for (int i = 0; i < 4; ++i) {
            startCap[i] = new Point3fExt(section.coords[0 + i]);
         }

         GeometryArray startArray = Builder.build(startCap);
         if (startArray != null) {
            list.add(startArray);
         }

         Point3fExt[] endCap = new Point3fExt[4];

         for (int i = 0; i < 4; ++i) {
            endCap[i] = new Point3fExt(section.coords[section.segments * 4 + 4 - 1 - i]);
         }

         GeometryArray endArray = Builder.build(endCap);
         if (endArray != null) {
            list.add(endArray);
         }
      }

      int stripCount = section.segments * 4;
      int indexCount = stripCount * 4;
      int[] stripCounts = new int[stripCount];

      for (int i = 0; i < stripCounts.length; ++i) {
         stripCounts[i] = 4;
      }

      int[] coordinateIndices = new int[indexCount];
      int[] normalIndices = new int[indexCount];
      Normal[] normals = new Normal[section.normals.length + 2];

      for (int i = 0; i < section.normals.length; ++i) {
         normals[i] = section.normals[i];
      }

      int topIndex = section.normals.length - 1 + 1;
      int bottomIndex = section.normals.length - 1 + 2;
      normals[topIndex] = VectorMath.capNormal();
      normals[bottomIndex] = VectorMath.capNormal();
      normals[bottomIndex].negate();

      for (int segment = 0; segment < section.segments; ++segment) {
         coordinateIndices[segment * 4 * 4 + 0] = (segment + 0) * 4 + 0;
         coordinateIndices[segment * 4 * 4 + 1] = (segment + 1) * 4 + 0;
         coordinateIndices[segment * 4 * 4 + 2] = (segment + 1) * 4 + 1;
         coordinateIndices[segment * 4 * 4 + 3] = (segment + 0) * 4 + 1;
         normalIndices[segment * 4 * 4 + 0] = bottomIndex;
         normalIndices[segment * 4 * 4 + 1] = bottomIndex;
         normalIndices[segment * 4 * 4 + 2] = bottomIndex;
         normalIndices[segment * 4 * 4 + 3] = bottomIndex;
         coordinateIndices[segment * 4 * 4 + 4] = (segment + 0) * 4 + 3;
         coordinateIndices[segment * 4 * 4 + 5] = (segment + 0) * 4 + 2;
         coordinateIndices[segment * 4 * 4 + 6] = (segment + 1) * 4 + 2;
         coordinateIndices[segment * 4 * 4 + 7] = (segment + 1) * 4 + 3;
         normalIndices[segment * 4 * 4 + 4] = topIndex;
         normalIndices[segment * 4 * 4 + 5] = topIndex;
         normalIndices[segment * 4 * 4 + 6] = topIndex;
         normalIndices[segment * 4 * 4 + 7] = topIndex;
         coordinateIndices[segment * 4 * 4 + 8] = (segment + 0) * 4 + 0;
         coordinateIndices[segment * 4 * 4 + 9] = (segment + 0) * 4 + 3;
         coordinateIndices[segment * 4 * 4 + 10] = (segment + 1) * 4 + 3;
         coordinateIndices[segment * 4 * 4 + 11] = (segment + 1) * 4 + 0;
         normalIndices[segment * 4 * 4 + 8] = (segment + 0) * 4 + 0;
         normalIndices[segment * 4 * 4 + 9] = (segment + 0) * 4 + 3;
         normalIndices[segment * 4 * 4 + 10] = (segment + 1) * 4 + 3;
         normalIndices[segment * 4 * 4 + 11] = (segment + 1) * 4 + 0;
         coordinateIndices[segment * 4 * 4 + 12] = (segment + 1) * 4 + 1;
         coordinateIndices[segment * 4 * 4 + 13] = (segment + 1) * 4 + 2;
         coordinateIndices[segment * 4 * 4 + 14] = (segment + 0) * 4 + 2;
         coordinateIndices[segment * 4 * 4 + 15] = (segment + 0) * 4 + 1;
         normalIndices[segment * 4 * 4 + 12] = (segment + 1) * 4 + 1;
         normalIndices[segment * 4 * 4 + 13] = (segment + 1) * 4 + 2;
         normalIndices[segment * 4 * 4 + 14] = (segment + 0) * 4 + 2;
         normalIndices[segment * 4 * 4 + 15] = (segment + 0) * 4 + 1;
      }

      GeometryInfo info = new GeometryInfo(GeometryInfo.POLYGON_ARRAY);

      try {
         info.setCoordinates(section.coords);
         info.setNormals(normals);
         info.setStripCounts(stripCounts);
         info.setCoordinateIndices(coordinateIndices);
         info.setNormalIndices(normalIndices);
      } catch (Exception e) {
         Log.Logs.error(strings[8] + this.getDisplayName());
      }

      if (info != null) {
         GeometryArray geometryArray = info.getGeometryArray(true, true, false);
         if (geometryArray != null) {
            list.add(geometryArray);
         }
      }

      return list;
   }

   @Override
   public void readLines(List<String> lines, Locator2 locator) {
      this.innerRadius = 0.0F;
      this.outerRadius = 0.0F;
      boolean quiet = VoxelGridBuilder.isQuiet();
      this.angle = 0.0F;
      Transform transform = new Transform();
      transform.setIdentity();
      Iterator iterator = lines.iterator();

      while (iterator.hasNext()) {
         String[] parts = ((String)iterator.next()).split(strings[10]);
         String key = parts[0];
         String value;
         if (parts.length == 2) {
            value = parts[1];
            if (quiet) {
               value = "";
            }
         } else {
            value = "";
         }

         int action = -1;
         switch (key.hashCode()) {
         case -1080687544:
            if (key.equals(strings[16])) {
               action = 5;
            }
            break;
         case -656682698:
            if (key.equals(strings[34])) {
               action = 1;
            }
            break;
         case -392480883:
            if (key.equals(strings[14])) {
               action = 2;
            }
            break;
         case 62423219:
            if (key.equals(strings[21])) {
               action = 3;
            }
            break;
         case 312313489:
            if (key.equals(strings[1])) {
               action = 0;
            }
            break;
         case 1944420249:
            if (key.equals(strings[32])) {
               action = 0;
            }
            break;
         case 1944420250:
            if (key.equals(strings[4])) {
               action = 0;
            }
            break;
         case 1944420251:
            if (key.equals(strings[23])) {
               action = 0;
            }
            break;
         case 2127267111:
            if (key.equals(strings[11])) {
               action = 4;
            }
         }

         switch (action) {
         case 0:
            ArrayUtil.parseTransformLine(parts, transform);
            if (!quiet) {
               break;
            }
         case 1:
            this.innerRadius = (float)Double.parseDouble(value.trim());
            if (!quiet) {
               break;
            }
         case 2:
            this.outerRadius = (float)Double.parseDouble(value.trim());
            if (!quiet) {
               break;
            }
         case 3:
            this.angle = (float)Double.parseDouble(value.trim());
            if (!quiet) {
               break;
            }
         case 4:
            this.height = (float)Double.parseDouble(value.trim());
            if (!quiet) {
               break;
            }
         case 5:
            if (Integer.parseInt(value.trim()) == 0) {
               this.setCompleteAndUpdate(false, false, false);
            }
         }
      }

      this.setTransform(transform);
      this.recalculate();
      this.markChanged(true);
   }

   @Override
   public List<String> writeLines() {
      List list = ArrayUtil.transformLines(this.getWorldTransform());
      list.add(strings[6] + this.innerRadius);
      list.add(strings[28] + this.outerRadius);
      list.add(strings[22] + this.angle);
      list.add(strings[3] + this.height);
      if (!this.complete) {
         list.add(strings[2]);
      }

      return list;
   }

   @Override
   public double distanceTo(double x, double y, double z) {
      boolean debug = VoxelGridBuilder.isDebug();
      Point3fExt point = new Point3fExt((float)x, (float)y, (float)z);
      this.getInverseTransform().transform(point);
      float planarLength = (float)Math.sqrt((double)(point.x * point.x + point.y * point.y));
      float cos = point.x / planarLength;
      float sin = point.y / planarLength;
      float pointAngle = (float)Math.acos((double)cos);
      if (sin < 0.0F) {
         pointAngle = -pointAngle;
      }

      if (pointAngle < 0.0F) {
         pointAngle = (float)((double)pointAngle + Math.PI * 2);
      }

      if (pointAngle > Math.PI * 2) {
         pointAngle = (float)((double)pointAngle - Math.PI * 2);
      }

      float sweep = this.angle % (float)(Math.PI * 2);
      if (sweep < 0.0F) {
         sweep = (float)((double)sweep + Math.PI * 2);
      }

      float halfHeight = this.height / 2.0F;
      float distance;
      computed: {
         if (pointAngle >= 0.0F && pointAngle <= sweep) {
            Point3fExt onCircle = new Point3fExt(this.midRadius * cos, this.midRadius * sin, 0.0F);
            Normal offset = new Normal(point.x - onCircle.x, point.y - onCircle.y, point.z - onCircle.z);
            float axialDistance = Math.abs(offset.z) - halfHeight;
            float radialDistance = (float)Math.sqrt((double)(offset.x * offset.x + offset.y * offset.y)) - this.cornerRadius;
            if (radialDistance <= 0.0F) {
               if (axialDistance > 0.0F) {
                  distance = axialDistance;
                  if (debug) {
                     break computed;
                  }
               }

               return 0.0;
            }

            if (axialDistance > 0.0F) {
               distance = (float)Math.sqrt((double)(axialDistance * axialDistance + radialDistance * radialDistance));
               if (debug) {
                  break computed;
               }
            }

            distance = radialDistance;
            if (debug) {
               break computed;
            }
         }

         Normal capNormal;
         Point3fExt capPoint;
         if (pointAngle >= sweep / 2.0F + Math.PI) {
            capNormal = this.startNormalA;
            capPoint = this.startPointA;
         } else {
            capNormal = this.startNormalB;
            capPoint = this.startPointB;
         }

         Normal offset = new Normal(point.x - capPoint.x, point.y - capPoint.y, point.z - capPoint.z);
         float along = offset.dot(capNormal);
         Normal axial = new Normal(0.0F, 0.0F, offset.z);
         Normal radial = new Normal(offset);
         Normal normalPart = new Normal(capNormal);
         normalPart.scale(along);
         radial.sub(axial);
         radial.sub(normalPart);
         float radialDistance = radial.length() - this.cornerRadius;
         float axialDistance = Math.abs(offset.z) - halfHeight;
         if (radialDistance <= 0.0F) {
            if (axialDistance <= 0.0F) {
               distance = Math.abs(along);
               if (debug) {
                  break computed;
               }
            }

            distance = (float)Math.sqrt((double)(axialDistance * axialDistance + along * along));
            if (debug) {
               break computed;
            }
         }

         if (axialDistance <= 0.0F) {
            distance = (float)Math.sqrt((double)(radialDistance * radialDistance + along * along));
            if (!debug) {
               distance = (float)Math.sqrt((double)(radialDistance * radialDistance + axialDistance * axialDistance + along * along));
            }
         } else {
            distance = (float)Math.sqrt((double)(radialDistance * radialDistance + axialDistance * axialDistance + along * along));
         }
      }

      Normal scaled = new Normal(distance, 0.0F, 0.0F);
      this.getWorldTransform().transform(scaled);
      return (double)scaled.length();
   }

   @Override
   public String getTypeName() {
      return strings[24];
   }

   @Override
   public int getTypeId() {
      return 3412;
   }

   @Override
   public Stream<PropertyKey> propertyKeys() {
      return Stream.concat(super.propertyKeys(), Stream.of(TorusProperty.values()));
   }

   @Override
   public Object getPropertyValue(PropertyKey key) {
      TorusProperty property = key.asType(TorusProperty.class);
      if (property == null) {
         return super.getPropertyValue(key);
      } else {
         switch (property) {
         case HEIGHT:
            return UnitRegistry.createPivotY(this.getHeight(false));
         default:
            Logger logger = Log.Logs;
            logger.error(strings[26] + this.getClass().getSimpleName() + strings[12] + key + "");
            return null;
         }
      }
   }

   @Override
   public boolean setPropertyValue(PropertyKey key, Object value, boolean notify) {
      boolean quiet = VoxelGridBuilder.isQuiet();
      TorusProperty property = key.asType(TorusProperty.class);
      if (property == null) {
         return super.setPropertyValue(key, value, notify);
      } else {
         Object previous = this.getPropertyValue(key);
         switch (property) {
         case HEIGHT:
            if (value instanceof Debug) {
               Debug quantity = (Debug)value;
               if (quantity.hasDimension(Formatter.LENGTH)) {
                  this.setHeightScaled(quantity.convertTo(LengthUnit2.METRE).doubleValue(), false);
                  if (!quiet) {
                     this.notifyPropertyChange(key, previous, true, notify, notify);
                     return true;
                  }
               }

               return false;
            }

            return false;
         default:
            Logger logger = Log.Logs;
            logger.error(strings[0] + this.getClass().getSimpleName() + strings[5] + key + "");
            return false;
         }
      }
   }

   @Override
   public Map<PropertyKey, String> getPropertyLabels() {
      Map names = super.getPropertyLabels();
      names.put(TorusProperty.HEIGHT, LocalizedString.format(strings[9], new Object[0]));
      return names;
   }

   @Override
   public Map<PropertyKey, String> getPropertyTooltips() {
      Map units = super.getPropertyTooltips();
      this.putTooltip(TorusProperty.HEIGHT, units);
      return units;
   }

   @Override
   protected Transform createDefaultTransform() {
      return TransformUtils.copyOfFlipXMatrixFloatCopy();
   }

   @Override
   @Nullable2
   public List<String> exportLines(@Nullable2 Matrix4dExt matrix, String name, String suffix) {
      ArrayList lines = new ArrayList();
      String suffixText;
      if (suffix != null) {
         suffixText = " " + suffix;
      } else {
         suffixText = "";
      }

      lines.add(strings[29] + suffixText);
      if (!CollectionUtil.isEmpty(this.getTags())) {
         lines.add(strings[18] + FileExporter2.formatList(this.getTags()) + "");
      }

      lines.add(strings[30] + this.formatPoint(this.getOrigin(), matrix, null));
      lines.add(strings[25] + this.formatRotation(matrix));
      lines.add(strings[17] + FileExporter2.formatLength(this.getInnerRadius(false), matrix));
      lines.add(strings[33] + FileExporter2.formatLength(this.getOuterRadius(false), matrix));
      lines.add(strings[13] + FileExporter2.formatLength(this.getHeight(false), matrix));
      lines.add(strings[19] + FileExporter2.formatArea(this.getSurfaceArea()));
      return lines;
   }

   @Override
   public void writeTo(@NonNull ExportSettings settings) {
      try {
         DataOutputStream output = settings.getOutput();
         ArrayUtil.write(this.getTransform(), output, settings.getFormatName(), settings.getPrefix());
         output.writeFloat(this.innerRadius);
         output.writeFloat(this.outerRadius);
         output.writeFloat(this.angle);
         output.writeFloat(this.height);
         output.writeBoolean(this.complete);
      } catch (Exception e) {
         Log.Logs.error(Log.stackTrace(e));
         if (e instanceof java.io.IOException io) throw new java.io.UncheckedIOException(io);
      }

   }

   @Override
   public boolean readFrom(DataInputStream input, String context, String version) {
      try {
         this.setTransform(ArrayUtil.read(input, false));
         this.innerRadius = input.readFloat();
         this.outerRadius = input.readFloat();
         this.angle = input.readFloat();
         this.height = input.readFloat();
         this.complete = input.readBoolean();
         this.recalculate();
         this.markChanged(true);
         return true;
      } catch (Exception e) {
         Log.Logs.debug(Log.stackTrace(e));
         return false;
      }
   }

   @Override
   public Mesh buildMesh(boolean smooth, boolean doubleSided, double tolerance, int resolution, double maxAngle, boolean closed, boolean invert) {
      double sweep = (double)this.angle % (Math.PI * 2);
      if (sweep < 0.0) {
         sweep += Math.PI * 2;
      }

      Mesh mesh = BendFactory.createSection((float)sweep, this.innerRadius, this.outerRadius, 0.1308997F, this.height).buildGroup(this.complete);
      mesh.addMatrix(new Matrix4dExt(this.getTransform()));
      return mesh;
   }

   public int getSlices() {
      return 4 * 4;
   }

   @Override
   public boolean writeGpuData(ByteBuffer buffer) {
      buffer.putFloat(this.angle).putFloat((this.innerRadius + this.outerRadius) / 2.0F);
      buffer.putFloat((this.outerRadius - this.innerRadius) / 2.0F).putFloat(this.height / 2.0F);
      ClUtil.putNormal(buffer, this.startNormalA);
      ClUtil.putPoint(buffer, this.startPointA);
      ClUtil.putNormal(buffer, this.startNormalB);
      ClUtil.putPoint(buffer, this.startPointB);
      return true;
   }

   @Override
   public int getDimension() {
      return 3;
   }

   @Override
   public List<String> getReportLines() {
      double inner = this.getInnerRadius(false) * 1000.0F;
      double outer = this.getOuterRadius(false) * 1000.0F;
      double height = this.getHeight(false) * 1000.0F;
      ArrayList lines = new ArrayList();
      lines.add(strings[7] + String.format(Locale.US, strings[20], inner) + strings[15] + String.format(Locale.US, strings[27], outer) + strings[31] + String.format(Locale.US, strings[27], height) + strings[31] + String.format(Locale.US, strings[27], this.angle));
      return lines;
   }
}
