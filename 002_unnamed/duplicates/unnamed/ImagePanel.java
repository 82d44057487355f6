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

import javax.swing.JPanel;
import javax.swing.event.EventListenerList;

import geometry.Point3;
import geometry.Point3fExt;
import geometry.Tuple;

/** Zoomable, pannable image panel with hoverable and pinnable overlay layers. */
public class ImagePanel extends JPanel implements MouseListener, MouseMotionListener, MouseWheelListener,
		KeyListener, ComponentListener, ItemListener, ActionListener {

	private static final String[] strings;

	static {
		String[] decoded = new String[9];
		int count = 0;
		String data = "";
		int length = data.length();
		char chunkLength = '\u0007';
		int pos = -1;
		setMarker(null);
		int key = 110;
		boolean secondBlock = false;
		while (true) {
			pos++;
			String chunk = data.substring(pos, pos + chunkLength);
			char[] chars = chunk.toCharArray();
			int index = 0;
			boolean checkFirst = chars.length > 1;
			while (!checkFirst || index < chars.length) {
				int salt;
				switch (index % 7) {
				case 0:
					salt = 54;
					break;
				case 1:
					salt = 97;
					break;
				case 2:
					salt = 53;
					break;
				case 3:
					salt = 86;
					break;
				case 4:
					salt = 41;
					break;
				case 5:
					salt = 92;
					break;
				default:
					salt = 113;
					break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ salt));
				index++;
				checkFirst = true;
			}
			decoded[count++] = new String(chars).intern();
			pos += chunkLength;
			if (pos < length) {
				chunkLength = data.charAt(pos);
				continue;
			}
			if (secondBlock) {
				break;
			}
			data = "";
			length = data.length();
			chunkLength = '\f';
			pos = -1;
			key = 70;
			secondBlock = true;
		}
		strings = decoded;
	}

	private final static int PICK_RADIUS = 4;
	private final EventListenerList listeners = new EventListenerList();
	private String title;
	private String label = "";

	private Color canvasColor = new Color(238, 238, 238);
	public void setCanvasColor(Color c) {
	    if (c == null) return;
	    this.canvasColor = c;
	    setBackground(canvasColor);
	}
		
	private AffineTransform transform = new AffineTransform();
	private BufferedImage image = null;
	private java.util.ArrayList<ImageOverlay> layers = new java.util.ArrayList<ImageOverlay>();
	private ImageOverlay selected = null;
	
	private int dragStartX = 0, dragStartY = 0; 
	private double startTX = 0, startTY = 0, startScale = 1.0;
	private boolean pressed = false;
	private boolean dragged = false;
	private ImageOverlay dragTarget = null;
	private boolean pendingAdd = false;
	private String tooltip = "";

	public void clearLayers() {
		layers.clear();
	}
	
	public String getLabel() {
		return label;
	}

	public String getTitle() {
		return title;
	}

	/**
	 * optional renderer painted before the image, given the current view transform.
	 */
	private OverlayRenderer overlay;
	public OverlayRenderer getOverlay() {
		return overlay;
	}
	public void setOverlay(OverlayRenderer o) {
		this.overlay = o;
	}

	public String getTooltip() {
		return tooltip;
	}

	public void setTooltip(String tooltip) {
		this.tooltip = tooltip;
		setToolTipText(tooltip);
	}

	public void addViewListener(ViewListener2 listener) {
		ViewListener2[] current = listeners.getListeners(ViewListener2.class);
		for (int i = 0; i < current.length; i++) {
			if (current[i] == listener) return;
		}
		listeners.add(ViewListener2.class, listener);
	}

	public void removeViewListener(ViewListener2 listener) {
		listeners.remove(ViewListener2.class, listener);
	}

	public ViewListener2[] getViewListeners() {
		return listeners.getListeners(ViewListener2.class);
	}
	
	public void centerOn( Point3 p, double zoomFactor ) {
		transform.setTransform(zoomFactor, 0, 0, zoomFactor, 0, 0);
		
		p = Geometry2.transformPoint(p,new AffineTransform());
		
		Point2D p1 = new Point2D.Double(), p2 = new Point2D.Double(p.x, p.y);
		transform.transform(p2, p1);
		
		// set x,y transform so that p maps to center
		transform.setTransform(zoomFactor, 0, 0, zoomFactor, 0.5 * getWidth() - p1.getX(), 0.5 * getHeight() - p1.getY());
		repaint();
	}

	public void addLayer(ImageOverlay img, boolean rePaint) {
		this.layers.add(img);
        if (rePaint) repaint();
	}
	
	public void setLayer(int index, ImageOverlay img, boolean rePaint) {
		img.setImage(image);
		this.selected = null;
		
		if (this.layers.size()<=index){
			this.layers.add(img);
		}
		else{
			this.layers.set(index,img);
		}
        if (rePaint) repaint();
	}
	
	public void setView( double zoom, double tx, double ty ) {
		transform.setTransform(zoom, 0, 0, zoom, tx, ty);
	}
	
	public ImagePanel(BufferedImage img, String label, String title) {
		init(img,label,title);
	}

	public ImagePanel(BufferedImage img, String label, String title, Color canvasColor) {
		this.canvasColor = canvasColor;
		init(img,label,title);
		
		if (Extras.getMode() != 0) setMarker(new int[3]);
	}

	public void init(BufferedImage img, String label, String title) {

		setBackground(canvasColor);
		setLayout(null);
		setImageFit(img, true);
		
		this.label = label;
		this.title = title;
		
		addMouseMotionListener(this);
		addMouseListener(this);
		addKeyListener(this);
		addMouseWheelListener(this);
		addComponentListener(this);
		
		setFocusable(true);
	}

	public void setImage(BufferedImage newImg) {
		setImageFit(newImg, true);
	}
	
	public void setImageFit(BufferedImage newImg, boolean fit) {

	    this.image = newImg;
		
		if (fit) {
			fitToWidth();
		}
		else {
			repaint();
		}
	}
	
	public void fitToWidth() {

		if (image == null) return;
		
	    double zoom = getWidth() / (double)image.getWidth();
	    
	    // panel not laid out yet: fit again on the next paint
	    if (zoom == 0.0) {
	    	zoom = 1.0;
	    	needsFit = true;
	    }
	    
	    centerOn(new Point3(image.getWidth()/2, image.getHeight()/2), zoom);
	    repaint();
	}
	
	@Override
	public void paint(Graphics g) {
        update(g);
	}
	
	private boolean needsFit;
	
	@Override
	public void update(Graphics g) {
		
		if (needsFit && getWidth() > 0) {
		    double zoom = getWidth() / (double)image.getWidth();
		    centerOn(new Point3(image.getWidth()/2, image.getHeight()/2), zoom);
		    needsFit = false;			
		}
		
	    Rectangle r = null;
	    Image buf;
	    Graphics bufGraphics;
	    r = g.getClipRect();
	    if (r == null) {
	      r = new Rectangle(200, 100);
	    }
	    buf = createImage(r.width, r.height);
	    bufGraphics = buf.getGraphics();
	    bufGraphics.setColor(getBackground());
	    bufGraphics.fillRect(0, 0, r.width, r.height);
	    bufGraphics.setColor(getForeground());
	    bufGraphics.translate(-r.x, -r.y);

	    Graphics2D g2d = (Graphics2D)bufGraphics;
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2d.setRenderingHint(RenderingHints.KEY_ALPHA_INTERPOLATION, RenderingHints.VALUE_ALPHA_INTERPOLATION_QUALITY);
		g2d.setRenderingHint(RenderingHints.KEY_RENDERING,RenderingHints.VALUE_RENDER_QUALITY);
		
	    if (image == null) {
	    	g2d.clearRect(0,0,r.width,r.height);
	    } else {

		    if (overlay != null) {
		    	double tXv = transform.getTranslateX(), tYv = transform.getTranslateY();
		    	Point2D viewPoint = new Point2D.Double(tXv, tYv);
		    	overlay.paint(g2d, transform);
		    }

			g2d.drawImage(image, transform, this);
			
	        // paint layer markers
			int markerSize = 6;
			if(layers != null) {
				for( ImageOverlay layer : layers ) {
	                layer.paintMarker(true, null, g2d, markerSize, transform);
				}
			}
	    }
			
		g2d.setTransform(new java.awt.geom.AffineTransform());
		
		// This writes double buffered image to graphics with proper clip rectangle.
		// Without translation to clip rectangle, it would write to default rectangle!
		g.drawImage(buf, r.x, r.y, this);
	}
	
	public void zoomAt( double factor, Point2D clickPoint, boolean isRePaint ) {
		double tX = transform.getTranslateX(), tY = transform.getTranslateY();

        
		// where in image coords did click occur? (in image coords)
		Point3 p = Geometry2.screenToImage(clickPoint.getX(), clickPoint.getY(), transform);
		
		transform.setTransform(factor, 0, 0, factor, tX, tY);

		p = Geometry2.transformPoint(p,new AffineTransform());
		
		Point2D p1 = new Point2D.Double(), p2 = new Point2D.Double(p.x, p.y);
		transform.transform(p2, p1);
		
		// set x,y transform so that p maps to mouse click point (maintain position of point under mouse)
		transform.setTransform(factor, 0, 0, factor, tX - (p1.getX() - clickPoint.getX()) , tY - (p1.getY() - clickPoint.getY()));
        if (isRePaint) repaint();
	}
	
	public void refreshSelection() {
        boolean update = false;
        ImageOverlay oldSelection = this.selected;
	    ImageOverlay newSelection = null;

        ArrayList<ImageOverlay> tempLayers = new ArrayList<ImageOverlay>();
        tempLayers.addAll(layers);

        if (tempLayers.size() > 0) {
            for (ImageOverlay layer : tempLayers) {
                if(layer.isHovered()) {
                    newSelection=layer;
                    break;
                }
            }
            update = (newSelection==null && oldSelection!=null) || (oldSelection!=newSelection);
            if (update) {
                for(ImageOverlay layer : tempLayers) {
                    if(!(layer==oldSelection)) {
                        layer.setHovered(false);
                        continue;
                    }
                    layer.setHovered(true);
                }
            }
            update = oldSelection==null && update ? true : false;
        }

		tempLayers.clear();
		if (update) repaint();
	}

	private PropertyMap collectHits(Point3 imgPt, float worldRadius) {
		PropertyMap map = new PropertyMap();

		AffineTransform screenTransform = new AffineTransform();

        for(ImageOverlay layer : layers) {
            if (!layer.paintMarker(false, imgPt, (Graphics2D) getGraphics(), worldRadius, screenTransform))
                continue;
            map.put(strings[2],layer);
        }
		return map;
	}
	
	private boolean selectAt(int x, int y, Point3fExt anchorOut) {
		boolean hit = false;

        selected = null;
        Point3 imgPt = Geometry2.screenToImage(x, y, transform);

        // pick radius: PICK_RADIUS screen pixels expressed in image units
        Point3 pImgShift = Geometry2.screenToImage(x + PICK_RADIUS, y, transform);

        double worldRadius = VectorMath.distance((Tuple) imgPt, (Tuple) pImgShift);

        PropertyMap hitMap = collectHits(imgPt, (float)worldRadius);

        if (hitMap.size() > 0) {  // a layer was hit -> select it
            hit = true;
            for (int i = 0; i < hitMap.size(); i++) {
                String name = (String) hitMap.keyAt(i);
                if (name.equals(strings[2])) selected = (ImageOverlay) hitMap.get(name);
            }
        }

		return hit;
	}
	
	private void addLayerAt(int x, int y) {
		// anchor is built from the same screen-to-image transform
	    ImageOverlay drawable = new ImageOverlay(image);
	    drawable.setAnchor(Geometry2.screenToImage(x, y, transform));
	    layers.add(drawable);
		Log.logger.debug(strings[6]);
	    drawable.setPinned(true);
	}
	
	
	@Override
	public void actionPerformed(ActionEvent arg0) {
	}

	@Override
	public void itemStateChanged(ItemEvent arg0) {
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
		arg0.getKeyCode();
	}

	@Override
	public void keyReleased(KeyEvent arg0) {
	}

	@Override
	public void keyTyped(KeyEvent arg0) {
	}

	@Override
	public void mouseWheelMoved(MouseWheelEvent e) {

		int direction = 0;
		int modifiers = 0;
		
		int clicks = e.getUnitsToScroll();
		
		AffineTransform t = new AffineTransform();

		boolean isDoit = e.getScrollType() == MouseWheelEvent.WHEEL_UNIT_SCROLL;
		
		if (isDoit) {
			direction = clicks >= 0 ? 1 : -1;
			double scale = direction < 0 ? (1/0.9) : 0.9;
			double zoom = scale * transform.getScaleX();
			zoomAt(zoom, new Point2D.Double(e.getX(), e.getY()), false);
			repaint();
		}
	}

	@Override
	public void mouseDragged(MouseEvent e) {
		int dx = e.getX() - dragStartX;
		int dy = e.getY() - dragStartY;
		dragged = true;

		if (dragTarget == null) {
			transform.setToTranslation(startTX + dx, startTY + dy);
			transform.scale(startScale, startScale);
			repaint();
			return;
		}
		// dragging a layer: move its anchor to the cursor
		Point3 imgPt = Geometry2.screenToImage(e.getX(), e.getY(), transform);
		dragTarget.setAnchor(imgPt);
		ViewEvent2 ev = null;
		for (ViewListener2 vl : getViewListeners()) {
			if (ev == null) {
				PropertyMap inf = new PropertyMap();
				inf.put(strings[8], this);
				inf.put(strings[7], imgPt);
				inf.put(strings[3], true);
				inf.put(strings[4], dragTarget);
				ev = new ViewEvent2(inf);
			}
			vl.onSettingsChanged(ev);
		}
		repaint();
	}

	@Override
	public void mouseMoved(MouseEvent e) {
		Point3fExt anchor = new Point3fExt(0f, 0f, 0f);

		if (selectAt(e.getX(), e.getY(), anchor)) {
			repaint();
		}

		refreshSelection();
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		// double-click moves the first layer's anchor to the clicked point
		if (e.getClickCount() == 2 && !e.isConsumed() && !layers.isEmpty()) {
			layers.get(0).setAnchor(Geometry2.screenToImage(e.getX(), e.getY(), transform));
			e.consume();
		}
	}

	@Override
	public void mouseEntered(MouseEvent e) {
	}

	@Override
	public void mouseExited(MouseEvent e) {
	}

	@Override
	public void mousePressed(MouseEvent e) {
		dragStartX = e.getX();
		dragStartY = e.getY();
		startTX = transform.getTranslateX();
		startTY = transform.getTranslateY();
		startScale = transform.getScaleX();
		pressed = true;

		dragTarget = selected;  // null if press was on empty canvas (pan)
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		pressed = false;
		Point3fExt anchor = new Point3fExt(0f, 0f, 0f);
		selectAt(e.getX(), e.getY(), anchor);
		pressed = false;
		if (!dragged) {
			// single click (no drag): the selected layer gets pinned, all others are unpinned
			if (pendingAdd) {
				addLayerAt(e.getX(), e.getY());
				pendingAdd = false;
			}
			for (ImageOverlay d : layers) {
				if (d == selected) { d.setPinned(true); continue; }
				if (d.isPinned()) d.setPinned(false);
			}
		}
		// notify view listeners of the release point
		ViewEvent2 ev = null;
		for (ViewListener2 vl : getViewListeners()) {
			if (ev == null) {
				Point3 a3 = Geometry2.screenToImage(e.getX(), e.getY(), transform);
				PropertyMap inf = new PropertyMap();
				inf.put(strings[1], this);
				inf.put(strings[5], a3);
				inf.put(strings[0], dragged);
				ev = new ViewEvent2(inf);
			}
			vl.onSettingsChanged(ev);
		}
		dragged = false;
		repaint();
	}

	public AffineTransform getTransform() {
		return transform;
	}

	private static int[] marker;

	public static void setMarker(int[] marker) {
		ImagePanel.marker = marker;
	}

	public static int[] getMarker() {
		return marker;
	}
}
