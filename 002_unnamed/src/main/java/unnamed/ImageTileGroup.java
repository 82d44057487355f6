/*
 * Builds textured ground geometry for one image band and attaches it under this group. createTiles
 * cuts the band image into square cells of at most 2048 pixels and scales their pixel positions by
 * an optional target width. It places each cell's corners through ImageCache2.createPointOn at one
 * elevation and gives each quad the texture that AbstractCache.imageCache returns for that pixel
 * rectangle. Two flags track whether the primary and the secondary variant have been requested,
 * and canLoad reads them.
 */
package unnamed;

import annotations.NonNull;
import annotations.Nullable2;

import app.core.Archive;
import app.core.Band;
import app.core.AbstractCache;
import app.core.IntTuple4;

import java.awt.Dimension;
import java.awt.image.BufferedImage;

import org.jogamp.java3d.BranchGroup;
import org.jogamp.java3d.Canvas3D;
import org.jogamp.java3d.GeometryArray;
import org.jogamp.java3d.Group;
import org.jogamp.java3d.QuadArray;
import org.jogamp.vecmath.TexCoord2f;

public class ImageTileGroup extends BranchGroup
{

	/**
	 * Each flag is independent, so a primary and a secondary tile set can both be attached under
	 * this group.
	 */
	protected boolean primaryLoaded;
	protected boolean secondaryLoaded;

	public boolean isPrimaryLoaded()
	{
		return primaryLoaded;
	}

	public boolean isSecondaryLoaded()
	{
		return secondaryLoaded;
	}

	/**
	 * Returns false only when the slot selected by prim has already been marked loaded.
	 */
	protected boolean canLoad(boolean prim)
	{

		if (prim && primaryLoaded)
			return false;
		else if (!prim && secondaryLoaded)
			return false;

		return true;
	}

	@Nullable2
	public BranchGroup createTiles(boolean prim,@NonNull Band band,@NonNull Canvas3D canvas,double elevation,ImageItem item,@Nullable2 Dimension dim)
	{
		
		// Returns early only when both conditions hold: the slot is already marked and the band
		// reports itself unavailable. Either condition alone lets the build go ahead.
		if (!canLoad(prim) && band.isUnavailable())
			return null;

		// The flag is set before the image is fetched, so it stays set even if the method returns
		// null further down.
		if (prim)
			primaryLoaded = true;
		else
			secondaryLoaded = true;

		int step = 2048;
		BranchGroup tileGroup = new BranchGroup();

		// ALLOW_DETACH lets the tile group be removed once it is live, and ALLOW_CHILDREN_EXTEND
		// lets children be added after that.
		tileGroup.setCapability(BranchGroup.ALLOW_DETACH);
		tileGroup.setCapability(Group.ALLOW_CHILDREN_EXTEND);

		// create ground mesh:
		// from left to right <->

		BufferedImage image = band.getImage();

		if (image == null)
		{
			Log.logger.error(decodedStrings[0]);
			return null;
		}

		// Scale converts pixels into output units. For example, a dim width of 1000 on a
		// 4000-pixel image gives 0.25, and without dim it is 1.0.
		double scale = ((dim != null ? dim.width : image.getWidth())/ (double) image.getWidth());
		
		double tw = (image.getWidth() / (double) step);
		double th = (image.getHeight() / (double) step);

		// Rounds up so a partial edge cell still gets a tile. For example, a 5000x3000 image gives
		// 2.44 → 3 columns and 1.46 → 2 rows.
		int countX = (int) Math.ceil(tw);
		int countY = (int) Math.ceil(th);
		
		int height = image.getHeight();
	    int width = image.getWidth();

		try
		{

			for (int x=0;x<countX;x++)
			{

				int left = x * step;
				
				double left_meter = left * scale;

				// Only the last column is narrower than step. With width 5000 it is 5000 - 2048*2
				// = 904 pixels wide.
				int wx = x<countX-1 ? step : width-step*x;

				double wx_meter = wx * scale;

				for (int y=0;y<countY;y++)
				{
					int top = y * step;
					
					double top_meter = top * scale;

					int wy = y<countY-1 ? step : height-step*y;

					double wy_meter = wy * scale;

					QuadArray ground = new QuadArray(4, GeometryArray.COORDINATES | GeometryArray.NORMALS | GeometryArray.TEXTURE_COORDINATE_2);
					
					// Vertex 3 is the top-left corner, 2 top-right, 1 bottom-right and 0
					// bottom-left. The texture coordinates below follow the same order, so each
					// quad shows its whole cropped texture.
					ground.setCoordinate(3, ImageCache2.createPointOn(left_meter,top_meter,elevation,item));
					ground.setCoordinate(2, ImageCache2.createPointOn(left_meter+wx_meter,top_meter,elevation,item));
					ground.setCoordinate(1, ImageCache2.createPointOn(left_meter+wx_meter,top_meter+wy_meter,elevation,item));
					ground.setCoordinate(0, ImageCache2.createPointOn(left_meter,top_meter+wy_meter,elevation,item));

					ground.setTextureCoordinate(0, 3, new TexCoord2f(0.0f, 1.0f));
					ground.setTextureCoordinate(0, 2, new TexCoord2f(1.0f, 1.0f));
					ground.setTextureCoordinate(0, 1, new TexCoord2f(1.0f, 0.0f));
					ground.setTextureCoordinate(0, 0, new TexCoord2f(0.0f, 0.0f));

					// pixel rectangle of this tile within the image
					IntTuple4 clipRect = new IntTuple4(left,top,wx,wy);
					// Each tile asks the cache for a texture covering only its own pixel
					// rectangle, not the full image.
					Archive arch = AbstractCache.imageCache.getTexture(band,clipRect);
					
					TileShape geom = new TileShape(ground,arch,canvas);										
					tileGroup.addChild(geom);
				}

			}

		}
		catch (Exception e)
		{
			// After a failure, tiles built so far stay in tileGroup, which is still attached and
			// returned.
			Log.logger.error(decodedStrings[1]);
			Log.logger.error(Log.getStackTrace(e));
		}

		this.addChild(tileGroup);
		return tileGroup;

	}

	
	/**
	 * Holds the log messages used by createTiles: index 0 when the band has no image, index 1 when
	 * tile building throws.
	 */
	private static final String decodedStrings[];

	// unpack the XOR-encoded string table; each chunk after the first is prefixed by its length
	static
	{
		String packed = "";
		int[] mask = { 126, 59, 25, 120, 82, 31, 11 };
		String[] decoded = new String[2];
		int count = 0;
		int pos = 0;
		int chunkLength = ' ';

		while (true)
		{
			char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
			for (int i = 0; i < chars.length; i++)
				chars[i] = (char) (chars[i] ^ (34 ^ mask[i % 7]));

			decoded[count++] = new String(chars).intern();

			pos += chunkLength;
			if (pos >= packed.length())
				break;
			chunkLength = packed.charAt(pos);
			pos++;
		}

		decodedStrings = decoded;
	}
}
