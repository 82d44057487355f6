package unnamed;

/**
 * The news that the detection run on an overlay reached a stage, as the target registry hands it to its listeners.
 */
public class DetectionEvent {

    /** The stages of a detection run. */
    public enum Stage {
        DETECTION_FINISHED
    }

    /**
     * Both fields are set once in the constructor and never changed; null is accepted for either,
     * so the getters may return null.
     */
    private final BaseOverlay node;
    private final Stage handler;

    public DetectionEvent(BaseOverlay node, Stage handler) {
        this.node = node;
        this.handler = handler;
    }

    /** The overlay the detection ran on. */
    public BaseOverlay getNode() {
        return node;
    }

    /** The stage the detection reached. */
    public Stage getHandler() {
        return handler;
    }
}
