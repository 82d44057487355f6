package unnamed;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.StringReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.file.Path;
import java.nio.file.Paths;

import app.graphics.Location;
import app.graphics.ManagedCache;
import app.graphics.SourceKind;
import app.graphics.TextSource;
import org.apache.batik.anim.dom.SAXSVGDocumentFactory;
import org.apache.batik.bridge.BridgeContext;
import org.apache.batik.bridge.GVTBuilder;
import org.apache.batik.bridge.UserAgentAdapter;
import org.apache.batik.gvt.GraphicsNode;
import org.apache.batik.util.XMLResourceDescriptor;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Renders SVG documents to {@link BufferedImage} objects.
 *
 * <p>Two rendering paths exist:
 * <ul>
 *   <li><strong>URL rendering</strong> &mdash; loads an SVG from a URL,
 *       rewrites its description text depending on the render mode from
 *       {@link Settings}, and rasterizes to the requested size</li>
 *   <li><strong>Element rendering</strong> &mdash; loads a bundled SVG
 *       template, locates an element by its ID, applies color and stroke
 *       attributes, and rasterizes the document</li>
 * </ul>
 */
public class SvgRenderer {
    private static final FileExtension extension;
    private static final String[] strings;

    static {
        // the string table is stored in two encoded blocks with different keys
        String[] decoded = new String[31];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        char partLength = '\u0005';
        int position = -1;
        int key = 26;
        boolean lastBlock = false;
        while (true) {
            position++;
            char[] chars = packed.substring(position, position + partLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 116;
                        break;
                    case 1:
                        mask = 122;
                        break;
                    case 2:
                        mask = 124;
                        break;
                    case 3:
                        mask = 12;
                        break;
                    case 4:
                        mask = 108;
                        break;
                    case 5:
                        mask = 116;
                        break;
                    default:
                        mask = 2;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (chars.length > index);
            decoded[count++] = new String(chars).intern();
            if ((position += partLength) < packedLength) {
                partLength = packed.charAt(position);
                continue;
            }
            if (lastBlock) {
                break;
            }
            lastBlock = true;
            packed = "";
            packedLength = packed.length();
            partLength = '\u0005';
            position = -1;
            key = 119;
        }
        strings = decoded;
        extension = new FileExtension(strings[2]);
    }

    private SvgRenderer() { }

    public static BufferedImage renderUrl(URL url, int width, int height,
                                          Color backgroundColor, String altText) {
        if (url == null) {
            return null;
        }

        try {
            String mode = System.setProperty(strings[30], strings[23]);
            Log.Logs.info(strings[16] + mode + strings[19]);

            Document doc = null;
            SAXSVGDocumentFactory factory = createFactory();

            if ( factory != null ) {
                doc = factory.createDocument(url.toString());
            }
            else {
                return null;
            }

            boolean overwriteAltText = false;
            String description = "";

            if (doc.getElementsByTagName(strings[3]).item(0) != null) {
                overwriteAltText = true;
                Node descNode = doc.getElementsByTagName(strings[21]).item(0);
                description = descNode.getTextContent();
            }

            String modeProp = Settings.getRenderMode();
            if (modeProp == null) {
                modeProp = strings[13];
            }

            if (modeProp.contains(strings[29]) ||
                modeProp.contains(strings[7])) {

                description = description.replace( strings[10], strings[24]);
                description = description.replace( strings[12], strings[6]);
            } else {
                description = description.replace( strings[15], strings[27]);
                description = description.replace( strings[14], strings[20]);
            }

            if (overwriteAltText) {
                doc.getElementsByTagName(strings[21]).item(0).setTextContent(description);

            }

            return rasterize(width, height, backgroundColor, doc);
        }

        catch(IOException ex) {
            Log.Logs.error(strings[4] + url);
            Log.Logs.error(ex);
        }
        return null;
    }

    private static SAXSVGDocumentFactory createFactory() {
        String parser = XMLResourceDescriptor.getXMLParserClassName();
        return new SAXSVGDocumentFactory(parser);
    }

    private static BufferedImage rasterize(int width,
                                           int height, Color backgroundColor, Document doc) {
        UserAgentAdapter userAgentAdapter = new UserAgentAdapter();
        BridgeContext context = new BridgeContext(userAgentAdapter);

        GVTBuilder builder = new GVTBuilder();
        GraphicsNode graphicsNode = builder.build(context, doc);

        double imageHeight = context.getDocumentSize().getHeight();
        double imageWidth = context.getDocumentSize().getWidth();

        BufferedImage bufferedImage =
                new BufferedImage ( width, height, BufferedImage.TYPE_INT_ARGB);

        Graphics2D g = (Graphics2D) bufferedImage.getGraphics();

        if ( backgroundColor != null ) {
            g.setColor( backgroundColor );
            g.fillRect( 0, 0, width, height );
        }
        g.setRenderingHint (RenderingHints.KEY_ANTIALIASING,
                RenderingHints.VALUE_ANTIALIAS_ON);
        g.setRenderingHint (RenderingHints.KEY_INTERPOLATION,
                RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g.setRenderingHint (RenderingHints.KEY_RENDERING,
                RenderingHints.VALUE_RENDER_QUALITY);
        g.setRenderingHint( RenderingHints.KEY_FRACTIONALMETRICS,
                RenderingHints.VALUE_FRACTIONALMETRICS_ON );
        g.setRenderingHint( RenderingHints.KEY_TEXT_ANTIALIASING,
                RenderingHints.VALUE_TEXT_ANTIALIAS_ON );
        g.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL,
                RenderingHints. VALUE_STROKE_PURE);

        double scale = Math.min(width / imageWidth, height / imageHeight);
        g.scale(scale, scale);

        int xOffset = 0;
        int yOffset = 0;

        g.translate(xOffset, yOffset);

        graphicsNode.paint( g );
        g.dispose();

        return bufferedImage;
    }

    public static BufferedImage renderUrlSized(URL url, int width, int height) {
        return renderUrl(url, width, height, null, null);
    }

    public static BufferedImage renderUrlSquare(URL url, int size) {
        return renderUrl(url, size, size, null, null);
    }

    public static BufferedImage renderUrlString(String resource, int size) {
        URL url = null;
        try {
            url = new URL(resource);
        } catch ( MalformedURLException ex ) {
            Log.Logs.error( strings[22] );
            return null;
        }
        return renderUrl(url, size, size, null, null);
    }

    public static BufferedImage renderElement(String elementId,
                                              Color backgroundColor,
                                              String strokeWidth) {
        return renderElementSized(elementId, backgroundColor, strokeWidth, 200, 200);
    }

    public static BufferedImage renderElementSized(String elementId, Color backgroundColor,
                                                   String strokeWidth, int width,
                                                   int height) {
        try {
            Path path = Paths.get(extension.appendExtension( strings[8], false ));
            Location location = Location.of(SourceKind.APP_PACKAGE, path);
            TextSource source = ManagedCache.imageCache.getTexture(location);

            Document document = parseDocument(source);

            if (document == null) {
                Log.Logs.error(strings[5], source);
                return null;
            }

            Element targetElement = XmlUtil.findChildByAttribute(
                    document.getDocumentElement(), elementId
            );

            // an unknown element id still renders the unchanged template
            if (targetElement == null) {
                Log.Logs.error(strings[9], elementId);
            } else {
                targetElement.setAttribute( strings[11], strings[0]);

                if (backgroundColor != null) {
                    targetElement.setAttribute( strings[18], CollectionUtil.toHexString(backgroundColor));
                } else {
                    targetElement.setAttribute(strings[25], strings[17]);
                }

                if (strokeWidth != null) {
                    targetElement.setAttribute(strings[26], strokeWidth);
                } else {
                    targetElement.setAttribute(strings[1], "");
                }
            }

            BufferedImage result = rasterize(width, height, null, document);
            return result;

        } catch ( DOMException ex ) {
            Log.Logs.error(Log.describe(ex));
        }
        catch (Exception ex) {
            Log.Logs.error(Log.describe(ex));
        }
        return null;
    }

    private static Document parseDocument(TextSource source) {
        try {
            Document document = null;
            SAXSVGDocumentFactory factory = createFactory();

            if ( factory != null &&  source.isAvailable() ) {
                document = factory.createDocument( null,
                        new StringReader(source.getText() ));
            }
            else {
                return null;
            }

            document.normalize();
            return document;
        }
        catch (Exception ex) {
            Log.Logs.error(strings[28]);
            Log.Logs.error(Log.describe(ex));
        }
        return null;
	}
}
