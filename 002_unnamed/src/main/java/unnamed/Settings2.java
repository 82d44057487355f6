/*
 * Scrollable grid panel that opens its own frame. The grid has a header row of column labels, then
 * one row per ButtonRow added through addColumn, each showing its label texts with a button in the
 * last cell. Painting goes from paint to update to drawAll, which draws the header and grid into
 * an off-screen image of the clip area before copying it to the screen. The pane registers itself
 * for mouse, key and component events, but those handlers have empty bodies.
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

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;

import geometry.Point22;
import geometry.Point3;

public class Settings2 extends JLayeredPane
  implements MouseListener, MouseMotionListener, MouseWheelListener, KeyListener, ComponentListener
{

	public boolean addColumn(String string, String string2, String string3, String string4, String string5,
			JButton button) {
		ButtonRow e = new ButtonRow(this);
		e.labels[0]=string;
		e.labels[1]=string2;
		e.labels[2]=string3;
		e.labels[3]=string4;
		e.labels[4]=string5;
		e.button=button;
		columns.add(e);
		return true;
	}

	
	public Settings2(String[] labels) {
		// The header label count sets the number of columns; it must be above zero, because both
		// draw methods divide the width by it.
		this.labels=labels;
		columnCount=labels.length;
		JFrame f=new JFrame();
		f.setBounds(0,0,1000, 1000);
		f.setTitle(strings[0]);
		// Closing the frame ends the whole application.
		f.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE); 

		contentPanel = new JPanel();

		contentPanel.setLayout(new BorderLayout());
		
		// This pane is the scroll view; horizontal scrolling is off because the columns are fitted
		// to the pane width.
		scrollPane = new JScrollPane(this);
		scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
		JToolBar controlPanel = new JToolBar(SwingConstants.HORIZONTAL);
		controlPanel.add(createButton(strings[1], "", event -> currentSelection()));
		contentPanel.add(strings[7], scrollPane);
		contentPanel.add(strings[2], controlPanel);		
		f.setContentPane(contentPanel);
		f.setVisible(true);
		// The 4000-pixel height gives the vertical scroll bar its range; the width is read after
		// the frame has been shown.
		setPreferredSize(new Dimension(getWidth(), 4000));
		setBackground(bgColor);
		addMouseMotionListener(this);
		addMouseListener(this);
		addKeyListener(this);
		addMouseWheelListener(this);
		addComponentListener(this);
        setFocusable(true);
        requestFocusInWindow();
	}

	private Object currentSelection() {

		return null;
	}

	@Override
    public void update(Graphics g) {
		System.out.println(strings[3]);
		 Graphics offgc;
		 Image offscreen = null;
		 // Only the clip rectangle is rendered: an image of its size is filled with the
		 // background, drawn into, then copied back at the clip's corner. Each call also prints
		 // strings[3].
		 Rectangle box = g.getClipBounds();
		 offscreen = createImage(box.width, box.height);
		 offgc = offscreen.getGraphics(); 
		 offgc.setColor(getBackground()); 
		 offgc.fillRect(0, 0, box.width, box.height);
		 offgc.setColor(getForeground()); 				   				    
		 // Shifting by the clip origin lets drawing use component coordinates; with a clip at (0,
		 // 500), a line at y 520 lands on image row 20.
		 offgc.translate(-box.x, -box.y); 				    
		 Graphics2D g2d = (Graphics2D) offgc;
		 g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                 RenderingHints.VALUE_ANTIALIAS_ON);
		 g2d.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
		 drawAll(true, null, g2d, renderer);
		 g2d.setTransform(new AffineTransform());
		 g.drawImage(offscreen, box.x, box.y, this);
    }
	
	@Override
	public void paint(Graphics g) { 
	    // Draws the buffered image through update, then calls the inherited paint, which also
	    // paints the pane's child buttons.
	    update(g);
	    super.paint(g); 
	}
	

	private boolean drawAll(boolean isOffscreen, Point3 treePosition, Graphics2D g, PropertyMap renderer)
	{
		boolean drawn=false;
		// The property map is emptied on every draw. The header is drawn only for off-screen
		// passes, which update always requests.
		renderer.clear();
		if (isOffscreen)drawHeader(g);
		drawGrid (g);
		return drawn;
	}

	
	private boolean drawGrid(Graphics2D g2d) {
		Color bgLine=new Color(0, 0, 200);
		int[] flags=Session.flags();
		Color eColor=new Color(0, 0, 200);
		Stroke nStroke=null;
		BasicStroke eStroke = new BasicStroke(2);
        AlphaComposite as = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.3f);
		Composite aComposite = null;
		AffineTransform affineTransform=new AffineTransform(); 
		affineTransform.setToIdentity();
		// Rows are cellHeight tall below a header of the same height. Row i's lower line sits at
		// 40 * (i + 2), so row 0 spans 40 to 80; its label is placed at that line and its button
		// fills the band above it.
		int y=cellHeight;
		// with flags present the first row is drawn before the bound is checked
		boolean skipCheck=flags!=null;
		for (int i=0; skipCheck || i<columns.size(); i++)
		{
			skipCheck=false;
			y+=cellHeight;
			GraphicsUtil.drawLine(g2d, new Point22(0, y), new Point22(getWidth(), y), eColor, eStroke, aComposite);							
			int x=0;
			// Integer division: a 1000-pixel width with six columns gives 166-pixel cells and
			// leaves 4 pixels at the right edge.
			int cellWidth=getWidth()/columnCount; 
			boolean skipColumnCheck=flags!=null;
			for (int j=0; skipColumnCheck || j<columnCount; j++)			
			{
					skipColumnCheck=false;
					x+=cellWidth;
					// Every column but the last gets a divider, a full-height rect and the row
					// label with the same index. The last holds the row's button instead; with
					// 166-pixel cells it goes to (830, y - 40), sized 166 by 40.
					if (j<columnCount-1)
					{
						GraphicsUtil.drawLine(g2d, new Point22(x,0), new Point22(x, getHeight()), eColor, eStroke, aComposite);			
						GraphicsUtil.drawRect(g2d, new Point22(x-cellWidth,0), cellWidth, getHeight(), FillStyle.FILLED_AND_HEDGE, bgLine, eColor, nStroke, eStroke, as, aComposite);
						GraphicsUtil.drawText(g2d, columns.get(i).labels[j], new Point22(x-cellWidth,y), new Font(strings[6], Font.PLAIN, 18), true, new Color(0, 0, 0), new Color(0,0,0), 2,0.5f, affineTransform);
						// With flags present, the same button is also moved into each earlier
						// cell, but the last column sets its final bounds.
						if (flags!=null)
						{
							JButton button=columns.get(i).button;
							button.setBounds(x-cellWidth,y-cellHeight, cellWidth, cellHeight);
							add(button);
						}
					}
					else
					{
						JButton button=columns.get(i).button;
						button.setBounds(x-cellWidth,y-cellHeight, cellWidth, cellHeight);
						add(button);
					}
			}
		}		
		return true;
	}




	private boolean drawHeader(Graphics2D g) {
		Color bgColor=new Color(0, 0, 200);
		Color eColor=new Color(0, 0, 200);
		Stroke nStroke=null;
		BasicStroke eStroke = new BasicStroke(2);
        AlphaComposite a = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.3f);
		Composite aComposite = null;
		Hashtable map = new Hashtable<>();
		String string = strings[5];
		map.put(TextAttribute.FAMILY,string);
		map.put(TextAttribute.FOREGROUND, new Color(0, 0, 0));
		map.put(TextAttribute.SIZE,50);				
		AffineTransform affineTransform=new AffineTransform(); 
		int[] flags=Session.flags();
		affineTransform.setToIdentity();
		// Header bottom line at y 40 across the full width. Each column then gets a divider and a
		// full-height rect, with its header label placed at y 40.
		GraphicsUtil.drawLine(g, new Point22(0, cellHeight), new Point22(getWidth(), cellHeight), eColor, eStroke, aComposite);			
		int x=0;
		int cellWidth=getWidth()/columnCount; 
		// with flags present the first column is drawn before the bound is checked
		boolean skipCheck=flags!=null;
		for (int i=0; skipCheck || i<columnCount; i++)			
		{
				skipCheck=false;
				x+=cellWidth;
				GraphicsUtil.drawLine(g, new Point22(x,0), new Point22(x, getHeight()), eColor, eStroke, aComposite);			
				GraphicsUtil.drawRect(g, new Point22(x-cellWidth,0), cellWidth, getHeight(), FillStyle.FILLED_AND_HEDGE, bgColor, eColor, nStroke, eStroke, a, aComposite);
				GraphicsUtil.drawText(g, labels[i], new Point22(x-cellWidth,cellHeight), new Font(strings[4], Font.PLAIN, 18), true, new Color(255, 0, 0), new Color(0,0,255), 2,0.5f, affineTransform);
		}
		return true;
	}
	

	private static JButton createButton(String label, String tooltip, ActionListener action) {
		final JButton b = new JButton(label);
		b.setToolTipText(tooltip);
		b.addActionListener(action);
		return b;
	}

	/**
	 * This handler and every listener method after it have empty bodies, so the events registered
	 * in the constructor change nothing.
	 */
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
	public void keyPressed(KeyEvent e) {
		
	}

	@Override
	public void keyReleased(KeyEvent e) {
		
	}

	@Override
	public void keyTyped(KeyEvent e) {
		
	}

	@Override
	public void mouseWheelMoved(MouseWheelEvent e) {
		
	}

	@Override
	public void mouseDragged(MouseEvent e) {
		
	}

	@Override
	public void mouseMoved(MouseEvent e) {
		
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		
	}

	@Override
	public void mouseEntered(MouseEvent e) {
		
	}

	@Override
	public void mouseExited(MouseEvent e) {
		
	}

	@Override
	public void mousePressed(MouseEvent e) {
		
	}

	@Override
	public void mouseReleased(MouseEvent e) {

	}


	/**
	 * cellHeight sets both the header height and each row's height.
	 */
	private final int defaultWidth=100, cellHeight=40, labelWidth=60, cellLabelHeight=40;
	int columnCount=6;
	private Color bgColor=new Color(238, 238, 238);
	private PropertyMap renderer=new PropertyMap();
	private JScrollPane scrollPane;
	private ArrayList<ButtonRow> columns=new ArrayList<>();
	private JPanel contentPanel;
	private String[] labels;

	private static final String[] strings;
	static {
		String[] decoded = new String[8];
		int count = 0;
		String magic = "";
		int sLen = magic.length();
		int iterator = 4;
		int retChar = -1;
		int key = 14;
		boolean secondBlock = false;

		while (true) {
			retChar++;
			char[] sChr = magic.substring(retChar, retChar + iterator).toCharArray();
			// strings of at most one char are decoded before the bound is checked
			boolean decodeFirst = sChr.length <= 1;
			for (int ftChar = 0; decodeFirst || ftChar < sChr.length; ftChar++) {
				decodeFirst = false;
				int constNum;
				switch (ftChar % 7) {
					case 0: constNum = 0x71; break;
					case 1: constNum = 0x9; break;
					case 2: constNum = 0x4; break;
					case 3: constNum = 0x74; break;
					case 4: constNum = 0x29; break;
					case 5: constNum = 0x54; break;
					default: constNum = 0x12; break;
				}
				sChr[ftChar] ^= (key ^ constNum);
			}

			decoded[count++] = new String(sChr).intern();
			retChar += iterator;
			// The char after a chunk holds the next chunk's length. When a block runs out, the
			// loop switches to the second block, and it stops once that one ends too.
			if (retChar < sLen) {
				iterator = magic.charAt(retChar);
				continue;
			}
			if (secondBlock) {
				break;
			}
			// the second block uses its own data and key
			magic = "";
			sLen = magic.length();
			iterator = 10;
			retChar = -1;
			key = 48;
			secondBlock = true;
		}
		strings = decoded;
	}

	
}
