/*
 * Mutable style defaults; the second color is fully transparent white.
 */
package unnamed;

import java.awt.Color;

public class StyleDefaults {
	public int strokeWidth = 8;
	public int fontSize = 50;
	public Color color1 = Color.RED;
	public Color color2 = new Color(1.0f, 1.0f, 1.0f, 0.0f);
}
