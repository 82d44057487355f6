/*
 * Popup menu built from a MenuGroup model: setMenuModel empties the menu and rebuildItems adds one
 * component per item, separators between data groups, and a pin switch row that shows or hides
 * checked items. When grouping is on, keep-open items are buffered and emitted as a block after a
 * separator once the data group changes. show moves to the event thread, offsets the popup from
 * the point and flips it to stay inside the invoker. A static map keeps one open popup per
 * PopupSize, and setVisible shows the open one with the highest size.
 */
package unnamed;

import annotations.NonNull;
import annotations.Nullable;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.GraphicsConfiguration;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

public class ModelPopupMenu extends JPopupMenu {

	private static final int OFFSET = 20;

	private static final int HOVER_MARGIN = 40;

	/**
	 * Shared by every menu and read only while items are built, so toggling affects menus rebuilt
	 * afterwards.
	 */
	private static boolean groupingEnabled;

	/**
	 * One entry per size, shared by all instances; a popup becoming visible replaces any other
	 * popup of the same size.
	 */
	static EnumMap<PopupSize, ModelPopupMenu> openPopups;

	private static final String[] strings;

	private static final Icon primaryIcon;
	private static final Icon secondaryIcon;
	static {
		// the string table is stored XOR-encoded in two packed segments
		String[] decoded = new String[8];
		int count = 0;
		String text = "";
		int textLength = text.length();
		int n = 4;
		int delta = 75;
		boolean lastSegment = false;
		int i = -1;
		while (true) {
			i++;
			char[] chars = text.substring(i, i + n).toCharArray();
			int j = 0;
			do {
				chars[j] = (char)(chars[j] ^ (delta ^ (((j % 7) == 1)?'Q':((j % 7) == 2)?'$':((j % 7) == 0)?'%':((j % 7) == 6)?'t':((j % 7) == 5)?'s':((j % 7) == 4)?'h':1)));
				++j;
			} while (j < chars.length);
			decoded[count++] = new String(chars).intern();
			if ((i += n) < textLength) {
				n = text.charAt(i);
				continue;
			}
			if (lastSegment)
				break;
			text = "";
			textLength = text.length();
			n = 17;
			delta = 122;
			i = -1;
			lastSegment = true;
		}
		strings = decoded;
		ModelPopupMenu.openPopups = new EnumMap<>(PopupSize.class);
		primaryIcon = ImageIcons.loadIcon(strings[4], strings[3], 18);
		secondaryIcon = ImageIcons.loadIcon(strings[6], strings[0], 18);
	}
	protected final PopupSize popupSize;

	private int lastX;

	private int lastY;
	
	public ModelPopupMenu(PopupSize popupSize) {
		this.popupSize = popupSize;
		setBorderPainted(false);
	}
	
	
	
	public ModelPopupMenu() {
		this(PopupSize.MEDIUM);
	}



	private AtomicBoolean pinned = new AtomicBoolean();

	public boolean isPinned() {	return pinned.get();	}
	
	public boolean swapPinned(boolean pinned) {
		// Returns the previous pinned state.
		return this.pinned.getAndSet(pinned);
	}



	@Nullable
	public MenuGroup getMenuModel() {
		return menuModel;
	}

	public void clearMenuModel() {
		this.menuModel = null;
	}
	
	@Nullable
	private MenuGroup menuModel;
	
	public final void setMenuModel(@Nullable MenuGroup menuModel) {
		// Identity check: passing the same model again keeps the existing components.
		if (menuModel == this.menuModel) return;

		this.menuModel = menuModel;

		// Old components are removed first, so rebuildItems starts from an empty menu.
		removeAll();
		
		setDefaultLightWeightPopupEnabled(false);
		rebuildItems(menuModel.isSelected());
		setFont(labelFont);
		updateUI();
	}

	private final void rebuildItems(boolean pinned) {
		if (menuModel == null) return;
		// A true argument only sets pinned; it never clears a pin already set.
		if (pinned) swapPinned(true);

		Context3 group = null;
		List<MenuItem> persistentItems = new ArrayList<MenuItem>();
		List<JComponent> hiddenItems = new ArrayList<>();
		for (MenuItem item : menuModel.getItems()) {
			// Items with an action are skipped while the model is enabled.
			if (item.hasAction() && menuModel.isEnabled()) continue;

			if (groupingEnabled)
				flushGroup(persistentItems, item);
			// Keep-open items are only added through flushGroup, so with grouping off they never
			// appear.
			if (!item.isKeepOpen()) {

				// A separator goes between consecutive items whose data differs; group tracks the
				// previous item's data, keep-open items included.
				if (group != null && group != item.getData())
					addSeparator();

				JComponent component = item.createComponent(this);
				add(component);

				if (item.isChecked()) {
					// Checked items start visible only while pinned and are collected so the pin
					// row can show or hide them.
					component.setVisible(isPinned());
					hiddenItems.add(component);
				}
			}
			group = item.getData();
		}
		if (groupingEnabled)
			flushGroup(persistentItems, null);

		if (!hiddenItems.isEmpty())
			addPinRow(hiddenItems);

		pack();
	}


	protected final int MAX_LABEL_LENGTH = 1000;
	final Font labelFont = new Font(strings[7], Font.PLAIN, 10);
							
	private void addPinRow(List<JComponent> hiddenItems) {
		LocalizedMessage offLabel = new LocalizedMessage(strings[1]);
		// The switch writes pinned, shows or hides all collected checked items and repacks; its
		// state is read back from isPinned.
		SwitchableItem item = SwitchableItem.create(
			new LocalizedMessage(   strings[5]),
	    	offLabel,
			value -> {
				boolean pinned = CollectionUtil.isTrue(value);
				swapPinned(pinned);
				for (JComponent component : hiddenItems)
					component.setVisible(pinned);
				pack();
			},
			() -> isPinned());
		
		

		item.setIconFactory(ComponentFactory.forIcons(primaryIcon, secondaryIcon));

		add(item.build(this));
	}

	private void flushGroup(@NonNull List<MenuItem> persistentItems, @Nullable MenuItem item) {
		// Example: buffered items of group A and a next item of group B: a separator and the A
		// items are added, the list is cleared, and B is buffered only if it is keep-open.
		if (item == null && persistentItems.isEmpty()) return;
		if (persistentItems.isEmpty()
				|| item != null && item.getData() == persistentItems.get(0).getData()) {
			;
		} else {
			addSeparator();
			for (MenuItem groupItem : persistentItems)
				add(groupItem.createComponent(this));
			persistentItems.clear();
		}
		if (item == null || !item.isKeepOpen()) return;
		persistentItems.add(item);
	}

	public static boolean toggleGrouping() {
		// Flips the static flag for all menus and returns the new value.
		groupingEnabled = !groupingEnabled;

		return isGroupingEnabled();
	}



	public static boolean isGroupingEnabled() {
		return groupingEnabled;
	}

	@Override
	public void show(Component invoker, int x, int y) {
		if (menuModel == null) return;

		// Re-posts the whole call on the event thread and returns, so the rest only runs there.
		if (!SwingUtilities.isEventDispatchThread()) {
			SwingUtilities.invokeLater(() -> show(invoker, x, y));
			return;
		}

		// without an invoker the popup is shown on the main window
		Component target = invoker != null ? invoker : AppContext2.getOrDefault(AppContext2::getMainWindow, null);

		// Offsets of 20 apply only when the model is enabled; otherwise the popup opens at the
		// point.
		int offsetY = menuModel.isEnabled()?20:0;
		int offsetX = menuModel.isEnabled()?20:0;
		int left = x;
		int top = y;

		if (invoker != null) {
			Dimension d1 = target.getSize();
			Dimension d2 = getSize();

			// flip to the other side of the point when the popup would leave the invoker
			if (x + offsetX + d2.width < d1.width)
				left += offsetX;
			else
				left -= offsetX + d2.width;

			if (y +offsetY + d2.height < d1.height)
				top += offsetY;
			else
				top -= offsetY + d2.height;
		}
		super.show(target, left, top);
	}
	public void showAtMouse(Component invoker) {
		Point p = invoker.getMousePosition();
		show(invoker, p.x, p.y);
	}

	private Point centerLabel(Graphics g, String display, Rectangle rect) {
		FontMetrics metrics = g.getFontMetrics();

		int	width = metrics.charsWidth(display.toCharArray(), 0, display.length());
		int	height= metrics. charsWidth(display.toCharArray(), 0, display.length());

		if (width >= (int)rect.getWidth()) {
			display = new StringBuilder(display.substring(     0 , MAX_LABEL_LENGTH)	).append(	strings[2]).toString();
			width = metrics.charsWidth(display.toCharArray(), 0, display.length());
		}

		// Returns the offset that centers the text in rect, e.g. rect width 100 and text width 60
		// give x = 20.
		return new Point((int)((rect.getWidth() - width) / 2), (int)((rect.getHeight() - height) / 2));
	}

	public JComponent createMenuItem(@Nullable String text, @Nullable Icon icon, @Nullable Runnable command) {
		return new RunnableMenuItem(this, text, icon, command);
	}



	public boolean isOutside(float x, float y) {
		if (!isVisible() || !isShowing())
			return true;

		// Bounds are moved to screen coordinates, so x and y must be screen coordinates too.
		Rectangle bounds = this.getBounds();
		bounds.setLocation(getLocationOnScreen());

		// Example: a display scale of 2 grows each side by 80 pixels, so points just beyond the
		// edge still count as inside.
		int hoverMargin = (int)(HOVER_MARGIN * getScaleFactor());
		bounds.grow(            hoverMargin, hoverMargin);
		return !bounds.contains(      x, y);
	}



	private double getScaleFactor() {
		GraphicsConfiguration configuration = getGraphicsConfiguration();
		// Falls back to 1.0 when there is no configuration or transform, so the margin stays 40.
		if (configuration == null)
			return 1.0D;
		AffineTransform transform = configuration.getDefaultTransform();
		if (transform == null)
			return 1.0D;
		return transform.getScaleX();
	}
	
	protected void showPopup() {
		// Calls the JPopupMenu setVisible directly, bypassing the map bookkeeping in the override.
		super.setVisible(true);
	}
	
	@Override
	public void setVisible(boolean b) {
		if (b) {
			// Showing only registers this popup; it becomes visible below only if its size sorts
			// highest.
			openPopups.put(popupSize, this);
		} else if (openPopups.remove(popupSize, this)) {
			super.setVisible(false);
		}
		
		// the open popup with the largest size is shown again
		openPopups.keySet().stream()
		.sorted(Comparator.reverseOrder())
		.findFirst()
		.map(openPopups::get)
		.ifPresent(ModelPopupMenu::showPopup);
		
	}
}
