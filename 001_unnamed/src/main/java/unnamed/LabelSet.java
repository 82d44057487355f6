package unnamed;

import org.jogamp.java3d.BranchGroup;
import org.jogamp.java3d.Node;

/**
 * The labels shown in a scene, kept in one detachable branch group that a scene manager puts into its label group.
 */
public class LabelSet {

    public final BranchGroup branch;

    public LabelSet(String name) {
        this.branch = new BranchGroup();
        this.branch.setName(name);
        // Capabilities must be set before the branch goes live: DETACH lets it be removed from the
        // scene, CHILDREN_EXTEND and CHILDREN_WRITE let add() change a live branch.
        this.branch.setCapability(BranchGroup.ALLOW_DETACH);
        this.branch.setCapability(BranchGroup.ALLOW_CHILDREN_EXTEND);
        this.branch.setCapability(BranchGroup.ALLOW_CHILDREN_WRITE);
    }

    /** Adds a label's node to the set. */
    public void add(Node label) {
        branch.addChild(label);
    }

    /** The count of labels in the set. */
    public int size() {
        return branch.numChildren();
    }
}
