/*
 * Holds the outcome of a file selection: the chosen files plus the extension filter that was
 * active, which may be null. hasFiles and getFirstFile look at the list's first element.
 */
package unnamed;

import annotations.Nullable2;

import java.io.File;
import java.util.List;

import javafx.stage.FileChooser;

public class FileSelection {
    
    private final List<File> files;
    
    @Nullable2
    private final FileChooser.ExtensionFilter filter;
    
    public FileSelection(List<File> files, FileChooser.ExtensionFilter filter) {
        this.files = files;
        this.filter = filter;
    }
    
    public List<File> getFiles() {
        return this.files;
    }

    @Nullable2
    public File getFirstFile() {
        return hasFiles() ? files.get(0) : null;
    }
        
    public FileChooser.ExtensionFilter getFilter() {
        return filter;
    }
    
    /**
     * True when the list is not empty and its first element is non-null, so a list like [null, f]
     * reports no files and getFirstFile returns null.
     */
    public boolean hasFiles() {
        return !CollectionUtil.isEmpty(getFiles()) 
                && getFiles().get(0) != null;
    }
    
}
