/*
 * Turns property maps into one semicolon-separated line and writes it, with helpers to save
 * diagnostics and to drop internal keys from a map. formatEntries takes its keys, and their order,
 * from the file map's key set but looks each value up in the app map. saveTo only resolves the
 * file name against the directory before handing off to ExportUtil.
 */
package unnamed;

import annotations.NonNull;

import java.io.BufferedWriter;
import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ConfigWriter {
  
  private ConfigWriter() {
    super();
  }
  
  public static void writeTo(BufferedWriter writer,
      Map<PropertyKey,String> fileValues, Map<PropertyKey,String> appValues)
          throws IOException {
    String text;
    text = formatEntries(fileValues, appValues);
    writer.write(text);
  }
  
  public static String formatEntries(Map<PropertyKey,String> fileValues,
      Map<PropertyKey,String> appValues) {
    List<String> values = collectValues(
        fileValues.keySet(), appValues);
    return joinLines(values);
  }

  public static List<String> collectValues(
      Set<PropertyKey> valueKeys, Map<PropertyKey,String> map) {
    List<String> list = new ArrayList<String>();
    for (PropertyKey key : valueKeys) {
      String valueString = map.get(key);
      // A key absent from the map becomes an empty field, so the field count always equals the key
      // count; keys A and B with only A mapped to x give "x;" and a newline.
      if (valueString == null) {
        valueString = "";
      }
      list.add(valueString);
    }
    return list;
  }
  
  public static String joinLines(Collection<String> strings) {
    return String.join(";", strings) + "\n";
  }
  
  public static boolean saveTo(Path directory, final String fileName,
      final List<? extends Diagnostics> content, @NonNull EventRecord callback) {
    return ExportUtil.write(
        directory.resolve(fileName), content, callback);
  }

  /**
   * Removes these keys in place from the caller's map; Map.remove ignores keys the map does not
   * hold.
   */
  public static void stripInternalKeys(
      Map<PropertyKey, String> entries) {
    entries.remove(FileAttribute.PARENT);
    entries.remove(LevelKey.LEVEL);
    entries.remove(InputKey.INFILENAME);
    entries.remove(FileAttribute.LOCALIZE);
    entries.remove(FileAttribute.SHOWNAME);
    entries.remove(FileAttribute.FOLLOW_LINK);
    entries.remove(FileAttribute.REMOVE);
    entries.remove(FileAttribute.PATH_TYPE);
    entries.remove(FileAttribute.PATH_NAME);
    entries.remove(LockKey.LOCKED);
  }
}
