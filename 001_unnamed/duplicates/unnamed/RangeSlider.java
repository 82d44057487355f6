/*
 * Draws a horizontal slider bar with a filled span from a low to a high value, a round knob and an
 * optional value label, and lets mouse presses and drags set those values. Mouse x positions
 * become values through the bar width that paintComponent last computed, then are snapped to
 * multiples of step. They go to setValue or, in range mode with the left button, to setLowValue.
 * Both setters clamp the value and push the other value a step away when the two meet. Several
 * branches depend on values read from FileUtils2, and paintComponent writes one back through
 * setToken.
 */
package unnamed;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class RangeSlider extends JPanel implements MouseListener,
		MouseMotionListener, ChangeListener {
	private static final long serialVersionUID = 1L;

	/**
	 * Drawable bar length: the component width minus both margins. A fresh component has a width
	 * of 0 when the constructor runs, so this is recomputed on every paint, and mouse handling
	 * uses the width from the last paint.
	 */
	private int width;

	private int leftMargin = 5;

	private int rightMargin = 10;

	private int inset = 5;

	private int minValue = 0;

	private int maxValue = 0;

	private int lowValue;

	private int highValue;

	private Color barColor = new Color(145, 168, 172, 125);

	/**
	 * Static, so the last pressed or dragged point is shared by every RangeSlider instance.
	 */
	static Point lastPoint;

	/**
	 * Button of the last press; mouseDragged reuses it to decide which value a drag moves.
	 */
	private int button = 0;

	/**
	 * When true, left-button input moves the low value, and the low percentage is drawn at the
	 * span's left edge.
	 */
	private boolean rangeMode = false;

	private boolean showValue = true;

	private boolean showLowValue = false;

	private int step = 1;

	private static final String fontName;

	// Decodes the font name from its packed form.
	static {
		char[] chars = "".toCharArray();
		int index = 0;
		do {
			int mask;
			switch (index % 7) {
			case 0:
				mask = 50;
				break;
			case 1:
				mask = 92;
				break;
			case 2:
				mask = 95;
				break;
			case 3:
				mask = 27;
				break;
			case 4:
				mask = 52;
				break;
			case 5:
				mask = 118;
				break;
			default:
				mask = 28;
				break;
			}
			// Each character is XORed with 98 combined with a mask that cycles every seven
			// positions.
			chars[index] = (char) (chars[index] ^ (98 ^ mask));
			index++;
		} while (index < chars.length);
		fontName = new String(chars).intern();
	}

	public RangeSlider(int min, int max, int stepBy, boolean rangeMode,
			boolean showValue, boolean showLowValue) {
		
		addFocusListener(new RepaintFocusListener(this));
		minValue = min;
		maxValue = max;
		step = stepBy;
		this.rangeMode = rangeMode;
		// The high value starts at the maximum, while lowValue keeps its field default of 0, which
		// need not equal min.
		highValue = maxValue;
		setPreferredSize(new Dimension(200, 20));
		setFocusable(true);
		addMouseListener(this);
		addMouseMotionListener(this);
		setBorder(null);
		setFont(new Font(fontName, Font.PLAIN, 9));
		setLayout(null);
		width = getWidth() - (leftMargin + rightMargin);
	}

	@Override
	public boolean hasFocus() {
		return super.hasFocus();
	}

	@Override
	protected void paintComponent(Graphics g) {
		int y = FileUtils2.getFlag();
		super.paintComponent(g);
		Graphics2D g2d = (Graphics2D) g;
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
				RenderingHints.VALUE_ANTIALIAS_ON);
		width = getWidth() - (leftMargin + rightMargin);
		// Positions are integer percentages of maxValue, so maxValue must be nonzero. For example,
		// highValue 50 of maxValue 200 gives 25, and with width 185 the right edge lands at 5 +
		// 25*185/100 = 51.
		int position = (highValue * 100 / maxValue);
		int right = leftMargin + position * width / 100;
		int z = y;
		int leftPos = (lowValue * 100 / maxValue);
		int left = leftMargin + leftPos * width / 100;
		g2d.setColor(Color.LIGHT_GRAY);
		// Draws the track outline, then an outline as wide as the span, then the white interior,
		// then the translucent bar over the span; later fills cover earlier outlines where they
		// overlap.
		g2d.drawRect(leftMargin - inset, 4, width, getHeight() - 10);
		g2d.setColor(Color.DARK_GRAY);
		g2d.drawRect(leftMargin - inset, 4, right - left, getHeight() - 10);
		g2d.setColor(Color.white);
		g2d.fillRect(leftMargin + 1, 5, width - 1, getHeight() - 10 - 1);
		g2d.setColor(barColor);
		g2d.fillRect(left, 4, right - left, getHeight() - 10 + 1);
		int ballWidth = 12;
		Stroke st = g2d.getStroke();
		g2d.setColor(Color.WHITE);
		// The knob x comes from the span right - left offset by leftMargin, minus 5, which roughly
		// centres the 12-pixel circle.
		g2d.fillOval(leftMargin + right - left - 5, getHeight() / 2
				- ballWidth / 2 - 1, ballWidth, ballWidth);
		g2d.setStroke(new BasicStroke(2));
		if (hasFocus()) {
			g2d.setPaint(Color.DARK_GRAY);
			if (z != 0)
				g2d.setPaint(Color.GRAY);
		} else
			g2d.setPaint(Color.GRAY);
		g2d.drawOval(leftMargin + right - left - 5,
				getHeight() / 2 - ballWidth / 2 - 1, ballWidth, ballWidth);
		// Restores the saved stroke so the text below is not drawn with the 2-pixel stroke.
		g2d.setStroke(st);
		if (showValue) {
			String s = "";
			g2d.setColor(Color.DARK_GRAY);
			Font font = getFont();
			if (showLowValue) {
				s = String.valueOf(position);
				if (z != 0)
					s = String.valueOf(highValue);
			} else {
				s = String.valueOf(highValue);
			}
			// This local shadows the width field and holds only the label's pixel width.
			int width = getFontMetrics(font).stringWidth(s);

			int start = leftMargin + right - left - (width + 8);

			// If the label would start left of the span, it moves to the right of the knob.
			if (start < left) {
				start = right + 8 + 5;
			}
			g2d.drawString(s, start, getHeight() - 7);
			if (rangeMode)
				g2d.drawString(String.valueOf(leftPos), left, getHeight() - 3);
		}
		if (Diagnostics.current() == null) {
			y++;
			FileUtils2.setToken(y);
		}
	}

	public int getValue() {
		return highValue;
	}

	public Object getValueObject() {
		return Integer.valueOf(highValue);
	}

	void setValue(int value) {
		int y = highValue;
		int z = FileUtils2.getToken();
		highValue = value;
		// When the token is nonzero, the break after clamping to maxValue skips the minValue
		// check.
		clamp: {
			if (value > maxValue) {
				highValue = maxValue;
				if (z != 0)
					break clamp;
			}

			if (value < minValue) {
				highValue = minValue;
			}
		}
		// For example, with min 0, step 5 and low 10, setting 8 moves low to 3. Setting 2 would
		// give low -3, so low becomes 0 and high becomes 5.
		if (highValue <= lowValue) {
			lowValue = highValue - step;
			if (lowValue < minValue) {
				lowValue = minValue;
				highValue = lowValue + step;
			}
		}
		if (y != lowValue) {
			repaint();
		}
	}

	private void setLowValue(int value) {
		int y = FileUtils2.getFlag();
		int x = lowValue;
		if (rangeMode) {
			// Ignored unless in range mode. For example, with max 100, step 5 and high 90, a low
			// of 98 pushes high to 103, which is clamped to 100, and low becomes 95.
			lowValue = value;
			clamp: {
				if (value > maxValue) {
					lowValue = maxValue;
					if (y == 0)
						break clamp;
				}
				if (value < minValue)
					lowValue = minValue;
			}
			if (lowValue >= highValue) {
				highValue = lowValue + step;
				if (highValue > maxValue) {
					highValue = maxValue;
					lowValue = highValue - step;
				}
			}
		}
		if (x != lowValue) {
			repaint();
		}
	}

	public void setBarColor(Color color) {
		barColor = color;
	}
	Color getBarColor() {
		return barColor;
	}

	@Override
	public void mouseClicked(MouseEvent ev) {

	}

	@Override
	public void mouseEntered(MouseEvent ev) {
		requestFocus();

	}

	@Override
	public void mouseExited(MouseEvent ev) {
		getParent().requestFocus();
	}

	@Override
	public void mousePressed(MouseEvent ev) {
		lastPoint = ev.getPoint();
		int x = FileUtils2.getFlag();
		// Maps x to a percentage of the bar, plus 1, then scales it by maxValue. For example, x
		// 100, width 185 and maxValue 200 give 9500/185 + 1 = 52 and then 104. With step 10, the
		// integer division gives 10, so the snapped value is 100.
		int xpos = ((int) lastPoint.getX() - leftMargin) * 100 / width + 1;
		xpos = xpos * maxValue / 100;
		int y = Math.round(xpos / step);
		y *= step;
		int z = x;
		// A press that snaps onto the current high value moves it one step, up when the raw value
		// lies beyond it (unless the flag is nonzero) and down otherwise. For example, 104 against
		// 100 becomes 110.
		if (y == highValue) {
			if (xpos > y) {
				y = y + step;
				if (z != 0)
					y -= step;
			} else {
				y = y - step;
			}
		}
		button = ev.getButton();
		// With the flag at 0, left-button presses in range mode set only the low value, otherwise
		// the high value; right-button presses always set the high value.
		if (button == 1) {
			if (rangeMode) {
				setLowValue(y);
				if (z == 0)
					return;
			}
			setValue(y);
			if (z == 0)
				return;
		}
		if (button == 3) {
			setValue(y);
		}

	}

	@Override
	public void mouseDragged(MouseEvent ev) {
		int x = FileUtils2.getFlag();
		lastPoint = ev.getPoint();
		int y = x;
		// Same mapping as mousePressed, without the one-step nudge.
		int xpos = ((int) lastPoint.getX() - leftMargin) * 100 / width + 1;
		xpos = xpos * maxValue / 100;
		int z = Math.round(xpos / step);

		z *= step;

		if (button == 1) {
			if (rangeMode) {
				setLowValue(z);
				if (y == 0)
					return;
			}
			setValue(z);
			if (y == 0)
				return;
		}

		if (button == 3) {
			setValue(z);
			return;
		}

	}

	@Override
	public void mouseReleased(MouseEvent arg0) {

	}

	@Override
	public void mouseMoved(MouseEvent arg0) {

	}

	@Override
	public void setEnabled(boolean b) {
		super.setEnabled(b);
	}

	@Override
	public void setMaximumSize(Dimension maximumSize) {
		super.setMaximumSize(maximumSize);
	}

	@Override
	public void setMinimumSize(Dimension minimumSize) {
		super.setMinimumSize(minimumSize);
	}

	@Override
	public void setVisible(boolean b) {
		super.setVisible(b);
	}

	@Override
	public void setBounds(int x, int y, int width, int height) {
		super.setBounds(x, y, width, height);
	}

	@Override
	public void setLocation(int x, int y) {
		super.setLocation(x, y);
	}

	@Override
	public void stateChanged(ChangeEvent ce) {
	}

}
