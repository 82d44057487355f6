package unnamed;

/**
 * How the camera of a scene moves: not at all, looking at a target, following the camera sequencer, or as recorded (ESON).
 */
public enum CameraMode {
    /**
     * Declaration order sets ordinal(), so reordering changes ordinals and compareTo results.
     */
    NOP,
    LOOKAT,
    Sequenceur_Camera,
    ESON;
}
