/*
 * Paints a text label as a mouse-following overlay image, rendered on demand. The text, font size
 * and padding setters clear the stored image, so the next getImage call in PredicateOverlay finds
 * it null and calls createImage to render it again.
 */
package unnamed;

import java.awt.Color;
import java.awt.Image;

/**
 * An overlay that shows a text label
 * 
 */
public class TextLabelOverlay extends PredicateOverlay {

	private String text;
	private int fontSize;
	private int padding;

	private Color textColor = Color.BLACK;
	private Color backgroundColor = Color.RED.brighter();

	/**
	 * Uses the no-argument PredicateOverlay constructor, so the label is accepted on every canvas.
	 */
	public TextLabelOverlay(String text, int fontSize, int padding) {
		setText(text);
		setFontSize(fontSize);
		setPadding(padding);
	}

	/** Renders the label text into the overlay image */
	@Override
	protected Image createImage() {
		// Stores the rendered image so later paints reuse it until a setter clears it.
		setImage(GeometryUtil.renderText(getText(), getFontSize(),
				getPadding(), getTextColor(), getBackgroundColor()));
		return getImage();
	}

	private Color getBackgroundColor() {
		return this.backgroundColor;
	}

	private Color getTextColor() {
		return this.textColor;
	}

	/**
	 * Returns the text inside of this label
	 * 
	 * @return The text
	 */
	public String getText() {
		return this.text;
	}

	public void setText(String text) {
		this.text = text;
		setImage((Image) null);
	}

	public int getFontSize() {
		return this.fontSize;
	}

	public void setFontSize(int fontSize) {
		this.fontSize = fontSize;
		setImage((Image) null);
	}

	public int getPadding() {
		return this.padding;
	}

	public void setPadding(int padding) {
		this.padding = padding;
		setImage((Image) null);
	}

	/**
	 * Leaves the current image in place; the new color is used at the next render.
	 */
	public void setTextColor(Color color) {
		this.textColor = color;
	}
	
	public void setBackgroundColor(Color color) {
		this.backgroundColor = color;
	}
}
