/*
 * Holds global key-preference state: a default value, two locales, and one PayloadNotifier for
 * each action listed by a KeyGroup. Changing an action's value or the default broadcasts through
 * these notifiers to observers registered per preference or for all of them. Settings are written
 * as entries through a SettingsWriter and read back one token pair at a time by parseSetting. That
 * method dispatches to the default value, a stroke selection by name, or a numeric value. Bindings
 * are built as Measures converted into the stroke an action currently selects.
 */
package unnamed;

import annotations.NonNull;
import annotations.Nullable2;

import java.io.PrintWriter;
import java.util.Collection;
import java.util.EnumMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.regex.Pattern;

public class PreferenceRegistry {
	/**
	 * Initialized first in textual order, so both static blocks can index it; the indexes used run
	 * from 0 to 16, filling all 17 slots.
	 */
	private static final String[] strings = decodeStrings();
	private static final String PRESSED_TOKEN;
	private static final String RELEASED_TOKEN;
	private static final String NULL_TEXT;
	protected static int defaultValue;
	protected static Locale defaultLocale;
	protected static Locale displayLocale;
	/**
	 * EnumMap keyed by Preference; each lookup below expects the preference to belong to some
	 * group, since only those get an entry.
	 */
	static final Map<Preference, PayloadNotifier> bindings;
	static final Pattern TOKEN_PATTERN;
	private PreferenceRegistry() {
	}
	public static void applyLocale(Locale locale) {
		setLocale(locale);
		setDisplayLocale(locale);
	}
	public static Locale getLocale() {
		return defaultLocale;
	}
	public static void setLocale(Locale locale) {
		defaultLocale = locale;
	}
	public static Locale getDisplayLocale() {
		return displayLocale;
	}
	public static void setDisplayLocale(Locale locale) {
		PreferenceRegistry.displayLocale = locale;
	}
	// actions of the NONE group are offset from the default value
	static Integer getKeyValue(Preference action) {
		if(action==null)
			return defaultValue;
		// With the default of 2, a NONE action reports 4 whatever its own value.
		if(action.getGroup()==KeyGroup.NONE)
			return 2+defaultValue;
		return action.getValue();
	}
	// a null action changes the default value instead
	public static void setKeyValue(@Nullable2 Preference action, Integer value) {
		// A null value with a null action is ignored; a null value for a real action resets it to
		// the default as it stands now.
		if(action==null) {
			if(value==null)
				return;
			setDefaultValue(value);
			return;
		}
		action.setValue(value==null? defaultValue: value);
		refreshKey(action);
	}
	public static void refreshKey(Preference action) {
		// Broadcasts only this action's notifier.
		bindings.get(action).broadcast();
	}
	public static void setDefaultValue(int value) {
		defaultValue = value;
		// Every notifier broadcasts, because the default feeds getKeyValue for null and NONE-group
		// actions.
		for(PayloadNotifier k:bindings.values())
			k.broadcast();
	}
	/* tools for populating the binding table */
	static Map<Preference, PayloadNotifier> createBindings() {
		Map<Preference, PayloadNotifier> keyBindings = new EnumMap<>(Preference.class);
		for(KeyGroup g:KeyGroup.values())
			for(Preference action:g.getActions())
				keyBindings.put(action, new PayloadNotifier(action));
		return keyBindings;
	}
	public static Measure<KeyStroke2> findBinding(String name, KeyGroup g) {
		if(g==null)
			return findBinding(name);
		return g.find(name, false);
	}
	public static Measure<KeyStroke2> findBinding(String name) {
		for(KeyGroup g:KeyGroup.values()) {
			Measure<KeyStroke2> k = g.find(name, false);
			if(k!=null)
				return k;
		}
		return null;
	}
	public static void addObserver2(Observer observer, @Nullable2 Preference... keyBindings) {
		// A null array, such as an explicit (Preference[]) null, is logged and ignored; an empty
		// array registers nothing.
		if(keyBindings==null) {
			Log.logger.error(strings[9]);
			return;
		}
		for(Preference k:keyBindings) {
			// Observable ignores an observer it already holds, so repeated calls do not duplicate
			// notifications.
			bindings.get(k).addObserver(observer);
		}
	}
	public static void addObserver3(@NonNull Observer observer, @NonNull Collection<Preference> keyBindings) {
		for(Preference k:keyBindings)
			bindings.get(k).addObserver(observer);
	}
	public static void addObserverToAll(@NonNull Observer o) {
		for(Observable p:bindings.values())
			p.addObserver(o);
	}
	public static void removeObserver(@NonNull Observer o, @NonNull Preference binding) {
		bindings.get(binding).deleteObserver(o);
	}
	public static void removeObserverFromAll(@NonNull Observer o) {
		for(Observable p:bindings.values())
			p.deleteObserver(o);
	}
	/*
	 * *******************************************************
	 * 	File IO
	 * *******************************************************
	 */
	public static void writeSettings(SettingsWriter writer, PrintWriter pw) {
		// Writes a header line, the default value, then two entries per action in group order (its
		// value and its selected stroke's name), then a footer line.
		pw.println(strings[10]);
		writer.writeEntry(pw, strings[4], Integer.toString(defaultValue));
		for(KeyGroup g: KeyGroup.values()) {
			for(Preference k:g.getActions()) {
				String keyValue = formatValue(k.getValue(), true);
				String keyName = k.getSelected().name();
				writer.writeEntry(pw, new StringBuilder(strings[11]).append(k.name()).append(strings[3]).toString(), keyValue);
				writer.writeEntry(pw, new StringBuilder(strings[14]).append(k.name()).append(strings[7]).toString(), keyName);
			}
		}
		pw.println(strings[13]);
	}
	public static String formatValue(Integer value, boolean checkedDefault) {
		// The comparison unboxes value; a value equal to the default becomes the marker text only
		// when checkedDefault is set, so with default 2, formatValue(2, true) gives the marker and
		// formatValue(2, false) formats 2.
		if(value==null || (value==defaultValue && checkedDefault))
			return strings[16];
		return String.format(strings[0], value);
	}
	public static boolean parseSetting(List<String> token) {
		// Expects a name token and a value token; the name splits into a header, a group or action
		// name, and an operation.
		if(token.size()!=2)
			return false;
		String[] setting = token.get(0).split(strings[1]);
		String value = token.get(1).trim();
		if(setting.length <= 1 || !setting[0].equals(strings[2])) // required header
			return false;
		// The default-value entry is matched before the three-part check, so two parts are enough;
		// a non-numeric value makes Integer.valueOf throw NumberFormatException.
		if(setting[1].equals(strings[12])) {
			setDefaultValue(Integer.valueOf(value));
			return true;
		}
		String op = setting[setting.length-1].trim(); // operation
		if(setting.length!=3)
			return false;
		String name = setting[1].trim();
		// A group name takes precedence over an action name, and for a group it is the group's
		// default action that changes.
		KeyGroup group = CollectionUtil.findEnum(KeyGroup.class, name, null);
		Preference action = null;
		if(group==null) { // try the action
			action = CollectionUtil.findEnum(Preference.class, name,null, true);
			if(action==null)
				return false;
			group = action.getGroup();
		}
		else
			action = group.getDefaultAction();
		if(group==null)
			return false;
		// One operation selects a stroke by its name, the other sets the numeric value; any other
		// operation fails.
		if(op.equals(PRESSED_TOKEN))
			return bindKey(value, action);
		if(op.equals(RELEASED_TOKEN))
			return setKeyFromString(value, action);
		return false;
	}
	private static boolean bindKey(@Nullable2 String name, @NonNull Preference action) {
		if(action==null)
			return false;
		// Only the first stroke whose name matches is tried, and its select result is returned; a
		// missing stroke list or no match gives false.
		KeyStroke2[] ks = action.getGroup().getStrokes();
		if(ks!=null)
		for(KeyStroke2 k:ks) {
			if(k.name().equals(name))
				return action.select(k, false);
		}
		return false;
	}
	private static boolean setKeyFromString(String value, Preference action) {
		// The marker text resets the action to the default; any other text must parse as an
		// integer, or NumberFormatException propagates.
		if(value.equals(strings[15]))
			setKeyValue(action, null);
		else
			setKeyValue(action, Integer.valueOf(value));
		return true;
	}
	/*
	 * *******************************************************
	 * 	KeyBinding instances
	 * *******************************************************
	 */
	public static Measure<KeyStroke2> createBinding(@NonNull KeyStroke2 stroke, double value, @NonNull PropertyKey property) {
		// Every overload resolves to the stroke, value and preference form below.
		return createBinding(stroke, value, property.getType().getAction());
	}
	public static Measure<KeyStroke2> createBinding(@NonNull KeyStroke2 stroke, double value, @NonNull Preference name) {
		// Builds the measure in the given stroke, then converts it to the preference's selected
		// stroke.
		return new Measure<>(stroke, value).convertTo(name.getSelected());
	}
	public static Measure<KeyStroke2> createBinding(double value, @NonNull PropertyKey property) {
		return createBinding(value, property.getType().getAction());
	}
	public static Measure<KeyStroke2> createBinding(double value, Preference name) {
		// The source stroke is the base of the stroke currently selected.
		return createBinding(name.getSelected().getBase(), value, name);
	}
	public static Measure<KeyStroke2> createPivotBinding(double degrees) {
		return createBinding(LengthUnit.PIVOT, degrees);
	}
	public static Measure<KeyStroke2> createPivotBindingF(double degrees) {
		return createBinding(PivotKindAlt.PIVOT, degrees);
	}
	public static Measure<KeyStroke2> createBinding(KeyStroke2 stroke, double value) {
		return createBinding(stroke, value, stroke.getAction());
	}
	public static Measure<KeyStroke2> createBinding(@NonNull PropertyKey property, double value) {
		PropertyType entry = property.getType();
		// The source is the base of the parent type's action, while the conversion targets the
		// property's own action.
		return createBinding(entry.getParent().getAction().getBase(), value, entry.getAction());
	}
	/*
	 * Utility method for formatting key values.
	 */
	public static String formatBinding(double value, @NonNull PropertyKey property, boolean verbose) {
		Preference name = property.getType().getAction();
		// Converts the value into the selected stroke, then formats it with that same preference.
		Measure<KeyStroke2> buffer = createBinding(value, name);
		return name.format(buffer, verbose);
	}
	// the stored texts are read in length-prefixed parts, each XOR-encoded
	private static String[] decodeStrings() {
		String[] result = new String[17];
		int count = 0;
		String data = "";
		int length = data.length();
		int size = 2;
		int pos = -1;
		int key = 43;
		boolean second = false;
		while(true) {
			// pos steps over one character before each part, so a part starts right after its
			// length character, and the next length is read right after the part.
			pos++;
			String part = data.substring(pos, pos + size);
			result[count++] = decode(part, key);
			if((pos += size) < length) {
				size = data.charAt(pos);
				continue;
			}
			if(second)
				return result;
			// the second block starts with a fixed part length and uses another key
			data = "";
			length = data.length();
			size = 7;
			pos = -1;
			key = 106;
			second = true;
		}
	}
	// a part of at most one character is decoded before its length is checked
	private static String decode(String text, int key) {
		char[] chars = text.toCharArray();
		int i = 0;
		if(chars.length <= 1) {
			chars[i] ^= key ^ mask(i);
			i++;
		}
		for(; i<chars.length; i++)
			chars[i] ^= key ^ mask(i);
		return new String(chars).intern();
	}
	private static int mask(int index) {
		// The mask repeats with a period of seven character positions.
		switch(index % 7) {
			case 0:
				return 10;
			case 1:
				return 81;
			case 2:
				return 124;
			case 3:
				return 39;
			case 4:
				return 47;
			case 5:
				return 116;
			default:
				return 27;
		}
	}
	static {
		// Runs after strings is filled because it comes later in the source; bindings must exist
		// before any notifier lookup.
		defaultValue = 2;
		defaultLocale = Locale.getDefault();
		displayLocale = Locale.getDefault();
		bindings = PreferenceRegistry.createBindings();
		TOKEN_PATTERN = Pattern.compile(strings[8]);
	}
	static {
		// These tokens are what parseSetting and formatValue compare against.
		PRESSED_TOKEN = strings[6];
		RELEASED_TOKEN = strings[5];
		NULL_TEXT = strings[16];
	}
}
