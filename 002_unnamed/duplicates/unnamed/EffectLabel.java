package unnamed;

import annotations.NotNull2;
import annotations.Nullable2;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.font.FontRenderContext;
import java.awt.font.TextLayout;
import java.awt.geom.AffineTransform;
import java.util.Timer;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;

/**
 * A label that renders its text as an outline shape with optional effects.
 */
public class EffectLabel extends JLabel {

	//
	// Fields
	//

	/**
	 * Font used for rendering the text.
	 */
	Font labelFont = null;

	/** 
	 * Color used for default highlighting of the displayed text.
	 */
	Color highlightColor;

	/** 
	 * Second color loaded from the UI defaults.
	 */
	Color baseColor;

	/**
	 * Follow-up text remembered by <code>showStyledText()</code>.
	 */
	String lastText;

	/**
	 * Keys looked up in the UI defaults by the constructors.
	 */
	private static final String[] COLOR_KEYS;

	// decodes the keys looked up in the constructors
	static {
		String[] keys = new String[4];
		int count = 0;
		String data = "";
		int dataLength = "".length();
		char chunkLength = '\u0010';
		int pos = -1;
		int key = 126;
		boolean lastBlock = false;
		while (true) {
			pos++;
			char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
				case 0:
					mask = 58;
					break;
				case 1:
					mask = 94;
					break;
				case 2:
					mask = 36;
					break;
				case 3:
					mask = 95;
					break;
				case 4:
					mask = 47;
					break;
				case 5:
					mask = 55;
					break;
				default:
					mask = 87;
					break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);
			keys[count++] = new String(chars).intern();
			if ((pos += chunkLength) < dataLength) {
				chunkLength = data.charAt(pos);
				continue;
			}
			if (lastBlock) {
				break;
			}
			// second block, decoded with another key
			data = "";
			dataLength = "".length();
			chunkLength = '\u0010';
			pos = -1;
			key = 113;
			lastBlock = true;
		}
		COLOR_KEYS = keys;
	}

	/**
	 * Sets the font used for rendering the text.
	 *
	 * @param font the new font
	 */
	public void setLabelFont(Font font) {
		labelFont = font;
		setFont(labelFont);
	}

	/**
	 * Returns the font used for rendering the text.
	 *
	 * @return the font
	 */
	public Font getLabelFont() {
		return labelFont;
	}

	/**
	 * Sets the color used for default highlighting of the text.
	 *
	 * @param color the new highlighting color
	 */
	public void setHighlightColor(Color color) {
		highlightColor = color;
	}

	/** 
	 * Returns the Color used for default highlighting of the text.
	 *
	 * @return the highlighting Color 
	 */
	public Color getHighlightColor() {
		return highlightColor;
	}

	//
	// Constructors
	//

	public EffectLabel() {
		super();
		highlightColor = UIManager.getColor(COLOR_KEYS[2]);
		baseColor = UIManager.getColor(COLOR_KEYS[1]);
		lastText = null;
		effectType = EFFECT_PLAIN;
		shear = 0;
		animating = false;
	}

	public EffectLabel(String text) {
		super(text);
		highlightColor = UIManager.getColor(COLOR_KEYS[3]);
		baseColor = UIManager.getColor(COLOR_KEYS[0]);
		lastText = null;
		effectType = EFFECT_PLAIN;
		shear = 0;
		animating = false;
	}

	public EffectLabel(String text, int horizontalAlignment) {
		super(text, horizontalAlignment);
		highlightColor = UIManager.getColor(COLOR_KEYS[3]);
		baseColor = UIManager.getColor(COLOR_KEYS[0]);
		lastText = null;
		effectType = EFFECT_PLAIN;
		shear = 0;
		animating = false;
	}

	public EffectLabel(ImageIcon image) {
		super(image);
		highlightColor = UIManager.getColor(COLOR_KEYS[3]);
		baseColor = UIManager.getColor(COLOR_KEYS[0]);
		lastText = null;
		effectType = EFFECT_PLAIN;
		shear = 0;
		animating = false;
	}

	//
	// General methods
	//

	/**
	 * Sets the text on the label to the specified message without using
	 * any highlighting. A convenience shortcut for <code>showStyledText()</code>
	 * with parameters <code>(0, null, null, null, null)</code>.
	 * 
	 * @param text the text to be displayed
	 */
	public void showText(LocalizedMessage text) {
		showStyledText(text.toString(), 0, null, null, null, null);
	}

	/**
	 * Sets the text on the label to the specified message and sets a timer to
	 * clear it after the specified time. A convenience shortcut for 
	 * <code>showStyledText()</code> with default colors.
	 * 
	 * @param text the text to be displayed
	 * @param effect how many seconds the text is displayed; 
	 * 	<code>0</code> indicates it is displayed indefinitely
	 * 	@param finalText Text to switch to after the highlighting of the first
	 * 	text is done. If <code>null</code>, the first text is shown until the
	 * 	hide timer goes off
	 */ 
	public void showTextWithEffect(LocalizedMessage text, int effect, LocalizedMessage finalText) {
		showStyledText(text.toString(), effect, finalText == null ? null : finalText.toString(),null,null,null);
	}

	/**
	 * Sets the text on the label to the specified message with the given
	 * colors and sets a timer to clear it after the specified time.
	 * 
	 * @param text the text to be displayed
	 * @param time how many seconds the text is displayed; 
	 * 	<code>0</code> indicates it is displayed indefinitely
	 * @param finalText text to switch to afterwards, may be <code>null</code>
	 * @param textColor the color of the text, <code>null</code> for default 
	 * 	color
	 * @param bkgdColor Color with which to fill in background; if <code>null</code>,
	 *    background remains transparent 
	 */
	public void showColoredText(@NotNull2 LocalizedMessage text, int time, @Nullable2 LocalizedMessage finalText,
			Color textColor, Color bkgdColor) {
		showStyledText(text.toString(), time, finalText == null ? null : finalText.toString(), textColor, bkgdColor, null);
	}

	/**
	 * Sets the text on the label to the specified string and sets a timer to
	 * clear it at the specified time. The parameter text color may be
	 * <code>null</code> for the default color, <code>highlightColor</code>.
	 * 
	 * @param text the text to be displayed
	 * @param time how many seconds the text is displayed; 
	 * 	<code>0</code> indicates it is displayed indefinitely
	 * 	@param finalText Text to switch to after the highlighting of the first
	 * 	text is done. If <code>null</code>, the first text is shown until the
	 * 	hide timer goes off
	 * @param textColor the color of the text, <code>null</code> for default 
	 * 	color
	 * @param bkgdColor Color with which to fill in background; if <code>null</code>,
	 *    background remains transparent 
	 * @deprecated Use showColoredText
	 */
	@Deprecated
	public void showStyledText(String text, int time, String finalText, 
			Color textColor, Color bkgdColor, Color outlineColor) {
		Counter2[] array = FileUtils2.getCounters();
		if (finalText != null) {
			lastText = finalText;
		} else {
			finalText = getText();
			if (array == null) {
				lastText = finalText;
			}
		}

		if (CollectionUtil.isEmpty(lastText)) {
			lastText = finalText;
		}
		// Compute alternate colors
		if (textColor != null && bkgdColor == null) {
			bkgdColor = UiStyles.getContrastingTextColor(textColor);
		} else if (textColor == null && bkgdColor != null) {
			textColor = UiStyles.getContrastingTextColor(bkgdColor);
		}

		setForeground(textColor != null ? textColor : highlightColor);
		EmptyBorder outside = new EmptyBorder(5, 5, 5, 5);
		CompoundBorder inside = new CompoundBorder(
				new LineBorder(Color.BLACK),outside);
		setBorder(new CompoundBorder(outside, inside));
		if (bkgdColor != null) {
			setBackground(bkgdColor);
			setOpaque(true);
			if (array == null) {
				setOpaque(false);
			}
		} else {
			setOpaque(false);
		}
		setOutlineStroke(outlineColor != null ? 
				new BasicStroke(5) : null);
		setOutlineColor(outlineColor);
		setText(text != null ? text : "");
		if (labelFont == null) {
			labelFont = getFont();
		}
		setFont(new Font(labelFont.getFontName(), Font.BOLD, labelFont.getSize() + 1));
		setVisible(true);
		// set timer to clear label, if needed
		if (time > 0)
			scheduleHide(time);
	}

	/**
	 * Starts or restarts the timer that will hide the label after 
	 * <code>time</code> seconds have elapsed.
	 * 
	 * @param time how many seconds to pause before clearing the text
	 */
	private void scheduleHide(int time) {
		if (hideTimer != null)
			hideTimer.cancel();
		hideTimer = new Timer();
		LabelRefreshTask task = new LabelRefreshTask(this,this);
		hideTimer.schedule(task, time*1000L);
	}


	private Timer hideTimer;


	// FX variables

	/// plain text, no special effect
	public static final int EFFECT_PLAIN = 0;
	/// gradient text
	public static final int EFFECT_GRADIENT = 1;
	/// shadowed text
	public static final int EFFECT_SHADOW = 2;
	/// outlined text
	public static final int EFFECT_OUTLINE = 3;
	/// solid text
	public static final int EFFECT_SOLID = 4;

	/// text highlight type (constants EFFECT_)
	protected int effectType;

	/// shear transform factor applied to text
	protected double shear;

	/// line color to draw text outline
	protected Color outlineColor;

	/// line stroke to draw text outline
	protected Stroke outlineStroke;

	/// fill gradient paint to be used with the gradient effect
	protected GradientPaint fillPaint;

	/// background image
	protected Image backgroundImage;

	// animation data

	/// animation thread
	protected Thread animator;

	/// true if the animation is running
	protected boolean animating;

	/// animation delay
	protected int animationDelay;

	/// current step of the animation
	protected int animationStep;

	//
	// Methods
	//

	/**
	 * Indicates what special effect is used to display the text, one of the 
	 * defined <code>EFFECT_... constants
	 */
	public void setEffectType(int effect) {
		effectType = effect;
		repaint();
	}

	/**
	 * Retrieves the current effect type
	 */
	public int getEffectType() {
		return effectType;
	}

	/**
	 * Sets the current shear transform to be applied to the text.
	 * The value 0 will cause no transformation to be done.
	 */
	public void setShear(double amount) {
		shear = amount;
		repaint();
	}

	/**
	 * Returns the current shear transform factor applied to the text,
	 * see <code>setShear()</code>.
	 */
	public double getShear() {
		return shear;
	}

	/**
	 * Sets the color used to draw the text outline
	 */
	public void setOutlineColor(Color clr) {
		outlineColor = clr;
		repaint();
	}

	/**
	 * Returns the color used to draw the text outline
	 */
	public Color getOutlineColor() {
		return outlineColor;
	}

	/**
	 * Sets the stroke used to draw the text outline
	 */
	public void setOutlineStroke(Stroke s) {
		outlineStroke = s;
		repaint();
	}

	/**
	 * Returns the stroke used to draw the text outline
	 */
	public Stroke getOutlineStroke() {
		return outlineStroke;
	}

	/**
	 * Sets the gradient paint to be used to fill the text with
	 */
	public void setFillPaint(GradientPaint paint) {
		fillPaint = paint;
		repaint();
	}

	/**
	 * Returns the gradient paint used to fill the text with
	 */
	public GradientPaint getFillPaint() {
		return fillPaint;
	}

	/**
	 * Sets the background image.
	 */
	public void setBackgroundImage(Image image) {
		backgroundImage = image;
		repaint();
	}

	/**
	 * Returns the background image.
	 */
	public Image getBackgroundImage() {
		return backgroundImage;
	}

	public void startAnimation(int delay) {
		if (animator != null)
			return;

		animationDelay = delay;
		animationStep = 0;
		animating = true;
		animator = new ColorCycleThread(this);
		animator.start();
	}

	public void stopAnimation() {
		animating = false;
		animator = null;		
	}

	@Override
	public void paintComponent(Graphics g) {

		Counter2[] array = FileUtils2.getCounters();
		Dimension size = getSize();
		Insets insets = getInsets();

		int x1 = insets.left;
		int x2 = insets.top;
		int w = size.width - insets.left - insets.right, h = size.height - insets.top - insets.bottom;

		// fill background
		if (isOpaque()) {
			g.setColor(getBackground());
			g.fillRect(0, 0, size.width, size.height);
		}

		// draw border if available
		paintBorder(g);

		// draw text
		Graphics2D g2 = (Graphics2D) g;
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_ON);
		g2.setRenderingHint(RenderingHints.KEY_RENDERING,RenderingHints.VALUE_RENDER_QUALITY);

		AffineTransform at = null;
		TextLayout tl;
		Shape txs;
		float dx = 0, dy = 0;

		// retrieve font render context
		FontRenderContext frc = g2.getFontRenderContext();
		Rectangle sb;

		String s = getText();
		Font font = getFont();
		if (s.equals(""))
			return;

		// draw text
		tl = new TextLayout(s, font, frc);
		txs = tl.getOutline(AffineTransform.getShearInstance(shear, 0));
		sb = txs.getBounds();

		dx = x1 - sb.x;

		// compute horizontal alignment of the text in the label...
		switch (getHorizontalAlignment()) {
		case SwingConstants.RIGHT:
			dx = x1 + (w - sb.width);
			break;
		case SwingConstants.CENTER:
			dx = x1 + (w - sb.width) / 2;
			if (array == null) {
				dx = x1 + (w - sb.width);
			}
			break;
			// NOTE: fall through if none of the above; no need for a special case code
		}

		// adjust Y to target baseline
		dy = (x2 + h / 2) + tl.getAscent() / 4;

		// create the transform translating the text to the label coordinates
		at = AffineTransform.getTranslateInstance(dx, dy); 
		txs = at.createTransformedShape(txs);

		// draw the outline
		if (outlineColor != null) {
			g2.setColor(outlineColor);
			if (outlineStroke != null)
				g2.setStroke(outlineStroke);
			g2.draw(txs);
		}

		// draw the text
		boolean nextJobNotSkipped = (effectType != EFFECT_GRADIENT || fillPaint != null) || array == null;
		switch (effectType) {
		case EFFECT_GRADIENT:
			if (nextJobNotSkipped) {
				g2.setPaint(fillPaint);
				g2.fill(txs);
				if (array != null) {
					break;
				}
			} else {
				break;
			}
		case EFFECT_SOLID:
			g2.setColor(getForeground());
			g2.fill(txs);
			if (array != null) {
				break;
			}
		default:
			g2.setColor(getForeground());
			g2.fill(txs);
		}
	}
}
