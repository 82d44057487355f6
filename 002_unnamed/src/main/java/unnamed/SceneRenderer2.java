/*
 * Picks the sprites of a grid that fall inside a camera span and gives each a distance-based
 * depth. process() stores a PageLimits context and its store, and canRun() requires both.
 * collect() maps the camera position from radians onto grid columns and rows, adds in-span sprites
 * to the caller's list, and hides the rest at maximum depth. reset() drops only the context.
 */
package unnamed;

import geometry.Point22;

import java.util.List;

public final class SceneRenderer2 extends SpritePicker {
	private PageLimits					source;
	private MediaStore view;
	private static final String[] strings;

	// Decodes the string table.
	static {
		String[] decoded = new String[2];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		char chunkLength = '\u0012';
		int offset = -1;
		while (true) {
			offset++;
			char[] chars = packed.substring(offset, offset + chunkLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
					case 0:
						mask = 105;
						break;
					case 1:
						mask = 105;
						break;
					case 2:
						mask = 88;
						break;
					case 3:
						mask = 25;
						break;
					case 4:
						mask = 54;
						break;
					case 5:
						mask = 32;
						break;
					default:
						mask = 127;
						break;
				}
				chars[index] = (char) (chars[index] ^ (69 ^ mask));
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

	 public SceneRenderer2( Listenable listenable ) {
		 super(listenable);
	 }

	@Override
	public void reset() {
		 this.source = null;
	}

	 @Override
	 public void process( RenderContext2 attributes) {
		 boolean uiThread = RuntimeFlags.isEnabled();
		 try {
			 // A PageLimits context is kept with its store, and the call returns here when the
			 // runtime flag is off; every other path ends in the IllegalArgumentException below.
			 if (attributes instanceof PageLimits applicableAttributes) {
				 this.source = applicableAttributes;
			  this.view = source.getStore();

				 if (!uiThread) return;
			}
		} catch (IllegalArgumentException exc) {
			 throw rethrow(exc);
		 }
		 try {
			 throw new IllegalArgumentException(strings[1]);
		} catch (IllegalArgumentException exc) {
			 throw rethrow(exc);
		 }
	 }

	@Override
	protected boolean collect(
			CellInfo halfSpan,
			Point22 cameraPosition,
			List<AnimatedSprite> attempts,
			long step
	) {
		 boolean uiThread = RuntimeFlags.isEnabled();
		 GridSettings proxy = view.getGridSettings();
		boolean above = uiThread;
		int w = proxy.getWidth();
		int h = proxy.getHeight();
		double x = cameraPosition.x, y = cameraPosition.y;
		double top = 0.;
		double column;
		// Maps camera x in radians to a fractional column: w*(x+π)/(2π) up to π and w*(x-π)/(2π)
		// beyond. With w=360, x=0 gives 180 and x=3π/2 gives 90.
		if (x <= Math.PI) {
			 column = w * (1.0 - (Math.PI - x) / (Math.PI * 2.));
			 if (above)
				column = w * (1.0 - (Math.PI * 3 - x) / (Math.PI * 2.));
		 } else {
			 column = w * (1.0 - (Math.PI * 3 - x) / (Math.PI * 2.));
		}
		// y from -π/2 to π/2 maps to rows 0 to h, so y=0 lands on row h/2.
		double rowPosition = h * (Math.PI / 2 + y) / Math.PI;
		int midY = proxy.getOffset();

		// Cells per radian; the span is converted into cells, with c as the horizontal half-width.
		double h1 = (double) w / (Math.PI * 2);
		double a1 = halfSpan.spanX * h1;
		double b = halfSpan.spanY * h1;
		double c = a1 * .5;
		double d = halfSpan.angle;
		// 7π/8 unless the target is flat
		double maxAngle = target.isFlat() ? Math.PI / 2 : 2.748893571891069;
		double adjust = w * target.getAngle() / (Math.PI * 2);
		AnimatedSprite[][] grid = source.getSpriteGrid();
		if (grid == null) {
			 Log.logger.error(strings[0]);
			 return false;
		}

		boolean skipCheck = above;
		for (int i = 0; skipCheck || i < w; i++) {
			 skipCheck = false;
			 if (!isCounterAt(step)) {
				 return false;
			 }
			 // Columns are read in reverse, so pass i uses grid[w-i-1]; a false isCounterAt(step)
			 // stops the pass with false.
			 AnimatedSprite[] row = grid[w - i - 1];
			boolean shouldNormalize = d < maxAngle && source.isWrapping();
			double limit = 1;
			if (shouldNormalize) {
				// Wrapped horizontal distance from the camera column to this cell's center, less
				// half a cell. With w=360, column=5 and i=350: -345.5, plus 360 gives 14.5, so
				// limit is 14.
				limit = column - (0.5 + i + adjust);
				if (limit < 0) limit += w;
				if (limit > w / 2) limit = w - limit;
				if (limit < 0) limit = -limit;
				limit -= .5;
				if (limit < 0)
					limit = 0;
				shouldNormalize = limit < c;
			}
			if (shouldNormalize) {
				boolean skipCellCheck = above;
				for (int ii = h - midY; skipCellCheck || ii < midY; ii++) {
					skipCellCheck = false;
					AnimatedSprite s = row[ii];
					if (s == null) continue;
					// Vertical distance follows the same rule; the sum of squares becomes the
					// sprite's depth.
					double vertical = rowPosition - (0.5 + ii);
					if (vertical < 0) vertical = -vertical;
					vertical -= .5;

					boolean
							inCell = shouldNormalize && vertical < b;
					if (inCell) {
						s.setDepth(limit * limit + vertical * vertical);
						attempts.add(s);
						if (!above) continue;
					}
					s.setState(
							DisplayState.HIDDEN);
					s.setDepth(Double.MAX_VALUE);
				}
				if (!above) continue;
			}

			// Reached for columns outside the span, and for every column when the span angle
			// reaches maxAngle or the source does not wrap.
			boolean skipHideCheck = above;
			for (int jj = 0; skipHideCheck || jj < row.length; jj++) {
				 skipHideCheck = false;
				 AnimatedSprite s = row[jj];
				 if (s == null) continue;
				 s.setDepth(Double.MAX_VALUE);
				 s.setState(DisplayState.HIDDEN);
			}
		}

		return true;
	 }

	@Override
	protected boolean canRun() {
		 return source != null && view != null;
	}

	@Override
	protected RenderContext2 getView() {
		 return source;
	}

	@Override
	protected MediaStore getPicker() {
		 return view;
	}

	private static IllegalArgumentException rethrow(IllegalArgumentException exc) {
		 return exc;
	}
}
