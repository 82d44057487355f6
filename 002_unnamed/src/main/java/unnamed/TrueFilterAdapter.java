/*
 * Expandable node holding an AppContext4 owner; it always reports being a folder.
 */
package unnamed;

class TrueFilterAdapter implements ExpandableNode {

	final AppContext4 owner;
	
	TrueFilterAdapter(AppContext4 owner) {
		this.owner = owner;
	}

	@Override
	public boolean isFolder() {
		return true;
	}

}
