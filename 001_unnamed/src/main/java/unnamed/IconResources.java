package unnamed;

import javax.swing.Icon;

/**
 * The icons of the application, found by folder and name and drawn at one size.
 */
public class IconResources {

    /** The size of the buttons' icons. */
    public static final int DEFAULT_SIZE = 32;

    private final int size;

    public IconResources() {
        this(DEFAULT_SIZE);
    }

    public IconResources(int size) {
        this.size = size;
    }

    public int getSize() {
        return size;
    }

    /** The icon of the given name in the folder (a path, or anything naming one); null if there is none. */
    public Icon getIcon(Object folder, String name) {
        // A null folder becomes an empty string. Every icon of one instance is asked for at the
        // same size.
        return IconLoader.loadIcon(folder != null ? folder.toString() : "", name, size);
    }
}
