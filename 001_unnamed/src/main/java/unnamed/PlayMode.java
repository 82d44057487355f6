package unnamed;

/**
 * State of a playback (playing, paused, stopped) and its direction (forward, backward).
 */
public enum PlayMode {
    /**
     * Playback states come first; FORWARD and BACKWARD give the direction.
     */
    PLAY,
    PAUSE,
    STOP,
    FORWARD,
    BACKWARD
}
