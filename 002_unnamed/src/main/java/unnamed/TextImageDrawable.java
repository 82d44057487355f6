package unnamed;

import java.awt.Color;
import java.awt.Image;

/**
 * Provides a PredicateImageDrawable for text painted into an image.
 */
public class TextImageDrawable extends PredicateImageDrawable {

	/**
	 * Text is rendered into an image that is built only when needed. The text, font size and
	 * padding setters each clear the cached image. When no image is cached,
	 * PredicateImageDrawable.getImage calls createImage, which renders a new one and stores it.
	 * The implicit super call uses the predicate that accepts every target.
	 */
	private String text;
	private int fontSize;
	private int padding;
	/**
	 * Default colours are black text on a brightened red background.
	 */
	private Color textColor = Color.BLACK;
	private Color backgroundColor = Color.RED.brighter();
    
    /**
     * Each setter clears the image, so none exists until the first request for it.
     */
    public TextImageDrawable(String text, int fontSize, int padding) {
        setText(text);
        setFontSize(fontSize);
        setPadding(padding);
    }
    
    /**
     * Paints the text into a new image and keeps it as the current image.
     *
     * @see PredicateImageDrawable#getImage()
     */
    @Override
    protected Image createImage() {
    	
    	// The rendered image is stored with setImage, so later requests reuse it until a text,
    	// size or padding setter clears it.
    	this.setImage(GeometryUtil.renderText(getText(),
				getFontSize(),
				getPadding(),
				getTextColor(),
				getBackgroundColor())
		);
    	
    	return getImage();
    }

    private Color getBackgroundColor() {
		return backgroundColor;
	}

	private Color getTextColor() {
		return textColor;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
        //uncache image
		this.setImage((Image)null);
	}

	public int getFontSize() {
		return fontSize;
	}

	public void setFontSize(int fontSize) {
		this.fontSize = fontSize;
		//uncache image
		this.setImage((Image)null);
	}

	public int getPadding() {
		return padding;
	}

	public void setPadding(int padding) {
		this.padding = padding;
		//uncache image
		this.setImage((Image)null);
	}
	
	public void setTextColor(Color textColor) {
		this.textColor = textColor;
	}
	
	public void setBackgroundColor(Color backgroundColor) {
		this.backgroundColor = backgroundColor;
	}
}
