/*
 * Builds a window with a status button and an add button, and keeps a registry of ActionResult
 * entries keyed by integer identifier, iterated from highest to lowest. resolve registers entries,
 * draws fresh identifiers from a static counter, marks them as new in order and sets the busy
 * flag, which lets updateIcon schedule toggleIcon on EventScheduler; toggleIcon reschedules itself
 * while busy. attach removes entries and clears the busy flag once nothing is left. showPopup and
 * hidePopup manage the SearchPanel in activePopup, while detach shows a separate popup for one
 * entry near the frame's bottom edge. refresh hands the status text to the open search panel.
 */
package unnamed;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Toolkit;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.Popup;
import javax.swing.PopupFactory;
import javax.swing.border.EmptyBorder;

import net.miginfocom.swing.MigLayout;

@Deprecated
public class ItemListFrame2 extends ElementFactory
{
	private JPanel panel;
	private static final Color highlightColor = new Color(159,204,255);

	private static final double delayLong = 5E8, delayShort = 2E8;

	private static volatile AlertButton sharedResources = null;

	private static final int maxRetries = 5, minRetries = 2;

	private static final ImageIcon iconOn, iconOff;


	/**
	 * Width capped at 40 pixels; the height limit is Integer.MAX_VALUE, so height is not capped.
	 */
	public static final Dimension maxButtonSize = new Dimension(40, 2147483647);
	public static Dimension maxPanelSize = new Dimension(2147483647, 250);

	public static final int ROW_HEIGHT = 35;

	/**
	 * Static, so identifiers stay unique across every instance in the JVM.
	 */
	static final AtomicInteger idCounter = new AtomicInteger(0);

	/**
	 * Reverse-ordered TreeMap, so entries with ids 0, 1 and 2 iterate as 2, 1, 0.
	 */
	final Map<Integer, ActionResult> itemsById =
		new TreeMap<Integer, ActionResult>(Collections.reverseOrder());

	private final AtomicBoolean busy = new AtomicBoolean(false);
	final JButton button;
	private final int
		minRows = 3, maxColumns = 8;
	/**
	 * Each method reference is created once, so EventScheduler.findTask can find the same Runnable
	 * later; a fresh this::toggleIcon is not guaranteed to be the same object.
	 */
	private final Runnable blinkTask = this::toggleIcon, flashTask = this::flashItems;

	Dimension screenSize = new Dimension();
	static Dimension popupSize;
	SearchPanel activePopup = null;
	private Popup popup = null;
	private Object lastSource;
	/**
	 * Identifiers of entries marked as new, in the order they were added; resolve checks contains
	 * first, so none appears twice.
	 */
	private ArrayList<Integer> order = new ArrayList<Integer>();
	String status = "";
	private boolean flashOn = false;
	private int flashCount = 0;
	ElementFactory self = this;
	public JFrame frame;
	private JButton addButton;

	boolean closing = false;
	/** True while the popup's list runs a layout pass (bracketed by LayoutBox). */
	boolean layingOut = false;

	void beginLayout() { layingOut = true; }

	void endLayout() { layingOut = false; }

	private static final String[] labels;
	static {
		// The first unpack call fills from index 0 and returns the next free index, where the
		// second call continues. The icons below read entries 6 and 7, so both calls together must
		// fill at least eight slots.
		String[] strings = new String[8];
		int count = unpack("", 12, 119, strings, 0);
		unpack("", 62, 77, strings, count);
		labels = strings;
		iconOn = new ImageIcon(AlertButton.class.getResource(labels[6]));
		iconOff = new ImageIcon(AlertButton.class.getResource(labels[7]));
	}

	/**
	 * Splits a packed string into chunks and decodes each chunk into the
	 * given array, starting at the given index.
	 *
	 * @return The index after the last decoded string
	 */
	private static int unpack(String packed, int length, int key,
		String[] strings, int index)
	{
		int pos = 0;

		while (true)
		{
			// With length 12, the first chunk is characters 0 to 11, character 12 holds the next
			// chunk's length, and that chunk starts at 13.
			strings[index++] = decode(packed.substring(pos, pos + length), key);
			pos += length;

			if (pos >= packed.length()) return index;

			// The length of the next chunk is stored in front of it
			length = packed.charAt(pos);
			pos++;
		}
	}

	private static String decode(String s, int key)
	{
		char[] chars = s.toCharArray();
		int i = 0;

		do
		{
			int mask;

			switch (i % 7)
			{
			case 0:
				mask = 14;
				break;
			case 1:
				mask = 63;
				break;
			case 2:
				mask = 66;
				break;
			case 3:
				mask = 30;
				break;
			case 4:
				mask = 61;
				break;
			case 5:
				mask = 112;
				break;
			default:
				mask = 23;
				break;
			}

			// Each character is XOR-ed with key combined with a mask that repeats every seven
			// positions, so running decode twice with the same key gives back the input.
			chars[i] = (char) (chars[i] ^ (key ^ mask));
			i++;
		}
		while (i < chars.length);

		return new String(chars).intern();
	}

	public ItemListFrame2()
	{
		frame = new JFrame();
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.setBounds(100, 100, 450, 300);
		panel = new JPanel();
		panel.setBorder(new EmptyBorder(5,5,5,5));
		frame.setContentPane(panel);
		// MigLayout takes layout, column and row constraints in that order; here labels[2] sets
		// the columns and labels[0] the rows.
		panel.setLayout(new MigLayout("", labels[2], labels[0]));
		button = new JButton();
		button.setMaximumSize(maxButtonSize);
		updateIcon();
		button.addActionListener(new ActionOwnerListener(this));
		panel.add(button, labels[4]);
		addButton = new JButton(labels[3]);
		addButton.addActionListener(new ActionCommandListener(this));
		panel.add(addButton, labels[5]);
		// Must run before computeSize, which divides the screen size.
		screenSize.setSize(Toolkit.getDefaultToolkit().getScreenSize());
		computeSize();
	}

	public static void main(String[] args)
	{
		EventQueue.invokeLater(new FrameLauncher2());
	}

	private void computeSize()
	{
		// Width is the larger of the button width and one eighth of the screen width, and height
		// is a third of the screen height. On a 1920x1080 screen with the button not yet laid out
		// (width 0), this gives 240x360. The field is static, so the last frame to call this sets
		// it for all.
		popupSize = new Dimension(Math.max((int) button.getSize().getWidth(),
			(int) screenSize.getWidth() / maxColumns),
			(int) screenSize.getHeight() / 3);
	}

	/**
	 * @return A new search panel bound to this frame
	 */
	private synchronized SearchPanel createPopup()
	{
		return new SearchPanel(this);
	}

	/**
	 * @return Returns the common button
	 */
	public JButton getButton()
	{
		return button;
	}

	@Override
	public ActionResult createFromHandler(ActionHandler spec,
		Object... args)
	{
		return resolve(spec.createAction(AlertButton.getInstance(), args));
	}

	/**
	 * Registers an entry and assigns it an identifier if it has none.
	 * @param a The entry; null only refreshes the panel
	 * @return Returns the given entry
	 */
	@Override
	public ActionResult resolve(ActionResult a)
	{
		Counter2[] counters = EntryRegistry.getCounters();
		if (a != null)
		{
			/*
			 * Assign the next available number as identifier.
			 */
			if (a.getSelection() < 0) a.setSelection(nextId());

			/*
			 * Replace reference on append
			 */
			if (itemsById.containsKey(a.getSelection()))
			{
				// The entry takes the old one's slot. Without counters it is also sized and stored
				// again, as a new entry would be.
				itemsById.replace(a.getSelection(), a);
				
				if (counters == null) 
				{			
					// Gives the entry's list view a minimum size equal to its current minimum size
					// before it is stored.
					a.applyState(ButtonState.LIST).setMinimumSize(a.applyState(ButtonState.LIST).
							getMinimumSize());
	
					itemsById.put(a.getSelection(), a);
				}
			}
			else
			{
				a.applyState(ButtonState.LIST).setMinimumSize(a.applyState(ButtonState.LIST).
						getMinimumSize());

				itemsById.put(a.getSelection(), a);
			}

			/*
			 * Mark item as new
			 */
			if (!order.contains(a.getSelection())) order.add(a.getSelection());
			setBusy(true);
		}

		// Runs even when a is null, which is how a null argument only refreshes.
		refresh();
		return a;
	}

	@Override
	public void attach(ActionResult f)
	{
		Counter2[] counters = EntryRegistry.getCounters();
		if (popup == null)
		{
			// Only reached when no single-entry popup is open; otherwise attach just closes that
			// popup and leaves the registry as it is.
			itemsById.remove(f.getSelection());

			// Removes by position from indexOf, because passing the int identifier to remove would
			// treat it as an index.
			if (order.contains(f.getSelection()))
				order.remove(order.indexOf(f.getSelection()));

			// The registry is empty but new-item marks remain, so busy is cleared. With counters
			// the marks are kept and the method ends here.
			if (itemsById.isEmpty() && !order.isEmpty())
			{
				setBusy(false);
				
				if (counters != null)
				{
					refresh();
					return;
				}
			}

			if (itemsById.isEmpty())
			{
				order.clear();
				setBusy(false);
			}

			refresh();
		}
		else
		{
			/* Hide popup window */
			popup.hide();
			popup = null;
		}
	}

	@Override
	public void refresh()
	{
		if (activePopup != null) activePopup.refresh(status);
	}

	/**
	 * Disabled.
	 * @param id Identifier of an action result instance (=
	 * item of the GUI list).
	 */
	public void checkItem(int id)
	{
		itemsById.get(id);
	}

	public void attachTo(MainPanel l)
	{
		// Only checked when assertions are enabled; otherwise a null argument fails at
		// addMouseListener.
		assert l != null;

		lastSource = l;
		l.addMouseListener(new PressClearAdapter(this));
	}

	public void subscribe(ArrayList<Listenable> events)
	{
		Counter2[] counters = EntryRegistry.getCounters();
		EventHandler2 f = (hn) ->
			{
				if (hn.getType() == EventType2.EVT_TYPE_MOUSE_PRESSED)
					hidePopup();
			};

		// Without counters the first element is taken without a check
		Iterator<Listenable> iterator = events.iterator();
		boolean unchecked = counters == null;

		while (unchecked || iterator.hasNext())
		{
			unchecked = false;
			iterator.next().addHandler(f);
		}
	}

	/**
	 * Closes the search panel if one is open.
	 */
	final synchronized void hidePopup()
	{
		// Hide active popup
		if (activePopup != null)
		{
			// Hides the Popup owned by the panel and drops the panel, so refresh no longer reaches
			// it.
			activePopup.popup.hide();
			activePopup = null;
		}
	}

	final synchronized void showPopup()
	{
		Counter2[] counters = EntryRegistry.getCounters();
		if (activePopup != null)
		{
			// With counters, a second call closes an open panel instead of reopening it.
			hidePopup();
			
			if (counters != null) return;
		}

		if (popup != null)
		{
			// Closes the single-entry popup so the two popups never show together.
			popup.hide();
			popup = null;
		}

		activePopup = createPopup();
	}

	/**
	 * Returns the next unique identifier.
	 *
	 * @return Unique identifier
	 */
	private static int nextId()
	{
		// getAndIncrement returns the value before increment, so the first identifier is 0.
		return idCounter.getAndIncrement();
	}

	@Override
	public ActionListener createListener(ActionResult e)
	{
		return new ItemActionListener(this, e);
	}

	@Override
	public void detach(ActionResult entry)
	{
		// Does nothing while a search panel is open, so this popup never overlaps it.
		if (activePopup != null) return;

		if (popup != null)
		{
			popup.hide();
			popup = null;
		}

		JFrame w = AppContext3.getInstance().getFrame();

		// The width is set on the shared HOVER constant before the entry's view is built with it.
		ButtonState.HOVER.setWidth((int) getSize().getWidth());
		Component padding = entry.applyState(ButtonState.HOVER);

		int width, x, y;
		PopupFactory f;

		/* Activate popup */
		f = PopupFactory.getSharedInstance();

		width = (int) popupSize.getWidth();
		Dimension d = padding.getPreferredSize();
		d = button.getPreferredSize();
		// Aligns the popup's right edge with the button's right edge. With the frame at screen x
		// 100, the button at x 5 and 40 wide, and a popup 240 wide: 100 + 5 + 40 - 240 = -95.
		x = (int) (w.getLocationOnScreen().getX() + button.getLocation().getX() +
			button.getWidth() - width);

		// Place near the bottom edge of the frame
		y = (int) (w.getLocationOnScreen().getY() + w.getHeight() -
			(int) padding.getPreferredSize().getHeight() -
			2 * button.getPreferredSize().getHeight());

		Box box = Box.createVerticalBox();

		box.add(padding);
		// The box keeps the popup width, allows a height from 15 to 200, and takes its preferred
		// height from its content.
		box.setMinimumSize(new Dimension(width, 15));
		box.setMaximumSize(new Dimension(width, 200));
		Dimension size = box.getPreferredSize();
		box.setPreferredSize(new Dimension(width, size.height));

		// With a null owner, x and y are treated as screen coordinates.
		popup = f.getPopup(null, box, x, y);
		popup.show();
	}

	/**
	 * Updates the button icon and starts blinking while busy.
	 */
	final void updateIcon()
	{
		Counter2[] counters = EntryRegistry.getCounters();
		// When not busy the off icon is set. With counters the call ends there; otherwise it goes
		// on as in the busy case.
		if (!isBusy())
		{
			button.setIcon(iconOff);
			
			if (counters != null)
			{
				button.repaint();
				button.revalidate();
				return;
			}
		}

		button.setIcon(iconOn);

		// The findTask check stops repeated calls from starting a second chain of toggleIcon
		// tasks.
		if (EventScheduler.findTask(blinkTask) == null)
			EventScheduler.addTask(blinkTask,
				(long) (1E9 / 2), 0);
		button.repaint();
		button.revalidate();
	}

	/**
	 * Switches the button icon and schedules the next switch while busy.
	 */
	private void toggleIcon()
	{
		Counter2[] counters = EntryRegistry.getCounters();

		// The icon turns on only when busy and currently off; otherwise it is set off. Without
		// counters the on icon is replaced by the off icon right away.
		if (isBusy() && button.getIcon() == iconOff)
		{
			button.setIcon(iconOn);

			if (counters == null) button.setIcon(iconOff);
		}
		else button.setIcon(iconOff);
		
		// Schedules itself again while busy, so setBusy(false) ends the chain after at most one
		// more run.
		if (isBusy()) EventScheduler.addTask(blinkTask,
			(long) (1E9 / 2), 0);
	}

	private void flashItems()
	{
		Counter2[] counters = EntryRegistry.getCounters();
		Component c;
		// A copy-on-write snapshot, so the loops iterate over a fixed list even if order changes
		// during the pass.
		List<Integer> copy = new CopyOnWriteArrayList<Integer>(order);

		// Without counters the first element is taken without a check
		Iterator<Integer> ids = copy.iterator();
		boolean unchecked = counters == null;

		while (unchecked || ids.hasNext())
		{
			unchecked = false;
			int id = ids.next();

			// Stops the whole pass at the first identifier that is no longer registered, leaving
			// flashOn and flashCount unchanged.
			if (itemsById.get(id) == null) return;
			c = itemsById.get(id).applyState(ButtonState.LIST);

			// In the "on" phase, JPanel views get the highlight. With counters the item is then
			// done; without them it falls through and the background is cleared at once.
			if (!copy.isEmpty() && !flashOn)
			{
				if (!(c instanceof JPanel)) continue;

				((JPanel) c).setBackground(highlightColor);
				c.revalidate();
				c.repaint();
				
				if (counters != null) continue;
			}
			
			if (c instanceof JPanel)
			{
				((JPanel) c).setBackground(null);
				c.revalidate();
				c.repaint();
				continue;
			}
		}

		flashOn = !flashOn;

		// Reschedules while flashCount runs from 0 to maxRetries (5), which is at most six
		// reschedules. With counters the method returns here and keeps the marks.
		if (!order.isEmpty() && flashCount <= maxRetries)
		{
			EventScheduler.addTask(flashTask,
				(long) delayShort, 0);
			flashCount++;
			
			if (counters != null) return;
		}

		// Final pass: clears the highlight on every marked item, then empties order and resets
		// flashCount so new marks start fresh.
		ids = copy.iterator();
		unchecked = counters == null;

		while (unchecked || ids.hasNext())
		{
			unchecked = false;
			c = itemsById.get(ids.next()).applyState(ButtonState.LIST);

			if (c instanceof JPanel)
			{
				((JPanel) c).setBackground(null);
				continue;
			}
		}

		order.clear();
		flashCount = 0;
	}

	public boolean isBusy()
	{
		return busy.get();
	}

	public void setBusy(boolean busy)
	{
		// The flag is set before updateIcon reads it.
		this.busy.set(busy);
		updateIcon();
	}

	@Override
	public ActionResult create(Object... args)
	{
		Counter2[] counters = EntryRegistry.getCounters();
		if (args.length != 0)
		{
			// Uses the first ItemKind2 whose matches accepts args. If args are empty or nothing
			// matches, labels[1] is logged and null is returned.
			ItemKind2[] kinds = ItemKind2.values();

			// Without counters the first kind is taken without a check
			boolean unchecked = counters == null;

			for (int i = 0; unchecked || i < kinds.length; i++)
			{
				unchecked = false;
				ItemKind2 kind = kinds[i];
				if (kind.matches(args)) return kind.create(self, args);
			}
		}

		Log.logger.error(labels[1]);
		return null;
	}

	@Override
	public ActionResult createDefault(Object... args)
	{
		// When create returns null, resolve only refreshes and null is passed back.
		return resolve(create(args));
	}

	@Override
	public ActionResult createChild(ActionResult e, Object... args)
	{
		ActionResult f = create(args);
		// The child takes the parent's identifier, so resolve replaces the parent in itemsById
		// instead of adding an entry.
		f.setSelection(e.getSelection());
		return resolve(f);
	}

	@Override
	public ActionResult createButton(String iconName, String label,
		String tooltip, ActionListener l)
	{
		return null;
	}

	@Override
	public ActionResult combine(ActionResult e, ActionResult f)
	{
		return null;
	}

	@Override
	public void setVisible(ActionResult e, boolean visible)
	{
	}

	@Override
	public Dimension getSize()
	{
		// popupSize is static, so this is the size from the most recent computeSize of any
		// instance.
		return popupSize;
	}

	@Override
	public ActionResult createStyled(ChangeType2 elementType, Context4 context)
	{
		return null;
	}
}
