/*
 * Creates one SelectionManager at class load, passing it a holder only this class can construct.
 */
package unnamed;

import annotations.NonNull;

class SingletonHolder {
	private SingletonHolder()
	{}

	/**
	 * Assigned once in the static block, so it exists before any code reads it.
	 */
	@NonNull
	static final SelectionManager instance;
	static
	{
		instance = new SelectionManager(new SingletonHolder());

	}
}
