/*
 * Shares one texture across Java3D canvases. The first canvas asked for gets the original texture,
 * and each later canvas gets its own clone, kept per canvas in a synchronized map. EMPTY holds no
 * texture and never clones.
 */
package unnamed;

import annotations.NonNull;
import annotations.Nullable2;

import java.awt.image.BufferedImage;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.jogamp.java3d.Canvas3D;
import org.jogamp.java3d.Texture;

public class TextureHolder {

    /**
     * Keyed by canvas. A null texture is never stored, because the Map compute methods record no
     * mapping when the function returns null.
     */
    private final Map<Canvas3D, @Nullable2 Texture> texturesByCanvas = Collections.synchronizedMap(new HashMap<>());

    @Nullable2
    private final Texture texture;

    public static final TextureHolder EMPTY;

    private static final String missingMessage;

    static {
        missingMessage = decode("");
        // EMPTY is built with a null texture, so every canvas receives null from it.
        EMPTY = new EmptyTextureHolder(null);
    }

    public TextureHolder(Texture texture) {
        this.texture = texture;

    }

    public TextureHolder(BufferedImage image) {
        this(ColorConverter.toTexture(image));
    }

    public synchronized Texture textureFor(@NonNull CanvasUserData view) {

        // For canvases A, B, then A again, A gets the original, B gets a clone and A's second call
        // returns the stored original. When texture is null the map stays empty, so each call
        // takes this first branch again.
        if (this.texturesByCanvas.isEmpty()) {
            // first pass
            return this.texturesByCanvas.compute(view.canvas, (cv, t ) -> this.texture);
        } else {
            // If cloneTexture returns null, no entry is stored and the clone is attempted again on
            // the canvas's next call.
            return this.texturesByCanvas.computeIfAbsent(
                    view.canvas,
                    (cv) -> this.cloneTexture());
        }
    }

    public Texture getTexture() {
        return texture;
    }

    protected synchronized Texture cloneTexture() {
        if (texture == null) {
            Log.logger.debug(missingMessage);
            return null;
        } else {
            // After the clone is made, its boundary modes and filters are set explicitly from the
            // source texture.
            Texture clone = (Texture) this.texture.cloneNodeComponent(false);
            clone.setBoundaryModeS(texture.getBoundaryModeS());
            clone.setBoundaryModeT(texture.getBoundaryModeT());
            clone.setMagFilter(texture.getMagFilter());
            clone.setMinFilter(texture.getMinFilter());
            return clone;
        }
    }

    // Restores an encoded string constant.
    private static String decode(String text) {
        char[] chars = text.toCharArray();
        int index = 0;
        do {
            int mask;
            switch (index % 7) {
                case 0:
                    mask = 96;
                    break;
                case 1:
                    mask = 67;
                    break;
                case 2:
                    mask = 41;
                    break;
                case 3:
                    mask = 25;
                    break;
                case 4:
                    mask = 81;
                    break;
                case 5:
                    mask = 58;
                    break;
                default:
                    mask = 91;
                    break;
            }
            // Each character is XORed with 100 and a mask that repeats every seven positions, then
            // the result is interned.
            chars[index] = (char) (chars[index] ^ (100 ^ mask));
            index++;
        } while (index < chars.length);
        return new String(chars).intern();
    }
}
