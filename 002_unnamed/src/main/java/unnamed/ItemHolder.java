package unnamed;

import java.util.function.Supplier;

/**
 * Holds a supplier of an item together with its selectable and required flags.
 *
 */
public class ItemHolder {

	public boolean selectable;
	public boolean required;
	private final Supplier<? extends AppConfig> item;
	
	public ItemHolder( Supplier<? extends AppConfig> item,  boolean isSelectable, boolean isRequired){
		this.item = item;
		this.selectable = isSelectable;
		this.required = isRequired;
	}
	
	public AppConfig getItem(){
		return this.item.get();
	}
}
