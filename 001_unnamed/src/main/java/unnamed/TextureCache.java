/*
 * Hands out one texture per Java 3D canvas. The first canvas to ask gets the original texture, and
 * each later canvas gets its own clone, which is stored in a synchronized map so repeat calls
 * return the same object. EMPTY wraps no texture and its subclass never clones, so every canvas
 * gets null from it. Both textureFor and cloneTexture lock on the cache.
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

public class TextureCache {
    private final Map<Canvas3D, @Nullable2 Texture> texturesByCanvas = Collections.synchronizedMap(new HashMap<>());
    @Nullable2
    private final Texture texture;
    public static final TextureCache EMPTY;
    private static final String debugMessage;

    static {
        debugMessage = decode("", 24);
        // This runs after debugMessage is set, because a null texture makes cloneTexture log it.
        EMPTY = new EmptyTextureCache(null);
    }

    public TextureCache(Texture texture) {
        this.texture = texture;
    }

    public TextureCache(BufferedImage image) {
        this(ColorConverter.toTexture(image));
    }

    public synchronized Texture textureFor(@NonNull CanvasUserData userData) {

        // The first canvas uses the original texture, every further canvas gets its own clone
        if(texturesByCanvas.isEmpty()) {
            // If the texture is null, compute stores no entry, so the map stays empty and the next
            // caller also takes this branch.
            return texturesByCanvas.compute(userData.canvas, (canvas, existingValue) -> {
                return texture;
            });
        }
        else {
            // Example: canvas A is first and gets the original, B gets a clone, and A later finds
            // its own entry. A null clone is not stored, so cloning is tried again next time.
            return texturesByCanvas.computeIfAbsent(userData.canvas, canvas -> {
                return cloneTexture();
            });
        }
    }

    public Texture getTexture() {
        return texture;
    }

    protected synchronized Texture cloneTexture() {
        if(texture == null) {
            Log.Logs.debug(debugMessage);
            return null;
        }
        // After the shallow clone, the boundary modes and filters are copied over explicitly from
        // the source texture.
        Texture clone = (Texture) texture.cloneNodeComponent(false);

        clone.setBoundaryModeS(texture.getBoundaryModeS());
        clone.setBoundaryModeT(texture.getBoundaryModeT());
        clone.setMagFilter(texture.getMagFilter());
        clone.setMinFilter(texture.getMinFilter());
        return clone;
    }

    private static String decode(String encoded, int key) {
        char[] chars = encoded.toCharArray();
        int index = 0;
        do {
            int mask;
            switch(index % 7) {
                case 0:
                    mask = 99;
                    break;
                case 1:
                    mask = 53;
                    break;
                case 2:
                    mask = 83;
                    break;
                case 3:
                    mask = 56;
                    break;
                case 4:
                    mask = 70;
                    break;
                case 5:
                    mask = 35;
                    break;
                default:
                    mask = 7;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (key ^ mask));
            index++;
        } while(index < chars.length);
        return new String(chars).intern();
    }
}
