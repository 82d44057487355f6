package unnamed;

import annotations.NonNull;
import annotations.Nullable2;
import geometry.EqualityTarget;
import geometry.Point3dExt;
import geometry.Point3fExt;
import geometry.Transform;
import geometry.Vector3Ext;

import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics2D;

public class Landmark {
  public static final long ID_DEFAULT = 1;
  public static final long ID_STRUCTURE = ID_DEFAULT + 1;
  public static final long ID_DATA = ID_STRUCTURE + 1;
  
  public static final long DEFAULT_WEIGHT = 100;
  
  private static final String[] TOKENS;
  
  // Decodes the packed string table.
  static {
    String[] tokens = new String[10];
    int count = 0;
    String packed = "";
    int packedLength = packed.length();
    char partLength = '\u001b';
    int pos = -1;
    int key = 95;
    boolean lastBlock = false;
    while (true) {
      char[] chars = packed.substring(++pos, pos + partLength).toCharArray();
      int i = 0;
      do {
        int mask;
        switch (i % 7) {
          case 0:
            mask = 87;
            break;
          case 1:
            mask = 91;
            break;
          case 2:
            mask = 45;
            break;
          case 3:
            mask = 73;
            break;
          case 4:
            mask = 105;
            break;
          case 5:
            mask = 93;
            break;
          default:
            mask = 115;
            break;
        }
        chars[i] = (char) (chars[i] ^ (key ^ mask));
        i++;
      } while (i < chars.length);
      tokens[count++] = new String(chars).intern();
      if ((pos += partLength) < packedLength) {
        partLength = packed.charAt(pos);
        continue;
      }
      if (lastBlock)
        break;
      packed = "";
      packedLength = packed.length();
      partLength = '\u0006';
      pos = -1;
      key = 101;
      lastBlock = true;
    }
    TOKENS = tokens;
  }
  
  public static final LocalizedString DEFAULT_LABEL = new LocalizedString(TOKENS[4]);
  
  public static final LocalizedString DEFAULT_NOTE = new LocalizedString(TOKENS[1]);
  
  public static final LocalizedString STRUCTURE_LABEL = new LocalizedString(TOKENS[0]);
  
  public static final LocalizedString STRUCTURE_NOTE = new LocalizedString(TOKENS[9]);
  
  public static final LocalizedString DATA_LABEL = new LocalizedString(TOKENS[3]);
  
  public static final LocalizedString DATA_NOTE = new LocalizedString(TOKENS[7]);
  
  public static final boolean DEFAULT_SHOWN = false;
  
  public static final Color USER_COLOR = Color.DARK_GRAY;
  public static final int SIZE_NORMAL = 6;
  public static final Color NORMAL_COLOR = Color.WHITE;
  public static final Color FALLBACK_COLOR = Color.CYAN;
  public static final Composite NORMAL_COMPOSITE = Palette.NORMAL_COMPOSITE;
  public static final int SIZE_HIGHLIGHTED = 12;
  public static final Color HIGHLIGHT_COLOR = Color.WHITE;
  public static final Color SELECTED_COLOR = Color.RED;
  public static final Composite HIGHLIGHT_COMPOSITE = Palette.HIGHLIGHT_COMPOSITE;
  
  private boolean visible;
  
  public boolean isHighlighted() {
    return highlighted;
  }
  
  public void setHighlighted(boolean highlighted) {
    this.highlighted = highlighted;
  }
  
  public boolean isLocked() {
    return locked;
  }
  
  public void setLocked(boolean locked) {
    this.locked = locked;
  }
  
  public boolean isVisible() {
    return visible;
  }
  
  public void setVisible(boolean ismarked) {
    this.visible = ismarked;
  }
  
  public boolean isUserDefined() {
    if (type == LandmarkType.USER_DEFINED)
      return true;
    return false;
  }
  
  public Point3fExt getPosition() {
    return position;
  }
  
  public void setPosition(float x, float y, float z) {
    position.set(x, y, z);
  }
  
  public void setPosition(double x, double y, double z) {
    position.set((float)x, (float)y, (float)z);
  }
  
  public void setPosition(EqualityTarget tuple) {
    position.set((float) tuple.getX(), (float) tuple.getY(), (float) tuple.getZ());
  }
  
  public Point3fExt unlockedPosition(@Nullable2 Shape5 collection) {
    return unlockedPosition(collection != null ? collection.getUnlockedTransform() : null);
  }
  
  public Point3fExt unlockedPosition(@Nullable2 Transform transform) {
    Point3fExt ret = new Point3fExt(getPosition());
    if (locked || transform == null)
      return ret;
    transform.transform(ret);
    return ret;
  }
  
  public Point3fExt lockedPosition(@Nullable2 Shape5 collection) {
    return lockedPosition(collection != null ? collection.getLockedTransform() : null);
  }
  
  public Point3fExt lockedPosition(@Nullable2 Transform transform) {
    Point3fExt ret = new Point3fExt(getPosition());
    if (!locked || transform == null)
      return ret;
    transform.transform(ret);
    return ret;
  }
  
  public static String labelOf(long id) {
    if (id == ID_DEFAULT)
      return DEFAULT_LABEL.toString();
    else if (id == ID_STRUCTURE)
      return STRUCTURE_LABEL.toString();
    else if (id == ID_DATA)
      return DATA_LABEL.toString();
    return null;
  }
  
  private long weight;
  
  private String note;
  
  @Nullable2
  private Boolean flagged;
  
  private boolean highlighted;
  
  private boolean locked;
  
  @NonNull
  private String name = "";
  
  private LandmarkType type;
  
  @NonNull
  private String label = "";
  
  private Point3fExt position = new Point3fExt();
  
  public Landmark() {
    this(LandmarkType.USER_DEFINED, "", 100, 0.0D, 0.0D, 0.0D, false, "", false);
  }
  
  public Landmark(LandmarkType type,
      String label,
      long weight,
      double x,
      double y,
      double z,
      boolean locked,
      String note,
      boolean visible) {
    this.name = label;
    this.weight = weight;
    this.flagged = Boolean.valueOf(false);
    this.note = note;
    this.visible = visible;
    this.type = type;
    this.locked = locked;
    setPosition((float)x, (float)y, (float)z);
  }
  
  public static Landmark createDefault() {
    return new Landmark(LandmarkType.DEFAULT, DEFAULT_LABEL.toString(), 1, 0.0D, 0.0D, 0.0D, false,
        DEFAULT_NOTE.toString(), true);
  }
  
  public static Landmark createStructure(Point3dExt p) {
    return new Landmark(LandmarkType.STRUCTURE, STRUCTURE_LABEL.toString(), 2, p.x, p.y, p.z,
        false, STRUCTURE_NOTE.toString(), true);
  }
  
  public static Landmark createData(Point3fExt p) {
    return new Landmark(LandmarkType.STRUCTURE, DATA_LABEL.toString(), 3, p.x, p.y, p.z, false,
        DATA_NOTE.toString(), true);
  }
  
  public Landmark(@NonNull Landmark src) {
    copyFrom(src);
  }
  
  public Landmark scaled(double sx, double sy, double sz) {
    Landmark ret = new Landmark(this);
    ret.setPosition(position.x * sx, position.y * sy, position.z * sz);
    ret.setPosition((float)sx * position.x, (float)sy * position.y, (float)sz * position.z);
    return ret;
  }
  
  @Override
  public String toString() {
    return getName();
  }
  
  public String serialize() {
    String ret = (name != null ? name : "") + "" + weight + "" + position.x +
        "" + position.y + "" + position.z + "" + (note != null ? note
            : "");
    if (highlighted)
      ret = ret + TOKENS[5];
    if (locked)
      ret = ret + TOKENS[2];
    return ret;
  }
  
  public static Landmark parse(String s) {
    Landmark ret = new Landmark();
    ret.readFields(s);
    return ret;
  }
  
  private void readFields(String s) {
    Diagnostics[] firstProf$ = ChangeEvent2.getDiagnostics();
    int i = 0;
    String[] parts = s.split("");
    this.name = parts[i++];
    this.weight = Long.parseLong(parts[i++]);
    this.position.x = Float.parseFloat(parts[i++]);
    this.position.y = Float.parseFloat(parts[i++]);
    this.position.z = Float.parseFloat(parts[i++]);
    if (i >= parts.length)
      return;
    this.note = parts[i++];
    boolean skipFirst = firstProf$ == null ? false : true;
    do {
      if (skipFirst) {
        if (i >= parts.length)
          return;
        skipFirst = false;
        continue;
      }
      String part = parts[i++];
      if (TOKENS[6].equals(part)) {
        this.highlighted = true;
        if (firstProf$ != null) {
          skipFirst = true;
          continue;
        }
      }
      if (TOKENS[8].equals(part)) {
        this.locked = true;
        skipFirst = true;
      }
      skipFirst = true;
    } while (true);
  }
  
  public long getWeight() {
    return this.weight;
  }
  
  public void setWeight(long weight) {
    this.weight = weight;
  }
  
  public String getName() {
    return this.name;
  }
  
  public void setName(String name) {
    this.name = name;
  }
  
  public LandmarkType getType() {
    return this.type;
  }
  
  public void setType(LandmarkType type) {
    this.type = type;
  }
  
  public double getX() {
    return this.position.x;
  }
  
  public void setX(double x) {
    this.position.x = (float)x;
  }
  
  public double getY() {
    return this.position.y;
  }
  
  public void setY(double y) {
    this.position.y = (float)y;
  }
  
  public double getZ() {
    return this.position.z;
  }
  
  public void setZ(double z) {
    this.position.z = (float)z;
  }
  
  public String getNote() {
    return this.note;
  }

  /** @return the note of the landmark, see {@link #getNote()} */
  public String getComment() {
    return getNote();
  }

  /** @return whether the landmark is given in the data coordinate system, see {@link #getFlagged()} */
  public Boolean getInDataSys() {
    return getFlagged();
  }

  /** @return the position of the landmark, see {@link #getPosition()} */
  public Point3fExt getLocation() {
    return getPosition();
  }

  /** @return whether the landmark may be changed: it is not locked */
  public boolean isEditable() {
    return !isLocked();
  }
  
  public void setNote(String note) {
    this.note = note;
  }
  
  public Boolean getFlagged() {
    return this.flagged;
  }
  
  public void setFlagged(Boolean flagged) {
    this.flagged = flagged;
  }
  
  public boolean isDefault() {
    if (this.type == LandmarkType.DEFAULT)
      return true;
    return false;
  }
  
  public void copyFrom(Landmark src) {
    this.name = src.name;
    this.weight = src.weight;
    this.type = src.type;
    this.flagged = src.flagged;
    this.note = src.note;
    this.visible = src.visible;
    this.highlighted = src.highlighted;
    this.locked = src.locked;
    setPosition((EqualityTarget) src.position);
  }
  
  public Landmark copy() {
    return new Landmark(this);
  }
  
  public boolean sameAs(@NonNull Landmark lmk2) {
    if (this.weight != lmk2.weight)
      return false;
    if (this.type != lmk2.type)
      return false;
    if (this.flagged != lmk2.flagged)
      return false;
    if (!CollectionUtil.areEqual(this.name, lmk2.name, false))
      return false;
    if (!CollectionUtil.areEqual(this.note, lmk2.note, false))
      return false;
    if (this.visible != lmk2.visible)
      return false;
    if (this.highlighted != lmk2.highlighted)
      return false;
    if (this.locked != lmk2.locked)
      return false;
    if (this.locked != lmk2.locked)
      return false;
    if (!this.position.equals(lmk2.position))
      return false;
    return true;
  }
  
  public void paint(@NonNull Graphics2D g, @NonNull Context ctx,
      @Nullable2 Shape5 vol, Projector3 proj,
      boolean force) {
    Point3fExt unscaled = unlockedPosition(vol);
    if (unscaled == null)
      return;
    paint(g, ctx, unscaled, proj, force, getType());
  }
  
  public void paint(@NonNull Graphics2D g, @NonNull Context ctx,
      @NonNull Point3dExt start,
      @NonNull Vector3Ext dir, @Nullable2 Shape5 vol,
      Projector3 proj,
      boolean force) {
    Point3fExt unscaled = unlockedPosition(vol);
    if (unscaled == null)
      return;
    paint(g, ctx, start, dir, unscaled, proj, force, getType());
  }
  
  public static void paint(@NonNull Graphics2D g, @NonNull Context ctx,
      @NonNull Point3fExt origin,
      Projector3 proj, boolean selected, LandmarkType type) {
    if (g == null)
      return;
    Vector3Ext dir = new Vector3Ext();
    Point3dExt start = new Point3dExt();
    Vector3Ext buf = new Vector3Ext();
    ctx.computeView(dir, start, buf, null);
    paint(g, ctx, start, dir, origin, proj, selected, type);
  }
  
  public static void paint(@NonNull Graphics2D g, @NonNull Context ctx,
      @NonNull Point3dExt start,
      @NonNull Vector3Ext dir, @NonNull Point3fExt origin,
      Projector3 proj, boolean selected,
      LandmarkType type) {
    Diagnostics[] firstProf$ = ChangeEvent2.getDiagnostics();
    Color border;
    // The chosen border also depends on whether diagnostics are present.
    pickBorder: {
      if (selected) {
        border = SELECTED_COLOR;
        if (firstProf$ == null)
          break pickBorder;
      }
      if (type == LandmarkType.USER_DEFINED) {
        border = USER_COLOR;
        if (firstProf$ != null)
          border = FALLBACK_COLOR;
      } else {
        border = FALLBACK_COLOR;
      }
    }
    int size = !selected ? 6 : 12;
    Composite composite = !selected ? NORMAL_COMPOSITE : HIGHLIGHT_COMPOSITE;
    Color fill = !selected ? NORMAL_COLOR : HIGHLIGHT_COLOR;
    Point3dExt idx = Projector3.projectPoint(new Point3dExt(origin), proj);
    if (!GeometryUtil.isVisible(idx, start, dir))
      return;
    GeometryUtil.drawMarker(idx, size, ctx, g, fill, border, true, true, composite);
  }
}
