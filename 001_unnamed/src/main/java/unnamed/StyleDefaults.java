package unnamed;

import java.awt.Color;

public class StyleDefaults {
	public int smallSize = 8;
	public int largeSize = 50;
	public Color foreground = Color.RED;
	public Color background = new Color(1.0f, 1.0f, 1.0f, 0.0f);
}
