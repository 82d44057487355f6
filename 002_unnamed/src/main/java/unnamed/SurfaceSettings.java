package unnamed;

import app.core.Sampler;
import java.awt.Color;

/**
 * How a surface is drawn: front and back colours and opacities, transparency, wireframe or smooth
 * shading, subdivisions, which points it is sampled from, and its lighting coefficients.
 */
public class SurfaceSettings {

	public double transparency;
	public boolean wireframe;
	/**
	 * Smooth, shaded and one subdivision unless set; transparency and the three lighting
	 * coefficients start at 0.
	 */
	public boolean smooth = true;
	public int subdivisions = 1;
	public Sampler sampler = Sampler.STANDARD;
	public boolean shaded = true;
	public float ambient;
	public float diffuse;
	public float specular;

	/**
	 * Light grey in front and grey behind, both fully opaque (1) until set.
	 */
	private Color frontColor = Color.LIGHT_GRAY;
	private Color backColor = Color.GRAY;
	private float frontOpacity = 1f;
	private float backOpacity = 1f;

	public Color getFrontColor() {
		return frontColor;
	}

	public void setFrontColor(Color frontColor) {
		// Setters keep values as given; no value is checked or copied.
		this.frontColor = frontColor;
	}

	public Color getBackColor() {
		return backColor;
	}

	public void setBackColor(Color backColor) {
		this.backColor = backColor;
	}

	public float getFrontOpacity() {
		return frontOpacity;
	}

	public void setFrontOpacity(float frontOpacity) {
		this.frontOpacity = frontOpacity;
	}

	public float getBackOpacity() {
		return backOpacity;
	}

	public void setBackOpacity(float backOpacity) {
		this.backOpacity = backOpacity;
	}
}
