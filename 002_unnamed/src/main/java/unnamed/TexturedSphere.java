/*
 * Builds one segment of a sphere as a Java 3D triangle-strip shape, textures it from an image
 * store, and passes display parameters to shader attributes and uniforms. create derives a
 * division count and a column, then reuses or builds the segment geometry through a static cache
 * keyed by SphereGeometryKey. setState drives the texture: SHOWN resolves it lazily through the
 * image cache and applies it at once or after a load callback, HIDDEN clears it, DEBUG shows a
 * checkerboard. render sets active, and while active is set, setState and setTexture return
 * without effect.
 */
package unnamed;

import annotations.NonNull;
import annotations.Nullable2;
import app.core.AbstractCache;
import app.core.AppDataLocation;
import app.core.Archive;
import app.core.ClCounter;
import app.core.Config;
import geometry.Point3dExt;
import geometry.Vector3fExt;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.jogamp.java3d.Geometry;
import org.jogamp.java3d.GeometryArray;
import org.jogamp.java3d.Shape3D;
import org.jogamp.java3d.Texture;
import org.jogamp.java3d.Transform3D;
import org.jogamp.java3d.TriangleStripArray;
import org.jogamp.vecmath.Color3f;
import org.jogamp.vecmath.Point2i;
import org.jogamp.vecmath.TexCoord2f;
import org.jogamp.vecmath.Tuple2i;

/**
 * A sphere segment displaying an image as a texture.
 */
public class TexturedSphere extends AnimatedSprite implements ClCounter<Texture> {

	/**
	 * Applied to the source slot by render.
	 */
	private final static TextureHolder defaultTexture = TextureHolder.EMPTY;
	/**
	 * Its texture is the fallback for layer slots whose ticket has no TextureHolder.
	 */
	private static final TextureStyle defaultStyle = TextureStyle.TRANSP;
	private final static double TWO_PI = Math.PI * 2;

	private static final int baseDivisions = 50;
	private static final int minDivisions = 3;
	private static final boolean ENABLED_DEFAULT = true, DISABLED_DEFAULT = false;

	/**
	 * Bound by name in the constructor and started at zero. update pushes only the values that
	 * changed.
	 */
	protected final ShaderAttribute2 startAngle, endAngle, depthOffset, offsetPoint, opacity, glow;

	/**
	 * Texture unit indices for material.apply. SLOT_SOURCE carries the sphere's own image, slots 0
	 * and 1 come from the color archives, and slots 3 to 5 come from the layer tickets.
	 */
	final static int SLOT_COLOR = 0;
	final static int SLOT_DEPTH = 1;
	final static int SLOT_SOURCE = 2;
	final static int SLOT_MASK_Z = 3;
	final static int SLOT_PATCH_COLOR_Z = 4;
	final static int SLOT_PATCH_DEPTH_Z = 5;

	/**
	 * Shared by all instances. buildGeometry fills it and create reads it, so segments with equal
	 * keys share one Geometry.
	 */
	final private static HashMap<SphereGeometryKey, Geometry> geometryCache;

	/**
	 * Shader names looked up by index in the constructor, setBounds, setLayerVisible and
	 * setHighlighted.
	 */
	private static final String[] strings;

	/**
	 * Row and column are passed to orientation.locate as (column, row) to find this segment's
	 * image.
	 */
	private int row;
	private int column;
	/** The scale of the sphere. */
	private final float scale;
	/**
	 * Null until resolveTexture first succeeds. acquire(this) registers the sphere with the cache
	 * entry, and render detaches it again.
	 */
	private Archive texture;
	@NonNull
	private final ImageStore source;
	private final Shape3D shape;
	private ImageModel orientation;

	/**
	 * Creates a Sphere based on the provided initialization params.
	 */
	private TexturedSphere(final RenderContext2 prefs, final int row, final int column, final Geometry geometry,
			final boolean invert, final float scale, final ImageModel orientation, @NonNull final ImageStore source) {
		super(strings[1], prefs);
		this.scale = scale;
		this.orientation = orientation;
		this.startAngle = material.bind(appearance, strings[14], Float.class);
		this.endAngle = material.bind(appearance, strings[10], Float.class);
		this.depthOffset = material.bind(appearance, strings[4], Float.class);
		this.offsetPoint = material.bind(appearance, strings[3], Point2i.class);
		this.opacity = material.bind(appearance, strings[11], Float.class);
		this.glow = material.bind(appearance, strings[8], Float.class);

		startAngle.setValue(0f);
		endAngle.setValue(0f);
		depthOffset.setValue(0f);
		this.offsetPoint.setValue(new Point2i());
		opacity.setValue(0f);
		glow.setValue(0f);

		this.source = Objects.requireNonNull(source);
		shape = new Shape3D(geometry);
		shape.setAppearance(appearance);
		group.addChild(shape);
		this.row = row;
		this.column = column;

		// Turns the segment a quarter turn about the Y axis and scales it uniformly by scale.
		final Transform3D s = new Transform3D();
		s.rotY(Math.PI / 2);
		s.setScale(scale);
		group.setTransform(s);
	}

	/**
	 * Returns the texture of this sphere, requesting it from the image cache on first use.
	 */
	public Archive resolveTexture() {
		if (this.texture != null) {
			return this.texture;
		}
		if (source != null) {
			// When the store's options ask for the default orientation, ImageModel.DEFAULT
			// replaces this sphere's own orientation for the lookup.
			final ImageModel augmentedOrientation = source.getOptions().useDefaultOrientation() ? ImageModel.DEFAULT : orientation;
			final TypedSelector s = source.select(augmentedOrientation.locate(column, row));
			// The result is cached in texture, so later calls return it without asking the cache
			// again.
			texture = AbstractCache.imageCache.request(AppDataLocation.of(s)).acquire(this);
		}
		return texture;
	}

	@Override
	public void update(Float end, Float depth, Float glow, Float opacity, Tuple2i point, Float start) {
		super.update(end, depth, glow, opacity, point, start);
		this.startAngle.setIfChanged(start);
		this.endAngle.setIfChanged(end);
		this.depthOffset.setIfChanged(depth);
		this.offsetPoint.setIfChanged(point);
		this.opacity.setIfChanged(opacity);
		this.glow.setIfChanged(glow);
	}

	public void applyLayerTextures(final Map<TextureLayer, @NonNull Ticket<TextureHolder>> layers, final Map<TextureLayer, Archive> colors) {
		// Color and depth archives are used only once loaded, otherwise an empty archive. The
		// three layer slots fall back to the default style texture.
		material.apply(appearance, SLOT_COLOR, getColorOrEmpty(colors, TextureLayer.TEXT_COLOR));
		material.apply(appearance, SLOT_DEPTH, getColorOrEmpty(colors, TextureLayer.TEXT_DEPTH));
		material.apply(appearance, SLOT_MASK_Z, getTextureOrDefault(layers, TextureLayer.TEXT_MASK_Z));
		material.apply(appearance, SLOT_PATCH_COLOR_Z, getTextureOrDefault(layers, TextureLayer.TEXT_PATCH_COLOR_Z));
		material.apply(appearance, SLOT_PATCH_DEPTH_Z, getTextureOrDefault(layers, TextureLayer.TEXT_PATCH_DEPTH_Z));
	}

	private Archive getColorOrEmpty(final Map<TextureLayer, Archive> colors, final TextureLayer layer) {
		final Archive color = colors.get(layer);
		if (color != null && color.isLoaded()) {
			return color;
		}
		return Archive.empty();
	}

	private TextureHolder getTextureOrDefault(final Map<TextureLayer, Ticket<TextureHolder>> layers, final TextureLayer layer) {
		final Ticket<TextureHolder> texTicket = layers.get(layer);
		if (texTicket != null) {
			// An absent value, or anything other than a TextureHolder, leads to the default.
			final Object obj = texTicket.getIfPresent();
			if (obj instanceof TextureHolder) {
				return (TextureHolder) obj;
			}
		}
		return defaultStyle.texture;
	}

	/**
	 * Sets the display state of this sphere and clears, loads or replaces its texture accordingly.
	 *
	 * @param state any state of the set <code>{@link DisplayState}</code>.
	 */
	@Override
	public void setState(@NonNull final DisplayState state) {
		final boolean debug = FlagHolder.isDebug();
		Objects.requireNonNull(state);
		// Returns early when the appearance is gone or render has already set active.
		if (appearance == null || active) {
			return; // the sphere had been removed
		}
		// Ignoring a repeated state keeps the texture from being requested and applied again.
		if (state == this.state) {
			return;
		}
		this.state = state;
		switch (state) {
			case HIDDEN:
				setTexture((Archive) null);
				break;
			case SHOWN:
				animating = false;
				// A loaded texture is applied at once and the method returns. In debug mode, or
				// when it is not yet loaded, the load callback is registered as well.
				Archive resolved = resolveTexture();
				if (resolved.isLoaded()) {
					setTexture(resolved);
					if (!debug) {
						return;
					}
				}
				resolved.whenLoaded().thenAccept(this::onTextureReady);
				break;
			case DEBUG:
				// Replaces only the source slot and leaves the texture field and its cache
				// registration unchanged.
				material.apply(appearance, SLOT_SOURCE, debugTexture());
				break;
		}
	}

	@Override
	public synchronized void render() {
		// active is set first, so later setState and setTexture calls are ignored. Textures are
		// then cleared, the cache entry is released and the default texture is put back.
		active = true;
		material.clearTextures(appearance);
		if (texture != null) {
			texture.detach(this);
		}
		material.apply(appearance, SLOT_SOURCE, defaultTexture);
	}


	/**
	 * Creates a sphere segment, reusing cached geometry where available.
	 */
	public static TexturedSphere create(final RenderContext2 prefs, final int preceding, final int index, final int sphereSteps,
			final float scale, final ImageModel orientation, @NonNull final ImageStore source) {
		// The division happens in integers before Math.ceil. sphereSteps 7 gives 50/7 = 7, and
		// sphereSteps 20 gives 2, which is raised to the minimum of 3.
		final int count = Math.max(minDivisions, (int) Math.ceil(baseDivisions / sphereSteps));
		final SphereGeometryKey stats = new SphereGeometryKey(preceding, index, sphereSteps, count);
		final Geometry geometry;
		final int column;
		// On a miss, buildGeometry both builds the geometry and stores it in the cache.
		if (geometryCache.containsKey(stats)) {
			geometry = geometryCache.get(stats);
		} else {
			geometry = buildGeometry(stats);
		}
		// Columns count down across the 2 * sphereSteps longitude segments. With sphereSteps 4,
		// preceding 0 gives column 7 and preceding 7 gives column 0.
		column = 2 * sphereSteps - 1 - preceding;
		return new TexturedSphere(prefs, index, column, geometry, preceding >= sphereSteps, scale, orientation, source);
	}

	private static Geometry buildGeometry(final SphereGeometryKey geometryStats) {
		// sc strips, one per latitude row, each holding a vertex pair for every patch column
		// 0..sc. With sc 3 that is 8 vertices per strip and 24 in total.
		final int sc = geometryStats.divisions;
		final int stripLength = 2 + sc * 2;
		final int stripCounts[] = new int[sc];
		Arrays.fill(stripCounts, stripLength);
		final int vertexCount = stripLength * sc;
		// Set 0 maps into the full image and set 1 runs 0..1 across this segment alone.
		final int texCoordCount = 2;
		// texture units 0 and 1 read coordinate set 0, unit 2 reads set 1
		final int texCoordSetMap[] = { 0, 0, 1 };
		// A full turn spans 2 * steps segments, so u is the starting longitude fraction. With
		// steps 4 and longitudeIndex 1, u is 0.125, and v starts at the top of latitude band
		// latitudeIndex.
		final double u = geometryStats.longitudeIndex / (2.0 * geometryStats.steps);
		final double v = 1.0 - (double) geometryStats.latitudeIndex / geometryStats.steps;
		final double du = 1.0 / geometryStats.steps;
		final Point3dExt point = new Point3dExt();
		final Vector3fExt normal = new Vector3fExt();
		final TexCoord2f texCoord = new TexCoord2f();
		final TexCoord2f patchCoord = new TexCoord2f();
		final TriangleStripArray geom = new TriangleStripArray(vertexCount, GeometryArray.COORDINATES | GeometryArray.TEXTURE_COORDINATE_2
				| GeometryArray.COLOR_3 | GeometryArray.NORMALS, texCoordCount, texCoordSetMap,
				stripCounts);
		double lat = v;
		// Maps lat 1..0 to an angle from minus pi/2 to pi/2. Its sine gives the height, and the
		// absolute cosine gives the ring radius.
		double halfPiOffset = Math.PI / 2.0 - lat * Math.PI;
		double sinPitchBase = Math.sin(halfPiOffset);
		double cosPitchBase = Math.cos(halfPiOffset);
		// Vertex colours cycle by vertex index through these four entries.
		float alpha = 0.5f;
		final Color3f colours[] = new Color3f[] { new Color3f(1.0f, 0.0f, alpha), new Color3f(0f, 1f, alpha), new Color3f(0f, alpha, 1f),
				new Color3f(alpha, 1f, 0f) };
		int geomRowIt = 0;
		final float startU[] = new float[sc + 1];
		final float endU[] = new float[sc + 1];
		// Each row moves latitude down by du / sc. The previous ring's values are kept so every
		// strip can pair the new ring with the one above it.
		for (int row = 1; row <= sc; row++) {
			double lastLat = lat;
			double lastSinPitchBase = sinPitchBase;
			double lastCosPitchBase = cosPitchBase;
			lat = v - row * du / sc;
			halfPiOffset = (Math.PI / 2.0 - lat * Math.PI);
			sinPitchBase = Math.sin(halfPiOffset);
			cosPitchBase = Math.cos(halfPiOffset);
			for (int patchCol = 0; patchCol <= sc; patchCol++) {
				// Longitude runs from u to u + du/2 over sc columns, so one segment covers half
				// the latitude span in longitude fraction.
				double curU = u + patchCol * .5d * du / sc;
				double pitch = TWO_PI * curU;
				double sinPitch = Math.sin(pitch);
				double cosPitch = Math.cos(pitch);
				// A point on the unit sphere at this longitude and the current ring. Its normal is
				// the negated position, so it points toward the centre.
				point.set(sinPitch * Math.abs(cosPitchBase), sinPitchBase, -cosPitch * Math.abs(cosPitchBase));
				normal.set((float) -point.x, (float) -point.y, (float) -point.z);
				texCoord.x = (float) curU;
				texCoord.y = 1.f - (float) lat;
				if (row == 1) {
					startU[patchCol] = texCoord.x;
				}
				if (row == sc) {
					endU[patchCol] = texCoord.x;
				}
				patchCoord.x = (float) patchCol / sc;
				patchCoord.y = (float) row / sc;
				final Color3f curColour = colours[geomRowIt % colours.length];
				// A failing setter is only logged at debug level, and the index still advances, so
				// strip lengths stay consistent.
				try {
					geom.setNormal(geomRowIt, normal);
					geom.setCoordinate(geomRowIt, point);
					geom.setTextureCoordinate(0, geomRowIt, texCoord);
					geom.setTextureCoordinate(1, geomRowIt, patchCoord);
					geom.setColor(geomRowIt, curColour);
				} catch (final Exception e) {
					Log.logger.debug(Log.format(e));
				}
				geomRowIt++;
				// The partner vertex lies at the same longitude on the previous ring, one patch
				// row higher in set 1.
				point.set(sinPitch * Math.abs(lastCosPitchBase), lastSinPitchBase, -cosPitch * Math.abs(lastCosPitchBase));
				normal.set((float) -point.x, (float) -point.y, (float) -point.z);
				texCoord.y = 1.f - (float) lastLat;
				patchCoord.y = ((float) row - 1.0f) / sc;
				final Color3f lastColour = colours[geomRowIt % colours.length];
				try {
					geom.setNormal(geomRowIt, normal);
					geom.setCoordinate(geomRowIt, point);
					geom.setTextureCoordinate(0, geomRowIt, texCoord);
					geom.setTextureCoordinate(1, geomRowIt, patchCoord);
					geom.setColor(geomRowIt, lastColour);
				} catch (final Exception e) {
					Log.logger.debug(Log.format(e));
				}
				geomRowIt++;
			}
		}
		geometryCache.put(geometryStats, geom);
		return geom;
	}

	/**
	 * Passes the edge bounds and the offset to the shader.
	 */
	@Override
	public void setBounds(float boundTop, float boundLeft, float boundRight, float boundBottom, float offset) {
		// Each bound goes to a uniform named from the string table.
		material.setUniform(appearance, strings[6], boundTop);
		material.setUniform(appearance, strings[16], boundLeft);
		material.setUniform(appearance, strings[2], boundRight);
		material.setUniform(appearance, strings[15], boundBottom);
		material.setUniform(appearance, strings[9], offset);
	}

	/**
	 * Assigns the texture to the shader, or clears it when the texture is not usable.
	 *
	 * @param texture a texture or <code>null</code>
	 */
	public void setTexture(@Nullable2 final Archive texture) {
		if (appearance == null || active) {
			return;
		}
		// A valid texture starts the animation. Anything else stops it, resets startTime and the
		// attribute to zero, and shows an empty archive.
		if (Config.isValid(texture)) {
			animating = true;
			applyTexture(texture.getContent());
			material.apply(appearance, SLOT_SOURCE, texture);
			start();
		} else {
			animating = false;
			startTime = 0L;
			attribute.setValue(0f);
			material.apply(appearance, SLOT_SOURCE, Archive.empty());
		}
	}

	@Override
	public boolean isBusy(final Config<? extends Texture> tex) {
		// Reports tex as in use only while the sphere is not hidden, its group is live and tex
		// equals the cached texture.
		return this.state != DisplayState.HIDDEN && this.group.isLive() && tex != null && tex.equals(texture);
	}

	void setLayerVisible(@NonNull final TextureLayer layer, final boolean visible) {
		final boolean debug = FlagHolder.isDebug();
		// Outside debug mode, only the named layer's uniform is set. In debug mode each case falls
		// through, setting the later layers too and finally logging an error, which is also what
		// any other layer gets.
		final float alpha = visible ? 1f : 0f;
		switch (layer) {
			case TEXT_MASK_Z:
				material.setUniform(appearance, strings[5], alpha);
				if (!debug) {
					return;
				}
				// falls through
			case TEXT_PATCH_COLOR_Z:
				material.setUniform(appearance, strings[0], alpha);
				if (!debug) {
					return;
				}
				// falls through
			case TEXT_PATCH_DEPTH_Z:
				material.setUniform(appearance, strings[13], alpha);
				if (!debug) {
					return;
				}
				// falls through
			default:
				Log.logger.error(strings[7]);
				break;
		}
	}

	public void setHighlighted(final boolean highlight) {
		// The shader receives 1 for highlighted and 0 otherwise.
		material.setUniform(appearance, strings[12], highlight ? 1.0f : 0.0f);
	}

	/**
	 * Created once on first use and shared by all spheres.
	 */
	private static TextureHolder debugTexture;

	/** The texture shown in debug mode: a checkerboard of 8 by 8 fields, so that each segment's mapping can be seen. */
	private static synchronized TextureHolder debugTexture() {
		if (debugTexture == null) {
			final java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(64, 64,
					java.awt.image.BufferedImage.TYPE_INT_ARGB);
			for (int y = 0; y < 64; y++) {
				for (int x = 0; x < 64; x++) {
					// Fields alternate by the parity of x/8 + y/8. For example, x 9 and y 3 give 1
					// + 0, which is odd, so that field gets the dark colour.
					image.setRGB(x, y, ((x / 8 + y / 8) % 2 == 0) ? 0xFFFF00FF : 0xFF202020);
				}
			}
			debugTexture = new TextureHolder(image);
		}
		return debugTexture;
	}

	private void onTextureReady(Texture ignored) {
		// The load may finish after the state has changed, so the texture is applied only if the
		// sphere is still shown.
		if (state == DisplayState.SHOWN) {
			setTexture(resolveTexture());
		}
	}

	static {
		// decodes the packed string table: first block with key 127, second block with key 1
		final String[] arrstring = new String[17];
		int stringLen = 0;
		String string = "";
		int n3 = "".length();
		int n2 = 16;
		int n = -1;
		int key = 127;
		boolean lastBlock = false;
		while (true) {
			final char[] arrc = string.substring(++n, n + n2).toCharArray();
			for (int n7 = 0; n7 < arrc.length; n7++) {
				arrc[n7] = (char) (arrc[n7] ^ key ^ (n7 % 7 != 0 ? (n7 % 7 != 1 ? (n7 % 7 != 2 ? (n7 % 7 != 3 ? (n7 % 7 != 4 ? (n7 % 7 != 5 ? 44 : 54) : 59) : 73) : 90) : 36) : 121));
			}
			arrstring[stringLen++] = new String(arrc).intern();
			if ((n += n2) < n3) {
				n2 = string.charAt(n);
				continue;
			}
			if (lastBlock) {
				break;
			}
			string = "";
			n3 = "".length();
			n2 = 11;
			n = -1;
			key = 1;
			lastBlock = true;
		}
		// The table is assigned before the geometry cache, and both are ready before any instance
		// is created.
		strings = arrstring;
		geometryCache = new HashMap<>();
	}

}
