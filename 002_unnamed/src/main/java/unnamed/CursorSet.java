package unnamed;

import java.awt.Cursor;
import java.awt.Point;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The cursors of the application by name. A cursor is made from the image resource of its name the first time it
 * is asked for; a name without image gets the default arrow.
 */
public class CursorSet {

    private static final Point HOTSPOT = new Point(16, 16);

    private final Map<String, CursorImage> cursors = new ConcurrentHashMap<>();
    private final CursorImage fallback = new CursorImage(Cursor.DEFAULT_CURSOR);

    /** The cursor of that name, made on first use; the default arrow if there is no image of that name. */
    public CursorImage getCursorEntry(String name) {
        // ConcurrentHashMap takes no null keys, so null is answered before the lookup.
        if (name == null) {
            return fallback;
        }
        // computeIfAbsent makes each cursor once per name, even when threads ask together. A name
        // without an image keeps the fallback, so its image is not looked up again.
        return cursors.computeIfAbsent(name, n -> {
            URL url = ResourceLocator2.getBasedResourceUrl(n);
            return url == null ? fallback : new CursorImage(url, HOTSPOT, n);
        });
    }

    /** Registers a cursor under its label, replacing one of the same name. */
    public void register(CursorImage cursor) {
        if (cursor != null && cursor.getLabel() != null) {
            cursors.put(cursor.getLabel(), cursor);
        }
    }
}
