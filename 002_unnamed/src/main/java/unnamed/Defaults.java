/*
 * Holds one shared ModelPopupMenu, created when this class is initialized.
 */
package unnamed;

import annotations.Nullable2;

public class Defaults {

	protected Defaults() {
	}

	@Nullable2
	static final ModelPopupMenu defaultValue = new ModelPopupMenu();
	  
}
