package unnamed;

/** A rectangular shape of a scene file that keeps the name of the element it was read from. */
public class ParamShapeWithSource extends ParamShape {

    /** The name of the element of the file the shape was read from. */
    public String sourceName;

    public ParamShapeWithSource() {
        // sourceName stays null until it is set.
        super();
    }
}
