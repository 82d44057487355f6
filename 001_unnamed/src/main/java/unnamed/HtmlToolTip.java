/*
 * Provides a Swing tooltip with a yellow background, plus static helpers that build HTML and style
 * text from a shared table of strings. The static initializer fills that table once, and class
 * initialization finishes it before any helper can run. buildHtml joins fixed fragments with one
 * row per profile field through formatRow, then one row per profile variable. buildStyle joins
 * fragments in a fixed order into one style string.
 */
package unnamed;

import java.awt.Color;

import javax.swing.JComponent;
import javax.swing.JToolTip;

public class HtmlToolTip extends JToolTip {
    private static final long serialVersionUID = 1L;
    /**
     * Holds exactly 64 entries, each used by a fixed index below, so every index used must stay
     * between 0 and 63.
     */
    private static final String[] strings;

    /**
     * setComponent links the tooltip to its owner before the background is set.
     */
    public HtmlToolTip(JComponent owner) {
        setComponent(owner);
        setBackground(Color.yellow);
    }

    /**
     * Puts color, label and value into the row verbatim between fixed fragments; nothing is
     * changed or checked on the way.
     */
    private static String formatRow(String label, String value, String color) {
        return strings[43] + color + strings[52] + label + strings[23] + value + strings[57] + strings[41];
    }

    public static String buildStyle(String color) {
        // The flag is read before the text is built, but it only matters after the text is
        // complete.
        int debugFlag = FeatureFlags.getFlag();
        String css = "";

        // Each fragment is appended in turn, so the order of the indices decides the output.
        css += strings[59];
        css += strings[1];
        css += strings[6];
        css += strings[42];
        css += strings[34];

        css += strings[20];
        css += strings[44];

        css += strings[8];
        css += strings[56];
        css += strings[24];
        css += strings[62];
        css += strings[21];
        css += strings[18];
        css += strings[22];
        css += strings[9];

        css += strings[61];
        css += strings[54];
        css += strings[16];
        css += strings[31];

        css += strings[4];
        css += strings[39];
        css += strings[17];
        css += strings[2];
        css += strings[36];

        // When the flag is nonzero, Launcher.main runs with an array of five nulls, and the
        // finished css is still returned afterwards.
        if (debugFlag != 0) {
            Launcher.main(new String[5]);
        }

        return css;
    }

    public static String buildHtml(SurveyProfile profile) {
        // The first four row labels come from Messages2.getMessage keyed by table entries, while
        // the last two use table entries directly.
        StringBuilder html = new StringBuilder().append(strings[28]);

        html.append(strings[35]);
        html.append(strings[10]);
        html.append(strings[58]);
        html.append(strings[40]);
        html.append(strings[26]);

        html.append(strings[29]);
        html.append(strings[5]);
        html.append(strings[14]);
        html.append(strings[27]);
        html.append(strings[53]);

        html.append(strings[12]);
        html.append(strings[48]);
        html.append(strings[15]);
        // The value cell joins the major and minor versions with entry 32 as the separator.
        html.append(formatRow(Messages2.getMessage(strings[7]),
                profile.getMajorVersion() + strings[32] + profile.getMinorVersion(), strings[49]));
        html.append(formatRow(Messages2.getMessage(strings[13]), profile.getProductName(), strings[63]));
        html.append(formatRow(Messages2.getMessage(strings[0]),
                profile.getBuildNumber() + strings[11] + profile.getEdition(), strings[51]));
        html.append(formatRow(Messages2.getMessage(strings[55]), String.valueOf(profile.getExpiryDays()), strings[37]));
        html.append(formatRow(strings[25],
                profile.getLicenseCount() + strings[45] + profile.getSourceUrl() + strings[46], strings[51]));
        html.append(formatRow(strings[33], profile.getLicenceSummary(true), strings[37]));

        // Adds one row per map entry in the map's own iteration order, with the key prefixed by
        // entry 38 and entry 47 after each row; an empty map adds nothing.
        profile.getVariables().forEach((k, v) -> {
            html.append(formatRow(strings[38] + k, v, strings[51]));
            html.append(strings[47]);
        });

        // Closing fragments are appended after all rows.
        html.append(strings[30]);
        html.append(strings[50]);
        html.append(strings[19]);
        html.append(strings[3]);
        html.append(strings[60]);

        return html.toString();
    }

    static {
        // Reads data as chunks, each preceded by a length char. Each chunk's chars are XORed and
        // interned into the next free slot of decoded. The first source uses key 121 and a first
        // chunk length of 25. When it runs out, the default branch switches to a second source
        // with key 4, mode 0 and chunk length 32. When that one runs out, decoded becomes strings.
        String[] decoded = new String[64];
        int count = 0;
        String data = "";
        int dataLength = ""
                .length();
        char chunkLength = '\u0019';
        int offset = -1;
        outer: while (true) {
            int key = 121;
            offset++;
            String chunk = data.substring(offset, offset + chunkLength);
            int mode = -1;
            while (true) {
                int currentMode = mode;
                char[] chars = chunk.toCharArray();
                int charCount = chars.length;
                int index = 0;
                int end = charCount;
                char[] buffer = chars;
                int chunkKey = key;
                int checkEnd;
                // A chunk of zero or one chars is decoded before the end check, and a longer one
                // is checked first; in both cases each char is decoded once.
                if (charCount <= 1) {
                    checkEnd = 0;
                } else {
                    checkEnd = 1;
                }
                while (true) {
                    if (checkEnd != 0) {
                        if (end <= index) {
                            String value = new String(buffer).intern();
                            switch (currentMode) {
                                case 0:
                                    decoded[count++] = value;
                                    // Steps past the chunk, then reads the char there as the next
                                    // chunk's length.
                                    if ((offset += chunkLength) < dataLength) {
                                        chunkLength = data.charAt(offset);
                                        break;
                                    }
                                    strings = decoded;
                                    break outer;
                                default:
                                    decoded[count++] = value;
                                    if ((offset += chunkLength) < dataLength) {
                                        chunkLength = data.charAt(offset);
                                        continue outer;
                                    }
                                    data = "";
                                    dataLength = ""
                                            .length();
                                    chunkLength = ' ';
                                    offset = -1;
                                    break;
                            }
                            key = 4;
                            offset++;
                            chunk = data.substring(offset, offset + chunkLength);
                            mode = 0;
                            break;
                        }
                        checkEnd = 0;
                        continue;
                    }
                    int xorKey = chunkKey;
                    char[] target = buffer;
                    int position = index;
                    // XOR each character with the chunk key and a rotating mask
                    while (true) {
                        char original = target[position];
                        int mask;
                        // The mask cycles through seven constants by position. For example, at
                        // index 8 the case is 8 % 7 = 1, so the mask is 3, and under key 121 the
                        // char is XORed with 121 ^ 3 = 122.
                        switch (index % 7) {
                            case 0:
                                mask = 76;
                                break;
                            case 1:
                                mask = 3;
                                break;
                            case 2:
                                mask = 16;
                                break;
                            case 3:
                                mask = 83;
                                break;
                            case 4:
                                mask = 103;
                                break;
                            case 5:
                                mask = 116;
                                break;
                            default:
                                mask = 109;
                                break;
                        }
                        target[position] = (char) (original ^ (xorKey ^ mask));
                        index++;
                        // Both keys are nonzero, so each pass decodes one char and then returns to
                        // the end check.
                        if (chunkKey != 0) {
                            checkEnd = 1;
                            break;
                        }
                        xorKey = chunkKey;
                        target = buffer;
                        position = chunkKey;
                    }
                }
            }
        }
    }
}
