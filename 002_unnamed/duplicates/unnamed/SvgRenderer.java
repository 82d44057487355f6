package unnamed;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.StringReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.file.Paths;

import org.apache.batik.anim.dom.SAXSVGDocumentFactory;
import org.apache.batik.bridge.BridgeContext;
import org.apache.batik.bridge.GVTBuilder;
import org.apache.batik.bridge.UserAgentAdapter;
import org.apache.batik.gvt.GraphicsNode;
import org.apache.batik.util.XMLResourceDescriptor;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import app.core.AbstractCache;
import app.core.FileKind;
import app.core.ResourceLocator;
import app.core.TextResource;

/**
 * Utilities to render SVG files and elements to a {@link BufferedImage}.
 */
public class SvgRenderer
{
	private static final ExtensionKey resources;
	private static final String[] strings;

	// Decodes the string table
	static
	{
		String[] decoded = new String[31];
		int count = 0;
		String data = "";
		int length = data.length();
		char segmentLength = '\u001b';
		int pos = -1;
		int key = 17;
		boolean lastPart = false;
		while(true)
		{
			pos++;
			char[] chars = data.substring(pos, pos + segmentLength).toCharArray();
			int j = 0;
			do
			{
				int mask;
				switch(j % 7)
				{
					case 0:
						mask = 72;
						break;
					case 1:
						mask = 118;
						break;
					case 2:
						mask = 32;
						break;
					case 3:
						mask = 90;
						break;
					case 4:
						mask = 14;
						break;
					case 5:
						mask = 27;
						break;
					default:
						mask = 33;
						break;
				}
				chars[j] = (char)(chars[j] ^ (key ^ mask));
				j++;
			}
			while(j < chars.length);
			decoded[count++] = new String(chars).intern();
			if((pos += segmentLength) < length)
			{
				segmentLength = data.charAt(pos);
				continue;
			}
			if(lastPart)
				break;
			data = "";
			length = data.length();
			segmentLength = '\u0005';
			pos = -1;
			key = 118;
			lastPart = true;
		}
		strings = decoded;
		resources = new ExtensionKey(strings[11]);
	}
	
	private SvgRenderer() {}

	/**
	 * Renders an image into a new {@link BufferedImage}.
	 * 
	 * @param url an image URL
	 * @param width bounding box width
	 * @param height bounding box height
	 * @param bkgColor background color
	 * @param overrideSVG not used
	 * @return a new {@link BufferedImage} containing the image or {@code null} if the image did not load
	 */
	public static BufferedImage renderUrl(URL url, final int width, final int height, Color bkgColor, String overrideSVG)
	{
		if(url == null)
			return null;
		try
		{
			String ps = System.setProperty(strings[1], strings[27]);
			Log.logger.info(new StringBuilder(strings[22])
				.append(ps).append(strings[0]).toString());

			SAXSVGDocumentFactory f = createFactory();
			if(f == null) return null;

			Document document = f.createDocument(url.toString());

			String content = "";
			NodeList ns = document.getElementsByTagName(strings[16]);
			org.w3c.dom.Node n = ns.item(0);
			if(n != null)
			{
				NodeList tl = document.getElementsByTagName(strings[29]);
				content = tl.item(0).getTextContent();
			}
				
			String replacedContent = content;
			String osName = AppContext.getOsName();
			if(osName == null) osName = strings[9];
			if(!(osName.contains(strings[17]) || osName.contains(strings[6])))
			{
				replacedContent = replacedContent
					.replace(strings[20], strings[7])
					.replace(strings[15], strings[10]);
			}
			else
			{
				replacedContent = replacedContent
					.replace(strings[30], strings[19])
					.replace(strings[3], strings[18]);
			}

			if(n != null)
				document.getElementsByTagName(strings[29]).item(0).setTextContent(replacedContent);

			return rasterize(width, height, bkgColor, document);
		}
		catch(IOException e)
		{
			Log.logger.error(new StringBuilder(strings[12]).append(url).toString());
			Log.logger.error(e);
			return null;
		}
	}

	private static SAXSVGDocumentFactory createFactory()
	{
		String parser = XMLResourceDescriptor.getXMLParserClassName();
		return new SAXSVGDocumentFactory(parser);
	}

	private static BufferedImage rasterize(final int w, final int h, Color bkgColor, Document document)
	{
		UserAgentAdapter userAgent = new UserAgentAdapter();
		BridgeContext bc = new BridgeContext(userAgent);

		GVTBuilder b = new GVTBuilder();
		GraphicsNode rootGN = b.build(bc, document);

		double maxWidth = bc.getDocumentSize().getHeight();
		double maxHeight = bc.getDocumentSize().getWidth();

		BufferedImage bufferedImage = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		Graphics2D ig2 = (Graphics2D)bufferedImage.getGraphics();

		try
		{
			if(bkgColor != null)
			{
				ig2.setColor(bkgColor);
				ig2.fillRect(0,0, w, h);
			}
		}
		catch(DOMException e)
		{
			throw checked(e);
		}


		ig2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		ig2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		ig2.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
		ig2.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
		ig2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		ig2.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_PURE);

		double r = Math.min(w/maxHeight, h/maxWidth);
		ig2.scale(r, r);
		ig2.translate(0, 0);
		rootGN.paint(ig2);
		ig2.dispose();
		
		return bufferedImage;
	}

	public static BufferedImage renderUrlSized(URL url, int w, int h)
	{
		return renderUrl(url, w, h, null, null);
	}

	public static BufferedImage renderUrlSquare(URL url, int size)
	{
		return renderUrl(url, size, size, null, null);
	}

	public static BufferedImage renderUrlString(String url, int size)
	{
		URL u = null;
		try
		{
			u = new URL(url);
		}
		catch(MalformedURLException e)
		{
			Log.logger.error(strings[25]);
			return null;
		}
		return renderUrl(u, size, size, null, null);
	}

	/** @see #renderElementSized(java.lang.String, java.awt.Color, java.lang.String, int, int) */
	public static BufferedImage renderElement(String id, Color bkgColor, String fillColorRgbHash)
	{
		return renderElementSized(id, bkgColor, fillColorRgbHash, 200, 200);
	}

	/**
	 * Renders the element with the specified id.
	 * @param id the id of the SVG element to render
	 * @param bkgColor a color to set on the element or {@code null}
	 * @param fillColorRgbHash a value to set on the element or {@code null}
	 * @param width the image width
	 * @param height the image height
	 */
	public static BufferedImage renderElementSized(String id, Color bkgColor, String fillColorRgbHash, final int width, final int height)
	{
		boolean flat = Painter.getCounters() != null;
		try
		{
			TextResource tr = AbstractCache.imageCache.load(
				ResourceLocator.of(FileKind.APP_PACKAGE, Paths.get(resources.resolve(strings[2], false))));

			Document document = parseDocument(tr);
			if(document == null)
			{
				Log.logger.error(strings[21], tr);
				return null;
			}
			Element element = XmlUtils.findChildByName(document.getDocumentElement(), id);
			if(element != null)
			{
				element.setAttribute(strings[8], strings[13]);
				if(bkgColor != null)
					element.setAttribute(strings[23], CollectionUtil.colorToHex(bkgColor));
				if(bkgColor == null || !flat)
					element.setAttribute(strings[24], strings[26]);
				if(fillColorRgbHash != null)
					element.setAttribute(strings[5], fillColorRgbHash);
				if(fillColorRgbHash == null || !flat)
				{
					element.setAttribute(strings[28], "");
					if(!flat)
						Log.logger.error(strings[4], id);
				}
			}
			else
			{
				Log.logger.error(strings[4], id);
			}

			return rasterize(width, height, null, document);
		}
		catch (DOMException e)
		{
			Log.logger.error(Log.stackTrace(e));
		}
		catch (Exception e)
		{
			Log.logger.error(Log.stackTrace(e));
		}
		return null;
	}

	private static Document parseDocument(TextResource tr)
	{
		try
		{
			SAXSVGDocumentFactory f = createFactory();

			if(f == null || !tr.isValid())
				return null;

			Document document = f.createDocument(null, new StringReader(tr.getText()));
			document.normalize();
			return document;
		}
		catch (Exception e)
		{
			Log.logger.error(strings[14]);
			Log.logger.error(Log.stackTrace(e));
			return null;
		}
	}

	private static <E extends Exception> E checked(E e)
	{
		return e;
	}
}
