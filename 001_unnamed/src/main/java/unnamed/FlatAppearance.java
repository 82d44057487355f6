/*
 * Supplies the single flat, non-shader appearance for a canvas. It either reuses a shared
 * appearance or builds a new one with texture write capabilities, then tags it with its owner and
 * canvas and registers it. The two texture overloads ignore flags and shader appearances, logging
 * a warning for each, and then assign whatever resolveTexture returns. Warning texts are stored
 * encoded in the class and decoded once, when the class loads.
 */
package unnamed;

import org.jogamp.java3d.Appearance;
import org.jogamp.java3d.Canvas3D;
import org.jogamp.java3d.ShaderAppearance;

import app.graphics.ImageFuture;

final class FlatAppearance extends AppearanceBase {

    private static final String[] messages;

    /**
     * Only instance, because the constructor is private; it is created after messages so the
     * warnings are ready before it can be used.
     */
    public static final AppearanceBase INSTANCE;

    static {
        String[] decoded = new String[4];
        // The second unpack call starts at the count the first returns, so both blocks fill one
        // array without overlap.
        int count = unpack("", 'J', 83, decoded, 0);
        unpack("", 'd', 2, decoded, count);
        messages = decoded;
        INSTANCE = new FlatAppearance();
    }

    private FlatAppearance() {
        super("");
    }

    @Override
    protected boolean isNotShaderAppearance(Appearance appearance) {
        return !(appearance instanceof ShaderAppearance);
    }

    @Override
    public Appearance createAppearance(Canvas3D canvas) {
        Appearance appearance = ArcaneGridSelectionPositioner.FLAT.getAppearance();
        // A live appearance cannot take new capability bits, so a fresh one is built whenever the
        // shared appearance is missing or already in a scene.
        if(appearance == null || appearance.isLive()) {
            appearance = new Appearance();
            appearance.setCapability(Appearance.ALLOW_TEXTURE_WRITE);
            appearance.setCapability(Appearance.ALLOW_TEXTURE_ATTRIBUTES_WRITE);
            appearance.setCapability(Appearance.ALLOW_TEXTURE_UNIT_STATE_WRITE);
        }
        // The user data lets later code find both this owner and the canvas from the appearance
        // alone.
        appearance.setUserData(new CanvasUserData(this, canvas));
        grid.add(appearance);
        track(appearance);
        return appearance;
    }

    @Override
    protected AppearanceBase applyTexture(Appearance appearance, int flags, ImageFuture texture) {
        // Any nonzero flag is only reported; flat appearances apply the texture the same way
        // whatever the flags are.
        if(flags != 0) {
            Log.Logs.warn(messages[1]);
        }
        // A shader appearance still gets the texture, but a warning is logged first.
        if(!isNotShaderAppearance(appearance)) {
            Log.Logs.warn(messages[2]);
        }
        appearance.setTexture(resolveTexture(appearance, texture));
        return this;
    }

    @Override
    protected AppearanceBase applyTexture(Appearance appearance, int flags, TextureCache texture) {
        if(flags != 0) {
            Log.Logs.warn(messages[0]);
        }
        if(!isNotShaderAppearance(appearance)) {
            Log.Logs.warn(messages[3]);
        }
        appearance.setTexture(resolveTexture(appearance, texture));
        return this;
    }

    // Splits a block of length-prefixed segments, decodes each one into target starting at count and returns the new count.
    private static int unpack(String packed, int firstLength, int key, String[] target, int count) {
        // The first segment's length is passed in; each later segment is preceded by one char
        // holding its length, and the loop stops once position reaches the end.
        int segmentLength = firstLength;
        int position = 0;
        while(true) {
            target[count++] = decode(packed.substring(position, position + segmentLength), key);
            position += segmentLength;
            if(position >= packed.length()) {
                return count;
            }
            segmentLength = packed.charAt(position);
            position++;
        }
    }

    private static String decode(String encoded, int key) {
        char[] chars = encoded.toCharArray();
        int index = 0;
        do {
            int mask;
            switch(index % 7) {
                case 0:
                    mask = 89;
                    break;
                case 1:
                    mask = 39;
                    break;
                case 2:
                    mask = 75;
                    break;
                case 3:
                    mask = 92;
                    break;
                case 4:
                    mask = 64;
                    break;
                case 5:
                    mask = 58;
                    break;
                default:
                    mask = 1;
                    break;
            }
            // Each char is XORed with key ^ mask, with the mask cycling through seven values by
            // index % 7; for example, index 8 uses mask 39.
            chars[index] = (char) (chars[index] ^ (key ^ mask));
            index++;
        } while(index < chars.length);
        return new String(chars).intern();
    }

}
