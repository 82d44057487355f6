/*
 * Switches the Swing look and feel to one of the nine themes listed in themeNames, chosen by
 * display name, class name, index or ThemeType. applyThemeByName turns a name into a position in
 * the two parallel name arrays. applyThemeByIndex turns that position into a ThemeType, and
 * applyTheme installs it. applyTheme then records the choice in Settings and currentThemeName,
 * refreshes initialized components and adjusts a few UI defaults. Every property key, value and
 * look-and-feel class name comes from the lookupStrings table, which the static initializer fills
 * before any method can run.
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

import javax.swing.BorderFactory;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.plaf.ColorUIResource;

/**
 *
 * Applies a LookAndFeel selected by theme name, class name or type
 *
 */
public class LookAndFeelManager {
  /**
   * Set at the end of the static initializer from the decoded lookup table.
   */
  private static final String themePrefix;

  /**
   * Position here is passed to ThemeType.fromIndex, so the order must match the ThemeType indices
   * and the order of themeClassNames.
   */
  public final static String[] themeNames = new String[] {
          ThemeType.AERO.getDisplayName(),
          ThemeType.FAST.getDisplayName(),
          ThemeType.MCWIN.getDisplayName(),
          ThemeType.ALUMINIUM.getDisplayName(),
          ThemeType.GRAPHITE.getDisplayName(),
          ThemeType.HIFI.getDisplayName(),
          ThemeType.NOIRE.getDisplayName(),
          ThemeType.TEXTURE.getDisplayName(),
          ThemeType.NIMBUS.getDisplayName()};

  /**
   * Parallel to themeNames: entry i names the same theme in both arrays.
   */
  public final static String[] themeClassNames = new String[] {
          ThemeType.AERO.getClassName(),
          ThemeType.FAST.getClassName(),
          ThemeType.MCWIN.getClassName(),
          ThemeType.ALUMINIUM.getClassName(),
          ThemeType.GRAPHITE.getClassName(),
          ThemeType.HIFI.getClassName(),
          ThemeType.NOIRE.getClassName(),
          ThemeType.TEXTURE.getClassName(),
          ThemeType.NIMBUS.getClassName()};

  /**
   * Starts as the Aluminium display name and is replaced with the applied theme's display name
   * only when applyTheme gets past its switch without an exception.
   */
  public static String currentThemeName = ThemeType.ALUMINIUM.getDisplayName();
  /**
   * An empty value means no override, so getThemeName falls back to currentThemeName.
   */
  private static String overrideThemeName = "";

  /**
   * Filled once by the static initializer; methods read entries only by fixed index.
   */
  private static final String[] lookupStrings;

  private static Properties newProperties() {
    return new Properties();
  }

  public static String getThemeName() {
    if ("".equals(overrideThemeName)) {
      return getDefaultThemeName();
    }
    return overrideThemeName;
  }

  private static String getDefaultThemeName() {
    return currentThemeName;
  }

  /**
   * Display names are searched before class names, and the first match is applied. If neither
   * array matches, nothing is applied and nothing is logged.
   */
  public static void applyThemeByName(String themeName) {
    int index = 0;
    for (String s : themeNames) {
      if (s.equals(themeName)) {
        // For example, the first display name (Aero) gives index 0, which becomes
        // ThemeType.fromIndex(0).
        if (applyThemeByIndex(index)) {
          if (Log.Logs != null) {
            Log.Logs.info(SwingLocalizedString.getMessage(lookupStrings[0]) + themeName);
          }
        } else if (Log.Logs != null) {
          Log.Logs.error(SwingLocalizedString.getMessage(lookupStrings[11]) + themeName);
        }
        return;
      }
      index++;
    }
    // Restarts the count so the class-name position lines up with the same ThemeType index.
    index = 0;
    for (String s : themeClassNames) {
      if (s.equals(themeName)) {
        if (applyThemeByIndex(index)) {
          if (Log.Logs != null) {
            Log.Logs.info(SwingLocalizedString.getMessage(lookupStrings[19]) + themeName);
          }
        } else if (Log.Logs != null) {
          Log.Logs.error(SwingLocalizedString.getMessage(lookupStrings[1]) + themeName);
        }
        return;
      }
      index++;
    }
  }

  public static boolean applyThemeByIndex(int index) {
    return applyTheme(ThemeType.fromIndex(index));
  }

  /**
   * Returns false when the switch reaches its default branch or when any step throws; otherwise
   * returns true.
   */
  public static boolean applyTheme(ThemeType themeType) {
    boolean success = true;

    try {
      // A fresh Properties object per call, so settings from one theme never carry into the next.
      Properties props = newProperties();

      // Every JTattoo theme below receives this same property set.
      props.put(lookupStrings[4], lookupStrings[2]);
      props.put(lookupStrings[9], "");
      props.put(lookupStrings[14], lookupStrings[32]);
      props.put(lookupStrings[35], lookupStrings[34]);
      props.put(lookupStrings[3], lookupStrings[34]);
      props.put(lookupStrings[22], lookupStrings[7]);
      props.put(lookupStrings[23], lookupStrings[24]);
      props.put(lookupStrings[18], lookupStrings[34]);
      props.put(lookupStrings[28], lookupStrings[29]);
      props.put(lookupStrings[15], lookupStrings[16]);
      props.put(lookupStrings[26], lookupStrings[29]);

      // Each JTattoo case hands the properties to the theme class before installing its look and
      // feel. Exceptions are rethrown so the outer catch reports the failure.
      switch (themeType) {
        case AERO:
          try {
            AeroLookAndFeel.setTheme(props);
            UIManager.setLookAndFeel(lookupStrings[20]);
          } catch (Exception e) {
            throw e;
          }
          break;
        case FAST:
          try {
            FastLookAndFeel.setTheme(props);
            UIManager.setLookAndFeel(lookupStrings[13]);
          } catch (Exception e) {
            throw e;
          }
          break;
        case MCWIN:
          try {
            McWinLookAndFeel.setTheme(props);
            UIManager.setLookAndFeel(lookupStrings[27]);
          } catch (Exception e) {
            throw e;
          }
          break;
        case ALUMINIUM:
          try {
            AluminiumLookAndFeel.setTheme(props);
            UIManager.setLookAndFeel(lookupStrings[33]);
          } catch (Exception e) {
            throw e;
          }
          break;
        case GRAPHITE:
          try {
            GraphiteLookAndFeel.setTheme(props);
            UIManager.setLookAndFeel(lookupStrings[21]);
          } catch (Exception e) {
            throw e;
          }
          break;
        case HIFI:
          try {
            HiFiLookAndFeel.setTheme(props);
            UIManager.setLookAndFeel(lookupStrings[30]);
          } catch (Exception e) {
            throw e;
          }
          break;
        case NOIRE:
          try {
            NoireLookAndFeel.setTheme(props);
            UIManager.setLookAndFeel(lookupStrings[17]);
          } catch (Exception e) {
            throw e;
          }
          break;
        case TEXTURE:
          try {
            TextureLookAndFeel.setTheme(props);
            UIManager.setLookAndFeel(lookupStrings[31]);
          } catch (Exception e) {
            throw e;
          }
          break;
        // Nimbus takes no theme properties and only installs its look and feel.
        case NIMBUS:
          try {
            UIManager.setLookAndFeel(lookupStrings[6]);
          } catch (Exception e) {
            throw e;
          }
          break;
        // Any other constant marks failure, but the steps after the switch still run.
        default:
          success = false;
          break;
      }

      Settings.setThemeName(themeType.toString());
      // Uses the type's own index, so the stored name matches themeNames even when the call came
      // by class name.
      currentThemeName = themeNames[themeType.getIndex()];

      // Only initialized AppContext4 instances get their component trees redrawn with the new look
      // and feel.
      AppContext4.forEachComponent(appContext -> {
        if (appContext.getState().hasState(ContextState.INITIALIZED)) {
          if (appContext instanceof AppContext4) {
            SwingUtilities.updateComponentTreeUI(appContext.getComponent());
          }
        }
      });
      // These defaults are set after the look and feel is installed, which resets its defaults.
      final var defaults = UIManager.getDefaults();

      defaults.put(lookupStrings[12],
         lookupStrings[10]);
      // RGB 255, 247, 200, a pale yellow.
      UIManager.put(lookupStrings[25], new ColorUIResource(255, 247, 200));

      // RGB 76, 79, 83, a dark grey line border.
      Border border = BorderFactory.createLineBorder(new Color(76, 79, 83));
      UIManager.put(lookupStrings[8], border);

      // 15000 ms keeps tooltips visible for 15 seconds.
      ToolTipManager.sharedInstance().setDismissDelay(15000);
    } catch (Exception e) {
      // Log.Logs is used here without the null check that applyThemeByName performs.
      Log.Logs.error(e.getMessage());
      Log.Logs.debug(Log.stackTrace(e));
      success = false;
    }

    return success;
  }

  // Decodes the lookup strings from two blocks of length-prefixed, XOR-masked chunks
  static {
    // There are 36 slots, one for each index read elsewhere (0 to 35).
    final String[] temps = new String[36];
    int count = 0;
    String encoded = "";
    int encodedLength = encoded.length();
    // Only the first chunk has a fixed length; each later length is read from the character that
    // follows the previous chunk.
    int chunkLength = 21;
    int keyBase = 28;
    // Starts at -1 because the loop increments before reading, which skips the length character.
    int off = -1;
    boolean lastBlock = false;
    while (true) {
      off++;
      final char[] chunk = encoded.substring(off, off + chunkLength).toCharArray();
      int i = 0;
      do {
        int mask;
        // The mask cycles through seven values by position within the chunk, so i = 8 uses the
        // same mask as i = 1.
        switch (i % 7) {
          case 0:
            mask = 33;
            break;
          case 1:
            mask = 116;
            break;
          case 2:
            mask = 36;
            break;
          case 3:
            mask = 100;
            break;
          case 4:
            mask = 11;
            break;
          case 5:
            mask = 28;
            break;
          default:
            mask = 69;
            break;
        }
        // Each character is XORed with keyBase combined with the position mask.
        chunk[i] = (char) (chunk[i] ^ (keyBase ^ mask));
        i++;
      } while (i < chunk.length);
      // Interned so equal decoded strings share one instance.
      temps[count++] = new String(chunk).intern();
      off += chunkLength;
      if (off < encodedLength) {
        // The character right after the chunk holds the next chunk's length.
        chunkLength = encoded.charAt(off);
        continue;
      }
      // When the first block is exhausted, decoding moves to the second block, with initial length
      // 2 and key base 7; the loop stops after the second block ends.
      if (lastBlock) {
        break;
      }
      encoded = "";
      encodedLength = encoded.length();
      chunkLength = 2;
      keyBase = 7;
      off = -1;
      lastBlock = true;
    }

    lookupStrings = temps;
    // themePrefix can only be set after the table is complete.
    themePrefix = lookupStrings[5];
  }
}
