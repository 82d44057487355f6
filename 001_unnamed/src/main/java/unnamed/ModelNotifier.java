package unnamed;

/**
 * Told of the changes of the model's structure (groups and items added, removed, moved or changed).
 */
public interface ModelNotifier {

    /**
     * Called once per structure change; the event says what changed.
     */
    void handleEvent(StructureEvent event);
}
