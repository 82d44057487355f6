package unnamed;

/**
 * What a placement run of {@link SingleRenderer} found at its seed: the face, and the earlier result of the layer that
 * the face replaces (null for none).
 */
public class RenderOutcome {

    /**
     * Both fields are final, so an outcome never changes after it is made.
     */
    public final GroupFace face;
    public final Result3 obsolete;

    public RenderOutcome(GroupFace face, Result3 obsolete) {
        this.face = face;
        this.obsolete = obsolete;
    }
}
