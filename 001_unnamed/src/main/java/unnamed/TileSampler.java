/*
 * Wraps a Grid, a BufferedImage and an ImageScale that are passed in at construction. Sampling,
 * the dimensions and gridValue all go to the grid, while getRgb reads the separate image.
 */
package unnamed;

import app.graphics.FilterMode;
import app.graphics.Grid;

import java.awt.image.BufferedImage;

public class TileSampler {
	private ImageScale info;
	
	private Grid grid;
	private BufferedImage image;
	
	TileSampler(Grid g, BufferedImage imge, ImageScale i) { this.grid = g; this.image = imge; this.info = i; }
	
	public ImageScale getInfo() { return info; }
	
	public Grid getGrid() { return grid; }
	public BufferedImage getImage() { return image; }
	
	/**
	 * Samples the grid's own image in the grid's format through ColorSampler, passing on the
	 * coordinates and the filter mode.
	 */
	public int sample(double u, double v, double z, FilterMode f) {
		return ColorSampler.sampleImageFormat(grid.getImage(), u,v,z, grid.getFormat(),f);
	}
	
	public int getWidth() { return this.grid.getWidth(); }
	public int getHeight() { return this.grid.getHeight(); }
	
	public int getRgb(int x, int y) { return this.image.getRGB(x, y); }
	
	public double gridValue(int x, int y) { return this.grid.valueAt(x,y); }
}
