package unnamed;

import annotations.NonNull;
import annotations.Nullable2;

import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

/**
 * Popup menu filled from the entries of an {@link ItemGroup}; one menu is registered per {@link PopupSize}.
 */
public class ContextPopupMenu extends JPopupMenu {
	private static final int MAX_CHILDREN = 100_000_000;
	/** Offset from the requested point when the model is highlighted. */
	private static final int SHADOW_GAP = 20;
	/** Margin in pixels around the menu that still counts as inside, scaled by {@link #getDeviceScale()}. */
	private static final int HIT_MARGIN = 40;
	/** Number of characters kept when a text is truncated. */
	protected final int MAX_TEXT_LENGTH = 1000;
	/** Font of the menu. */
	final Font font = new Font(strings[1], Font.PLAIN, 10);
	/** Model whose entries fill this menu. */
	@Nullable2
	private ItemGroup model;
	/** Size under which this menu is registered. */
	protected final PopupSize size;
	private int lastX;
	private int lastY;
	private AtomicBoolean expanded = new AtomicBoolean();



	/**
	 * @return whether the expandable entries are shown
	 */
	public boolean isExpanded() {
		return expanded.get();
	}

	public boolean setExpanded(boolean z) {
		return this.expanded.getAndSet(z);
	}

	/**
	 * @return the model whose entries fill this menu
	 */
	@Nullable2
	public ItemGroup getModel() {
		return model;
	}

	/**
	 * Forgets the current model.
	 */
	public void clearModel() {
		this.model = null;
	}


	public ContextPopupMenu(PopupSize t) {
		this.size = t;
		this.setBorderPainted(false);
	}

	public ContextPopupMenu() {
		this(PopupSize.MEDIUM);
	}

	/** The alert button whose notifications the menu shows; null for other menus. */
	@Nullable2
	private AlertButton alertOwner;

	/** A menu of the alert button's notifications; when it hides, the button lets go of it. */
	public ContextPopupMenu(AlertButton owner) {
		this(PopupSize.MEDIUM);
		this.alertOwner = owner;
	}

	protected void showPopup() {
		super.setVisible(true);
	}

	/**
	 * Registers or unregisters this menu under its size, then shows the registered menu of the highest size.
	 */
	@Override
	public void setVisible(boolean b) {
		final Marker[] markers = ClipboardGuard.markers();
		if (b) {
			instances.put(size, this);
			if (markers != null && instances.remove(size, this)) {
				super.setVisible(false);
			}
		}
		else {
			if (instances.remove(size, this)) {
				super.setVisible(false);
			}
			if (alertOwner != null && alertOwner.popupMenu == this) {
				alertOwner.popupMenu = null;
			}
		}
		instances.keySet().stream().sorted(Comparator.reverseOrder()).findFirst().map(instances::get)
				.ifPresent(ContextPopupMenu::showPopup);
	}

	/**
	 * Replaces the entries of this menu with those of {@code src}.
	 * @param src the new model
	 */
	public final void setModel(@Nullable2 ItemGroup src) {
		if (src == this.model)
			return;

		this.model = src;
		this.removeAll();
		this.setDefaultLightWeightPopupEnabled(false);
		this.rebuildItems(src != null && src.isEnabled());

		setFont(font);
		updateUI();
	}

	private final void rebuildItems(boolean andExpand) {
		final Marker[] markers = ClipboardGuard.markers();
		if (model == null) {
			return;
		}
		if (andExpand) {
			setExpanded(true);
		}
		final List<MenuEntry2> items = SubMenu.expand(model.copyItems());

		// deferred entries, added group by group when debugging
		final var groupSet = new ArrayList<MenuEntry2>();
		// components shown only while expanded
		final List<JComponent> expandableComponents = new ArrayList<>();
		Bindable lastGroup = null;
		for (final var ent : items) {
			if (ent.isCheckable() && model.isHighlighted() && markers == null) {
				continue;
			}

			if (debugFlag) {
				addGroupItems(groupSet, ent);
			}
			if (!ent.isDeferred()) {
				if (lastGroup != null && lastGroup != ent.getTooltip()) {
					addSeparator();
				}
				final var component = ent.createComponent(this);
				add(component);
				if (ent.isSelected()) {
					component.setVisible(isExpanded());
					expandableComponents.add(component);
				}
			}
			lastGroup = ent.getTooltip();
		}
		if (debugFlag) {
			addGroupItems(groupSet, null);
		}
		if (!expandableComponents.isEmpty()) {
			addExpandToggle(expandableComponents);
		}
		this.pack();
	}

	/**
	 * Adds a button to this menu that expands or collapses {@code disabledComponents}.
	 */
	private void addExpandToggle(List<JComponent> disabledComponents) {
		var abbr = new LocalizedString(strings[6]);
		var fullDesc = new LocalizedString(strings[7]);
		var tog = ToggleMenuEntry.create(fullDesc, abbr,
				selected -> {
					final var z = CollectionUtil.toPrimitive(selected);
					setExpanded(z);
					for (var comp : disabledComponents) {
						comp.setVisible(z);
					}
					pack();
				}, this::isExpanded);
		tog.setIconPlacement(IconRendererFactory.ofIcons(iconOn, iconOff));
		this.add(tog.createComponent(this));
	}

	private void addGroupItems(@NonNull List<MenuEntry2> lazyItems, @Nullable2 MenuEntry2 newItem) {

		if (newItem == null && lazyItems.isEmpty()) {
			return;
		}

		// Separate groups, add lazy components immediately
		if (!lazyItems.isEmpty() && (newItem == null || newItem.getTooltip() != lazyItems.get(0).getTooltip())) {

			addSeparator();
			for (final var dc : lazyItems) {
				this.add(dc.createComponent(this));
			}
			lazyItems.clear();
		}
		if ((newItem != null && newItem.isDeferred())) {
			lazyItems.add(newItem);
		}
	}

	/**
	 * Toggles the debug menu flag
	 * @return true if debug is now enabled
	 */
	public static boolean toggleDebug() {
		debugFlag = !debugFlag;
		return isDebug();
	}

	/** When set, deferred entries are added to the menu as well. */
	private static boolean debugFlag;

	/**
	 * @return the debug flag
	 */
	public static boolean isDebug() {
		return debugFlag;
	}

	/**
	 * Shows this menu at the given point, moved by a gap when the model is highlighted and flipped to the left or
	 * upwards when it would not fit inside the invoker. Calls from other threads are passed to the event thread.
	 */
	@Override
	public void show(Component invoker, int screenX, int screenY) {
		final Marker[] markers = ClipboardGuard.markers();
		if (this.model == null)
			return;

		if (!SwingUtilities.isEventDispatchThread()) {
			SwingUtilities.invokeLater(() -> show(invoker, screenX, screenY));
			return;
		}
		Component parent = invoker;
		if (parent == null) {
			parent = AppContext3.getOr(AppContext3::getComponent, null);
			if (markers != null) {
				parent = invoker;
			}
		}
		int adjY = model.isHighlighted() ? SHADOW_GAP : 0;
		int adjX = model.isHighlighted() ? SHADOW_GAP : 0;
		int visX = screenX;
		int visY = screenY;
		if (invoker != null) {
			final var area1 = parent.getSize();
			final var area2 = this.getSize();

			if (screenX + adjX + area2.width < area1.width) {
				visX += adjX;
				if (markers != null) {
					visX -= adjX + area2.width;
				}
			} else {
				visX -= adjX + area2.width;
			}
			if (screenY + adjY + area2.height < area1.height) {
				visY += adjY;
				if (markers != null) {
					visY -= adjY + area2.height;
				}
			} else {
				visY -= adjY + area2.height;
			}
		}
		super.show(parent, visX, visY);
	}

	/**
	 * Shows this menu at the mouse position over {@code invoker}.
	 */
	public void showAtComponent(Component invoker) {
		final var pos = invoker.getMousePosition();
		this.show(invoker, pos.x, pos.y);
	}

	private Point centerText(Graphics gg, String txt, Rectangle bounds) {

		final var fm = gg.getFontMetrics();

		var adjWidth = fm.charsWidth(txt.toCharArray(), 0, txt.length());
		var adjHeight = fm.charsWidth(txt.toCharArray(), 0, txt.length());

		if (adjWidth >= (int) bounds.getWidth()) {
			var subtxt = txt.substring(0, Math.min(txt.length(), MAX_TEXT_LENGTH)) + strings[4];
			adjWidth = fm.charsWidth(subtxt.toCharArray(), 0, subtxt.length());

		}
		return new Point((int) ((bounds.getWidth() - adjWidth) / 2),
				(int) ((bounds.getHeight() - adjHeight) / 2));
	}

	/**
	 * Tests if a screen point is NOT within a {@link #HIT_MARGIN} distance, scaled by the display scale, from this
	 * menu.
	 * 
	 * @return true if the point is outside of this menu or the menu is not showing
	 */
	public boolean isOutside(float x1, float y1) {
		if (!this.isVisible() || !isShowing()) {
			return true;
		}
		final var rect = this.getBounds();
		rect.setLocation(this.getLocationOnScreen());

		var gap = (int) (HIT_MARGIN * getDeviceScale());
		rect.grow(gap, gap);
		return !rect.contains(x1, y1);
	}

	private double getDeviceScale() {
		final var cfg = this.getGraphicsConfiguration();
		if (cfg == null) {
			return 1;
		}
		final var xform = cfg.getDefaultTransform();
		if (xform == null)
			return 1;
		return xform.getScaleX();
	}

	public JComponent createItem(@Nullable2 String word, @Nullable2 Icon icon, @Nullable2 Runnable act) {
		return new ActionMenuItem(this, word, icon, act);
	}

	static EnumMap<PopupSize, ContextPopupMenu> instances;

	private static final Icon iconOn, iconOff;

	private static final String[] strings;

	static {
		String[] decoded = new String[8];
		int count = 0;
		String blob = "";
		int blobLength = "".length();
		char chunkLength = '\u0011';
		int pos = -1;
		outer: while (true) {
			int key = 32;
			pos++;
			String chunk = blob.substring(pos, pos + chunkLength);
			int mode = -1;
			while (true) {
				char[] chars = chunk.toCharArray();
				int length = chars.length;
				int index = 0;
				boolean decoding = length <= 1;
				while (true) {
					if (!decoding) {
						if (length <= index) {
							String value = new String(chars).intern();
							switch (mode) {
								case 0:
									decoded[count++] = value;
									if ((pos += chunkLength) < blobLength) {
										chunkLength = blob.charAt(pos);
										break;
									}
									strings = decoded;
									instances = new EnumMap<>(PopupSize.class);
									iconOn = IconLoader.loadIcon(strings[0], strings[3], 18);
									iconOff = IconLoader.loadIcon(strings[2], strings[5], 18);
									break outer;
								default:
									decoded[count++] = value;
									if ((pos += chunkLength) < blobLength) {
										chunkLength = blob.charAt(pos);
										continue outer;
									}
									blob = "";
									blobLength = "".length();
									chunkLength = '&';
									pos = -1;
									break;
							}
							key = 86;
							pos++;
							chunk = blob.substring(pos, pos + chunkLength);
							mode = 0;
							break;
						}
						decoding = true;
						continue;
					}
					int charIndex = index;
					while (true) {
						char ch = chars[charIndex];
						int mask;
						switch (index % 7) {
							case 0:
								mask = 40;
								break;
							case 1:
								mask = 96;
								break;
							case 2:
								mask = 82;
								break;
							case 3:
								mask = 58;
								break;
							case 4:
								mask = 114;
								break;
							case 5:
								mask = 93;
								break;
							default:
								mask = 78;
								break;
						}
						chars[charIndex] = (char) (ch ^ (key ^ mask));
						index++;
						if (key != 0) {
							decoding = false;
							break;
						}
						charIndex = key;
					}
				}
			}
		}
	}

}
