// Stand-in for the CAD exchange SDK (package cadex), which Maven Central does not serve: only the members the project calls.
package cadex;

import java.util.LinkedHashMap;
import java.util.Map;

/** Named properties of a scene graph element: integers, doubles and strings, in insertion order. */
public class ModelData_PropertyTable {
    private final Map<Base_UTF16String, Object> values = new LinkedHashMap<>();

    public void Add(Base_UTF16String key, int value) {
        values.put(key, value);
    }

    public void Add(Base_UTF16String key, double value) {
        values.put(key, value);
    }

    public void Add(Base_UTF16String key, Base_UTF16String value) {
        values.put(key, value);
    }

    public boolean IsEmpty() {
        return values.isEmpty();
    }

    /** Calls the visitor once per property with the property's own type. */
    public void Accept(ModelData_PropertyTable$VoidVisitor visitor) {
        for (Map.Entry<Base_UTF16String, Object> e : values.entrySet()) {
            Object v = e.getValue();
            if (v instanceof Integer i) {
                visitor.Apply(e.getKey(), i.intValue());
            } else if (v instanceof Double d) {
                visitor.Apply(e.getKey(), d.doubleValue());
            } else {
                visitor.Apply(e.getKey(), (Base_UTF16String) v);
            }
        }
    }
}
