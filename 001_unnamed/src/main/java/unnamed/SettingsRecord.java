/*
 * Holds one set of scale, offset, weight, count and index values that callers fill by name through
 * setProperty. The property names and the two format patterns come from a static string table
 * built once when the class loads. toString and toSummary format the stored values through the
 * patterns from that table.
 */
package unnamed;

class SettingsRecord {

    double scaleX;
    double scaleY;
    double scaleZ;
    double weight;
    double offsetX;
    double offsetY;
    double offsetZ;
    int count;
    int index;

    // Property names and formats, decoded once at class load
    private static final String[] STRINGS;

    static {
        // Fills the table in order: the first chunk has a fixed length, and each later chunk's
        // length is read from the character right after the previous chunk; a second block with
        // its own key and first length follows the first.
        String[] strings = new String[11];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        int chunkLength = 9;
        int pos = -1;
        int key = 67;
        boolean lastBlock = false;
        while (true) {
            pos++;
            String chunk = data.substring(pos, pos + chunkLength);
            strings[count++] = decode(chunk, key);
            if ((pos += chunkLength) < dataLength) {
                chunkLength = data.charAt(pos);
                continue;
            }
            if (lastBlock) {
                break;
            }
            data = "";
            dataLength = data.length();
            chunkLength = 8;
            pos = -1;
            key = 78;
            lastBlock = true;
        }
        STRINGS = strings;
    }

    /**
     * XORs each character with the key combined with a mask that cycles by position modulo 7,
     * where positions 5 and 6 share one mask, and interns the result.
     */
    private static String decode(String chunk, int key) {
        char[] chars = chunk.toCharArray();
        int pos = 0;
        do {
            int mask;
            switch (pos % 7) {
                case 0:
                    mask = 120;
                    break;
                case 1:
                    mask = 101;
                    break;
                case 2:
                    mask = 85;
                    break;
                case 3:
                    mask = 113;
                    break;
                case 4:
                    mask = 99;
                    break;
                case 5:
                    mask = 97;
                    break;
                default:
                    mask = 97;
                    break;
            }
            chars[pos] = (char) (chars[pos] ^ (key ^ mask));
            pos++;
        } while (pos < chars.length);
        return new String(chars).intern();
    }

    /**
     * Each name is matched against one table entry; index and count go through intValue, which
     * truncates, so 3.7 stores 3. A name matching no entry changes nothing, and a null name throws
     * on equals.
     */
    public void setProperty(String name, Number value) {
  if (name.equals(STRINGS[4])) {
    scaleX = value.doubleValue();
  } else if (name.equals(STRINGS[10])) {
    scaleY = value.doubleValue();
  } else if (name.equals(STRINGS[6])) {
    scaleZ = value.doubleValue();
  } else if (name.equals(STRINGS[3])) {
    index = value.intValue();
  } else if (name.equals(STRINGS[1])) {
    offsetX = value.doubleValue();
  } else if (name.equals(STRINGS[9])) {
    count = value.intValue();
  } else if (name.equals(STRINGS[5])) {
    weight = value.doubleValue();
  } else if (name.equals(STRINGS[7])) {
    offsetY = value.doubleValue();
  } else if (name.equals(STRINGS[0])) {
    offsetZ = value.doubleValue();
  }
  // other names are ignored
}

    @Override
public String toString() {
    // Passes index, count and weight in that order to the first format pattern.
    return String.format(
        STRINGS[8], index, count, weight);
}

public String toSummary() {
    // The offsets are cast to int, which truncates toward zero, so an offset of 2.9 prints as 2
    // and -2.9 prints as -2.
    return String.format(
            STRINGS[2],
            scaleX,
            scaleY,
            scaleZ,
            weight,
            (int) offsetX,
            (int) offsetY,
            (int) offsetZ)
            .replace("", "");
}
}
