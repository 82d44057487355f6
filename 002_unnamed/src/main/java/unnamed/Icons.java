package unnamed;

import java.awt.Image;
import java.net.URL;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * Loads icons from the class path at a given size.
 */
public final class Icons {

    private Icons() {
    }

    private static ImageIcon scaled(Image image, int size) {
        // Scaled to size by size, so a source that is not square is stretched.
        return new ImageIcon(image.getScaledInstance(size, size, Image.SCALE_SMOOTH));
    }

    /** The class-path resource folder/name as a square icon of the size, or null if missing. */
    public static Icon get(String folder, String name, int size) {
        // A null or empty folder means the class-path root; e.g. folder "a", name "b.png" gives
        // /a/b.png.
        String resource = "/" + (folder == null || folder.isEmpty() ? "" : folder + "/") + name;
        URL url = Icons.class.getResource(resource);
        if (url == null) {
            Log.logger.warn("Icon resource not found: " + resource);
            return null;
        }
        return scaled(new ImageIcon(url).getImage(), size);
    }
}
