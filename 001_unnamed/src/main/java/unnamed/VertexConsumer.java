package unnamed;

/**
 * Receives the vertices read from a buffer: position, material index and level.
 */
@FunctionalInterface
public interface VertexConsumer {

    /**
     * Receives one vertex per call, with its position in single precision.
     */
    void setVertex(float x, float y, float z, int material, int level);
}
