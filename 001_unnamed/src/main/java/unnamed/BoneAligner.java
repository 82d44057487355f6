/*
 * Derives an orientation frame, a Projector for overlays or a Material2 for shapes, from a mode
 * key read from the attached viewer. A constructor captures either a Viewer3DPanel or a
 * ModelViewPanel, and solve or computeOrientation read the mode name and a tolerant flag from it.
 * They hand these to solveNamed or computeFromName. There, two keys build a frame from axis
 * vectors, testing exactly or with a 0.999 threshold for vertical axes. Two other keys start from
 * a projection and realign its normal and up axis. The static mode, through getSkew, picks between
 * realignment branches shared by all instances.
 */
package unnamed;

import geometry.Normal;

import geometry.Point3dExt;
import geometry.Vector3Ext;
import geometry.Vector3dExt;
import org.jogamp.vecmath.Tuple3d;
import org.jogamp.vecmath.Tuple3f;

public class BoneAligner
{
	/**
	 * Viewer width in the Context constructor, color mode in the RenderContext one; stays 1 when
	 * the viewer is not of the expected panel type.
	 */
	public int width;

	/**
	 * Viewer height, or style mode in the RenderContext constructor; stays 2 otherwise.
	 */
	public int height;

	/**
	 * Viewer depth truncated to int, or display mode in the RenderContext constructor; stays -1
	 * otherwise.
	 */
	public int depth;

	/**
	 * Set only by the Context constructor; the RenderContext constructor leaves it null.
	 */
	public Context pose;

	/**
	 * Non-null only when the context's viewer is a Viewer3DPanel; while null, solve returns null.
	 */
	public Viewer3DPanel limb;

	/**
	 * Static, so setMode affects every instance; class initialization sets it to 44, which makes
	 * getSkew return 0.
	 */
	private static int mode;

	public BoneAligner(Context pose)
	{
		this.width = 1;
		this.height = 2;
		this.depth = -1;

		this.pose = pose;
		// Any other viewer leaves limb null and keeps the 1, 2, -1 defaults.
		if (pose.getViewer() instanceof Viewer3DPanel)
		{
			this.limb = (Viewer3DPanel) pose.getViewer();
			this.width = this.limb.getWidth();
			this.height = this.limb.getHeight();
			// The cast truncates toward zero, so a depth of 12.9 is stored as 12.
			this.depth = (int) this.limb.getDepth();
		}
	}

	public boolean hasLimb()
	{
		return this.limb != null;
	}

	public Projector solve(BaseOverlay overlay)
	{
		// A missing panel or a panel without a mode name both end the solve with null.
		String mode = this.limb != null ? this.limb.getModeName() : null;
		if (mode == null)
		{
			return null;
		}

		// The walking state selects the tolerant builder first inside solveNamed.
		final boolean tolerant = this.limb != null ? this.limb.isWalking() : false;

		return this.limb != null ? solveNamed(overlay, mode, tolerant) : solveNamed(overlay, mode, tolerant);
	}

	/**
	 * Exact variant: an axisZ.y of exactly 1 or -1 counts as vertical, and only an x of exactly 1
	 * triggers negation. Pattern 1 uses axisX as side axis, any other pattern axisY. When
	 * vertical, the side axis is first and the identity normal second; otherwise axisZ is first
	 * and the signed side axis second. Example: axisZ = (1,0,0), pattern 2: first becomes
	 * (-1,0,0), dir is -1, second is -axisY.
	 */
	private static Projector buildFrame(BaseOverlay overlay, int pattern)
	{
		if (overlay == null)
		{
			return null;
		}

		final Normal identity = VectorMath.identity();
		final Point3dExt origin = overlay.getOrigin();
		final Vector3Ext axisX = overlay.getAxisX();
		final Vector3Ext axisY = overlay.getAxisY();
		final Vector3Ext axisZ = overlay.getAxisZ();
		boolean flipped = false;

		if (Math.abs(axisZ.y) == 1.0D)
		{
			flipped = true;
		}

		Normal localBasisY;
		Normal localBasisZ;
		final Projector frame = new Projector();

		frame.setOrigin((Tuple3d) origin);

		switch (pattern)
		{
		case 1:
			if (flipped)
			{
				localBasisY = new Normal(axisX);
				if ((Math.abs(localBasisY.x) == 1.0F) && (localBasisY.x == 1.0F))
				{
					localBasisY.set(-localBasisY.x, -localBasisY.y, -localBasisY.z);
				}
				localBasisZ = identity;
			}
			else
			{
				localBasisY = new Normal(axisZ);

				int dir = 1;

				if ((Math.abs(localBasisY.x) == 1.0F) && (localBasisY.x == 1.0F))
				{
					localBasisY.set(-localBasisY.x, -localBasisY.y, -localBasisY.z);
					dir = -1;
				}
				// Pattern 1 negates axisX once more, so with no flip the second axis is -axisX.
				localBasisZ = new Normal((float) (-dir * axisX.x), (float) (-dir * axisX.y), (float) (-dir * axisX.z));
			}
			break;
		default:
			if (flipped)
			{
				localBasisY = new Normal(axisY);

				if ((Math.abs(localBasisY.x) == 1.0F) && (localBasisY.x == 1.0F))
				{
					localBasisY.set(-localBasisY.x, -localBasisY.y, -localBasisY.z);
				}
				localBasisZ = identity;
			}
			else
			{
				localBasisY = new Normal(axisZ);

				int dir = 1;

				if ((Math.abs(localBasisY.x) == 1.0F) && (localBasisY.x == 1.0F))
				{
					localBasisY.set(-localBasisY.x, -localBasisY.y, -localBasisY.z);
					dir = -1;
				}
				localBasisZ = new Normal((float) (dir * axisY.x), (float) (dir * axisY.y), (float) (dir * axisY.z));
			}

		}

		// This builder passes false for both flags, buildFrameTolerant passes true.
		frame.setAxes(localBasisY, localBasisZ, false, false);

		return frame;
	}

	/**
	 * Same construction as buildFrame, but from the overlay's reference Projector and with 0.999
	 * thresholds, so axisZ.y = 0.9995 counts as vertical here but not there. A missing reference
	 * yields null, which makes solveNamed fall back to buildFrame.
	 */
	private static Projector buildFrameTolerant(BaseOverlay overlay, int pattern)
	{
		if (overlay == null)
		{
			return null;
		}

		final Normal identity = VectorMath.identity();
		final Projector model = overlay.getReference();

		if (model == null)
		{
			return null;
		}

		final Point3dExt origin = new Point3dExt(model.getOrigin());
		final Vector3Ext axisX = model.getXAxis();
		final Vector3Ext axisY = model.getYAxis();
		final Vector3Ext axisZ = model.getZAxis();
		boolean flipped = false;

		if (Math.abs(axisZ.y) > 0.999D)
		{
			flipped = true;
		}

		Normal localBasisY;
		Normal localBasisZ;
		final Projector frame = new Projector();

		frame.setOrigin((Tuple3d) origin);

		switch (pattern)
		{
		case 1:
			if (flipped)
			{
				localBasisY = new Normal(axisX);
				if ((Math.abs(localBasisY.x) > 0.999D) && (localBasisY.x > 0.999D))
				{
					localBasisY.negate();
				}
				localBasisZ = identity;
			}
			else
			{
				localBasisY = new Normal(axisZ);

				int dir = 1;

				if ((Math.abs(localBasisY.x) > 0.999D) && (localBasisY.x > 0.999D))
				{
					localBasisY.negate();
					dir = -1;
				}
				localBasisZ = new Normal((float) (-dir * axisX.x), (float) (-dir * axisX.y), (float) (-dir * axisX.z));
			}
			break;
		default:
			if (flipped)
			{
				localBasisY = new Normal(axisY);

				if ((Math.abs(localBasisY.x) > 0.999D) && (localBasisY.x > 0.999D))
				{
					localBasisY.negate();
				}
				localBasisZ = identity;
			}
			else
			{
				localBasisY = new Normal(axisZ);

				int dir = 1;

				if ((Math.abs(localBasisY.x) > 0.999D) && (localBasisY.x > 0.999D))
				{
					localBasisY.negate();
					dir = -1;
				}
				localBasisZ = new Normal((float) (dir * axisY.x), (float) (dir * axisY.y), (float) (dir * axisY.z));
			}

		}

		frame.setAxes(localBasisY, localBasisZ, true, true);

		return frame;
	}

	public static Projector solveNamed(BaseOverlay overlay, String mode, boolean tolerant)
	{
		final int middle = getSkew();

		if (overlay == null)
		{
			return null;
		}

		Projector frame = null;

		// keys 1 and 3 start from the overlay's projection, keys 2 and 4 build a frame from its axes
		projection:
		{
			// The hash selects a candidate and equals confirms it, so a different string with a
			// colliding hash still returns null.
			switch (mode.hashCode())
			{
			case 2030823:
				if (!mode.equals(keys[3]))
				{
					return frame;
				}

				break projection;
			case 67167753:
				if (!mode.equals(keys[1]))
				{
					return frame;
				}

				break projection;
			case 1771589183:
				if (!mode.equals(keys[4]))
				{
					return frame;
				}

				break;
			case 1771589184:
				if (!mode.equals(keys[2]))
				{
					return frame;
				}

				break;
			default:
				return frame;
			}

			final int pattern = mode.equals(keys[5]) ? 1 : 2;

			// A null tolerant result, such as an overlay without a reference, falls through to the
			// exact builder.
			if (tolerant)
			{
				frame = buildFrameTolerant(overlay, pattern);
			}

			if (frame == null)
			{
				frame = buildFrame(overlay, pattern);
			}

			return frame;
		}

		// Index 1 for keys[0], otherwise 2; it selects which projection the overlay supplies.
		final int basisX = mode.equals(keys[0]) ? 1 : 2;
		frame = overlay.getProjection(basisX);

		if (frame == null)
		{
			return null;
		}

		final Projector aligned = new Projector();

		// With basisX 1 and skew 0 the copy is kept as is. Otherwise the frame is rebuilt from the
		// projection's position, its reversed normal and its up axis.
		copy:
		{
			if (basisX == 1)
			{
				aligned.copyFrom(frame);
				if (middle == 0)
				{
					break copy;
				}
			}

			aligned.setOrigin((Tuple3f) frame.getPosition());

			final Normal reversed = new Normal(frame.getNormal());

			reversed.negate();

			aligned.setAxes(new Vector3Ext(reversed), overlay.getProjection(basisX).getUpAxis(), false, false);
		}

		// Only a direction that is not near vertical gets realigned. With skew 0, a near-vertical
		// normal picks correction 1 and the up test is skipped; otherwise an up pointing nearly
		// straight down picks correction 2 and overrides it.
		if (Math.abs(aligned.getDirection().y) < 0.99D)
		{
			final Vector3Ext normal = new Vector3Ext(aligned.getNormal());
			final Vector3Ext up = new Vector3Ext(aligned.getUpAxis());

			int correction = 0;
			int sign = 0;

			pick:
			{
				if (Math.abs(normal.y) > 0.99D)
				{
					correction = 1;
					sign = normal.y > 0.0D ? 1 : -1;
					if (middle == 0)
					{
						break pick;
					}
				}

				if ((Math.abs(up.y) > 0.99D) && (up.y < 0.0D))
				{
					correction = 2;
				}
			}

			// Correction 1 with sign 1 and skew 0 sets (-up, normal). Example: normal (0,1,0), up
			// (0,0,1) gives (0,0,-1) then (0,1,0). Any other case sets (up, -normal), and a
			// nonzero skew then replaces that with (-normal, -up).
			switch (correction)
			{
			case 1:
			{
				Vector3Ext first;
				Vector3Ext second;

				choose:
				{
					if (sign == 1)
					{
						first = new Vector3Ext(-up.x, -up.y, -up.z);
						second = new Vector3Ext(normal);
						if (middle == 0)
						{
							break choose;
						}
					}

					first = new Vector3Ext(up);
					second = new Vector3Ext(-normal.x, -normal.y, -normal.z);
				}

				aligned.setAxes(first, second, false, false);

				if (middle != 0)
				{
					normal.negate();
					up.negate();
					aligned.setAxes(normal, up, false, false);
					break;
				}

				return aligned;
			}
			case 2:
				normal.negate();
				up.negate();
				aligned.setAxes(normal, up, false, false);
				break;
			default:
				break;
			}

			// With skew 0 every non-vertical direction returns here, so the z check below runs
			// only for a near-vertical direction or a nonzero skew.
			if (middle == 0)
			{
				return aligned;
			}
		}

		final Vector3Ext normal = new Vector3Ext(aligned.getNormal());
		final Vector3Ext up = new Vector3Ext(aligned.getUpAxis());

		// Flipping both axes leaves the up axis with a non-negative z.
		if (up.z < 0.0D)
		{
			normal.negate();
			up.negate();
			aligned.setAxes(normal, up, false, false);
		}

		return aligned;
	}

	/** Viewer of a render context, when it is a model view panel (the 002 views). */
	public ModelViewPanel source;

	public BoneAligner(RenderContext node)
	{
		this.width = 1;
		this.height = 2;
		this.depth = -1;
		// A null node or another listenable type leaves source null and the defaults in place;
		// pose and limb are never set here.
		if (node != null && node.getListenable() instanceof ModelViewPanel)
		{
			this.source = (ModelViewPanel) node.getListenable();
			this.width = this.source.getColorMode();
			this.height = this.source.getStyleMode();
			this.depth = this.source.getDisplayMode();
		}
	}

	public boolean hasSource()
	{
		return this.source != null;
	}

	/** The frame a shape takes in the mode of the model view panel, null when it has no mode. */
	public Material2 computeOrientation(ContourData shape)
	{
		final String mode = this.source != null ? this.source.getModeKey() : null;
		// The panel's pending-update flag takes the place of the tolerant flag.
		return mode == null ? null : computeFromName(shape, mode, this.source.isUpdatePending());
	}

	/** The shape's frame for a basis: its layer frame, else its ground frame, else its base frame. */
	private static Material2 frameOf(ContourData shape, int basis)
	{
		// A negative basis skips the first lookup, so basis -1 gives layerBounds(1) when present,
		// else layerBounds(0), which can itself be null.
		final Material2 layer = basis >= 0 ? shape.layerBounds(basis) : null;
		return layer != null ? layer : shape.layerBounds(1) != null ? shape.layerBounds(1) : shape.layerBounds(0);
	}

	/** As buildFrame and buildFrameTolerant, on the frame of a shape. */
	private static Material2 alignShapeFrame(ContourData shape, int pattern, boolean tolerant)
	{
		final Material2 source = frameOf(shape, -1);
		if (source == null)
		{
			return null;
		}
		final Vector3dExt axisX = new Vector3dExt(source.getFirstAxis());
		final Vector3dExt axisY = new Vector3dExt(source.getSecondAxis());
		final Vector3dExt axisZ = new Vector3dExt(source.getThirdAxis());
		// One flag switches both the vertical test and the +x test between equality and the 0.999
		// threshold.
		final boolean flipped = tolerant ? Math.abs(axisZ.y) > 0.999D : Math.abs(axisZ.y) == 1.0D;
		final Vector3dExt side = pattern == 1 ? axisX : axisY;
		final Vector3dExt first = new Vector3dExt(flipped ? side : axisZ);
		int dir = 1;
		if (tolerant ? first.x > 0.999D : first.x == 1.0D)
		{
			first.negate();
			dir = -1;
		}
		// Pattern 1 gives -dir times axisX and any other pattern dir times axisY, as in the two
		// Projector builders.
		final int sign = pattern == 1 ? -dir : dir;
		final Vector3dExt second = flipped ? new Vector3dExt(VectorMath.identity())
				: new Vector3dExt(sign * side.x, sign * side.y, sign * side.z);
		final Material2 frame = new Material2();
		frame.setOrigin((Tuple3d) source.getOrigin());
		frame.setFrame(first, second, tolerant, tolerant);
		return frame;
	}

	/** As solveNamed, for a shape of the 002 views: the same mode keys, frames of Material2. */
	public static Material2 computeFromName(ContourData shape, String mode, boolean tolerant)
	{
		final int middle = getSkew();
		if (shape == null || mode == null)
		{
			return null;
		}
		// A null tolerant result falls back to the exact build of the same pattern.
		if (mode.equals(keys[4]) || mode.equals(keys[2]))
		{
			final int pattern = mode.equals(keys[5]) ? 1 : 2;
			final Material2 frame = tolerant ? alignShapeFrame(shape, pattern, true) : null;
			return frame != null ? frame : alignShapeFrame(shape, pattern, false);
		}
		// Any key other than keys[1] to keys[4] yields null; there is no hash pre-check here.
		if (!mode.equals(keys[3]) && !mode.equals(keys[1]))
		{
			return null;
		}
		final int basisX = mode.equals(keys[0]) ? 1 : 2;
		final Material2 frame = frameOf(shape, basisX);
		if (frame == null)
		{
			return null;
		}
		final Material2 aligned = basisX == 1 ? new Material2(frame) : new Material2();
		if (basisX != 1 || middle != 0)
		{
			aligned.setOrigin((Tuple3d) frame.getOrigin());
			final Vector3dExt reversed = frame.getNormal();
			reversed.negate();
			aligned.setFrame(reversed, frame.getSecondAxis(), false, false);
		}
		final Vector3dExt normal = aligned.getNormal();
		final Vector3dExt up = aligned.getSecondAxis();
		if (Math.abs(aligned.getDirection().y) < 0.99D)
		{
			final boolean vertical = Math.abs(normal.y) > 0.99D;
			// Merges solveNamed's correction choice. With skew 0 a near-vertical normal always
			// swaps the axes. With nonzero skew it swaps only when up does not point nearly
			// straight down.
			if (vertical && (middle == 0 || !(Math.abs(up.y) > 0.99D && up.y < 0.0D)))
			{
				if (normal.y > 0.0D && middle == 0)
				{
					aligned.setFrame(new Vector3dExt(-up.x, -up.y, -up.z), new Vector3dExt(normal), false, false);
				}
				else
				{
					aligned.setFrame(new Vector3dExt(up), new Vector3dExt(-normal.x, -normal.y, -normal.z), false, false);
				}
				if (middle == 0)
				{
					return aligned;
				}
				normal.negate();
				up.negate();
				aligned.setFrame(normal, up, false, false);
			}
			else if (Math.abs(up.y) > 0.99D && up.y < 0.0D)
			{
				normal.negate();
				up.negate();
				aligned.setFrame(normal, up, false, false);
			}
			if (middle == 0)
			{
				return aligned;
			}
		}
		final Vector3dExt lastNormal = aligned.getNormal();
		final Vector3dExt lastUp = aligned.getSecondAxis();
		// As in solveNamed, a final flip leaves the up axis with a non-negative z.
		if (lastUp.z < 0.0D)
		{
			lastNormal.negate();
			lastUp.negate();
			aligned.setFrame(lastNormal, lastUp, false, false);
		}
		return aligned;
	}

	public static void setMode(int mode)
	{
		BoneAligner.mode = mode;
	}

	public static int getMode()
	{
		return mode;
	}

	public static int getSkew()
	{
		// Returns 125 only while mode is 0. With the 44 set at class initialization it returns 0,
		// so every middle == 0 branch is the default path.
		return getMode() == 0 ? 125 : 0;
	}

	private static final String[] keys;
	/**
	 * Sets mode to 44, then fills the six keys by walking two literals in chunks. Each char is
	 * XORed with key and a mask picked by position mod 7, and each chunk is interned. The char
	 * after a chunk gives the next chunk's length. The first literal starts with length 5 and key
	 * 85, the second with 17 and 12.
	 */
	static
	{
		final String[] decoded = new String[6];
		int count = 0;

		setMode(44);

		// decodes the obfuscated lookup keys
		String keyPart = "";
		int keyCount = keyPart.length();
		char divider = '\005';
		int index = -1;
		int key = 85;
		boolean secondPart = false;

		while (true)
		{
			index++;
			final char[] chars = keyPart.substring(index, index + divider).toCharArray();

			int position = 0;
			do
			{
				chars[position] = (char) (chars[position] ^ key ^ (
						position % 7 == 0 ? 4 :
						position % 7 == 1 ? 44 :
						position % 7 == 2 ? 76 :
						position % 7 == 3 ? 61 :
						position % 7 == 4 ? 73 :
						position % 7 == 5 ? 84 : 39));
				position++;
			}
			while (position < chars.length);

			decoded[count++] = new String(chars).intern();

			// The index now rests on the length char, and the index++ at loop start skips past it.
			if ((index += divider) < keyCount)
			{
				divider = keyPart.charAt(index);
				continue;
			}

			if (secondPart)
			{
				break;
			}

			secondPart = true;
			keyPart = "";
			keyCount = keyPart.length();
			divider = '\021';
			index = -1;
			key = 12;
		}

		keys = decoded;
	}
}
