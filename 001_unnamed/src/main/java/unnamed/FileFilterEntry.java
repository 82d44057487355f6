package unnamed;

import javafx.stage.FileChooser.ExtensionFilter;

public class FileFilterEntry {
	/** file filter item */
	public FilterItem			fi;
	/** JavaFX extension filter */
	public ExtensionFilter	eff;
}
