package unnamed;

import org.jogamp.java3d.BranchGroup;

/**
 * The scene-graph node drawing one object: a detachable group holding the object's graph (its binding's group),
 * with the object as its user data.
 */
public class MeshNode extends BranchGroup {

    private final Binding3 binding;

    public MeshNode(Item5 item, Binding3 binding) {
        this.binding = binding;
        // Java 3D capabilities must be set before the node goes live. Detach lets the node leave
        // the scene, and the child capabilities let its graph be read or replaced.
        setCapability(BranchGroup.ALLOW_DETACH);
        setCapability(ALLOW_PARENT_READ);
        setCapability(ALLOW_CHILDREN_READ);
        setCapability(ALLOW_CHILDREN_WRITE);
        setCapability(ALLOW_CHILDREN_EXTEND);
        setUserData(item);
        // Without a binding or a group, the node stays empty but still carries the item.
        if (binding != null && binding.branchGroup != null) {
            addChild(binding.branchGroup);
        }
    }

    /** The object the node draws. */
    public Item5 getItem() {
        return (Item5) getUserData();
    }

    /** The object's graph as its object built it; null when it built none. */
    public Binding3 getBinding() {
        return binding;
    }
}
