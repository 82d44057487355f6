/*
 * Interface for an object with an integer level, an integer offset and an enabled flag, each
 * readable and settable.
 */
package unnamed;

public interface Adjustable {

    int getLevel();

    int getOffset();

    boolean isEnabled();

    void setLevel(int level);

    void setOffset(int offset);

    void setEnabled(boolean enabled);

    default Adjustable self() {
        return this;
    }
}
