package unnamed;

import java.io.File;
import java.io.FilenameFilter;

class ExtensionFilter implements FilenameFilter {

    private final FileExtension extension;

    ExtensionFilter(final FileExtension extension) {
        this.extension = extension;
    }

    /** Takes the files of the kind chosen in the combo box (its selected key is the extension). */
    ExtensionFilter(final FileComboBox box) {
        this(new FileExtension(box.getSelectedKey()));
    }

    @Override
    public boolean accept(File dir, String name) {
        return name.toLowerCase().endsWith(extension.getExtension());
    }
}
