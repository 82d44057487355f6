/*
 * Splits an image into tiles of at most 2048 pixels a side and builds one textured quad per tile
 * under a new child branch group. Pixel positions are scaled to the requested target width and
 * turned into scene points by ImageLoader.createPoint, using the given depth and sheet. Each
 * tile's texture comes from the shared image cache as a future. Two flags record whether the upper
 * and lower variants have been built, and buildTiles sets the flag for the variant it is asked to
 * build.
 */
package unnamed;

import annotations.NonNull;
import annotations.Nullable2;

import java.awt.Dimension;
import java.awt.image.BufferedImage;

import app.graphics.ImageFuture;
import app.graphics.ImageRef;
import app.graphics.IntTuple4;
import app.graphics.ManagedCache;

import org.jogamp.java3d.BranchGroup;
import org.jogamp.java3d.Canvas3D;
import org.jogamp.java3d.GeometryArray;
import org.jogamp.java3d.QuadArray;
import org.jogamp.vecmath.TexCoord2f;

public class TiledImageGroup extends BranchGroup
{
	public boolean isUpperBuilt()
	{
		return upperBuilt;
	}

	public boolean isLowerBuilt()
	{
		return lowerBuilt;
	}

	protected boolean canBuild(boolean upper)
	{
		// False only when the requested variant's flag is already set; for example, upper with
		// upperBuilt true gives false.
		return !(upper && upperBuilt) && ((upper || !lowerBuilt));
	}

	public @Nullable2
	BranchGroup buildTiles(
		boolean upper,
		final @NonNull ImageRef rawImage,
		final @NonNull Canvas3D canvas,
		final double xPos,
		Sheet sheet,
		final @Nullable2 Dimension targetSize)
	{
		// An already built variant is skipped only if the raw image has been disposed; otherwise
		// it is built again.
		if(!canBuild(upper))
		{
			if(rawImage.isDisposed())
				return null;
		}
		if(upper)
			upperBuilt = true;
		else
			lowerBuilt = true;
		final int blockSize = 2048;

		final BranchGroup outerGroup = new BranchGroup();
		outerGroup.setCapability(BranchGroup.ALLOW_DETACH);
		outerGroup.setCapability(BranchGroup.ALLOW_CHILDREN_EXTEND);

		final BufferedImage image = rawImage.getImage();
		// The built flag set above stays set on this path.
		if(image == null)
		{
			Log.Logs.error(messages[1]);
			return null;
		}
		int targetWidth = targetSize != null ? targetSize.width : image.getWidth();
		final int sourceWidth = image.getWidth(), sourceHeight = image.getHeight();
		// A 1024-pixel target width for a 4096-pixel source gives a scale of 0.25, applied to both
		// axes.
		final double pixelScale = (double) targetWidth / (double) sourceWidth;

		final double tilesX = (double) sourceWidth / (double) blockSize;
		final double tilesY = (double) sourceHeight / (double) blockSize;
		// A 5000-pixel width gives 2.44, rounded up to 3 tile columns.
		final int blocksX = (int) Math.ceil(tilesX);
		final int blocksY = (int) Math.ceil(tilesY);

		try
		{

			for(int jx = 0; jx < blocksX; jx++)
				for(int jy = 0; jy < blocksY; jy++)
				{
					final int tilePixelX = jx * blockSize;
					final double spaceX = tilePixelX * pixelScale;

					// Only the last column takes the remainder; for 5000 pixels that is 5000 -
					// 4096 = 904.
					final int thisTileWidth = jx < blocksX - 1 ? blockSize : sourceWidth - tilePixelX;
					// calculate texture coordinates and screen coordinates for each
					// block size:
					final double sizeX = thisTileWidth * pixelScale;

					final int tilePixelY = jy * blockSize;
					final double spaceY = tilePixelY * pixelScale;
					final int tileHeight = jy < blocksY - 1 ? blockSize : sourceHeight - tilePixelY;
					final double sizeY = tileHeight * pixelScale;

					final QuadArray geom =
							new QuadArray(4, GeometryArray.COORDINATES | GeometryArray.TEXTURE_COORDINATE_2 | GeometryArray.NORMALS);
					// Vertex 3 sits at the tile's pixel origin, and each vertex is paired below
					// with a texture corner so the whole tile texture spans the quad.
					geom.setCoordinate(3, ImageLoader.createPoint(spaceX, spaceY, xPos, sheet));
					geom.setCoordinate(2, ImageLoader.createPoint(spaceX + sizeX, spaceY, xPos, sheet));
					geom.setCoordinate(1, ImageLoader.createPoint(spaceX + sizeX, spaceY + sizeY, xPos, sheet));
					geom.setCoordinate(0, ImageLoader.createPoint(spaceX, spaceY + sizeY, xPos, sheet));
					geom.setTextureCoordinate(0, 3, new TexCoord2f(0f, 1f));
					geom.setTextureCoordinate(0, 2, new TexCoord2f(1f, 1f));
					geom.setTextureCoordinate(0, 1, new TexCoord2f(1f, 0f));
					geom.setTextureCoordinate(0, 0, new TexCoord2f(0f, 0f));

					final IntTuple4 block = new IntTuple4(tilePixelX, tilePixelY, thisTileWidth, tileHeight);

					// The block gives the tile's x, y, width and height in source pixels.
					final ImageFuture imf = ManagedCache.imageCache.getTile(rawImage, block);
					TexturedShape tile = new TexturedShape(geom, imf, canvas);
					outerGroup.addChild(tile);
				}
		} catch(final Exception e)
		{
			// Tiles added before the failure remain in the group, which is still attached and
			// returned.
			Log.Logs.error(messages[0]);
			Log.Logs.error(Log.getStackTrace(e));
		}
		addChild(outerGroup);
		return outerGroup;
	}

	private static final String[] messages;

	protected boolean upperBuilt;

	protected boolean lowerBuilt;

	static
	{
		// Decodes the packed string table: each chunk is preceded by its length
		String[] decoded = new String[2];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		char chunkLength = 17;
		int offset = -1;
		while(true)
		{
			offset++;
			char[] chars = packed.substring(offset, offset + chunkLength).toCharArray();
			int index = 0;
			do
			{
				// Each character is XORed with a fixed constant combined with a key that repeats
				// every seven positions.
				chars[index] ^= (char) (37 ^ xorKey(index));
				index++;
			}
			while(index < chars.length);
			decoded[count++] = new String(chars).intern();
			if((offset += chunkLength) >= packedLength)
				break;
			chunkLength = packed.charAt(offset);
		}
		messages = decoded;
	}

	private static int xorKey(int index)
	{
		switch(index % 7)
		{
			case 0:
				return 39;
			case 1:
				return 43;
			case 2:
				return 12;
			case 3:
				return 43;
			case 4:
				return 58;
			case 5:
				return 123;
			default:
				return 127;
		}
	}
}
