package unnamed;

/**
 * Builds the editor of a property that an owner reads and writes: the property is the key of a binding on the owner,
 * and the editor is the one chosen for the property's type (see {@link AxisBinding}).
 */
public class BindingBuilder {

    private final LocalizedMessage label;
    private final Property3<?, ?> property;
    private final Context3 owner;

    public BindingBuilder(LocalizedMessage label, Property3<?, ?> property, Context3 owner) {
        this.label = label;
        this.property = property;
        this.owner = owner;
    }

    /** The editor of the property on its owner. */
    public ValueBinding<?> build() {
        // Each call creates a new AxisBinding, so every build gives a separate editor.
        return new AxisBinding(label, property, owner).createEditor();
    }
}
