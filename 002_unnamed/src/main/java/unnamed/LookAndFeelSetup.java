/*
 * Keeps the list of theme names and look-and-feel class names, and switches Swing's look and feel.
 * A static initializer decodes the string table by XOR. It then fills the two theme arrays in
 * matching order. validateTheme finds a name in either array and passes its position to
 * isThemeAvailable, which turns it into a LookAndFeelTheme for applyTheme. applyTheme gives a
 * Properties set to a JTattoo theme, installs the look and feel, records currentTheme and
 * refreshes initialized contexts. getActiveTheme prefers overrideTheme over currentTheme.
 */
package unnamed;

import com.jtattoo.plaf.aero.AeroLookAndFeel;
import com.jtattoo.plaf.aluminium.AluminiumLookAndFeel;
import com.jtattoo.plaf.fast.FastLookAndFeel;
import com.jtattoo.plaf.graphite.GraphiteLookAndFeel;
import com.jtattoo.plaf.hifi.HiFiLookAndFeel;
import com.jtattoo.plaf.mcwin.McWinLookAndFeel;
import com.jtattoo.plaf.noire.NoireLookAndFeel;
import com.jtattoo.plaf.texture.TextureLookAndFeel;

import java.awt.Color;
import java.util.Properties;
import java.util.function.Consumer;

import javax.swing.BorderFactory;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.plaf.ColorUIResource;

public class LookAndFeelSetup {

    /**
     * Taken from entry 24 of the decoded string table.
     */
    private static final String themeKey;

    /**
     * Nine display names. applyTheme indexes this array with theme.getIndex(), and validateTheme
     * turns array positions into themes with fromIndex, so this order must match those indexes.
     */
    public static final String[] themeNames;

    /**
     * Look-and-feel class names, parallel to themeNames: the same position names the same theme in
     * both arrays.
     */
    public static final String[] themeClassNames;

    /**
     * The theme that applyTheme last recorded. It starts as Aluminium, the same as defaultTheme.
     */
    public static String currentTheme;

    /** Name of the theme used until the user chooses one. */
    public static final String defaultTheme = LookAndFeelTheme.ALUMINIUM.getThemeName();

    /**
     * When not empty, this replaces currentTheme as the active theme.
     */
    private static String overrideTheme;

    /**
     * Decoded table, read by index for property keys and values, look-and-feel class names and
     * message keys.
     */
    private static final String[] strings;

    static {
        // Decodes the packed string table, one chunk per entry.
        final String[] decoded = new String[36];
        // Next free slot in decoded; each decoded chunk takes one slot.
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        int chunkLength = 4;
        // One before the start of the next chunk. With a first length of 4, the chunk is chars
        // 0..3, char 4 holds the next chunk's length, and that chunk starts at 5.
        int index = -1;
        int key = 127;
        boolean lastPart = false;
        while (true) {
            index++;
            final String chunk = packed.substring(index, index + chunkLength);
            decoded[count++] = decode(chunk.toCharArray(), key);
            index += chunkLength;
            // While chars remain, the char just after a chunk gives the next chunk's length.
            if (index < packedLength) {
                chunkLength = packed.charAt(index);
                continue;
            }
            // The loop ends only after the second block runs out.
            if (lastPart) {
                break;
            }
            // The second packed block has its own key and first chunk length.
            lastPart = true;
            packed = "";
            packedLength = packed.length();
            chunkLength = 16;
            index = -1;
            key = 118;
        }
        strings = decoded;
        themeKey = strings[24];
        themeNames = new String[]{LookAndFeelTheme.AERO.getThemeName(), LookAndFeelTheme.FAST.getThemeName(),
                LookAndFeelTheme.MCWIN.getThemeName(), LookAndFeelTheme.ALUMINIUM.getThemeName(),
                LookAndFeelTheme.GRAPHITE.getThemeName(), LookAndFeelTheme.HIFI.getThemeName(),
                LookAndFeelTheme.NOIRE.getThemeName(), LookAndFeelTheme.TEXTURE.getThemeName(),
                LookAndFeelTheme.NIMBUS.getThemeName()};
        themeClassNames = new String[]{LookAndFeelTheme.AERO.getClassName(), LookAndFeelTheme.FAST.getClassName(),
                LookAndFeelTheme.MCWIN.getClassName(), LookAndFeelTheme.ALUMINIUM.getClassName(),
                LookAndFeelTheme.GRAPHITE.getClassName(), LookAndFeelTheme.HIFI.getClassName(),
                LookAndFeelTheme.NOIRE.getClassName(), LookAndFeelTheme.TEXTURE.getClassName(),
                LookAndFeelTheme.NIMBUS.getClassName()};
        // Starts equal to defaultTheme, so getActiveTheme gives Aluminium until a theme is
        // applied.
        currentTheme = LookAndFeelTheme.ALUMINIUM.getThemeName();
        overrideTheme = "";
    }

    /**
     * XORs each char in place with key ^ mask(i % 7), so the passed array is changed. The do-while
     * reads chars[0] first, so it needs at least one char. The result is interned.
     */
    private static String decode(final char[] chars, final int key) {
        int i = 0;
        do {
            chars[i] = (char) (chars[i] ^ (key ^ mask(i % 7)));
            i++;
        } while (i < chars.length);
        return new String(chars).intern();
    }

    /**
     * Gives one of seven values, one per position in a seven-char cycle; position 6 and any other
     * input give 51. For example, i = 9 gives position 2 and 75.
     */
    private static int mask(final int position) {
        switch (position) {
            case 0:
                return 125;
            case 1:
                return 55;
            case 2:
                return 75;
            case 3:
                return 52;
            case 4:
                return 95;
            case 5:
                return 118;
            default:
                return 51;
        }
    }

    private static Properties newProperties() {
        return new Properties();
    }

    public static String getActiveTheme() {
        // An empty override means none, so currentTheme is returned.
        return "".equals(overrideTheme)
                ? getDefaultTheme()
                : overrideTheme;
    }

    private static String getDefaultTheme() {
        return currentTheme;
    }

    /**
     * Checks display names first, then class names, and acts only on the first match; a name found
     * in neither logs nothing. A match applies the theme, so this call changes the look and feel.
     * checkInstalled decides whether a success stops before the error message.
     */
    public static void validateTheme(final String themeName) {
        final boolean checkInstalled = DisplaySettingsDialog.getTheme() == 0;
        int index = 0;
        for (String e : themeNames) {
            if (e.equals(themeName)) {
                // On success with no logger it returns silently. Otherwise it logs info and,
                // unless checkInstalled, also logs the error below. A failed apply logs only the
                // error.
                if (isThemeAvailable(index)) {
                    if (Log.logger == null) {
                        return;
                    }
                    Log.logger.info(SwingLocalizedMessage
                            .getLocalString(strings[26])
                            + themeName);
                    if (checkInstalled) {
                        return;
                    }
                }
                if (Log.logger != null) {
                    Log.logger.error(SwingLocalizedMessage
                            .getLocalString(strings[11])
                            + themeName);
                }
                return;
            }
            index++;
        }
        // Second pass over class names; index again gives the position shared with themeNames.
        index = 0;
        for (String e : themeClassNames) {
            if (e.equals(themeName)) {
                // In this pass a failed apply logs nothing, and both messages need a logger.
                if (isThemeAvailable(index)) {
                    if (Log.logger != null) {
                        Log.logger.info(SwingLocalizedMessage
                                .getLocalString(strings[31])
                                + themeName);
                        if (checkInstalled) {
                            return;
                        }
                    }
                    if (Log.logger != null) {
                        Log.logger.error(SwingLocalizedMessage
                                .getLocalString(strings[28])
                                + themeName);
                    }
                }
                return;
            }
            index++;
        }
    }

    /** Applies the theme at a menu position, see {@link #isThemeAvailable(int)}. */
    public static boolean validateThemeIndex(final int selector) {
        return isThemeAvailable(selector);
    }

    public static boolean isThemeAvailable(final int selector) {
        // Applies the theme at the position rather than only testing it; the result is
        // applyTheme's.
        return applyTheme(LookAndFeelTheme.fromIndex(selector));
    }

    public static boolean applyTheme(final LookAndFeelTheme theme) {
        boolean result = true;
        // When true, the switch falls through: AERO installs all eight looks and feels down to
        // Nimbus, then reaches default and returns false.
        final boolean checkInstalled = DisplaySettingsDialog.isThemeDefault() == 0;
        try {
            // The same property set goes to every JTattoo theme; Nimbus gets none.
            final Properties p = newProperties();
            p.put(strings[10], strings[8]);
            p.put(strings[30], "");
            p.put(strings[12], strings[23]);
            p.put(strings[13], strings[27]);
            p.put(strings[25], strings[27]);
            p.put(strings[3], strings[0]);
            p.put(strings[34], strings[15]);
            final String same = strings[27];
            p.put(strings[19], same);
            p.put(strings[1], strings[6]);
            p.put(strings[35], strings[20]);
            p.put(strings[2], strings[6]);
            // Each case falls through to the next one while the flag is clear.
            switch (theme) {
                case AERO:
                    AeroLookAndFeel.setTheme(p);
                    UIManager.setLookAndFeel(strings[18]);
                    if (!checkInstalled) {
                        break;
                    }
                case ALUMINIUM:
                    AluminiumLookAndFeel.setTheme(p);
                    UIManager.setLookAndFeel(strings[4]);
                    if (!checkInstalled) {
                        break;
                    }
                case FAST:
                    FastLookAndFeel.setTheme(p);
                    UIManager.setLookAndFeel(strings[9]);
                    if (!checkInstalled) {
                        break;
                    }
                case GRAPHITE:
                    GraphiteLookAndFeel.setTheme(p);
                    UIManager.setLookAndFeel(strings[5]);
                    if (!checkInstalled) {
                        break;
                    }
                case HIFI:
                    HiFiLookAndFeel.setTheme(p);
                    UIManager.setLookAndFeel(strings[16]);
                    if (!checkInstalled) {
                        break;
                    }
                case MCWIN:
                    McWinLookAndFeel.setTheme(p);
                    UIManager.setLookAndFeel(strings[21]);
                    if (!checkInstalled) {
                        break;
                    }
                case NOIRE:
                    NoireLookAndFeel.setTheme(p);
                    UIManager.setLookAndFeel(strings[17]);
                    if (!checkInstalled) {
                        break;
                    }
                case TEXTURE:
                    TextureLookAndFeel.setTheme(p);
                    UIManager.setLookAndFeel(strings[29]);
                    if (!checkInstalled) {
                        break;
                    }
                case NIMBUS:
                    // Nimbus takes no property set; only its look-and-feel class is installed.
                    UIManager.setLookAndFeel(strings[7]);
                    if (!checkInstalled) {
                        break;
                    }
                // Reached by a theme with no case here or by falling through from Nimbus; either
                // way the method reports false.
                default:
                    result = false;
            }
            // Recorded even when result is false; a theme index outside themeNames throws, which
            // the catch turns into false.
            AppContext.setThemeName(theme.toString());
            currentTheme = themeNames[theme.getIndex()];
            // Existing components keep their old UI until updateComponentTreeUI runs, so each
            // initialized context's tree is refreshed.
            AppContext3.forEachContext((Consumer<AppContext3>) c -> {
                if (c.getState().is(ContextState.INITIALIZED)
                        && c instanceof AppContext3 context3) {
                    SwingUtilities.updateComponentTreeUI
                            (context3.getComponent());
                }
            });
            // Set after the look and feel is installed: a pale yellow color (255, 247, 200) and a
            // dark gray line border go under keys from the table.
            final UIDefaults defaults = UIManager.getDefaults();
            defaults.put(strings[33], strings[22]);
            UIManager.put(strings[32],
                    new ColorUIResource(255, 247, 200));
            final Border border = BorderFactory
                    .createLineBorder(new Color(76, 79, 83));
            UIManager.put(strings[14], border);
            // Tooltips stay up 15000 ms, that is 15 seconds, before hiding.
            ToolTipManager.sharedInstance()
                    .setDismissDelay(15000);
        } catch (final Exception ex) {
            // Any failure, such as an unknown look-and-feel class, is logged with its stack trace
            // at debug level and gives false.
            Log.logger.error(ex.getMessage());
            Log.logger.debug(Log.getStackTrace(ex));
            result = false;
        }
        return result;
    }
}
