/*
 * One scene entry tying a data node, its parent context, a filter layer and a Java 3D BranchGroup
 * together with a mutable containment state and an index. attach and detach pass sourceRef and the
 * entry's own group to the layer together with a caller's ManagedBranchGroup. Both do nothing when
 * there is no layer.
 */
package unnamed;

import org.jogamp.java3d.BranchGroup;

public class SceneEntry2
{
    final public Geometry2 child;
    final public DataNode2 scene;
    final public Context parent;
    final public FilterSource layer;
    final public BranchGroup group;
    PointCloud transform;
    final public PointCloudNode sourceRef;

    public Containment getState() {
        return state;
    }

    public void setState(Containment newState) {
        this.state = newState;
    }

    private Containment state;

    public short getIndex() {
        return index;
    }

    short index;

    /**
     * child is taken from scene.getGeometry() when scene is present and is null otherwise.
     */
    public SceneEntry2(
            DataNode2 scene, Context parent, FilterSource layer,
            PointCloud targetTransform, PointCloudNode sourceRef,
            BranchGroup group, Containment targetState, short index) {
        this.scene = scene;
        this.parent = parent;
        this.layer = layer;
        this.group = group;
        this.sourceRef = sourceRef;
        this.child = scene != null ? scene.getGeometry() : null;
        this.transform = targetTransform;
        this.state = targetState;
        this.index = index;
    }

    /**
     * The parameter shadows the group field, so this.group is the entry's own BranchGroup and
     * group is the target.
     */
    public void attach(ManagedBranchGroup group) {
        if (layer != null) {
            layer.attach(sourceRef, this.group, group);
        }
    }

    public void detach(ManagedBranchGroup group) {
        if (layer != null) {
            layer.detach(sourceRef, this.group, group);
        }
    }

    /**
     * True only for an entry at a different index whose current state DataNode2.isCompatible
     * accepts against targetState; an entry never matches its own index.
     */
    public boolean matchesState(Containment targetState, short currentIndex) {
        boolean stateMatch = index != currentIndex && DataNode2.isCompatible(getState(), targetState);
        return stateMatch;
    }
}
