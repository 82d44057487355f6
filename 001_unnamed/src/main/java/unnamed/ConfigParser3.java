/*
 * Reads a text file line by line and groups its lines into named sections: a header line opens a
 * section, an end marker closes it, and the trimmed lines in between are collected under that
 * section's name. Within a section, lines with a given prefix also supply one value per section.
 * The strings it matches come from the markers table, which the static initializer fills when the
 * class loads. The quiet flag from AbstractSceneLoader changes how header names are cut and
 * whether the header line itself is collected. Any failure while reading is logged with the file
 * name and not thrown.
 */
package unnamed;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConfigParser3 {

    private void parseFile(String fn) {
        // Read once per call. In quiet mode the name takes every remaining token, and the header
        // line does not skip ahead, so it also reaches the checks below and is added to its own
        // section.
        boolean quiet = AbstractSceneLoader.isQuiet();
        File cf = new File(fn);
        try (InputStream is = new FileInputStream(cf)) {
            InputStreamReader isr = new InputStreamReader(is);
            BufferedReader br = new BufferedReader(isr);
            int lineno = 0;
            String line;
            boolean insec = false;
            List <String> curValues = null;
            Map<String, List<String>> sections = new HashMap<>();
            Map<String, String> options = new HashMap<>();
            String secName = "";
            while ((line = br.readLine()) != null) {
                lineno++;
                if (line.trim().startsWith(markers[3])) {
                    String[] splt = line.trim().split(" ");
                    // The first token is the marker itself, so the name starts at the second
                    // token. A header with only one token throws here; the catch below logs it,
                    // and the parse ends.
                    secName = splt[1];
                    // section names may contain spaces
                    int pos = 2;
                    if (quiet) {
                        while (pos < splt.length) {
                            secName += " " + splt[pos];
                            pos++;
                        }
                    } else {
                        // Outside quiet mode the name stops before the first token that, trimmed
                        // and lower-cased, equals the marker at index 0, so any text after that
                        // token is left out of the name.
                        while (pos < splt.length
                                && !markers[0].equals(splt[pos].trim().toLowerCase())) {
                            secName += " " + splt[pos];
                            pos++;
                        }
                    }
                    insec = true;
                    curValues = new ArrayList<String>();
                    // A later header with the same name replaces the earlier list in the map.
                    sections.put(secName, curValues);
                    if (!quiet) {
                        continue;
                    }
                }
                if (line.trim().startsWith(markers[1])) {
                    insec = false;
                } else if (insec) {
                    // Every line inside a section is kept, including lines that also set the
                    // section's option below.
                    curValues.add(line.trim());
                    if (line.trim().startsWith(markers[4])) {
                        // split treats the marker as a regular expression. The trimmed second
                        // piece becomes the section's option, and a later matching line in the
                        // same section overwrites it.
                        String[] calpts = line.trim().split(markers[2]);
                        calpts[0].trim();
                        String filename = calpts[1].trim();
                        if (filename.startsWith("")) {
                            filename = filename.substring(1);
                        }
                        options.put(secName, filename);
                    }
                }
            }
            br.close();
        } catch (Exception ex) {
            Log.logger.error(markers[5] + fn);
            Log.logger.error(Log.format(ex));
        }
    }

    /**
     * Holds six strings. Each entry is a chunk of packed text with every character XORed with the
     * key combined with a mask chosen by its position mod 7. The character right after a chunk
     * gives the next chunk's length.
     */
    private static final String[] markers;
    static {
        // unpack the string table
        String[] strings = new String[6];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        int chunkLength = 2;
        int pos = -1;
        int key = 48;
        boolean lastPart = false;
        // Worked positions: with a first length of 2, positions 0 and 1 form the first entry and
        // position 2 holds the next length. The next chunk starts at 3 because pos is incremented
        // at the top of the loop.
        while (true) {
            pos++;
            char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
            int j = 0;
            do {
                int mask;
                switch (j % 7) {
                    case 0:
                        mask = 91;
                        break;
                    case 1:
                        mask = 42;
                        break;
                    case 2:
                        mask = 11;
                        break;
                    case 3:
                        mask = 62;
                        break;
                    case 4:
                        mask = 73;
                        break;
                    case 5:
                        mask = 101;
                        break;
                    default:
                        mask = 103;
                        break;
                }
                chars[j] = (char) (chars[j] ^ (key ^ mask));
                j++;
            } while (j < chars.length);
            strings[count++] = new String(chars).intern();
            if ((pos += chunkLength) < packedLength) {
                chunkLength = packed.charAt(pos);
                continue;
            }
            // When the first block runs out, the loop resets position, length and key for a second
            // block, and lastPart ends the loop after that block.
            if (lastPart) {
                break;
            }
            // switch to the second packed block
            packed = "";
            packedLength = "".length();
            chunkLength = 5;
            pos = -1;
            key = 60;
            lastPart = true;
        }
        markers = strings;
    }
}
