package unnamed;

import geometry.Matrix4dExt;
import geometry.Transform;

import annotations.NonNull;
import annotations.Nullable2;

import org.jogamp.java3d.BranchGroup;
import org.jogamp.java3d.Group;
import org.jogamp.java3d.Node;
import org.jogamp.java3d.Switch;
import org.jogamp.java3d.Transform3D;
import org.jogamp.java3d.TransformGroup;
import org.jogamp.vecmath.Tuple3d;

public class SceneGraphUtil {
  private static final String[] stringTable;

  static {
    // decodes the string table from its encoded chunks
    String[] table = new String[15];
    int count = 0;
    String data = "";
    int dataLength = "".length();
    char chunkLength = '\u0003';
    int position = -1;
    decoding:
    while (true) {
      int key = 61;
      position++;
      String chunk = data.substring(position, position + chunkLength);
      int stage = -1;
      while (true) {
        char[] chars = chunk.toCharArray();
        int index = 0;
        do {
          int mask;
          switch (index % 7) {
            case 0:
              mask = 69;
              break;
            case 1:
              mask = 89;
              break;
            case 2:
              mask = 83;
              break;
            case 3:
              mask = 96;
              break;
            case 4:
              mask = 121;
              break;
            case 5:
              mask = 75;
              break;
            default:
              mask = 79;
              break;
          }
          chars[index] = (char) (chars[index] ^ (key ^ mask));
          index++;
        } while (index < chars.length);
        String decoded = new String(chars).intern();
        switch (stage) {
          case 0:
            table[count++] = decoded;
            if ((position += chunkLength) < dataLength) {
              chunkLength = data.charAt(position);
              break;
            }
            break decoding;
          default:
            table[count++] = decoded;
            if ((position += chunkLength) < dataLength) {
              chunkLength = data.charAt(position);
              continue decoding;
            }
            data = "";
            dataLength = "".length();
            chunkLength = '\u0011';
            position = -1;
            break;
        }
        key = 109;
        position++;
        chunk = data.substring(position, position + chunkLength);
        stage = 0;
      }
    }
    stringTable = table;
  }

  public static BranchGroup createBranchGroup(String name, boolean pickable) {
    BranchGroup branchGroup = new BranchGroup();
    branchGroup.setPickable(pickable);
    branchGroup.setCapability(BranchGroup.ALLOW_DETACH);
    branchGroup.setCapability(Group.ALLOW_CHILDREN_READ);
    branchGroup.setCapability(Group.ALLOW_CHILDREN_WRITE);
    branchGroup.setCapability(Group.ALLOW_CHILDREN_EXTEND);
    branchGroup.setCapability(Node.ALLOW_BOUNDS_READ);
    branchGroup.setCapability(Node.ALLOW_BOUNDS_WRITE);
    branchGroup.setUserData(name);
    return branchGroup;
  }

  public static TransformGroup createTransformGroup(String name, boolean pickable) {
    TransformGroup transformGroup = new TransformGroup();
    transformGroup.setPickable(pickable);
    transformGroup.setCapability(TransformGroup.ALLOW_TRANSFORM_READ);
    transformGroup.setCapability(Group.ALLOW_CHILDREN_READ);
    transformGroup.setCapability(Group.ALLOW_CHILDREN_WRITE);
    transformGroup.setCapability(Group.ALLOW_CHILDREN_EXTEND);
    transformGroup.setCapability(Node.ALLOW_BOUNDS_READ);
    transformGroup.setCapability(Node.ALLOW_BOUNDS_WRITE);
    transformGroup.setUserData(name);
    return transformGroup;
  }

  public static TransformGroup createSceneTransformGroup(Transform transform, boolean pickable) {
    TransformGroup transformGroup = ArrayUtil.toTransformGroup(new org.jogamp.vecmath.Matrix4d(transform));
    transformGroup.setPickable(pickable);
    transformGroup.setCapability(TransformGroup.ALLOW_TRANSFORM_READ);
    transformGroup.setCapability(Group.ALLOW_CHILDREN_READ);
    transformGroup.setCapability(Group.ALLOW_CHILDREN_WRITE);
    transformGroup.setCapability(Group.ALLOW_CHILDREN_EXTEND);
    transformGroup.setCapability(Node.ALLOW_BOUNDS_READ);
    transformGroup.setCapability(Node.ALLOW_BOUNDS_WRITE);
    transformGroup.setCapability(TransformGroup.ALLOW_TRANSFORM_READ);
    transformGroup.setCapability(TransformGroup.ALLOW_TRANSFORM_WRITE);
    return transformGroup;
  }

  public static BranchGroup createLeafBranchGroup(String name, boolean pickable) {
    BranchGroup branchGroup = new BranchGroup();
    branchGroup.setPickable(pickable);
    branchGroup.setCapability(BranchGroup.ALLOW_DETACH);
    branchGroup.setCapability(Group.ALLOW_CHILDREN_WRITE);
    branchGroup.setCapability(Group.ALLOW_CHILDREN_EXTEND);
    branchGroup.setUserData(name);
    return branchGroup;
  }

  public static SceneEntry buildNode(Entity2 entity, Context context) {
    if (context == null)
      return null;
    if (entity == null) {
      Log.Logs.error(stringTable[1]);
      return null;
    }
    SceneEntry sceneEntry = null;
    try {
      sceneEntry = entity.buildGraphics(context, entity);
    } catch (Exception exception) {
      Log.Logs.error(stringTable[6] + entity
          .getName() + stringTable[14] + entity
          .getTypeName() + stringTable[13] + context);
      Log.Logs.error(Log.toErrorText(exception));
    }
    return sceneEntry;
  }

  private static boolean applyPlacement(ActiveModel model, TransformGroup group, boolean requireVisible, AppContext viewer) {
    Transform3D transform3D = (model != null && model.getPlacement() != null) ? new Transform3D(model.getPlacement()) : null;
    if (transform3D == null || (requireVisible && !model.isVisibleIn(viewer)) || !model.isActive()) {
      hideChild(group);
      return false;
    }
    Projector3 projector3 = model.getDocument();
    if (projector3 != null) {
      Matrix4dExt matrix4dExt1 = projector3.getTransform(false);
      Matrix4dExt matrix4dExt2 = new Matrix4dExt();
      transform3D.get(matrix4dExt2);
      Matrix4dExt matrix4dExt3 = new Matrix4dExt(matrix4dExt1);
      matrix4dExt3.mul(matrix4dExt2);
      transform3D.set(matrix4dExt3);
    }
    Switch switch_ = (Switch)group.getChild(0);
    switch_.setUserData(model);
    group.setTransform(transform3D);
    switch_.setWhichChild(0);
    return true;
  }

  public static boolean applyBounds(BoundingBox2 bounds, Geometry2 geometry, TransformGroup group, AppContext viewer, Object userData) {
    if (!BoundingBox2.isValid(bounds)) {
      hideChild(group);
      return false;
    }
    Projector projector = new Projector();
    projector.setCenter((Tuple3d)bounds.getCenter());
    ActiveModel activeModel = Handles.create(projector, geometry, 0.5 * bounds.getWidth(), 0.5 * bounds.getHeight(), 0.5 * bounds.getDepth());
    if (!applyPlacement(activeModel, group, false, viewer))
      return false;
    ((Switch)group.getChild(0)).setUserData(userData);
    return true;
  }

  public static Object getChildUserData(TransformGroup group) {
    return ((Switch)group.getChild(0)).getUserData();
  }

  static void updateGroup(@Nullable2 ActiveModel model, @Nullable2 FileNode fileNode, @NonNull TransformGroup markerGroup, @NonNull TransformGroup boundsGroup, @Nullable2 AppContext viewer) {
    ActiveModel activeModel;
    if (model != null) {
      activeModel = model.getTarget();
    } else if (fileNode != null) {
      activeModel = fileNode.getTarget();
    } else {
      activeModel = null;
    }
    hideChild(boundsGroup);
    if (activeModel != null && activeModel.isVisibleIn(viewer))
      applyBounds(activeModel.getBounds(), activeModel.getDocument(), boundsGroup, viewer, activeModel);
    applyPlacement(model, markerGroup, true, viewer);
  }

  public static void hideChild(TransformGroup group) {
    Switch switch_ = (Switch)group.getChild(0);
    switch_.setUserData(null);
    switch_.setWhichChild(1);
  }

  public static String describeTree(Node node, boolean allowPrimary, boolean allowSecondary, boolean allowOther, boolean expandEntities, int depth) {
    int i = AppContext.dZ();
    String indentUnit = stringTable[0];
    String indent = "";
    // with a zero flag at least one indent unit is written
    for (int level = 0; (i == 0 && level == 0) || level < depth; level++)
      indent = indent + indentUnit;

    String str2 = node.toString();
    if (str2.contains(""))
      str2 = str2.substring(str2.indexOf(""));
    String str3 = indent + node.getClass().getSimpleName() + "" + str2 + "" + stringTable[5];
    Object object = node.getUserData();
    boolean recurse = true;
    String str4 = "";
    if (object != null) {
      // with a zero flag the later type checks still run after a match
      checks: {
        if (object instanceof Entity) {
          str4 = ((Entity)object).getName();
          if (expandEntities)
            break checks;
          recurse = false;
          if (i != 0)
            break checks;
        }
        if (object instanceof EntityNode) {
          str4 = ((Entity2)object).getName();
          if (expandEntities)
            break checks;
          recurse = false;
          if (i != 0)
            break checks;
        }
        if (object instanceof Entity2) {
          str4 = ((Entity2)object).getName();
          if (expandEntities)
            break checks;
          recurse = false;
          if (i != 0)
            break checks;
        }
        if (object instanceof String) {
          str4 = object.toString();
          if (i == 0)
            str4 = object.getClass().getSimpleName();
        } else {
          str4 = object.getClass().getSimpleName();
        }
      }
      str3 = str3 + str4;
    }
    if (object == null || i == 0)
      str3 = str3 + "";

    boolean include = true;
    switch (str4.hashCode()) {
      case -1132739203:
        if (str4.equals(stringTable[7]) && !allowPrimary)
          include = false;
        break;
      case 1700705564:
        if (str4.equals(stringTable[12]) && !allowSecondary)
          include = false;
        break;
      case 1535008969:
        if (str4.equals(stringTable[8]) && !allowOther)
          include = false;
        break;
      case 1883498567:
        if (str4.equals(stringTable[2]) && !allowOther)
          include = false;
        break;
      case 1266196350:
        if (str4.equals(stringTable[9]) && !allowOther)
          include = false;
        break;
      case -494194318:
        if (str4.equals(stringTable[3]) && !allowOther)
          include = false;
        break;
      case 1948502225:
        if (str4.equals(stringTable[4]) && !allowOther)
          include = false;
        break;
      case 14525348:
        if (str4.equals(stringTable[11]) && !allowOther)
          include = false;
        break;
      case -118951028:
        if (str4.equals(stringTable[10]) && !allowOther)
          include = false;
        break;
      default:
        break;
    }
    if (!include)
      return null;
    if (!recurse)
      return str3;

    // with a zero flag the first child is visited without checking the child count
    if (node instanceof BranchGroup branchGroup) {
      for (int k = 0; (i == 0 && k == 0) || k < branchGroup.numChildren(); k++) {
        String childText = describeTree(branchGroup.getChild(k), allowPrimary, allowSecondary, allowOther, expandEntities, depth + 1);
        if (childText != null)
          str3 = str3 + "\n" + childText;
      }
      return str3;
    }
    if (node instanceof TransformGroup transformGroup) {
      for (int k = 0; (i == 0 && k == 0) || k < transformGroup.numChildren(); k++) {
        String childText = describeTree(transformGroup.getChild(k), allowPrimary, allowSecondary, allowOther, expandEntities, depth + 1);
        if (childText != null)
          str3 = str3 + "\n" + childText;
      }
      return str3;
    }
    return str3;
  }
}
