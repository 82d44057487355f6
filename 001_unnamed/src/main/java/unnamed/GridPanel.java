/*
 * Builds a window holding a scrollable grid of text rows and shows it as soon as the panel is
 * constructed. The constructor creates the frame, a toolbar with one button and a scroll pane
 * around this pane, and registers the pane as its own mouse, wheel, key and component listener,
 * though those handlers do nothing. Each repaint goes from paint to update to render, which clears
 * the shared scene map, draws the header of column labels, then draws one row per entry added
 * through addEntry and places that row's button in the last column. All display strings come from
 * the static table built at class initialisation.
 */
package unnamed;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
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
import java.util.Hashtable;

import unnamed.Point2;
import geometry.Point3;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.ScrollPaneConstants;

public class GridPanel extends JLayeredPane implements MouseListener, MouseMotionListener, MouseWheelListener, KeyListener, ComponentListener
{
	/**
	 * The number of pixels from the top of the diagram to the top of the first row of cells.
	 */
	private final int headerHeight = 40;
	
	/**
	 * The labels of the header's columns.
	 */
	private String[] labels;

	/**
	 * Rows in insertion order; drawGrid reads row i's labels and button when it draws grid row i.
	 */
	private ArrayList<LabelRow> entries = new ArrayList<LabelRow>();
	
	/**
	 * Fills only label slots 0 to 4; with the default six columns drawGrid reads labels 0 to 4 for
	 * the first five cells and puts the button in the sixth. Always returns true.
	 */
	public boolean addEntry(String string1, String string2, String string3, String string4, String string5, JButton button)
	{
		LabelRow entry = new LabelRow(this);
		entry.labels[0] = string1;
		entry.labels[1] = string2;
		entry.labels[2] = string3;
		entry.labels[3] = string4;
		entry.labels[4] = string5;
		entry.button = button;
		entries.add(entry);
		return true;
	}
	
	/**
	 * Replaced by the constructor with the number of header labels; drawGrid treats the last
	 * column as the button column and the others as text columns.
	 */
	int columnCount = 6;

	/**
	* The panel's background color.
	*/
	private Color background = new Color(238, 238, 238);
	
	/**
	 * Scene state, cleared at the start of each render.
	 */
	private ConfigMap scene = new ConfigMap();
	
	/**
	 * Viewport that wraps this pane; its scroll bar policies are set in the constructor.
	 */
	private JScrollPane scrollPane;
	
	/**
	* Creates the panel with one column per label and shows it in a new frame.
	*/
	public GridPanel(String[] labels)
	{
		this.labels = labels;
		// The header draws one column per label, so the label count decides the column width used
		// by both drawHeader and drawGrid.
		columnCount = labels.length;
		
      	//***************************************************************
      	// create the app's main window
      	//***************************************************************
      	JFrame frame = new JFrame();
      	frame.setBounds(0, 0, 1000, 1000);
	    frame.setTitle(strings[3]);
	    frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
	    mainPanel = new JPanel();
	    mainPanel.setLayout(new BorderLayout());
	    
      	//***************************************************************
      	// create the scroller/viewport for the pane hierarchy
      	//***************************************************************
	    scrollPane = new JScrollPane(this);
	    // With no horizontal scroll bar the columns are always sized to the visible width, while
	    // the vertical bar scrolls through the tall preferred height set below.
	    scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
	    scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
      	
      	//***************************************************************
      	// create the toolbar
      	//***************************************************************
	    JToolBar toolBar = new JToolBar(JToolBar.HORIZONTAL);
	    toolBar.add(createButton(strings[6], "", e -> buttonActionPerformed()));

	    // Entries from the string table act as the BorderLayout position names for the scroll pane
	    // and the toolbar.
	    mainPanel.add(strings[4], scrollPane);
	    mainPanel.add(strings[5], toolBar);

      	//***************************************************************
      	// add panel to the frame
      	//***************************************************************
	    frame.setContentPane(mainPanel);
	    frame.setVisible(true);

	    // A fixed height of 4000 gives the vertical scroll bar room to scroll; the width is
	    // whatever the pane has at this moment.
	    setPreferredSize(new Dimension(getWidth(), 4000));

	    setBackground(background);
	    
	    addMouseMotionListener(this);	// to receive mouseDragged() events
	    addMouseListener(this);
	    addKeyListener(this);
	    addMouseWheelListener(this);
	    addComponentListener(this);
	    
	    // The pane must be focusable, and must request focus, before the key listener registered
	    // above can receive events.
	    setFocusable(true);  // to receive key events

	    requestFocusInWindow();
	}
	
	private Object buttonActionPerformed()
	{
		return null;
	}
	
	@Override
	public void paint(Graphics g)
	{
		// Calls {@link #update} to make the drawing, then lets
		// the superclass paint the child components
		update(g);
		super.paint(g);
	}
	
	/**
	* Draws the plate off screen and then copies it onto the
	* {@link Graphics} object {@code g}.
	*/
	@SuppressWarnings("boxing")
	@Override
	public void update(Graphics g)
	{
		System.out.println(strings[0]);
		
		// Only the clip region is redrawn: the image has the clip's size and its graphics is
		// shifted by the clip origin, so drawing code can use panel coordinates. Example: a clip
		// at (0, 200) of size 1000x300 gives a 1000x300 image translated by (0, -200), so a line
		// drawn at y = 250 lands on image row 50, and drawImage at (0, 200) puts it back at panel
		// y = 250.
		Rectangle clipRectangle = g.getClipBounds();
		Image image = createImage(clipRectangle.width, clipRectangle.height);
		Graphics image_g = image.getGraphics();
		image_g.setColor(getBackground());
		image_g.fillRect(0, 0, clipRectangle.width, clipRectangle.height);
		image_g.setColor(getForeground());
		image_g.translate(-clipRectangle.x, -clipRectangle.y);
		Graphics2D image_g2 = (Graphics2D) image_g;
		image_g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		image_g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
		Point3 worldCenter_onScreen;
		worldCenter_onScreen = (null);
		
		// Passing true makes render draw the header as well as the grid.
		render(true, worldCenter_onScreen, image_g2, scene);
		// Resets the transform after rendering so nothing that render left in place carries over.
		image_g2.setTransform(new AffineTransform());

		g.drawImage(image, clipRectangle.x, clipRectangle.y, this);
	}
	
	/**
	 * Creates the entire drawing. The {@link #update} method calls this method to
	 * draw a plate off screen and then to draw this plate on the panel.
	 * 
	 * @param updateMouseClickStates    Whether to draw the header.
	 * @param worldCenter_onScreen      Not used.
	 * @param g                         The {@link Graphics2D} in the drawing
	 *                                  surface that acts as a paintbrush.
	 * @param background                The scene, cleared before drawing.
	 * @return                          Always {@code false}.
	 */
	private boolean render(boolean updateMouseClickStates, Point3 worldCenter_onScreen, Graphics2D g, ConfigMap background)
	{
		boolean success = false;

		// The scene map is emptied before every drawing, so no state from an earlier repaint
		// survives.
		background.clear();

		if (updateMouseClickStates)
		{
			drawHeader(g);
		}
		
		drawGrid(g);

		return success;
	}
	
	@SuppressWarnings("boxing")
	private boolean drawGrid(Graphics2D g)
	{
		boolean success = false;
		
		Color highlightColor = new Color(0, 0, 200);
		Diagnostics[] diagnostics = DiagnosticsSource.getDiagnostics();
		Color gridColor = new Color(0, 0, 200);
		Stroke highlightStroke = null;
		BasicStroke gridStroke = new BasicStroke(2.0f);
		AlphaComposite gridComposite = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.3f);
		Composite highlightComposite = null;
		
		int cellHeight = 40;
		// Each row adds headerHeight to y before it is drawn, so row 0's bottom line sits at y =
		// 80 and row 1's at y = 120; each button is placed from y - cellHeight, so row 0's button
		// spans y = 40 to 80.
		int y = headerHeight;
		AffineTransform at = new AffineTransform();
		at.setToIdentity();
		// While diagnostics are set, the first pass of each loop skips its bound check
		for (int row_ix = 0; row_ix == 0 && diagnostics != null || row_ix < entries.size(); row_ix++)
		{
			y += headerHeight;
			
			Draw2D.drawLine(g, new Point2(0.0, y), new Point2(getWidth(), y), gridColor, gridStroke, highlightComposite);
			
			int x = 0;
			// Integer division: a width of 1000 with six columns gives 166 pixels per column,
			// leaving 4 pixels unused at the right edge.
			int columnWidth = getWidth() / columnCount;
			for (int column_ix = 0; column_ix == 0 && diagnostics != null || column_ix < columnCount; column_ix++)
			{
				x += columnWidth;

				// All columns but the last get a grid line, a filled background and the row's
				// text; the last column only holds the row's button.
				if (column_ix < columnCount - 1)
				{
					// vertical line to the right of the column
					Draw2D.drawLine(g, new Point2(x, 0.0), new Point2(x, getHeight()), gridColor, gridStroke, highlightComposite);

					// Column's background
					Draw2D.drawRectangle(
						g,
						new Point2(x - columnWidth, 0.0),
						columnWidth,
						getHeight(),
						DrawStyle2.FILLED_AND_HEDGE,
						highlightColor,
						gridColor,
						highlightStroke,
						gridStroke,
						gridComposite,
						highlightComposite
					);

					String string = entries.get(row_ix).labels[column_ix];
					Draw2D.drawString(
						g,
						string,
						new Point2(x - columnWidth, y),
						new Font(strings[1], Font.PLAIN, 18),
						true,
						new Color(0, 0, 0),
						new Color(0, 0, 0),
						2.0f,
						0.5f,
						at
					);
					
					if (diagnostics != null)
					{
						JButton button = entries.get(row_ix).button;
						button.setBounds(x - columnWidth, y - cellHeight, columnWidth, cellHeight);
						// Swing's add first removes a component from its current parent, so adding
						// the same button on every repaint moves it rather than duplicating it.
						add(button);
					}
				}
				else
				{
					// Last column: with width 1000 and six columns, x reaches 996 here, so the
					// button spans x = 830 to 996 within the row's band.
					JButton button = entries.get(row_ix).button;
					button.setBounds(x - columnWidth, y - cellHeight, columnWidth, cellHeight);
					add(button);
				}
			}
		}

		success = true;

		return success;
	}
	
	/**
	 * Draws the header.
	 * 
	 * @param g	As stated.
	 */
	@SuppressWarnings("boxing")
	private boolean drawHeader(Graphics2D g)
	{
		boolean success = false;
		
		Color fillColor = new Color(0, 0, 200);
		Color lineColor = new Color(0, 0, 200);
		Stroke fillSroke = null;
		Diagnostics[] diagnostics = DiagnosticsSource.getDiagnostics();
		BasicStroke lineStroke = new BasicStroke(2.0f);
		AlphaComposite fillComposite = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.3f);
		Composite lineComposite = null;

		Hashtable<TextAttribute, Object> map = new Hashtable<TextAttribute, Object>();
		String string = strings[7];
		map.put(TextAttribute.FAMILY, string);
		map.put(TextAttribute.FOREGROUND, new Color(0, 0, 0));
		map.put(TextAttribute.SIZE, 50);

		AffineTransform at = new AffineTransform();
		at.setToIdentity();
		
		// Line under the header at y = headerHeight, matching the top edge of the first grid row.
		Draw2D.drawLine(g, new Point2(0.0, headerHeight), new Point2(getWidth(), headerHeight), lineColor, lineStroke, lineComposite);

		int x = 0;
		int columnWidth = getWidth() / columnCount;
		int y = -1;
		// While diagnostics are set, the first pass skips the bound check
		for (int column_ix = 0; column_ix == 0 && diagnostics != null || column_ix < columnCount; column_ix++)
		{
			x += columnWidth;
			
			Draw2D.drawLine(g, new Point2(x, 0.0), new Point2(x, getHeight()), lineColor, lineStroke, lineComposite);

			// Column's background

			Draw2D.drawRectangle(
				g,
				new Point2(x - columnWidth, 0.0),
				columnWidth,
				getHeight(),
				DrawStyle2.FILLED_AND_HEDGE,
				fillColor,
				lineColor,
				fillSroke,
				lineStroke,
				fillComposite,
				lineComposite
			);

			// Header labels are indexed by column, so a label array shorter than columnCount has
			// no label for the later columns.
			String string1 = labels[column_ix];
			Draw2D.drawString(
				g,
				string1,
				new Point2(x - columnWidth, headerHeight),
				new Font(strings[2], Font.PLAIN, 18),
				true,
				new Color(255, 0, 0),
				new Color(0, 0, 255),
				2.0f,
				0.5f,
				at
			);
		}

		success = true;

		return success;
	}
	
	/**
	* Makes a new button.
	*/
	private static JButton createButton(String buttonText, String toolTipText, ActionListener actionListener)
	{
		// Builds a toolbar button from its text, tooltip and listener.
		JButton button = new JButton(buttonText);
		button.setToolTipText(toolTipText);
		button.addActionListener(actionListener);
		return button;
	}
	
	private JPanel mainPanel;
	private static final String[] strings;
	static
	{
		// Fills an eight-entry table of strings. Each chunk of data is turned into characters,
		// each character is XORed with the key XORed with a mask that repeats every seven
		// positions, and the result is interned. After the first data block ends, a second block
		// is read with key 68, and the loop stops when that block ends too.
		String[] s = new String[8];
		int i = 0;
		String data = "";
		int dataLength = data.length();
		char chunkLength = 6;
		int index = -1;
		int key = 72;
		boolean secondPart = false;
		while (true)
		{
			index++;
			// The index is advanced past the length character before each chunk is read. Trace:
			// index starts at -1, becomes 0, and the first chunk covers 0 to 6; then index becomes
			// 6, charAt(6) gives the next chunk's length, and the next pass reads from 7.
			char[] l = data.substring(index, index + chunkLength).toCharArray();
			int b = 0;
			do
			{
				int mask;
				switch (b % 7)
				{
				case 0: mask = 30; break;
				case 1: mask = 112; break;
				case 2: mask = 83; break;
				case 3: mask = 32; break;
				case 4: mask = 122; break;
				case 5: mask = 28; break;
				default: mask = 11; break;
				}
				// Position b uses mask number b % 7, so position 8 uses the same mask as position
				// 1, XORed with the current key.
				l[b] ^= key ^ mask;
				b++;
			}
			while (b < l.length);
			s[i++] = new String(l).intern();
			index += chunkLength;
			if (index < dataLength)
			{
				chunkLength = data.charAt(index);
				continue;
			}
			if (secondPart)
			{
				break;
			}
			// the remaining strings come from a second block with another key
			secondPart = true;
			data = "";
			dataLength = data.length();
			chunkLength = 6;
			index = -1;
			key = 68;
		}
		strings = s;
	}
	/**
	 * The mouse, wheel, key and component handlers below are registered in the constructor, but
	 * their bodies are empty.
	 */
	@Override
	public void mousePressed(MouseEvent e) {}

	@Override
	public void mouseReleased(MouseEvent e) {}

	@Override
	public void mouseEntered(MouseEvent e) {}

	@Override
	public void mouseExited(MouseEvent e) {}

	@Override
	public void mouseClicked(MouseEvent e) {}

	@Override
	public void mouseMoved(MouseEvent e) {}

	@Override
	public void mouseDragged(MouseEvent e) {}

	@Override
	public void mouseWheelMoved(MouseWheelEvent e) {}

	@Override
	public void keyTyped(KeyEvent e) {}

	@Override
	public void keyPressed(KeyEvent e) {}

	@Override
	public void keyReleased(KeyEvent e) {}

	@Override
	public void componentResized(ComponentEvent e) {}

	@Override
	public void componentMoved(ComponentEvent e) {}

	@Override
	public void componentShown(ComponentEvent e) {}

	@Override
	public void componentHidden(ComponentEvent e) {}
}
