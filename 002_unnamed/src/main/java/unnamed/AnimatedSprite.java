/*
 * Base for depth-sorted Java 3D sprites whose shader appearance carries one float attribute, used
 * as a fade value. The constructor builds the appearance and transform group and binds that
 * attribute at 0. start() then either sets the value straight to 1, or in debug mode registers the
 * sprite with its owner and begins a fade that tick() advances. Ordering follows the depth given
 * through setDepth, while equality stays identity-based, so sprites at equal depth remain
 * distinct.
 */
package unnamed;

import annotations.NonNull;
import annotations.Nullable2;

import org.jogamp.java3d.ShaderAppearance;
import org.jogamp.java3d.Texture;
import org.jogamp.java3d.TransformGroup;
import org.jogamp.vecmath.Tuple2i;

public abstract class AnimatedSprite implements Comparable<AnimatedSprite> {

	/**
	 * Given in the same milliseconds as startTime; being a float, it keeps the division in tick()
	 * fractional.
	 */
	protected static final float FADE_DURATION = 800;

	public final TransformGroup group;
	protected boolean active;
	protected final ShaderAttribute2 attribute;

	protected boolean fading = false;
	protected final ShaderAppearance appearance;
	protected AppearanceBase material;

	protected final RenderContext2 owner;
	protected long startTime = -1;

	protected boolean animating = false;
	protected double depth;

	@Override
	public final int compareTo(AnimatedSprite o) {
		// Smaller depth sorts first, and SceneRenderer2 sets depth to a squared cell distance, so
		// nearer sprites come earlier and hidden ones at Double.MAX_VALUE come last.
		return Double.compare(depth, o.depth);
	}

	@Override
	public boolean equals( Object obj) {
		return this == obj;
	}

	@Override
	public int hashCode() {
		return super.hashCode();
	}

	protected AnimatedSprite( String name, RenderContext2 owner) {
		 this.owner = owner;
		this.material = AppearanceBase.create(name);

		appearance = material.createAppearance(owner.context);
		group = new TransformGroup();

		// Starting the bound Float attribute at 0 leaves a new sprite at the zero end of the fade
		// until start() runs.
		attribute = material.bind(appearance, strings[1], Float.class);
		attribute.setValue(0f);
	}

	public void update(
			Float left,
			Float top,
			Float width,
			Float height,
			Tuple2i pixel,
			Float scale
	) { }

	public abstract void setState( @NonNull DisplayState state);

	public abstract void render();

	public abstract void setBounds(
			float centerX,
			float centerY,
			float scaleX,
			float scaleY,
			float roll
	);

	protected @NonNull DisplayState state = DisplayState.HIDDEN;
	private static final String[] strings;

	// Decodes the string table.
	static {
		String[] decoded = new String[2];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		char chunkLength = '\u001d';
		int offset = -1;
		while (true) {
			offset++;
			char[] chars = packed.substring(offset, offset + chunkLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
					case 0:
						mask = 7;
						break;
					case 1:
						mask = 102;
						break;
					case 2:
						mask = 12;
						break;
					case 3:
						mask = 89;
						break;
					case 4:
						mask = 94;
						break;
					case 5:
						mask = 117;
						break;
					default:
						mask = 41;
						break;
				}
				chars[index] = (char) (chars[index] ^ (91 ^ mask));
				index++;
			} while (index < chars.length);
			decoded[count++] = new String(chars).intern();
			if ((offset += chunkLength) < packedLength) {
				chunkLength = packed.charAt(offset);
				continue;
			}
			break;
		}
		strings = decoded;
	}

	public final void setDepth(double depth) {
		this.depth = depth;
	}

	protected void start() {
		// Outside debug mode, or when no migration key is set, control falls through to the lines
		// below, which set startTime to 0 and the value to 1; tick() then sees an elapsed time far
		// past FADE_DURATION and ends any fade at once.
		String applicable = MigrationContext.getKey();

		if (RenderContext2.debugMode) {
			startTime = System.currentTimeMillis();
			fading = true;
			attribute.setValue(0f);

			owner.register(this);

			if( applicable != null) return;
		}

		startTime = 0;
		attribute.setValue(1f);
	}

	 boolean tick(long step) {
		 if (!fading || !animating) {
			 return true;
		 }

		 // Example: 400 ms after startTime gives alpha 0.5 and a false return; at 800 ms or later
		 // the clamped value is 1, fading clears and the method reports done.
		 float alpha = (step - startTime) / FADE_DURATION;
		 attribute.setValue(CollectionUtil.clamp(alpha, 0f, 1f));

		 if (alpha >= 1f) {
			 fading = false;

			 return true;
		 }

		 return false;
	 }

	protected void applyTexture(@Nullable2 Texture texture) {
		if (texture == null) {
			 Log.logger.debug(strings[0]);
			return;
		}
		// Java 3D restricts changing the attributes of a live texture, so edge clamping and
		// filters are set only before it joins a scene.
		if (!texture.isLive()) {
			texture.setBoundaryModeS(Texture.CLAMP_TO_EDGE);
			texture.setBoundaryModeT(Texture.CLAMP_TO_EDGE);
			texture.setMagFilter(Texture.LINEAR_SHARPEN_RGB);
			texture.setMinFilter(Texture.BASE_LEVEL_LINEAR);
		}
	}
}
