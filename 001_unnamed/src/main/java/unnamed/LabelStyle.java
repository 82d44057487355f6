/*
 * Plain mutable holder for text, color, tooltip and three integer layout settings.
 */
package unnamed;

import java.awt.Color;

class LabelStyle {
	public String	text = "";
	public Color	color = null;
	public String	tooltip = "";
	public int		fontSize;
	public int		weight;
	public int		alignment;
}
