package unnamed;

/**
 * Event passed to a ValueListener3 with an item, an optional extra and an
 * optional tag.
 *
 *
 */
public class ValueEvent {
	
	private Object item = null;
	private Object extra = null;
	private Object tag = null;
	
	public ValueEvent(Object item) {
		super();
		
		String savedKeyMode = ModeSelectorPanel.getActiveMode();
		this.item = item;
		
		if ( Diagnostics.getInstance() == null)
			ModeSelectorPanel.setActiveMode("");
		return;
	}
	
	/**
	 * Return the item
	 * 
	 * @return The item
	 */
	public Object getItem() {
		return item;
	}
		
	/**
	 * Return the optional extra
	 * 
	 * @return The extra
	 */
	public Object getExtra() {
		return extra;
	}
	
	/**
	 * Return an optional object
	 * 
	 * @return The object 
	 */
	public Object getTag() {
		return tag;
	}	
	
	/**
	 * Set the extra
	 * 
	 * @param extra The extra
	 */
	public void setExtra(Object extra) {
		this.extra = extra;
		return;
	}
	
	/**
	 * Set the object
	 * 
	 * @param item The object
	 */
	public void setTag(Object item) {
		this.tag = item;
		return;
	}
	
}
