/*
 * Draws a horizontal timeline in a Swing layered pane and turns mouse and key input into view and
 * item changes. The view has a left gutter gutterWidth pixels wide, a caption band, a column-label
 * band and a grid whose columns follow layout.scale. The cursor Calendar is the time drawn at the
 * grid's left edge, and timeToX and xToTime convert between times and grid-relative pixels from
 * that anchor. paintCursorLines both paints and hit-tests: mouse handlers call it with paint false
 * and a null Graphics so the Session controller fills the shared NodeState2 selection, which the
 * handlers then read. A press records dragOrigin and dragAnchor for mouseDragged, which moves or
 * resizes the selected item or pans the cursor. accepts records Ctrl, and the next wheel event
 * then changes the scale.
 */
package unnamed;

import annotations.Nullable2;

import geometry.Point22;
import geometry.Point3;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Paint;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.font.TextAttribute;
import java.awt.geom.AffineTransform;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;

import javax.swing.JButton;
import javax.swing.JLayeredPane;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.event.ChangeListener;

/**
 * Timeline view that draws a time grid with header captions, item rows and
 * cursor lines. Ctrl + mouse wheel changes the time scale.
 */
public class CalendarView extends JLayeredPane implements MeEventListener, MouseListener, MouseMotionListener, MouseWheelListener, KeyListener, ComponentListener, KeyFilter, PlaybackListener {

	protected static final boolean DEBUG = false;
	/**
	 * Layout metrics in pixels. They are static, so every instance shares them; the static
	 * initialiser sets them after the string table is built.
	 */
	public static int gutterWidth;
	public static int headerHeight;
	public static int subHeaderHeight;
	public static int headerOffset;
	/**
	 * Top of the grid area, derived in the static initialiser as headerOffset + subHeaderHeight,
	 * that is 40 + 40 = 80 pixels.
	 */
	public static int gridTop;
	public static int itemGap;
	public static int itemHeight;
	public static int barHeight;
	/**
	 * Lookup table filled by the static initialiser and read by index for captions, font names,
	 * label parts and messages throughout the class.
	 */
	private static final String[] strings;

	static {
		// Table slots are filled in order through count, one slot per block read from the packed
		// text; the array has room for 66 entries.
		String[] decoded = new String[66];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		// The first block has a fixed length of 3; each later block's length is read from the
		// character that follows the previous block.
		int partLength = 3;
		int pos = -1;
		int salt = 83;
		boolean lastBlock = false;
		while (true) {
			String part = packed.substring(++pos, pos + partLength);
			char[] chars = part.toCharArray();
			int index = 0;
			// each character is xored with the block salt and a key that repeats every seven characters
			do {
				int key;
				switch (index % 7) {
				case 0:
					key = 35;
					break;
				case 1:
					key = 20;
					break;
				case 2:
					key = 24;
					break;
				case 3:
					key = 87;
					break;
				case 4:
					key = 20;
					break;
				case 5:
					key = 44;
					break;
				default:
					key = 81;
					break;
				}
				chars[index] = (char) (chars[index] ^ (salt ^ key));
				index++;
			} while (index < chars.length);
			decoded[count++] = new String(chars).intern();
			// Advances past the block just read; if text remains, the next character supplies the
			// next block length and the loop goes on.
			if ((pos += partLength) < packedLength) {
				partLength = packed.charAt(pos);
				continue;
			}
			// The second packed source is processed once, with a different salt and first-block
			// length; lastBlock ends the loop after it.
			if (lastBlock)
				break;
			packed = "";
			packedLength = packed.length();
			partLength = 13;
			pos = -1;
			salt = 96;
			lastBlock = true;
		}
		strings = decoded;
		// headerOffset is set equal to headerHeight, so the grid starts at 80 pixels and bars are
		// (int)(0.8 * 30) = 24 pixels tall.
		gutterWidth = 400;
		headerHeight = 40;
		subHeaderHeight = 40;
		headerOffset = headerHeight;
		gridTop = headerOffset + subHeaderHeight;
		itemGap = 40;
		itemHeight = 30;
		barHeight = (int) (0.8 * itemHeight);
	}

	public Layout2 getTimeLayout() {
		return layout;
	}

	/**
	 * Returns the pixel offset of time from anchor windowMid within a span of windowSize pixels,
	 * and callers add gutterWidth themselves. Both instants are truncated to whole seconds first.
	 * The scale comes from formatter.secondsPerUnit(windowMid): if that gave 3600 with windowSize
	 * 800, a time 1800 s after the anchor maps to 400. A null time yields -1, so callers get
	 * gutterWidth - 1 and their x >= gutterWidth checks skip the drawing.
	 */
	public static int timeToX(Calendar time, Calendar windowMid, TimeFormatter formatter, int windowSize) {
		if (time == null)
			return -1;
		double diff = (double) (time.getTimeInMillis() / 1000 - windowMid.getTimeInMillis() / 1000);
		int x = (int) (diff / formatter.secondsPerUnit(windowMid) * windowSize);
		return x;
	}

	/**
	 * Inverse of timeToX, except that this method subtracts the gutter from width itself. With
	 * width 1200 the span is 800 pixels, so x = 400 gives half of secondsPerUnit(anchor) after the
	 * anchor. The result is rounded down to whole seconds. Because the conversion is linear,
	 * callers that only use a difference of two results can pass raw component x values.
	 */
	public static Calendar xToTime(double x, Calendar anchor, TimeFormatter timeUnit, int width) {
		int realWidth = width - CalendarView.gutterWidth;
		double sub = x * timeUnit.secondsPerUnit(anchor) / realWidth;
		Calendar target = Calendar.getInstance();
		target.setTimeInMillis(1000L * (anchor.getTimeInMillis() / 1000 + (long) sub));
		return target;
	}

	/**
	 * Set to VK_CONTROL by accepts and reset to -1 after each Ctrl zoom in mouseWheelMoved, so
	 * Ctrl must be recorded again before each zoom.
	 */
	int pendingModifier = -1;
	/**
	 * Snapshot of the selected item's start and end, taken on click and release. Drags compute new
	 * times from this snapshot rather than from the live values, so successive drag events do not
	 * add up.
	 */
	Calendar selectionStart = Calendar.getInstance();
	Calendar selectionEnd = Calendar.getInstance();

	public Calendar getCursorDate() {
		return cursor;
	}

	/**
	 * Holds the active scale and the values updateLayout derives for it: column width and count,
	 * first label, captions and start index. The scale starts as MONTHLY.
	 */
	protected Layout2 layout = new Layout2(this, TimeFormatter.MONTHLY);

	/**
	 * Column counts and wrap values: minutesInGrid and hoursInGrid give the column counts for the
	 * SECONDLY and MINUTLY scales, and the per-unit counts below give the moduli used by
	 * getLabelValue.
	 */
	protected static final int monthsInGrid = 12;
	protected static final int hoursInGrid = 12;
	protected static final int minutesInGrid = 12;
	protected static final int daysInGrid = 7;
	protected static final int halfDaysInGrid = 5;
	protected static final int weeksInGrid = 12;
	protected static final int yearsInGrid = 12;
	protected final int daysInWeek = 7;
	protected final int minutesInHour = 60;
	protected final int secondsInMinute = 60;
	protected final int hoursInDay = 24;
	protected final int weekdayCount = 7;
	protected final int monthCount = 12;
	protected final int weeksInYear = 52;

	/**
	 * Time drawn at the grid's left edge. Zoom, drag panning, double-clicks and the step methods
	 * change it in place.
	 */
	Calendar cursor = Calendar.getInstance();
	protected Color backgroundColor = new Color(255, 255, 255);
	protected AffineTransform transform = new AffineTransform();
	protected Point22 dragOrigin = new Point22();
	protected Point22 dropPoint = new Point22();
	/**
	 * Copy of cursor taken on mouse press. Panning recomputes cursor from this copy on every drag
	 * event instead of changing the current value step by step.
	 */
	protected Calendar dragAnchor = null;
	protected int dragButton;
	protected MainFrame4 host = null;
	/**
	 * Instants marked by dotted vertical lines, pink for the start and blue for the end; setRange
	 * sets them, and both start at construction time.
	 */
	protected Calendar rangeStart = Calendar.getInstance();
	protected Calendar rangeEnd = Calendar.getInstance();
	/**
	 * Hit-test result shared between paintCursorLines and the mouse handlers; it is reset before
	 * each hit-test pass.
	 */
	protected NodeState2 selection = new NodeState2();
	/**
	 * Last item that was selected, kept across zooms so mouseWheelMoved can re-centre on it even
	 * after the selection is reset.
	 */
	BaseNode focusedItem = null;
	Rectangle clipArea;
	protected JScrollPane scrollPane = null;
	private ChangeListener viewportListener;
	private Identified hoveredTarget;

	public MainFrame4 getHost() {
		return host;
	}

	public Refreshable getSelection() {
		return selection;
	}

	/**
	 * Puts date about half a view width from the left edge. After setting cursor, it steps back
	 * columnCount / 2 boundaries: at MONTHLY with 12 columns that is the first day of the month
	 * six months earlier, at midnight.
	 */
	public void setCursorDate(Date date) {
		cursor.setTime(date);
		Calendar newStart = nextBoundary(cursor, layout.scale, -layout.columnCount / 2);
		cursor.setTime(newStart.getTime());
	}

	/**
	 * Registers this view with the controller so events reach the onEvent methods, and makes it
	 * focusable so key events arrive. The viewport listener is only created here; setScrollPane
	 * attaches it.
	 */
	public CalendarView(MainFrame4 parent) {
		host = parent;
		host.getController().addListener(this);
		setBackground(backgroundColor);
		addMouseMotionListener(this);
		addMouseListener(this);
		addKeyListener(this);
		addMouseWheelListener(this);
		setFocusable(true);
		requestFocusInWindow();
		addComponentListener(new ComponentRepaintListener(this));
		addFocusListener(new FocusRepaintListener(this));
		this.viewportListener = new ViewportListener(this);
		transform.setToIdentity();
	}

	/**
	 * Detaches the listener from the previous viewport before attaching it to the new one, so at
	 * most one viewport notifies this view. A null argument just detaches.
	 */
	public void setScrollPane(JScrollPane sp) {
		if (scrollPane != null) {
			scrollPane.getViewport().removeChangeListener(viewportListener);
		}
		scrollPane = sp;
		if (scrollPane != null) {
			scrollPane.getViewport().addChangeListener(viewportListener);
		}
	}

	/**
	 * Sets the preferred size from the content height on every paint so the enclosing scroll pane
	 * follows the number of rows. The custom drawing runs first and super.paint draws child
	 * components on top.
	 */
	@Override
	public void paint(Graphics g) {
		updatePreferredSize();
		update(g);
		super.paint(g);
	}

	@Override
	public void update(Graphics g) {
		Image offscreen = null;
		Rectangle clip = g.getClipBounds();
		g.setColor(this.getBackground());
		g.fillRect(0, 0, clip.width, clip.height);
		g.setColor(this.getForeground());
		g.translate(-clip.x, -clip.y);
		Graphics2D g2 = (Graphics2D) g;
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
		paintCursorLines(true, getMousePosition(true), g2, selection);
		g2.setTransform(new AffineTransform());
		g.drawImage(offscreen, clip.x, clip.y, this);
	}

	/**
	 * Returns null when the pointer is outside the component.
	 */
	protected Point3 getMousePoint() {
		Point mousePoint2 = getMousePosition(true);
		Point3 mousePoint = null;
		if (mousePoint2 != null) {
			mousePoint = new Point3(mousePoint2.x, mousePoint2.y);
		}
		return mousePoint;
	}

	protected void updatePreferredSize() {
		setPreferredSize(new Dimension(getWidth(), getContentHeight()));
		this.revalidate();
	}

	/**
	 * Runs the four controller passes (rows, items, links, markers) in that order, either drawing
	 * or, with paint false and a null g, only hit-testing into senseSelection. updateLayout runs
	 * first so column data match the current width. Night and weekend shading is drawn before the
	 * content and the grid and header after it, so the header covers content. Returns true if any
	 * controller pass returned true. A senseSelection that is not a NodeState2, or a non-null
	 * Session.getFlags(), logs an error and returns false.
	 */
	protected boolean paintCursorLines(boolean paint, Point mouse,
			Graphics2D g, Refreshable senseSelection) {
		int[] flags = Session.getFlags();
		if (senseSelection instanceof NodeState2 && flags == null) {
			boolean selectionFound = false;
			NodeState2 selNode = (NodeState2) senseSelection;
			updateLayout();
			Session controller = (host != null) ? host.getController() : null;
			if (controller != null) {

				int xoffs = 0;
				int yoffs = 0;
				if (clipArea != null) {
					xoffs = clipArea.x;
					yoffs = clipArea.y;
				}
				Point3 intersection = null;
				if (mouse != null) {
					// With no pointer position the crosshair point defaults to the origin, which
					// is left of the gutter, so no crosshair is drawn.
					intersection = new Point3(mouse.x, mouse.y);
				} else {
					intersection = new Point3(0.0f, 0.0f);
				}
				intersection.add(new Point3(xoffs, yoffs));
				Color color = new Color(100, 150, 0);
				Stroke solid = new BasicStroke(1.0f);
				Composite hedge = null;
				float dash1[] = { 5.0f };
				Stroke dotted = new BasicStroke(1.0f, BasicStroke.CAP_ROUND,
						BasicStroke.JOIN_MITER, 10.0f, dash1,
						0.0f);
				if (paint)
					paintTicks(g, cursor);
				boolean viewRecalcRequired = false;
				if (controller.paintRows(paint, intersection, g, cursor, layout, selNode, getWidth())) {
					viewRecalcRequired = true;
				}
				if (controller.paintItems(paint, intersection, g, cursor, layout, selNode, getWidth())) {
					viewRecalcRequired = true;
				}
				if (controller.paintLinks(paint, intersection, g, cursor, layout, selNode, getWidth())) {
					viewRecalcRequired = true;
				}
				if (controller.paintMarkers(paint, intersection, g, cursor, layout, selNode, getWidth())) {
					viewRecalcRequired = true;
				}

				if (paint) {
					// Draws the crosshair only when the pointer is right of the gutter: a vertical
					// dotted line from the grid top down to the pointer and a horizontal one from
					// the left edge to the pointer.
					if ((int) intersection.x >= gutterWidth) {
						Painter.drawLine(g, new Point22(xoffs
								+ (int) intersection.x, (int) (yoffs
								+ gridTop)), new Point22(xoffs
								+ (int) intersection.x, (int) intersection.y), color,
								dotted, hedge);
						Painter.drawLine(g,
								new Point22(xoffs, (int) intersection.y),
								new Point22(xoffs + (int) intersection.x, (int) intersection.y), color,
								dotted, hedge);
					}
					// Range markers before cursor map left of the gutter and are skipped.
					int rangeEndX = gutterWidth + timeToX(rangeEnd, cursor,
							layout.scale, getWidth() - gutterWidth);
					if (rangeEndX >= gutterWidth) {

						Color blue = new Color(0, 0, 255);
						Painter.drawLine(
								g,
								new Point22(xoffs + rangeEndX, (int) (yoffs + gridTop)),
								new Point22(xoffs + rangeEndX, getHeight()), blue, dotted,
								hedge);
					}
					int rangeStartX = gutterWidth + timeToX(rangeStart, cursor,
							layout.scale, getWidth() - gutterWidth);
					if (rangeStartX >= gutterWidth) {
						Color pink = new Color(200, 100, 100);
						Painter.drawLine(
								g,
								new Point22(xoffs + rangeStartX, (int) (yoffs + gridTop)),
								new Point22(xoffs + rangeStartX, getHeight()), pink, dotted,
								hedge);
					}
				}
				selectionFound = viewRecalcRequired;
			}
			if (paint) {
				paintGrid(g, cursor);
			}
			return selectionFound;
		}
		Log.logger.error(CalendarView.strings[19]);
		return false;
	}

	/**
	 * Fills layout from the cursor fields and the current width. When Session.getFlags() returns
	 * null, each case returns after setting its own values. Finer scales divide the width by count
	 * + 1: HOURLY at width 1300 gives 1300 / 13 = 100 pixels per column for 12 columns. Captions
	 * name the current and next coarser period.
	 */
	protected void updateLayout() {
		cursor.getTime();
		int[] flags = Session.getFlags();
		int month = cursor.get(Calendar.MONTH);
		int second = cursor.get(Calendar.SECOND);
		int minute = cursor.get(Calendar.MINUTE);
		int hour = cursor.get(Calendar.HOUR_OF_DAY);
		int year = cursor.get(Calendar.YEAR);
		cursor.get(Calendar.DAY_OF_MONTH);
		int dayOfWeek = cursor.get(Calendar.DAY_OF_WEEK);
		cursor.getActualMaximum(Calendar.DAY_OF_MONTH);
		cursor.getActualMinimum(Calendar.DAY_OF_WEEK);
		cursor.getActualMaximum(Calendar.WEEK_OF_MONTH);
		cursor.get(Calendar.WEEK_OF_YEAR);

		int weekOfYear = cursor.get(Calendar.WEEK_OF_YEAR);
		int endDayOfYear = cursor.getActualMaximum(Calendar.DAY_OF_YEAR);

		switch (this.layout.scale) {
		case SECONDLY:
			this.layout.columnWidth = getWidth() / (minutesInGrid + 1);
			this.layout.columnCount = minutesInGrid;
			this.layout.firstLabel = second;
			this.layout.leftCaption = hour + strings[33]
					+ minute
					+ strings[22]
					+ DateUtil.formatDateWith(cursor.getTime(), strings[60]) + "";
			this.layout.rightCaption = hour + strings[29] + (minute + 1) % 60
					+ strings[34]
					+ DateUtil.formatDateWith(
							nextBoundary(cursor, TimeFormatter.HOURLY, 1)
									.getTime(), strings[25]) + "";
			this.layout.startIndex = this.layout.columnCount - 1;
			if (flags == null)
				return;
		case MINUTLY:
			this.layout.columnWidth = getWidth() / (hoursInGrid + 1);
			this.layout.columnCount = hoursInGrid;
			this.layout.firstLabel = minute;
			this.layout.leftCaption = hour + strings[4]
					+ DateUtil.formatDateWith(cursor.getTime(), strings[25])
					+ "";
			this.layout.rightCaption = (hour + 1) % 24
					+ strings[46]
					+ DateUtil.formatDateWith(
							nextBoundary(cursor, TimeFormatter.HOURLY, 1)
									.getTime(), strings[25]) + "";
			this.layout.startIndex = this.layout.columnCount - 1;
			if (flags == null)
				return;
		case HOURLY:
			this.layout.columnWidth = getWidth() / 13;
			this.layout.columnCount = 12;
			this.layout.firstLabel = hour;
			this.layout.leftCaption = getWeekdayName(dayOfWeek) + " "
					+ DateUtil.formatDateWith(cursor.getTime(), strings[25]);
			// Calendar weekdays run from 1 (Sunday) to 7 (Saturday), so the day after Saturday
			// wraps from 8 back to 1.
			this.layout.rightCaption = getWeekdayName((dayOfWeek + 1) == 8 ? 1 : dayOfWeek + 1)
					+ " "
					+ DateUtil.formatDateWith(
							nextBoundary(cursor, TimeFormatter.HALF_DAY, 1)
									.getTime(), strings[25]);
			this.layout.startIndex = this.layout.columnCount - 1;
			if (flags == null)
				return;
		case HALF_DAY:
			this.layout.columnWidth = getWidth() / 7;
			this.layout.columnCount = 7;
			this.layout.firstLabel = dayOfWeek;
			this.layout.leftCaption = strings[39] + weekOfYear + strings[53]
					+ year + "";
			this.layout.rightCaption = strings[39] + (weekOfYear + 1) + strings[48]
					+ year + "";
			this.layout.startIndex = 1;
			if (flags == null)
				return;
		// A WEEKLY layout always returns here when Session.getFlags() is null, on a Sunday as on
		// any other day.
		case WEEKLY:
			this.layout.columnWidth = getWidth() / 5;
			this.layout.columnCount = 5; // weeks
			this.layout.firstLabel = weekOfYear;
			this.layout.leftCaption = getMonthName(month) + " " + year;
			this.layout.rightCaption = getMonthName((month + 1) % 12) + " "
					+ year;
			this.layout.startIndex = 0;
			if (dayOfWeek != Calendar.SUNDAY)
				return;
			if (flags == null)
				return;
		case MONTHLY:
			// Pixels per day across the cursor's year: a width of 1460 in a 365-day year gives
			// 4.0.
			this.layout.dayWidth = getWidth() / (double) endDayOfYear;
			this.layout.columnWidth = getWidth() / 12;
			this.layout.columnCount = 12; // MONTHS
			this.layout.firstLabel = month;
			this.layout.leftCaption = year + "";
			this.layout.rightCaption = (year + 1) + "";
			this.layout.startIndex = 0;
			break;
		default:
			return;
		}
	}

	/**
	 * Measures one unit of the current scale in pixels at the cursor: the x of cursor moved by 0
	 * units minus the x of cursor moved by 1 unit. The first term maps to gutterWidth, so the
	 * result is simply the second offset.
	 */
	protected int getColumnWidth() {
		int xa = gutterWidth
				+ timeToX(offsetDate(cursor, layout.scale, 0),
						cursor, layout.scale, getWidth()
								- gutterWidth);
		int xb = gutterWidth
				+ timeToX(offsetDate(cursor, layout.scale, 1),
						cursor, layout.scale, getWidth()
								- gutterWidth);
		return xb - xa;
	}

	/**
	 * Draws the header captions and the grid lines.
	 */
	protected boolean paintGrid(Graphics2D g, Calendar origin) {
		// Header layout: a full-width caption band of height headerOffset, then a label band down
		// to gridTop. Column lines and labels are drawn next, then the two captions on either side
		// of the next coarser boundary, and finally the gutter parts of both bands on top.
		int[] flags = Session.getFlags();
		Hashtable<TextAttribute, Object> attribs = new Hashtable<TextAttribute, Object>();
		attribs.put(TextAttribute.FAMILY, strings[30]);
		attribs.put(TextAttribute.FOREGROUND, new Color(0, 0, 0));
		attribs.put(TextAttribute.SIZE, 50);
		AffineTransform caption = new AffineTransform();
		caption.setToIdentity();
		int xoffs = 0;
		int yoffs = 0;
		if (clipArea != null) {
			xoffs = clipArea.x;
			yoffs = 2 * clipArea.y;
		}
		Color h1 = new Color(200, 200, 200);
		Color h2 = new Color(0, 0, 200);
		BasicStroke h3 = new BasicStroke(2.0f);
		BasicStroke h4 = new BasicStroke(0);
		Painter.drawRect(
				g,
				new Point22(xoffs, yoffs), getWidth(),
				headerOffset, FillStyle.FILLED_AND_HEDGE, h1, h2, h3, h4,
				null, null);
		Color s1 = new Color(220, 220, 220);
		Color s2 = null;
		Painter.drawRect(
				g,
				new Point22(xoffs, yoffs + headerOffset), getWidth(),
				gridTop - headerOffset, FillStyle.FILLED, s1, s2,
				null, null, null, null);
		Color f1 = new Color(0, 0, 200);
		BasicStroke f3 = new BasicStroke(0);
		Composite f4 = null;
		int w = getColumnWidth();
		// Visits columnCount + daysInWeek boundaries starting at the cursor's boundary from
		// truncateDate. Boundaries that map left of the gutter are not drawn.
		for (int i = 0; i < layout.columnCount + this.daysInWeek; (i) = (i) + (1)) {
			Calendar iDate = truncateDate(origin, layout.scale, i);
			int x = gutterWidth
					+ timeToX(iDate, origin, layout.scale,
							getWidth() - gutterWidth);
			// At HALF_DAY scale, also draws a dotted line halfway across each day column, at x + w
			// / 2.
			if (layout.scale == TimeFormatter.HALF_DAY) {
				float dash1[] = { 5.0f };
				Stroke dotted = new BasicStroke(1.0f, BasicStroke.CAP_ROUND,
						BasicStroke.JOIN_MITER, 10.0f, dash1, 0.0f);
				Color color = new Color(200, 200, 200);
				if (x >= gutterWidth) {
					Painter.drawLine(g, new Point22(xoffs + x + (int) (w / 2),
							(int) (yoffs + gridTop)), new Point22(xoffs + x + (int) (w / 2),
							yoffs + getHeight()), color, dotted, f4);
				}
			}
			f1 = new Color(150, 150, 150);
			f3 = new BasicStroke(1.0f);
			if (x >= gutterWidth) {
				Painter.drawLine(g, new Point22(xoffs + x, (int) (yoffs
						+ headerOffset)), new Point22(xoffs + x,
						yoffs + getHeight()), f1, f3, f4);
			}
			// Each label is centred in its column and in the label band: y = gridTop -
			// subHeaderHeight / 2 + captionH / 2, or 60 + captionH / 2 with the default metrics.
			int v = getLabelValue(i);
			String captionString = "" + formatLabel(v);
			h1 = new Color(0, 0, 0);
			h2 = new Color(0, 0, 0);
			float captionH = Painter.stringHeight(g, captionString,
					new Font(strings[11], 0, 18));
			float captionW = Painter.stringWidth(g, captionString,
					new Font(strings[11], 0, 18));
			Painter.drawString(g, captionString,
					new Point22(xoffs + x + ((double) w * 0.5)
							- ((double) captionW * 0.5), (yoffs
							+ gridTop - ((double) subHeaderHeight * 0.5) + ((double) captionH * 0.5))),
					new Font(strings[11], 0, 18), false, h1, h2,
					1, 0.0f, caption);
		}
		// The argument is returned only for a scale outside the ladder, so the divider goes at the
		// next boundary one step coarser than the current scale. At HOURLY that is the next
		// midnight, and at MONTHLY the first day of the next year.
		TimeFormatter coarserScale = coarserScale(TimeFormatter.MONTHLY);
		int x = gutterWidth
				+ timeToX(nextBoundary(origin, coarserScale, 1),
						origin, layout.scale, getWidth() - gutterWidth);
		Painter.drawLine(
				g,
				new Point22(xoffs + x, (yoffs
						+ 0)), new Point22(xoffs + x, (yoffs
						+ headerOffset)), f1, f3, f4);
		String captionString = layout.leftCaption;
		h1 = new Color(0, 0, 0);
		h2 = new Color(0, 0, 0);
		float captionH = Painter.stringHeight(g, captionString, new Font(
				strings[36], 0, 18));
		float captionW = Painter.stringWidth(g, captionString, new Font(
				strings[36], 0, 18));
		// Left caption centred between the gutter and the divider, right caption centred between
		// the divider and the right edge.
		Painter.drawString(
				g,
				captionString,
				new Point22(xoffs + gutterWidth
						+ (double) ((x - gutterWidth) / 2) - (double) (0.5 * captionW), (yoffs
						+ (double) (headerOffset / 2) + (double) (0.5 * captionH))),
				new Font(strings[36], 0, 18), false, h1, h2,
				1, 0.0f, caption);

		captionString = layout.rightCaption;
		captionH = Painter.stringHeight(g, captionString,
				new Font(strings[36], 0, 18));
		captionW = Painter.stringWidth(g, captionString,
				new Font(strings[36], 0, 18));
		Painter.drawString(g, captionString,
				new Point22(xoffs + x + (getWidth() - x) / 2 - 0.5
						* captionW, yoffs + (headerOffset / 2) + 0.5 * captionH),
				new Font(strings[36], 0, 18), false, h1, h2,
				1, 0.0f, caption);

		h1 = new Color(200, 200, 200);
		h2 = new Color(0, 0, 200);
		h3 = new BasicStroke(2.0f);
		h4 = new BasicStroke(0);
		// Repaints the gutter parts of both bands after the captions, so anything drawn into the
		// gutter in the loop above is covered.
		Painter.drawRect(
				g,
				new Point22(xoffs, yoffs), gutterWidth,
				headerOffset, FillStyle.FILLED_AND_HEDGE, h1, h2, h3, h4,
				null, null);
		s1 = new Color(220, 220, 220);
		s2 = null;
		Painter.drawRect(
				g,
				new Point22(xoffs, yoffs + headerOffset), gutterWidth,
				gridTop - headerOffset, FillStyle.FILLED, s1, s2,
				null, null, null, null);
		// Before the host reports loaded, the gutter below the header is painted white.
		if (!host.isLoaded()) {
			Color l1 = new Color(255, 255, 255);
			Painter.drawRect(g, new Point22(0.0, yoffs + gridTop),
					(gutterWidth), getHeight(), FillStyle.FILLED, l1,
					null, null, null, null, null);
		}
		// Separator lines: a thin one under the caption band, a 2-pixel one at the grid top and a
		// 2-pixel vertical one along the gutter edge.
		Color l1 = new Color(0, 0, 0);
		BasicStroke l2 = new BasicStroke(1);
		Composite hedge2 = null;
		Painter.drawLine(g, new Point22(xoffs, yoffs + headerOffset),
				new Point22(xoffs + getWidth(), yoffs + headerOffset),
				l1, l2, hedge2);

		Painter.drawLine(g, new Point22(xoffs, yoffs + gridTop),
				new Point22(xoffs + getWidth(), yoffs + gridTop),
				l1, new BasicStroke(2), hedge2);

		Painter.drawLine(g, new Point22(xoffs + gutterWidth, yoffs),
				new Point22(xoffs + gutterWidth, yoffs + getHeight()),
				l1, new BasicStroke(2), hedge2);
		if (Counter2.getCount() != 0)
			Session.setFlags(new int[4]);
		return true;
	}

	/**
	 * Shades columns: Saturday and Sunday at HALF_DAY scale, and hours 0 to 7 and 21 to 23 at
	 * HOURLY, MINUTLY and SECONDLY scales. At the two finest scales this shades every column whose
	 * boundary falls in those hours. lastX holds the previous boundary so paintColumn can reuse
	 * the previous column's width.
	 */
	protected boolean paintTicks(Graphics2D g, Calendar origin) {
		int[] flags = Session.getFlags();
		int lastX;
		Hashtable<TextAttribute, Object> attribs = new Hashtable<TextAttribute, Object>();
		attribs.put(TextAttribute.FAMILY, strings[54]);
		attribs.put(TextAttribute.FOREGROUND, new Color(0, 0, 0));
		attribs.put(TextAttribute.SIZE, 50);
		AffineTransform caption = new AffineTransform();
		caption.setToIdentity();
		int yoffs = 0;
		if (clipArea != null) {
			int clipX = clipArea.x;
			yoffs = clipArea.y;
			g.clearRect(2 * clipX, 2 * yoffs, clipArea.width, clipArea.height);
		}

		Color h1 = new Color(200, 200, 200);
		BasicStroke h3 = new BasicStroke(2.0f);
		BasicStroke h4 = new BasicStroke(0);
		Composite hedge = null;
		Composite f4 = null;
		lastX = gutterWidth;
		// shades weekends and night hours
		for (int i = 0; i < layout.columnCount + this.daysInWeek; (i) = (i) + (1)) {
			Calendar iDate = truncateDate(origin, layout.scale, i);
			int x = gutterWidth
					+ timeToX(iDate, origin, layout.scale,
							getWidth() - gutterWidth);
			if (layout.scale == TimeFormatter.HALF_DAY
					&& (iDate.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY || iDate
							.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY)) {
				paintColumn(g, origin, yoffs, h1, h3, h4, hedge, f4, lastX, x,
						i);
			}
			if (layout.scale == TimeFormatter.HOURLY
					&& ((iDate.get(Calendar.HOUR_OF_DAY) >= 0 && iDate.get(Calendar.HOUR_OF_DAY) <= 7) || (iDate
							.get(Calendar.HOUR_OF_DAY) >= 21 && iDate.get(Calendar.HOUR_OF_DAY) <= 23))) {
				paintColumn(g, origin, yoffs, h1, h3, h4, hedge, f4, lastX, x,
						i);
			}

			if ((layout.scale == TimeFormatter.MINUTLY || layout.scale == TimeFormatter.SECONDLY)
					&& ((iDate.get(Calendar.HOUR_OF_DAY) >= 0 && iDate.get(Calendar.HOUR_OF_DAY) <= 7) || (iDate
							.get(Calendar.HOUR_OF_DAY) >= 21 && iDate.get(Calendar.HOUR_OF_DAY) <= 23))) {
				paintColumn(g, origin, yoffs, h1, h3, h4, hedge, f4, lastX, x,
						i);
			}
			lastX = x;
		}

		return true;
	}

	/**
	 * Fills one shaded column starting at boundary x, with width x - lastX. The first column has
	 * no previous boundary: at i = 0 both x and lastX equal gutterWidth, so the width is taken
	 * from the distance to boundary i + 1 instead. The fill runs from the caption band's bottom
	 * for the full component height.
	 */
	private void paintColumn(Graphics2D g, Calendar origin, int yoffs,
			Paint s1, Stroke h3, Stroke h4, Composite hedge, Composite f4,
			int lastX, int x, int i) {
		int[] flags = Session.getFlags();
		Color color = new Color(200, 200, 200);
		int w;
		if (x - lastX <= 0) {
			Calendar casd = truncateDate(origin, layout.scale, i + 1);
			int endX = gutterWidth
					+ timeToX(casd, origin, layout.scale, getWidth()
							- gutterWidth);
			x = gutterWidth;
			w = endX - gutterWidth;
			if (flags != null)
				w = x - lastX;
		} else {
			w = x - lastX;
		}
		int xoffs = 0;
		Painter.drawRect(g, new Point22(xoffs + x, yoffs
				+ headerOffset), w, getHeight(), FillStyle.FILLED,
				s1, color, h3, h4, hedge, f4);
	}

	/**
	 * Returns the scale one step coarser than layout.scale, in the order SECONDLY, MINUTLY,
	 * HOURLY, HALF_DAY, WEEKLY, MONTHLY, YEAR, with YEAR mapping to itself. When
	 * Session.getFlags() returns null each case returns its own step; otherwise control runs on
	 * through the later cases down to YEAR.
	 */
	protected TimeFormatter coarserScale(TimeFormatter aDefault) {
		int[] flags = Session.getFlags();
		switch (layout.scale) {
		case SECONDLY:
			aDefault = TimeFormatter.MINUTLY;
			if (flags == null)
				return aDefault;
		case MINUTLY:
			aDefault = TimeFormatter.HOURLY;
			if (flags == null)
				return aDefault;
		case HOURLY:
			aDefault = TimeFormatter.HALF_DAY;
			if (flags == null)
				return aDefault;
		case HALF_DAY:
			aDefault = TimeFormatter.WEEKLY;
			if (flags == null)
				return aDefault;
		case WEEKLY:
			aDefault = TimeFormatter.MONTHLY;
			if (flags == null)
				return aDefault;
		case MONTHLY:
			aDefault = TimeFormatter.YEAR;
			if (flags == null)
				return aDefault;
		case YEAR:
			aDefault = TimeFormatter.YEAR;
			return aDefault;
		default:
			return aDefault;
		}
	}

	/**
	 * Mirror of coarserScale: one step finer along the same ladder, with SECONDLY mapping to
	 * itself.
	 */
	protected TimeFormatter finerScale(TimeFormatter aDefault) {
		int[] flags = Session.getFlags();
		switch (layout.scale) {
		case SECONDLY:
			aDefault = TimeFormatter.SECONDLY;
			if (flags == null)
				return aDefault;
		case MINUTLY:
			aDefault = TimeFormatter.SECONDLY;
			if (flags == null)
				return aDefault;
		case HOURLY:
			aDefault = TimeFormatter.MINUTLY;
			if (flags == null)
				return aDefault;
		case HALF_DAY:
			aDefault = TimeFormatter.HOURLY;
			if (flags == null)
				return aDefault;
		case WEEKLY:
			aDefault = TimeFormatter.HALF_DAY;
			if (flags == null)
				return aDefault;
		case MONTHLY:
			aDefault = TimeFormatter.WEEKLY;
			if (flags == null)
				return aDefault;
		case YEAR:
			aDefault = TimeFormatter.MONTHLY;
			return aDefault;
		default:
			return aDefault;
		}
	}

	/**
	 * Builds a new Calendar at a period boundary using set, which leaves the millisecond field as
	 * Calendar.getInstance() set it. A lenient Calendar normalises out-of-range fields, so hour 25
	 * becomes 1 o'clock the next day. Most cases move by quantity units and zero the smaller
	 * fields. WEEKLY ignores quantity, and YEAR returns null when Session.getFlags() is non-null.
	 */
	public Calendar nextBoundary(Calendar basis, TimeFormatter period,
			int quantity) {
		int[] flags = Session.getFlags();
		Calendar result = Calendar.getInstance();
		switch (period) {
		case SECONDLY:
			result.set(basis.get(Calendar.YEAR), basis.get(Calendar.MONTH),
					basis.get(Calendar.DATE), basis.get(Calendar.HOUR_OF_DAY),
					basis.get(Calendar.MINUTE),
					basis.get(Calendar.SECOND) + quantity);
			if (flags == null)
				return result;
		case MINUTLY:
			result.set(basis.get(Calendar.YEAR), basis.get(Calendar.MONTH),
					basis.get(Calendar.DATE), basis.get(Calendar.HOUR_OF_DAY),
					basis.get(Calendar.MINUTE) + quantity, 0);
			if (flags == null)
				return result;
		case HOURLY:
			result.set(basis.get(Calendar.YEAR), basis.get(Calendar.MONTH),
					basis.get(Calendar.DATE), basis.get(Calendar.HOUR_OF_DAY)
							+ quantity, 0, 0);
			if (flags == null)
				return result;
		case HALF_DAY:
			result.set(basis.get(Calendar.YEAR), basis.get(Calendar.MONTH),
					basis.get(Calendar.DATE) + quantity, 0, 0, 0);
			if (flags == null)
				return result;
		case WEEKLY:
			// next monday
			int dayOffset = ((Calendar.MONDAY + 7) - basis.get(Calendar.DAY_OF_WEEK));
			if (basis.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
				dayOffset = 1;
			}
			result.set(basis.get(Calendar.YEAR), basis.get(Calendar.MONTH),
					basis.get(Calendar.DATE) + dayOffset,
					0, 0, 0);
			if (flags == null)
				return result;
		case MONTHLY:
			result.set(basis.get(Calendar.YEAR), basis.get(Calendar.MONTH)
					+ quantity, 1, 0, 0, 0);
			if (flags == null)
				return result;
		case YEAR:
			// first day of the next year
			int monthsLeft = 12 - basis.get(Calendar.MONTH);
			result.set(basis.get(Calendar.YEAR), basis.get(Calendar.MONTH)
					+ monthsLeft, 1, 0, 0, 0);
			if (flags == null)
				return result;
			return null;
		default:
			return null;
		}
	}

	/**
	 * Same as nextBoundary from SECONDLY to HALF_DAY and for MONTHLY. WEEKLY returns the Monday of
	 * basis's week plus quantity weeks, and YEAR returns 1 January of year + quantity. The grid
	 * and shading loops use this to step through column boundaries.
	 */
	protected Calendar truncateDate(Calendar basis, TimeFormatter period,
			int quantity) {
		int[] flags = Session.getFlags();
		Calendar result = Calendar.getInstance();
		switch (period) {
		case SECONDLY:
			result.set(basis.get(Calendar.YEAR), basis.get(Calendar.MONTH),
					basis.get(Calendar.DATE), basis.get(Calendar.HOUR_OF_DAY),
					basis.get(Calendar.MINUTE),
					basis.get(Calendar.SECOND) + quantity);
			if (flags == null)
				return result;
		case MINUTLY:
			result.set(basis.get(Calendar.YEAR), basis.get(Calendar.MONTH),
					basis.get(Calendar.DATE), basis.get(Calendar.HOUR_OF_DAY),
					basis.get(Calendar.MINUTE) + quantity, 0);
			if (flags == null)
				return result;
		case HOURLY:
			result.set(basis.get(Calendar.YEAR), basis.get(Calendar.MONTH),
					basis.get(Calendar.DATE), basis.get(Calendar.HOUR_OF_DAY)
							+ quantity, 0, 0);
			if (flags == null)
				return result;
		case HALF_DAY:
			result.set(basis.get(Calendar.YEAR), basis.get(Calendar.MONTH),
					basis.get(Calendar.DATE) + quantity, 0, 0, 0);
			if (flags == null)
				return result;
		case WEEKLY:
			// days since monday
			int dayOffset = basis.get(Calendar.DAY_OF_WEEK);
			if (dayOffset == Calendar.SUNDAY) {
				dayOffset = 6;
			} else {
				dayOffset = dayOffset - 2;
			}
			result.set(basis.get(Calendar.YEAR), basis.get(Calendar.MONTH),
					basis.get(Calendar.DATE) - dayOffset
							+ (quantity * 7), 0, 0, 0);
			if (flags == null)
				return result;
		case MONTHLY:
			result.set(basis.get(Calendar.YEAR), basis.get(Calendar.MONTH)
					+ quantity, 1, 0, 0, 0);
			if (flags == null)
				return result;
		case YEAR:
			result.set(basis.get(Calendar.YEAR) + quantity, 0, 1, 0, 0,
					0);
			if (flags == null)
				return result;
			return null;
		default:
			return null;
		}

	}

	/**
	 * Moves basis by quantity units and keeps the smaller fields, so the result lies at the same
	 * point within its unit rather than on a boundary. A month offset keeps the day of month, so
	 * day 31 moved into a 30-day month rolls over to day 1 of the month after. Returns null for a
	 * scale outside the ladder.
	 */
	protected Calendar offsetDate(Calendar basis, TimeFormatter unit,
			int quantity) {
		int[] flags = Session.getFlags();
		Calendar result = Calendar.getInstance();
		switch (unit) {
		case SECONDLY:
			result.set(basis.get(Calendar.YEAR), basis.get(Calendar.MONTH),
					basis.get(Calendar.DATE), basis.get(Calendar.HOUR_OF_DAY),
					basis.get(Calendar.MINUTE),
					basis.get(Calendar.SECOND) + quantity);
			if (flags == null)
				return result;
		case MINUTLY:
			result.set(basis.get(Calendar.YEAR), basis.get(Calendar.MONTH),
					basis.get(Calendar.DATE), basis.get(Calendar.HOUR_OF_DAY),
					basis.get(Calendar.MINUTE) + quantity,
					basis.get(Calendar.SECOND));
			if (flags == null)
				return result;
		case HOURLY:
			result.set(basis.get(Calendar.YEAR), basis.get(Calendar.MONTH),
					basis.get(Calendar.DATE), basis.get(Calendar.HOUR_OF_DAY)
							+ quantity, basis.get(Calendar.MINUTE),
					basis.get(Calendar.SECOND));
			if (flags == null)
				return result;
		case HALF_DAY:
			result.set(basis.get(Calendar.YEAR), basis.get(Calendar.MONTH),
					basis.get(Calendar.DATE) + quantity,
					basis.get(Calendar.HOUR_OF_DAY),
					basis.get(Calendar.MINUTE), basis.get(Calendar.SECOND));
			if (flags == null)
				return result;
		case WEEKLY:
			result.set(basis.get(Calendar.YEAR), basis.get(Calendar.MONTH),
					basis.get(Calendar.DATE)
							+ (7 * quantity), basis.get(Calendar.HOUR_OF_DAY),
					basis.get(Calendar.MINUTE), basis.get(Calendar.SECOND));
			if (flags == null)
				return result;
		case MONTHLY:
			result.set(basis.get(Calendar.YEAR), basis.get(Calendar.MONTH)
					+ quantity, basis.get(Calendar.DATE),
					basis.get(Calendar.HOUR_OF_DAY),
					basis.get(Calendar.MINUTE), basis.get(Calendar.SECOND));
			if (flags == null)
				return result;
		case YEAR:
			result.set(basis.get(Calendar.YEAR) + quantity,
					basis.get(Calendar.MONTH), basis.get(Calendar.DATE),
					basis.get(Calendar.HOUR_OF_DAY),
					basis.get(Calendar.MINUTE), basis.get(Calendar.SECOND));
			if (flags == null)
				return result;
		default:
			return null;
		}
	}

	/**
	 * Shifts basis in place by quantity units, with HALF_DAY adding whole days and WEEKLY adding 7
	 * days each, then repaints. YEAR and other scales hit the default case, so basis is set back
	 * to its own fields. When Session.getFlags() is non-null the cases run on, and each later
	 * field also gets quantity added.
	 */
	protected void addUnits(Calendar basis, TimeFormatter unit, int quantity) {
		int[] flags = Session.getFlags();
		int year = basis.get(Calendar.YEAR);
		int month = basis.get(Calendar.MONTH);
		int day = basis.get(Calendar.DATE);
		int hours = basis.get(Calendar.HOUR_OF_DAY);
		int minutes = basis.get(Calendar.MINUTE);
		int seconds = basis.get(Calendar.SECOND);
		switch (unit) {
		case SECONDLY:
			seconds += quantity;
			if (flags == null)
				break;
		case MINUTLY:
			minutes += quantity;
			if (flags == null)
				break;
		case HOURLY:
			hours += quantity;
			if (flags == null)
				break;
		case HALF_DAY:
			day += quantity;
			if (flags == null)
				break;
		case WEEKLY:
			day += (7 * quantity);
			if (flags == null)
				break;
		case MONTHLY:
			month += quantity;
		default:
			break;
		}
		basis.set(year, month, day, hours, minutes, seconds);
		this.repaint();
	}

	/**
	 * Height needed for all rows: 80 for the two header bands, then for each counted item itemGap
	 * plus one itemHeight per track. Two items with 1 and 3 tracks give 80 + 70 + 130 = 280. The
	 * condition reduces to showing every item when isShowAll() is true, and only visible ones
	 * otherwise. An item with null tracks adds only the gap.
	 */
	protected int getContentHeight() {
		int[] flags = Session.getFlags();
		int height = 0;
		height += CalendarView.headerHeight;
		height += CalendarView.subHeaderHeight;
		Session controller = host.getController();
		if (controller != null) {
			Iterator<?> it = controller.getItems().iterator();
			while (it.hasNext()) {
				// Every element of getItems() must be a ScheduleItem, or this cast fails.
				ScheduleItem item = (ScheduleItem) it.next();
				if ((!controller.isShowAll() && item.isVisible())
						|| controller.isShowAll()) {
					height += itemGap;
					ArrayList<?> tracks = item.getTracks();
					height += (tracks != null) ? (tracks.size()) * itemHeight
							: 0;
				}
			}
		}
		return height;
	}

	/**
	 * Label value for the column offset columns after the first, wrapped to the unit's range. At
	 * HALF_DAY one wrap brings values past 7 back to the weekday constants, so Friday (6) + 3 = 9
	 * becomes 2, Monday. At WEEKLY a remainder of 0 shows as week 52, so 50 + 2 gives 52. MONTHLY
	 * values are zero-based for getMonthName. Scales outside the switch return -1.
	 */
	protected int getLabelValue(int offset) {
		int v = 0;
		switch (layout.scale) {
		case SECONDLY:
			v = (layout.firstLabel + offset) % secondsInMinute;
			return v;
		case MINUTLY:
			v = (layout.firstLabel + offset) % minutesInHour;
			return v;
		case HOURLY:
			v = (layout.firstLabel + offset) % hoursInDay;
			return v;
		case HALF_DAY:
			v = layout.firstLabel + offset;
			v = (v > daysInWeek) ? v - daysInWeek : v;
			return v;
		case WEEKLY:
			v = (layout.firstLabel + offset) % weeksInYear;
			v = (v == 0) ? weeksInYear : v;
			return v;
		case MONTHLY:
			v = (layout.firstLabel + offset) % monthsInGrid;
			return v;
		default:
			break;
		}
		return -1;
	}

	/**
	 * HALF_DAY and MONTHLY labels are names from the lookup methods; the other scales print the
	 * number, with MINUTLY adding a suffix and WEEKLY a prefix from the string table.
	 */
	protected String formatLabel(int labelValue) {
		String label = "";
		switch (layout.scale) {
		case SECONDLY:
			label = label + labelValue + "";
			return label;
		case MINUTLY:
			label = label + labelValue + strings[35];
			return label;
		case HOURLY:
			label = label + labelValue + "";
			return label;
		case HALF_DAY:
			return getWeekdayName(labelValue);
		case WEEKLY:
			label = label + strings[44] + labelValue;
			return label;
		case MONTHLY:
			return getMonthName(labelValue);
		default:
			return "";
		}
	}

	/**
	 * Maps the Calendar weekday constants 1 to 7 to their table entries; any other value gets the
	 * fallback entry.
	 */
	protected String getWeekdayName(int labelValue) {
		String s = strings[13];
		if (labelValue == Calendar.MONDAY)
			return strings[12];
		if (labelValue == Calendar.TUESDAY)
			return strings[50];
		if (labelValue == Calendar.WEDNESDAY)
			return strings[47];
		if (labelValue == Calendar.THURSDAY)
			return strings[28];
		if (labelValue == Calendar.FRIDAY)
			return strings[38];
		if (labelValue == Calendar.SATURDAY)
			return strings[24];
		if (labelValue == Calendar.SUNDAY)
			return strings[49];
		return s;
	}

	/**
	 * Maps the zero-based Calendar month constants 0 to 11 to their table entries; any other value
	 * gets the fallback entry.
	 */
	protected String getMonthName(int labelValue) {
		String s = strings[51];
		if (labelValue == Calendar.JANUARY)
			return strings[20];
		if (labelValue == Calendar.FEBRUARY)
			return strings[41];
		if (labelValue == Calendar.MARCH)
			return strings[56];
		if (labelValue == Calendar.APRIL)
			return strings[15];
		if (labelValue == Calendar.MAY)
			return strings[26];
		if (labelValue == Calendar.JUNE)
			return strings[52];
		if (labelValue == Calendar.JULY)
			return strings[32];
		if (labelValue == Calendar.AUGUST)
			return strings[17];
		if (labelValue == Calendar.SEPTEMBER)
			return strings[45];
		if (labelValue == Calendar.OCTOBER)
			return strings[55];
		if (labelValue == Calendar.NOVEMBER)
			return strings[0];
		if (labelValue == Calendar.DECEMBER)
			return strings[5];
		return s;
	}

	@Override
	public void componentHidden(ComponentEvent arg0) {
	}

	@Override
	public void componentMoved(ComponentEvent arg0) {
	}

	@Override
	public void componentResized(ComponentEvent arg0) {
	}

	@Override
	public void componentShown(ComponentEvent arg0) {
	}

	@Override
	public void keyPressed(KeyEvent arg0) {
		int c = arg0.getKeyCode();
		repaint();
	}

	@Override
	public void keyReleased(KeyEvent arg0) {
		int keyCode = arg0.getKeyCode();

		repaint();
	}

	@Override
	public void keyTyped(KeyEvent arg0) {
	}

	/**
	 * Changes the scale one step per Ctrl-wheel event: rotation below 0 goes coarser, with YEAR
	 * turned back into MONTHLY so MONTHLY is the coarsest reachable scale, and other rotation goes
	 * finer. After updateLayout the view re-centres on the focused item if there is one. Otherwise
	 * it keeps the centre: each span is one unit of its scale, and cursor moves back by half the
	 * growth. A span growing from 12 to 24 hours moves cursor back 6 hours, leaving the middle at
	 * cursor + 6 hours.
	 */
	@Override
	public void mouseWheelMoved(MouseWheelEvent arg0) {
		int[] flags = Session.getFlags();
		// without Ctrl the wheel scrolls the surrounding scroll pane
		if (this.pendingModifier != KeyEvent.VK_CONTROL) {
			arg0.setSource(scrollPane);
			scrollPane.dispatchEvent(arg0);
			if (flags == null)
				return;
		}
		// The old scale is kept so limitNow can measure the span before the change.
		TimeFormatter time = this.layout.scale;
		int wheelRotation = arg0.getWheelRotation();
		if (wheelRotation < 0) {
			TimeFormatter time2 = coarserScale(this.layout.scale);
			if (TimeFormatter.YEAR == time2) {
				time2 = TimeFormatter.MONTHLY;
			}
			this.layout.scale = time2;
		}
		if (wheelRotation >= 0 || flags != null) {
			TimeFormatter time2 = finerScale(this.layout.scale);
			this.layout.scale = time2;
		}
		updateLayout();
		BaseNode newFocus = selection.selectedItem;
		if (newFocus != null)
			focusedItem = newFocus;
		if (focusedItem != null) {
			cursor.setTime(focusedItem.getStart().getTime());
			Calendar newStart = offsetDate(cursor, this.layout.scale, -this.layout.columnCount / 2);
			cursor.setTime(newStart.getTime());
			if (flags == null) {
				this.repaint();
				this.pendingModifier = -1;
				return;
			}
		}
		Calendar limitNow = xToTime(this.getWidth() - gutterWidth,
				this.cursor, time, getWidth());
		Calendar limitMax = xToTime(this.getWidth() - gutterWidth,
				this.cursor, this.layout.scale,
				getWidth());
		long maxDiff = limitNow.getTimeInMillis()
				- this.cursor.getTimeInMillis();
		long maxHover = (limitMax.getTimeInMillis()
				- this.cursor.getTimeInMillis() - maxDiff) / 2;
		this.cursor.setTimeInMillis(this.cursor.getTimeInMillis() - maxHover);
		this.repaint();
		this.pendingModifier = -1;
	}

	/**
	 * Applies a drag according to mode, which is 0, 1 or 2 when newMode equals one of three table
	 * entries and -1 otherwise. Mode 0 moves the selected item and keeps its duration; 1 moves
	 * only its start and 2 only its end, each changing the stored duration. Each of these updates
	 * the Calendars from getStart and getEnd, marks the item modified and passes it to the
	 * controller's updateTask. Mode -1 with button 1 pans the view.
	 */
	@Override
	public void mouseDragged(MouseEvent arg0) {
		int dx = (int) (arg0.getX() - dragOrigin.x);
		int dy = (int) (arg0.getY() - dragOrigin.y);
		int[] flags = Session.getFlags();
		CalendarView calendarView = this;
		String newMode = "";
		BaseNode node = selection.selectedItem;
		Calendar startTimeNow = Calendar.getInstance();
		Calendar endTimeNow = Calendar.getInstance();
		Calendar startTimeEarliest = Calendar.getInstance();
		Calendar.getInstance();
		Calendar startTimeLatest2 = Calendar.getInstance();
		Calendar endTimeLatest2 = Calendar.getInstance();

		if (selection.selectedItem != null) {
			startTimeNow = selection.selectedItem.getStart();
			endTimeNow = selection.selectedItem.getEnd();
			startTimeEarliest = selection.selectedItem.getEarliestStart();
			selection.selectedItem.getEarliestEnd();
			startTimeLatest2 = selection.selectedItem.getLatestStart();
			endTimeLatest2 = selection.selectedItem.getLatestEnd();
		}

		// A mode is chosen only when the selected item is also under the pointer. The press x
		// minus gutterWidth is compared with the snapshot's grid-relative edges, with a tolerance
		// of 2 pixels.
		modeCheck: if (node != null && selection.selectedItem == selection.hoveredItem) {
			if (selection.selectedItem.isEditable()) {
				int startX = timeToX(this.selectionStart,
						cursor, layout.scale, this.getWidth() - gutterWidth);
				int endX = timeToX(this.selectionEnd,
						cursor, layout.scale, this.getWidth() - gutterWidth);
				int de = 2;
				int mx = (int) dragOrigin.x - gutterWidth;
				if (mx >= startX - de && mx <= startX + de) {
					System.out.println(strings[42]);
					newMode = strings[27];
					if (flags == null)
						break modeCheck;
				}
				if (mx >= endX - de && mx <= endX + de) {
					System.out.println(strings[2]);
					newMode = strings[10];
					if (flags == null)
						break modeCheck;
				}
				// A press at or within 2 pixels of either edge, or outside the span, leaves the
				// mode empty. Only a press clearly inside the bar reaches the assignment below.
				if (mx <= startX + de || mx >= endX - de)
					break modeCheck;
				System.out.println(strings[18]);
				newMode = strings[10];
				if (flags == null)
					break modeCheck;
			}
			// Reached for a hovered selection that is not editable, and shows an information
			// dialog on each drag event.
			new JOptionPane();
			JOptionPane.showMessageDialog(calendarView.getHost(),
					strings[58], strings[59],
					JOptionPane.INFORMATION_MESSAGE);
			if (flags != null)
				newMode = strings[64];
		} else {
			newMode = strings[64];
		}
		// Only the difference between the two converted times is used, so the raw x values can be
		// passed to xToTime without removing the gutter offset.
		long xDiff = 0;
		long timeEnd = 0;
		if (selection.selectedItem != null) {
			Calendar start = xToTime(this.dragOrigin.x, cursor, layout.scale,
					getWidth());
			Calendar end = xToTime(arg0.getX(), cursor, layout.scale,
					getWidth());
			xDiff = end.getTimeInMillis() - start.getTimeInMillis();
			timeEnd = selection.selectedItem.getDuration();
		}
		// Move limits relative to the snapshot start: the earliest start gives the lower bound,
		// and the tighter of latest start and latest end minus duration gives the upper bound.
		// With xDiff at +5 h, latest start allowing +3 h and latest end +4 h, the move is +3 h.
		long rightClamp = startTimeLatest2.getTimeInMillis()
				- this.selectionStart.getTimeInMillis();
		long endClamp = endTimeLatest2.getTimeInMillis()
				- (this.selectionStart.getTimeInMillis() + timeEnd);
		long lx = startTimeEarliest.getTimeInMillis() - this.selectionStart.getTimeInMillis();
		long clampedDiff = Math.min(Math.max(xDiff, lx), Math.min(rightClamp, endClamp));
		int mode = newMode.equals(strings[10]) ? 0
				: newMode.equals(strings[16]) ? 1
				: newMode.equals(strings[43]) ? 2 : -1;
		switch (mode) {
		case 0:
			startTimeNow
					.setTimeInMillis(this.selectionStart.getTimeInMillis() + clampedDiff);
			endTimeNow.setTimeInMillis(startTimeNow.getTimeInMillis() + timeEnd);

			selection.selectedItem.setModified(true);

			host.getController().updateTask((GanttTask) selection.selectedItem);
			if (flags == null)
				return;
		case 1:
			// If the new start would reach or pass the end, the start is placed 20 ms before the
			// end, so the duration stays positive.
			if (this.selectionStart.getTimeInMillis() + xDiff >= endTimeNow
					.getTimeInMillis()) {
				startTimeNow.setTimeInMillis(endTimeNow.getTimeInMillis() - 20);
				if (flags != null)
					startTimeNow.setTimeInMillis(this.selectionStart
							.getTimeInMillis() + xDiff);
			} else {
				startTimeNow.setTimeInMillis(this.selectionStart
						.getTimeInMillis() + xDiff);
			}
			selection.selectedItem.setDuration(endTimeNow.getTimeInMillis()
					- startTimeNow.getTimeInMillis());
			selection.selectedItem.setModified(true);

			host.getController().updateTask((GanttTask) selection.selectedItem);
			if (flags == null)
				return;
		case 2:
			// If the new end would reach or fall before the start, the end is placed 20 ms after
			// the start.
			if (this.selectionEnd.getTimeInMillis() + xDiff <= startTimeNow.getTimeInMillis()) {
				endTimeNow
						.setTimeInMillis(startTimeNow.getTimeInMillis() + 20);

				if (flags != null)
					endTimeNow
							.setTimeInMillis(this.selectionEnd.getTimeInMillis() + xDiff);
			} else {
				endTimeNow.setTimeInMillis(this.selectionEnd.getTimeInMillis() + xDiff);
			}

			selection.selectedItem.setDuration(endTimeNow.getTimeInMillis()
					- startTimeNow.getTimeInMillis());

			selection.selectedItem.setModified(true);

			host.getController().updateTask((GanttTask) selection.selectedItem);
			if (flags == null)
				return;
		default:
			// Panning counts whole units with integer division: at 100 pixels per unit, a
			// 250-pixel drag gives 2 units. cursor is recomputed from dragAnchor and moved 2 units
			// earlier, so the content follows the pointer to the right.
			if (dragButton == 1) {
				int dx2 = dx / this.layout.scale.pixelsPerUnit(dragAnchor,
						(getWidth() - gutterWidth));
				Session controller = (host != null) ? host
						.getController() : null;
				if (controller != null) {

					cursor.setTime(dragAnchor.getTime());
					addUnits(cursor, layout.scale, -dx2);
				}
			}
		}
		repaint();
	}

	/**
	 * Joins day, one-based month and year with no separators: day 5 of month 3 gives "53" followed
	 * by the year.
	 */
	protected String formatDate() {
		int month = cursor.get(Calendar.MONTH) + 1;
		int hour = cursor.get(Calendar.HOUR_OF_DAY);
		int year = cursor.get(Calendar.YEAR);
		int day = cursor.get(Calendar.DATE);
		return day + "" + ((month < 10) ? "" : "") + month +
				"" + year;
	}

	protected String getHourString() {
		int hour = cursor.get(Calendar.HOUR_OF_DAY);
		return "" + hour;
	}

	/**
	 * Picks a hover target in priority order: marker, then item, then row. A hovered marker is
	 * wrapped in a ContextTarget for this view. With a target, the popup is shown through
	 * setHoverTarget; without one, popups are hidden at the screen point.
	 */
	public void updateHover(Point arg0, Point absolute) {
		int[] flags = Session.getFlags();
		float radius = 10;
		Identified selectionItem = null;
		if (selection.hoveredMarker != null) {
			selectionItem = new ContextTarget(this);
		} else if (selection.hoveredItem != null) {
			selectionItem = selection.hoveredItem;
		} else if (selection.hoveredRow != null) {
			selectionItem = selection.hoveredRow;
		}
		if (selectionItem != null) {

			setHoverTarget(arg0, selectionItem);
			if (flags != null) {
				selectAt(absolute.x, absolute.y);
			}
		} else {
			selectAt(absolute.x, absolute.y);
		}

		repaint();
	}

	/**
	 * The selection must be reset and refilled by a hit-test pass before updateHover reads it,
	 * which is why the steps run in this order.
	 */
	@Override
	public void mouseMoved(MouseEvent arg0) {
		Point p = arg0.getPoint();
		Point a = arg0.getLocationOnScreen();
		selection.reset();

		paintCursorLines(false, p, null, getSelection());
		updateHover(p, a);
	}

	/**
	 * Shows a popup only when the hover target changes, so moving over the same target does not
	 * reopen it. The text is built from table entries around the target's identifier.
	 */
	public void setHoverTarget(Point point, Identified selected) {
		if (selected != hoveredTarget) {
			hoveredTarget = selected;
			String mediatorName = null;
			String h = strings[8];
			h += strings[31];
			if (mediatorName != null) {
				h += strings[61]
						+ mediatorName + strings[7];
			}
			h += selected.getIdentifier();
			h = h + strings[14];
			h = h + strings[23];
			LocalizedMessage message = new PlainMessage(h);
			showContextMenu(point, message);
		}
	}

	/**
	 * A null message hides popups instead of showing an empty menu.
	 */
	private void showContextMenu(Point point, @Nullable2 LocalizedMessage m) {
		if (m == null) {

			selectAt(Float.MAX_VALUE, Float.MIN_VALUE);
		} else {
			MenuGroup menu = new MenuGroup();
			menu.addItem(null, m);
			PopupManager.show(menu, this, point.x, point.y);
		}
	}

	/**
	 * Clearing hoveredTarget lets the next setHoverTarget show the popup again, even for the same
	 * target.
	 */
	public void selectAt(float x, float y) {
		this.hoveredTarget = null;
		PopupManager.hideAt(x, y);
	}

	/**
	 * Button 1 hit-tests at the click point and snapshots an editable selection for later drags. A
	 * double-click on an item re-centres the view on it. A click not on the hovered item clears
	 * the selection, and a double-click on empty space re-centres on the clicked time. Button 3
	 * opens an InputContext for an editable hovered selection, and an information dialog
	 * otherwise.
	 */
	@Override
	public void mouseClicked(MouseEvent arg0) {
		Point p = arg0.getPoint();
		System.out.println(strings[37] + p);
		int[] flags = Session.getFlags();
		CalendarView calendarView = this;
		switch (arg0.getButton()) {
		case MouseEvent.BUTTON1:
			selection.reset();
			selection.tolerance = 500;
			selection.button = arg0.getButton();
			selection.clickCount = arg0.getClickCount();

			paintCursorLines(false, p, null, getSelection());

			if (selection.selectedItem != null && selection.selectedItem == selection.hoveredItem) {

				if (selection.selectedItem.isEditable()) {
					selectionStart
							.setTime(selection.selectedItem.getStart().getTime());
					selectionEnd.setTime(selection.selectedItem.getEnd().getTime());
				}
			}
			if (selection.selectedItem != null && selection.clickCount == 2) {
				cursor.setTime(selection.selectedItem.getStart().getTime());
				Calendar newStart = nextBoundary(cursor, layout.scale, -layout.columnCount / 2);
				cursor.setTime(newStart.getTime());
			}
			if (selection.selectedItem != selection.hoveredItem) {
				selection.selectedItem = null;
			}
			if (selection.hoveredItem == null && selection.hoveredRow == null) {
				selection.selectedItem = null;
				if (selection.clickCount == 2) {
					focusedItem = null;
					// The click x is made grid-relative before conversion, matching how timeToX
					// places times after the gutter.
					Calendar timeClicked = xToTime(p.x
									- gutterWidth, cursor, layout.scale,
							getWidth());
					cursor.setTime(timeClicked.getTime());
					Calendar newStart = offsetDate(cursor, this.layout.scale, -this.layout.columnCount / 2);
					cursor.setTime(newStart.getTime());
				}
			}
			this.repaint();
			// When Session.getFlags() returns null the button-1 handling ends here; otherwise
			// control continues into the button-3 handling.
			if (flags == null)
				break;
		case MouseEvent.BUTTON3:
			selection.reset();
			selection.tolerance = 500;
			selection.button = arg0.getButton();
			selection.button = arg0.getClickCount();

			paintCursorLines(false, p, null, selection);
			if (selection.selectedItem != null && selection.selectedItem == selection.hoveredItem) {
				if (selection.selectedItem.isEditable()) {
					new InputContext(selection.selectedItem, arg0,
							calendarView).show();
					if (flags == null)
						break;
				}
				new JOptionPane();
				JOptionPane
						.showMessageDialog(calendarView.getHost(),
								strings[62],
								strings[1], JOptionPane.INFORMATION_MESSAGE);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * mouseEntered registers the view with the host configuration and mouseExited unregisters it,
	 * so the two calls always come in pairs.
	 */
	@Override
	public void mouseEntered(MouseEvent arg0) {
		host.getConfig().register(this);
	}

	@Override
	public void mouseExited(MouseEvent arg0) {
		host.getConfig().unregister(this);
	}

	/**
	 * Records the press point, a copy of cursor and the button. mouseDragged measures its offsets
	 * and its pan from these values.
	 */
	@Override
	public void mousePressed(MouseEvent arg0) {
		int x = arg0.getX();
		int y = arg0.getY();
		dragOrigin.x = x;
		dragOrigin.y = y;
		dragAnchor = Calendar.getInstance();
		dragAnchor.setTime(cursor.getTime());
		dragButton = arg0.getButton();
	}

	/**
	 * After a button-1 release, re-snapshots a selected editable item's times so the next drag
	 * starts from where the last one left it.
	 */
	@Override
	public void mouseReleased(MouseEvent arg0) {
		int[] flags = Session.getFlags();
		Point22 p = new Point22(arg0.getX(), arg0.getY());

		switch (arg0.getButton()) {
		case MouseEvent.BUTTON1:
			selection.reset();

			selection.button = arg0.getButton();
			if (selection.selectedItem != null && selection.selectedItem.isEditable()) {
				selectionStart
						.setTime(selection.selectedItem.getStart().getTime());
				selectionEnd.setTime(selection.selectedItem.getEnd().getTime());
				dropPoint = p;
			}
			this.repaint();
			break;
		default:
			break;
		}
	}

	private static JButton createButton(String command, String tooltip,
			ActionListener listener) {
		JButton button = new JButton(command);
		button.setToolTipText(tooltip);
		button.addActionListener(listener);
		return button;
	}

	private static boolean isActive() {
		return true;
	}

	/**
	 * Moves the view by one unit of the current scale through addUnits; stepForward is the same in
	 * the other direction. Both always return true.
	 */
	public boolean stepBackward() {
		addUnits(cursor, layout.scale, -1);
		repaint();
		return true;
	}

	public boolean stepForward() {
		addUnits(cursor, layout.scale, 1);
		repaint();
		return true;
	}

	@Override
	public void onEventV(CalendarEvent e) {
		System.out.println(strings[63]);
	}

	@Override
	public void onEventW(CalendarEvent e) {
		System.out.println(strings[40]);
	}

	@Override
	public void onEventA(CalendarEvent e) {
		System.out.println(strings[3]);
	}

	/**
	 * These controller events only repaint the view.
	 */
	@Override
	public void onEventC(CalendarEvent e) {
		this.repaint();
	}

	@Override
	public void onEventF(CalendarEvent e) {
		this.repaint();
	}

	@Override
	public void onEventG(CalendarEvent e) {
		this.repaint();
	}

	@Override
	public void onEventH(CalendarEvent e) {
		this.repaint();
	}

	@Override
	public void onEventD(CalendarEvent e) {
		this.repaint();
	}

	/**
	 * Records Ctrl so the next wheel event changes the scale; every key is accepted.
	 */
	@Override
	public boolean accepts(KeyEvent me) {
		switch (me.getKeyCode()) {
		case KeyEvent.VK_CONTROL:
			pendingModifier = KeyEvent.VK_CONTROL;
			return true;
		default:
			return true;

		}

	}

	@Override
	public void onEventB(CalendarEvent e) {
		System.out.println(strings[6]);
	}

	@Override
	public void onEventI(CalendarEvent e) {
	}

	@Override
	public void onEventJ(CalendarEvent e) {
	}

	@Override
	public void onEventL(CalendarEvent e) {
	}

	@Override
	public void onEventM(CalendarEvent e) {
	}

	@Override
	public void onEventN(CalendarEvent e) {
	}

	@Override
	public void onEventO(CalendarEvent e) {
	}

	@Override
	public void onEventK(CalendarEvent e) {
	}

	/**
	 * Stores both instants in milliseconds and repaints so the two dotted range lines move;
	 * returns false.
	 */
	@Override
	public boolean setRange(long xa, long xb) {
		rangeStart.setTimeInMillis(xa);
		rangeEnd.setTimeInMillis(xb);
		repaint();
		return false;
	}

	/**
	 * Collapses the end onto the start so both range lines fall on one x. It does not repaint
	 * itself.
	 */
	@Override
	public boolean clearRange() {
		rangeEnd.setTimeInMillis(rangeStart.getTimeInMillis());
		return false;
	}

	@Override
	public void onEventE(CalendarEvent e) {
	}

	@Override
	public void onEventP(CalendarEvent calendarEvent) {
	}

	@Override
	public void onEventQ(CalendarEvent calendarEvent) {
	}

	@Override
	public void onEventR(CalendarEvent calendarEvent) {
	}

	@Override
	public void addPlaybackListener(PlaybackListener me) {
	}

	@Override
	public void onRangeChanged(Range2 xa, Range2 xb) {
	}

	@Override
	public void onEventS(CalendarEvent event) {
	}

	@Override
	public void onEventT(CalendarEvent event) {
	}

	@Override
	public void onEventU(CalendarEvent event) {
	}
}
