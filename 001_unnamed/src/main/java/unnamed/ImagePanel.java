/*
 * Shows a BufferedImage in a Swing panel through one affine transform that maps image coordinates
 * to panel coordinates, and lets the user pan it by dragging, zoom it with the wheel around the
 * cursor, and move or select CursorOverlay markers drawn over it. Mouse movement hit-tests the
 * markers and stores the hit in the selected field, mousePressed copies that into dragged, and
 * mouseDragged then moves that marker or, if none was picked, pans the view. Drags and releases
 * are reported to the registered NodeListener3 objects as one shared NodeEvent per mouse event,
 * built from a ConfigMap whose keys come from the static string table. Painting is double-buffered
 * in update. Several loops change shape with the static debug flag, which the static initializer
 * sets.
 */
package unnamed;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JPanel;
import javax.swing.event.EventListenerList;

import geometry.Face;
import unnamed.Point2;
import geometry.Vector2;

public class ImagePanel extends JPanel implements MouseListener, MouseMotionListener, MouseWheelListener, KeyListener, //
		ComponentListener, ItemListener, ActionListener
{
	/**
	 * A null color is ignored, so the panel keeps its current background.
	 */
	public void setBackgroundColor(Color color)
	{
		if (color == null)
		{
			return;
		}

		this.background = color;
		this.setBackground(this.background);
	}

	public void clearShapes()
	{
		shapes.clear();
	}

	public String getDescription()
	{
		return this.description;
	}

	public String getLabel()
	{
		return this.label;
	}

	public GraphicsPainter getPainter()
	{
		return this.painter;
	}

	public void setPainter(GraphicsPainter p)
	{
		this.painter = p;
	}

	public String getTooltip()
	{
		return tooltip;
	}

	/**
	 * The text is kept in the field and also handed to Swing's own tooltip.
	 */
	public void setTooltip(String t)
	{
		this.tooltip = t;
		this.setToolTipText(t);
	}

	/**
	 * Duplicates are found by identity (==), not equals. While the debug flag is set, the loop
	 * checks the bounds before each comparison, so the listener is appended only after every
	 * current entry has been compared.
	 */
	public void addPanelListener(NodeListener3 l)
	{
		boolean flag = isDebugFlag();
		NodeListener3[] current = this.listeners.getListeners(NodeListener3.class);
		int i = 0;
		boolean checkEnd = flag;

		// add the listener only if it is not registered yet
		while (true)
		{
			if (checkEnd)
			{
				if (i >= current.length)
				{
					this.listeners.add(NodeListener3.class, l);
					return;
				}

				checkEnd = false;
				continue;
			}

			if (current[i] == l)
			{
				return;
			}

			i++;
			checkEnd = true;
		}
	}

	public void removePanelListener(NodeListener3 l)
	{
		listeners.remove(NodeListener3.class, l);
	}

	public NodeListener3[] getPanelListeners() {
		return listeners.getListeners(NodeListener3.class);
	}

	/**
	 * The marker is appended without being given the panel's image, unlike in setShape.
	 */
	public void addShape(CursorOverlay marker, boolean refresh)
	{
		shapes.add(marker);

		if (refresh)
		{
			this.repaint();
		}
	}

	/**
	 * Radius in panel pixels. pickAt turns it into an image-space tolerance, so the hit area
	 * follows the zoom.
	 */
	private final static int hitRadius = 4;

	/**
	 * Clears the selection because the replaced marker may be the selected one. An index at or
	 * past the end appends the shape, so with the debug flag set an index larger than the size
	 * still puts it last.
	 */
	public void setShape(int index, CursorOverlay shape, boolean refresh)
	{
		this.selected = null;

		boolean flag = isDebugFlag();

		shape.setImage(this.image);

		if (this.shapes.size() <= index)
		{
			shapes.add(shape);

			while (!flag)
			{
				this.shapes.set(index, shape);

				break;
			}
		}
		else
		{
			this.shapes.set(index, shape);
		}

		if (refresh)
		{
			this.repaint();
		}
	}

	/**
	 * Holds only NodeListener3 entries. Notifications walk a snapshot taken by getPanelListeners.
	 */
	private final EventListenerList listeners = new EventListenerList();

	/**
	 * Uniform scale with no rotation or shear. dx and dy are the panel position of the image
	 * origin.
	 */
	public void setTransform(double scale, double dx, double dy)
	{
		this.transform.setTransform(scale, 0.0, 0.0, scale, dx, dy);
	}

	/**
	 * First applies the scale alone to find where the point lands, then sets the translation that
	 * moves that point to the panel centre. Example: width 800, image x 500, scale 0.5 gives
	 * screen x 250, so dx = 400 - 250 = 150.
	 */
	public void centerOn(Point2 imgPos, double scale)
	{
		this.transform.setTransform(scale, 0.0, 0.0, scale, 0.0, 0.0);

		imgPos = GeometryUtil.transformPoint(imgPos, new AffineTransform());

		Point2D screen = new Point2D.Double();

		transform.transform(new Point2D.Double(imgPos.x, imgPos.y), screen);

		double dx = this.getWidth() * 0.5 - screen.getX();
		double dy = this.getHeight() * 0.5 - screen.getY();

		transform.setTransform(scale, 0.0, 0.0, scale, dx, dy);

		this.repaint();
	}

	private String		label;
	private String		description	   = "";
	/**
	 * Light grey default. The four-argument constructor replaces it before setup applies it.
	 */
	private Color		background	   = new Color(0xEE, 0xEE, 0xEE);
	/**
	 * Maps image pixels to panel pixels. update draws the image through it, and pan and zoom
	 * rebuild it in place.
	 */
	private AffineTransform transform   = new AffineTransform();
	private BufferedImage   image	   = null;
	private ArrayList<CursorOverlay> shapes = new ArrayList<>();
	private CursorOverlay selected   = null;
	/**
	 * Press position and transform parts saved by mousePressed. mouseDragged rebuilds the pan from
	 * them rather than adding up small deltas.
	 */
	private int				  dragStartX = 0;
	private int				  dragStartY = 0;
	private double			  startTranslateX;
	private double			  startTranslateY;
	private double			  startScale = 1.0;
	private boolean			 dragging;
	/**
	 * Set by any drag and cleared at the end of mouseReleased, so a release with no drag counts as
	 * a click.
	 */
	private boolean			 moved;
	private CursorOverlay		dragged	= null;
	private boolean			 pendingAdd;
	private String			  tooltip = "";

	public ImagePanel(BufferedImage img, String desc, String label)
	{
		setup(img, desc, label);
	}

	/**
	 * The debug flag is read on entry and written back afterwards unless Diagnostics.current()
	 * returns non-null.
	 */
	public ImagePanel(BufferedImage img, String desc, String label, Color background)
	{
		boolean is = isNotDebug();

		this.background = background;

		setup(img, desc, label);

		if (Diagnostics.current() != null)
		{
			return;
		}

		setDebugFlag(!is);
	}

	public void setup(BufferedImage img, String desc, String label)
	{
		setBackground(this.background);
		// With no layout manager, child components keep whatever bounds they are given.
		setLayout(null); // absolute positioning

		setImageAndFit(img, true);
		this.description = desc;
		this.label = label;

		// listeners
		this.addMouseMotionListener(this);

		this.addMouseListener(this);

		this.addKeyListener(this);

		this.addMouseWheelListener(this);

		this.addComponentListener(this);

		// Key events are only delivered to a focusable component.
		this.setFocusable(true);
	}

	public void setImage(BufferedImage img)
	{
		setImageAndFit(img, true);
	}

	public void setImageAndFit(BufferedImage img, boolean fit)
	{
		this.image = img;

		boolean flag = isNotDebug();

		if (fit)
		{
			fitToView();

			if (!flag)
			{
				return;
			}
		}

		this.repaint();
	}

	/**
	 * Fit the image to the view. If the panel has no width yet, fall back to a 1:1 scale
	 * and fit again on the next update.
	 */
	public void fitToView()
	{
		if (this.image == null)
		{
			return;
		}

		// Only the width is matched. Example: panel 800 wide and image 1600 wide gives scale 0.5,
		// and the image height may then run past or fall short of the panel height.
		double scale = ((double) this.getWidth() / (double) this.image.getWidth());

		if (scale == 0.0)
		{
			scale = 1.0;

			this.fitOnNextUpdate = true;
		}

		centerOn(new Point2(this.image.getWidth() / 2, this.image.getHeight() / 2), scale);

		this.repaint();
	}

	/**
	 * Sends every paint to update without calling super.paint, so Swing's default component,
	 * border and child painting does not run here.
	 */
	@Override
	public void paint(Graphics g)
	{
		update(g);
	}

	/**
	 * Set when fitToView runs before the panel has a width. update redoes the fit on the first
	 * paint with a positive width.
	 */
	private boolean				 fitOnNextUpdate	 = false;
	private GraphicsPainter  painter;
	private static boolean   debugFlag;

	@Override
	public void update(Graphics graphics)
	{
		boolean flag = isDebugFlag();

		// This path reads image.getWidth(), so it relies on the image set when the flag was
		// raised.
		if (this.fitOnNextUpdate)
		{
			if (getWidth() > 0)
			{
				double scale = ((double) this.getWidth() / (double) this.image.getWidth());

				centerOn(new Point2(this.image.getWidth() / 2, this.image.getHeight() / 2), scale);

				this.fitOnNextUpdate = false;
			}
		}

		// Only the clip area is buffered and redrawn. The 200x100 fallback is used when there is
		// no clip.
		Rectangle size = graphics.getClipRect();

		if (size == null)
		{
			size = new Rectangle(200, 100);
		}

		Image image = createImage(size.width, size.height);
		Graphics graph = image.getGraphics();

		graph.setColor(getBackground());
		graph.fillRect(0, 0, size.width, size.height);
		graph.setColor(getForeground());
		// Moving by minus the clip origin lets all later drawing use panel coordinates while it
		// lands in the clip-sized buffer.
		graph.translate(-size.x, -size.y);

		Graphics2D g2d = (Graphics2D) graph;

		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2d.setRenderingHint(RenderingHints.KEY_ALPHA_INTERPOLATION, RenderingHints.VALUE_ALPHA_INTERPOLATION_QUALITY);
		g2d.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);

		drawing:
		{
			if (this.image == null)
			{
				g2d.clearRect(0, 0, size.width, size.height);

				if (flag)
				{
					break drawing;
				}

				String[] data = new String[0x2];

				Diagnostics.report(data);
			}

			// The painter draws before the image, so anything it paints sits underneath the image.
			if (painter != null)
			{
				double dx = this.transform.getTranslateX();
				double dy = this.transform.getTranslateY();
				Point2D point = new Point2D.Double(dx, dy);

				painter.paint(g2d, this.transform);
			}

			g2d.drawImage(this.image, this.transform, this);

			// Each marker draws with the current transform, an edge value of 6 and no probe point.
			if (this.shapes != null)
			{
				float edge = 6;

				Iterator<CursorOverlay> i = this.shapes.iterator();
				boolean skipCheck = !flag;

				while (skipCheck || i.hasNext())
				{
					skipCheck = false;

					CursorOverlay shape = i.next();
					Point2 none = null;
					boolean draw = true;

					shape.paintMarker(draw, none, g2d, edge, transform);
				}
			}
		}

		// Resets the buffer graphics before the buffer is copied to the panel at the clip origin.
		g2d.setTransform(new AffineTransform());

		graphics.drawImage(image, size.x, size.y, this);
	}

	/**
	 * Keeps the point under the anchor fixed on screen. The anchor is mapped with the current
	 * transform, the scale is changed while the translation is kept, and the translation is then
	 * shifted by how far that point moved from the anchor. Example: dx 0, with the point landing
	 * at x 120 and the anchor at 100, gives right = 0 - (120 - 100) = -20.
	 */
	public void zoomAround(double newScale, Point2D anchor, boolean immediate)
	{
		double dx = this.transform.getTranslateX();
		double dy = this.transform.getTranslateY();
		Point2 imgPoint = GeometryUtil.transformPoint(anchor.getX(), anchor.getY(), this.transform);

		this.transform.setTransform(newScale, 0, 0, newScale, dx, dy);

		imgPoint = GeometryUtil.transformPoint(imgPoint, new AffineTransform());

		Point2D screenPos = new Point2D.Double();

		this.transform.transform(new Point2D.Double(imgPoint.x, imgPoint.y), screenPos);

		double right = dx - (screenPos.getX() - anchor.getX());
		double down = dy - (screenPos.getY() - anchor.getY());

		this.transform.setTransform(newScale, 0, 0, newScale, right, down);

		while (immediate)
		{
			this.repaint();
			break;
		}
	}

	/**
	 * The first highlighted marker is compared with the selected field, which is not changed here
	 * because the local variable hides it. A change is acted on only while the debug flag is set,
	 * and a repaint happens only when nothing was selected before.
	 */
	public void updateSelection()
	{
		boolean flag = isDebugFlag();
		boolean needsRepaint = false;
		CursorOverlay prev = this.selected;
		CursorOverlay selected = null;
		ArrayList<CursorOverlay> others = new ArrayList<>();

		others.addAll(shapes);

		if (others.size() > 0)
		{
			Iterator<CursorOverlay> i = others.iterator();
			boolean skipCheck = !flag;

			// find the first highlighted shape
			while (skipCheck || i.hasNext())
			{
				skipCheck = false;

				CursorOverlay shape = i.next();

				if (shape.isHighlighted())
				{
					selected = shape;
					break;
				}
			}

			boolean changed = flag && prev != selected;

			if (changed)
			{
				i = others.iterator();
				skipCheck = !flag;

				// Every marker other than the previous selection loses its highlight, and the
				// previous selection is highlighted again.
				while (skipCheck || i.hasNext())
				{
					skipCheck = false;

					CursorOverlay none = i.next();

					if (none != prev)
					{
						none.setHighlighted(false);

						if (flag)
						{
							continue;
						}
					}

					none.setHighlighted(true);
				}
			}

			if (prev == null && changed)
			{
				needsRepaint = true;
			}
		}

		others.clear();

		if (needsRepaint)
		{
			this.repaint();
		}
	}

	/**
	 * Uses paintMarker with drawing off as a hit test at the image point, with an identity
	 * transform and the panel's live graphics. While the debug flag is set, the loop stops at the
	 * first hit and stores it under table key 6.
	 */
	private ConfigMap shapesAt(Point2 imgPt, float scale)
	{
		ConfigMap set = new ConfigMap();
		AffineTransform transform = new AffineTransform();

		boolean f = isNotDebug();

		Iterator<CursorOverlay> i = this.shapes.iterator();
		boolean skipCheck = f;

		while (skipCheck || i.hasNext())
		{
			skipCheck = false;

			CursorOverlay shape = i.next();
			Graphics2D g2d = (Graphics2D) getGraphics();

			if (!shape.paintMarker(false, imgPt, g2d, scale, transform))
			{
				continue;
			}

			String key = strings[6];

			set.put(key, shape);

			if (!f)
			{
				break;
			}
		}

		return set;
	}

	private boolean pickAt(int x, int y, Face out)
	{
		boolean result = false;

		this.selected = null;

		// The radius is the distance between the mapped points for (x, y) and (x + hitRadius, y),
		// so it tracks the current scale.
		Point2 img = GeometryUtil.transformPoint(x, y, this.transform);
		Point2 imgr = GeometryUtil.transformPoint(x + hitRadius, y, this.transform);
		float r = (float) VectorMath.distance((Vector2) img, (Vector2) imgr);

		ConfigMap paths = shapesAt(img, r);

		// Returns true whenever something was hit, and leaves the selection null when nothing was.
		if (paths.size() > 0)
		{
			result = true;

			for (int i = 0; i < paths.size(); i++)
			{
				String key = (String) paths.keyAt(i);

				if (key.equals(strings[6]))
				{
					this.selected = (CursorOverlay) paths.get((Object) key);
				}
			}
		}

		return result;
	}

	/**
	 * The new marker is selected but not repainted here. mouseReleased repaints after calling
	 * this.
	 */
	private void addShapeAt(int i, int j)
	{
		CursorOverlay shape = new CursorOverlay(this.image);

		shape.setOrigin(GeometryUtil.transformPoint(i, j, this.transform));
		shapes.add(shape);
		Log.Logs.debug(strings[7]);
		shape.setSelected(true);
	}

	@Override
	public void actionPerformed(ActionEvent event)
	{
	}

	@Override
	public void itemStateChanged(ItemEvent event)
	{
	}

	@Override
	public void componentHidden(ComponentEvent event)
	{
	}

	@Override
	public void componentMoved(ComponentEvent event)
	{
	}

	@Override
	public void componentResized(ComponentEvent event)
	{
	}

	@Override
	public void componentShown(ComponentEvent event)
	{

	}

	@Override
	public void keyPressed(KeyEvent event)
	{
		int c = event.getKeyCode();
	}

	@Override
	public void keyReleased(KeyEvent event)
	{

	}

	@Override
	public void keyTyped(KeyEvent event)
	{
	}

	/**
	 * Only unit scrolling zooms, and the step does not depend on how many units were scrolled.
	 * While the debug flag is set, scrolling up (rot < 0) multiplies the scale by 10/9 and
	 * scrolling down by 0.9. With the flag clear, every step uses 0.9. Example: scale 1.0 with rot
	 * -3 gives about 1.111.
	 */
	@Override
	public void mouseWheelMoved(MouseWheelEvent event)
	{
		boolean f = isNotDebug();
		Point2D pos = null;
		int rot = 0;

		rot = event.getUnitsToScroll();

		AffineTransform tmp = new AffineTransform();

		if (event.getScrollType() == MouseWheelEvent.WHEEL_UNIT_SCROLL)
		{
			double factor = 1.0;

			while (rot < 0)
			{
				factor = 1.0 + 1. / 9.;

				while (f)
				{
					factor = 0.9;

					break;
				}

				break;
			}

			while (f || rot >= 0)
			{
				factor = 0.9;

				break;
			}

			double newScale = this.transform.getScaleX() * factor;

			pos = new Point2D.Double(event.getX(), event.getY());

			zoomAround(newScale, pos, false);

			this.repaint();
		}
	}

	/**
	 * Pans when no marker was under the cursor at press time. Otherwise the dragged marker follows
	 * the cursor in image coordinates.
	 */
	@Override
	public void mouseDragged(MouseEvent event)
	{
		int rotX = event.getX() - this.dragStartX;
		boolean flag = isDebugFlag();
		int rotY = event.getY() - this.dragStartY;

		this.moved = true;

		if (this.dragged == null)
		{
			// Translating before scaling keeps the translation in panel pixels. Example: a start
			// translation of 50 and a drag of 20 give 70, whatever the scale.
			this.transform.setToTranslation(this.startTranslateX + rotX, this.startTranslateY + rotY);
			this.transform.scale(this.startScale, this.startScale);

			if (flag)
			{
				this.repaint();

				return;
			}
		}

		Point2 model = GeometryUtil.transformPoint(event.getX(), event.getY(), this.transform);

		this.dragged.setOrigin(model);

		NodeEvent tag = null;
		NodeListener3[] panelListeners;

		int count = (panelListeners = getPanelListeners()).length;

		for (int o = 0; o < count; o++)
		{
			NodeListener3 l = panelListeners[o];

			// One event is built on first use and shared by every listener. It holds the panel,
			// the image point, true and the dragged marker under keys from the string table.
			while (tag == null)
			{
				ConfigMap config = new ConfigMap();
				String[] str = strings;
				int c = 1;

				config.put(str[c], this);
				config.put(str[5], model);
				config.put(str[4], true);
				config.put(str[0], this.dragged);
				tag = new NodeEvent(config);

				break;
			}

			l.onNodeEvent(tag);
		}

		this.repaint();
	}

	@Override
	public void mouseMoved(MouseEvent event)
	{
		Face pos = new Face(0.0F, 0.0F, 0.0F);
		boolean updated = false;

		updated = pickAt(event.getX(), event.getY(), pos);

		if (updated)
		{
			this.repaint();
		}

		updateSelection();
	}

	/**
	 * A double click that is not yet consumed moves the first marker to the clicked image point
	 * and consumes the event. This method does not repaint.
	 */
	@Override
	public void mouseClicked(MouseEvent event)
	{
		while (event.getClickCount() == 2 && !event.isConsumed())
		{
			while (!shapes.isEmpty())
			{
				CursorOverlay shape = shapes.get(0);
				Point2 newOrigin = GeometryUtil.transformPoint(event.getX(), event.getY(), this.transform);

				shape.setOrigin(newOrigin);
				event.consume();

				break;
			}

			break;
		}
	}

	@Override
	public void mouseEntered(MouseEvent event)
	{

	}

	@Override
	public void mouseExited(MouseEvent event)
	{

	}

	/**
	 * dragged comes from the last pickAt during mouse movement, so a press without any earlier
	 * movement over a marker pans instead.
	 */
	@Override
	public void mousePressed(MouseEvent event)
	{
		this.dragStartX = event.getX();
		this.dragStartY = event.getY();
		this.startTranslateX = transform.getTranslateX();
		this.startTranslateY = transform.getTranslateY();
		this.startScale = transform.getScaleX();
		this.dragging = true;
		this.dragged = selected;
	}

	@Override
	public void mouseReleased(MouseEvent event)
	{
		boolean f = isNotDebug();

		this.dragging = false;

		Face pos = new Face(0.0F, 0.0F, 0.0F);
		// Picks again so the selected field matches the release position before the click handling
		// below.
		pickAt(event.getX(), event.getY(), pos);

		this.dragging = false;

		// Runs for clicks only: adds a pending marker, marks the picked marker selected and clears
		// every other selected marker.
		if (!this.moved)
		{
			if (this.pendingAdd)
			{
				addShapeAt(event.getX(), event.getY());
				this.pendingAdd = false;
			}

			Iterator<CursorOverlay> i = this.shapes.iterator();
			boolean skipCheck = f;

			// select the picked shape and deselect the others
			while (skipCheck || i.hasNext())
			{
				skipCheck = false;

				CursorOverlay shape = i.next();

				if (shape == this.selected)
				{
					shape.setSelected(true);

					if (!f)
					{
						continue;
					}
				}

				if (shape.isSelected())
				{
					shape.setSelected(false);
				}
			}
		}

		NodeEvent str = null;
		NodeListener3[] panelListeners;

		int l = (panelListeners = getPanelListeners()).length;
		int er = 0;

		while (er < l)
		{
			NodeListener3 fool = panelListeners[er];

			// One event shared by every listener, holding the panel, the image point of the
			// release and the moved flag. moved is reset only after all listeners have been
			// called.
			while (str == null)
			{
				Point2 imgPt = GeometryUtil.transformPoint(event.getX(), event.getY(), this.transform);
				ConfigMap config = new ConfigMap();
				String[] name = strings;
				int code = 8;

				config.put(name[code], this);
				name = strings;
				code = 3;
				config.put(name[code], imgPt);

				name = strings;
				code = 2;
				boolean m = this.moved;

				config.put(name[code], m);
				str = new NodeEvent(config);

				break;
			}

			fool.onNodeEvent(str);

			er++;
		}

		this.moved = false;
		this.repaint();
	}

	/**
	 * Returns the live transform itself, so changes a caller makes move the view at its next
	 * repaint.
	 */
	public AffineTransform getTransform()
	{
		return this.transform;
	}

	public static void setDebugFlag(boolean debugFlag) {
		ImagePanel.debugFlag = debugFlag;
	}

	public static boolean isDebugFlag() {
		return debugFlag;
	}

	public static boolean isNotDebug() {
		if (!isDebugFlag())
		{
			return true;
		}

		return false;
	}

	/**
	 * Filled once in the static initializer. Entries 0 to 8 serve as the NodeEvent map keys and
	 * the debug log message.
	 */
	private static final String[] strings;

	// decodes the string table from two encoded blocks
	static {
		String[] strs = new String[0x9];
		int j = 0;

		// The flag starts set, which gives the iteration loops in this class their hasNext-checked
		// form.
		setDebugFlag(true);

		String str = "";
		int keyLength = str.length();
		char mark = 6;
		int keyIndex = -1;
		int salt = 7;
		boolean lastBlock = false;

		while (true)
		{
			keyIndex = keyIndex + 1;

			char[] chars = str.substring(keyIndex, keyIndex + mark).toCharArray();
			int innerIndex = 0;

			do
			{
				int mask;

				switch (innerIndex % 7)
				{
					case 0:
						mask = 118;
						break;
					case 1:
						mask = 28;
						break;
					case 2:
						mask = 43;
						break;
					case 3:
						mask = 111;
						break;
					case 4:
						mask = 46;
						break;
					case 5:
						mask = 65;
						break;
					default:
						mask = 21;
						break;
				}

				chars[innerIndex] = (char) (chars[innerIndex] ^ (salt ^ mask));
				innerIndex++;
			}
			while (innerIndex < chars.length);

			strs[j] = new String(chars).intern();
			j = j + 1;
			keyIndex = keyIndex + mark;

			if (keyIndex < keyLength)
			{
				mark = str.charAt(keyIndex);

				continue;
			}

			if (lastBlock)
			{
				break;
			}

			str = "";
			keyLength = str.length();
			mark = 0x13;
			keyIndex = -1;
			salt = 58;
			lastBlock = true;
		}

		strings = strs;
	}
}
