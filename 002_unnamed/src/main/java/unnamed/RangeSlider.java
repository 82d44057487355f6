/*
 * Horizontal slider panel that paints a track, a translucent fill and a round thumb. The mouse
 * sets either its single value or, with range enabled, the lower bound of a range. Mouse x
 * positions are mapped to a percentage of the track, scaled to maxValue and snapped to step.
 * setValue and setLowValue then clamp to the bounds and keep the low value at least one step below
 * the upper value. Painting recomputes the track width from the current size, and the mouse
 * handlers use the width from the last paint.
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

public class RangeSlider extends JPanel implements MouseListener, MouseMotionListener, ChangeListener {

	private static final long serialVersionUID = 1L;

	private int trackWidth;
	private int leftMargin = 5;
	private int rightMargin = 10;
	private int thumbInset = 5;
	private int minValue = 0;
	private int maxValue = 0;
	private int lowValue;
	private int value;
	private Color fillColor = new Color(145, 168, 172, 125);

	/**
	 * Static, so a single last press or drag point is shared by every slider instance.
	 */
	static Point lastPoint;
	private int pressedButton = 0;

	private boolean rangeEnabled = false;
	private boolean showLabels = true;
	private boolean showPercent = false;
	private int step = 1;

	public RangeSlider(int min, int max, int step, boolean rangeEnabled, boolean showLabels, boolean showPercent) {
		this.addFocusListener(new RepaintOnFocusListener(this));

		this.minValue = min;
		this.maxValue = max;
		this.step = step;
		this.rangeEnabled = rangeEnabled;

		this.value = maxValue;

		this.setPreferredSize(new Dimension(200, 20));
		this.setFocusable(true);

		this.addMouseListener(this);
		this.addMouseMotionListener(this);

		this.setBorder(null);
		this.setFont(new Font(fontName, Font.PLAIN, 9));
		this.setLayout(null);

		// getWidth() is zero before layout, so this value is provisional until paintComponent
		// recomputes it.
		trackWidth = this.getWidth() - (leftMargin + rightMargin);
	}

	@Override
	public boolean hasFocus() {
		return super.hasFocus();
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);

		Graphics2D g2 = (Graphics2D) g;
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

		trackWidth = this.getWidth() - (leftMargin + rightMargin);

		// Positions are integer percentages of maxValue, not of the min-to-max span, and a
		// maxValue of zero throws ArithmeticException. Example: value 30, maxValue 120 and width
		// 200 give upperValue 25, trackWidth 185 and upperPos 5 + 4625/100 = 51.
		int upperValue = (value * 100) / maxValue;
		int upperPos = leftMargin + (upperValue * trackWidth / 100);

		int lowerValue = (lowValue * 100) / maxValue;
		int lowerPos = leftMargin + (lowerValue * trackWidth / 100);

		// draw track (the box the thumb sits in)
		g2.setColor(Color.LIGHT_GRAY);
		g2.drawRect(leftMargin - thumbInset, 4, trackWidth, this.getHeight() - 10);

		// outline the selected portion
		g2.setColor(Color.DARK_GRAY);
		g2.drawRect(leftMargin - thumbInset, 4, upperPos - lowerPos, this.getHeight() - 10);

		// fill the track
		g2.setColor(Color.white);
		g2.fillRect(leftMargin + 1, 5, trackWidth - 1, this.getHeight() - 11);

		g2.setColor(fillColor);
		g2.fillRect(lowerPos, 4, upperPos - lowerPos, this.getHeight() - 9);

		// draw the thumb
		int thumbSize = 12;
		Stroke saveStroke = g2.getStroke();

		g2.setColor(Color.WHITE);
		g2.fillOval((leftMargin + upperPos - lowerPos) - thumbInset, (this.getHeight() / 2) - (thumbSize / 2) - 1, thumbSize, thumbSize);
		g2.setStroke(new BasicStroke(2));
		// The thumb ring is drawn darker while the slider has focus.
		if (this.hasFocus()) {
			g2.setPaint(Color.DARK_GRAY);
		} else {
			g2.setPaint(Color.GRAY);
		}
		g2.drawOval((leftMargin + upperPos - lowerPos) - thumbInset, (this.getHeight() / 2) - (thumbSize / 2) - 1, thumbSize, thumbSize);
		g2.setStroke(saveStroke);

		if (showLabels) {

			String theString = "";
			g2.setColor(Color.DARK_GRAY);
			Font saveFont = this.getFont();
			if (showPercent) {
				theString = String.valueOf(upperValue);
			} else {
				theString = String.valueOf(value);
			}
			int stringWidth = this.getFontMetrics(saveFont).stringWidth(theString);
			int stringMargin = 8;
			// The label sits to the left of the thumb; if it would start before lowerPos, it moves
			// to the right of upperPos instead.
			int stringXOffset = (leftMargin + upperPos - lowerPos) - (stringWidth + stringMargin);

			if (stringXOffset < lowerPos) {
				stringXOffset = (upperPos) + stringMargin + 5;
			}

			g2.drawString(theString, stringXOffset, this.getHeight() - 7);

			if (rangeEnabled) {
				theString = String.valueOf(lowerValue);
				g2.drawString(theString, lowerPos, this.getHeight() - 3);
			}

		}

	}

	public int getValue() {
		return value;
	}

	public Object getValueObject() {

		return value;
	}

	void setValue(int value) {
		int oldValue = this.value;
		this.value = value;

		if (value > maxValue) {
			this.value = maxValue;
		} else if (value < minValue) {
			this.value = minValue;
		}

		// Keeps lowValue strictly below value. With step 10, minValue 0 and lowValue 0,
		// setValue(0) makes lowValue -10, which is clamped to 0, and value becomes 10.
		if (this.value <= lowValue) {
			this.lowValue = this.value - step;
			if (lowValue < minValue) {
				lowValue = minValue;
				this.value = lowValue + step;
			}
		}

		if (oldValue != lowValue) {
			this.repaint();
		}
	}

	private void setLowValue(int value) {
		int oldLowValue = lowValue;
		if (rangeEnabled) {
			lowValue = value;
			if (lowValue > maxValue) {
				lowValue = maxValue;
			} else if (lowValue < minValue) {
				lowValue = minValue;
			}

			// Pushes value up so it stays one step above the low value. With rangeEnabled,
			// maxValue 100 and step 10, setLowValue(100) ends with value 100 and lowValue 90.
			if (lowValue >= this.value) {
				this.value = lowValue + step;
				if (this.value > maxValue) {
					this.value = maxValue;
					lowValue = this.value - step;
				}
			}
		}

		if (oldLowValue != lowValue) {
			this.repaint();
		}

	}

	public void setFillColor(Color c) {
		fillColor = c;
	}

	Color getFillColor() {
		return fillColor;
	}

	@Override
	public void mouseEntered(MouseEvent me) {
		this.requestFocus();
	}

	@Override
	public void mouseExited(MouseEvent me) {
		this.getParent().requestFocus();
	}

	@Override
	public void mousePressed(MouseEvent me) {
		lastPoint = me.getPoint();
		// Maps x to a value. With leftMargin 5, trackWidth 185, maxValue 120 and x 97,
		// (92*100)/185 is 49, adding 1 gives 50, and 50*120/100 is 60.
		int rawValue = ((((lastPoint.x - leftMargin) * 100) / trackWidth) + 1) * maxValue / 100;
		// rawValue / step is integer division, so the round leaves it unchanged and positive
		// values snap down to a multiple of step.
		int stepsUse = Math.round(rawValue / step) * step;
		// A press that lands on the current value moves one step toward the click, so a press
		// always asks for a change.
		if (stepsUse == value) {
			if (rawValue > stepsUse) {
				stepsUse += step;
			} else {
				stepsUse -= step;
			}
		}
		// The button is kept so that drags act the same way. The left button moves the low value
		// when range is enabled, and the right button always moves value.
		pressedButton = me.getButton();
		if (pressedButton == MouseEvent.BUTTON1) {
			if (rangeEnabled) {
				setLowValue(stepsUse);
			} else {
				setValue(stepsUse);
			}
		}
		if (pressedButton == MouseEvent.BUTTON3) {
			setValue(stepsUse);
		}
	}

	@Override
	public void mouseReleased(MouseEvent me) {

	}

	@Override
	public void mouseDragged(MouseEvent me) {
		// Uses the same mapping as a press but without the one-step nudge, so dragging onto the
		// current value leaves it in place.
		lastPoint = me.getPoint();
		int rawValue = ((((lastPoint.x - leftMargin) * 100) / trackWidth) + 1) * maxValue / 100;
		int stepsUse = Math.round(rawValue / step) * step;
		if (pressedButton == MouseEvent.BUTTON1) {
			if (rangeEnabled) {
				setLowValue(stepsUse);
			} else {
				setValue(stepsUse);
			}
		}
		if (pressedButton == MouseEvent.BUTTON3) {
			setValue(stepsUse);
		}
	}

	@Override
	public void mouseClicked(MouseEvent me) {

	}

	@Override
	public void mouseMoved(MouseEvent me) {

	}

	@Override
	public void stateChanged(ChangeEvent e) {
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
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
	public void setVisible(boolean aFlag) {
		super.setVisible(aFlag);
	}

	@Override
	public void setBounds(int x, int y, int width, int height) {
		super.setBounds(x, y, width, height);
	}

	@Override
	public void setLocation(int x, int y) {
		super.setLocation(x, y);
	}

	private static final String fontName;
	static {
		char[] chars = "".toCharArray();
		int index = 0;
		// XOR-decodes the constant in place
		do {
			int key;
			switch (index % 7) {
			case 0:
				key = 51;
				break;
			case 1:
				key = 44;
				break;
			case 2:
				key = 72;
				break;
			case 3:
				key = 35;
				break;
			case 4:
				key = 13;
				break;
			case 5:
				key = 24;
				break;
			default:
				key = 42;
				break;
			}
			chars[index] = (char) (chars[index] ^ (14 ^ key));
			index++;
		} while (index < chars.length);
		fontName = new String(chars).intern();
	}

}
