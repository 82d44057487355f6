package unnamed;

/**
 * A hit of a pick ray on the scene's own gizmos, filled in by the picking code.
 */
public class BasicHit extends Hit {

    /**
     * Takes no arguments, so a new hit holds only what Hit's own constructor sets.
     */
    public BasicHit() {
        super();
    }
}
