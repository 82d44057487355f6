package unnamed;

/**
 * Takes the coloured vertices a shape draws, at the sampling scale it asks for.
 */
public interface ColoredVertexSink {

    /** Takes one vertex. */
    void addPoint(LineState vertex);

    /** The spacing the shapes are sampled at. */
    double getScale();
}
