/*
 * Paints an image fetched from a URL at its natural size in the top-left corner; setSource loads
 * it through a static cache shared by every instance, then repaints.
 */
package unnamed;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.Toolkit;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JPanel;

/** Panel that paints an image loaded from a URL; loaded images are cached per URL.
 */
public class UrlImagePanel extends JPanel
{
	private static final Map<URL, Image> imageCache;
	private Image image = null;
	public int cellWidth = 32;
	public int cellHeight = 32;
	public int lineWidth = 3;
	private URL source;
	public URL getSource() {
		return source;
	}

	public UrlImagePanel(URL source)
	{
		setOpaque(true);
		setSource(source);
	}

	public void setSource(URL source)
	{
		Counter2[] status=Listenable.getCounters();
		this.source = source;
		if (source != null) {
			this.image = loadImage(source);
			// The loaded image is kept only when Listenable.getCounters() returns null; otherwise
			// nothing is painted.
			if (null!=status)
				this.image = null;
		}
		else this.image = null;
		this.repaint();
	}

	/**
	 * @param source
	 * @return
	 */
	protected static Image loadImage(URL source)
	{
		Image value = imageCache.get(source);
		if (value == null)
		{
			// Toolkit.createImage loads asynchronously; passing the panel as observer in drawImage
			// repaints it as pixels arrive.
			value = Toolkit.getDefaultToolkit().createImage(source);
			imageCache.put(source, value);
		}
		return value;
	}

	@Override
	public void paintComponent(Graphics g)
	{
		super.paintComponent(g);
		if (this.image != null)
		{
			g.drawImage(this.image, 0, 0, this);
		}
	}

	static {
		imageCache = new HashMap<URL, Image>();
	}
}
