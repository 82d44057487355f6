/*
 * Builds a Java3D shape for one tile of a spherical halo and drives its shader parameters and
 * textures. The static create method works out a segment count from the tile count and reuses
 * triangle-strip geometry from a shared static map, building and storing it on a miss. The
 * constructor wraps that geometry in a rotated, scaled transform. Visibility changes pull the
 * tile's image through getAppearance, which resolves and keeps an ImageFuture; setTexture puts it
 * into the material slot and starts a fade, and onTextureLoaded repeats this once an asynchronous
 * load finishes. After refresh sets fading, setTexture and setVisibility return at once.
 */
package unnamed;

import annotations.NonNull;
import annotations.Nullable2;

import app.graphics.CacheEvent;
import app.graphics.Filter;
import app.graphics.ImageFuture;
import app.graphics.ImageRef;
import app.graphics.ImageSource2;
import app.graphics.ManagedCache;

import geometry.Normal;
import geometry.Point3dExt;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.jogamp.java3d.Geometry;
import org.jogamp.java3d.Shape3D;
import org.jogamp.java3d.Texture;
import org.jogamp.java3d.Transform3D;
import org.jogamp.java3d.TriangleStripArray;
import org.jogamp.vecmath.Color3f;
import org.jogamp.vecmath.Point2i;
import org.jogamp.vecmath.TexCoord2f;
import org.jogamp.vecmath.Tuple2i;

public class HaloShape extends Marker4 implements Filter<Texture> {
	private static final String[] strings;
	private static final TextureCache defaultTexture;
	/**
	 * Fallback texture that lookupTexture returns when a slot's handle is missing, empty or holds
	 * no TextureCache.
	 */
	private static final MaterialKind transparentMaterial = MaterialKind.TRANSP;

	private static final double TWO_PI = 2.0 * Math.PI;
	/**
	 * Together with MIN_SEGMENTS this sets the strips per tile as max(3, ceil(50 / num)): num 10
	 * gives 5, while num 40 gives ceil(1.25) = 2, raised to 3.
	 */
	private static final int TARGET_SPAN = 50;
	private static final int MIN_SEGMENTS = 3;

	private static final boolean ENABLED = true;
	private static final boolean FLIPPED = false;

	static {
		// Decodes the string table.
		String[] decoded = new String[17];
		int count = 0;
		String data = "";
		int dataLength = data.length();
		char chunkLength = '\u0016';
		int key = 70;
		boolean lastTable = false;
		int pos = -1;
		// Each pass takes one chunk, XORs every char with the key combined with a mask that cycles
		// on the char's index modulo 7, and interns the result; the char right after a chunk gives
		// the next chunk's length.
		while (true) {
			pos++;
			char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
					case 0:
						mask = 95;
						break;
					case 1:
						mask = 115;
						break;
					case 2:
						mask = 10;
						break;
					case 3:
						mask = 72;
						break;
					case 4:
						mask = 2;
						break;
					case 5:
						mask = 50;
						break;
					default:
						mask = 86;
						break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);
			decoded[count++] = new String(chars).intern();
			pos += chunkLength;
			if (pos < dataLength) {
				chunkLength = data.charAt(pos);
				continue;
			}
			// When the first table runs out, the loop switches once to a second table with its own
			// key and first chunk length, and stops when that one runs out too.
			if (lastTable) {
				break;
			}
			lastTable = true;
			data = "";
			dataLength = data.length();
			chunkLength = '\n';
			pos = -1;
			key = 123;
		}
		strings = decoded;

		// Installed into the material slot by refresh after the textures are cleared.
		defaultTexture = TextureCache.EMPTY;
	}

	/**
	 * These six attributes are created in the constructor, start at zero and are updated by
	 * configure.
	 */
	protected final ShaderAttribute2 colorAlpha;
	protected final ShaderAttribute2 depthOffset;
	protected final ShaderAttribute2 widthScale;
	protected final ShaderAttribute2 centerOffset;
	protected final ShaderAttribute2 borderWidth;
	protected final ShaderAttribute2 glowRadius;

	/**
	 * Shader texture slots; applyTextures passes the literals 0, 1, 3, 4 and 5, which match these
	 * values, while slot 2 is written only by setTexture, refresh and the debug view.
	 */
	static final int 
			SLOT_COLOR = 0, 
			SLOT_DEPTH = 1, 
			SLOT_MATERIAL = 2, 
			SLOT_MASK_Z = 3, 
			SLOT_PATCH_COLOR_Z = 4, 
			SLOT_PATCH_DEPTH_Z = 5;
	
	/** The current frame offsets. */
	private int row, column;

	@NonNull
	private final CacheOwner source;

	/**
	 * Shared by every halo, so tiles with the same index, divisor, num and segment count share one
	 * Geometry instance.
	 */
	private static final HashMap<GeometryKey, Geometry> geometryCache = new HashMap<GeometryKey, Geometry>();

	/**
	 * Set by getAppearance and never reset in this class, so once resolved the same future is
	 * returned and compared in test.
	 */
	private ImageFuture appearanceCache;

	private final float scale;

	private final Shape3D shape;

	private ImageKey2 mapping;
	
	 private HaloShape(Scene2 location, int row, int column,
             Geometry geometry, boolean opaque, float scale,
             ImageKey2 mapping, @NonNull CacheOwner source) {
	     
        super(strings[14], location);
        this.scale = scale;
        this.mapping = mapping;

        // Attributes must exist before the default values below are assigned.
        colorAlpha = shaderSource.createAttribute(appearance,
                strings[4], Float.class);
        depthOffset = shaderSource.createAttribute(appearance,
                strings[15], Float.class);
        widthScale = shaderSource.createAttribute(appearance,
                strings[2], Float.class);
        centerOffset = shaderSource.createAttribute(appearance,
                strings[9], Point2i.class);
        borderWidth = shaderSource.createAttribute(appearance,
                strings[7], Float.class);
        glowRadius = shaderSource.createAttribute(appearance,
                strings[16], Float.class);

        // Default parameter values
        colorAlpha.setValue(0f);
        depthOffset.setValue(0f);
        widthScale.setValue(0f);
        centerOffset.setValue(new Point2i(0, 0));
        borderWidth.setValue(0f);
        glowRadius.setValue(0f);

        // A null source throws here, before the shape is created or attached to the transform.
        this.source = Objects.requireNonNull(source);
        shape = new Shape3D(geometry);
        shape.setAppearance(this.appearance);
        transform.addChild(shape);
        this.row = row;
        this.column = column;

        // rotY replaces the matrix with a quarter turn about Y, and setScale then applies the
        // uniform scale on top of that rotation.
        Transform3D morph = new Transform3D();
        morph.rotY(Math.PI / 2.0);
        morph.setScale(scale);
        transform.setTransform(morph);
    }

    /**
     * Returns the currently mapped texture.
     *
     */
    public ImageFuture getAppearance() {
        // Returns the stored future, so the source and image cache are consulted only on the first
        // call.
        if ((appearanceCache != null)) return (appearanceCache);

        if (!(source == null)) {
            // An existing COLOR_ORIG_MIPMAP image file takes precedence over the halo's own
            // mapping; either key is then shifted to this tile's column and row.
            ImageKey2 appearance = (FileImageSource.findImageFile(source, TextureFormat.COLOR_ORIG_MIPMAP) != null ? ImageKey2.COLOR_ORIG_MIPMAP
                    : mapping).withOffsets(column, row);
            ImageRef ref = source.getRef(appearance);
            // This halo is passed as the Filter, so its test method takes part in deciding which
            // cache events apply.
            appearanceCache = ManagedCache.imageCache.getTexture(ref).withFilter(this);
        }

        return (appearanceCache);
    }

    /**
     * Sets the parameters that control the visual behavior of the shader
     * controlling the halo.
     */
    @Override
    public void configure(Float min, Float max, Float linew, Float border, Tuple2i poff, Float alpha) {
        // The superclass sees the values first; note the pairing below: min goes to depthOffset,
        // max to widthScale and linew to glowRadius.
        super.configure(min, max, linew, border, poff, alpha);
        colorAlpha.setIfChanged(alpha);
        depthOffset.setIfChanged(min);
        widthScale.setIfChanged(max);
        centerOffset.setIfChanged(poff);
        borderWidth.setIfChanged(border);
        glowRadius.setIfChanged(linew);
    }

    /**
     * Sets the images and textures used by the underlying shader.
     *
     * @param textures
     *            Maps {@link TextMode}s to the corresponding textures.
     * @param images
     *            Maps {@link TextMode}s to the corresponding images.
     */
    public void applyTextures(Map<TextMode, @NonNull Handle<TextureCache>> textures,
            Map<TextMode, ImageFuture> images) {
        // Color and depth take images, which count only once ready; the three Z slots take
        // textures.
        shaderSource.apply(appearance, 0,
                lookupColor(images, TextMode.TEXT_COLOR));
        shaderSource.apply(appearance, 1,
                lookupColor(images, TextMode.TEXT_DEPTH));
        shaderSource.apply(appearance, 3,
                lookupTexture(textures, TextMode.TEXT_MASK_Z));
        shaderSource.apply(appearance, 4,
                lookupTexture(textures, TextMode.TEXT_PATCH_COLOR_Z));
        shaderSource.apply(appearance, 5,
                lookupTexture(textures, TextMode.TEXT_PATCH_DEPTH_Z));
    }

    // Helper method for applyTextures.
    private ImageFuture lookupColor(Map<TextMode, ImageFuture> map,
            TextMode key) {
        final ImageFuture img = map.get(key);
        // An absent or not yet ready image becomes an empty future, so the shader never gets a
        // partly loaded image.
        return (img != null && img.isReady() ? img : ImageFuture.empty());
    }

    // Helper method for applyTextures.
    private TextureCache lookupTexture(
            Map<TextMode, Handle<TextureCache>> map, TextMode key) {
        final Handle<TextureCache> texture = map.get(key);
        final Object img = (!(texture == null) ? texture.getIfPresent() : null);
        // Anything that is not a TextureCache, including an empty handle, falls back to the
        // transparent material's texture.
        return ((img instanceof TextureCache) ? (TextureCache) img
                : transparentMaterial.texture);
    }

    @Override
    public void setVisibility(@NonNull Visibility visibility) {
        // Read before any checks; in the SHOWN case a non-null guard ends the method after a ready
        // image has been applied.
        int[] guard = ClRenderer.getGuardState();
        
        Objects.requireNonNull(visibility);
        // Nothing changes after refresh has set fading, or while there is no appearance.
        if ((appearance == null) || fading) {
            return;
        }

        // Repeated calls with the current state return early, so showing twice does not load
        // twice.
        if (visibility == this.visibility) {
            return;
        }
        // Stored before the switch so that onTextureLoaded, which checks for SHOWN, sees the new
        // state.
        this.visibility = visibility;
        switch (visibility) {
            case HIDDEN:
                setTexture((ImageFuture) null);
                return;

            case SHOWN: {
                fadeIn = false;
                final ImageFuture image = getAppearance();
                // With a ready image and a null guard, the texture is applied now and the callback
                // below is still registered, so it is applied again on completion.
                if (image.isReady()) {
                    setTexture(image);
                    if (guard != null) {
                        return;
                    }
                }
                // onTextureLoaded checks visibility again, so a tile hidden before loading ends
                // stays hidden.
                image.asFuture().thenAccept(this::onTextureLoaded);
                return;
            }

            case DEBUG:
                // Shows the checkerboard in the material slot without touching the other slots.
                shaderSource.apply(appearance, SLOT_MATERIAL, debugTexture());
                break;
        }
    }

    /**
     * Frees up the reference to the image currently in use, to purge it from
     * local memory.
     */
    @Override
    public synchronized void refresh() {
        // Set first, so that setTexture and setVisibility stop changing the appearance from now
        // on.
        fading = true;
        shaderSource.clearTextures(appearance);
        if (!(appearanceCache == null)) {
            // Removes this halo as a listener from the stored future; the future itself stays
            // stored.
            appearanceCache.removeListener(this);
        }

        shaderSource.apply(appearance, SLOT_MATERIAL, defaultTexture);
    }

    /**
     * Creates a halo shape for the given tile, reusing cached geometry where
     * possible.
     */
    public static HaloShape create(Scene2 location, int index, int divisor,
            int num, float scale, ImageKey2 mapping,
            @NonNull CacheOwner source) {
        // Example: num 4 gives ceil(12.5) = 13 segments.
        int c = Math.max(MIN_SEGMENTS, (int) Math.ceil((double) TARGET_SPAN / num));
        GeometryKey gk = new GeometryKey(index, divisor, num, c);
        Geometry geom;
        // buildGeometry stores its result in the map itself, so a miss fills the cache for later
        // tiles.
        if (geometryCache.containsKey(gk)) {
            geom = geometryCache.get(gk);
        } else {
            geom = buildGeometry(gk);
        }

        // Example: num 4 and index 1 give column 6; opaque is true only for index 4 to 7.
        return (new HaloShape(location, divisor, 2 * num - 1 - index, geom, (index >= num),
                scale, mapping, source));
    }

    private static Geometry buildGeometry(GeometryKey key) {
        // Example: 5 segments give 12 vertices per strip, and each of the 5 strips gets that
        // count.
        final int maxC = 2 + key.segments * 2; // two vertices for each of the
                                               // segments + 1 columns
        final int[] strips = new int[key.segments];
        Arrays.fill(strips, maxC);
        
        // The map {0, 0, 1} sends texture units 0 and 1 to coordinate set 0 and unit 2 to set 1;
        // with 5 segments vcount is 5 * 12 = 60.
        final int vcount = key.segments * maxC, types = TriangleStripArray.COORDINATES
                | TriangleStripArray.NORMALS | TriangleStripArray.COLOR_3
                | TriangleStripArray.TEXTURE_COORDINATE_2,
                tcount = 2, maps[] = { 0, 0, 1 };
        // Example: num 4, index 1, divisor 2 give u 0.125, v 0.5 and step 0.25.
        double u = key.index / (2.0 * key.num), v = 1.0 - ((double) key.divisor)
                / key.num, step = 1.0 / key.num;
        Point3dExt vertex = new Point3dExt();
        Normal normal = new Normal();
        TexCoord2f tex1 = new TexCoord2f(), tex2 = new TexCoord2f();

        TriangleStripArray TriangleStripArray = new TriangleStripArray(vcount,
                types, tcount, maps, strips);

        double row2 = v;
        // theta runs from pi/2 at row 0 (top, y = 1) to -pi/2 at row 1, so sin(theta) is the
        // height and cos(theta) the ring radius.
        double theta2 = Math.PI / 2.0 - row2 * Math.PI;
        double phi2 = Math.sin(theta2), phiCos2 = Math.cos(theta2);
        // Vertex colors cycle through these four by vertex index, c % 4.
        Color3f[] blent = { new Color3f(1f, 0f, 0.5f),
                new Color3f(0f, 1f, 0.5f), new Color3f(0f, 0.5f, 1f),
                new Color3f(0.5f, 1f, 0f) };

        int c = 0;
        Color3f col;
        float[] last = new float[key.segments + 1], first = new float[key.segments + 1];
        for (int b = 1; b <= key.segments; b++) {
            // Each strip joins the new row (row2) to the previous one (row1).
            double row1 = row2, phi1 = phi2, phiCos1 = phiCos2;
            // Each strip moves down by step / segments, so after all strips row2 is v - step; with
            // v 0.5, step 0.25 and 5 segments it runs 0.45, 0.40, through 0.25.
            row2 = v - b * step / key.segments;
            theta2 = Math.PI / 2.0 - row2 * Math.PI;
            phi2 = Math.sin(theta2);
            phiCos2 = Math.cos(theta2);

            for (int a = 0; a <= key.segments; a++) {
                // s spans half a step in longitude across the columns, e.g. 0.125 to 0.25 for u
                // 0.125 and step 0.25.
                double s = u + a * 0.5 * step / key.segments;
                double t = TWO_PI * s;
                double angle = Math.sin(t), tCos = Math.cos(t);

                // A point on the unit sphere: the ring radius times sin and minus cos of the
                // longitude angle gives x and z.
                vertex.set(angle * Math.abs(phiCos2), phi2, -tCos
                        * Math.abs(phiCos2));
                // The normal is the negated position, pointing to the sphere's center.
                normal.set((float) -vertex.x, (float) -vertex.y,
                        (float) -vertex.z);
                // Set 0 carries the global longitude and flipped row; set 1 carries the position
                // within the tile from 0 to 1.
                tex1.x = (float) s;
                tex1.y = 1f - (float) row2;
                if (b == 1)
                    first[a] = tex1.x;
                if (b == key.segments)
                    last[a] = tex1.x;
                tex2.x = ((float) a) / ((float) key.segments);
                tex2.y = ((float) b) / ((float) key.segments);
                col = blent[(c) % blent.length];

                // A failed write is only logged, and c still advances, so later vertices keep
                // their slots.
                try {
                    TriangleStripArray.setNormal(c, normal);
                    TriangleStripArray.setCoordinate(c, vertex);
                    TriangleStripArray.setTextureCoordinate(0, c, tex1);
                    TriangleStripArray.setTextureCoordinate(1, c, tex2);
                    TriangleStripArray.setColor(c, col);
                } catch (Exception e) {
                    Log.Logs.debug(Log.describe(e));
                }
                c++;
                // The second vertex of each pair is on the previous row at the same longitude,
                // alternating new and old rows along the strip.
                vertex.set(angle * Math.abs(phiCos1), phi1, -tCos
                        * Math.abs(phiCos1));
                normal.set((float) -vertex.x, (float) -vertex.y,
                        (float) -vertex.z);
                // tex1.x keeps this column's s; only the row-based coordinates change.
                tex1.y = 1f - (float) row1;
                tex2.y = ((float) b - 1f) / ((float) key.segments);
                col = blent[(c) % blent.length];

                try {
                    TriangleStripArray.setNormal(c, normal);
                    TriangleStripArray.setCoordinate(c, vertex);
                    TriangleStripArray.setTextureCoordinate(0, c, tex1);
                    TriangleStripArray.setTextureCoordinate(1, c, tex2);
                    TriangleStripArray.setColor(c, col);
                } catch (Exception e) {
                    Log.Logs.debug(Log.describe(e));
                }
                c++;
            }
        }

        geometryCache.put(key, TriangleStripArray);
        return (TriangleStripArray);
    }

    @Override
    public void setBox(float width, float height, float corner, float zpos, float opacity) {
        // Each box value goes to a uniform whose name is taken from the decoded table.
        shaderSource.setUniform(appearance, strings[11], width);
        shaderSource.setUniform(appearance, strings[12], height);
        shaderSource.setUniform(appearance, strings[3], corner);
        shaderSource.setUniform(appearance, strings[13], zpos);
        shaderSource.setUniform(appearance, strings[5], opacity);
    }
    
    /**
     * Replaces the texture currently in use, or disables the halo rendering by
     * assigning <code>null</code>.
     *
     * @param image
     *            The new image, or <code>null</code>.
     */
    public void setTexture(@Nullable2 ImageFuture image) {
        if ((appearance == null) || fading) {
            return;
        }

        // An image CacheEvent rejects clears the fade, zeroes the alpha attribute and leaves an
        // empty future in the material slot.
        if (!(CacheEvent.isValid(image))) {
            fadeIn = false;
            startTime = 0;
            alphaAttribute.setValue(0f);
            shaderSource.apply(appearance, SLOT_MATERIAL,
                    ImageFuture.empty());
            return;
        }

        // The image goes through the inherited applyTexture before it fills the material slot, and
        // the fade starts afterwards.
        fadeIn = true;
        applyTexture(image.getImage());

        shaderSource.apply(appearance, SLOT_MATERIAL, image);
        startFade();
    }

    // *** Filter interface *** //

    /**
     * Returns <code>true</code> if the given cache event equals the image
     * feeding this halo, the halo is not hidden and it is part of a live
     * scene.
     *
     * @param ev
     *            Tests this cache event to see if its future is currently in
     *            use.
     */
    @Override
    public boolean test(CacheEvent<? extends Texture> ev) {
        // Reports true only while the halo is not hidden, its transform is live and the event
        // equals the stored appearance future.
        return ((visibility != Visibility.HIDDEN) && transform.isLive() && !(ev == null) && ev
                .equals(appearanceCache));
    }

    // *** Helper methods *** //

    void setMode(@NonNull TextMode mode, boolean enabled) {
        // With a null guard the cases fall through, so MASK_Z sets three uniforms, PATCH_COLOR_Z
        // two and PATCH_DEPTH_Z one; a non-null guard stops after the first.
        int[] guard = ClRenderer.getGuardState();
        final float value = (enabled ? 1f : 0f);

        switch (mode) {
            case TEXT_MASK_Z:
                shaderSource.setUniform(appearance, strings[8], value);
                if (guard != null) {
                    return;
                }
                // fall through
            case TEXT_PATCH_COLOR_Z:
                shaderSource.setUniform(appearance, strings[6], value);
                if (guard != null) {
                    return;
                }
                // fall through
            case TEXT_PATCH_DEPTH_Z:
                shaderSource.setUniform(appearance, strings[10], value);
                if (guard != null) {
                    return;
                }
                break;

            default:
                break;
        }

        // Reached whenever the guard is null or the mode is some other value.
        Log.Logs.error(strings[0]);
    }

    /**
     * Sets the shader's highlight flag.
     *
     * @param b
     *            <code>true</code> to set the flag, <code>false</code> to
     *            clear it.
     */
    public void setHighlighted(boolean b) {
        // The flag is sent as 1 or 0 because the uniform takes a float.
        shaderSource.setUniform(appearance, strings[1], (b ? 1f : 0f));
    }

    /**
     * Created on first use and shared by every halo.
     */
    private static TextureCache debugTexture;

    /** The texture shown in debug mode: a checkerboard of 8 by 8 fields, so that each tile's mapping can be seen. */
    private static synchronized TextureCache debugTexture() {
        if (debugTexture == null) {
            java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(64, 64,
                    java.awt.image.BufferedImage.TYPE_INT_ARGB);
            for (int y = 0; y < 64; y++) {
                for (int x = 0; x < 64; x++) {
                    // The parity of the 8-pixel cell indices chooses between the two opaque
                    // colors; x 10, y 3 gives 1 + 0 = 1, the dark one.
                    image.setRGB(x, y, ((x / 8 + y / 8) % 2 == 0) ? 0xFFFF00FF : 0xFF202020);
                }
            }
            debugTexture = new TextureCache(image);
        }
        return debugTexture;
    }

    private void onTextureLoaded(Texture tx) {
        // The loaded texture is ignored; the stored future is applied again, and only if the halo
        // is still shown.
        if (visibility == Visibility.SHOWN) {
            setTexture(getAppearance());
        }
    }
}
