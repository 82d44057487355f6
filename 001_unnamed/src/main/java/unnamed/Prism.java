package unnamed;

import geometry.Matrix4dExt;
import geometry.Normal;
import geometry.Point22;
import geometry.Point3dExt;
import geometry.Point3fExt;
import geometry.Transform;
import geometry.Vector3Ext;

import annotations.Dynamic;
import annotations.NonNull;
import annotations.Nullable;

import java.awt.Color;
import java.awt.Graphics2D;
import java.io.DataInputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;

import javafx.util.Pair;

import org.apache.logging.log4j.Logger;
import org.jogamp.java3d.Appearance;
import org.jogamp.java3d.BranchGroup;
import org.jogamp.java3d.Geometry;
import org.jogamp.java3d.Shape3D;
import org.jogamp.vecmath.TexCoord2f;
import org.jogamp.vecmath.Tuple3d;
import org.jogamp.vecmath.Tuple3f;

public class Prism 
extends AbstractShape
{
  public static final int TYPE_ID_PRISM = 3419;

  public static final int MODE_ONE = 1;
  public static final int MODE_TWO = 2;

  //Extrusion height of the base polygon along the normal of the base projector.
  //When the height is zero, the shape behaves as its base polygon.
  
  private float height = 0.0f;
  
  private List <Point3fExt> bottomPoints;
  private List <Point3fExt> topPoints;
  
  private List <Point3dExt> bottomVertices;
  private List <Point3dExt> topVertices;

  //Boundary representation

  private List <List <Point3fExt>>  faceRings;
  private List <List <Point3dExt>>  faceVertexLists;

  //One projector per side face.
  
  private List <Projector>  faceFrames;

  private static final String[] strings;
  
  /////////////////////////////////////////////////
  //binding
  
  public boolean usesArea()
  {
    return false;
  }

  public boolean usesVolume()
  {
    return false;
  }

  public boolean hasBasis()
  {
    return false;
  }
  
  public boolean hasComponents()
  {
    return false;
  }

  public boolean isVolumetric()
  {
    return true;
  }

  public float getHeight(boolean scaled)
  {
    return (height * (scaled ? 1.0f : getScale()));
  }

  public void refreshGeometry()
  {
    invalidate();
    rebuildGeometry();
    refresh(true, false);
  }

  public Prism() 
  {
    initFlags();
  }
  
  /**
   * The prism over the outline (points in the geometry's space) that reaches the distance to either side of the
   * outline's plane; null when the outline spans no plane.
   */
  public static Prism offset(List<Point3fExt> outline, double distance, Geometry2 geometry)
  {
    if(CollectionUtil.isEmpty(outline)) return null;
    Projector plane = new PolygonModel(outline, false).getProjector();
    if(plane == null) return null;
    Normal normal = plane.getNormal();
    List<Point3fExt> base = new ArrayList<Point3fExt>();
    for(Point3fExt p : outline)
    {
      base.add(new Point3fExt((float) (p.x - distance * normal.x), (float) (p.y - distance * normal.y),
          (float) (p.z - distance * normal.z)));
    }
    Prism prism = new Prism(null, geometry);
    prism.buildFromOutline(base, null, normal, 2.0 * distance, false);
    prism.rebuildGeometry();
    return prism;
  }

  public Prism(AppContext3 context, Geometry2 viewNode) 
  {
    super(context, viewNode);
    initFlags();
  }

  private void initFlags()
  {
    closed = true;
    polygonal = true;
    componentsEnabled = true;
    solid = true;
    twoDimensional = false;
  }
  
  //An outline is given for the base and the height gives its volume.

  public void buildFromOutline
  (
    List <Point3fExt> inPoints,
    List <ItemList> innerRings, 
    Normal upVector, 
    double height, 
    boolean reverseOrientation
  )
  {
    if(CollectionUtil.isEmpty(inPoints)) return;

    PolygonModel kq = new PolygonModel(inPoints, false);
    List <Integer>  pathIndices = kq.getPathIndices();
    Projector projector = kq.getProjector();

    if(CollectionUtil.isEmpty(pathIndices) || projector == null) return;

    List<Point3fExt>  path = new ArrayList<Point3fExt>();
    for(int i : pathIndices)
    {
      Point3fExt node = inPoints.get(i);
      path.add(node);
    }

    Normal upVecLocal = projector.getNormal();
    Normal upVecWorld = (upVector != null) ? (new Normal(upVector)) : (new Normal(upVecLocal));
    if(height < 0) upVecWorld.negate();

    List <ItemList>  actualInnerRings = innerRings;
    //Reverse the vertices if the requested normal is opposite to the one implied by the path.
    if(VectorMath.dot(upVecLocal, upVecWorld) < 0)
    {
      path = PathGeometry.rotateVertices(path, 0);

      if(!CollectionUtil.isEmpty(actualInnerRings))
      {
        List <ItemList> revRings = new ArrayList<ItemList>();
        for(ItemList ring : actualInnerRings)
        {
          List <Point3fExt> pointsIn = ring.getPoints();
          List <Point3fExt> pointsInRev = PathGeometry.rotateVertices(pointsIn, 0);
          ItemList ringRev = new ItemList(pointsInRev);
          revRings.add(ringRev);
        }
        actualInnerRings = revRings;
      }
    }

    super.setOutline(path, actualInnerRings, false);

    if(PlaneSurface.isRectangular(path, Tolerances.MIN_LENGTH) && reverseOrientation)
      rectangular = true;

    this.height = (float)Math.max(Math.abs(height), Tolerances.MIN_LENGTH) / getScale();
  }

  @Deprecated
  public boolean setAttribute(String line0)
  {
    if(line0 == null || "".equals(line0))
      return true;

    boolean base = true;

    ConfigMap map = LineDrawer.parseAttributes(line0);
    if(map == null)
      return base;

    Set entries = map.entries();
    float width = Float.NEGATIVE_INFINITY;
    float depth = Float.NEGATIVE_INFINITY;
    float height = Float.NEGATIVE_INFINITY;

    for(Object item : entries)
    {
      Map.Entry entry = (Map.Entry) item;
      String key = (String) entry.getKey();
      String val = (String) entry.getValue();

      String lowerKey = key.toLowerCase();
      if(lowerKey.equals(strings[132]))
        width = Float.parseFloat(val);
      else if(lowerKey.equals(strings[2]))
        depth = Float.parseFloat(val);
      else if(lowerKey.equals(strings[16]))
        height = Float.parseFloat(val);
      else
        base = false;
    }

    if(width != Float.NEGATIVE_INFINITY && depth != Float.NEGATIVE_INFINITY && height != Float.NEGATIVE_INFINITY)
    {
      super.setSize((Math.max(Math.abs(width), Tolerances.MIN_LENGTH)) / getScale(),
        (Math.max(Math.abs(depth), Tolerances.MIN_LENGTH)) / getScale());
      this.height = (float) (Math.max(Math.abs(height), Tolerances.MIN_LENGTH)) / getScale();
    }

    return base;
  }

  private List <Point3fExt> getFaceQuad(int faceIndex, boolean ccw)
  {
    List <Point3fExt> actualBase = this.bottomPoints;
    List <Point3fExt> actualTop = this.topPoints;

    if(actualBase == null || faceIndex >= actualBase.size()) return null;
    if(actualTop == null || faceIndex >= actualTop.size()) return null;

    int n = actualBase.size();
    List <Integer> revIndices = reverseIndices(n);

    int i1  = faceIndex;
    List <Point3fExt> internalPoints = new ArrayList<Point3fExt>();

    internalPoints.add(actualTop.get(revIndices.get(i1)));
    internalPoints.add(actualBase.get(revIndices.get(i1)));
    internalPoints.add(actualBase.get(revIndices.get((i1 + 1) % n)));
    internalPoints.add(actualTop.get(revIndices.get((i1 + 1) % n)));

    if(!ccw)
    {
      //Transform copies so that the stored outline stays untouched
      Transform frame = getLocalFrame();
      for(int k = 0; k < internalPoints.size(); ++k)
      {
        Point3fExt point = new Point3fExt(internalPoints.get(k));
        frame.transform(point);
        internalPoints.set(k, point);
      }
    }
     
    return internalPoints;
  }

  private double getFaceArea(int faceIndex, boolean ccw)
  {
    if(basePolygon == null) return 0;
	  
    int n = bottomPoints.size();
    List <Integer> revIndices = reverseIndices(n);
    int index = faceIndex;
	  
    return basePolygon.sideLength(revIndices.get(index)) * (ccw ? 1.0f : getScale());
  }

  private Projector getFaceFrame(int faceIndex)
  {
    if(faceFrames == null) return null;
    int n = bottomPoints.size();
    List <Integer> revIndices = reverseIndices(n);
    return faceFrames.get(revIndices.get(faceIndex));
  }
  
  //The index of the point {i} in a polyline is {n - 1 - i} in the reversed polyline.
  
  //The vertex of the index as drawn in the views: the bottom vertices first, then the top ones; null for none.

  private Point3dExt getVertexPoint(int index)
  {
    int n = (bottomVertices != null) ? bottomVertices.size() : 0;
    if(index < 0 || index >= 2 * n || topVertices == null) return null;
    return (index < n) ? bottomVertices.get(index) : topVertices.get(index - n);
  }

  private static List<Integer> reverseIndices(int lengthArray)
  {
    List<Integer> indices = new ArrayList<Integer>();

    for(int i = 0; i < lengthArray; ++i)
    {
      indices.add(lengthArray - 1 - i);
    }
    return indices;
  }

  /////////////////////////////////////////////
  //property interface

  @Override
  public AccessLevel getAccessLevel
  (
    PropertyKey key,
    Object      value
  )
  {
    ElementProperty prismKey = key.as(ElementProperty.class);
    if(prismKey != null)
    {
      switch(prismKey)
      {
        case AREA:
        case AREAUV:
        case VOLUME:
          return AccessLevel.READ_ONLY;

        default:
          return isReadOnly() ? AccessLevel.READ_ONLY : AccessLevel.ENABLED;
      }
    }
    return super.getAccessLevel(key, value);
  }

  @Override
  public Stream<PropertyKey> propertyKeys() {
    return Stream.concat(super.propertyKeys(), Stream.of(ElementProperty.values()));
  }

  @Override
  public Object getPropertyValue
  (
    PropertyKey key
  )
  {
    ElementProperty prismKey = key.as(ElementProperty.class);
    if(prismKey == null) return super.getPropertyValue(key);

    switch(prismKey)
    {
      case HEIGHT:
        return new Measure<>(LengthUnit.METRE, height);

      case AREA:
        return new Measure<>(AreaUnit.METRE2, getArea());

      case AREAUV:
        return new Measure<>(AreaUnit.METRE2, getBaseArea());

      case VOLUME:
        return new Measure<>(VolumeUnit.METRE3, getVolume());

      case TOP_VERTEX_TABLE:
      {
        Transform F = getLocalFrame();
        List <Point3fExt> points = new ArrayList<Point3fExt>();
        for(Point3fExt point : topPoints)
        {
          Point3fExt local = (point != null) ? (new Point3fExt(point)) : null;
          if(local != null && F != null) F.transform(local);
          points.add(local);
        }
        IndexedList ik = new IndexedList<>(points, getTopIndex());
        return new TypedValue(EventType.FULL_LIST, ik);
      }

      default: break;
    }

    Logger log = Log.LOG;
    String msg = strings[138] + this.getClass().getSimpleName() + strings[129] + key + "";

    log.error(msg);
    return null;
  }

  @Override
  public boolean setProperty
  (
    PropertyKey key, 
    Object      value,
    boolean     dirty
  )
  {
    ElementProperty prismKey = key.as(ElementProperty.class);
    if(prismKey == null) return super.setProperty(key, value, dirty);

    Object current = getPropertyValue(key);
    switch(prismKey)
    {
      case HEIGHT:
      {
        if(!(value instanceof Measure)) return false;
        Measure L = (Measure)value;
        if(!L.isKind(KeyGroup.LENGTH)) return false;
        double valLength = L.to(LengthUnit.METRE).doubleValue();
        setAreaValue(valLength, dirty);
        break;
      }

      case AREA:
      case AREAUV:
      case VOLUME:
        //Fail silently
      return false;
      
      case TOP_VERTEX_TABLE:
      if(!applyValue(value)) return false;
      break;

      default:
      {
        Logger log = Log.LOG;
        String msg = strings[26] + this.getClass().getSimpleName() + strings[106] + key + "";

        log.error(msg);
        return false;
      }
    }

    notifyPropertyChange(key, current, true, dirty, dirty);
    return true;
  }
  
  private boolean applyValue
  (
    Object value
  )
  {
    if(value instanceof IndexedList)
    {
      IndexedList ik = (IndexedList)value;
      List <Point3fExt> points = new ArrayList<Point3fExt>();
      for(Object obj : ik)
      {
        Point3fExt point = (Point3fExt)obj;
        if(baseProjector != null)
          point = VectorMath.offset(point, baseProjector.getNormal(), (-height));
        else point = new Point3fExt(point);
        points.add(point);
      }
      buildFromOutline(points, null, null, height, true);
    }
    else if(value instanceof TypedValue)
    {
      TypedValue typedValue = (TypedValue)value;
      switch(typedValue.getType())
      {
        case SELECT_INDEX:
          setIndex(toLocalIndex(typedValue.getIndex()) + bottomPoints.size());
        break;

        default:
          Log.LOG.error(strings[71] + typedValue.getType());
        break;
      }
    }
    else return false;

    //Changes have been made, cached values need to be refreshed.
    if(hasComponents()) firePropertyChanged(SketchAttribute.COMPONENTS, null);
    if(usesArea()) firePropertyChanged(SketchAttribute.AREA, null);
    return true;
  }

  public boolean insertVertex(@NonNull KeyAction selection, @Nullable Point3dExt minPoint)
  {
    if(bottomPoints == null || bottomPoints.size() < 2) return false;
    if(   topPoints == null || topPoints.size()  < 2) return false;
    if(baseProjector == null) return false;

    Context context = (selection.context != null) ? selection.context.getContext() : null;
    if(context == null) return false;

    Geometry2 viewNode = getGeometry();
    Transform local = getLocalFrame();
    Transform frame = getInverseFrame();
    Matrix4dExt cameraFrame = viewNode.getCameraMatrix(false);
    Point22 mouse = new Point22(selection.x, selection.y);
    TransformPair idn = new TransformPair(context, null, mouse, viewNode);

    List <Point3fExt> greaterList = new ArrayList<Point3fExt>();
    for(Point3fExt p0 : bottomPoints)
    {
      Point3fExt pnode = new Point3fExt(p0);
      if(local != null) local.transform(pnode);
      greaterList.add(pnode);
    }

    List <Point3fExt> lesserList = new ArrayList<Point3fExt>();
    for(Point3fExt p1 : topPoints)
    {
      Point3fExt pnode = new Point3fExt(p1);
      if(local != null) local.transform(pnode);
      lesserList.add(pnode);
    }

    Point3fExt minPj = greaterList.get(0);
    Point3dExt minPjms = VectorMath.intersectAxisRay
    (
      lesserList.get(0),
      baseProjector.getNormal(),
      idn.targetPoint,
      idn.targetNode
    );

    Point3dExt minPjmt = VectorMath.intersectAxisRay(minPj, baseProjector.getNormal(), idn.targetPoint, idn.targetNode);

    Point3dExt point = null;

    PrimitiveSink traced0 = new PolygonModel(greaterList, false).intersectRay(idn.targetPoint, idn.targetNode, false, Double.POSITIVE_INFINITY);
    PrimitiveSink traced1 = new PolygonModel(lesserList, false).intersectRay(idn.targetPoint, idn.targetNode, false, Double.POSITIVE_INFINITY);

    EdgeHit header0 = EdgeFinder.nearestEdge(minPjms, lesserList, true);
    EdgeHit header1 = EdgeFinder.nearestEdge(minPjmt, greaterList, true);

    if(header0 == null) return false;
    if(header1 == null) return false;

    int accumIndex = -1;
    if(traced1 != null && traced0 != null)
    {
      double distsq1 = VectorMath.distance(idn.targetPoint, traced0.getPosition());
      double dist1 = VectorMath.distance(idn.targetPoint, traced1.getPosition());
      point = (distsq1 < dist1) ?
                minPjmt
              : VectorMath.offsetPoint
                (
                  new Point3dExt(minPjms), 
                  baseProjector.getNormal(), 
                  -height
                );
      accumIndex = (distsq1 < dist1) ? header1.getIndex() : header0.getIndex();
    } else
    {
      double likelyhood00 = Double.POSITIVE_INFINITY;
      double distsq0 = Picker.screenDistance(mouse, header1.getPoint(), cameraFrame, context);
      if(distsq0 < likelyhood00)
      {
        likelyhood00 = distsq0;
        accumIndex = header1.getIndex();
        point = new Point3dExt(minPjmt);
      }
      double distsq1 = Picker.screenDistance(mouse, header0.getPoint(), cameraFrame, context);
      if(distsq1 < likelyhood00)
      {
        accumIndex = header0.getIndex();
        point = VectorMath.offsetPoint
        (
          new Point3dExt(minPjms), 
          baseProjector.getNormal(), 
          -height
        );
      } 
    }

    if(point == null || accumIndex == -1) return false;

    int pointIndex = (accumIndex + 1) % greaterList.size();

    Entity entity = (context.getAppContext() != null) ? context.getAppContext().getActiveEntity() : null;
    String compName = (entity != null) ? entity.getName() : null;

    vertexTable.insertSlot(pointIndex);
    vertexTable.insertVertex
    (
      pointIndex,
      frame,
      point,
      false,
      compName
    );
    rebuildGeometry();
    invalidate();
    fireChange(ChangeType.VERTEX_INSERTED, false);
    return true;
  }

  public void rebuildGeometry()
  {
    super.rebuildBase(false);
    if(height <= 0.0f)
      height = (float) (Math.max(Math.abs(height), Tolerances.MIN_LENGTH / getScale()));

    bottomPoints = vertexTable.getPoints(strings[91], null);
    if(bottomPoints == null || bottomPoints.size() < 3) return;

    Transform local = getLocalFrame();
    topPoints = new ArrayList<Point3fExt>();
    Point3fExt p0 = new Point3fExt();
    for(Point3fExt pb : bottomPoints)
    {
      localBounds.include(pb);
      p0.set(pb);
      if(local != null) local.transform(p0);
      worldBounds.include(p0);

      //Translate to the top polygon.
      Point3fExt pt = (baseProjector != null)
                      ? VectorMath.offset(pb, baseProjector.getNormal(), height)
                      : new Point3fExt(pb);

      topPoints.add(pt);

      localBounds.include(pt);
      p0.set(pt);
      if(local != null) local.transform(p0);
      worldBounds.include(p0);
    }

    //compute transform
    Transform[] trn = computeFrames(local, localBounds);
    if(trn != null)
    {
      baseTransform = trn[0];
      localTransform = trn[1];
      inverseLocalTransform = trn[2];
    }

    Matrix4dExt el = getTransformMatrix();

    //compute array of bottom points
    bottomVertices = toViewPoints(bottomPoints, el);

    //compute array of top points
    topVertices = toViewPoints(topPoints, el);

    //generate list of face structures
    int countPts = bottomPoints.size();
    faceRings = new ArrayList<List <Point3fExt>>(countPts);
    faceVertexLists = new ArrayList<List <Point3dExt>>(countPts);
    faceFrames = new ArrayList<Projector>(countPts);
    for(int accumIndex = 0; accumIndex < countPts; ++accumIndex)
    {
      List<Point3fExt> li = getFaceQuad(accumIndex, true);
      faceRings.add(li);

      List <Point3dExt> lim = new ArrayList<Point3dExt>();
      for(Point3fExt p1 : li)
      {
        Point3dExt pi = new Point3dExt(p1);
        if(el != null) el.transform(pi);
        lim.add(pi);
      }
      faceVertexLists.add(lim);

      //Generate a face frame per face
      Normal normal = VectorMath.direction(li.get(2), li.get(1));

      if(normal == null)
      {
        faceFrames.add(null);
      }
      else
      {
        Normal zAxis = baseProjector.getNormal();
        Projector projector = new Projector();
        projector.setOrigin((Tuple3f) VectorMath.midpoint(li.get(0), li.get(2)));
        projector.setAxes(normal, zAxis, false, false);
        faceFrames.add(projector);
      }
    }
    onGeometryRebuilt();
  }

  ////////////////////////////////////////////
  //visualisation

  @Override
  public BranchGroup buildBranchGroup(Context cxt)
  {
    if(cxt == null) return null;

    prepareRender(false);

    Editor overlay = Editor.getInstance();

    TransformMode transformMode = overlay.mode;
    boolean isInAssembly = isHighlighted();
    boolean selectionMode = isMarkedSelected();
    Selection selection = null;
    if(isInAssembly && (overlay == null || overlay.isFirstEnabled() || transformMode == TransformMode.DEFAULT))
      selection = getSelection();

    BranchGroup result = new BranchGroup();
    Prism thisPrism = this;
    List <Point3fExt> outerBase = this.bottomPoints;
    List <Point3fExt> outerTop = this.topPoints;

    int countPoints = outerBase.size();

    String shadingTag = getShadingTag(cxt);

    for(int i = 0; i < countPoints; ++i)
    {
      Point3fExt pbi = outerBase.get(i);
      Point3fExt pti = outerTop.get(i);

      String partName = (selection != null && selection.kind == ElementKind.EDGE
        && selection.index != -1 && i == selection.index) ? strings[35] : "";

      //Draw all slope lines
      Shape3D edge = LineDrawer.createLine(
        pbi.x,
        pbi.y,
        pbi.z,
        pti.x,
        pti.y,
        pti.z,
        getColor(),
        partName,
        isPickable(),
        0.0f,
        true,
        cxt,
        isInAssembly,
        selectionMode,
        shadingTag);

      if(edge != null) result.addChild(edge);

      Point3fExt pb0 = outerBase.get(i);
      Point3fExt pb1 = outerBase.get((i + 1) % countPoints);

      partName = (selection != null && selection.kind == ElementKind.EDGE
        && selection.index != -1 && i + countPoints == selection.index) ? strings[100] : "";

      //Draw all bottom face edges
      Shape3D edgeB = LineDrawer.createLine(
        pb0.x,
        pb0.y,
        pb0.z,
        pb1.x,
        pb1.y,
        pb1.z,
        getColor(),
        partName,
        isPickable(),
        0.0f,
        true,
        cxt,
        isInAssembly,
        selectionMode,
        shadingTag);

      if(edgeB != null) result.addChild(edgeB);

      Point3fExt pt0 = outerTop.get(i);
      Point3fExt pt1 = outerTop.get((i + 1) % countPoints);

      partName = (selection != null && selection.kind == ElementKind.EDGE
        && selection.index != -1 && i + 2 * countPoints == selection.index) ? strings[100] : "";

      //Draw all top face edges
      Shape3D edgeT = LineDrawer.createLine(
        pt0.x,
        pt0.y,
        pt0.z,
        pt1.x,
        pt1.y,
        pt1.z,
        getColor(),
        partName,
        isPickable(),
        0.0f,
        true,
        cxt,
        isInAssembly,
        selectionMode,
        shadingTag);

      if(edgeT != null) result.addChild(edgeT);
    }

    String partName = strings[139];
    List <Integer> externalSelectionIndices = new ArrayList<Integer>();
    List <Integer> internalSelectionIndices = new ArrayList<Integer>();
    int countBase = outerBase.size();

    int selectionFaceIndex = (selection != null && selection.kind == ElementKind.FACE) ? selection.index : -1;
    boolean selectionFaceFound = selectionFaceIndex != -1 && (selectionFaceIndex == 0 || selectionFaceIndex == countBase + 1);

    if(selectionFaceFound)
    {
      //Split the faces into the selected cap and the rest
      for(int i = 0; i < 2 + countBase; ++i)
      {
        if(i != selectionFaceIndex)
          externalSelectionIndices.add(i);
        else
          internalSelectionIndices.add(i);
      }
    } else
    {
      externalSelectionIndices = null;
      internalSelectionIndices = null;
    }
  
    Appearance appearance = Context.createAppearance(partName, 
      isInAssembly, 
      selectionMode, 
      getAlpha(),
      shadingTag,
      null,
      getColor(), 
      cxt, 
      true);
  
    Shape3D mesh = new Shape3D();
    Builder.setGeometries(mesh, buildGeometries(externalSelectionIndices));
    mesh.setCapability(Shape3D.ALLOW_GEOMETRY_READ);
    mesh.setCapability(Shape3D.ALLOW_APPEARANCE_WRITE);
    mesh.setUserData(thisPrism);
    mesh.setPickable(isPickable());
    mesh.setAppearance(appearance);

    result.addChild(mesh);

    if(!CollectionUtil.isEmpty(internalSelectionIndices))
    {
      Appearance app1 = Context.createAppearance(strings[0], 
        isInAssembly, 
        selectionMode, 
        getAlpha(), 
        shadingTag,
        null,
        getColor(), 
        cxt, 
        true);
      Shape3D mesh1 = new Shape3D();
      Builder.setGeometries(mesh1, buildGeometries(internalSelectionIndices));
      mesh1.setCapability(Shape3D.ALLOW_GEOMETRY_READ);
      mesh1.setCapability(Shape3D.ALLOW_APPEARANCE_WRITE);
      mesh1.setUserData(thisPrism);
      mesh1.setPickable(isPickable());
      mesh1.setAppearance(app1);

      result.addChild(mesh1);
    }

    Transform viewFrame = getViewTransform();
    Transform cadBasis = new Transform(viewFrame);
    cadBasis.invert();

    Editor.drawCachedDimensions(result, cxt, isInAssembly, selectionMode, shadingTag, getColor(), cadBasis, getGeometry());
  
    return result;
  }

  @Override
  public Object getShapeDescriptor()
  {
    return buildGeometries(null);
  }

  private List<Geometry> buildGeometries(List <Integer> ringIndices)
  {
    return Builder.buildPrism(getFaceVerticesList(0, true), getInnerRings(true), getHeight(true), ringIndices);
  }
  
  //////////////////////////////////////////
  //ASCII I/O
  
  @Override
  public List <String> toLines()
  {
    List<String> result = super.toLines();
    result.add(strings[128] + this.height);
    return result;
  }

  @Override
  public void loadFromLines
  (
    List<String> lines,
    Locator2       helper
  )
  {
    super.loadFromLines(lines, helper);

    for(String line : lines)
    {
      String[] ar = line.split(strings[108]);
      String key = ar[0];
      String value = (ar.length == 2) ? ar[1] : "";

      if(key.equals(strings[126]))
        height = Float.parseFloat(value.trim());
    }

    resetAppearance();
    rebuildGeometry();
  }
  
  ////////////////////////////////////////////
  //accessors

  @Override
  public String getTypeName()
  {
    return strings[104];
  }

  @Override
  public String getDisplayName()
  {
    return getTypeName();
  }

  @Dynamic
  @Override
  public String getLabel()
  {
    return typeName(getTypeId());
  }
  
  ////////////////////////////////////////////
  //geometry

  @Override
  public double distanceTo(double x, double y, double z)
  {
    if(height == 0.0f) return super.distanceTo(x, y, z);

    if(baseProjector == null) return Double.POSITIVE_INFINITY;
    if(basePolygon == null)   return Double.POSITIVE_INFINITY;
    double xr, yr, zr;

    Transform frame = getInverseFrame();
    double scale0 = 1.0;
    xr = ArrayUtil.transformX(x, y, z, scale0, frame);
    yr = ArrayUtil.transformY(x, y, z, scale0, frame);
    zr = ArrayUtil.transformZ(x, y, z, scale0, frame);

    double hs = Math.abs(height);
    double solidHeight = baseProjector.signedDistance(new Point3dExt(xr, yr, zr));
    double mapDist = basePolygon.distanceTo(xr, yr, zr);
    double heightDist = 0.0;
    if(solidHeight < 0 || solidHeight > hs)
    {
      Point3fExt p = (solidHeight > hs) ? topPoints.get(0) : bottomPoints.get(0);
      Normal h = baseProjector.getNormal();
      heightDist = VectorMath.distanceToPlane
      (
        xr, yr, zr, 
        p.x, p.y, p.z,
        h.x, h.y, h.z
      );
    }

    double distance = Math.sqrt(mapDist * mapDist + 
      heightDist * heightDist);

    return distance * getScale();
  }

  public PrimitiveSink intersectRay
  (
    Point3dExt   source,
    Vector3Ext direction
  )
  {
    List <Pair<Integer, PrimitiveSink>> surfaceList = intersectAll(source, direction, true);
    if(CollectionUtil.isEmpty(surfaceList)) return null;

    double minMod = Double.POSITIVE_INFINITY;
    PrimitiveSink result = null;
    for(Pair<Integer, PrimitiveSink> pair : surfaceList)
    {
      PrimitiveSink si = pair.getValue();
      if(si == null) continue;
      double modSquare = VectorMath.distance(si.getPosition(), source);

      if(modSquare < minMod)
      {
        minMod = modSquare;
        result = si;
      }
    }
    if(result == null) return null;
    result.setMode(getColor() != null ? getColor().getRGB() : 0);
    return result;
  }

  //Returns the intersections with the bottom face (0), the side faces (1..n) and the top face (n + 1).

  private List<Pair<Integer, PrimitiveSink>> intersectAll
  (
    Point3dExt             source,
    Vector3Ext          direction,
    boolean       storeExtremities
  )
  {
    if(!isVisible()) return null;
    if(polygonal && bottomPoints != null && topPoints != null)
    {
      int countPts = bottomPoints.size();

      //Project the data in the solid reference frame
      Transform frame = getInverseFrame();
      double scale0 = 1.0;
      double x, y, z, xd, yd, zd;
      x = ArrayUtil.transformX(source.x, source.y, source.z, scale0, frame);
      y = ArrayUtil.transformY(source.x, source.y, source.z, scale0, frame);
      z = ArrayUtil.transformZ(source.x, source.y, source.z, scale0, frame);
      xd = ArrayUtil.transformX(direction.x, direction.y, direction.z, 0.0, frame);
      yd = ArrayUtil.transformY(direction.x, direction.y, direction.z, 0.0, frame);
      zd = ArrayUtil.transformZ(direction.x, direction.y, direction.z, 0.0, frame);
      Point3dExt origin = new Point3dExt(x, y, z);
      Vector3Ext dir = new Vector3Ext(xd, yd, zd);
      List <Pair <Integer, PrimitiveSink>> surfaceList = new ArrayList<Pair <Integer, PrimitiveSink>>();

      //Find the base intersection, if any.
      PrimitiveSink bottomSurface = basePolygon.intersectRay(origin, dir, false, Double.POSITIVE_INFINITY);
      if(bottomSurface != null)
      {
        Normal normal = bottomSurface.getBounds();
        if(normal != null && VectorMath.dot(direction, normal) > 0.0)
        {
          normal.negate();
          bottomSurface.setIndex(SphereRenderer.encodeDirection(normal.x, normal.y, normal.z, 10));
          bottomSurface.applyTransform(getLocalFrame());
          surfaceList.add(new Pair<>(0, bottomSurface));
        }
      }

      //Side faces
      for(int i = 0; i < countPts; ++i)
      {
        double areaFactor = getFaceArea(i, true);
        Projector quadFrame = getFaceFrame(i);
        if(quadFrame != null)
        {
          PrimitiveSink traced = quadFrame.intersectExtruded(origin, dir, storeExtremities, areaFactor, height);
          if(traced != null)
          {
            traced.applyTransform(getLocalFrame());
            surfaceList.add(new Pair<>(1 + i, traced));
          }
        }
      }

      //Find the top intersection, if any.
      Point3dExt topPoint = VectorMath.offsetPoint(origin, baseProjector.getNormal(), (-height));
      PrimitiveSink topSurface = basePolygon.intersectRay(topPoint, dir, storeExtremities, Double.POSITIVE_INFINITY);
      if(topSurface != null)
      {
        topSurface.setPosition(VectorMath.offsetPoint(topSurface.getPosition(), baseProjector.getNormal(), height));
        topSurface.applyTransform(getLocalFrame());
        surfaceList.add(new Pair<>(countPts + 1, topSurface));
      }
	  
      return surfaceList;
    }

    return null;
  }

  public boolean intersects(BoundingBox2 vol)
  {
    if(height  == 0.0f) return super.intersects(vol);

    if(baseProjector == null) return false;
    if(basePolygon == null)   return false;
    if(worldBounds != null && worldBounds.isValid())
    {
      return worldBounds.intersects(vol);
    } else return false;
  }

  @Override
  public boolean containsPoint
  (
    double x, 
    double y, 
    double z
  )
  {
    if(height  == 0.0f) return super.containsPoint(x, y, z);

    if(baseProjector == null) return false;
    if(basePolygon == null)   return false;
    double xr, yr, zr;

    double hs = Math.abs(height);
    Transform frame = getInverseFrame();
    double scale0 = 1.0;
    xr = ArrayUtil.transformX(x, y, z, scale0, frame);
    yr = ArrayUtil.transformY(x, y, z, scale0, frame);
    zr = ArrayUtil.transformZ(x, y, z, scale0, frame);
    double solidHeight = baseProjector.signedDistance(new Point3dExt(xr, yr, zr));
    if(solidHeight < 0 || solidHeight > hs)
      return false;

    return basePolygon.contains(xr, yr, zr);
  }
  
  /////////////////////////////////////////////
  //specific
  
  public void setAreaValue
  (
    double             value,
    boolean spreadsheetMode
   )
  {
    if(getPointCount() < 3) return;

    Measure heightVal = new Measure<>(LengthUnit.METRE, height);
    Measure areaVal = new Measure<>(LengthUnit.METRE, getArea());
    Measure baseAreaVal = new Measure<>(LengthUnit.METRE, getBaseArea());
    Measure volumeVal = new Measure<>(LengthUnit.METRE, getVolume());

    height = (float) (Math.max(Math.abs(value), Tolerances.MIN_LENGTH)) / getScale();

    firePropertyChanged(ElementProperty.AREA, areaVal);
    firePropertyChanged(ElementProperty.AREAUV, baseAreaVal);
    firePropertyChanged(ElementProperty.VOLUME, volumeVal);

    notifyPropertyChange(ElementProperty.HEIGHT, heightVal, true, spreadsheetMode, spreadsheetMode);
  }
  
  public double getVolume()
  {
    return computeVolume();
  }

  public double computeVolume()
  {
    return getScale() * Math.abs(height) * getBaseArea();
  }

  public double getArea()
  {
    return computeArea();
  }

  @Override
  public double computeArea()
  {
    if(height != 0.0f && bottomPoints != null)
    {
      double base = 2.0 * getBaseArea();

      double hs = getScale() * Math.abs(height);
      int n = bottomPoints.size();
      for(int i = 0; i < n; ++i)
      {
        base += hs * (getScale() * VectorMath.distance(bottomPoints.get(i), bottomPoints.get((i + 1) % n)));
      }
      return base;
    }
	
    return super.computeArea();
  }

  public double getBaseArea()
  {
    return super.computeArea();
  }

  public boolean intersectsRange(SelectionRange range)
  {
    if(height == 0.0f) return super.intersectsRange(range);

    //Check base face
    if(range.containsAny(bottomVertices, true)) return true;
	  
    //Check top face
    if(range.containsAny(topVertices, true)) return true;
	  
    //Check side edges
    for(int i = 0; i < bottomVertices.size(); ++i)
    {
      if(range.crossesSegment(bottomVertices.get(i), topVertices.get(i)))
      {
        return true;
      }
    }
    return false;
  }

  @Override
  public Map<PropertyKey, String> getPropertyLabels()
  {
    Map<PropertyKey, String> map = super.getPropertyLabels();

    map.put(SketchAttribute.NUM_POINTS, LocalizedString.format(strings[95], new Object[0]));
    map.put(ElementProperty.HEIGHT, LocalizedString.format(strings[64], new Object[0]));
    map.put(ElementProperty.AREAUV, LocalizedString.format(strings[92], new Object[0]));
    map.put(ElementProperty.VOLUME, LocalizedString.format(strings[7], new Object[0]));

    return map;
  }

  @Override
  public Map<PropertyKey, String> getPropertyValues()
  {
    Map<PropertyKey, String> map = super.getPropertyValues();
	
    FileExporter2.putFormatted(SketchAttribute.NUM_POINTS, Integer.valueOf(getPointCount()), map);
    FileExporter2.putFormatted(ElementProperty.HEIGHT, Float.valueOf(getHeight(false)), map);
    FileExporter2.putFormatted(ElementProperty.AREAUV, Double.valueOf(getArea()), map);
    FileExporter2.putFormatted(ElementProperty.VOLUME, Double.valueOf(getVolume()), map);

    return map;
  }

  ////////////////////////////////////////////
  //mesh

  public int getOutlineSize()
  {
    return 2 * getPointCount();
  }

  public int getTriangleCount()
  {
    //Triangles on the top and bottom faces plus two per side face
    return 2 * (getPointCount() - 2) + 2 * getPointCount();
  }

  public int getOutlineCount()
  {
    return 2 * getPointCount();
  }

  public int getTriangleTotal()
  {
    return 2 * (getPointCount() - 2) + 2 * getPointCount();
  }

  @Override
  public int getTypeId()
  {
    return Prism.TYPE_ID_PRISM;
  }

  public int toLocalIndex(int globalIndex)
  {
    return globalIndex;
  }

  public int toGlobalIndex(int localIndex)
  {
    return localIndex;
  }
  
  public int getSelectedIndex()
  {
    return getIndex();
  }
  
  public int getTopIndex()
  {
    int size = bottomPoints.size();
    int value = getIndex();

    return (value < size) ? 
      (-1) : 
      value - size;
  }

  public int findClosestVertex
  (
    int        x0,
    int        y0,
    Context cxt, 
    Point3dExt   extendedPoint,
    double                dist
  )
  {
    Matrix4dExt CCS = getTransformMatrix();
    List <Point3dExt> p0 = toViewPoints(bottomPoints, CCS);
    List <Point3dExt> p1 = toViewPoints(topPoints, CCS);

    if(p0 == null || p1 == null) return -1;

    int n0 = p0.size();
    if(n0 == 0) return -1;
    double distsq;
    int index = -1;
    double minSquareDist = Double.POSITIVE_INFINITY;

    Pair pair00 = Picker.pickClosest(x0, y0, p0, null, cxt, dist);
    if(pair00 != null && (Double)pair00.getValue() < minSquareDist)
    {
      minSquareDist = (Double)pair00.getValue();
      index = (Integer)pair00.getKey();
    }

    Pair pair01 = Picker.pickClosest(x0, y0, p1, null, cxt, dist);
    if(pair01 != null && (Double)pair01.getValue() < minSquareDist)
    {
      distsq = (Double)pair01.getValue();
      index = (Integer)pair01.getKey() + n0;
    }
    return index;
  }

  @Override
  public Point3fExt getVertex
  (
    int     index, 
    boolean local
  )
  {
    if(bottomPoints == null || topPoints == null) return null;
    int n = bottomPoints.size();
    if(n == 0) return null;

    Point3fExt result = new Point3fExt();
    if(index < n)
      result.set(bottomPoints.get(index));
    else result.set(topPoints.get(index - n));
	  
    if(!local)
    {
      getWorldTransform().transform(result);
    }
    return result;
  }

  public int removeVertexIfAllowed
  (
    int   x0,
    int   y0,
    Context cxt, 
    Point3dExt use_information,
    double        approx
  )
  {
    return -1;
  }

  public int insertOnFace
  (
    int         x0, 
    int         y0,
    Context cxt, 
    Point3dExt local_information,
    double                  len
  )
  {
    TransformPair hh = new TransformPair(cxt, null, new Point22(x0, y0), getGeometry());
    Point3dExt reduced_side = hh.targetPoint;
    List <Pair<Integer, PrimitiveSink>> surfaceList = intersectAll(reduced_side, hh.targetNode, true);

    if(CollectionUtil.isEmpty(surfaceList)) return -1;
    double mindist = Double.POSITIVE_INFINITY;
    int accumIndex = -1;

    for(Pair<Integer, PrimitiveSink> pair : surfaceList)
    {
      int i = pair.getKey();

      //Only the bounding caps are considered
      if(i != 0 && i != getPointCount() + 1) continue;

      PrimitiveSink si = pair.getValue();
      if(si == null) continue;
      double uv = VectorMath.distanceBetween(reduced_side, si.getPosition());
      if(uv < mindist)
      {
        mindist = uv;
        accumIndex = i;
      }
    }

    return accumIndex;
  }

  public boolean dragVertex
  (
    Editor profileTracker,
    Context                    context,
    KeyAction         selection,
    int                         x0, 
    int                         y0,
    Point3dExt            reference,
    boolean               touchscreen,
    Entity               faceCursor
  )
  {
    IndexedList savePoints = copyVertexTable(false);
    Selection globalSelection = getSelection();
    if(globalSelection == null)  return false;
    if(globalSelection.kind != ElementKind.VERTEX) return false;
    if(globalSelection.role != PickLayer.SCENE) return false;
    if(globalSelection.index == -1) return false;	

    int partIndex = globalSelection.index;
    TransformMode mode = profileTracker.mode;
    MeasureTool.getInstance().start(mode, null, this, profileTracker.label);
    ToolContext config = MeasureTool.getInstance().getContext();

    TransformPair hh = new TransformPair(context, new Point22(x0, y0), new Point22(selection.x, selection.y), getGeometry());
    boolean success = adjustFace(partIndex, config, hh.targetPoint, hh.targetNode, hh.sourceNode);

    if(success)
    {
      commitVertexEdit(savePoints);
    }

    return success;
  }

  protected void commitVertexEdit(IndexedList<Point3fExt> definition)
  {
    super.commitVertexEdit(definition);
    firePropertyChanged(ElementProperty.AREA, null);
    firePropertyChanged(ElementProperty.AREAUV, null);
    firePropertyChanged(ElementProperty.VOLUME, null);
  }

  public boolean handleFacePress
  (
    Editor profileTracker,
    Context context,
    KeyAction app,
    int x0,
    int y0,
    Point3dExt reference, 
    boolean touchscreen,
    Entity faceCursor
  )
  {
    IndexedList savePoints = copyVertexTable(false);

    Selection globalSelection = getSelection();
    if(globalSelection == null) return false;
    if(globalSelection.kind != ElementKind.FACE) return false;
    if(globalSelection.role != PickLayer.SCENE) return false;
    if(globalSelection.index == -1) return false;

    int faceId = globalSelection.index;
    if(faceId == -1) return false;

    if(faceId != 0 && faceId != getPointCount() + 1) return false;

    TransformMode mode = profileTracker.mode;
    MeasureTool.getInstance().start(mode, null, this, profileTracker.label);
    ConfigMap config = MeasureTool.getInstance().getLegacyConfig();

    TransformPair hh = new TransformPair(context, new Point22(x0, y0), new Point22(app.x, app.y), getGeometry());
    boolean success = insertOnFaceMoved(faceId, config, hh.targetPoint, hh.targetNode, hh.sourceNode);

    if(success)
    {
      commitVertexEdit(savePoints);
    }

    return success;
  }

  private boolean adjustFace(int faceIndex, ToolContext config, Point3dExt projectedPi1, Vector3Ext projectedVio1, Vector3Ext projectedVi1)
  {
    if(faceIndex == -1 || config == null || bottomPoints == null) return false;
    int ptIndex = faceIndex % bottomPoints.size();

    return moveVertexAt(ptIndex, 
      config, 
      projectedPi1, 
      projectedVio1, 
      projectedVi1);
  }

  public void removeVertex
  (
    Editor profileTracker,
    int          globalIndex, 
    boolean    adjustToolfield
   )
  {
    if(!rectangular && !locked && bottomPoints != null)
    {
      int n = bottomPoints.size();
      if(n <= 3) return;
      IndexedList savePoints = copyVertexTable(false);
      int index = globalIndex % n;
      List<Point3fExt> punchedList = new ArrayList<Point3fExt>();
      punchedList.addAll(bottomPoints);
      punchedList.remove(index);

      this.buildFromOutline(punchedList, this.getInnerRings(true), null, height, true);

      notifyPropertyChange(SketchAttribute.VERTEX_TABLE, savePoints, true, false, false);
    }
  }

  public void removeBaseVertex
  (
    Editor    profileTracker,
    int globalIndex, 
    boolean hghList
   )
  {
    if(!rectangular && !locked && bottomPoints != null)
    {
      int n = bottomPoints.size();
      if(n <= 3) return;
      if(globalIndex < n)
      {
        removeVertex(profileTracker, globalIndex, hghList);
      }
    }
  }

  private boolean moveVertexAt
  (
    int              globalIndex,
    ToolContext            config,
    Point3dExt projectedPi1,
    Vector3Ext projectedVio1,
    Vector3Ext projectedVi1
   )
  {
    boolean result = false;
    if(globalIndex == -1 || config == null || projectedVi1 == null
        || projectedVio1 == null || projectedPi1 == null)
      return false;

    List<Point3fExt> punchedList = 
          (List<Point3fExt>) config.getValue(strings[148]);
    if(punchedList == null) return false;
    int n = punchedList.size();

    if(!polygonal || punchedList.size() < 3) return false;

    Vector3Ext justfication = 
          (Vector3Ext) config.getValue(strings[73]);
    if(justfication == null) return false;
    Normal Z = new Normal(justfication);

    Transform ucs = (Transform) config.getValue(strings[84]);
    if(ucs == null) return false;

    //Point on the editing plane observed from the CCS view
    Transform frame = (Transform) config.getValue(strings[23]);
    if(frame == null) return false;

    Point3fExt pi1 = new Point3fExt(projectedPi1);
    frame.transform(pi1);

    //Transforms all directions according to the CCS orientation
    Normal viewDirectionI0 = new Normal(projectedVio1);
    frame.transform(viewDirectionI0);
    Normal viewDirectionOI = new Normal(projectedVi1);
    frame.transform(viewDirectionOI);

    if(globalIndex < n)
    {
      Point3fExt qi = punchedList.get(globalIndex);
      Normal N = new Normal(Z);
      double sig = Math.abs(VectorMath.dot(viewDirectionOI, N));
      Point3dExt q0;
      if(sig > 0.99)
        q0 = VectorMath.intersectPlane(qi, N, pi1, viewDirectionOI);
      else q0 = VectorMath.nearestPoint(pi1, viewDirectionOI, qi, N, false);
      Point3dExt q2 = VectorMath.intersectPlaneFrom(q0, N, pi1, viewDirectionI0);

      if(q0 == null || q2 == null) return false;

      ConfigMap changeSet = 
            VertexTable.computeMoves(punchedList, globalIndex, new Point3dExt(q2), rectangular, polygonal, N, null);
      if(changeSet == null) return result;

      List<Point3fExt> greaterList = new ArrayList<Point3fExt>();
      greaterList.addAll(punchedList);
      for(Object item : changeSet.entries())
      {
        Map.Entry pair = (Map.Entry) item;
        int index = (Integer)pair.getKey();
        Point3fExt px = (Point3fExt)pair.getValue();
        if(px != null && index != -1)
          greaterList.set(index, px);
      }
      Vector3Ext j0 = PathGeometry.computeNormal(punchedList);
      Vector3Ext j1 = PathGeometry.computeNormal(greaterList);
      //Apply only if the outline keeps its orientation
      if(j0 != null && j1 != null && VectorMath.dot(j0, j1) > 0.0)
      {
        Point3fExt pw = new Point3fExt(q2);
        ucs.transform(pw);
        vertexTable.moveVertex
        (
           globalIndex, 
           new Point3dExt(pw), 
           getWorldTransform(), getInverseWorldTransform(), locked, rectangular, polygonal, baseProjector
        );
        result = true;
      }
      return result;
    }

    //Edge index: move both edge vertices along the edge normal
    int i2 = globalIndex % n;
    int i3 = (i2 + 1) % n;
    Point3fExt pw0 = punchedList.get(i2);
    Point3fExt pw1 = punchedList.get(i3);
    Normal edgeNormal = VectorMath.cross(Z, VectorMath.direction(pw0, pw1));
    Point3dExt q0 = VectorMath.intersectPlane(pw0, edgeNormal, pi1, viewDirectionOI);
    double offset = VectorMath.dot(VectorMath.subtract(q0, VectorMath.nearestPointTo(pi1, viewDirectionI0, q0, edgeNormal, false)), edgeNormal);

    vertexTable.setVertexAttribute(i2, strings[93], null, null, null);
    Point3fExt moved0 = VectorMath.offset(pw0, edgeNormal, offset);
    vertexTable.setVertexAttribute(i2, strings[79], moved0, null, null);
    vertexTable.setVertexAttribute(i3, strings[96], null, null, null);
    Point3fExt moved1 = VectorMath.offset(pw1, edgeNormal, offset);
    vertexTable.setVertexAttribute(i3, strings[91], moved1, null, null);
    invalidate();
    return true;
  }
  
  private boolean insertOnFaceMoved
  (
    int                      globalIndex,
    ConfigMap             config,
    Point3dExt apex_world,
    Vector3Ext v_mark_world,
    Vector3Ext v_mark_proj
  )
  {
    boolean result = false;
    if(globalIndex == -1 || config == null) return false;

    List<Point3fExt> sketch = (List<Point3fExt>) config.get(strings[19]);
    if(sketch == null || !polygonal || sketch.size() < 3) return false;
     
    Vector3Ext justfication = (Vector3Ext) config.get(strings[110]);
    if(justfication == null) return false;
    Normal Z = new Normal(justfication);
     
    double hcoff = config.getDouble(strings[49], 0.0);
     
    if((Transform) config.get(strings[27]) == null) return false;
     
    Transform o = (Transform) config.get(strings[28]);
    if(o == null) return false;
     
    //Point on the editing plane observed from the CCS view
    Point3fExt ccsv_pi1 = new Point3fExt(apex_world);
    o.transform(ccsv_pi1);
     
    //Transforms all directions according to the CCS orientation
    Normal ccsv_vi1 = new Normal(v_mark_world);
    o.transform(ccsv_vi1);
    Normal ccsv_vio1 = new Normal(v_mark_proj);
    o.transform(ccsv_vio1);
     
    int n = sketch.size();
    Normal faceNormal;
    Point3fExt firstPoint;
     
    if(globalIndex == 0)
    {
      faceNormal = Z; 
      firstPoint = sketch.get(0);
    }else if(globalIndex == n + 1)
    {
      faceNormal = Z;
      firstPoint = VectorMath.offset(sketch.get(0), Z, hcoff);
    }else
    {
      List <Point3fExt> points = getFaceVerticesList(globalIndex, true);
      Vector3Ext face_normal = PathGeometry.computeNormal(points);
      if(face_normal == null) return false;
         
      faceNormal = new Normal(face_normal);
      faceNormal.normalize();
      firstPoint = points.get(0);
    }  
     
    Point3dExt q0 = VectorMath.intersectPlane(firstPoint, faceNormal, ccsv_pi1, ccsv_vio1);
    Point3dExt q2 = VectorMath.nearestPointTo(ccsv_pi1, ccsv_vi1, q0, faceNormal, false);
    if(q0 == null || q2 == null) return false;
    double csheight = VectorMath.dot(VectorMath.subtract(q0, q2), faceNormal);
     
    if(globalIndex == 0)
    {
      //Need to prevent from overshooting
      double csHeight2 = hcoff - csheight;
      if(csHeight2 < Tolerances.MIN_LENGTH)
      {
        csHeight2 = Tolerances.MIN_LENGTH; 
        csheight = hcoff - csHeight2;
      }

      List<Point3fExt> greaterList = new ArrayList<Point3fExt>();
      for(int i = 0; i < n; ++i)
      {
        greaterList.add(VectorMath.offset(sketch.get(i), Z, csheight));
      }
           
      buildFromOutline(greaterList, getInnerRings(true), null, csHeight2, true);
      return true;
    }
       
    if(globalIndex == n + 1)
    {
      double csHeight2 = hcoff + csheight;
      if(csHeight2 < Tolerances.MIN_LENGTH) csHeight2 = Tolerances.MIN_LENGTH;
      buildFromOutline(sketch, getInnerRings(true), null, csHeight2, true);
      return true;
    }
       
    int i0 = globalIndex - 1;
    List <Integer> reverseIndices = reverseIndices(n);

    int index0 = reverseIndices.get(i0);
    int index1 = reverseIndices.get((i0 + 1) % n);
      
    Point3fExt pw0 = sketch.get(index0);
    Point3fExt pw1 = sketch.get(index1);
            
    Point3fExt p1 = VectorMath.offset(pw0, faceNormal, csheight);
    Point3fExt p2 = VectorMath.offset(pw1, faceNormal, csheight);
         
    List <Point3fExt> changeSet = new ArrayList<Point3fExt>();
    changeSet.addAll(sketch);
    changeSet.set(index0, p1);
    changeSet.set(index1, p2);

    Vector3Ext o_planeNormal1 = PathGeometry.computeNormal(sketch);
    Vector3Ext co_planeNormal1 = PathGeometry.computeNormal(changeSet);
    if(o_planeNormal1 != null && co_planeNormal1 != null && VectorMath.dot(o_planeNormal1, co_planeNormal1) > 0.0)
    {
      vertexTable.setVertexAttribute(index0, strings[96], null, null, null);
      vertexTable.setVertexAttribute(index0, strings[91], p1, null, null);
            
      vertexTable.setVertexAttribute(index1, strings[96], null, null, null);
      vertexTable.setVertexAttribute(index1, strings[91], p2, null, null);
      invalidate();
      result = true;
    }
    return result;
  }

  @Override
  public ConfigMap getConfig()
  {
    ConfigMap config = super.getConfig();
 
    List <Point3fExt> lowerPolygon = bottomPoints;
    List <Point3fExt> upperPolygon = topPoints;

    if(CollectionUtil.isEmpty(lowerPolygon) || CollectionUtil.isEmpty(upperPolygon)) return config;
    
    Vector3Ext j = new Vector3Ext(baseProjector.getNormal());
    
    int n = lowerPolygon.size();
    
    List<Point3fExt> points = new ArrayList<Point3fExt>();
    List<Point3fExt> points1 = new ArrayList<Point3fExt>();
    for(int i = 0; i < n; ++i)
    {
      points.add(new Point3fExt((Tuple3f) lowerPolygon.get(i)));
      points1.add(new Point3fExt((Tuple3f) upperPolygon.get(i)));
    }
    
    config.put(strings[19], points);
    config.put(strings[137], points1);
    config.put(strings[110], j);
    config.put(strings[15], Float.valueOf(Math.abs(height)));
    
    return finishConfig(config);
  }

  public Point3fExt[] getEdgeVertices
  (
    int       edgeIndex, 
    boolean local
  )
  {
    if(edgeIndex == -1) return null;
    if(bottomPoints == null || topPoints == null) return null;
    
    int n = bottomPoints.size();
    if(n == 0) return null;
    
    Point3fExt [] loop = new Point3fExt[2];
    loop[0] = new Point3fExt();
    loop[1] = new Point3fExt();
    
    if(edgeIndex < n)
    {
      //Slope edge
      loop[0].set(bottomPoints.get(edgeIndex));
      loop[1].set(topPoints.get(edgeIndex));
    }
    else if(edgeIndex < 2 * n)
    {
      //Bottom edge
      loop[0].set(bottomPoints.get(edgeIndex - n));
      loop[1].set(bottomPoints.get((edgeIndex - n + 1) % n));
    }else
    {
      //Top edge
      loop[0].set(topPoints.get(edgeIndex - 2 * n));
      loop[1].set(topPoints.get((edgeIndex - 2 * n + 1) % n));
    }

    if(!local)
    {
      Transform F = getWorldTransform();
      F.transform(loop[0]);
      F.transform(loop[1]);
    }
    
    return loop;
  }

  public List<Point3fExt> getFaceVerticesList
  (
    int       faceIndex, 
    boolean local
  )
  {
    if(!polygonal) return null;
    if(bottomPoints == null || bottomPoints.size() < 3) return null;
    if(topPoints == null || topPoints.size() < 3) return null;
    
    int n = bottomPoints.size();
    if(faceIndex < 0 || faceIndex > (n + 1)) return null;
	  
    Transform transfo = getLocalFrame();	  
    if(faceIndex != 0 && faceIndex != (n + 1))
      return getFaceQuad(faceIndex - 1, local);

    List <Point3fExt> list = (faceIndex == 0) ? bottomPoints : topPoints;
    List <Point3fExt> result = new ArrayList<Point3fExt>();

    for(Point3fExt p1 : list)
    {
      Point3fExt p0 = new Point3fExt(p1);
      if(!local)
        transfo.transform(p0);
      result.add(p0);
    }
    return result;
  }
  
  @Override
  public void paint(Context cxt, Graphics2D g2)
  {
    if(CollectionUtil.isEmpty(bottomPoints) || CollectionUtil.isEmpty(topPoints))
    {
      super.paint(cxt, g2);
      return;
    }

    SelectionManager ssm = SelectionManager.getInstance();
    boolean   isSolid = isSelected();
    Color shaded = Palette.resolveSelectedColor(SelectionState.SELECTED_VERTEX, "", getColor(), null);
    
    Color cxs = Color.DARK_GRAY;
    Color cxf = Color.WHITE;
    if(isSolid)
    { 
      cxf = getColor();
      cxs = shaded;
    }
    
    int selectedIndex = getIndex();
    int n = bottomPoints.size();
    
    final int ON_FIXED_POINT = 6;

    Editor overlay = Editor.getInstance();
    if(isEditing() && getPointCount() > 1)
    {
      if(!overlay.drawExtension)
      {
        for(int i = 0; i < n; ++i)
        {
          Point3dExt p0i = bottomVertices.get(i);
          if(i != selectedIndex)
            GeometryUtil.drawMarker(p0i, ON_FIXED_POINT, cxt, g2, cxf, cxs, true, true, Palette.NORMAL_COMPOSITE);
          else
            GeometryUtil.drawMarker(p0i, 12, cxt, g2, cxf, cxs, true, true, Palette.HIGHLIGHT_COMPOSITE);
        }

        for(int i = 0; i < n; ++i)
        {
          Point3dExt p1i = topVertices.get(i);
          if(i + n != selectedIndex)
            GeometryUtil.drawMarker(p1i, ON_FIXED_POINT, cxt, g2, cxf, cxs, true, true, Palette.NORMAL_COMPOSITE);
          else
            GeometryUtil.drawMarker(p1i, 12, cxt, g2, cxf, cxs, true, true, Palette.HIGHLIGHT_COMPOSITE);
        }
      }

      if(rectangular)
      {
        if(n == 4)
        {
          //Highlight the edges around the bottom vertex nearest to the cursor
          Point3dExt pi = cxt.getCursorPoint(null);
          int i2 = -1;
          double minSquareDist = Double.POSITIVE_INFINITY;
          for(int i = 0; i < n; ++i)
          {
            double diff = VectorMath.distanceBetween(pi, bottomVertices.get(i));
            if(diff < minSquareDist)
            {
              minSquareDist = diff;
              i2 = i;
            }
          }

          Point3dExt p1 = bottomVertices.get(i2);
          GeometryUtil.drawLine(p1, bottomVertices.get((i2 + 1) % n), 0.01, Color.white, cxt, g2);
          GeometryUtil.drawLine(p1, bottomVertices.get((i2 + 3) % n), 0.01, Color.white, cxt, g2);

          int bestSlope = -1;
          minSquareDist = Double.POSITIVE_INFINITY;
          for(int i = 0; i < n; ++i)
          {
            double diff = VectorMath.distanceBetween(pi, topVertices.get(i));
            if(diff < minSquareDist)
            {
              minSquareDist = diff;
              bestSlope = i;
            }
          }
          if(bestSlope != -1)
            GeometryUtil.drawLine(bottomVertices.get(bestSlope), topVertices.get(bestSlope), 0.01, Color.cyan, cxt, g2);
        }
      }
      else
      {
        for(int i = 0; i < n - 1; ++i)
        {
          GeometryUtil.drawLine(bottomVertices.get(i), bottomVertices.get((i + 1) % n), 0.01, Color.white, cxt, g2);
        }
        if(closed)
          GeometryUtil.drawLine(bottomVertices.get(n - 1), bottomVertices.get(0), 0.01, Color.white, cxt, g2);
      }

      if(getIndex() != -1)
      {
        GeometryUtil.drawLine(getVertexPoint(getIndex()), null, ssm.getMarkerSize(),
          Palette.resolveSelectedColor(SelectionState.SELECTED, "", getColor(), null), cxt, g2);
      }
    }
    super.paint(cxt, g2);
  }
  
  ////////////////////////////////////////////
  //snapping
	
  public int getSnapMode()
  {
    if(!polygonal) return -1;
    if(!rectangular) return 11;
    return 2;
  }
	
  public Transform getFrame()
  {
    if(!polygonal) return null;
    if(!rectangular)
    {
      return getWorldTransform();
    }
    Projector face = new Projector();

    Point3dExt floorPoint = getBounds().getCenter();
    if(floorPoint == null) return null;
    face.copyFrom(baseProjector);
    face.setOriginPoint((Tuple3d) floorPoint);
    return new Transform(face.getMatrix());
  }
		
  public List<String> describeMeasurements()
  {
    if(!polygonal) return null;
    
    List<String> measurements = new ArrayList<String>();
    
    if(rectangular)
    {
      double width = getWidth(false) * 1000.0F;
      double depth = getDepth(false) * 1000.0F;
      double height = getHeight(false) * 1000.0F;

      String formatted = strings[14]
        + String.format(Locale.US, strings[34], Double.valueOf(width))
        + strings[113]
        + String.format(Locale.US, strings[42], Double.valueOf(depth))
        + strings[43]
        + String.format(Locale.US, strings[42], Double.valueOf(height));
      measurements.add(formatted);
      return measurements;
    }
    
    Source ray = getMeasureSource(false);
    if(ray != null)
    {
      measurements = ray.describeMeasurements();
    }
	  
    return measurements;
  }
  
  ////////////////////////////////////////////
  //files
  
  @Override
  public void write(@NonNull ExportSettings writer) throws java.io.IOException
  {
    super.write(writer);
    try
    {
      writer.getOutput().writeBoolean(true);
      writer.getOutput().writeFloat(height);
    }catch(Exception error){
      Log.LOG.error(Log.format(error));
    }
  }

  @Override
  public boolean read
  (
    DataInputStream reader,
    String        version, 
    String     longRevision
  )
  {
    super.read(reader, version, longRevision);
    try
    {
      height = 0.0f;

      boolean hasHeader = reader.readBoolean();
      if(hasHeader)
        height = reader.readFloat();
      
      resetAppearance();
      rebuildGeometry();
      return true;
    }catch(Exception error){
      Log.LOG.debug(Log.format(error));
      return false;
    }
  }
  
  //////////////////////////////////////////////
  //mesh building
  
  @Override
  public Mesh buildMesh
  (
    boolean sampleValues,
    boolean  invertNormal,
    double     smallestFacet,
    int         buildHandles, 
    double          facetSize,
    boolean         facetMax,
    boolean findTextureCoords
  )
  {
    List <Point3fExt> base = bottomPoints;
    List <Point3fExt> top = topPoints;

    if(base == null || base.size() < 3) return null;
    if(top  == null || top.size()  < 3) return null;
    if(baseProjector == null) return null;
	  
    String materialName = (getParent() != null) ? getParent().getName() : "";

    List materials = MaterialRegistry.getMaterials();
    
    int n = base.size();
    
    Mesh mesh = new Mesh(null);
    mesh.vertices = new Point3dExt[2 * n];
    int faceIndex = 0;
    
    if(sampleValues)
      mesh.texCoords = new TexCoord2f[2 * n + n * 4];
    
    Transform localCCS = getLocalFrame();
    mesh.setMatrix(new Matrix4dExt(localCCS));
    
    for(int i = 0; i < n; ++i)
    {
      mesh.vertices[i] = new Point3dExt((Tuple3f) base.get(i));
      mesh.vertices[n + i] = new Point3dExt((Tuple3f) top.get(i));
    }

    for(int i = 0; i < n; ++i)
    {
      List <Point3fExt> vertices = new ArrayList<Point3fExt>();
      vertices.add(base.get(i));
      vertices.add(base.get((i + 1) % n));
      vertices.add(top.get((i + 1) % n));
      vertices.add(top.get(i));
    }
    
    //Add the side faces
    mesh.shapes = new ArrayList<>();
    FaceGroup shape = new FaceGroup("");
    mesh.shapes.add(shape);

    for(int i = n - 1; i >= 0; --i)
    {
      IndexedShape ring = new IndexedShape();
      shape.add(ring);

      ring.addVertexIndex(i);
      ring.addVertexIndex((i + 1) % n);
      ring.addVertexIndex(n + (i + 1) % n);
      ring.addVertexIndex(n + i);
    }
    
    //add the top face
    IndexedShape ring = new IndexedShape();
    shape.add(ring);
    for(int i = 0; i < n; ++i)
    {
      ring.addVertexIndex(n + i);
    }
    
    //add the bottom face
    ring = new IndexedShape();
    shape.add(ring);
    for(int i = 0; i < n; ++i)
    {
      ring.addVertexIndex(n - 1 - i);
    }

    if(invertNormal)
    {
      for(Object item : shape.faces)
      {
        IndexedShape si = (IndexedShape) item;
        String suffix = strings[116] + String.valueOf(Log.nextId());
        faceIndex = mesh.addFace(si, 
                getGeometry(), 
                materialName,
                suffix, 
                faceIndex, 
                materials,
                invertNormal,
                smallestFacet,
                facetSize,
                buildHandles,
                false,
                null);
      }
    }

    mesh.finish();
    
    return mesh;
  }

  ////////////////////////////////////////////
  //
  
  public boolean isSolid()
  {
    return true;
  }
  
  public boolean isTextured()
  {
    return true;
  }
  
  public boolean isClosedShape()
  {
    return true;
  }
	  
  ////////////////////////////////////////////
  //Serialisation in compact forms
  
  public int getDataSize()
  {
    List <Point3fExt> points = bottomPoints;
    if(CollectionUtil.isEmpty(points)) return 0;
    int n = points.size();
    
    //Add the bottom and upper sizes
    int result = 17 + 7 * n;
    result = 2 * result;
    
    //Add the quad faces
    result += n * 45;
    
    return result + 1;
  }

  @Override
  public boolean writeGpuData(ByteBuffer bb_out)
  {
    List <Point3fExt> points = bottomPoints;
    int n = points.size();

    PolygonModel kq = new PolygonModel(points, false);
    if(!kq.isValid()) return false;

    bb_out.putFloat(Math.abs(height));
    
    PolygonModel.writePoints(bb_out, points);
    PolygonModel.writePoints(bb_out, topPoints);
    
    for(int i = 0; i < n; ++i)
    {
      PolygonModel.writePoints(bb_out, getFaceQuad(i, true));
    }
    
    return true;
  }

  /////////////////////////////////////////////
  //user docs

  public static String getDocumentation()
  {
    List <String> txtlines = new ArrayList<String>();
    txtlines.addAll(getHelpLines());
    
    txtlines.add(strings[44]);
    txtlines.add("");
    txtlines.add(strings[133]);
    txtlines.add(strings[66]);
    txtlines.add(strings[80]);
    txtlines.add(strings[78]);
    txtlines.add(strings[38]);
    txtlines.add(strings[39]);
    txtlines.add(strings[124]);
    txtlines.add(strings[47]);
    txtlines.add("");
    txtlines.add("");
    txtlines.add("");
    
    return String.join("\n", txtlines);
  }
  
  public static List<String> getHelpLines()
  {
    List<String> result = new ArrayList<String>();
    result.add(strings[8]);
    result.add("");
    result.add(strings[125]);
    result.add(strings[58]);
    result.add(strings[147]);
    result.add(strings[69]);
    result.add(strings[29]);
    result.add(strings[74]);
    result.add(strings[31]);
    result.add(strings[115]);
    result.add(strings[89]);
    result.add(strings[86]);
    result.add(strings[3]);
    result.add(strings[75]);
    result.add(strings[135]);
    result.add(strings[107]);
    result.add(strings[59]);
    result.add(strings[99]);
    result.add(strings[112]);
    result.add(strings[103]);
    result.add(strings[51]);
    result.add(strings[90]);
    result.add(strings[56]);
    result.add(strings[65]);
    result.add(strings[72]);
    result.add(strings[122]);
    result.add(strings[6]);
    result.add(strings[77]);
    result.add(strings[80]);
    result.add(strings[121]);
    result.add(strings[140]);
    result.add(strings[1]);
    result.add(strings[141]);
    result.add(strings[30]);
    result.add(strings[114]);
    result.add(strings[117]);
    result.add(strings[60]);
    result.add(strings[70]);
    result.add(strings[18]);
    result.add(strings[88]);
    result.add(strings[13]);
    result.add(strings[142]);
    result.add(strings[46]);
    result.add(strings[119]);
    result.add(strings[98]);
    result.add(strings[10]);
    result.add(strings[123]);
    result.add(strings[83]);
    result.add(strings[143]);
    result.add(strings[136]);
    result.add(strings[144]);
    result.add(strings[36]);
    result.add(strings[24]);
    result.add(strings[4]);
    result.add(strings[85]);
    result.add(strings[67]);
    result.add(strings[134]);
    result.add(strings[87]);
    result.add(strings[52]);
    result.add(strings[63]);
    result.add(strings[53]);
    result.add(strings[145]);
    result.add(strings[41]);
    result.add(strings[61]);
    result.add(strings[102]);
    result.add(strings[11]);
    result.add(strings[111]);
    result.add(strings[131]);
    result.add(strings[102]);
    result.add(strings[101]);
    result.add("");
    
    return result;
  }
  
  public static List<String> getExtraHelpLines()
  {
    List <String> result = new ArrayList <String>();
    result.add(strings[81]);
    result.add("");
    result.add(strings[97]);
    result.add(strings[146]);
    result.add(strings[76]);
    result.add(strings[120]);
    result.add(strings[118]);
    result.add(strings[22]);
    result.add(strings[5]);
    result.add(strings[149]);
    result.add(strings[109]);
    result.add(strings[20]);
    result.add(strings[40]);
    result.add(strings[9]);
    result.add(strings[54]);
    result.add(strings[12]);
    result.add(strings[21]);
    result.add(strings[105]);
    result.add(strings[94]);
    result.add(strings[111]);
    result.add(strings[57]);
    result.add(strings[32]);
    result.add(strings[25]);
    result.add(strings[61]);
    result.add(strings[102]);
    result.add(strings[17]);
    result.add(strings[50]);
    result.add(strings[127]);
    result.add(strings[111]);
    result.add(strings[55]);
    result.add(strings[82]);
    result.add(strings[32]);
    result.add(strings[130]);
    result.add(strings[37]);
    result.add(strings[48]);
    result.add(strings[33]);
    result.add(strings[61]);
    result.add(strings[68]);
    result.add(strings[45]);
    result.add(strings[102]);
    result.add(strings[62]);
    result.add("");
    
    return result;
  }

  /////////////////////////////////////////////
  //Component wrapping

  public List<Point22> getFootprintPoints()
  {
    List<Point22> transPoints = new ArrayList<Point22>();
    
    Transform frame = getWorldTransform();
    
    for(Point3fExt pw0 : bottomPoints)
    {
      Point3fExt pi = new Point3fExt(pw0);
      frame.transform(pi);
      transPoints.add(new Point22(pi.x, pi.z));
    }
    
    for(Point3fExt pw0 : topPoints)
    {
      Point3fExt pi = new Point3fExt(pw0);
      frame.transform(pi);
      transPoints.add(new Point22(pi.x, pi.z));
    }
    
    return Footprints.hull(transPoints);
  }
  
  @Override
  public Transform getLocalTransform()
  {
    return localTransform;
  }
  
  @Override
  public void setTransform(Transform transform)
  {
    localTransform.set(transform);
    inverseLocalTransform.set(localTransform);
    inverseLocalTransform.invert();
    
    Transform composite = new Transform(localTransform);
    composite.mul(baseTransform);
    
    super.setTransform(composite);
  }
  
  public boolean isScalable()
  {
    return false;
  }

  static 
  {
    String[] decoded = new String[150];
    int count = 0;
    String packed = "";
    int packedLength = "".length();
    char partLength = '\u000b';
    int offset = -1;
    int key = 79;
    boolean lastBlock = false;
    while(true)
    {
      offset++;
      char[] c = packed.substring(offset, offset + partLength).toCharArray();
      int index = 0;
      do
      {
        int mask;
        switch(index % 7)
        {
          case 0: mask = 118; break;
          case 1: mask = 73; break;
          case 2: mask = 78; break;
          case 3: mask = 119; break;
          case 4: mask = 116; break;
          case 5: mask = 17; break;
          default: mask = 120; break;
        }
        c[index] = (char)(c[index] ^ (key ^ mask));
        index++;
      }
      while(index < c.length);
      decoded[count++] = new String(c).intern();

      offset += partLength;
      if(offset < packedLength)
      {
        partLength = packed.charAt(offset);
        continue;
      }
      if(lastBlock) break;

      //Switch to the second packed block
      packed = "";
      packedLength = "".length();
      partLength = '\u000f';
      offset = -1;
      key = 107;
      lastBlock = true;
    }
    strings = decoded;
  }
}
