/*
 * A TextureHolder whose cloneTexture always returns null, so every canvas after the first gets no
 * texture copy.
 */
package unnamed;

import org.jogamp.java3d.Texture;

class EmptyTextureHolder extends TextureHolder {

    EmptyTextureHolder(Texture texture) {
        super(texture);
    }

    @Override
    protected synchronized Texture cloneTexture() {
        return null;
    }
}
