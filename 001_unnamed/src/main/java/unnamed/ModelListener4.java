package unnamed;

import java.util.EventListener;

/**
 * <p>Listens to the events of a {@link DocumentModel}.</p>
 */
public interface ModelListener4 extends EventListener {
    /**
     * @param payload EventPayload2 payload.
     */
    void onAdded(EventPayload2 payload);

    /**
     * @param payload EventPayload2 payload.
     */
    void onRemoved(EventPayload2 payload);

    /**
     * @param payload EventPayload2 payload.
     */
    void onCleared(EventPayload2 payload);

    /**
     * @param payload EventPayload2 payload.
     */
    void onChanged(EventPayload2 payload);

    /**
     * @param payload EventPayload2 payload.
     */
    void onRefresh(EventPayload2 payload);

    /**
     * @param payload EventPayload2 payload.
     */
    void onUpdated(EventPayload2 payload);
}
