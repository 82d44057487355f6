package unnamed;

import annotations.NonNull;
import annotations.Nullable;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javafx.util.Pair;

public class StringListStore {
  public int size2() {
    return entries.size();
  }

  public boolean isEmpty() {
    return entries.isEmpty();
  }
  //----------------------------------------------------------------------------------------------------------------
  public void setEnabled (boolean set) {
    enabled = set;
  }
  public boolean getEnabled () {
    return enabled;
  }
  //----------------------------------------------------------------------------------------------------------------
  public static final String firstLocalizedKey;
  public static final String secondLocalizedKey;
  /** The level of the entries that only inform, next to the two localized levels. */
  public static final String tertiaryLevel = Key.INFO.getLevel();
  private static final List<String> emptyList;
  @NonNull private final Map<String, List<String>> entries;
  private boolean enabled = false;
  //----------------------------------------------------------------------------------------------------------------
  public StringListStore() {
    entries = Collections.synchronizedMap(new HashMap<>());
  }
  //----------------------------------------------------------------------------------------------------------------
  // Adds text to the list stored under name and optionally logs it.
  //----------------------------------------------------------------------------------------------------------------
  public synchronized void addEntryLogged(String name, String text, boolean logged) {
    if (name != null && text != null) {
      addEntry(name, text);
      if (logged) {
        Log.logger.debug(name + stringTable[2] + text);
      }
    }
  }
  //----------------------------------------------------------------------------------------------------------------
  public synchronized void addEntry(String name, String text) {
    entries.computeIfAbsent(name,this::createList).add(text);
  }
  /** Adds text to the list of the level and logs it. */
  public void log(String level, String text) {
    addEntryLogged(level, text, true);
  }
  private List<String> createList(String name) {
    return new CopyOnWriteArrayList<>();
  }
  //----------------------------------------------------------------------------------------------------------------
  public String getJoined(String name) {
    return String.join("\n", entries.getOrDefault(name,emptyList)) ;
  }
  //----------------------------------------------------------------------------------------------------------------
  public String dump() {
    StringBuilder buffer = new StringBuilder();
    entries.forEach((String name, List<String> values) -> {
      if (name != null) {
        String joined = String.join("\n", values);
        if (buffer.length() != 0)
          buffer.append(stringTable[12]);
        buffer.append(name+stringTable[4]);
        buffer.append(joined);
      }
    });
    return buffer.toString();
  }
  //----------------------------------------------------------------------------------------------------------------
  @NonNull
  public List<String> getAllValues() {
    ArrayList<String> values = new ArrayList<>();
    entries.forEach((name,value) -> {
      values.addAll(value);
    });
    return values;
  }
  //----------------------------------------------------------------------------------------------------------------
  @NonNull
  public List<String> getValues(@Nullable String id) {
    return entries.getOrDefault(id,emptyList);
  }
  //----------------------------------------------------------------------------------------------------------------
  @NonNull
  public int countValues(@Nullable String id) {
    return getValues(id).size();
  }
  //----------------------------------------------------------------------------------------------------------------
  public boolean hasValues(@Nullable String id) {
      if (countValues(id) > 0) {
        return true;
      }
      return false;
  }
  //----------------------------------------------------------------------------------------------------------------
  // Joins all keys and their values into one text, optionally in the pretty-printed layout.
  public String format(String indent, boolean prettyPrint) {

    if (entries.isEmpty()) {
      return "";
    }

    String pad = CollectionUtil.orDefault(indent,"");

    String tab1 = (prettyPrint ? stringTable[5] + pad : pad);
    String end = (prettyPrint ? stringTable[0] : "");
    String tabJoin = (prettyPrint ? stringTable[6] : "\n") + pad;
    String new_line = (prettyPrint?stringTable[11]:stringTable[7]);

    StringBuilder buffer = new StringBuilder();
    entries.forEach( (idKey, value) -> {
      String prefix = ConfigMap.getPrefix();
      if (!buffer.isEmpty()) {
        buffer.append(new_line);
      }
      if (prettyPrint) {
        buffer.append(stringTable[10]).append(pad).append(idKey).append(stringTable[3]);
        if (prefix == null) {
          buffer.append(pad).append(idKey);
        }
      } else {
        buffer.append(pad).append(idKey);
      }
      buffer.append(value.stream().collect(Collectors.joining(tabJoin,tab1,end)));
    });
    return buffer.toString();
  }
  //----------------------------------------------------------------------------------------------------------------
  public void clear() {
    entries.clear();
  }
  //----------------------------------------------------------------------------------------------------------------
  public boolean saveToFile(String filePath) {
    String prefix = ConfigMap.getPrefix();
    try (FileWriter fileWriter = new FileWriter(filePath);
         PrintWriter printWriter = new PrintWriter(fileWriter)){

      return writeAll(printWriter);

    } catch (IOException oops) {
      Log.logger.error(Log.toLogText(oops));
      return false;
    }

  }

  //----------------------------------------------------------------------------------------------------------------
  public boolean saveLevelsToFile(String filePath) {
    boolean success = false;
    String prefix = ConfigMap.getPrefix();
    try (FileWriter fileWriter = new FileWriter(filePath);
         PrintWriter printWriter = new PrintWriter(fileWriter)) {

      success = writeKey(printWriter,Key.INFO.text());
      if (success) {
        success = writeKey(printWriter, Key.ERROR.text());
      }
      if (success) {
        success = writeKey(printWriter, secondLocalizedKey);
      }
      if (success) {
        success = writeKey(printWriter, firstLocalizedKey);
      }
    } catch (IOException oops) {
        Log.logger.error(Log.toLogText(oops));
    }
    return success;
  }
  //----------------------------------------------------------------------------------------------------------------
  private boolean writeKey(PrintWriter printWriter, @NonNull String key) {
    writeSection(printWriter,key,this.getValues(key));
    return true;
  }
  //----------------------------------------------------------------------------------------------------------------
  public boolean writeAll(PrintWriter printWriter) {
    entries.forEach( (s, strings) -> {
      writeSection(printWriter,s,strings);
    });
    return true;
  }
  //----------------------------------------------------------------------------------------------------------------
  private void writeSection(PrintWriter printWriter, String key, List<String> sectionList) {
    if (!sectionList.isEmpty()) {
      printWriter.println(key+stringTable[1]);
      sectionList.forEach(printWriter::println);
      printWriter.println("");
    }
  }

  public Stream<Pair<String, String>> entryStream() {
    return entries.entrySet().stream()
            .flatMap((Map.Entry<String, List<String>> entry) -> {
              String key = entry.getKey();
              return entry.getValue().stream().map(value -> new Pair<>(key, value));
            });
  }
  //----------------------------------------------------------------------------------------------------------------
  private static final String[] stringTable;
  // Decodes the string table: each length-prefixed part is XOR-ed with a key and a 7-step pattern.
  static {
    String[] decoded = new String[13];
    int count = 0;
    String encoded = "";
    int encodedLength = "".length();
    char partLength = '\u0004';
    int pos = -1;
    outer:
    while (true) {
      int key = 3;
      pos++;
      String part = encoded.substring(pos, pos + partLength);
      int stage = -1;
      while (true) {
        char[] chars = part.toCharArray();
        int index = 0;
        do {
          int mask;
          switch (index % 7) {
            case 0:
              mask = 66;
              break;
            case 1:
              mask = 72;
              break;
            case 2:
              mask = 119;
              break;
            case 3:
              mask = 106;
              break;
            case 4:
              mask = 87;
              break;
            case 5:
              mask = 84;
              break;
            default:
              mask = 52;
              break;
          }
          chars[index] = (char) (chars[index] ^ (key ^ mask));
          index++;
        } while (index < chars.length);
        String text = new String(chars).intern();
        if (stage == 0) {
          decoded[count++] = text;
          if ((pos += partLength) < encodedLength) {
            partLength = encoded.charAt(pos);
          } else {
            stringTable = decoded;
            firstLocalizedKey = new LocalizedString(stringTable[9]).toString();
            secondLocalizedKey = new LocalizedString(stringTable[8]).toString();
            emptyList = List.of();
            break outer;
          }
        } else {
          decoded[count++] = text;
          if ((pos += partLength) < encodedLength) {
            partLength = encoded.charAt(pos);
            continue outer;
          }
          encoded = "";
          encodedLength = "".length();
          partLength = '\u000e';
          pos = -1;
        }
        key = 21;
        pos++;
        part = encoded.substring(pos, pos + partLength);
        stage = 0;
      }
    }
  }
}
