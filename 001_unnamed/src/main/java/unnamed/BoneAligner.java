package unnamed;

import geometry.Normal;

import geometry.Point3dExt;
import geometry.Vector3Ext;
import org.jogamp.vecmath.Tuple3d;
import org.jogamp.vecmath.Tuple3f;

public class BoneAligner
{
	public int width;

	public int height;

	public int depth;

	public Context pose;

	public Viewer3DPanel limb;

	private static int mode;

	public BoneAligner(Context pose)
	{
		this.width = 1;
		this.height = 2;
		this.depth = -1;

		this.pose = pose;
		if (pose.getViewer() instanceof Viewer3DPanel)
		{
			this.limb = (Viewer3DPanel) pose.getViewer();
			this.width = this.limb.getWidth();
			this.height = this.limb.getHeight();
			this.depth = (int) this.limb.getDepth();
		}
	}

	public boolean hasLimb()
	{
		return this.limb != null;
	}

	public Projector solve(BaseOverlay overlay)
	{
		String mode = this.limb != null ? this.limb.getModeName() : null;
		if (mode == null)
		{
			return null;
		}

		final boolean tolerant = this.limb != null ? this.limb.isWalking() : false;

		return this.limb != null ? solveNamed(overlay, mode, tolerant) : solveNamed(overlay, mode, tolerant);
	}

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

		frame.setAxes(localBasisY, localBasisZ, false, false);

		return frame;
	}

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

		final int basisX = mode.equals(keys[0]) ? 1 : 2;
		frame = overlay.getProjection(basisX);

		if (frame == null)
		{
			return null;
		}

		final Projector aligned = new Projector();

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

			if (middle == 0)
			{
				return aligned;
			}
		}

		final Vector3Ext normal = new Vector3Ext(aligned.getNormal());
		final Vector3Ext up = new Vector3Ext(aligned.getUpAxis());

		if (up.z < 0.0D)
		{
			normal.negate();
			up.negate();
			aligned.setAxes(normal, up, false, false);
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
		return getMode() == 0 ? 125 : 0;
	}

	private static final String[] keys;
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
