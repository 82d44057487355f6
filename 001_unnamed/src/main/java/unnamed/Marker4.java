/*
 * Base for scene markers that pair a TransformGroup with a shader appearance, built from an
 * AppearanceBase looked up by texture name, and a float alpha attribute that starts at 0. Markers
 * order by a mutable sort key, so a candidate list can be sorted nearest-first, while equality
 * stays by identity. startFade either sets alpha to 1 at once or resets it to 0 and registers the
 * marker with its layer. updateFade, given the current time, then ramps alpha and returns true
 * once the ramp is done.
 */
package unnamed;

import annotations.NonNull;
import annotations.Nullable2;

import org.jogamp.java3d.ShaderAppearance;
import org.jogamp.java3d.Texture;
import org.jogamp.java3d.TransformGroup;
import org.jogamp.vecmath.Tuple2i;

public abstract class Marker4 implements Comparable<Marker4> {

    public final TransformGroup transform;

    /**
     * Length of the alpha ramp in updateFade; being a float, it makes the elapsed-time division
     * floating point.
     */
    protected static final float FADE_MILLIS = 800; // fade duration

    protected final ShaderAppearance appearance;

    protected final ShaderAttribute2 alphaAttribute;

    protected AppearanceBase shaderSource;

    protected final Scene2 layer;

    protected boolean fading;

    /**
     * Set by startFade when fading is enabled, and cleared by updateFade once alpha reaches 1.
     */
    protected boolean animating = false;

    /**
     * System time when the fade animation started.
     */
    protected long startTime = -1;

    /**
     * updateFade only animates when this and animating are both true; it starts false.
     */
    protected boolean fadeIn = false;

    /**
     * Written through setSortKey; compareTo orders by this alone, so distinct markers with equal
     * keys compare as 0 although equals is false.
     */
    protected double sortKey;

    @Override
    public final int compareTo(Marker4 other) {
        return Double.compare(sortKey, other.sortKey);
    }

    /**
     * Markers are only equal to themselves.
     * @return true if 'this' and 'obj' reference the exact same instance.
     */
    @Override
    public boolean equals(Object obj) {
        return (this == obj);
    }

    /**
     * Identity hash code.
     * @return Object.hashCode()
     */
    @Override
    public int hashCode() {
        return super.hashCode();
    }

    /**
     * The steps depend on each other: the appearance comes from shaderSource and the alpha
     * attribute from that appearance. Alpha stays 0 until startFade or updateFade raises it.
     */
    protected Marker4(String textureName, Scene2 layer) {
        this.layer = layer;
        shaderSource = AppearanceBase.forName(textureName);
        appearance = shaderSource.createAppearance(layer.context);
        transform = new TransformGroup();
        alphaAttribute = shaderSource.createAttribute(appearance, texts[1],
                Float.class);
        alphaAttribute.setValue(0f);
    }


    /**
     * Does nothing here; subclasses may override it to take layout parameters.
     */
    public void configure(Float aspectRatio, Float u, Float v, Float uvScale, Tuple2i textureSize,
            Float hookX) {
    }

    public abstract void setVisibility(@NonNull Visibility visibility);

    public abstract void refresh();

    public abstract void setBox(float x, float y, float width, float height, float z);

    public final void setSortKey(double sortKey) {
        this.sortKey = sortKey;
    }

    // fade in fade out ====================================================================

    protected void startFade() {
        // if fading
        if (Scene2.fadeEnabled) {
            // With fading on, the start time is recorded, alpha reset to 0 and the marker handed
            // to the layer; with fading off, startTime 0 and alpha 1 leave it fully shown.
            this.startTime = System.currentTimeMillis();
            this.animating = true;
            alphaAttribute.setValue(0f);
            layer.addFading(this);
        } else {
            // already totally faded in.
            this.startTime = 0L;
            alphaAttribute.setValue(1f);
        }
    }

    /**
     * Returns true at once when no fade is running. Otherwise alpha is elapsed time over
     * FADE_MILLIS, clamped to [0, 1]: 400 ms after startTime it is 0.5 and false is returned; at
     * 1000 ms it is 1.25, written as 1, animating is cleared and true is returned.
     */
    boolean updateFade(long time) {
        if (!animating || !fadeIn) {
            return true;
        }
        float alpha = ((time - startTime) / FADE_MILLIS);
        alphaAttribute.setValue(CollectionUtil.clamp(alpha, 0.0f, 1.0f));
        if (alpha >= 1) {
            animating = false;
            return true;
        }
        return false;
    }

    /**
     * Settings are applied only while the texture is not live, because Java 3D refuses most
     * attribute changes on a live object without matching capability bits; a live texture is left
     * as it is, and a null one only produces a debug log line.
     */
    protected void applyTexture(@Nullable2 Texture t) {
        if (t != null) {
            if (!t.isLive()) {
                t.setBoundaryModeS(Texture.CLAMP_TO_EDGE);
                t.setBoundaryModeT(Texture.CLAMP_TO_EDGE);
                t.setMagFilter(Texture.LINEAR_SHARPEN_RGB);
                t.setMinFilter(Texture.BASE_LEVEL_LINEAR);
            }
        } else {
            Logs.logger.debug(Marker4.texts[0]);
        }
    }

    @NonNull
    protected Visibility visibility = Visibility.HIDDEN;

    private static final String[] texts;

    // decodes the string table of this class
    static {
        // Builds texts by cutting the packed string into chunks, the first of fixed length and
        // each later one sized by the character after the previous chunk, XORing every character
        // with a key that cycles over seven values, and interning the result.
        String[] decoded = new String[2];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        char chunkLength = '\u001d';
        int offset = -1;
        while (true) {
            offset++;
            char[] charArray = packed.substring(offset, offset + chunkLength).toCharArray();
            int i = 0;
            do {
                int value;
                switch (i % 7) {
                    case (0):
                        value = 112;
                        break;
                    case (1):
                        value = 99;
                        break;
                    case (2):
                        value = 46;
                        break;
                    case (3):
                        value = 92;
                        break;
                    case (4):
                        value = 30;
                        break;
                    case (5):
                        value = 89;
                        break;
                    default:
                        value = 13;
                        break;
                }
                charArray[i] = (char) (charArray[i] ^ (111 ^ value));
                i++;
            } while (i < charArray.length);
            decoded[count++] = new String(charArray).intern();
            offset += chunkLength;
            if (offset >= packedLength) {
                break;
            }
            chunkLength = packed.charAt(offset);
        }
        texts = decoded;
    }
}
