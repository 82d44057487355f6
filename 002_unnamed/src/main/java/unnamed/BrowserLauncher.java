package unnamed;

import java.awt.Desktop;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * A link typed as text: a web address (URI) or a file path, resolved to that kind and opened in
 * the desktop's browser or application.
 */
public class BrowserLauncher {

    private final String text;

    private final Class<?> kind;

    private final boolean absolute;

    public BrowserLauncher(String text, Class<?> kind) {
        this(text, kind, false);
    }

    /**
     * @param absolute for a URI, whether a link without scheme is taken as a web address
     */
    public BrowserLauncher(String text, Class<?> kind, boolean absolute) {
        // Only URI and Path are accepted as kinds.
        if (kind != URI.class && kind != Path.class) {
            throw new IllegalArgumentException("not a link kind: " + kind);
        }
        // Null becomes the empty link, and surrounding whitespace is dropped.
        this.text = text == null ? "" : text.trim();
        this.kind = kind;
        this.absolute = absolute;
    }

    public String getText() {
        return text;
    }

    public Class<?> getKind() {
        return kind;
    }

    /** The link as a URI or a Path, as its kind says; null for an empty or malformed link. */
    public Object resolve() {
        if (text.isEmpty()) {
            return null;
        }
        if (kind == Path.class) {
            // A path the file system rejects throws InvalidPathException instead of giving null.
            return Paths.get(text);
        }
        try {
            URI uri = new URI(text);
            if (absolute && uri.getScheme() == null) {
                uri = new URI("https://" + text);
            }
            return uri;
        } catch (URISyntaxException e) {
            return null;
        }
    }

    /** Opens the link; false if it cannot be opened. */
    public boolean open() {
        Object target = resolve();
        if (target instanceof URI uri) {
            return browse(uri);
        }
        if (target instanceof Path path) {
            return Browser.open(path);
        }
        return false;
    }

    /** Opens a web address in the desktop's browser; false if that fails. */
    public static boolean browse(URI uri) {
        // Without a desktop or browse support, this returns false instead of throwing.
        if (uri == null || !Desktop.isDesktopSupported()
                || !Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
            return false;
        }
        try {
            Desktop.getDesktop().browse(uri);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public static boolean browse(URL url) {
        try {
            return url != null && browse(url.toURI());
        } catch (URISyntaxException e) {
            return false;
        }
    }

    public static boolean browse(String address) {
        // Typed addresses are always resolved as absolute, so a missing scheme becomes https.
        Object target = new BrowserLauncher(address, URI.class, true).resolve();
        return target instanceof URI uri && browse(uri);
    }

    @Override
    public String toString() {
        return text;
    }
}
