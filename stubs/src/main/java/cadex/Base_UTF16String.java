// Stand-in for the CAD exchange SDK (package cadex), which Maven Central does not serve: only the members the project calls.
package cadex;

/** A text value of the SDK. */
public class Base_UTF16String {
    private final String value;

    public Base_UTF16String() {
        this("");
    }

    public Base_UTF16String(String value) {
        this.value = value == null ? "" : value;
    }

    public boolean IsEmpty() {
        return value.isEmpty();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Base_UTF16String s && s.value.equals(value);
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }

    @Override
    public String toString() {
        return value;
    }
}
