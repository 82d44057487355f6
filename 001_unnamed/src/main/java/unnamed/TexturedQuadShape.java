/*
 * Defines a draggable point item that cannot be picked or selected, drawn in 2D as a marker and in
 * 3D as a textured square quad centred on its position. buildGraphics sizes the quad from a radius
 * setting, orients it from the eye-to-position direction and the active layer's normal, and
 * publishes the Shape3D through an event so applyAppearance can later swap its appearance. Drags
 * and clicks map view-space points back through the inverse view transform before storing the
 * position. Labels and setting keys come from an indexed message table built at class load.
 */
package unnamed;

import annotations.NonNull;

import geometry.Point2;

import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics2D;
import java.io.DataInputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.jogamp.java3d.Appearance;
import org.jogamp.java3d.BranchGroup;
import org.jogamp.java3d.GeometryArray;
import org.jogamp.java3d.QuadArray;
import org.jogamp.java3d.Shape3D;
import org.jogamp.vecmath.TexCoord2f;
import org.jogamp.vecmath.Tuple3f;

public class TexturedQuadShape extends ToggleableShape
{
  public static final int KIND_ID = 3204;
  private static final int DEFAULT_LEVEL = 3;
  private static final String defaultName;

  public TexturedQuadShape()
  {
    // Unlike the other constructor, this path skips initDefaults, so the timestamp, dirty flag and
    // refresh are left untouched.
    setPickable(false);
    setDraggable(true);
    setName(defaultName, false);
    setCoordinateSpace(Folder.LOCAL);
  }

  public TexturedQuadShape(AppContext3 appContext, Geometry2 geometry)
  {
    super(appContext, geometry);
    setName(messages13[9], false);
    initDefaults();
  }

  @Override
  public void init(AppContext3 appContext, Geometry2 geometry)
  {
    super.init(appContext, geometry);
    initDefaults();
  }

  /**
   * Shared by the context constructor and init so both creation paths end with the same flags; the
   * timestamp is reset to zero and the item marked dirty before refresh runs.
   */
  public void initDefaults()
  {
    setPickable(false);
    setDraggable(true);
    setCoordinateSpace(Folder.LOCAL);
    setTimestamp(0L, false);
    setDirty(true);
    refresh(false, false);
  }

  public void reset()
  {
  }

  @Override
  public void apply(Object v, Locator2 locator)
  {
    applyFlags(true, false, false);
    super.apply(v, locator);
  }

  @Override
  public boolean assignName(String name, boolean now, boolean toSelf)
  {
    // A null or empty name falls back to the class default, so this call never leaves the item
    // unnamed.
    if (name == null || name.equals("")) name = defaultName;
    return super.assignName(name, now, toSelf);
  }

  @Override
  public boolean isSelectable()
  {
    return false;
  }

  public double getWeight()
  {
    return (Double) getAppContext().getSettings().get((Object) messages13[15]);
  }

  public boolean applyAppearance(SceneEntry sentry)
  {
    // Each early exit still returns true, so callers cannot tell a missing entry, event or mesh
    // from a successful update.
    if (sentry == null) return true;
    ConfigMap event = (ConfigMap) sentry.getEventValue();
    if (event == null) return true;

    Shape3D mesh = (Shape3D) event.get((Object) messages13[17]);
    if (mesh == null) return true;

    Context ctx = sentry.point;
    // Replacing the appearance of a live Shape3D depends on the ALLOW_APPEARANCE_WRITE capability
    // that buildGraphics sets on the quad.
    mesh.setAppearance(AppearanceBase.create(messages13[12]).createAppearance(ctx));
    return true;
  }

  @Override
  public SceneEntry buildGraphics(Context ctx, Object val)
  {
    SceneEntry sentry = super.buildGraphics(ctx, val);
    BranchGroup bg = sentry.behavior;
    Appearance appearance = AppearanceBase.create(messages13[13]).createAppearance(ctx);
    // Both half-extents come from this one setting, so the quad is square, with corners at plus
    // and minus the value on both frame axes.
    double boundRadius = (Double) getAppContext().getSettings().get((Object) messages13[7]);
    geometry.Point3dExt view = ctx.getEyePosition();
    double radius = boundRadius;
    double radius2 = boundRadius;

    MapViewController mapView = ctx.getMapController();
    // With no map controller the entry is returned without a quad, even though the appearance was
    // already built.
    if (mapView == null) return sentry;
    Entity activeLayer = mapView.getActiveLayer();

    geometry.Vector3Ext normal = VectorMath.defaultNormal();
    if (activeLayer != null) normal = activeLayer.getNormal();

    // Construct tangent plane relative to surface normal
    geometry.Point3fExt face = getPosition();
    // The normalised eye-to-position direction is combined with the surface normal by
    // VectorMath.cross to give the frame's first axis, while the normal serves as the second.
    geometry.Vector3Ext pq = new geometry.Vector3Ext(face.x - view.x, face.y - view.y, face.z - view.z);
    pq.normalize();
    geometry.Vector3Ext cross = VectorMath.cross(pq, normal);

    Projector proj = new Projector();
    proj.setFrom((Tuple3f) face);
    proj.setFrame(cross, normal, false, false);

    QuadArray geom = new QuadArray(4, GeometryArray.COORDINATES | GeometryArray.TEXTURE_COORDINATE_2);

    // Corners run counter-clockwise in the frame's first two coordinates from the lower-left, and
    // the texture coordinates follow the same order so the unit texture square covers the quad
    // exactly once.
    geom.setCoordinate(0, proj.pointAt(-radius, -radius2, 0.0));
    geom.setCoordinate(1, proj.pointAt(radius, -radius2, 0.0));
    geom.setCoordinate(2, proj.pointAt(radius, radius2, 0.0));
    geom.setCoordinate(3, proj.pointAt(-radius, radius2, 0.0));

    geom.setTextureCoordinate(0, 0, new TexCoord2f(0, 0));
    geom.setTextureCoordinate(0, 1, new TexCoord2f(1, 0));
    geom.setTextureCoordinate(0, 2, new TexCoord2f(1, 1));
    geom.setTextureCoordinate(0, 3, new TexCoord2f(0, 1));

    Shape3D roof = new Shape3D(geom, appearance);
    roof.setCapability(Shape3D.ALLOW_APPEARANCE_WRITE);
    bg.addChild(roof);

    ConfigMap map = new ConfigMap();
    map.put(messages13[14], roof);
    // Publishes the quad in a map under a message-table key so listeners of the entry can reach
    // the mesh.
    sentry.sendEvent(map);

    return sentry;
  }

  public boolean isHit(SceneEntry selection, int pp)
  {
    return false;
  }

  public void onAction(DimensionOverlay inputHandler, Context ctx, geometry.Point3dExt at,
      int clicks, Entity dragged, boolean last)
  {
    // Applies the inverse view transform to bring the clicked point from view space into the
    // item's own space.
    Point2 projected = ArrayUtil.transformPoint(at, ArrayUtil.inverse(getViewTransform()));
    configure(projected, false);
    repaint(false);
  }

  @Override
  public void readLines(List<String> lines, Locator2 locator)
  {
    boolean noReference = false;
    String pathKey = null;
    for (String line : lines)
    {
      // String.split treats the separator as a regular expression and drops trailing empty parts,
      // so a line with nothing after the separator gives one part and an empty path; three or more
      // parts also give an empty path.
      String[] pair = line.split(messages13[8]);
      String usage = pair[0];
      String path = pair.length == 2 ? pair[1] : "";
      if (usage.equals(messages13[5]))
      {
        // A blank path records that later data lines have no reference; otherwise the trimmed path
        // becomes the key handed to the locator.
        noReference = "".equals(path.trim());
        pathKey = path.trim();
      } else if (usage.equals(messages13[6]))
      {
        // Relies on the reference line coming first: before any such line, noReference is false
        // and pathKey is null, so the locator is asked to resolve a null key.
        configure(FileDetector.deserialize(path, noReference ? null : locator.resolve(pathKey, null)), false);
      }
    }
    rebuild();

    markModified(true);
  }

  @Override
  public List<String> getReportLines()
  {
    List<String> list = new ArrayList<>();

    list.add(messages13[3]);

    geometry.Point3fExt face = getPosition();
    if (face != null) list.add(new StringBuilder(messages13[11]).append(FileDetector.describeFace(face)).toString());

    return list;
  }

  public void clearCache()
  {
  }

  @Override
  public boolean canEdit(DimensionOverlay dimensionOverlay, Context ctx)
  {
    if (dimensionOverlay != null && dimensionOverlay.isTransforming()) return false;
    return true;
  }

  public boolean commitChange(boolean axis, Context ctx, KeyAction hit, int x, int y, geometry.Point3dExt into,
      boolean dragging, boolean constrained)
  {
    boolean on = canEdit(DimensionOverlay.getInstance(), ctx);
    // A drag stamps the current time, moves the position into local space, redraws, rebuilds
    // bounds and reports a structural change; the returned flag comes from canEdit either way.
    if (dragging)
    {
      setModified(new Date());
      Point2 projected = ArrayUtil.transformPoint(into, ArrayUtil.inverse(getViewTransform()));
      configure(projected, false);
      repaint(false);
      rebuild();
      markModified(true);
      notifyChange(ChangeType.STRUCTURE_MODIFIED, true);
    }
    return on;
  }

  public void onToggle(boolean selected)
  {
  }

  public ArrayList<geometry.Point3dExt> findPoints(geometry.Point3dExt point)
  {
    return null;
  }

  public void onEvent(Counter releaseTimer, geometry.Matrix4dExt transform)
  {
    return;
  }

  @Override
  public String getLabel()
  {
    return messages13[4];
  }

  @Override
  public String getDisplayName()
  {
    return getLabel();
  }

  @Override
  public void paint(Context ctx, Graphics2D g)
  {
    Color selectionColor = RenderContext.colorFor(ColorRole.SELECTED_VERTEX, "", getColor(), null, null);

    // Draw Vertex Marker
    geometry.Point3dExt s = ArrayUtil.transformPoint(new geometry.Point3dExt(getPosition()), getViewTransform());
    double pixelsPerInch = ctx.scaleAt(s, null);

    // Same setting as the 3D quad; normal mode scales it by the factor from scaleAt, so 0.25 with
    // a factor of 96 gives 24, while small mode uses a fixed 12.
    double radius = (Double) getAppContext().getSettings().get((Object) messages13[7]);

    if (isSmall())
    {
      radius = 12;
    } else
    {
      radius = pixelsPerInch * radius;
    }

    // Truncation to int gives zero for radii below 1, which is raised to 1; for example 0.4
    // becomes 1.
    int handleScale = (int) radius == 0 ? 1 : (int) radius;
    Composite composite;
    if (isSmall())
    {
      composite = Palette.HIGHLIGHT_COMPOSITE;
    } else
    {
      composite = Palette.NORMAL_COMPOSITE;
    }
    boolean small = isSmall();
    GeometryUtil.drawMarker(s.x, s.y, s.z, handleScale, ctx, g, getColor(), selectionColor, true, small, composite);
    super.paint(ctx, g);
    return;
  }

  @Override
  public int getTypeId()
  {
    return KIND_ID;
  }

  @Override
  public boolean isInSelection(FeatureSelection f)
  {
    geometry.Point3fExt face = getPosition();
    geometry.Point3dExt projected = ArrayUtil.transformPoint(new geometry.Point3dExt(face), getViewTransform());
    return f.hitTest(projected);
  }

  @Override
  public Map<PropertyKey, String> getPropertyLabels()
  {
    // Adds to the map returned by the superclass, keeping its labels and overwriting any entries
    // for the three centre keys.
    Map<PropertyKey, String> m = super.getPropertyLabels();
    m.put(Alignment.CENTER_X, LocalizedString.format(messages13[16], new Object[0]));
    m.put(Alignment.CENTER_Y, LocalizedString.format(messages13[1], new Object[0]));
    m.put(Alignment.CENTER_Z, LocalizedString.format(messages13[0], new Object[0]));
    return m;
  }

  @Override
  public Map<PropertyKey, String> getPropertyTooltips()
  {
    Map<PropertyKey, String> m = super.getPropertyTooltips();
    putTooltip(Alignment.CENTER_X, m);
    putTooltip(Alignment.CENTER_Y, m);
    putTooltip(Alignment.CENTER_Z, m);
    return m;
  }

  public TransformMode[] getPropertyTypes()
  {
    return Tool.NO_MODES;
  }

  public int getInsetTop()
  {
    return 0;
  }

  public int getInsetBottom()
  {
    return 0;
  }

  public int getInsetLeft()
  {
    return 0;
  }

  public int getInsetRight()
  {
    return 0;
  }

  @Override
  public void rebuild()
  {
    if (!enabled) return;
    super.rebuild();

    // Created after super.rebuild, so these replace any bounds it set; local bounds hold only the
    // origin and world bounds only the position, giving both zero size.
    localBounds = new BoundingBox2();
    worldBounds = new BoundingBox2();
    localBounds.include(0.0, 0.0, 0.0);
    worldBounds.include((Point2) getPosition());
  }

  @Override
  public void writeTo(@NonNull ExportSettings ctx)
  {
    try
    {
      FileDetector.write(getPosition(), null, ctx.getOutput());
    } catch (Exception e)
    {
      Logs.LOG.error(LocalizedString.format(messages13[10], new Object[0]));
      // Only I/O failures propagate, wrapped as unchecked; any other exception is logged and
      // swallowed.
      if (e instanceof java.io.IOException io) throw new java.io.UncheckedIOException(io);
    }
  }

  @Override
  public boolean readFrom(DataInputStream dIn, String referenceHash, String path)
  {
    try
    {
      geometry.Point3fExt face = new geometry.Point3fExt();
      // The position and modified flag are applied only if the read succeeds; any exception logs
      // and returns false.
      FileDetector.read(dIn, referenceHash, null, face);
      configure((Point2) face, false);
      markModified(true);
      return true;
    } catch (Exception e)
    {
      Logs.LOG.error(LocalizedString.format(messages13[18], new Object[0]));
      return false;
    }
  }

  @Override
  public boolean isLocked()
  {
    return false;
  }

  private static final String[] messages13;

  // Decodes the message table from two packed parts, each chunk prefixed by its length
  static
  {
    // Nineteen entries come from two packed parts: the first starts with chunk length 13 and seed
    // 101, the second with length 12 and seed 11, and each later length is read from the char
    // before its chunk. The class reads entries by index, so their order must stay fixed.
    String[] results = new String[19];
    int index = 0;
    String piece = "";
    int length = piece.length();
    char c = '\r';
    int i1 = -1;
    int seed = 101;
    boolean secondPart = false;
    while (true)
    {
      i1++;
      char[] chars = piece.substring(i1, i1 + c).toCharArray();
      int pos = 0;
      do
      {
        int key;
        switch (pos % 7)
        {
          case 0:
            key = 90;
            break;
          case 1:
            key = 74;
            break;
          case 2:
            key = 115;
            break;
          case 3:
            key = 46;
            break;
          case 4:
            key = 98;
            break;
          case 5:
            key = 99;
            break;
          default:
            key = 32;
        }
        chars[pos] = (char) (chars[pos] ^ (seed ^ key));
        pos++;
      } while (pos < chars.length);
      results[index++] = new String(chars).intern();
      i1 += c;
      if (i1 < length)
      {
        c = piece.charAt(i1);
      } else if (!secondPart)
      {
        piece = "";
        length = piece.length();
        c = '\f';
        i1 = -1;
        seed = 11;
        secondPart = true;
      } else
      {
        messages13 = results;
        // Assigned only once the whole table exists, since it is read from entry 2.
        defaultName = messages13[2];
        break;
      }
    }
  }
}
