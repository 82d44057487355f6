package unnamed;

import annotations.Nullable2;
import geometry.Point3dExt;
import geometry.Vector3Ext;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;

import org.apache.poi.ss.formula.eval.NotImplementedException;

public abstract class AbstractStore implements Schema, Store {
  public abstract Geometry2 createModel();

  @Override
  public Geometry2 getGeometry() {return this.createModel();}

  @Override
  public Geometry2 getBaseGeometry() {return this.createModel();}

  public static final String defaultTypeName;
  public static IndexType indexType;

  public String getLabel() {
    return label;
  }
  protected String label = strings[3];

  @Deprecated
  public Geometry2 getModel() {return this.createModel();}

  public abstract void reset();

  public abstract String describe();
  public abstract boolean isReady();
  protected ObservableSetting lookup(String key) {
    return infos.get(key);
  }
  protected Map<String, ObservableSetting> infos = new HashMap<>();

  public boolean save(Path dir) throws IOException {
    return AbstractStore.writeFile(dir, this.infos);
  }
  public static boolean writeFile(Path dir, Map<String, ObservableSetting> map) throws IOException {
    // with the flag set, the first key is read before hasNext() is checked
    boolean firstUnchecked = getFlag();
    File f = dir.toFile();
    if (!(f.exists() && f.isDirectory()) && !f.mkdirs()) {
      return false;
    }
    File file = dir.resolve(strings[6]).toFile();
    if (!file.exists() && !file.createNewFile()) {
      return false;
    }

    //write file
    try (BufferedWriter bw = new BufferedWriter(new FileWriter(file))) {

      List<String> keys = new ArrayList<>(map.keySet());
      Collections.sort(keys);
      Iterator<String> it = keys.iterator();
      while (firstUnchecked || it.hasNext()) {
        firstUnchecked = false;
        String key = it.next();
        Integer att = map.get(key).code;
        bw.write(key + strings[5] + att + "\n");
      }
    }
    return true;
  }

  @Deprecated
  public abstract Palette2 createCursor();
  public int idOf(String key) {
    return this.infos.getOrDefault(key, new ObservableSetting(-1, "")).code;
  }
  public abstract void refine(
      List<SceneElement> output,
      List<SceneElement> input,
      List<PositionedColor> fullRendering,
      boolean alreadyRendered,
      int pyramidLevel,
      Function<? super PositionedColor, PositionedColor> alterer,
      int renderingInstructions);
  public static final int MODE_ONE = 1;
  public static final int MODE_TWO = 2;
  public static final int LEVEL_ONE = 1;
  public static final int LEVEL_TWO = 2;
  public static final int LEVEL_THREE = 3;
  protected static final String[] names;
  private static boolean flag;
  private static final String[] strings;

  public abstract PositionedColor createFeature(Point3dExt firstvertex, Vector3Ext axis, double minx, double maxx, float f, boolean flip2, int minlevel, int maxlevel, Entity feature, boolean hideBoundary, List<SceneElement> target, Filter filter, List<SceneElement> lc, Predicate<PositionedColor> outputPredicate);

  public boolean listenOpacity(@Nullable2 Consumer<Float> listener) {
    throw new NotImplementedException(strings[7]);
  }

  public static void setFlag(boolean flag) {
    AbstractStore.flag = flag;
  }

  public static boolean getFlag() {
    return AbstractStore.flag;
  }

  public static boolean isNotFlag() {
    return !AbstractStore.getFlag();
  }

  static {
    char caractere;
    int chave;
    String[] tmp_strings;
    int tmp_index;
    String encrypted_string;
    int encrypt_key;
    setFlag(false);
    int state;
    int offset, list_counter;
    //sequence of encoded strings
    {
      tmp_strings = new String[12];
      tmp_index = 0;

      encrypted_string = "";
      offset = encrypted_string.length();

      list_counter = -1;
      caractere = '\u0003';
      state = list_counter;
      encrypt_key = 55;
    }

    fragmentA:
    for (;;) {
      char[] chars = encrypted_string.substring(++list_counter, list_counter + caractere).toCharArray();
      int position = 0;
      // the first character is decoded before the length is checked
      do {
        chave = encrypt_key ^ (position % 7 != 0 ? position % 7 != 1 ? position % 7 != 2 ? position % 7 != 3 ? position % 7 != 4 ? position % 7 != 5 ? 26 : 28 : 65 : 99 : 64 : 98 : 32);
        chars[position] = (char) (chars[position] ^ chave);
        position++;
      } while (position < chars.length);
      String decoded = new String(chars).intern();

      switch (state) {
      default:
        tmp_strings[tmp_index++] = decoded;
        list_counter += caractere;
        if (list_counter >= offset)
        {
          encrypted_string = "";
          offset = encrypted_string.length();
          caractere = 8;
          list_counter = -1;
          encrypt_key = 24;
          state = 0;

          continue fragmentA;
        }

        caractere = encrypted_string.charAt(list_counter);
        break;
      case 0:
        tmp_strings[tmp_index++] = decoded;
        list_counter += caractere;

        if (list_counter < offset) {
          caractere = encrypted_string.charAt(list_counter);
        } else
          break fragmentA;
      }
    }

    strings = tmp_strings;
    defaultTypeName = strings[10];
    indexType = IndexType.SPATIALINDEX;
    names = new String[] { strings[8], strings[9], strings[4], strings[0], strings[1], strings[2], strings[11] };

  }
}
