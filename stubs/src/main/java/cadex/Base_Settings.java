// Stand-in for the CAD exchange SDK (package cadex), which Maven Central does not serve: only the members the project calls.
package cadex;

import java.util.EnumMap;
import java.util.Map;

/** Global settings of the SDK: one shared instance holding a value per setting. */
public class Base_Settings {
    public enum Id {
        UseExceptions
    }

    private static final Base_Settings DEFAULT = new Base_Settings();

    private final Map<Id, Boolean> values = new EnumMap<>(Id.class);

    public static Base_Settings Default() {
        return DEFAULT;
    }

    public synchronized void SetValue(Id id, boolean value) {
        values.put(id, value);
    }

    public synchronized boolean BooleanValue(Id id) {
        return values.getOrDefault(id, false);
    }
}
