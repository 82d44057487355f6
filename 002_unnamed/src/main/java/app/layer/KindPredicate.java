package app.layer;

import java.util.function.Predicate;

import unnamed.BoundingBox2;
import unnamed.Item;
import unnamed.Node4;
import unnamed.SceneBuilder;

/** Accepts the items that lie within the space of a scene builder's tree (its root cell's boundary). */
public class KindPredicate implements Predicate<Item>
{
	private final SceneBuilder sceneBuilder;

	public KindPredicate(SceneBuilder sceneBuilder)
	{
		this.sceneBuilder = sceneBuilder;
	}

	@Override
	public boolean test(Item item)
	{
		if (item == null) return false;
		// The root is read on every test; with no root or no valid boundary, every item is
		// rejected.
		Node4 root = sceneBuilder.getRoot();
		if (root == null) return false;
		BoundingBox2 box = root.getBoundary();
		return BoundingBox2.isValid(box) && box.contains(item.getX(), item.getY(), item.getZ());
	}
}
