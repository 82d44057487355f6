package unnamed;

/**
 * A file-name extension as filters use it: the bare extension, the extension with its dot, and a
 * file chooser filter for it.
 */
public interface FileFilter2 {

    String getExtension();

    String getDottedExtension();

    /** A file chooser filter that accepts this extension. */
    default ExtensionFileFilter getHandler() {
        // The description is "*" followed by the dotted extension, so ".pts" becomes "*.pts".
        return new ExtensionFileFilter("*" + getDottedExtension(), new FileExtension(getExtension()));
    }
}
