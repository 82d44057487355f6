/*
 * Keeps the unit settings of every Link: a shared default value, two locales, and one
 * NotifyingHolder per link through which observers hear of changes. setValue and setDefault store
 * the new value first and broadcast after it, so observers read the updated state. parseSetting
 * reads a two-line setting back and dump writes all settings out. The find methods look items up
 * by name across Formatter constants. The create methods wrap a ListItem and a number as a Debug
 * value tagged with a link's unit.
 */
package unnamed;

import annotations.NonNull;
import annotations.Nullable;

import java.io.PrintWriter;
import java.util.Collection;
import java.util.EnumMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.regex.Pattern;

public class UnitRegistry {
   
	/**Map of each Link to the holder whose observers are notified when that link changes*/
	final static Map<Link, NotifyingHolder> observables;
	private final static Pattern pattern;
	private static final String[] strings;
	private static final String LABEL_A;
	private static final String LABEL_B;
	private static final String LABEL_C;
	/**Value used for a missing link and for links reset to the default*/
	protected static int defaultValue;
	protected static Locale locale;
	
	protected static Locale formatLocale;
	private UnitRegistry() {}
	
	static {
		// The strings are stored in two packed, XOR-encoded blocks; after the first part, each part's length is the character before it
		String[] decoded = new String[17];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		int partLength = 6;
		int index = -1;
		int key = 46;
		boolean lastBlock = false;
		while (true) {
			index++;
			char[] chars = packed.substring(index, index + partLength).toCharArray();
			for (int j = 0; j < chars.length; j++) {
				int mask;
				switch (j % 7) {
				case 0: mask = 6; break;
				case 1: mask = 31; break;
				case 2: mask = 29; break;
				case 3: mask = 80; break;
				case 4: mask = 36; break;
				case 5: mask = 109; break;
				default: mask = 104; break;
				}
				chars[j] = (char) (chars[j] ^ (key ^ mask));
			}
			decoded[count++] = new String(chars).intern();
			if ((index += partLength) < packedLength) {
				partLength = packed.charAt(index);
				continue;
			}
			// After the first block runs out, the loop switches to the second block with a new
			// first part length and key, and stops once that block is used up too.
			if (lastBlock) {
				break;
			}
			lastBlock = true;
			packed = "";
			packedLength = packed.length();
			partLength = 7;
			index = -1;
			key = 111;
		}
		strings = decoded;
		LABEL_B = strings[2];
		LABEL_A = strings[12];
		LABEL_C = strings[4];
		defaultValue = 2;
		locale = Locale.getDefault();
		formatLocale = Locale.getDefault();
		// The holders are built after defaultValue and the locales are set, and before the pattern
		// is compiled.
		observables = createObservables();
		pattern = Pattern.compile(strings[3]);
	}
	
	/**
	 * Sets the display locale and the format locale to the same value.
	 */
	public static void setLocales(Locale locale) {
		setLocale(locale);
		setFormatLocale(locale);
	}
	/**
	 * @return the locale
	 */
	public static Locale getLocale() {
		return locale;
	}

	/**
	 * @param locale the locale to set
	 */
	public static void setLocale(Locale locale) {
		UnitRegistry.locale = locale;
	}

	/**
	 * @return the formatLocale
	 */
	public static Locale getFormatLocale() {
		return formatLocale;
	}

	/**
	 * @param formatLocale the formatLocale to set
	 */
	public static void setFormatLocale(Locale formatLocale) {
		UnitRegistry.formatLocale = formatLocale;
	}
	static Integer valueOrDefault(Link unit) {
		// A null link gives the default, and a link whose formatter is NONE gives default plus two
		// (default 2 gives 4). Any other link gives its own value.
		return unit == null ? defaultValue : unit.getFormatter() == Formatter.NONE ? defaultValue + 2 : unit.getValue();
	}
	
	public static void setValue(@Nullable Link u, Integer anInt) {
		boolean checked = Debug.isStrict();
		// A null link with a value changes only the default. A null value on a real link stores
		// the current default, and that link's holder is then broadcast.
		if (u == null) {
			
			if (anInt == null) {
				return;
			}
			setDefault(anInt);
			if (!checked) {
				return;
			}
		} 
		if (anInt == null) {
			anInt = defaultValue;
		}
		u.setValue(anInt);
		
		UnitRegistry.refreshEntry(u);
	}
	/**
	* Notify the observers of the {@link NotifyingHolder} of the given link.
	* @see #setDefault(int)
	*/
	public static void refreshEntry(Link u) {
		// Links absent from every formatter's list have no holder, so get returns null here and
		// broadcast throws NullPointerException.
		UnitRegistry.observables.get(u).broadcast();
	}
	
	public static void setDefault(int i) {
		// Every holder is told, since a new default can change what any link reports.
		defaultValue = i;
		
		for (NotifyingHolder dummy: observables.values()) {
			dummy.broadcast();
		}
	}
	
	
	static Map<Link, NotifyingHolder> createObservables() {
		// Makes one holder per link listed by a Formatter. A link listed under two formatters
		// keeps the holder put last, in Formatter declaration order.
		Map<Link, NotifyingHolder> results = new EnumMap<>(Link.class);
		Formatter[] f = Formatter.values();
		final int length4 = f.length;
		for (int i = 0; i < length4; i++) {
			Formatter f2 = f[i];
			Collection<Link> links = f2.getLinks();
			
			for (Link n : links) {
				NotifyingHolder o = new NotifyingHolder(n);
				results.put(n, o);
			}
		}
		return results;
	}
	
	public static Debug<ListItem> findByNameIn(String name, Formatter l) {
		if (l == null) {
			return UnitRegistry.findByName(name);
		}
		return l.findItem(name, false);
	}
	
	
	/**
	 * Formatters are tried in declaration order and the first non-null item wins; null if no
	 * formatter has the name.
	 */
	public static Debug<ListItem> findByName(String name) {
		Formatter[] values = Formatter.values();
		int i = 0;
		final int length = values.length;
		
		for (; i < length; i++) {
			Debug<ListItem> item = values[i].findItem(name, false);
			if (item != null) {
				return item;
			}
		}
		return null;
	}
	
	public static void addObserver2(Observer o, @Nullable Link... units) {
		// A null array is only logged; each listed link must have a holder.
		if (units == null) {
			Logs.logger.error(strings[10]);
			return;
		}
		
		int i = 0;
		final int length = units.length;
		for (; i < length; i++) {
			Link u = units[i];
			
			observables.get(u).addObserver(o);
		}
	}
	public static void addObservers(@NonNull Observer o, @NonNull Collection<Link> units) {
		for (Link u : units) {
			NotifyingHolder nh = observables.get(u);
			nh.addObserver(o);
		}
	}
	/**
	* Register the given {@link Observer} with every entry of {@link #observables}
	*/
	public static void addObserverToAll(@NonNull Observer o) {
		for (Observable observable : observables.values()) {
			observable.addObserver(o);
		}
	}
	public static void removeObserver(@NonNull Observer o, @NonNull Link unit) {
		NotifyingHolder holder = observables.get(unit);
		holder.deleteObserver(o);
	}
	public static void removeObserverFromAll(@NonNull Observer o) {
		for (Observable observable : observables.values()) {
			observable.deleteObserver(o);
		}
	}
	
	/**
	 * Writes the default value and the value and unit of every link to the given writer
	 */
	public static void dump(ReportWriter writer, PrintWriter w) {
		// Between a heading line and a closing line, writes the default and then two entries per
		// link: its value, shown as LABEL_C when it equals the default, and its unit name.
		w.println(strings[14]);
		writer.write(w, strings[1], Integer.toString(defaultValue));
		
		for (Formatter c : Formatter.values()) {
			for (Link link : c.getLinks()) {
				String value = formatValue(link.getValue(), true);
				String u = link.getUnit().name();
				
				writer.write(w, strings[15] + link.name() + strings[11], value);
				writer.write(w, strings[13] + link.name() + strings[7], u);
				
			}
		}
		w.println(strings[6]);
	}
	
	public static String formatValue(Integer value, boolean differentOnly) {
		// The null test runs first, so value is unboxed for the comparison only when non-null.
		// With differentOnly false, only null gives LABEL_C.
		return value == null || value == defaultValue && differentOnly ? LABEL_C : String.format(strings[9], value);
	}
	public static boolean parseSetting(List<String> settings) {
		// Expects exactly two lines: a key line split into parts, and the value line.
		if (settings.size() != 2) {
			return false;
		}
		String firstLine = settings.get(0);
		String[] split = firstLine.split(strings[8]);
		String name = settings.get(1).trim();
		if (split.length <= 1 || !split[0].equals(strings[0])) {
			return false;
		}
		// A key whose second part is strings[16] sets the default. Integer.valueOf throws
		// NumberFormatException when that value line is not numeric.
		if (split[1].equals(strings[16])) {
			
			setDefault(Integer.valueOf(name));
			return true;
		} 
		String suffix = split[split.length - 1].trim();
		if (!(split.length == 3)) {
			return false;
		}
		// The middle part names a Formatter, which then supplies its default link, or a Link,
		// which then supplies its formatter; the last part picks selection by item name or by
		// number.
		String formatter = split[1].trim();
		
		Formatter c = CollectionUtil.findConstant(Formatter.class, formatter, null);
		Link u = null;
		if (c == null) {
			u = CollectionUtil.findConstant(Link.class, formatter, null, true);
			if (u == null) {
				return false;
			}
			c = u.getFormatter();
		} else {
			u = c.getDefaultLink();
		}
		if (c == null) {
			return false;
		}
		if (suffix.equals(LABEL_A)) {
			return setByName(name, u);
		}
		if (suffix.equals(LABEL_B)) {
			return setByValue(name, u);
		}
		return false;
		
	}
	/**
	 * Names are compared exactly, so a null name matches none. The first matching item of the
	 * link's formatter is selected.
	 */
	private static boolean setByName(@Nullable final String n, @NonNull final Link u) {
		if (u == null) {
			return false;
		}
		ListItem[] items = u.getFormatter().getItems();
		if (items != null) {
			int i = 0;
			final int length = items.length;
			for (; i < length; i++) {
				ListItem i2 = items[i];
				if (i2.name().equals(n)) {
					return u.selectItem(i2, false);
				}
			}
		}
		return false;
	}
	private static boolean setByValue(String name, Link u) {
		boolean strict = Debug.isStrict();
		// When not strict, a value equal to strings[5] resets the link to the default and stops
		// there. Any other text is parsed as an integer.
		if (name.equals(strings[5])) {
			setValue(u, null);
			if (!strict) {
				return true;
			}
		}
		setValue(u, Integer.valueOf(name));
		return true;
	}
	public static Debug<ListItem> createAt(@NonNull ListItem i, double value, @NonNull PropertyKey m) {
		// The unit comes from the link of the key's property type.
		return createAtUnit(i, value, m.getType().getLink());
	}
	public static Debug<ListItem> createAtUnit(@NonNull ListItem pivot, double value, @NonNull Link u) {
		// Every create method ends here: the pivot item and the number are wrapped in a Debug,
		// tagged with the link's unit.
		return new Debug<>(pivot, value).withUnit(u.getUnit());
	}
	public static Debug<ListItem> createAtDefault(ListItem item, double value) {
		return createAtUnit(item, value, item.getLink());
	}

	/** The value in the default unit of the key's property type. */
	public static Debug<ListItem> createAtDefault(@NonNull PropertyKey key, double value) {
		// toUnit of the type's formatter supplies the item, and createAtDefault then takes the
		// unit from that item's own link.
		return createAtDefault(key.getType().getFormatter().toUnit(), value);
	}
	
	public static Debug<ListItem> createPivotOf(@NonNull PropertyKey key, double value) {
		PropertyType type = key.getType();
		// The pivot is the item of the formatter's link, while the unit comes from the type's
		// link.
		return createAtUnit(type.getFormatter().getLink().getItem(), value, type.getLink());
	}
	
	/**
	* Create a value in the link of the type of the given {@link PropertyKey},
	* with the given value
	* 
	* @see #createPivotAt(double, Link)
	*/
	public static Debug<ListItem> createPivotAtUnit(double value, @NonNull PropertyKey key) {
		
		return createPivotAt(value, key.getType().getLink());
	}
	
	/**
	* Create a value at the item of the unit of the given {@link Link}, with the given 
	* value.
	* 
	* @see #createAtUnit(ListItem, double, Link)
	*/
	public static Debug<ListItem> createPivotAt(double value, Link u) {
		return createAtUnit(u.getUnit().getItem(), value, u);
	}
	
	public static Debug<ListItem> createPivotY(double value) {
		// The PIVOT item supplies its own link, which gives the unit.
		return createAtDefault(LengthUnit2.PIVOT, value);
	}
	
	public static Debug<ListItem> createPivotW(double value) {
		return createAtDefault(AngleUnit.PIVOT, value);
	}
	
	public static String formatPivot(double value, @NonNull PropertyKey key, boolean differentOnly) {
		Link link = key.getType().getLink();
		
		// Builds the value at the unit's item of the key's link and lets that same link format it,
		// passing differentOnly on.
		return link.format(createPivotAt(value, link), differentOnly);
	}
}
