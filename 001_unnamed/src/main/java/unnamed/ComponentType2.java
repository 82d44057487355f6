package unnamed;

/**
 * Kinds of component a notification dialog shows: a message with an action, or a progress bar.
 */
public enum ComponentType2 {
    MESSAGEWITHACTION,
    PROGRESSBAR;
}
