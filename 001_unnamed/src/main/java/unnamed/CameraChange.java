package unnamed;

/**
 * What a view changes of its camera when it applies a navigation step.
 */
public enum CameraChange {
    /** The camera moves: its position changes, its direction stays. */
    CHANGE_CAMERA_POSITION;
}
