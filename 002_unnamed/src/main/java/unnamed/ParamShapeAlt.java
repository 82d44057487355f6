package unnamed;

/** The other kind of rectangular shape of a scene file; it builds its plate as {@link ParamShape} does. */
public class ParamShapeAlt extends ParamShape {

    public ParamShapeAlt() {
        // Adds nothing; only the type tells it apart from ParamShape.
        super();
    }
}
