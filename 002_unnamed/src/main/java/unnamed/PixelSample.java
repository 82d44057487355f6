/*
 * Holds a Grid, an image and a ResizeSpec; it answers size and value queries from the grid and raw
 * RGB reads from the stored image.
 */
package unnamed;

import app.core.Grid;
import app.core.Sampler;

import java.awt.image.BufferedImage;

public class PixelSample {
	
	private ResizeSpec model;
	private Grid grid;
	private BufferedImage image;
	
	PixelSample(Grid grid, BufferedImage image, ResizeSpec model) {
		this.grid = grid;
		this.image = image;
		this.model = model;
	}
	
	public ResizeSpec getModel() {
		return model;
	}
	
	public Grid getGrid() {
		return grid;
	}
	
	public BufferedImage getImage() {
		return image;
	}
	
	public int colorAt(double a, double b, double z, Sampler mode) {
		
		// Samples the grid's own image rather than the stored one, with the grid's color scale; a
		// is passed as zoom, and b and z as the coordinates.
		return ColorEncoder.sampleImageFormat(grid.toImage(), a, b, 
			
			z, 
			
			grid.getColorScale(),
			
			mode);
	}
	
	public int getWidth() {
		return grid.getWidth();
	}
	
	public int getHeight() {
		return grid.getHeight();
	}
	
	public int getRgb(int x, int y) {
		return image.getRGB(x, y);
	}
	
	public double valueAt(int x, int y) {
		
		return grid.valueAt(x, y);
	}
}
