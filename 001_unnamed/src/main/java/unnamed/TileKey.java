/*
 * Identifies a texture tile by source entity, name and format; a key flagged cacheable equals no
 * key at all.
 */
package unnamed;

import java.util.Objects;

public class TileKey {
    final Entity source;
    final String name;
    final TextureFormat kind;
    final boolean cacheable;

    public TileKey(Entity source, String name, TextureFormat kind, boolean cacheable) {
        this.source = source;
        this.name = name;
        this.kind = kind;
        this.cacheable = cacheable;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof TileKey)) {
            return false;
        }
        TileKey other = (TileKey) obj;
        // a flagged key never equals any key, not even itself
        if (cacheable || other.cacheable) {
            return false;
        }

        // Sources match through sameAs and must also agree on isNarrowView, while hashCode uses
        // the source object itself.
        return kind.equals(other.kind)
                && name.equals(other.name)
                && source.sameAs(other.source)
                && source.isNarrowView() == other.source.isNarrowView();
    }

    @Override
    public int hashCode() {
        return Objects.hash(source, name, kind);
    }
}
