/*
 * Turns a key plus optional arguments into display text. toString and format pass the key to
 * translate, which strips accents and spaces, asks each registered lookup function in order, then
 * asks the resource bundle, and otherwise returns the key wrapped in '!' and records that marker
 * in missingKeys. Because missingKeys::get is the first lookup, that map acts as a cache of
 * misses, and hasTranslation ignores hits on keys it holds. The static block builds the string
 * table, bundle and lookup list; setLocale swaps the bundle later.
 */
package unnamed;

import annotations.NonNull;
import annotations.Nullable2;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.function.Function;

import org.apache.commons.lang3.StringUtils;

public class LocalizedString {
	public static final String productName;
	protected static Locale currentLocale;
	private static final String bundleName;
	private static Map<String, String> missingKeys;
	private static ResourceBundle bundle;
	private static final Collection<Function<String, String>> lookups;
	public static final LocalizedString empty;
	/**
	 * A null key means arguments[0] holds literal text: toString returns it as is, and
	 * isResolvable counts it as resolvable.
	 */
	protected String key;
	private Object[] arguments = null;

	public static Locale getLocale() {
		return currentLocale;
	}

	public String getKey() {
		return this.key;
	}
	public void setKey(String s) {
		this.key = s;
	}

	public Object[] getArguments() {
		return this.arguments;
	}

	/**
	 * When the key is empty and the first argument is not a String, the error is logged and the
	 * arguments are replaced by a one-element array holding a table entry, so the given arguments
	 * are dropped.
	 */
	public LocalizedString(String k, Object... arg1) {
		key = k;
		arguments = arg1;
		if (isKeyOnly()) {
			Logs.logger.error(stringTable[2]);
			arguments = new Object[1];
			arguments[0] = stringTable[12];
		}
	}
	public LocalizedString() {
		key = "";
		arguments = new Object[0];
	}

	public boolean isResolvable() {
		if (key == null && !CollectionUtil.isEmpty(arguments) && arguments[0] instanceof String) {
			return true;
		}
		return hasTranslation(key);
	}

	public static void setLocale(Locale locale) {
		currentLocale = locale;
		// Only the base bundle is replaced; markers already in missingKeys stay, and since that
		// map is the first lookup those keys keep translating to their markers.
		bundle = ResourceBundle.getBundle(stringTable[7], locale);
	}

	@Override
	public String toString() {
		try {
			if (key == null) {
				return (String)arguments[0];
			}
		} catch (MissingResourceException missingResourceException) {
			throw missingResourceException;
		}
		return format(key,arguments);
	}

	public LocalizedString appendKey(String s) {
		return new LocalizedString(key + s, arguments);
	}

	protected static void addLookup(Function<String, String> f) {
		lookups.add(f);
	}
	public static boolean hasTranslation(String key) {
		try {
			if (key != null) {
				// Normalised the same way as in translate, so both methods query the same form;
				// for example "Clé a" becomes "Clea".
				key = StringUtils.stripAccents(key).replaceAll(" ", "");
				if (bundle.containsKey(key)){
					return true;
				}
				for (Function<String, String> lookup : lookups) {
					// missingKeys::get is itself a lookup, so without the containsKey check a
					// cached '!key!' marker would count as a translation.
					if (lookup.apply(key) != null && !missingKeys.containsKey(key)) {
						return true;
					}
				}
			}
		} catch (MissingResourceException missingResourceException) {
			throw missingResourceException;
		}
		return false;
	}
	protected static String translate(String key) {
		try {
			if (key == null) {
				Logs.logger.error(stringTable[3]);
				return stringTable[9];
			}
		} catch (MissingResourceException missingResourceException) {
			throw missingResourceException;
		}
		String cleanKey = StringUtils.stripAccents(key).replaceAll(" ", "");
		try {
			Iterator iterator = lookups.iterator();
			while (iterator.hasNext()) {
				// The first non-null result wins; missingKeys comes first in the list, then
				// functions in the order addLookup added them.
				Function lookup = (Function)iterator.next();
				String s = (String)lookup.apply(cleanKey);
				if (s == null) continue;
				return s;
			}
			return bundle.getString(cleanKey);
		} catch (MissingResourceException missingResourceException) {
			// Element 1 of a fresh stack trace is the frame that called translate, and it names
			// the caller in the log message.
			String shortName = new Throwable().getStackTrace()[1].toString();
			if (shortName.indexOf("") > -1) {
				shortName = shortName.substring(shortName.indexOf(""), shortName.length());
			}
			try {
				if (Logs.logger != null) {
					Logs.logger.log(Logs.level, stringTable[4] + shortName + stringTable[13] + key + "");
				} else {
					System.err.println(stringTable[5] + shortName + stringTable[1] + key + "");
				}
			} catch (MissingResourceException missingResourceException2) {
				throw missingResourceException2;
			}
		} catch (Exception e) {
			// Any other failure, such as a lookup function throwing, is printed and still ends in
			// the marker being returned.
			System.err.println(stringTable[10] + key + "");
		}
		// The marker is stored under the key as passed, while lookups are queried with the
		// stripped key, so later calls hit this cache only when both forms are equal, as for a key
		// with no spaces or accents.
		missingKeys.put(key,  '!' + key + '!');
		return '!' + key + '!';
	}
	public static String format(String pattern, Object... arguments) {
		String format = translate(pattern);
		try {
			// With no arguments the translation is returned untouched, so braces and quotes in it
			// are not processed by MessageFormat.
			if (CollectionUtil.isEmpty(arguments)) {
				return format;
			}
		} catch (MissingResourceException missingResourceException) {
			throw missingResourceException;
		}
		MessageFormat mf = new MessageFormat(format.replace("", stringTable[11]));
		StringBuilder retval = new StringBuilder(mf.format(arguments));
		// Arguments beyond the number of format elements MessageFormat found are appended after
		// the formatted text, each after a space; one element and three arguments append the
		// second and third.
		for (int i = mf.getFormats().length; i < arguments.length; ++i) {
			retval.append(" " + arguments[i]);
		}
		return retval.toString();
	}

	public boolean isKeyOnly() {
		try {
			// The constructor uses this to catch an instance with no key and no String argument,
			// which has nothing to show.
			return CollectionUtil.isEmpty(key) && !this.hasStringArgs();
		} catch (MissingResourceException missingResourceException) {
			throw missingResourceException;
		}
	}

	public boolean hasStringArgs() {
		try {
			return !(CollectionUtil.isEmpty(arguments) || !(arguments[0] instanceof String));
		} catch (MissingResourceException missingResourceException) {
			throw missingResourceException;
		}
	}

	@NonNull
	public LocalizedString child() {
		// The child shares this instance's arguments array and adds a fixed table suffix to the
		// key.
		return this.appendKey(stringTable[0]);
	}

	@Nullable2
	public static LocalizedString childOf(@Nullable2 LocalizedString parent) {
		try {
			return CollectionUtil.isNull(parent) ? null : parent.child();
		} catch (MissingResourceException missingResourceException) {
			throw missingResourceException;
		}
	}

	private static boolean enabled = false;

	public static void setEnabled(boolean value) {
		enabled = value;
	}

	public static boolean isEnabled() {
		return enabled;
	}

	public static boolean isDisabled() {
		try {
			return !LocalizedString.isEnabled();
		} catch (MissingResourceException missingResourceException) {
			throw missingResourceException;
		}
	}

	private static final String[] stringTable;
	static {
		// Decodes the string table from two encoded parts, each a run of length-prefixed chunks.
		String[] stringArray = new String[14];
		int index = 0;

		String encodedString = "";
		int length = "".length();
		int chunkLength = 8;
		int position = -1;
		int xorKey = 12;
		boolean secondPart = false;
		while (true) {
			position++;
			char[] chars = encodedString.substring(position, position + chunkLength).toCharArray();
			for (int ii = 0; ii < chars.length; ii++) {
				int mask;
				switch (ii % 7) {
					case 0: mask = 21;
						break;
					case 1: mask = 51;
						break;
					case 2: mask = 23;
						break;
					case 3: mask = 27;
						break;
					case 4: mask = 10;
						break;
					case 5: mask = 94;
						break;
					default: mask = 32;
						break;
				}
				chars[ii] = (char) (chars[ii] ^ (xorKey ^ mask));
			}

			stringArray[index++] = new String(chars).intern();
			// As in the other tables, the character after each chunk gives the next chunk's length
			// and the loop's increment skips it.
			if ((position += chunkLength) < length) {
				chunkLength = encodedString.charAt(position);
				continue;
			}
			// Finishing the first part resets position, chunk length and XOR key and runs the loop
			// over the second part; the flag ends the loop after that.
			if (secondPart) {
				break;
			}
			encodedString = "";
			length = "".length();
			chunkLength = 12;
			position = -1;
			xorKey = 74;
			secondPart = true;
		}

		stringTable = stringArray;
		// stringTable must be assigned before the fields below read it, and missingKeys must exist
		// before missingKeys::get is bound, because a method reference evaluates its receiver when
		// created.
		productName = stringTable[6];
		bundleName = stringTable[7];
		currentLocale = Locale.getDefault();
		missingKeys = new HashMap<>();
		bundle = ResourceBundle.getBundle(stringTable[8], currentLocale);
		lookups = new ArrayList(CollectionUtil.asList(new Function[]{missingKeys::get}));
		// Reading PlainString.blankInstance initialises PlainString, whose superclass setup is
		// already under way in this thread, so its constructor runs before this block finishes.
		empty = PlainString.blankInstance;
	}

	/** The empty string; declared after the static initialiser, which sets {@link #empty}. */
	public static final LocalizedString EMPTY = empty;
	public static final LocalizedString DEFAULT = empty;

	/** @return the translation of the key, see {@link #format(String, Object...)} */
	public static String getMessage(String key) {
		return format(key);
	}

	public static Locale currentLocale() {
		return currentLocale;
	}
}
