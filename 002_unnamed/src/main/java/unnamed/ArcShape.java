package unnamed;

import geometry.Matrix4dExt;
import geometry.Point3fExt;
import geometry.Transform;
import geometry.Tuple3;
import geometry.Vector3fExt;

import annotations.NonNull;
import annotations.Nullable2;

import app.buffers.ClContext;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Stream;

import org.jogamp.java3d.Geometry;
import org.jogamp.java3d.GeometryArray;
import org.jogamp.java3d.utils.geometry.GeometryInfo;

public class ArcShape extends PipeElbow {
  private static final int SIDES = 4;

  private float thickness = 0.0f;
  private float radius; // radius of tube cross-section

  public void setThickness(double t) {
    this.thickness = (float) t;
  }

  public void setThicknessScaled(double t, boolean metric) {
    if (!metric) t /= getScale();
    this.thickness = (float) t;
  }

  public float getThickness(boolean metric) {
    return this.thickness * (metric ? 1.0f : getScale());
  }

  public ArcShape() {
    super();
  }

  public ArcShape(AppContext2 app, Material3 material) {
    super(app, material);
    setId(0L, false);
    initDefaults();
  }

  @Override
  public void computeGeometry() {
    Transform worldTransform = getTransform();
    if (worldTransform == null) return;
    if (thickness == 0.0f) thickness = (float) (0.0001 / getScale());
    if (outerRadius == innerRadius) outerRadius += 0.0001 / getScale();
    double myAngle = angle % (2 * Math.PI);
    if (myAngle < 0) myAngle += 2 * Math.PI;
    ArcResult r = ArcBuilder.compute((float) myAngle, innerRadius, outerRadius, (float) (Math.PI / 24), thickness);
    centerFace1 = r.centerFace1;
    normalFace1 = r.normalFace1;
    centerFace2 = r.centerFace2;
    normalFace2 = r.normalFace2;
    centerDistance = r.centerDistance;
    elementCountU = r.elementCountU;
    elementCountV = r.elementCountV;
    radius = r.radius;
    localBounds = new BoundingBox2();
    worldBounds = new BoundingBox2();
    for (Point3fExt p : r.points) {
      localBounds.include((Tuple3) p);
      Point3fExt pw = new Point3fExt(p);
      worldTransform.transform(pw);
      worldBounds.include((Tuple3) pw);
    }
    if (worldBounds.isValid()) {
      float dx = (float) (localBounds.getSizeX());
      float dy = (float) (localBounds.getSizeY());
      float dz = (float) (localBounds.getSizeZ());
      float d = 1.1f * getScale() * Math.min(dx, Math.max(dy, dz));
      massFactor = d;
    }
    onGeometryChanged();
  }

  @Override
  public Object createDescriptor() {
    List<Geometry> geoms = new ArrayList<Geometry>();
    double myAngle = angle % (2 * Math.PI);
    if (myAngle < 0) myAngle += 2 * Math.PI;
    float ir = innerRadius, or = outerRadius;
    float widthDistance = .5f * (or - ir);
    float heightDistance = widthDistance * 0.0f;
    ir -= heightDistance;
    if (ir < 0) ir = 0;
    or += heightDistance;

    ArcResult r = ArcBuilder.compute((float) myAngle, ir, or, (float) (Math.PI / 24), thickness);
    if (closed) {
      Point3fExt cap[] = new Point3fExt[SIDES];
      for (int i = 0; i < cap.length; ++i) {
        cap[i] = new Point3fExt(r.points[0 + i]);
      }
      GeometryArray closeArrayStart = Nodes.buildArray(cap);
      if (closeArrayStart != null) geoms.add(closeArrayStart);
      cap = new Point3fExt[SIDES];
      for (int i = 0; i < cap.length; ++i) {
        cap[i] = new Point3fExt(r.points[SIDES * r.rows + SIDES - 1 - i]);
      }
      GeometryArray closeArrayEnd = Nodes.buildArray(cap);
      if (closeArrayEnd != null) geoms.add(closeArrayEnd);
    }

    int[] strips = new int[SIDES * r.rows],
        coordIndices = new int[4 * strips.length],
        normalIndices = new int[4 * strips.length];
    for (int i = 0; i < strips.length; ++i) strips[i] = SIDES;

    Vector3fExt[] normals = new Vector3fExt[2 + r.normals.length];
    for (int i = 0; i < r.normals.length; ++i) normals[i] = r.normals[i];

    int no_up = r.normals.length - 1 + 1,
        no_down = r.normals.length - 1 + 2;
    normals[no_up] = Geometry2.unitNormal();
    normals[no_down] = Geometry2.unitNormal();
    normals[no_down].negate();
    for (int i = 0; i < r.rows; ++i) {
      coordIndices[4 * SIDES * i + 0] = (i + 0) * SIDES + 0;
      coordIndices[4 * SIDES * i + 1] = (i + 1) * SIDES + 0;
      coordIndices[4 * SIDES * i + 2] = (i + 1) * SIDES + 1;
      coordIndices[4 * SIDES * i + 3] = (i + 0) * SIDES + 1;
      normalIndices[4 * SIDES * i + 0] = no_down;
      normalIndices[4 * SIDES * i + 1] = no_down;
      normalIndices[4 * SIDES * i + 2] = no_down;
      normalIndices[4 * SIDES * i + 3] = no_down;

      coordIndices[4 * SIDES * i + 4] = (i + 0) * SIDES + 3;
      coordIndices[4 * SIDES * i + 5] = (i + 0) * SIDES + 2;
      coordIndices[4 * SIDES * i + 6] = (i + 1) * SIDES + 2;
      coordIndices[4 * SIDES * i + 7] = (i + 1) * SIDES + 3;
      normalIndices[4 * SIDES * i + 4] = no_up;
      normalIndices[4 * SIDES * i + 5] = no_up;
      normalIndices[4 * SIDES * i + 6] = no_up;
      normalIndices[4 * SIDES * i + 7] = no_up;

      coordIndices[4 * SIDES * i + 8] = (i + 0) * SIDES + 0;
      coordIndices[4 * SIDES * i + 9] = (i + 0) * SIDES + 3;
      coordIndices[4 * SIDES * i + 10] = (i + 1) * SIDES + 3;
      coordIndices[4 * SIDES * i + 11] = (i + 1) * SIDES + 0;
      normalIndices[4 * SIDES * i + 8] = (i + 0) * SIDES + 0;
      normalIndices[4 * SIDES * i + 9] = (i + 0) * SIDES + 3;
      normalIndices[4 * SIDES * i + 10] = (i + 1) * SIDES + 3;
      normalIndices[4 * SIDES * i + 11] = (i + 1) * SIDES + 0;

      coordIndices[4 * SIDES * i + 12] = (i + 1) * SIDES + 1;
      coordIndices[4 * SIDES * i + 13] = (i + 1) * SIDES + 2;
      coordIndices[4 * SIDES * i + 14] = (i + 0) * SIDES + 2;
      coordIndices[4 * SIDES * i + 15] = (i + 0) * SIDES + 1;
      normalIndices[4 * SIDES * i + 12] = (i + 1) * SIDES + 1;
      normalIndices[4 * SIDES * i + 13] = (i + 1) * SIDES + 2;
      normalIndices[4 * SIDES * i + 14] = (i + 0) * SIDES + 2;
      normalIndices[4 * SIDES * i + 15] = (i + 0) * SIDES + 1;
    }

    GeometryInfo geometryInfo = new GeometryInfo(GeometryInfo.POLYGON_ARRAY);
    try {
      geometryInfo.setCoordinates(r.points);
      geometryInfo.setNormals(normals);
      geometryInfo.setStripCounts(strips);
      geometryInfo.setCoordinateIndices(coordIndices);
      geometryInfo.setNormalIndices(normalIndices);
    } catch (Exception e) { Log.logger.error(new StringBuilder(strings[31]).append(getDisplayName()).toString()); }
    if (geometryInfo != null) {
      GeometryArray geometryArray = geometryInfo.getGeometryArray(true, true, false);
      if (geometryArray != null) geoms.add(geometryArray);
    }
    return geoms;
  }

  @Override
  public void parse(List<String> parameters, Context2 context) {
    outerRadius = innerRadius = 0;
    angle = 0;
    Transform transform = new Transform();
    transform.setIdentity();

    for (String s : parameters) {
      String ss[] = s.split(strings[14]);
      String key = ss[0], value = "";
      if (ss.length == 2) value = ss[1];
      if (key.equals(strings[21]) || key.equals(strings[33]) || key.equals(strings[2]) || key.equals(strings[25])) CoordTransform.parseInto(ss, transform);
      else if (key.equals(strings[9])) innerRadius = (float) Double.parseDouble(value.trim());
      else if (key.equals(strings[11])) outerRadius = (float) Double.parseDouble(value.trim());
      else if (key.equals(strings[16])) angle = (float) Double.parseDouble(value.trim());
      else if (key.equals(strings[22])) thickness = (float) Double.parseDouble(value.trim());
      else if (key.equals(strings[18])) {
        if (Integer.parseInt(value.trim()) == 0) setClosedAndRefresh(false, false, false);
      }
    }
    setTransform(transform);
    computeGeometry();
    refresh(true);
  }

  @Override
  public List<String> serialize() {
    List<String> lines = CoordTransform.describeTransform(getLocalTransform());
    lines.add(strings[4] + innerRadius);
    lines.add(strings[27] + outerRadius);
    lines.add(strings[7] + angle);
    lines.add(strings[28] + thickness);
    if (!closed) lines.add(strings[1]);
    return lines;
  }

  @Override
  public double distance(double x, double y, double z) {
    Point3fExt a = new Point3fExt((float) x, (float) y, (float) z);
    getInverseTransform().transform(a);

    // relative point into x-y-plane.
    float xy_distance = (float) Math.sqrt(a.x * a.x + a.y * a.y);
    float x_normalized = a.x / xy_distance;
    float y_normalized = a.y / xy_distance;

    float providedAngle = (float) Math.acos(x_normalized);
    if (y_normalized < 0) providedAngle = -providedAngle;
    if (providedAngle < 0) providedAngle = (float) (providedAngle + 2 * Math.PI);
    if (providedAngle > 2 * Math.PI) providedAngle = (float) (providedAngle - 2 * Math.PI);
    float usedAngle = angle % (2 * (float) Math.PI);
    if (usedAngle < 0) usedAngle = (float) (usedAngle + 2 * Math.PI);

    float minimalDistance = 0;

    float halfHeight = thickness / 2;
    if ((providedAngle >= 0) && (providedAngle <= usedAngle)) {
      Point3fExt centerPoint = new Point3fExt(centerDistance * x_normalized, centerDistance * y_normalized, 0);
      Vector3fExt vectorToCenter = new Vector3fExt(a.x - centerPoint.x, a.y - centerPoint.y, a.z - centerPoint.z);
      float distanceZ = Math.abs(vectorToCenter.z) - halfHeight;
      float distanceRadius = (float) Math.sqrt(vectorToCenter.x * vectorToCenter.x + vectorToCenter.y * vectorToCenter.y) - radius;

      if (distanceRadius <= 0) {
        if (distanceZ <= 0) {
          return 0;
        } else {
          minimalDistance = distanceZ;
        }
      } else {
        if (distanceZ <= 0) {
          minimalDistance = distanceRadius;
        } else {
          minimalDistance = (float) Math.sqrt(distanceZ * distanceZ + distanceRadius * distanceRadius);
        }
      }
    } else {
      // outside the angle region
      boolean startAnglePart = providedAngle >= usedAngle / 2 + Math.PI;
      Vector3fExt baseplaneNormal = startAnglePart ? normalFace1 : normalFace2;
      Point3fExt baseplaneCenter = startAnglePart ? centerFace1 : centerFace2;
      Vector3fExt toCenter = new Vector3fExt(a.x - baseplaneCenter.x, a.y - baseplaneCenter.y, a.z - baseplaneCenter.z);

      // Calculate distances as usual, all relative to the base plane.
      float distanceBaseplane = toCenter.dot(baseplaneNormal);
      Vector3fExt computePlaneVectorZ = new Vector3fExt(0, 0, toCenter.z);
      Vector3fExt toNormalPlane = new Vector3fExt(toCenter);
      Vector3fExt toRelevantPlane = new Vector3fExt(baseplaneNormal);
      toRelevantPlane.scale(distanceBaseplane);
      toNormalPlane.sub(computePlaneVectorZ);
      toNormalPlane.sub(toRelevantPlane);

      float distanceRadius = toNormalPlane.length() - radius;
      float distanceZ = Math.abs(toCenter.z) - halfHeight;

      if (distanceRadius <= 0) {
        if (distanceZ <= 0) {
          minimalDistance = Math.abs(distanceBaseplane);
        } else {
          minimalDistance = (float) Math.sqrt(distanceZ * distanceZ + distanceBaseplane * distanceBaseplane);
        }
      } else {
        if (distanceZ <= 0) {
          minimalDistance = (float) Math.sqrt(distanceRadius * distanceRadius + distanceBaseplane * distanceBaseplane);
        } else {
          minimalDistance = (float) Math.sqrt(distanceRadius * distanceRadius + distanceZ * distanceZ + distanceBaseplane * distanceBaseplane);
        }
      }
    }

    Vector3fExt distanceVector = new Vector3fExt(minimalDistance, 0, 0);
    getLocalTransform().transform(distanceVector);
    return distanceVector.length();
  }

  @Override
  public String getTypeName() { return strings[5]; }

  @Override
  public int getTypeId() { return TYPE_ID; }

  public final static int TYPE_ID = 3412;

  @Override
  public Stream<PropertyKey> propertyKeys() {
    return Stream.concat(super.propertyKeys(), Stream.of(ArcProperty.values()));
  }

  @Override
  public Object getProperty(PropertyKey key) {
    ArcProperty p = key.get(ArcProperty.class);
    if (p == null) return super.getProperty(key);
    boolean metric = false;
    switch (p) {
      case HEIGHT: return PreferenceRegistry.createPivotBinding(getThickness(metric));
      default: Log.logger.error(new StringBuilder(strings[29]).append(getClass().getSimpleName()).append(strings[30]).append(key).append("").toString()); return null;
    }
  }

  @Override
  public boolean setProperty(PropertyKey key, Object value, boolean storeToHistory) {
    ArcProperty p = key.get(ArcProperty.class);
    if (p == null) return super.setProperty(key, value, storeToHistory);
    boolean metric = false;
    Object old = getProperty(key);
    switch (p) {
      case HEIGHT:
        if (!(value instanceof Measure)) return false;
        Measure m = (Measure) value;
        if (!m.hasGroup(KeyGroup.LENGTH)) return false;
        double h = m.valueIn(UnitSystem.METRE).doubleValue();
        setThicknessScaled(h, metric);
        firePropertyChange(key, old, true, storeToHistory, storeToHistory);
        return true;
      default: Log.logger.error(new StringBuilder(strings[12]).append(getClass().getSimpleName()).append(strings[0]).append(key).append("").toString()); return false;
    }
  }

  @Override
  public Map<PropertyKey, String> getPropertyLabels() {
    Map<PropertyKey, String> data = super.getPropertyLabels();
    data.put(ArcProperty.HEIGHT, LocalizedMessage.format(strings[6]));
    return data;
  }

  @Override
  public Map<PropertyKey, String> getPropertyTooltips() {
    Map<PropertyKey, String> data = super.getPropertyTooltips();
    putDescription(ArcProperty.HEIGHT, data);
    return data;
  }

  @Override
  protected Transform createDefaultTransform() {
    return TransformUtil.copyFlipMatrix4fAlt();
  }

  @Override
  public @Nullable2 List<String> describe(@Nullable2 Matrix4dExt transform, String prefix, String numberString) {
    List<String> content = new ArrayList<>();

    content.add(strings[8] + (numberString != null ? " " + numberString : ""));
    if (!CollectionUtil.isEmpty(getTags())) content.add(strings[13] + ReportExporter.formatList(getTags()) + "");
    content.add(strings[23] + formatPosition(getOrigin(), transform, null));
    content.add(strings[17] + formatRotation(transform));
    content.add(strings[10] + ReportExporter.formatLength(getInnerRadius(false), transform));
    content.add(strings[19] + ReportExporter.formatLength(getOuterRadius(false), transform));
    content.add(strings[20] + ReportExporter.formatLength(getThickness(false), transform));
    content.add(strings[32] + ReportExporter.formatAngle(getAngle()));
    return content;
  }

  @Override
  public void write(@NonNull ExportOptions3 saveInfo) {
    try {
      DataOutputStream out = saveInfo.getOutput();
      CoordTransform.writeTransform(getTransform(), out, saveInfo.getFormat(), saveInfo.getPrefix());
      out.writeFloat(innerRadius);
      out.writeFloat(outerRadius);
      out.writeFloat(angle);
      out.writeFloat(thickness);
      out.writeBoolean(closed);
    } catch (Exception e) { Log.logger.error(Log.stackTraceOf(e)); }
  }

  @Override
  public boolean read(DataInputStream in, String fileVersion, String valueFormat) {
    try {
      setTransform(CoordTransform.readTransform(in, false));
      innerRadius = in.readFloat();
      outerRadius = in.readFloat();
      angle = in.readFloat();
      thickness = in.readFloat();
      closed = in.readBoolean();
      computeGeometry();
      refresh(true);
      return true;
    } catch (Exception e) { Log.logger.debug(Log.stackTraceOf(e)); }
    return false;
  }

  @Override
  public Mesh buildMesh(boolean pointsOnly, boolean renderMesh, double maxEdgeLengthFactor, int parts, double tolerance, boolean metric, boolean repair) {
    double arcRadians = angle % (2 * Math.PI);
    if (arcRadians < 0) arcRadians += 2 * Math.PI;
    ArcResult r = ArcBuilder.compute((float) arcRadians, innerRadius, outerRadius, (float) (Math.PI / 24), thickness);
    Mesh m = r.build(closed);
    Matrix4dExt mm = new Matrix4dExt(getTransform());
    m.applyTransform(mm);
    return m;
  }

  @Override
  public int getBufferSize() {
    return 16;
  }

  @Override
  public boolean writeTo(ByteBuffer buffer) {
    buffer.putFloat(angle).putFloat((innerRadius + outerRadius) / 2);
    buffer.putFloat((outerRadius - innerRadius) / 2).putFloat(thickness / 2);
    ClContext.writeVector(buffer, normalFace1);
    ClContext.writeVector(buffer, centerFace1);
    ClContext.writeVector(buffer, normalFace2);
    ClContext.writeVector(buffer, centerFace2);
    return true;
  }

  @Override
  public int getDivisionCount() {
    return 3;
  }

  @Override
  public List<String> getDimensionLabels() {
    double dInnerRadius = getInnerRadius(false) * 1000;
    double dOuterRadius = getOuterRadius(false) * 1000;
    double dHeight = getThickness(false) * 1000;
    List<String> values = new ArrayList<>();
    values.add(
            strings[3] + String.format(Locale.US, strings[26], dInnerRadius)
                    + strings[24] + String.format(Locale.US, strings[34], dOuterRadius) + strings[15]
                    + String.format(Locale.US, strings[34], dHeight) + strings[15]
                    + String.format(Locale.US, strings[34], angle));
    return values;
  }

  private static final String[] strings;

  // The string table is stored encoded; each part after the first is prefixed by its length.
  static {
    String[] decoded = new String[35];
    int count = 0;
    String data = "";
    int dataLength = "".length();
    char partLength = '\n';
    int pos = -1;
    while (true) {
      pos++;
      String part = data.substring(pos, pos + partLength);
      decoded[count++] = decode(part, 106);
      if ((pos += partLength) < dataLength) {
        partLength = data.charAt(pos);
        continue;
      }
      break;
    }
    data = "";
    dataLength = "".length();
    partLength = '\u0006';
    pos = -1;
    while (true) {
      pos++;
      String part = data.substring(pos, pos + partLength);
      decoded[count++] = decode(part, 93);
      if ((pos += partLength) < dataLength) {
        partLength = data.charAt(pos);
        continue;
      }
      break;
    }
    strings = decoded;
  }

  private static String decode(String part, int key) {
    char[] chars = part.toCharArray();
    int length = chars.length;
    int i = 0;
    do {
      int mask;
      switch (i % 7) {
        case 0:
          mask = 63;
          break;
        case 1:
          mask = 103;
          break;
        case 2:
          mask = 53;
          break;
        case 3:
          mask = 31;
          break;
        case 4:
          mask = 61;
          break;
        case 5:
          mask = 87;
          break;
        default:
          mask = 83;
          break;
      }
      chars[i] = (char) (chars[i] ^ (key ^ mask));
      i++;
    } while (i < length);
    return new String(chars).intern();
  }

}
