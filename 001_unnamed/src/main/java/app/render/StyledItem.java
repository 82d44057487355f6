package app.render;

import java.awt.Color;
import java.awt.Font;
import java.util.EnumMap;
import java.util.Map;

import unnamed.ColorRole;

/**
 * The label an element of an overlay shows beside itself while the pointer is over it: its text and the style
 * (font, text, background and frame colours) it is drawn in.
 */
public class StyledItem
{
	/** The font and the colours a label is drawn in. */
	public static class Style
	{
		private final Font font;
		private final Map<ColorRole, Color> colors = new EnumMap<>(ColorRole.class);

		public Style(Font font, Color text, Color background, Color foreground)
		{
			this.font = font;
			colors.put(ColorRole.TEXT, text);
			colors.put(ColorRole.BACKGROUND, background);
			// A null colour is stored as given; getColor then falls back to the text colour for
			// that role.
			colors.put(ColorRole.FOREGROUND, foreground);
		}

		public Font getFont()
		{
			return font;
		}

		/** The colour for the role; the text colour for a role the style has no colour for. */
		public Color getColor(ColorRole role)
		{
			Color color = colors.get(role);
			// If the text colour is itself null, the result is null.
			return color != null ? color : colors.get(ColorRole.TEXT);
		}
	}

	/** Dark text on a pale box with a grey frame. */
	public static final Style DEFAULT_STYLE = new Style(new Font(Font.SANS_SERIF, Font.PLAIN, 12), Color.BLACK,
			new Color(255, 255, 225), Color.GRAY);

	private final String label;
	private final Style theme;

	public StyledItem(String label)
	{
		this(label, DEFAULT_STYLE);
	}

	public StyledItem(String label, Style theme)
	{
		this.label = label;
		// A null style falls back to DEFAULT_STYLE, so getTheme never returns null.
		this.theme = theme != null ? theme : DEFAULT_STYLE;
	}

	public String getLabel()
	{
		return label;
	}

	public Style getTheme()
	{
		return theme;
	}

	public Color getColor(ColorRole role)
	{
		return theme.getColor(role);
	}
}
