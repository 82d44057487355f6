package unnamed;

import annotations.Nullable2;

import geometry.Point3dExt;
import geometry.Vector3dExt;

import java.util.ArrayList;
import java.util.List;

import org.jogamp.java3d.Transform3D;

@Deprecated
public class RenderItem {
  public static final String name;
  public int[] indices = null;
  public Object userData = null;
  public boolean visible = false;
  @Nullable2
  private Item5 owner = null;
  public Object attachment = null;
  public Shape2 geometry = null;
  public Transform3D transform = new Transform3D();
  public Point3dExt origin = new Point3dExt();
  @Nullable2
  private PickContext appearance = null;
  public Point3dExt previousPosition = null;
  public String label = null;
  public Object tag = null;
  public Vector3dExt direction = null;
  public MapFeature bounds = new MapFeature(null);
  public double translationX = 0;
  public double translationY = 0;
  public double scale = 1;
  public boolean enabled = false;
  public boolean isActive = true;
  public boolean d2 = false;
  public Item5 child;
  public ActiveTarget material = null;
  private PickTarget front = new PickTarget();
  private PickTarget back = new PickTarget();

  public PickTarget getFront() {
    return front;
  }

  public PickTarget getBack() {
    return back;
  }

  @Nullable2
  public Item5 getOwner() {
    return owner;
  }

  @Nullable2
  public Point3dExt getPosition() {
    if (getAppearance() != null) return getAppearance().getEntity().getPoint();
    else return null;
  }

  @Nullable2
  public PickContext getAppearance() {
    return appearance;
  }

  public RenderItem setAppearance(PickContext appearance) {
    if (Globals.debug && appearance != null) {
      Log.logger.debug(strings[0] + appearance);
    }
    this.appearance = appearance != null ? new PickContext(appearance) : null;
    return this;
  }

  @Override
  public String toString() {
    StringBuilder bl = new StringBuilder();
    for (String name : getProperties(new String[] {
        strings[17], strings[8], strings[19],
        strings[21], strings[11],
        strings[9], strings[22], strings[13], strings[1]
    })) {
      bl.append(strings[20]).append(name);
    }
    return bl.toString();
  }

  public List<String> getProperties(String[] properties) {
    List<String> value = new ArrayList<>();
    for (String bl : properties) {
      String name = bl;
      String b = strings[25];
      if (bl.equals(strings[24])) b = bounds != null ? bounds.toString() : b;
      else if (bl.equals(strings[3])) b = Boolean.toString(enabled);
      else if (bl.equals(strings[18])) b = child != null ? child.getName() : b;
      else if (bl.equals(strings[2])) b = geometry != null ?
          geometry.getDefinition().getId() : b;
      else if (bl.equals(strings[5])) b = Boolean.toString(d2);
      else if (bl.equals(strings[12])) b = getOwner() != null ? getOwner().getName() : b;
      else if (bl.equals(strings[23])) b =
          getAppearance() != null ? getAppearance().toString() : b;
      else if (bl.equals(strings[4])) b = origin.toString();
      else if (bl.equals(strings[10])) b = material != null ? material.getName() : b;
      else if (bl.equals(strings[6])) b = front != null ? front.toString() : b;
      else if (bl.equals(strings[16])) b = back != null ? back.toString() : b;
      value.add(String.join(" ", name, "", b));
    }
    return value;
  }

  public boolean isEmpty() {
    return (bounds != null) ? bounds.hasRenderableValue() : false;
  }

  public boolean hasOwner() {
    return owner != null ? true : false;
  }

  public void setOwner(@Nullable2 Item5 owner) {
    this.owner = owner;
    if (Globals.debug) {
      if (this.owner != null) {
        Item5 item = this.owner;
        if (item instanceof Shape2) {
          Shape2 shape = (Shape2) item;
          Log.logger.error(strings[14] + shape.getDefinition().getId());
          return;
        }
        Log.logger.error(strings[7] + this.owner.getTypeName());
        return;
      }
      Log.logger.error(strings[15]);
    }
  }

  private static final String[] strings;

  /** Decodes the class's string table from its two encoded parts. */
  static {
    String[] decoded = new String[26];
    int count = 0;
    String encoded = "";
    int length = "".length();
    char chunkLength = '&';
    int position = -1;
    int seed = 120;
    boolean secondPart = false;
    while (true) {
      position++;
      char[] chars = encoded.substring(position, position + chunkLength).toCharArray();
      int index = 0;
      do {
        int mask;
        switch (index % 7) {
          case 0:
            mask = 29;
            break;
          case 1:
            mask = 120;
            break;
          case 2:
            mask = 124;
            break;
          case 3:
            mask = 10;
            break;
          case 4:
            mask = 81;
            break;
          case 5:
            mask = 113;
            break;
          default:
            mask = 15;
            break;
        }
        chars[index] = (char) (chars[index] ^ (seed ^ mask));
        index++;
      } while (index < chars.length);
      decoded[count++] = new String(chars).intern();
      if ((position += chunkLength) < length) {
        chunkLength = encoded.charAt(position);
        continue;
      }
      if (secondPart) {
        break;
      }
      encoded = "";
      length = "".length();
      chunkLength = '\u000b';
      position = -1;
      seed = 112;
      secondPart = true;
    }
    strings = decoded;
    name = strings[17];
  }

}
