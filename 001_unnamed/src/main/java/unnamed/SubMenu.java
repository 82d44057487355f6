package unnamed;

import annotations.NonNull;

import java.awt.Font;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JMenu;

public class SubMenu extends ActionItem2 {

	@Override
	public @NonNull Runnable getAction() {
		if (isEnabled())
			for(MenuEntry2 me : items)
				if (me.isBold() && me.isEnabled()) return me.getAction();
		return CollectionUtil.NO_ACTION;
	}
	
	private final MouseListener mouseListener=new ActionTriggerMouseListener(this);

	private final List<MenuEntry2> items;

	public SubMenu(LocalizedString t) {
		this(t,(Icon)null);
	}
	
	public SubMenu(LocalizedString t,String iconBase) {
		this(t,IconLoader.loadIcon("", iconBase, 16));
	}
	
	public SubMenu(LocalizedString t, Icon icon) {
		super(t, false, icon, null);
		items = new ArrayList<>();
	}

	public SubMenu addItems(MenuEntry2...menuItems) {
		return addItems(Arrays.asList(menuItems));
	}
	
	public boolean isEmpty() {
		return items.isEmpty();
	}

	/** Whether the parent menu shows the entries of this menu in its place, rather than the menu itself. */
	private boolean inline;

	public SubMenu setInline(boolean inline) {
		this.inline = inline;
		return this;
	}

	public boolean isInline() {
		return inline;
	}

	/** The entries as a menu shows them: those of an inline submenu in its place, the others as they are. */
	public static List<MenuEntry2> expand(List<MenuEntry2> entries) {
		List<MenuEntry2> shown = new ArrayList<>();
		for (MenuEntry2 entry : entries) {
			if (entry instanceof SubMenu sub && sub.isInline()) {
				shown.addAll(expand(sub.getEntries()));
			} else {
				shown.add(entry);
			}
		}
		return shown;
	}

	/** The entries of this menu, in order; changes to the list change the menu. */
	public List<MenuEntry2> getEntries() {
		return items;
	}

	/** Replaces the entries of this menu. */
	public void setEntries(final List<MenuEntry2> entries) {
		items.clear();
		if (entries != null)
			items.addAll(entries);
	}

	/** A menu without entries is hidden. */
	public boolean isHidden() {
		return items.isEmpty();
	}
	
	public SubMenu addItems(final Collection<MenuEntry2> entries) {
		items.addAll(entries);
		return this;
	}
	
	@Override
	public JMenu createMenuItem() {
		JMenu menu = new JMenu(getText());
		menu.setIcon(getIcon());
		menu.setEnabled(isEnabled());
		for(MenuEntry2 mymenu: expand(items))
			if (mymenu!=null) menu.add(mymenu.createMenuItem());
		menu.addMouseListener(mouseListener);
		if (isBold()) menu.setFont(menu.getFont().deriveFont(Font.BOLD));
		return menu;
	}

}
