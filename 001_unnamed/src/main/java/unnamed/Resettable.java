package unnamed;

/**
 * State that can be put back to its initial values.
 */
public interface Resettable {

    /**
     * Puts the state back to its initial values, whatever it holds now.
     */
    void reset();
}
