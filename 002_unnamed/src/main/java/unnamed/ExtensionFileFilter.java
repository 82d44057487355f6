package unnamed;

import java.io.File;

import javax.swing.filechooser.FileFilter;

public class ExtensionFileFilter extends FileFilter {

    /** Description of the filter. */
    protected String description;
    /**
     * An array containing the extensions the filter accepts as valid file names. *
     */
    protected FileExtension[] extensions;
    /**
     * {@link Handle2} category if this {@link ExtensionFileFilter}
     * represents one, null otherwise.
     */
    protected Handle2 category;

    /**
     * A File is acceptable if its extension is one of these
     * extensions.
     */
    public ExtensionFileFilter(String description,
                               FileExtension... extensions) {
        this(null, description);
        this.extensions = extensions.clone();
    }

    /**
     * A File is considered acceptable if its extension is one of the
     * extensions of the {@link Handle2} passed as argument.
     */
    public ExtensionFileFilter(Handle2 category, String description) {
        boolean z = ControlFlags.isSet();

        this.category = category;
        if (category != null)
            extensions = category.getExtensions();
        if (description == null) {
            this.description = extensions[0].toString();
            if (!z)
                return;
        }
        this.description = description;
    }

    public Handle2 getCategory() {
        return category;
    }

    @Override
    public String getDescription() {
        return description;
    }

    public FileExtension[] getExtensions() {
        return extensions;
    }

    @Override
    public boolean accept(File file) {

        boolean z = ControlFlags.isSet();
        int i = 0;
        if (file.isDirectory())
            return true;
        ExtensionKey extKey = ExtensionKey.fromFileName(file.getName());
        int upp = extensions.length;
        // when the flag is set, the first entry is compared before any bounds check
        for (boolean check = !z;; check = true) {
            if (check && i >= upp)
                return false;
            if (extKey.equals(extensions[i]))
                return true;
            i++;
        }
    }


}
