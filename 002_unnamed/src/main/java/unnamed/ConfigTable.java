package unnamed;

import annotations.Nullable2;

public class ConfigTable
{

  private static final String[] stringTable;
  private static final String primaryToken;
  private static final String secondaryToken;
  private static final String sectionLabel;
  public static final String headerName;
  public static boolean enabled;
  private static final int majorVersion = 1;
  private static final int minorVersion = 3;
  private static final QuadVersion defaultSpan;
  @Nullable2
  private static final String keyName;
  @Nullable2
  private static final String titleName;
  public static String formatName;
  @Nullable2
  private static final String annotationKey;
  @Deprecated
  protected static boolean legacyFlag;
  private static volatile int[] ordinalMap;

  // Decodes the obfuscated string table: each source holds chunks prefixed by their length,
  // every chunk is XOR-ed with a per-source mask and a repeating key.
  static {
    String[] ss = new String[12];
    int index = 0;
    String source = "";
    int sourceLength = "".length();
    char ch = '\u0019';
    int pos = -1;

    outer:
    while (true) {
      int mask = 'N';
      ++pos;
      String chunk = source.substring(pos, pos + ch);
      int state = -1;

      while (true) {
        int phase = state;
        char[] chars = chunk.toCharArray();
        int charIndex = 0;

        do {
          char t = chars[charIndex];
          byte keyPart;
          switch (charIndex % 7) {
            case 0:
              keyPart = 9;
              break;
            case 1:
              keyPart = 30;
              break;
            case 2:
              keyPart = 47;
              break;
            case 3:
              keyPart = 50;
              break;
            case 4:
              keyPart = 111;
              break;
            case 5:
              keyPart = 80;
              break;
            default:
              keyPart = 84;
          }

          int shiftedMask = mask ^ keyPart;
          int maskedValue = t ^ shiftedMask;
          t = (char) maskedValue;
          chars[charIndex] = t;
          ++charIndex;
        } while (charIndex < chars.length);

        String entry = (new String(chars)).intern();
        switch (phase) {
          case 0:
            ss[index++] = entry;
            pos += ch;
            if (pos < sourceLength) {
              ch = source.charAt(pos);
              break;
            }

            stringTable = ss;
            annotationKey = stringTable[0];
            titleName = stringTable[8];
            primaryToken = stringTable[10];
            sectionLabel = stringTable[9];
            headerName = stringTable[6];
            keyName = stringTable[11];
            secondaryToken = stringTable[10];
            legacyFlag = true;
            defaultSpan = new QuadVersion(majorVersion, minorVersion);
            enabled = false;
            formatName = stringTable[7];
            break outer;
          default:
            ss[index++] = entry;
            pos += ch;
            if (pos < sourceLength) {
              ch = source.charAt(pos);
              continue outer;
            }

            source = "";
            sourceLength = "".length();
            ch = '\u0003';
            pos = -1;
            break;
        }

        mask = '~';
        ++pos;
        chunk = source.substring(pos, pos + ch);
        state = 0;
      }
    }
  }

  @Deprecated
  public static void setDeprecatedFlag(boolean flag) {
    legacyFlag = flag;
  }

  @Deprecated
  public static boolean getDeprecatedFlag() {
    return legacyFlag;
  }

  public static QuadVersion getDefaultSpan() {
    return defaultSpan;
  }

  public static QuadVersion parseSpan(final String text) {
    final QuadVersion span = QuadVersion.parse(text);
    if (span.major == 0 && span.minor == 0) {
      return null;
    } else {
      return span;
    }
  }

  protected ConfigTable() {
  }

  @Nullable2
  public static String getPrimaryToken() {
    return stringTable[10];
  }

  @Nullable2
  public static String getPrefix() {
    return stringTable[1];
  }

  @Nullable2
  public static String getSuffix() {
    return stringTable[4];
  }

  @Nullable2
  public static String getSeparator() {
    return stringTable[5];
  }

  @Nullable2
  public static String getMarker() {
    return stringTable[3];
  }

  public static String getLabel() {
    return stringTable[2];
  }

  public static PropertyMap buildFlags(final ElementType3 type) {
    PropertyMap flags = new PropertyMap();
    flags.put(1, true);
    flags.put(2, true);
    flags.put(3, true);
    flags.put(4, true);
    flags.put(5, true);
    flags.put(6, true);
    Counter2[] counters = FileUtils2.getCounters();
    flags.put(7, true);
    flags.put(8, true);
    flags.put(9, true);
    flags.put(10, true);
    flags.put(11, true);
    flags.put(12, true);
    flags.put(13, true);
    // Each type jumps to its preset; without counters a preset falls through to the next one.
    tagElements:
    {
      planningImports:
      {
        validationProcess:
        {
          connectedImports:
          {
            dacElements:
            {
              autoloadFiles:
              {
                viewportObjects:
                {
                  trashBasket:
                  {
                    switch (getOrdinalMap()[type.ordinal()]) {
                      case 1:
                        return flags;
                      case 2:
                        flags.put(1, false);
                        flags.put(2, false);
                        flags.put(3, true);
                        flags.put(4, false);
                        flags.put(5, true);
                        flags.put(6, true);
                        flags.put(7, true);
                        flags.put(8, false);
                        flags.put(9, false);
                        flags.put(10, false);
                        flags.put(11, true);
                        flags.put(12, false);
                        flags.put(13, false);
                        if (counters == null) {
                          break;
                        }
                        return flags;
                      case 3:
                        break;
                      case 4:
                        break trashBasket;
                      case 5:
                        break autoloadFiles;
                      case 6:
                        break dacElements;
                      case 7:
                        break connectedImports;
                      case 8:
                        break validationProcess;
                      case 9:
                        break planningImports;
                      case 10:
                        break tagElements;
                      case 11:
                        break viewportObjects;
                      default:
                        return flags;
                    }

                    flags.put(1, false);
                    flags.put(2, false);
                    flags.put(3, true);
                    flags.put(4, false);
                    flags.put(5, true);
                    flags.put(6, true);
                    flags.put(7, true);
                    flags.put(8, false);
                    flags.put(9, false);
                    flags.put(10, false);
                    flags.put(11, true);
                    flags.put(12, false);
                    flags.put(13, true);
                    if (counters != null) {
                      return flags;
                    }
                  }

                  flags.put(1, false);
                  flags.put(2, false);
                  flags.put(3, false);
                  flags.put(4, true);
                  flags.put(5, false);
                  flags.put(6, true);
                  flags.put(7, false);
                  flags.put(8, true);
                  flags.put(9, false);
                  flags.put(10, false);
                  flags.put(11, false);
                  flags.put(12, false);
                  flags.put(13, false);
                  if (counters != null) {
                    return flags;
                  }
                }

                flags.put(1, false);
                flags.put(2, false);
                flags.put(3, false);
                flags.put(4, true);
                flags.put(5, true);
                flags.put(6, false);
                flags.put(7, true);
                flags.put(8, true);
                flags.put(9, true);
                flags.put(10, false);
                flags.put(11, true);
                flags.put(12, false);
                flags.put(13, false);
                if (counters != null) {
                  return flags;
                }
              }

              flags.put(1, false);
              flags.put(2, false);
              flags.put(3, true);
              flags.put(4, false);
              flags.put(5, false);
              flags.put(6, false);
              flags.put(7, false);
              flags.put(8, false);
              flags.put(9, false);
              flags.put(10, false);
              flags.put(11, false);
              flags.put(12, false);
              flags.put(13, false);
              if (counters != null) {
                return flags;
              }
            }

            flags.put(1, false);
            flags.put(2, true);
            flags.put(3, true);
            flags.put(4, false);
            flags.put(5, true);
            flags.put(6, true);
            flags.put(7, true);
            flags.put(8, false);
            flags.put(9, true);
            flags.put(10, true);
            flags.put(11, true);
            flags.put(12, true);
            flags.put(13, true);
            if (counters != null) {
              return flags;
            }
          }

          flags.put(1, false);
          flags.put(2, false);
          flags.put(3, false);
          flags.put(4, false);
          flags.put(5, true);
          flags.put(6, false);
          flags.put(7, false);
          flags.put(8, false);
          flags.put(9, false);
          flags.put(10, false);
          flags.put(11, false);
          flags.put(12, false);
          flags.put(13, false);
          if (counters != null) {
            return flags;
          }
        }

        flags.put(1, false);
        flags.put(2, false);
        flags.put(3, false);
        flags.put(4, false);
        flags.put(5, false);
        flags.put(6, false);
        flags.put(7, false);
        flags.put(8, false);
        flags.put(9, false);
        flags.put(10, false);
        flags.put(11, false);
        flags.put(12, false);
        flags.put(13, false);
        if (counters != null) {
          return flags;
        }
      }

      if (counters != null) {
        return flags;
      }
    }

    flags.put(1, false);
    flags.put(2, true);
    flags.put(3, true);
    flags.put(4, true);
    flags.put(5, true);
    flags.put(6, true);
    flags.put(7, true);
    flags.put(8, false);
    flags.put(9, true);
    flags.put(10, true);
    flags.put(11, true);
    flags.put(12, true);
    flags.put(13, true);
    return flags;
  }

  static int[] getOrdinalMap() {
    try {
      if (ordinalMap != null) {
        return ordinalMap;
      } else {
        int[] map = new int[ElementType3.values().length];

        try {
          map[ElementType3.AutoloadFiles.ordinal()] = 5;
        } catch (NoSuchFieldError ignored) {
        }

        try {
          map[ElementType3.ConnectedImports.ordinal()] = 7;
        } catch (NoSuchFieldError ignored) {
        }

        try {
          map[ElementType3.DacElements.ordinal()] = 6;
        } catch (NoSuchFieldError ignored) {
        }

        try {
          map[ElementType3.ImportedFiles.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {
        }

        try {
          map[ElementType3.NULL.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {
        }

        try {
          map[ElementType3.PlanningImports.ordinal()] = 9;
        } catch (NoSuchFieldError ignored) {
        }

        try {
          map[ElementType3.Subscriptions.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {
        }

        try {
          map[ElementType3.TagElements.ordinal()] = 10;
        } catch (NoSuchFieldError ignored) {
        }

        try {
          map[ElementType3.ValidationProcess.ordinal()] = 8;
        } catch (NoSuchFieldError ignored) {
        }

        try {
          map[ElementType3.ViewportObjects.ordinal()] = 11;
        } catch (NoSuchFieldError ignored) {
        }

        try {
          map[ElementType3.trashBasket.ordinal()] = 4;
        } catch (NoSuchFieldError ignored) {
        }

        ordinalMap = map;
        return map;
      }
    } catch (NoSuchFieldError error) {
      throw error;
    }
  }
}
