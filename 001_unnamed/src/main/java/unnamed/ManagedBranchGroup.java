package unnamed;

import java.util.ArrayList;
import java.util.List;

import geometry.Matrix4;
import geometry.Vector3;

import org.jogamp.java3d.BranchGroup;
import org.jogamp.java3d.Node;
import org.jogamp.java3d.Transform3D;
import org.jogamp.java3d.TransformGroup;

/**
 * Scene graph branch with shape nodes and extra nodes
 * under a common transform
 */
public class ManagedBranchGroup extends BranchGroup
{
	/**
	 * Constructor
	 */
	public ManagedBranchGroup()
	{
		setPickable(false);
		setCapability(BranchGroup.ALLOW_DETACH);
		setCapability(BranchGroup.ALLOW_CHILDREN_EXTEND);
		setCapability(BranchGroup.ALLOW_CHILDREN_WRITE);
		setCapability(BranchGroup.ALLOW_CHILDREN_READ);
		setCapability(BranchGroup.ALLOW_BOUNDS_READ);
		setCapability(BranchGroup.ALLOW_BOUNDS_WRITE);
		setUserData("");

		transformGroup = SceneGraphUtil.createTransformGroup("", false);
		transformGroup.setCapability(TransformGroup.ALLOW_TRANSFORM_WRITE);
		addChild(transformGroup);

		shapeGroup = SceneGraphUtil.createBranchGroup("", false);
		transformGroup.addChild(shapeGroup);

		extraGroup = SceneGraphUtil.createBranchGroup("", false);
		transformGroup.addChild(extraGroup);

	}

	/**
	 * Sets the transform matrix
	 * @param matrix The matrix, or null for the identity transform
	 */
	public void setTransform(Matrix4 matrix)
	{
		Transform3D t = new Transform3D();
		if(matrix != null)
			t.set(matrix);
		transformGroup.setTransform(t);
	}

	/**
	 * Sets the transform vector
	 * @param vector The vector, or null for the identity transform
	 */
	public void setTransform(Vector3 vector)
	{
		Transform3D t = new Transform3D();
		if(vector != null)
			t.set(vector);
		transformGroup.setTransform(t);
	}

	/**
	 * @return the user data of all shape nodes in this group
	 */
	public List<DataNode2> getEntries()
	{
		List<DataNode2> result = new ArrayList<>();

		for(int i = 0; i < shapeGroup.numChildren(); ++i)
		{
			Node node = shapeGroup.getChild(i);
			if(node instanceof PointCloudNode)
			{
				result.add((DataNode2) ((PointCloudNode) node).getUserData());
			}

		}
		return result;
	}

	/**
	 * Adds a shape node to this branch group
	 * @param pointCloudNode A PointCloudNode instance containing the shape
	 * to be added to this group
	 * @param extraNode An extra node to be added to this group
	 */
	public void addNode(PointCloudNode pointCloudNode, BranchGroup extraNode)
	{
		if(pointCloudNode != null)
			shapeGroup.addChild(pointCloudNode);
		if(extraNode != null)
			extraGroup.addChild(extraNode);
	}

	/**
	 * Removes a shape node from this branch group
	 * @param pointCloudNode The PointCloudNode instance containing the shape
	 * to be removed from this group
	 * @param bg The extra node to be removed
	 */
	public void removeNode(PointCloudNode pointCloudNode, BranchGroup bg)
	{
		if(pointCloudNode != null)
			pointCloudNode.detach();
		if(bg != null)
			bg.detach();
	}

	/*
	 * Transform group containing the data nodes and transform of this branch
	 */
	private TransformGroup transformGroup;
	private BranchGroup shapeGroup;
	private BranchGroup extraGroup;

}
