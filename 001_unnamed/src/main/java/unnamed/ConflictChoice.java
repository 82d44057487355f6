package unnamed;

/**
 * What to do with an incoming document that is already known: ignore it, subscribe to it or update it.
 */
public enum ConflictChoice {
    IGNORE,
    SUBSCRIBE,
    UPDATE;
}
