package unnamed;

import annotations.NonNull;
import annotations.Nullable2;

import java.io.File;

/**
 * A node of a cache file that holds one texture of a station: the format of its image data and the byte range the
 * data takes. Headers form chains: a child made for another cache node links back to the header it was made from
 * and takes its station from it.
 */
public abstract class CacheHeader extends AbstractNode {

	/** Format of the image data; null when the header holds none. */
	@Nullable2 protected TextureFormat texture;
	/** The header this one was made from; null for the first of a chain. */
	@Nullable2 protected CacheHeader parent;
	/** The header last made from this one; null while none is. */
	@Nullable2 protected CacheHeader child;
	/** The station the texture belongs to; null to take the parent's. */
	@Nullable2 private Entity entity;


	protected CacheHeader(@Nullable2 TextureFormat texture, @Nullable2 CacheHeader parent, long dataStart, long dataEnd) {

		// The byte range of the image data in the cache file.
		super(dataStart, dataEnd);
		this.texture = texture;
		this.parent = parent;
	}


	protected CacheHeader(@NonNull CacheHeader other) {

		super(other);
		// The copy gets its own TextureFormat but shares the parent and station. Its child stays
		// null, so it is no one's child until linked.
		this.texture = other.texture == null ? null : new TextureFormat(other.texture);
		this.parent = other.parent;
		this.entity = other.entity;
	}

	/** {@inheritDoc} */
	@Override
	public abstract CacheHeader copy();

	/** @return true when the texture can be drawn now */
	public abstract boolean isRenderable();

	/** Makes a header for the cache node from this one, registers it there and links it to this one. */
	public abstract CacheHeader createChild(HeavyDataNode cacheNode);

	/** @return the object the texture is shown on */
	public abstract Bindable getPage();

	/** @return the owner of the cache files the texture is kept in */
	public abstract CacheOwner getRegion();

	/** @return format of the image data, null when the header holds none */
	public @Nullable2 TextureFormat getTexture() { return texture; }

	/** @return the station of this header, else the one of the header it was made from; null when none has one */
	public @Nullable2 Entity getEntity() {

		// Walks up the chain of parents until one has a station, so the depth of the call equals
		// the length of the chain.
		if(entity != null) return entity;
		return parent != null ? parent.getEntity() : null;
	}

	public void setEntity(@Nullable2 Entity entity) { this.entity = entity; }

	public @Nullable2 CacheHeader getParent() { return parent; }

	public @Nullable2 CacheHeader getChild() { return child; }

	/**
	 * Links this header to the one it was made from: that one becomes its parent and this one that one's child.
	 * False for a missing source or for this header itself.
	 */
	public boolean link(@Nullable2 CacheHeader source) {

		if(source == null || source == this) return false;
		// The source keeps only its latest child. A header linked earlier still points to the
		// source as its parent.
		this.parent = source;
		source.child = this;
		return true;
	}

	/** @return the kind of the file the data is kept in, {@link FileExtension#EMPTY} without a file */
	public @NonNull FileExtension getInfo() {

		File file = getFile();
		// AbstractNode may have no file, in which case the kind is EMPTY rather than null.
		return file == null ? FileExtension.EMPTY : FileExtension.fromFile(file);
	}
}
