/*
 * A mutable pair of a file chooser extension filter and a Handle2 source, both public fields with
 * no defaults.
 */
package unnamed;

import javafx.stage.FileChooser;

public class FileChooserEntry {
    
    public FileChooser.ExtensionFilter filter;
    public Handle2 source;
    
    public FileChooserEntry() {
        super();
    }
    
}
