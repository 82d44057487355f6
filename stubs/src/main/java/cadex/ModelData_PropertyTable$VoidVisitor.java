// Stand-in for the CAD exchange SDK (package cadex), which Maven Central does not serve: only the members the project calls.
package cadex;

/** Visitor of a property table. As the SDK's "void" visitor, it ignores each property unless overridden. */
public abstract class ModelData_PropertyTable$VoidVisitor {
    public void Apply(Base_UTF16String key, int value) {
        // ignored unless overridden
    }

    public void Apply(Base_UTF16String key, double value) {
        // ignored unless overridden
    }

    public void Apply(Base_UTF16String key, Base_UTF16String value) {
        // ignored unless overridden
    }
}
