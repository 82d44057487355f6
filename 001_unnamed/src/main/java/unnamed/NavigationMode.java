package unnamed;

/**
 * Ways of moving the camera through a 3D view.
 */
public enum NavigationMode {
    MOVE_AROUND,
    MOVE_LEGACY,
    ZOOM,
    /**
     * Walk and fly are separate modes here, while the menu has one FLY_WALK entry.
     */
    WALK,
    FLY,
    BIRDS_EYE
}
