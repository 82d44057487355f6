/*
 * Adds a second resource bundle, localBundle, to LocalizedMessage's lookup. initBundle loads it
 * for the current locale and registers lookupLocal as a resolver, so translate checks it after the
 * cache and before the main bundle. setDefaultLocale changes the JVM and Swing default locales,
 * reloads the parent bundle through setLocale, and reloads localBundle. Bundle names come from
 * strings4, which the static initialiser fills.
 */
package unnamed;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.JComponent;

public class SwingLocalizedMessage extends LocalizedMessage {

    private static final String localeKey;
    private static ResourceBundle localBundle;
    private static final String[] strings4;

    /**
     * A missing bundle is logged and no resolver is added. Each successful call appends another
     * resolver, so calling this twice makes lookupLocal run twice for a key that misses.
     */
    public static void initBundle() {
        try {
            localBundle = ResourceBundle.getBundle(strings4[1], locale);
            registerResolver(SwingLocalizedMessage::lookupLocal);
        } catch (MissingResourceException mre) {
            Log.logger.error(strings4[0] + mre.getMessage());
        }
    }

    public static void setDefaultLocale(Locale locale) {
        Locale.setDefault(locale);
        JComponent.setDefaultLocale(locale);
        setLocale(locale);
        // The registered resolver reads this field on every call, so it uses the reloaded bundle
        // without being registered again.
        localBundle = ResourceBundle.getBundle(strings4[2], locale);
    }



    /**
     * Returns null instead of throwing, so translate goes on to the next resolver or the main
     * bundle.
     */
    private static String lookupLocal(String key) {
        if (localBundle == null) {
            return null;
        }

        try {
            return localBundle.getString(key);
        } catch (MissingResourceException e) {
            return null;
        }
    }

    /**
     * This static method hides the parent's getLocalString, which goes through format. Here an
     * unloaded bundle gives null, and a missing key gives the key wrapped in '!'.
     */
    @Deprecated
    public static String getLocalString(String key) {
        if (localBundle == null) {
            return null;
        }

        try {
            return localBundle.getString(key);
        } catch (MissingResourceException e) {
            return '!' + (String) CollectionUtil.defaultIfNull((Object) key, (Object) "") + '!';
        }
    }

    static {
        // Fills three strings. Each chunk starts one past the current offset, and the next chunk's
        // length is read from the character right after it.
        String[] decoded = new String[3];
        int count = 0;
        String encoded = "";
        int encodedLength = "".length();
        char chunkLength = '\u0019';
        int offset = -1;
        while (true) {
            offset++;
            char[] chars = encoded.substring(offset, offset + chunkLength).toCharArray();
            int index = 0;
            // each character is XORed with the key and a repeating 7-step pattern
            do {
                int pattern;
                switch (index % 7) {
                    case 0:
                        pattern = 99;
                        break;
                    case 1:
                        pattern = 63;
                        break;
                    case 2:
                        pattern = 113;
                        break;
                    case 3:
                        pattern = 18;
                        break;
                    case 4:
                        pattern = 83;
                        break;
                    case 5:
                        pattern = 1;
                        break;
                    default:
                        pattern = 119;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (93 ^ pattern));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((offset += chunkLength) >= encodedLength) {
                break;
            }
            chunkLength = encoded.charAt(offset);
        }
        strings4 = decoded;
        // localeKey holds the same string that setDefaultLocale uses as its bundle name.
        localeKey = strings4[2];
    }
}
