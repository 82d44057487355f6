package unnamed;

import geometry.Color3f2;
import geometry.Matrix4dExt;
import geometry.Normal;
import geometry.Point3dExt;
import geometry.Point3fExt;
import geometry.Point22;
import geometry.Transform;
import geometry.Vector3Ext;

import org.jogamp.java3d.Appearance;
import org.jogamp.java3d.BranchGroup;
import org.jogamp.java3d.Group;
import org.jogamp.java3d.Shape3D;
import org.jogamp.java3d.Transform3D;
import org.jogamp.java3d.TransformGroup;
import org.jogamp.java3d.TransparencyAttributes;
import org.jogamp.vecmath.Tuple3d;

public class AxisWidget extends AbstractEditTool
{

  public static BranchGroup buildAxes(Projector projector, double scale, Color3f2 yColor,
      Color3f2 xColor, Color3f2 zColor, boolean yEditable, boolean xEditable, boolean zEditable,
      Object pickResult, Context settings)
  {
    BranchGroup scene = new BranchGroup();
    scene.setPickable(true);
    var mode = TransformMode.getKey();
    scene.setCapability(BranchGroup.ALLOW_DETACH);

    // Draw gizmos around entity
    MeasureTool boundaryInfo = MeasureTool.getInstance();

    Point3fExt localOrigin = boundaryInfo.getClip() != null ? boundaryInfo.getClip().getOrigin()
      : projector.getOrigin();

    Normal e0 = projector.getXNormal();
    Normal e1 = projector.getYNormal();
    Normal e2 = projector.getZNormal();
    Transform pose = ArrayUtil.fromAxes(new Point3dExt(localOrigin), new Vector3Ext(e0), new Vector3Ext(e1), new Vector3Ext(e2));
    Transform3D pose3D = new Transform3D();
    pose3D.set(pose);
    pose3D.setScale(new Vector3Ext(scale, scale, scale));
    TransformGroup P0_notRelativeToCamera = new TransformGroup(pose3D);
    P0_notRelativeToCamera.setCapability(TransformGroup.ALLOW_TRANSFORM_WRITE);
    P0_notRelativeToCamera.setCapability(Group.ALLOW_CHILDREN_WRITE);
    scene.addChild(P0_notRelativeToCamera);

    boolean drawCenter = true;
    String selectedAxis = null;
    if (pickResult != null)
    {
      selectedAxis = (String) pickResult;
    }

    // Geometry shared by all handles
    Object shapeGeometry = Builder.buildShape(STRINGS[6]);

    // Draw points
    java.awt.Color whiteColor = Palette.whiteColor;
    SelectionState state;
    double width;
    boolean visible;

    // Face Y normal handle
    if (xEditable)
    {
      state = SelectionState.UNSELECTED;
      width = UNSELECTED_WIDTH;

      String color = "";

      if (STRINGS[3].equals(selectedAxis))
      {
        String labelText = STRINGS[9];
        DimensionOverlay.drawPointToDirection(scene, localOrigin, e1, whiteColor, labelText,
            settings, true, true, color);

        state = SelectionState.SELECTED;
        width = SELECTED_WIDTH;
        visible = true;

        drawCenter = false;

        // Without a transform mode the handle is drawn unselected
        if (mode == null)
        {
          state = SelectionState.UNSELECTED;
          width = UNSELECTED_WIDTH;
          visible = selectedAxis == null
              || selectedAxis.equals("");
        }
      }
      else
      {
        visible = selectedAxis == null
            || selectedAxis.equals("");
      }

      if (visible)
      {
        Appearance appearance = Context.createAppearance(state, STRINGS[10], "", null,
            Palette.findNamedColor(xColor),
            settings, true);
        Shape3D shape = Builder.createShape(shapeGeometry, appearance);

        Transform3D geo = new Transform3D();
        geo.setScale(new Vector3Ext(1, width, 1));

        TransformGroup transform = new TransformGroup(geo);
        transform.addChild(shape);
        P0_notRelativeToCamera.addChild(transform);

        Projector circleGrp = new Projector();
        circleGrp.setAxis(VectorMath.getZAxis(), false);
        P0_notRelativeToCamera.addChild(ArcFactory.createArcShape(
            ArcFactory.createCircle(circleGrp, 1.0, 64),
            true, xColor, 0.0f, appearance, true));
      }
    }

    // Face X normal handle
    if (yEditable)
    {
      state = SelectionState.UNSELECTED;
      width = UNSELECTED_WIDTH;

      String color = "";

      if (STRINGS[16].equals(selectedAxis))
      {
        String labelText = STRINGS[14];
        DimensionOverlay.drawPointToDirection(scene, localOrigin, e0, whiteColor, labelText,
            settings, true, true, color);

        state = SelectionState.SELECTED;
        width = SELECTED_WIDTH;
        visible = true;

        drawCenter = false;

        // Without a transform mode the handle is drawn unselected
        if (mode == null)
        {
          state = SelectionState.UNSELECTED;
          width = UNSELECTED_WIDTH;
          visible = selectedAxis == null
              || selectedAxis.equals("");
        }
      }
      else
      {
        visible = selectedAxis == null
            || selectedAxis.equals("");
      }

      if (visible)
      {
        Appearance appearance = Context.createAppearance(state, STRINGS[5], "", null,
            Palette.findNamedColor(yColor),
            settings, true);
        Shape3D shape = Builder.createShape(shapeGeometry, appearance);

        Transform3D geo = new Transform3D();
        geo.rotZ(Math.PI * 0.5);
        geo.setScale(new Vector3Ext(1, width, 1));

        TransformGroup transform = new TransformGroup(geo);
        transform.addChild(shape);
        P0_notRelativeToCamera.addChild(transform);

        Projector circleGrp = new Projector();
        circleGrp.setAxis(VectorMath.getYAxis(), false);
        P0_notRelativeToCamera.addChild(ArcFactory.createArcShape(
            ArcFactory.createCircle(circleGrp, 1.0, 64),
            true, yColor, 0.0f, appearance, true));
      }
    }

    // Face Z normal handle
    if (zEditable)
    {
      state = SelectionState.UNSELECTED;
      width = UNSELECTED_WIDTH;

      String color = "";

      if (STRINGS[17].equals(selectedAxis))
      {
        String labelText = STRINGS[11];
        DimensionOverlay.drawPointToDirection(scene, localOrigin, e2, whiteColor, labelText,
            settings, true, true, color);

        state = SelectionState.SELECTED;
        width = SELECTED_WIDTH;
        visible = true;

        drawCenter = false;

        // Without a transform mode the handle is drawn unselected
        if (mode == null)
        {
          state = SelectionState.UNSELECTED;
          width = UNSELECTED_WIDTH;
          visible = selectedAxis == null
              || selectedAxis.equals("");
        }
      }
      else
      {
        visible = selectedAxis == null
            || selectedAxis.equals("");
      }

      if (visible)
      {
        Appearance appearance = Context.createAppearance(state, STRINGS[5], "", null,
            Palette.findNamedColor(zColor),
            settings, true);
        Shape3D shape = Builder.createShape(shapeGeometry, appearance);

        Transform3D geo = new Transform3D();
        geo.rotX(Math.PI * 0.5);
        geo.setScale(new Vector3Ext(1, width, 1));

        TransformGroup transform = new TransformGroup(geo);
        transform.addChild(shape);
        P0_notRelativeToCamera.addChild(transform);

        Projector circleGrp = new Projector();
        circleGrp.setAxis(VectorMath.getXAxis(), false);
        P0_notRelativeToCamera.addChild(ArcFactory.createArcShape(
            ArcFactory.createCircle(circleGrp, 1.0, 64),
            true, zColor, 0.0f, appearance, true));
      }

    }

    if (drawCenter)
    {
      state = SelectionState.SELECTED;

      // Draw center shape
      Appearance appearance = Context.createAppearance(state, STRINGS[15],
          "", null, Palette.whiteColor, settings, true);

      // Include opacity
      TransparencyAttributes alphaMask = new TransparencyAttributes();
      alphaMask.setTransparencyMode(TransparencyAttributes.FASTEST);
      alphaMask.setTransparency(0.6f);
      appearance.setTransparencyAttributes(alphaMask);

      Shape3D shape = new Shape3D();
      Object geo = Builder.buildShape(STRINGS[1]);
      Builder.setGeometry(shape, geo);
      shape.setAppearance(appearance);
      Transform3D geo2 = new Transform3D();
      geo2.setScale(new Vector3Ext(0.99, 0.99, 0.99));
      TransformGroup transform = new TransformGroup(geo2);
      transform.addChild(shape);
      P0_notRelativeToCamera.addChild(transform);
    }

    return scene;
  }

  /**
   * Given pointer coordinates and lock state, compute the
   * held edit tool transform and store it to the tool.
   */
  @Override
  public Matrix4dExt computeResult(
      MeasureTool boundaryInfo,
      Context settings,
      Point22 nodePose,
      Point22 cameraPose,
      boolean canSelectFaceX, boolean canSelectFaceY, boolean canSelectFaceZ)
  {
    // Start with identity transform
    Matrix4dExt result = new Matrix4dExt();
    result.setIdentity();

    if ((!boundaryInfo.active) || (settings == null))
    {
      return result;
    }

    float nodeWeight = weightOf(settings);

    PickResult3 selection = createHandle(
        boundaryInfo.getClip(), boundaryInfo.matrix,
        nodeWeight, settings, nodePose, cameraPose,
        canSelectFaceX, canSelectFaceY, canSelectFaceZ);

    if (selection == null)
    {
      return result;
    }

    // Update the label
    boundaryInfo.label = selection.getLabel();

    // Return transform needed to represent the edit
    // Extract fields from search result
    if ((selection.getAxis() != null) && (selection.getPoint() != null))
    {
      // Rebuild the handle frame from the pick
      Projector handleFrame = new Projector();
      handleFrame.setOrigin((Tuple3d) selection.getDirection());
      handleFrame.setAxis(selection.getAxis(), false);

      TransformPair mapping = new TransformPair(settings, cameraPose, nodePose, boundaryInfo.matrix);
      Point3dExt cursorWorld = mapping.targetPoint;
      Vector3Ext world2Render = mapping.targetNode;
      // Update transform
      MeasureTool outcome = buildHandleState(handleFrame, selection.getPoint(),
          cursorWorld, world2Render, 0.0);

      // Restore dimensioning info from search state
      boundaryInfo.startPoint = outcome.startPoint;
      boundaryInfo.endPoint = outcome.endPoint;
      boundaryInfo.dimensionLine = outcome.dimensionLine;

      boundaryInfo.arcLine = outcome.arcLine;
      boundaryInfo.arcAngle = outcome.arcAngle;
      result = outcome.getRenderTransform();
    }
    boundaryInfo.setRenderTransform(result);
    return result;
  }

  private static final double UNSELECTED_WIDTH = 0.05f;
  private static final double SELECTED_WIDTH = 0.2f;

  /**
   * Find closest intersection.
   */
  @Override
  public PickResult3 createHandle(Projector clip, Projector3 matrix, float nodeWeight,
      Context settings, Point22 nodePose, Point22 cameraPose,
      boolean canSelectFaceX, boolean canSelectFaceY, boolean canSelectFaceZ)
  {
    // Get model transform
    Point3fExt origin2World = clip.getOrigin();

    // Render 2 world transform
    TransformPair mapping = new TransformPair(settings, cameraPose, nodePose, matrix);
    Point3dExt view_origin = mapping.targetPoint;
    Point3dExt cursorScreen = mapping.sourcePoint;
    Vector3Ext view_nor = mapping.sourceNode;
    Point3dExt world_nor = VectorMath.projectOnto(cursorScreen, view_nor);

    Point3dExt nodeCenter = new Point3dExt(origin2World);

    // Find closest handle
    Vector3Ext e0 = clip.getXVector();
    Vector3Ext e1 = clip.getYVector();
    Vector3Ext e2 = clip.getZVector();

    final double depth = 0.05;
    final double offset = SELECTED_WIDTH * weightOf(settings);
    var mode = TransformMode.getKey();

    // Clip each handle
    double nodeWeight2 = weightOf(settings);
    Point3dExt hitZ = Projector2.projectHandle(nodeCenter, e2, nodeWeight2, offset, cursorScreen,
        world_nor,
        false, depth);
    Point3dExt hitY = Projector2.projectHandle(nodeCenter, e1, nodeWeight2, offset, cursorScreen,
        world_nor,
        false, depth);
    Point3dExt hitX = Projector2.projectHandle(nodeCenter, e0, nodeWeight2, offset, cursorScreen,
        world_nor,
        false, depth);

    if (settings != null)
    {
      var layout = settings.getAppContext();
      if (layout != null && layout.getViewType() != ViewType.TOP_VIEW)
      {
        // Apply view constraints ...
        if (hitZ != null && !canSelectFaceZ)
        {
          Log.Logs.error(STRINGS[0]);
        }
        if (hitY != null && !canSelectFaceY)
        {
          Log.Logs.error(STRINGS[13]);
        }
        if (hitX != null && !canSelectFaceX)
        {
          Log.Logs.error(STRINGS[2]);
        }
      }
    }

    // Select handle closest to camera
    Point3dExt nearestHit = null;
    Normal direction = null;
    String selected = null;
    double nc = Double.POSITIVE_INFINITY;

    if (hitZ != null && canSelectFaceZ)
    {
      double depth2 = VectorMath.distance(view_origin, hitZ);
      if (depth2 < nc)
      {
        direction = clip.getZNormal();
        nearestHit = hitZ;
        nc = depth2;
        selected = STRINGS[4];
      }
    }

    if (hitY != null && canSelectFaceY)
    {
      double depth2 = VectorMath.distance(view_origin, hitY);
      if (depth2 < nc)
      {
        direction = clip.getYNormal();
        nearestHit = hitY;
        nc = depth2;
        selected = STRINGS[7];
      }
    }

    if (hitX != null && canSelectFaceX)
    {
      double depth2 = VectorMath.distance(view_origin, hitX);
      if (depth2 < nc)
      {
        direction = clip.getXNormal();
        nearestHit = hitX;
        nc = depth2;
        selected = STRINGS[12];
      }
    }

    if ((selected == null))
    {
      return null;
    }
    if (AppContext.debugEnabled)
    {
      Log.Logs.debug(STRINGS[8] + selected);
    }
    PickResult3 searchState = new PickResult3(selected, direction, nearestHit, nodeCenter, nc);

    // Record diagnostics when no transform mode key is set
    if (mode == null)
    {
      String[] vFunc = new String[5];
      Diagnostics.record(vFunc);
    }

    return searchState;
  }

  @Override
  public void applyEdit(ActiveModel cuboid, Vector3Ext render2World_nor,
      double snapSize, MeasureTool boundaryInfo)
  {
    boundaryInfo.arcAngle = snapSize;

    Point3dExt center = new Point3dExt(cuboid.getAnchor());
    Normal spin = new Normal(render2World_nor);

    // Build the new transform
    Matrix4dExt latestTransform = ArrayUtil.buildRotation(new Vector3Ext(spin), boundaryInfo.arcAngle, center);
    boundaryInfo.setRenderTransform(latestTransform);
    boundaryInfo.startPoint = center;
    boundaryInfo.endPoint = center;
    boundaryInfo.dimensionLine = null;
    boundaryInfo.arcLine = new Vector3Ext(spin);
  }

  public static MeasureTool buildHandleState(Projector clip, Point3dExt cursor_world, Point3dExt view_origin,
      Vector3Ext view_nor, double step)
  {
    TransformMode.getKey();

    /**
     * Interpret edit result.
     */
    MeasureTool newState = new MeasureTool();

    // Restore clip normal
    Point3fExt center = clip.getOrigin();
    Normal n = clip.getZNormal();

    // Project the cursor onto the local plane z = 0
    Point3dExt localCursor = clip.toLocalPoint(cursor_world);
    Point3dExt temporary_world = new Point3dExt(clip.toWorldPoint(localCursor.x, localCursor.y, 0.0));

    // Project the gizmo origin onwards to the current plane
    Vector3Ext hitPosition = VectorMath.toVector(center, VectorMath.intersectPlane(center, n,
        view_origin, view_nor));
    Vector3Ext anchor = VectorMath.toVector(center, temporary_world);
    Vector3Ext cp = VectorMath.crossProduct(n, anchor);
    double dp = Math.max(-1.0, Math.min(1.0, VectorMath.cosine(hitPosition, anchor)));
    double cpd = VectorMath.dot(hitPosition, cp);

    Point3dExt origin2World = VectorMath.projectOnto(center, hitPosition);

    double value = Math.acos(dp);
    if (cpd <= 0.0)
    {
      value = -value;
    }

    // Snap to discrete value
    if (step != 0.0)
    {
      value = Math.round(value / step) * step; // Snap rotation to nearest increment
    }

    // Build the new transform
    Matrix4dExt latestTransform = ArrayUtil.buildRotation(new Vector3Ext(n), value, new Point3dExt(center));

    // Update current transform
    newState.startPoint = temporary_world;
    newState.endPoint = origin2World;
    newState.dimensionLine = null;
    newState.arcLine = new Vector3Ext(n);
    newState.arcAngle = value;
    newState.setRenderTransform(latestTransform);

    String hit = STRINGS[17];
    newState.label = hit;
    newState.setClip(clip);

    // Reset the mode key when no diagnostics session is present
    if (Diagnostics.current() == null)
    {
      TransformMode.setKey("");
    }

    return newState;
  }

  private static final String[] STRINGS;
  static
  {
    // Decode the packed string table
    String[] destination = new String[18];
    int destinationIndex = 0;
    String source = "";
    int sourceSize = "".length();
    char chunkLength = '/';
    int position = -1;
    int seed = 106;
    boolean lastPart = false;
    while (true)
    {
      position++;
      char[] chars = source.substring(position, position + chunkLength).toCharArray();
      int index = 0;
      do
      {
        int key;
        switch (index % 7)
        {
        case 0:
          key = 111;
          break;
        case 1:
          key = 89;
          break;
        case 2:
          key = 32;
          break;
        case 3:
          key = 123;
          break;
        case 4:
          key = 107;
          break;
        case 5:
          key = 46;
          break;
        default:
          key = 59;
          break;
        }
        chars[index] = (char) (chars[index] ^ (seed ^ key));
        index++;
      }
      while (index < chars.length);
      destination[destinationIndex++] = new String(chars).intern();
      position += chunkLength;
      if (position < sourceSize)
      {
        chunkLength = source.charAt(position);
        continue;
      }
      if (lastPart)
      {
        break;
      }
      // Switch to the second packed block
      source = "";
      sourceSize = "".length();
      chunkLength = '\u0006';
      position = -1;
      seed = 85;
      lastPart = true;
    }
    STRINGS = destination;
  }
}
