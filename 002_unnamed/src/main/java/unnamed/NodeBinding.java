/*
 * Ties a tile node to the scene objects drawn for it: a clip rule, a point cloud node, a branch
 * group and a render context, plus a mutable inclusion state and an index. attach and detach hand
 * the group and branch group to the clip rule, which adds them to or removes them from a renderer;
 * with no rule, both do nothing. needsUpdate is true only when the index differs and
 * TileNode.canTransition allows moving from the current state to the new one.
 */
package unnamed;

import org.jogamp.java3d.BranchGroup;

public class NodeBinding {

    public final ClipRule layer;
    public final PointCloudNode group;
    PointCloudLoader modifier;
    public final BranchGroup branchGroup;
    public final TileNode node;
    public final RenderContext owner;
    public final Material3 cursor;
    private InclusionMode state;
    short index;

    public InclusionMode getState() {
        return state;
    }

    public void setState(InclusionMode state) {
        this.state = state;
    }

    public short getIndex() {
        return index;
    }

    public NodeBinding(TileNode node, RenderContext owner, ClipRule layer, PointCloudLoader modifier, PointCloudNode group,
                       BranchGroup branchGroup, InclusionMode state, short index) {
        this.node = node;
        this.owner = owner;
        this.layer = layer;
        this.branchGroup = branchGroup;
        this.group = group;
        // Taken from the node once at construction, and null when there is no node.
        this.cursor = node != null ? node.getMaterial() : null;
        this.modifier = modifier;
        this.state = state;
        this.index = index;
    }

    public void attach(LayeredGroup renderer) {
        if (this.layer == null)
            return;
        this.layer.addNode(this.group, this.branchGroup, renderer);
    }

    public void detach(LayeredGroup renderer) {
        if (this.layer == null)
            return;
        this.layer.removeNode(this.group, this.branchGroup, renderer);
    }

    public boolean needsUpdate(InclusionMode newState, short newIndex) {
        return this.index != newIndex && TileNode.canTransition(this.getState(), newState);
    }

}
