/*
 * Adds a second resource bundle for Swing interface texts to LocalizedString. initialize loads it
 * for the current locale and registers lookupMessage, so translate checks it before the base
 * bundle. applyLocale changes the JVM default, the Swing component default, the base bundle and
 * this bundle together. Until a bundle is loaded, lookupMessage and getMessage both return null.
 */
package unnamed;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.JComponent;

public class SwingLocalizedString extends LocalizedString {
	private static final String baseName;
	private static ResourceBundle bundle2 = null;

	public static void initialize() {
		try {
			bundle2 = ResourceBundle.getBundle(stringTable3[2], currentLocale);
			// Each call to initialize registers the function again; every copy reads the same
			// bundle2.
			addLookup(SwingLocalizedString::lookupMessage);
		} catch (MissingResourceException e) {
			// When the bundle cannot be found, no lookup is registered and bundle2 keeps its
			// previous value.
			Logs.logger.error(stringTable3[0] + e.getMessage());
		}
	}

	/** The locale the interface texts are shown in. */
	public static Locale getCurrentLocale() {
		return currentLocale;
	}

	public static void applyLocale(Locale locale) {
		Locale.setDefault(locale);
		JComponent.setDefaultLocale(locale);
		setLocale(locale);
		bundle2 = ResourceBundle.getBundle(baseName, locale);
	}

	/**
	 * Returns null on a miss so that translate moves on to the next lookup or the base bundle
	 * instead of stopping here.
	 */
	private static String lookupMessage(String key) {
		try {
			if (bundle2 == null) {
				return null;
			}
		} catch (MissingResourceException missingResourceException) {
			throw missingResourceException;
		}
		try {
			return bundle2.getString(key);
		} catch (MissingResourceException e) {
			return null;
		}
	}

	@Deprecated
	public static String getMessage(String name) {
		try {
			if (bundle2 == null) {
				return null;
			}
		} catch (MissingResourceException missingResourceException) {
			throw missingResourceException;
		}
		try {
			return bundle2.getString(name);
		} catch (MissingResourceException e) {
			// Unlike lookupMessage, a miss yields the '!name!' marker, with a null name first
			// replaced through CollectionUtil.defaultIfNull.
			return '!' + CollectionUtil.defaultIfNull(name, "") + '!';
		}
	}

	private static final String[] stringTable3;
	static {
		// Decodes the string table from a run of length-prefixed chunks.
		String[] stringArray = new String[3];
		int index = 0;

		String encodedString = "";
		int length = "".length();
		int chunkLength = 25;
		int position = -1;
		while (true) {
			position++;
			char[] chars = encodedString.substring(position, position + chunkLength).toCharArray();
			for (int ii = 0; ii < chars.length; ii++) {
				int mask;
				switch (ii % 7) {
					case 0: mask = 115;
						break;
					case 1: mask = 90;
						break;
					case 2: mask = 18;
						break;
					case 3: mask = 43;
						break;
					case 4: mask = 25;
						break;
					case 5: mask = 22;
						break;
					default: mask = 18;
						break;
				}
				chars[ii] = (char) (chars[ii] ^ (95 ^ mask));
			}

			stringArray[index++] = new String(chars).intern();
			if ((position += chunkLength) < length) {
				chunkLength = encodedString.charAt(position);
				continue;
			}
			break;
		}

		stringTable3 = stringArray;
		baseName = stringTable3[1];
	}
}
