package unnamed;

/**
 * A setting that supplies a value.
 */
public interface FieldSource {

    Object getValue();
}
