package unnamed;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.EnumMap;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Keys of the properties shared by documents and analyses (file path, share date, originating
 * user, version, store), the names under which an exported image's date and time are written and
 * their formats, and the keys of the values of locator nodes.
 */
public final class PropertyKeys {

    /**
     * String-typed keys named after their constants.
     */
    public static final PropertyKey FILE_PATH = new StringType("FILE_PATH");
    public static final PropertyKey SHARE_DATE = new StringType("SHARE_DATE");
    public static final PropertyKey ORIGIN_USER = new StringType("ORIGIN_USER");
    public static final PropertyKey VERSION = new StringType("VERSION");
    public static final PropertyKey STORE_KEY = new StringType("STORE_KEY");

    public static final String DATE_KEY = "date";
    public static final String TIME_KEY = "time";
    /**
     * Four-digit year, month and day joined by dashes. The time format below uses a 24-hour clock.
     */
    public static final DateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd");
    public static final DateFormat TIME_FORMAT = new SimpleDateFormat("HH:mm:ss");
    /** The name under which an image station's format is written, and the format of a station made from an image. */
    public static final String CONSTANT_KEY = "format";
    /**
     * The name of the UHD constant.
     */
    public static final String CONSTANT_VALUE = FileValue.UHD.name();

    /** One key per node kind and store, so observers of a store's values see the same key. */
    private static final Map<Context3, Map<LocatorType, PropertyKey>> KIND_KEYS = new WeakHashMap<>();

    private PropertyKeys() {
    }

    /** The key of the value of nodes of the given kind in store. */
    public static synchronized PropertyKey forKind(LocatorType kind, Context3 store) {
        // The same store and kind always give the same key instance, named after the kind.
        return KIND_KEYS.computeIfAbsent(store, s -> new EnumMap<>(LocatorType.class))
                .computeIfAbsent(kind, k -> new StringType(k.name()));
    }
}
