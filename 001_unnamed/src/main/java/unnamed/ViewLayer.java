/*
 * ViewLayer is a CacheHeader of type VIEW, and each of its constructors passes straight through to
 * CacheHeader. It counts as renderable only when it has both an entity and a texture, the entity
 * reports ready and the texture reports valid. createChild makes a child that shares this layer's
 * texture, registers it with the given node's registry and links it back to this layer. The page
 * and the region both come from the entity.
 */
package unnamed;

import annotations.NonNull;
import annotations.Nullable2;

public class ViewLayer extends CacheHeader {

	// ================================================================================================================
	// INIT

	public ViewLayer(@Nullable2 TextureFormat imageData, @Nullable2 CacheHeader parent) {

		this(imageData, parent, 0, 0);
	}


	public ViewLayer(@Nullable2 TextureFormat imageData, @Nullable2 CacheHeader parent, long dataStart, long dataEnd) {

		super(imageData, parent, dataStart, dataEnd);
	}


	public ViewLayer(@NonNull ViewLayer cpy) { super(cpy); }

	// ================================================================================================================
	// API

	/** {@inheritDoc} */
	@Override
	public ViewLayer copy() { return new ViewLayer(this); }

	/** {@inheritDoc} */
	@Override
	public boolean isRenderable() {

		Entity p = getEntity();
		TextureFormat iD = getTexture();

		// The null checks must come first, so that isReady and isValid are never called on a
		// missing entity or texture.
		if(p == null || iD == null) return false;

		return p.isReady() && iD.isValid();
	}

	/**
	 * ID-Type for {@link ViewLayer}
	 * 
	 * {@inheritDoc}
	 */
	@Override
	public @NonNull NodeType2 getType() { return NodeType2.VIEW; }

	/** {@inheritDoc} */
	@Override
	public CacheHeader createChild(HeavyDataNode cacheNode) {

		// (create + reg + link) child
		child = new ViewLayer(getTexture(), this);
		// The child is stored in the inherited child field before it is registered and linked, so
		// a second call replaces the earlier child.
		cacheNode.getRegistry().register(child);
		child.link(this);

		return child;
	}

	/** {@inheritDoc} */
	@Override
	public Bindable getPage() { return getEntity(); }

	/** {@inheritDoc} */
	@Override
	public CacheOwner getRegion() {

		// When there is no entity the region is null, so callers must handle a null region.
		Entity page = getEntity();
		return page != null ? page.getCacheOwner() : null;
	}
}
