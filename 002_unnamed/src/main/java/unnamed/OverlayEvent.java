package unnamed;

import org.jogamp.java3d.BranchGroup;

/**
 * Asks a 3D view to show an overlay: the group holding the overlay's shapes.
 */
public class OverlayEvent {

    private final BranchGroup group;

    /**
     * The group is kept as given; null is not rejected.
     */
    public OverlayEvent(BranchGroup group) {
        this.group = group;
    }

    public BranchGroup getGroup() {
        return group;
    }
}
