/*
 * Keeps one ContextPopupMenu, created when the class initializes, for shared use.
 */
package unnamed;

import annotations.NonNull;

public class SharedInstanceHolder {
	protected SharedInstanceHolder() {
	}
	
	@NonNull()
	final static ContextPopupMenu instance;
	
	static {
		instance = new ContextPopupMenu();
	}
}
