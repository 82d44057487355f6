package unnamed;

/**
 * Is told of the progress reported by the work items it follows.
 */
public interface WorkListener {

    /**
     * Takes one progress message per call.
     */
    void onProgress(ValueHolder2 message);
}
