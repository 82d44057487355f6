package unnamed;

/**
 * An event of a scene passed to the scene's listeners (errors, node changes, playback steps); the kinds of event
 * implement it.
 */
public interface ErrorEvent {
}
