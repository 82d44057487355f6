/*
 * Wraps at most one child entity and answers for it: hit tests and scale come from the child, and
 * without a child the node counts as neither built nor ready. Setting the child copies the child's
 * transform onto the wrapper and forces the child to scale 0.2. updateBounds derives the local and
 * world boxes and boundingSize from the child's bounds, and rebuild, readFrom and loadFromLines
 * each call it before marking the node dirty. The node persists through a tagged text form
 * (toLines, loadFromLines) and a binary stream (writeTo, readFrom) whose field order must match.
 * buildBranchGroup turns the child's data into a Java 3D shape placed relative to the wrapper.
 */
package unnamed;

import annotations.NonNull;
import annotations.Nullable2;

import geometry.Matrix4dExt;
import geometry.Point2;
import geometry.Point3dExt;
import geometry.Point3fExt;
import geometry.Transform;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics2D;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jogamp.java3d.BranchGroup;
import org.jogamp.java3d.Shape3D;
import org.jogamp.java3d.TransformGroup;

public abstract class EntityWrapperNode extends Entity2
{
  /**
   * Last size computed by updateBounds and returned by getBoundingSize; it keeps its previous
   * value whenever the local box is invalid.
   */
  protected float boundingSize;
  /**
   * The wrapped entity; it stays null until setChild, readFrom or loadFromLines supplies one, and
   * every delegating method checks it first.
   */
  @Nullable2
  protected Entity2 child;

  /**
   * Detaching needs no cleanup here, and the empty override does not call the base class.
   */
  @Override
  public void onDetach()
  {
  }

  protected EntityWrapperNode()
  {
  }

  /**
   * Starts the node with timestamp 0 and scale 0.2, the same scale setChild later forces onto the
   * child, although getScale reports the child's scale once a child exists.
   */
  protected EntityWrapperNode(@Deprecated @Nullable2 AppContext3 parent,
                        @Deprecated @Nullable2 Geometry2 geometry)
  {
    super(parent, geometry);

    setTimestamp(0L,
                 false);

    setScale(0.2f,
             false);
  }

  @Override
  public void update()
  {
    super.update();

    // The child is updated after the wrapper's own state, and only when one is present.
    if (getChild() != null)
      getChild()
        .update();
  }

  protected boolean shouldRenderShape()
  {
    return true;
  }

  /**
   * Replaces the child, then overwrites the wrapper's transform with a copy of the child's, or
   * with null when the child is null, so a transform set before this call does not survive it.
   */
  protected final void setChild(@Nullable2 Entity2 child)
  {
    this.child = child;

    // The child gets the same 0.2 scale the constructor gives the wrapper.
    if (this.child != null)
      this.child.setScale(0.2f,
                          false);

    setTransform((this.child == null) ?
                   null :
                   new Transform(this.child.getTransform()));
  }

  /**
   * Selection changes are ignored here; drawOverlay asks the camera whether the node is selected.
   */
  @Override
  public void setSelectedState(boolean selected)
  {
  }

  @Override
  public boolean isDragEnabled()
  {
    return false;
  }

  public boolean hasChild()
  {
    if (child == null)
      return false;

    return true;
  }

  @Nullable2
  protected Entity2 getChild()
  {
    return child;
  }

  @Override
  public boolean acceptsChildren()
  {
    return true;
  }

  @Override
  public Point3fExt getExtent()
  {
    // Returns null until a child exists, since isBuilt is the same test as hasChild; after that
    // the base class computes the extent.
    if (!isBuilt())
      return null;

    return super.getExtent();
  }

  @Override
  public boolean containsPoint(double x,
                               double y,
                               double z)
  {
    // Point tests go to the child, so with no child nothing is ever contained.
    return (child == null) ?
           false :
           child.containsPoint(x,
                               y,
                               z);
  }

  @Override
  public double distanceTo(double x,
                           double y,
                           double z)
  {
    // Without a child the distance is positive infinity, which compares greater than any finite
    // distance.
    return (child == null) ?
           Double.POSITIVE_INFINITY :
           child.distanceTo(x,
                            y,
                            z);
  }

  @Override
  public boolean intersects(BoundingBox2 worldBox)
  {
    // False both without a child and for an invalid world box; only when both checks pass is the
    // child asked.
    return (child == null) || (!BoundingBox2.isValid(worldBox)) ?
           false :
           child.intersects(worldBox);
  }

  @Override
  public boolean isBuilt()
  {
    // Built and ready both reduce to having a child, so a wrapper with no child is never built or
    // ready.
    return hasChild();
  }

  @Override
  public boolean isReady()
  {
    return isBuilt();
  }

  @Override
  public float getBoundingSize()
  {
    return boundingSize;
  }

  protected Transform mergeBounds()
  {
    // Combines this node's local transform with the child's transform into one; null with no
    // child.
    return (child == null) ?
           null :
           ArrayUtil.compose(new Transform[] { getLocalTransform(),
                                                   child.getTransform() });
  }

  protected Transform mergeBoundsReversed()
  {
    // The mirror of mergeBounds: the child's local transform combined with this node's transform;
    // null with no child.
    return (child == null) ?
           null :
           ArrayUtil.compose(new Transform[] { child.getLocalTransform(),
                                                   getTransform() });
  }

  @Override
  public void updateBounds()
  {
    // Read once up front; whether it is null decides below whether the origin is added to the
    // boxes as well.
    Diagnostics[] markerList = Polyline.getFlags();

    setTransform(getTransform());

    Transform transform = getTransform();

    // Both boxes are cleared first, so an unbuilt node reports null bounds rather than stale ones.
    this.localBounds = null;
    this.worldBounds = null;

    if (!isBuilt())
      return;

    this.localBounds = new BoundingBox2();
    this.worldBounds = new BoundingBox2();

    // The origin is added to the bounds unless the child's bounds were taken
    // while flags are present.
    originBounds: {
      if (child != null) {
        // The child's bounds are reset and recomputed before being copied, so the copy matches its
        // current geometry.
        child.resetBounds();
        child.updateBounds();

        this.localBounds.set(child.getBounds());

        // The fresh world box is replaced by the local box carried through this node's transform,
        // or through a null matrix when there is no transform.
        this.worldBounds = this.localBounds.transformBy((transform == null) ?
                                                          null :
                                                          new Matrix4dExt(
                                                            transform));

        if (markerList != null)
          break originBounds;
      }

      // The early return leaves child non-null, so this point is reached only when the flags are
      // null; the origin then goes into the local box and, after transform moves it in place, into
      // the world box.
      Point3fExt center = new Point3fExt(0.0f,
                                         0.0f,
                                         0.0f);

      this.localBounds.include(center);

      transform.transform(center);

      this.worldBounds.include(center);
    }

    if (BoundingBox2.isValid(this.localBounds)) {
      // Worked example: a local box of width 4, height 2 and depth 3 with scale factor 1 gives 1.1
      // × 1 × min(4, max(2, 3)) = 3.3.
      this.boundingSize = 1.1f *
                          getScaleFactor() *
                          ((float) Math.min(this.localBounds.getWidth(),
                                            Math.max(this.localBounds.getHeight(),
                                                     this.localBounds.getDepth())));
    }

    // Runs after every built path; an unbuilt node returns early and skips it.
    invalidate();
  }

  @Override
  public void rebuild()
  {
    // Bounds are recomputed before the node is marked dirty.
    updateBounds();

    setDirty(true);
  }

  @Override
  public float getScale()
  {
    // Reports the child's scale, or 1.0 with no child; the 0.2 the constructor set on the wrapper
    // is not what this returns.
    return (child == null) ?
           1.0f :
           child.getScale();
  }

  @Override
  public BranchGroup buildBranchGroup(Context context)
  {
    // Nothing is built without a context or a child, and callers get null instead of a branch.
    if ((context == null) ||
        (child == null))
      return null;

    Transform childPlacement = child.getPlacement();
    // The child's placement is made relative to this node by composing the inverse of this node's
    // placement with the child's placement.
    Transform transform = ArrayUtil.invert(getPlacement());
    Transform childTransform = ArrayUtil.compose(new Transform[] { transform,
                                                                       childPlacement });

    BranchGroup branchGroup = new BranchGroup();

    TransformGroup transformGroup =
      SceneGraphUtil.createSceneTransformGroup(childTransform,
                                               false);

    // Tagging both the group and the shape with this wrapper makes a pick on the child's geometry
    // resolve to the wrapper.
    transformGroup.setUserData(this);

    branchGroup.addChild(transformGroup);

    // shouldRenderShape lets subclasses keep the transform group but leave out the shape; a child
    // with no data also yields an empty group.
    if (shouldRenderShape()) {
      Object geometryData = child.getData();

      if (geometryData != null) {
        Shape3D shape = new Shape3D();

        Builder.setGeometry(shape,
                            geometryData);

        // Java 3D forbids changing geometry and appearance of a live shape unless these
        // capabilities are set first.
        shape.setCapability(Shape3D.ALLOW_GEOMETRY_WRITE);
        shape.setCapability(Shape3D.ALLOW_APPEARANCE_WRITE);

        shape.setUserData(this);

        // Pickability follows the child, while fill, outline, line width, material and paint all
        // come from the wrapper.
        shape.setPickable(child.isPickable());

        boolean filled = isFilled();
        boolean outlined = isOutlined();

        shape.setAppearance(Context.createAppearance(getShape(),
                                                     filled,
                                                     outlined,
                                                     getLineWidth(),
                                                     getMaterial((context ==
                                                                  null) ?
                                                                 null :
                                                                 context.getCamera()),
                                                     null,
                                                     getPaint(),
                                                     context,
                                                     true));

        transformGroup.addChild(shape);
      }
    }

    return branchGroup;
  }

  @Override
  public void drawOverlay(Context context,
                          Graphics2D g2)
  {
    SelectionManager.getInstance();
    // Selection in this camera only changes the arrow stroke width: 1.5 when selected, 0.5
    // otherwise.
    boolean isSelected = isSelectedIn(context.getCamera(),
                                      false,
                                      true);

    Color baseColor = Color.DARK_GRAY;
    int maxLengthI = 5;
    int maxLengthJ = 8;

    DimensionOverlay dimensionOverlay = DimensionOverlay.getInstance();

    // When the dimension overlay draws extension lines, all three axis arrows are left out.
    boolean noArrows = dimensionOverlay.drawExtension;

    // Arrows need an enabled node, the DEFAULT transform mode and a valid local box.
    if (isEnabled() &&
        (dimensionOverlay.mode == TransformMode.DEFAULT)) {
      if (BoundingBox2.isValid(localBounds)) {
        Matrix4dExt localToParentMatrix = getTransformMatrix();

        // The six points lie on the local axes at half the box width, height and depth from the
        // origin; for a width of 4 the x pair is (-2, 0, 0) and (2, 0, 0).
        Point3dExt posPoint3d = new Point3dExt(0.5 * localBounds.getWidth(),
                                               0.0,
                                               0.0);

        Point3dExt negPoint3d = new Point3dExt(-0.5 * localBounds.getWidth(),
                                               0.0,
                                               0.0);

        Point3dExt posYPoint3d = new Point3dExt(0.0,
                                                0.5 * localBounds.getHeight(),
                                                0.0);

        Point3dExt negYPoint3d = new Point3dExt(0.0,
                                                -0.5 * localBounds.getHeight(),
                                                0.0);

        Point3dExt posZPoint3d = new Point3dExt(0.0,
                                                0.0,
                                                0.5 * localBounds.getDepth());

        Point3dExt negZPoint3d = new Point3dExt(0.0,
                                                0.0,
                                                -0.5 * localBounds.getDepth());

        double coordX;
        double coordY;
        double coordZ;

        double arrowLength = 0.0;

        boolean filled = false;
        boolean outlined = false;

        float[] dash = { 5.0f };
        int capStyleI = 0;
        int joinStyleI = 0;
        float miterLimitF = 5.0f;
        float dashPhaseF = 0.0f;
        float baseStrokeWidthF = isSelected ?
                                 1.50f :
                                 0.50f;

        // One dashed stroke with dash length 5, butt caps and mitred joins is shared by all three
        // arrows.
        BasicStroke arrowStroke = new BasicStroke(baseStrokeWidthF,
                                                  capStyleI,
                                                  joinStyleI,
                                                  miterLimitF,
                                                  dash,
                                                  dashPhaseF);

        Composite composite = null;

        if (!noArrows) {
          // Each arrow runs from the negative point to the positive point, both carried into the
          // parent frame, so this one spans the box along x in red; y in green and z in blue
          // follow the same pattern.
          Point3dExt posRigidRefPoint3d = ArrayUtil.transformPoint(
            negPoint3d,
            localToParentMatrix);

          Point3dExt negRigidRefPoint3d = ArrayUtil.transformPoint(
            posPoint3d,
            localToParentMatrix);

          coordX = posRigidRefPoint3d.x;
          coordY = posRigidRefPoint3d.y;
          coordZ = posRigidRefPoint3d.z;

          Arrow.drawArrow(coordX,
                          coordY,
                          coordZ,
                          negRigidRefPoint3d.x,
                          negRigidRefPoint3d.y,
                          negRigidRefPoint3d.z,
                          filled,
                          outlined,
                          arrowLength,
                          true,
                          true,
                          Color.RED,
                          Color.RED,
                          null,
                          arrowStroke,
                          null,
                          composite,
                          context,
                          g2);
        }

        if (!noArrows) {
          Point3dExt posRigidRefPoint3d = ArrayUtil.transformPoint(
            negYPoint3d,
            localToParentMatrix);

          Point3dExt negRigidRefPoint3d = ArrayUtil.transformPoint(
            posYPoint3d,
            localToParentMatrix);

          coordX = posRigidRefPoint3d.x;
          coordY = posRigidRefPoint3d.y;
          coordZ = posRigidRefPoint3d.z;

          Arrow.drawArrow(coordX,
                          coordY,
                          coordZ,
                          negRigidRefPoint3d.x,
                          negRigidRefPoint3d.y,
                          negRigidRefPoint3d.z,
                          filled,
                          outlined,
                          arrowLength,
                          true,
                          true,
                          Color.GREEN,
                          Color.GREEN,
                          null,
                          arrowStroke,
                          null,
                          composite,
                          context,
                          g2);
        }

        if (!noArrows) {
          Point3dExt posRigidRefPoint3d = ArrayUtil.transformPoint(
            negZPoint3d,
            localToParentMatrix);

          Point3dExt negRigidRefPoint3d = ArrayUtil.transformPoint(
            posZPoint3d,
            localToParentMatrix);

          coordX = posRigidRefPoint3d.x;
          coordY = posRigidRefPoint3d.y;
          coordZ = posRigidRefPoint3d.z;

          Arrow.drawArrow(coordX,
                          coordY,
                          coordZ,
                          negRigidRefPoint3d.x,
                          negRigidRefPoint3d.y,
                          negRigidRefPoint3d.z,
                          filled,
                          outlined,
                          arrowLength,
                          true,
                          true,
                          Color.BLUE,
                          Color.BLUE,
                          null,
                          arrowStroke,
                          null,
                          composite,
                          context,
                          g2);
        }
      }
    }

    // The base overlay is drawn on every call, after any arrows.
    super.drawOverlay(context,
                      g2);
  }

  @Override
  public void loadFromLines(List<String> list,
                            Locator2 locator)
  {
    // Starts from a fresh transform and no child; lines with the four transform tags update this
    // local transform, which replaces the node's transform only after the loop.
    Transform transform = ArrayUtil.newTransform();
    this.child = null;
    Diagnostics[] markerList = Polyline.getFlags();
    List<String> sublines = new ArrayList<>();
    boolean readChild = false;
    Iterator<String> iterator = list.iterator();
    // With no flags the first pass runs without asking hasNext; with flags the loop runs while
    // lines remain.
    boolean skipCheck = (markerList == null);

    while (skipCheck ||
           iterator.hasNext()) {
      skipCheck = false;

      String line = iterator.next();
      // Each line is split on the table's separator entry and classified by its first field.
      String[] part = line.split(strings[7]);
      String tag = part[0];

      addLine: {
        endChild: {
          startChild: {
            // The start tag of a child block sets readChild, so the lines that follow are
            // collected into sublines.
            if (tag.equals(strings[18]))
              break startChild;

            // The end tag clears readChild and decodes the collected sublines into the child
            // through NodeCodec.
            if (tag.equals(strings[0]))
              break endChild;

            // Lines with none of these four tags fall through to the collection step at the end of
            // the loop body.
            if (!tag.equals(strings[10]) &&
                !tag.equals(strings[9]) &&
                !tag.equals(strings[15]) &&
                !tag.equals(strings[2]))
              break addLine;

            // Transform lines inside a child block are skipped.
            if (readChild)
              continue;

            ArrayUtil.applyTransform(part,
                                     transform);

            // The continue statements after each step run only when flags are present; with no
            // flags control falls into the next labelled step.
            if (markerList != null)
              continue;
          }

          readChild = true;

          if (markerList != null)
            continue;
        }

        readChild = false;

        this.child = NodeCodec.decode(sublines,
                                     getContainer());

        if (markerList != null)
          continue;
      }

      // Only lines met inside a child block are kept; with flags present the start and end tag
      // lines themselves are not added.
      if (readChild)
        sublines.add(line);
    }

    // The node's transform, bounds and dirty flag are set only after every line has been read.
    setTransform(transform);

    updateBounds();

    setDirty(true);
  }

  @Override
  public List<String> toLines()
  {
    // Begins with the base class lines and appends a child block only when a child exists.
    List<String> list = new ArrayList<>(getBaseLines());

    if (child != null) {
      // The child block is the open tag, a line made of table entry 14 and the child's count, a
      // header entry, the child's own lines, a trailer entry and the close tag.
      list.add(openTag);
      list.add(strings[14] +
               child.getCount());
      list.add(strings[12]);

      List<String> sublines = child.toLines();

      if (sublines != null)
        list.addAll(sublines);

      list.add(strings[11]);
      list.add(closeTag);
    }

    return list;
  }

  @Override
  public void writeTo(@NonNull ExportSettings instructions)
  {
    try {
      // Fields are written as transform, line width, a child flag and then the child node, the
      // same order readFrom reads them in.
      DataOutputStream outputStream = instructions.getOutput();

      try {
        String formatName = instructions.getFormatName();
        String prefix = instructions.getPrefix();

        ArrayUtil.writeTransform(getTransform(),
                                 outputStream,
                                 formatName,
                                 prefix);

        outputStream.writeFloat(getLineWidth());

        boolean hasChild = child != null;

        outputStream.writeBoolean(hasChild);

        if (child != null)
          child.writeNode(instructions);
      } catch (Exception e) {
        throw ((e));
      }
    } catch (Exception e) {
      // Every failure is logged; an IOException is then rethrown as an UncheckedIOException, while
      // any other exception stops here.
      Log.Logs.error(strings[8] +
                     Log.describe(e));
      if (e instanceof java.io.IOException io) throw new java.io.UncheckedIOException(io);
    }
  }

  @Override
  public boolean readFrom(DataInputStream input,
                          String directoryName,
                          String fileName)
  {
    try {
      Transform inputTransform = ArrayUtil.readTransform(input,
                                                         false);

      try {
        // A null transform from the stream leaves the current transform untouched.
        if (inputTransform != null)
          setTransform(inputTransform);
      } catch (Exception e) {
        throw ((e));
      }

      try {
        setLineWidth(input.readFloat(),
                     false);

        // The old child is dropped before the flag is read, so a false flag leaves the node with
        // no child.
        this.child = null;

        if (input.readBoolean()) {
          String alternateFileName = null;

          Entity2 newChild = NodeCodec.read(input,
                                             getContainer(),
                                             directoryName,
                                             fileName,
                                             alternateFileName);

          // setChild replaces the transform applied above with a copy of the new child's transform
          // and sets the child's scale to 0.2.
          setChild(newChild);

          // The child takes the wrapper's paint once it is attached.
          this.child.applyAppearance(getPaint(),
                                     false,
                                     false);
        }
      } catch (Exception e) {
        throw ((e));
      }

      updateBounds();

      setDirty(true);

      return true;
    } catch (Exception e) {
      Log.Logs.error(strings[3] +
                     e.toString());
      Log.Logs.error(Log.describe(e));
    }

    // Reached only after an exception was logged; any failure becomes a false result instead of
    // propagating.
    return false;
  }

  /**
   * Named entries of the string table, each assigned by index at the end of the static block.
   */
  protected static final String markerA;
  protected static final String markerB;
  protected static final String markerC;
  protected static final String markerD;
  protected static final String markerE;
  protected static final String markerF;
  protected static final String closeTag;
  protected static final String openTag;
  /**
   * Indexed table that supplies the tags, the line separator and the log prefixes used by the
   * methods above.
   */
  private static final String[] strings;

  // Decodes the string table.
  static {
    String[] decoded = new String[20];
    int count = 0;
    String data = "";
    int dataLength = data.length();
    char chunkLength = 19;
    int position = -1;
    int mask = 46;
    boolean lastPart = false;

    for (;;) {
      String chunk = data
        .substring(++position, position + chunkLength);
      char[] chars = chunk
        .toCharArray();
      int index = 0;

      do {
        int key;
        switch (index % 7) {
          case 0:
            key = 83;
            break;
          case 1:
            key = 113;
            break;
          case 2:
            key = 94;
            break;
          case 3:
            key = 97;
            break;
          case 4:
            key = 23;
            break;
          case 5:
            key = 54;
            break;
          default:
            key = 120;
        }
        chars[index] =
          ((char) (chars[index] ^ (mask ^ key)));
        index++;
      } while (index < chars.length);

      decoded[count++] =
        new String(chars)
          .intern();

      if ((position += chunkLength) < dataLength) {
        chunkLength =
          data
            .charAt(position);
        continue;
      }

      if (lastPart)
        break;

      data =
        "";
      dataLength =
        data
          .length();
      chunkLength =
        15;
      position =
        -1;
      mask = 45;
      lastPart = true;
    }

    // Each named constant is an alias for one table slot; openTag and closeTag, which toLines
    // writes around a child block, are slots 6 and 19.
    strings =
      decoded;
    closeTag =
      strings[19];
    markerA =
      strings[5];
    markerE =
      strings[1];
    markerD =
      strings[17];
    markerB =
      strings[4];
    openTag =
      strings[6];
    markerC =
      strings[13];
    markerF =
      strings[16];
  }
}
