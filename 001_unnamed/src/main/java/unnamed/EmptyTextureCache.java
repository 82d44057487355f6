package unnamed;

import org.jogamp.java3d.Texture;

/**
 * Texture cache that never creates per-canvas copies of its texture.
 */
class EmptyTextureCache extends TextureCache {

    EmptyTextureCache(Texture texture) {
        super(texture);
    }

    @Override protected synchronized Texture cloneTexture() {
        return null;
    }

}
