/*
 * Offers one shared instance that reports itself hidden through the constant FLAG and appends a
 * link to the settings key plus a settings item; the bound object must be an AppSettings for the
 * cast to hold.
 */
package unnamed;

import java.util.List;

public class ObjectProperties extends ObjectItemProvider {

	public static final boolean FLAG = false;


	public static final Class<?> valueClass = AppSettings.class;

	public static final ObjectProperties INSTANCE = new ObjectProperties();


	@Override
	protected boolean isVisible() {
		return FLAG;
	}


	@Override
	public List<ToolContext2> getItems(Bindable t) {
		final List<ToolContext2> list = super.getItems(t);
		list.add(new LinkedItem(this, LocalizedString.empty, AppSettings.propertyKey, t, t));
		list.add(new SettingsItem((AppSettings)t));
		return list;
	}
}
