package unnamed;

import java.util.ArrayList;
import java.util.List;

import geometry.Matrix4dExt;
import geometry.Transform;

import org.jogamp.java3d.BranchGroup;
import org.jogamp.java3d.Node;
import org.jogamp.java3d.Transform3D;
import org.jogamp.java3d.TransformGroup;

public class LayeredGroup extends BranchGroup {
    private TransformGroup transformGroup;
    private BranchGroup shapeHolder;
    private BranchGroup groupHolder;

    public LayeredGroup() {
        setPickable(false);
        setCapability(17);
        setCapability(12);
        setCapability(13);
        setCapability(14);
        setCapability(3);
        setCapability(4);

        setUserData("");

        transformGroup = SceneGraphUtils.createTransformGroup("", false);
        transformGroup.setCapability(18);

        addChild(transformGroup);

        shapeHolder = SceneGraphUtils.createBranchGroup("", false);
        transformGroup.addChild(shapeHolder);

        groupHolder = SceneGraphUtils.createBranchGroup("", false);
        transformGroup.addChild(groupHolder);
    }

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

    public void removeShape(PointCloudNode shape, BranchGroup detectedShape) {
        if (shape != null) {
            shape.detach();
        }

        if (detectedShape != null) {
            detectedShape.detach();
        }
    }
}
