package unnamed;

import geometry.Matrix4dExt;
import geometry.Point3dExt;
import geometry.Point3fExt;
import geometry.Transform;
import geometry.Tuple;
import geometry.Tuple3;
import geometry.Vector3dExt;

import java.awt.Color;
import java.awt.Graphics2D;
import java.util.List;

import org.jogamp.java3d.Group;
import org.jogamp.java3d.Shape3D;

/**
 * OrientedBoxOutline
 * Outline of a box spanned by two opposite corners along a local frame.
 */
public class OrientedBoxOutline{

    public Point3dExt startPoint;
    public Point3dExt endPoint;
    public Point3dExt sideC;
    public Point3dExt sideD;
    public Point3dExt sideE;
    public Point3dExt sideF;
    public Point3dExt sideG;
    public Point3dExt sideH;
    
    public boolean ready = false;
    public Material2 frame;
    private static final String[] keys;
   
   public OrientedBoxOutline(AbstractPolygon cell) {
        if (cell.getConfig() == null ||
    cell.getVertexCount() != 2) {
        return;
        }

     frame = Registry2.materialFor(cell.getConfig());
     Vector3dExt x= new Vector3dExt(frame.getAxisX());
     Vector3dExt y = new Vector3dExt(frame.getAxisY());
     Vector3dExt  z = new Vector3dExt(frame.getAxisZ());
     Matrix4dExt mat4d = new Matrix4dExt(cell.getMatrix());
     
     mat4d.transform(x);
     mat4d.transform(y);
     mat4d.transform(z);
    
    List vertices = cell.editTable.getPoints(keys[4], ((Transform) null));
    Point3fExt point1 = (Point3fExt) vertices.get(0);
    Point3fExt point2 = (Point3fExt) vertices.get(1);
    // order the two corners along the frame's y axis
    if (Geometry2.project(point1, y) < Geometry2.project(point2, y)) {
        point1 = (Point3fExt) vertices.get(1);
        point2 = (Point3fExt) vertices.get(0);
    }
    
    startPoint = new Point3dExt(point1);
    endPoint = new Point3dExt(point2);
   
    Vector3dExt z1 = Geometry2.subtract( startPoint, endPoint);
    double length1 = Geometry2.dot((Tuple)z1, (Tuple)x);
    double length2 = Geometry2.dot((Tuple)z1, (Tuple)y);  
    double length3 = Geometry2.dot((Tuple)z1, (Tuple)z);
 
    sideC = Geometry2.offset( startPoint, x, length1);
     
    sideD =  Geometry2.offset( startPoint,  y, length2);
     
    sideE =  Geometry2.offset( startPoint,  z, length3);
     
    sideF =  Geometry2.offset( endPoint,  x, -length1);
     
    sideG =  Geometry2.offset( endPoint,  y, -length2);
     
    sideH =  Geometry2.offset( endPoint,  z, -length3); 
    
    ready = true;  
   }

  public void addOutlineTo(
    Group branch, 
    RenderContext context, 
    String name, Color color, boolean flag1, boolean flag2) {
    
    if (!ready) return;

    Attachment2 view = Attachment2.VIEW3D;
    if (context.getCanvas() != null) context.flushPending();
    Shape3D step = 
        LineDrawer.createLine( 
        startPoint.x, 
        startPoint.y, 
        startPoint.z,
        sideC.x,sideC.y,sideC.z,
        color, 
        keys[1],
        false,
        0.0f, 
        true, 
        context,
        flag1,
        flag2, 
        name);
    if (step != null) branch.addChild(step);
    
    Shape3D frontYCylinder =
        LineDrawer.createLine( 
        startPoint.x, 
        startPoint.y, 
        startPoint.z,
        sideD.x,sideD.y,sideD.z,
        color, 
        keys[5],
        false,
        0.0f,
        true, context, flag1, flag2,
        name);
    if (frontYCylinder != null) branch.addChild(frontYCylinder);
    
    
    Shape3D frontZCylinder =
        LineDrawer.createLine( 
        startPoint.x, 
        startPoint.y, 
        startPoint.z,
        sideE.x,sideE.y,sideE.z,
       color, 
        keys[5],
        false,
        0.0f,
        true, context, flag1, flag2,
        name);
    if (frontZCylinder != null) branch.addChild(frontZCylinder);
    
    Shape3D innerZLine =
        LineDrawer.createLine( 
        sideD.x, 
        sideD.y, 
        sideD.z,
        sideF.x,sideF.y,sideF.z,
        color, 
        keys[5],
        false,
        0.0f,
        true, context, flag1, flag2,
        name);
        
    if (innerZLine != null) branch.addChild(innerZLine);
    
    Shape3D sideCylinder =
        LineDrawer.createLine( 
        sideE.x, 
        sideE.y, 
        sideE.z,
        sideF.x,sideF.y,sideF.z,
        color, 
        keys[5],
        false,
        0.0f,
        true, context, flag1, flag2, 
        name);
        
    if (sideCylinder != null) branch.addChild(sideCylinder);
    
    
    Shape3D sideYLine =
        LineDrawer.createLine( 
        endPoint.x, 
        endPoint.y, 
        endPoint.z,
        sideF.x,sideF.y,sideF.z,
        color, 
        keys[3],
        false,
        0.0f,
        true, context, flag1, flag2, 
        name);
        
    if (sideYLine != null) branch.addChild(sideYLine);
    
    
    Shape3D sideXLine =
        LineDrawer.createLine( 
        endPoint.x, 
        endPoint.y, 
        endPoint.z,
        sideG.x,sideG.y,sideG.z,
        color, 
        keys[0],
        false,
        0.0f,
        true, context, flag1, flag2,
        name);
    
    if (sideXLine != null) branch.addChild(sideXLine);
    
    
    Shape3D sideZLine =
        LineDrawer.createLine( 
        endPoint.x, 
        endPoint.y, 
        endPoint.z,
        sideH.x,sideH.y,sideH.z,
        color, 
        keys[2],
        false,
        0.0f,
        true, context, flag1, flag2,
        name);
    if (sideZLine != null) branch.addChild(sideZLine);
    
    
    Shape3D endXCylinder =
        LineDrawer.createLine( 
        sideG.x, 
        sideG.y, 
        sideG.z,
        sideC.x,sideC.y,sideC.z,
        color, 
        keys[5],
        false,
        0.0f,
        true, context, flag1, flag2,
        name);
    if (endXCylinder != null) branch.addChild(endXCylinder);
    
    
    Shape3D endZCylinder =
        LineDrawer.createLine( 
        sideH.x, 
        sideH.y, 
        sideH.z,
        sideC.x,sideC.y,sideC.z,
        color, 
        keys[5],
        false,
        0.0f,
        true, context, flag1, flag2, 
        name);
    if (endZCylinder != null) branch.addChild(endZCylinder);
    
    
    Shape3D innerCylinder =
        LineDrawer.createLine( 
        sideE.x, 
        sideE.y, 
        sideE.z,
        sideG.x,sideG.y,sideG.z,
        color, 
        keys[5],
        false,
        0.0f,
        true, context, flag1, flag2, 
        name);
    if (innerCylinder != null) branch.addChild(innerCylinder);
    
    
    Shape3D innerXLine =
        LineDrawer.createLine( 
        sideD.x, 
        sideD.y, 
        sideD.z,
        sideH.x,sideH.y,sideH.z,
        color, 
        keys[5],
        false,
        0.0f,
        true, context, flag1, flag2, 
        name);
    
    if (innerXLine != null) branch.addChild(innerXLine);
    
    // diagonal between the two defining corners
    Shape3D starLine = LineDrawer.createLine( 
        startPoint.x, 
        startPoint.y, 
        startPoint.z,
        endPoint.x, 
        endPoint.y, 
        endPoint.z,
        color, 
        "", 
        true,
        0F, 
        false,
        context, 
        flag1, 
        flag2, 
        name);
    if (starLine != null) branch.addChild(starLine);
  }

  public void drawAxes(
    RenderContext renderContext, 
    Graphics2D graphics, 
    Matrix4dExt inv) {
    if (!ready) return;
    
    Point3dExt offsetStartPoint = new Point3dExt(startPoint);
    if (inv != null) inv.transform(offsetStartPoint);
    
    Point3dExt offsetEndPoint = new Point3dExt(endPoint);
    if (inv != null) inv.transform(offsetEndPoint);
    
    Point3dExt offsetSideF = new Point3dExt(sideF);
    if (inv != null) inv.transform(offsetSideF);
    
    Point3dExt offsetSideG = new Point3dExt(sideG);
    if (inv != null) inv.transform(offsetSideG);
    
    Point3dExt offsetSideH = new Point3dExt(sideH);
    if (inv != null) inv.transform(offsetSideH);
    
    Painter.drawSegment(
        offsetEndPoint,
        offsetSideF,
        0.01,
        Color.RED,
        renderContext,
        graphics,
        null);

    Painter.drawSegment(
         offsetEndPoint,
        offsetSideG,
        0.01,
        Color.BLUE,
        renderContext,
        graphics,
        null);
    
    Painter.drawSegment(
         offsetEndPoint,
        offsetSideH,
        0.01,
        Color.GREEN,
        renderContext,
        graphics,
        null);
    
    Painter.drawSimpleSegment(
        offsetStartPoint,
        offsetEndPoint,
        0.01,
        Color.white,
        renderContext,
        graphics);
    
    }

  public Vector3dExt computeOffset(Matrix4dExt inv) {
    Vector3dExt ret = new Vector3dExt();
    if (ready) {
        Point3dExt offsetStartPoint= new Point3dExt(startPoint);
        if (inv != null) inv.transform(offsetStartPoint);
        Point3dExt offsetEndPoint = new Point3dExt(endPoint);
        if (inv != null) inv.transform(offsetEndPoint);
        Point3dExt offsetSideF = new Point3dExt(sideF);
        if (inv != null) inv.transform(offsetSideF);
        Point3dExt offsetSideG = new Point3dExt(sideG);
        if (inv != null) inv.transform(offsetSideG);
        Point3dExt offsetSideH = new Point3dExt(sideH);
        if (inv != null) inv.transform(offsetSideH);

        ret.x = Geometry2.distance((Tuple3) offsetEndPoint, (Tuple3) offsetSideF);
        ret.z = Geometry2.distance((Tuple3) offsetEndPoint, (Tuple3) offsetSideG);
        ret.y = Geometry2.distance((Tuple3) offsetEndPoint, (Tuple3) offsetSideH);
    }
    return ret;
  }

  static {
      String[] decoded = new String[6];
      int count = 0;
      String packed = "";
      int packedLength = "".length();
      char chunkLength = '\u000b';
      int position = -1;
      outer: while (true) {
          int seed = 48;
          position++;
          String chunk = packed.substring(position, position + chunkLength);
          int stage = -1;
          while (true) {
              int currentStage = stage;
              int previousStage = stage;
              char[] chars = chunk.toCharArray();
              int charCount = chars.length;
              int index = 0;
              int limit = charCount;
              char[] buffer = chars;
              int key = seed;
              int checkEnd;
              if (charCount <= 1) {
                  checkEnd = 0;
              } else {
                  checkEnd = 1;
              }
              while (true) {
                  if (checkEnd != 0) {
                      int limitCopy = limit;
                      char[] bufferCopy = buffer;
                      int keyCopy = key;
                      limit = limitCopy;
                      if (limitCopy <= index) {
                          String value = new String(buffer).intern();
                          int remaining = limit;
                          switch (currentStage) {
                              case 0:
                                  decoded[count++] = value;
                                  if ((position += chunkLength) < packedLength) {
                                      chunkLength = packed.charAt(position);
                                      break;
                                  }
                                  keys = decoded;
                                  break outer;
                              default:
                                  decoded[count++] = value;
                                  if ((position += chunkLength) < packedLength) {
                                      chunkLength = packed.charAt(position);
                                      continue outer;
                                  }
                                  packed = "";
                                  packedLength = ""
                                          .length();
                                  chunkLength = '\u0011';
                                  position = -1;
                                  break;
                          }
                          seed = 19;
                          position++;
                          chunk = packed.substring(position, position + chunkLength);
                          stage = 0;
                          break;
                      }
                      checkEnd = 0;
                      continue;
                  }
                  int mask = key;
                  char[] source = buffer;
                  int slot = index;
                  while (true) {
                      char[] target = source;
                      int targetSlot = slot;
                      int maskValue = mask;
                      char original = source[slot];
                      int salt;
                      switch (index % 7) {
                          case 0:
                              salt = 46;
                              break;
                          case 1:
                              salt = 38;
                              break;
                          case 2:
                              salt = 72;
                              break;
                          case 3:
                              salt = 85;
                              break;
                          case 4:
                              salt = 119;
                              break;
                          case 5:
                              salt = 89;
                              break;
                          default:
                              salt = 48;
                              break;
                      }
                      target[targetSlot] = (char) (original ^ (maskValue ^ salt));
                      index++;
                      if (key != 0) {
                          checkEnd = 1;
                          break;
                      }
                      mask = key;
                      source = buffer;
                      slot = key;
                  }
              }
          }
      }
  }
}
