/*
 * Wraps content in a fixed three-level Java 3D subtree: this group holds one TransformGroup, which
 * holds two BranchGroups. The first holder collects point-cloud shape nodes and the second
 * collects the matching detected-shape groups. One setTransform call moves both together. addShape
 * and removeShape take the pair together, and either part may be null.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

import geometry.Matrix4dExt;
import geometry.Transform;

import org.jogamp.java3d.BranchGroup;
import org.jogamp.java3d.Group;
import org.jogamp.java3d.Node;
import org.jogamp.java3d.Transform3D;
import org.jogamp.java3d.TransformGroup;

public class LayeredGroup extends BranchGroup {
    private TransformGroup transformGroup;
    private BranchGroup shapeHolder;
    private BranchGroup groupHolder;

    public LayeredGroup() {
        // These capabilities allow children and bounds to be read or changed after the group
        // becomes live.
        setPickable(false);
        setCapability(BranchGroup.ALLOW_DETACH);
        setCapability(Group.ALLOW_CHILDREN_READ);
        setCapability(Group.ALLOW_CHILDREN_WRITE);
        setCapability(Group.ALLOW_CHILDREN_EXTEND);
        setCapability(Node.ALLOW_BOUNDS_READ);
        setCapability(Node.ALLOW_BOUNDS_WRITE);

        setUserData("");

        transformGroup = SceneGraphUtils.createTransformGroup("", false);
        // Transform writes are enabled so setTransform also works while the scene is live.
        transformGroup.setCapability(TransformGroup.ALLOW_TRANSFORM_WRITE);

        addChild(transformGroup);

        shapeHolder = SceneGraphUtils.createBranchGroup("", false);
        transformGroup.addChild(shapeHolder);

        groupHolder = SceneGraphUtils.createBranchGroup("", false);
        transformGroup.addChild(groupHolder);
    }

    /**
     * A null matrix leaves the new Transform3D as identity, which clears any earlier placement.
     */
    public void setTransform(Matrix4dExt matrix) {
        Transform3D t3D = new Transform3D();
        if (matrix != null) {
            t3D.set(matrix);
        }
        transformGroup.setTransform(t3D);
    }

    public void setTransform(Transform matrix) {
        Transform3D t3D = new Transform3D();
        if (matrix != null) {
            t3D.set(matrix);
        }
        transformGroup.setTransform(t3D);
    }

    /**
     * Builds a fresh list from the user data of each PointCloudNode child. The cast means that
     * user data must be a TileNode or null.
     */
    public List<TileNode> getShapes() {
        List<TileNode> res = new ArrayList<>();
        for (int i=0; i<shapeHolder.numChildren(); i++) {
            Node child = shapeHolder.getChild(i);
            if (child instanceof PointCloudNode) {
                res.add((TileNode) ((PointCloudNode)child).getUserData());
            }
        }
        return res;
    }

    public void addShape(PointCloudNode shape, BranchGroup detectedShape) {
        if (shape != null) {
            shapeHolder.addChild(shape);
        }

        if (detectedShape != null) {
            groupHolder.addChild(detectedShape);
        }
    }

    /**
     * detach removes each node from whatever parent currently holds it. It does not check that the
     * parent is one of this group's holders.
     */
    public void removeShape(PointCloudNode shape, BranchGroup detectedShape) {
        if (shape != null) {
            shape.detach();
        }

        if (detectedShape != null) {
            detectedShape.detach();
        }
    }
}
