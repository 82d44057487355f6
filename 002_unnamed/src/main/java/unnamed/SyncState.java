/*
 * Two sync states, OUTDATED and UP_TO_DATE, carrying no data.
 */
package unnamed;

public enum SyncState {
    OUTDATED,
    UP_TO_DATE
}
