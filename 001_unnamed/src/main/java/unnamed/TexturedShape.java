/*
 * Shows a Java 3D shape that stays fully transparent with an empty texture until its image loads
 * asynchronously. When loading completes, applyTexture sets clamping and filtering on the texture
 * if it is not yet live, removes the transparency and applies the loaded source to texture unit 0.
 * The shape is also the load filter, accepting cache events only while its appearance is live.
 */
package unnamed;

import annotations.NonNull;

import java.util.Objects;

import app.graphics.CacheEvent;
import app.graphics.Filter;
import app.graphics.ImageFuture;

import org.jogamp.java3d.Appearance;
import org.jogamp.java3d.Canvas3D;
import org.jogamp.java3d.GeometryArray;
import org.jogamp.java3d.Shape3D;
import org.jogamp.java3d.Texture;
import org.jogamp.java3d.TransparencyAttributes;

class TexturedShape extends Shape3D implements Filter<Texture> {

    /**
     * Field initializers run after the superclass constructor, so this reads the appearance passed
     * to super and fails at construction if the factory returned null.
     */
    private final Appearance appearance = Objects.requireNonNull (getAppearance());
    private final ImageFuture textureSource;
    private static final String STRING;

    // Decodes the class's string constant.
    static {
        char[] chars = "".toCharArray();
        int j = 0;
        do {
            int mask;
            switch (j % 7) {
                case 0:
                    mask = 25;
                    break;
                case 1:
                    mask = 16;
                    break;
                case 2:
                    mask = 127;
                    break;
                case 3:
                    mask = 29;
                    break;
                case 4:
                    mask = 5;
                    break;
                case 5:
                    mask = 33;
                    break;
                default:
                    mask = 125;
                    break;
            }
            chars[j] = (char) (chars[j] ^ (99 ^ mask));
            j++;
        } while (j < chars.length);
        STRING = new String(chars).intern();
    }

    public TexturedShape(@NonNull GeometryArray geometry, @NonNull ImageFuture textureSource, @NonNull Canvas3D context) {
        super(geometry, AppearanceBase.factory.createAppearance(context));
        // Java 3D lets capability bits be set only before an object is live, and these two are
        // needed so the load callback can later change the texture and the transparency.
        appearance.setCapability(Appearance.ALLOW_TEXTURE_WRITE);
        appearance.setCapability(Appearance.ALLOW_TRANSPARENCY_ATTRIBUTES_WRITE);

        // A transparency of 1.0 hides the shape until its texture arrives.
        appearance.setTransparencyAttributes(new TransparencyAttributes(TransparencyAttributes.FASTEST, 1.0f));

        this.textureSource = Objects.requireNonNull(textureSource);
        AppearanceBase.factory.apply(appearance, 0, TextureCache.EMPTY);
        // The callback may run on the thread that completes the load, or at once if the future is
        // already done.
        this.textureSource.load(this).toFuture().thenAccept(this::applyTexture);
    }

    private void applyTexture(@NonNull Texture texture) {
        try {
            try {
                // A live texture cannot be changed without its capability bits, so its attributes
                // are set only while it is not live.
                if (!texture.isLive()) {
                    texture.setBoundaryModeS(Texture.CLAMP_TO_EDGE);
                    texture.setBoundaryModeT(Texture.CLAMP_TO_EDGE);
                    texture.setMagFilter(Texture.LINEAR_SHARPEN_RGB);
                    texture.setMinFilter(Texture.BASE_LEVEL_LINEAR);
                }
            } catch (Exception ex) {
                throw asException(ex);
            }
            appearance.setTransparencyAttributes(null);
            AppearanceBase.factory.apply(appearance, 0, textureSource);
        } catch (Exception ex) {
            // Failures are only logged at debug level, and the shape keeps whatever appearance
            // state it had reached.
            Log.LOG.debug(new StringBuilder(STRING).append(Log.stackTrace(ex)).toString());
        }
    }

    @Override
    public boolean test(CacheEvent<? extends Texture> event) {
        return getAppearance().isLive();
    }

    private static Exception asException(Exception ex) {
        return ex;
    }
}
