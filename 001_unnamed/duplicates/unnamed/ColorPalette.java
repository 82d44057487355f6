/*
 * Holds a palette of named colors and a list of color names indexed by position, and turns
 * positions or names into java.awt.Color values. The no-argument constructor gives a one-entry
 * palette built from the shared default. The string constructor parses an option map: one key
 * gives the row count, an optional key gives the scale, keys accepted by Colors.isNumeric fill the
 * name list at that index, and every other key becomes a named color. colorAt maps a position to a
 * name and then searches the entries, while colorFor searches by name directly.
 */
package unnamed;

import annotations.NonNull;

import java.awt.Color;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ColorPalette {
    private int columns, rows;
    private int scale;
    private NamedColor[] entries;
    @NonNull private final List<String> names = new ArrayList<>();
    private static final String[] STRINGS;

    // Decodes the class's string table when the class is loaded.
    static {
        final String[] table = new String[10];
        int count = 0;
        String data = "";
        int length = data.length();
        int chunkLength = '\f';
        int key = 56;
        int pos = -1;
        boolean lastPart = false;
        while (true) {
            pos++;
            final char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
            int k = 0;
            do {
                final int mask;
                switch (k % 7) {
                    case 0:
                        mask = 14;
                        break;
                    case 1:
                        mask = 33;
                        break;
                    case 2:
                        mask = 110;
                        break;
                    case 3:
                        mask = 112;
                        break;
                    case 4:
                        mask = 119;
                        break;
                    case 5:
                        mask = 85;
                        break;
                    default:
                        mask = 16;
                        break;
                }
                chars[k] = (char) (chars[k] ^ (key ^ mask));
                k++;
            } while (k < chars.length);
            table[count++] = new String(chars).intern();
            pos += chunkLength;
            if (pos < length) {
                // The char that follows each chunk gives the next chunk's length. Once the first
                // part is used up, a second part with its own key and starting length is read, and
                // then the loop ends.
                chunkLength = data.charAt(pos);
            } else if (!lastPart) {
                lastPart = true;
                data = "";
                length = data.length();
                chunkLength = '\f';
                key = 72;
                pos = -1;
            } else {
                break;
            }
        }
        STRINGS = table;
    }

    public static Color defaultColor =
            Theme.DEFAULT;
    /**
     * This is declared after the static block, so STRINGS is already filled when it runs. It
     * captures defaultColor's value at class load, so reassigning defaultColor later does not
     * change this entry.
     */
    private static NamedColor defaultEntry =
            new NamedColor(STRINGS[5], defaultColor);
    private static NamedColor[] defaultEntries =
            new NamedColor[]{defaultEntry};

    public ColorPalette() {
        columns = 1;
        rows = 1;
        // Every palette built this way shares the same static one-element array.
        entries = defaultEntries;
        names.add(defaultEntry.getName());
    }

    /**
     * Builds a palette from an option string parsed by
     * {@link NumberParser#parseMap}.
     *
     * @param options the option string
     */
    public ColorPalette(String options) {
        try {
            final Map<String, String> rawParams
                    = NumberParser.parseMap(options);
            // A missing or non-integer value makes parseInt throw NumberFormatException, which the
            // catch below does not handle.
            final int declaredRows = Integer.parseInt(rawParams.get(STRINGS[3]));

            scale = 1;
            rawParams.remove(STRINGS[7]);
            if (rawParams.containsKey(STRINGS[2])) {
                final String rawScale = rawParams.get(STRINGS[4]);
                // The cast truncates toward zero, so "2.7" gives a scale of 2.
                scale = (int) Float.parseFloat(rawScale);
                // The scale key is removed so it is not counted as a color or a name below.
                rawParams.remove(STRINGS[4]);
            }

            // Example: 5 remaining keys and 2 declared rows give rawCount 6, columns 4 and rows 2.
            // rows always ends equal to declaredRows.
            final int rawCount = rawParams.size() + 1;
            columns = rawCount - declaredRows;
            rows = rawCount - columns;
            // The check passes only when 0 <= declaredRows <= rawCount. Otherwise entries stays
            // null and names stays empty, so colorAt returns defaultColor and colorFor returns
            // null.
            if (rows >= 0 && columns >= 0) {
                assert columns + rows == rawCount;
                entries = new NamedColor[columns];
                this.names.clear();
                int i = 0;

                for (Map.Entry<String, String> entry : rawParams.entrySet()) {
                    if (Colors.isNumeric(entry.getKey())) {
                        final int index
                                = Integer.parseInt(entry.getKey());

                        // The list is padded with nulls so set() can reach the index. For example,
                        // an empty list and key "3" gain slots 0 to 3.
                        if (index >= names.size()) {
                            for (int j = names.size(); j <= index; j++)
                                names.add(null);
                        }

                        names.set(
                                Integer.parseInt(entry.getKey()),
                                entry.getValue());
                        continue;
                    }

                    // i is incremented before the store, so the first color lands in slot 1 %
                    // columns. With 3 columns the slots fill in the order 1, 2, 0, and further
                    // colors wrap around and overwrite earlier ones.
                    i++;
                    final String colorName = entry.getKey().toString();
                    final String colorValue = entry.getValue().toString();
                    final Color color = NumberParser.parseColor(colorValue);
                    entries[i % columns] = new NamedColor(colorName, color);
                }
            } else
                Log.Logs.error(STRINGS[6]);
        } catch (FileNotFoundException ex) {
            if (Log.Logs != null) {
                Log.Logs.error(ex.toString());
            }
        }
    }

    /**
     * The scale stays 0 after the no-argument constructor, since only the option constructor
     * assigns it.
     */
    public int getScale() {
        return scale;
    }

    public String nameAt(int i) {
        // A null slot yields a fallback label. An index at or past names.size() throws
        // IndexOutOfBoundsException from List.get.
        return names != null && names.get(i) != null ? names.get(i) : STRINGS[8];
    }

    public Color colorAt(int i) {
        if (names.isEmpty())
            return defaultColor;

        // The position wraps, so with 3 names i = 4 reads slot 1. A null slot uses a fallback
        // target, and both sides are uppercased so matching ignores case.
        String target = names.get(i % names.size()) != null
                ? names.get(i % names.size()).toUpperCase()
                : STRINGS[0];

        for (int j = 0; j < entries.length; j++) {
            if (target.equals(entries[j].getName().toUpperCase()))
                return entries[j].getColor();
        }

        return (defaultColor);
    }

    /**
     * Returns null only when no entries were built. On a miss it logs the requested name and
     * returns defaultColor.
     */
    public Color colorFor(String target) {if (entries == null)
            return null;

        for (int i = 0; i < entries.length; i++) {
            if (entries[i].getName()
                    .toUpperCase()
                    .equals(target.toUpperCase()))
                return (Color) entries[i].getValue();
        }

        Log.Logs.error(STRINGS[1] + target + STRINGS[9]);
        return defaultColor;
    }

    /**
     * All four channels are compared against the current defaultColor, so reassigning that public
     * field changes the result.
     */
    public static boolean matches(int r, int g, int b, int a) {
        return (r == defaultColor.getRed()
                && g == defaultColor.getGreen()
                && b == defaultColor.getBlue()
                && a == defaultColor.getAlpha());
    }

    public static boolean isDefaultColor(Color c) {
        // A null color counts as the default color.
        if (c == null)
            return true;
        return matches(c.getRed(), c.getGreen(), c.getBlue(), c.getAlpha());
    }

    /**
     * After a failed size check in the option constructor, columns or rows may hold negative
     * values.
     */
    public int getColumns() {
        return columns;
    }

    public int getRows() {
        return rows;
    }
}
