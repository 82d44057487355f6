package unnamed;

/**
 * One part of a {@link Bundle}: a named value.
 */
public class Piece {

    public final String name;
    /**
     * The name is fixed once made; the value may be replaced.
     */
    public Object value;

    public Piece(String name, Object value) {
        this.name = name;
        this.value = value;
    }
}
