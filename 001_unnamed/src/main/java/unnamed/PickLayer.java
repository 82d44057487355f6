package unnamed;

/**
 * Where a picked element lies: in the scene, in the overlay drawn over it, or nowhere.
 */
public enum PickLayer {
    /**
     * NONE is the answer when the element lies in neither layer.
     */
    NONE,
    SCENE,
    OVERLAY
}
