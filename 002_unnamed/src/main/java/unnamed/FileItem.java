package unnamed;

import java.awt.Image;
import java.io.File;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.filechooser.FileSystemView;

/**
 * A node standing for a file, shown with the system's icon of the file.
 */
public class FileItem {

    private final File file;

    public FileItem(File file) {
        this.file = file;
    }

    public File getFile() {
        return file;
    }

    /**
     * The system icon of the file scaled to the size.
     * @param size height and width in pixels
     * @return the icon, null if the system has none
     */
    public Icon getIcon(int size) {
        Icon icon = FileSystemView.getFileSystemView().getSystemIcon(file);
        // A non-positive size, or an icon already of that height, comes back unscaled.
        if (icon == null || size <= 0 || icon.getIconHeight() == size) {
            return icon;
        }
        if (icon instanceof ImageIcon imageIcon) {
            // The icon is scaled to size × size, so a non-square icon is stretched. An icon that
            // is not an ImageIcon is returned at the system's size.
            return new ImageIcon(imageIcon.getImage().getScaledInstance(size, size, Image.SCALE_SMOOTH));
        }
        return icon;
    }

    @Override
    public String toString() {
        return file.getName();
    }
}
