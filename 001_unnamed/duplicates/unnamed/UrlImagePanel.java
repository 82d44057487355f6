package unnamed;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.Toolkit;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JPanel;

/**
 * A simple JPanel subclass that draws an image from a URL.
 */
public class UrlImagePanel extends JPanel
{
	/** The image. */
	private Image image = null;

	/** The tile width. */
	public int tileWidth = 32;

	/** The tile height. */
	public int tileHeight = 32;

	/** The spacing. */
	public int spacing = 3;
	
	/** The URL. */
	private URL url;

	/** Gets the URL. 
	 * 
	 * @return the URL */
	public URL getUrl()
	{
		return this.url;
	}

	/**
	 * Creates a new image panel with the specified URL.
	 *
	 * @param url the URL for the image to display
	 */
	public UrlImagePanel(URL url)
	{
		super();
		this.setOpaque(true);
		this.setUrl(url);
	}

	/**
	 * Specifies the URL for the desired image resource, and loads the image from
	 * the URL.
	 *
	 * @param url the URL for the image resource
	 */
	public void setUrl(URL url)
	{
		int mode = AppContext.getMode();

		this.url = url;

		if (url != null)
		{
			this.image = loadImage(url);

			if (mode == 0)
			{
				this.image = null;
			}
		}
		else
		{
			this.image = null;
		}

		// Redraw component with the new image.
		repaint();
	}

	/**
	 * Loads an image, using the image cache.
	 *
	 * @param url the URL of the image
	 * @return an image
	 */
	protected static Image loadImage(URL url)
	{
		Image image = imageCache.get(url);

		if (image == null)
		{
			image = Toolkit.getDefaultToolkit().createImage(url);
			imageCache.put(url, image);
		}

		return image;
	}

	/** The image cache. */
	private static final Map<URL, Image> imageCache =
			new HashMap<URL, Image>();

	/* (non-Javadoc)
	 * @see javax.swing.JComponent#paintComponent(java.awt.Graphics)
	 */
	@Override
	public void paintComponent(Graphics g)
	{
		super.paintComponent(g);

		if (this.image == null)
		{
			return;
		}

		g.drawImage(this.image, 0, 0, this);
	}
}
