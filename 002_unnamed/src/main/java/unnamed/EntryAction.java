/*
 * Enum of four plain constants: IGNORE, SUBSCRIBE, UNKNOWN and UPDATE.
 */
package unnamed;

public enum EntryAction {
    IGNORE,
    SUBSCRIBE,
    UNKNOWN,
    UPDATE;
}
