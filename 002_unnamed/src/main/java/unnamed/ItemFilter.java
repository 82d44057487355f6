package unnamed;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

/**
 * A filter of items: the chosen items of a list (when enabled), or, for a spatial index, the scene nodes of the
 * index's layer that a view shows.
 */
public class ItemFilter implements Predicate<SceneNode> {
	List<ItemNode3> items = new ArrayList<>();
	boolean enabled = false;
	private OctreeIndex index;
	private AppContext view;

	public ItemFilter(boolean enabled) {
		this.enabled = enabled;
	}

	/** A filter of the scene nodes of the index that the view shows. */
	public ItemFilter(OctreeIndex index, AppContext view) {
		this(true);
		this.index = index;
		this.view = view;
	}

	/**
	 * True for a scene node the view shows: an entity of the index's layer shown in the view; a node that is not an
	 * entity passes.
	 */
	@Override
	public boolean test(SceneNode node) {
		if (!(node instanceof Entity2)) {
			return node != null;
		}
		Entity2 entity = (Entity2) node;
		if (index != null && index.getLayer() != null && entity.getGeometry() != index.getLayer()) {
			return false;
		}
		return entity.isVisibleIn(view);
	}

	public boolean getEnabled() {
		return enabled;
	}

	public ItemFilter setItems(List<ItemNode3> items) {
		this.items = items;
		return this;
	}

	public List<ItemNode3> getItems() {
		return items;
	}
}
