package unnamed;

/**
 * A MigLayout specification given by its layout, column and row constraints: {@link MigLayoutSpec}
 * under another name.
 */
public class LayoutFactory extends MigLayoutSpec {

    public LayoutFactory(String layoutConstraints, String columnConstraints, String rowConstraints) {
        super(layoutConstraints, columnConstraints, rowConstraints);
    }

    /** Enables or disables the specification, see {@link LayoutSpecBase#setEnabled(boolean)}. */
    public LayoutFactory setFlag(boolean enabled) {
        setEnabled(enabled);
        // Returns this, so further calls can be chained.
        return this;
    }
}
