/*
 * A single, lazily created Swing toolbar button that collects notification items (ActionResult) by
 * id, flashes its icon while they arrive and opens a panel listing them. resolve registers an item
 * and starts flashing. attach and setVisible remove items and stop flashing once none are left.
 * detach shows one item in a popup above the button. checkDirectories adds items offering to
 * create missing input, output or source directories. Icon flipping and list highlighting run as
 * self-rescheduling EventScheduler tasks that share the flashing flag, the items map and itemIds
 * with the click and popup code.
 */
package unnamed;

import annotations.NonNull;
import annotations.Nullable2;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionListener;
import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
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
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

public class AlertButton extends ElementFactory {

	/**
	 * Static initializers run in textual order, so this must stay above every field that indexes
	 * _s, or those reads would find it null.
	 */
	private static final String[] _s = decodeStrings();

	private static final String titleKey = _s[6], actionText = _s[17],
			dialogTitle = _s[2], pathSuffix = _s[3];
	/**
	 * Background set on JPanel items by highlightComponent on alternate flash cycles.
	 */
	private static final Color highlightColor = new Color(159, 204, 255);

	/**
	 * Passed to EventScheduler.addTask as longs: flashDelay paces icon flips and shortFlashDelay
	 * paces list highlight cycles.
	 */
	private static final double flashDelay = 500_000_000,
			shortFlashDelay = 200_000_000;

	/**
	 * Volatile so the double-checked locking in getInstance never hands out a partly built
	 * instance.
	 */
	private static volatile AlertButton instance = null;

	/**
	 * flashItems reschedules while flashCount <= 5; counting from 0, that allows six more cycles
	 * before the highlight is cleared.
	 */
	private static final int maxFlashCount = 5;

	private static final int retryLimit = 2;

	private static final String iconKey = _s[4];

	private static final ImageIcon activeIcon = ImageIcons.loadIcon(_s[4],
			_s[5], 32);

	private static final ImageIcon inactiveIcon = ImageIcons.loadIcon(_s[4],
			_s[8], 32);

	/**
	 * Caps the button at 40 pixels wide while letting it stretch vertically.
	 */
	public static final Dimension maxButtonSize = new Dimension(40, Integer
			.MAX_VALUE);

	public static final Dimension maxPanelSize = new Dimension(Integer
			.MAX_VALUE, 250);

	public static final int defaultHeight = 35;

	/**
	 * Used by computeButtonSize: the popup is a third of the screen high and at least a sixth of
	 * it wide.
	 */
	private static final int heightDivisor = 3, widthDivisor = 6;

	final JButton button;

	/**
	 * Static, so ids stay unique across every item this class numbers through nextId.
	 */
	static final AtomicInteger idCounter = new AtomicInteger(0);

	// maps item IDs to items, highest ID first
	final Map<Integer, ActionResult> items = new TreeMap<>(
			Collections.reverseOrder());

	/**
	 * Atomic because the scheduler tasks and the button's action listener both read and set it.
	 */
	private final AtomicBoolean flashing = new AtomicBoolean(false);

	/**
	 * Kept as fields so EventScheduler.findTask sees the same Runnable instance each time; a fresh
	 * method reference would not be found.
	 */
	private final Runnable iconFlashTask = this::flipIcon,
			listFlashTask = this::flashItems;

	Dimension screenSize = new Dimension();

	/**
	 * Set once by the constructor and shared through getSize and detach as the popup width and
	 * height.
	 */
	static Dimension popupSize;

	/**
	 * Non-null only while the item list panel is open; refresh rebuilds it and hidePopup clears
	 * it.
	 */
	SearchSuggestionPanel detailPanel = null;

	JPopupMenu popupMenu = null;

	/**
	 * Ids still to be highlighted by flashItems, tracked apart from items; removal clears it once
	 * items is empty.
	 */
	private List<Integer> itemIds = new ArrayList<>();

	String currentText = "";

	private boolean highlighted = false;

	private int flashCount = 0;

	// the strings are stored XOR-encoded in two length-prefixed chunks
	private static String[] decodeStrings() {
		String[] out = new String[18];
		int count = decodeChunk("", 24, 86, out, 0);
		decodeChunk("", 16, 67, out, count);
		return out;
	}

	/**
	 * Walks data by keeping pos on each length character. pos starts at -1 so the first increment
	 * lands on 0, where the first string begins with the given length. After each string, pos
	 * points at the next length character and the next increment steps past it. Returns the next
	 * free slot in out, so a second chunk continues where the first stopped.
	 */
	private static int decodeChunk(String data, int firstLength, int key,
	                               String[] out, int count) {
		int[] table = {98, 51, 1, 50, 17, 73, 121};
		int length = data.length();
		int len = firstLength;
		int pos = -1;
		while (true) {
			pos++;
			char[] chars = data.substring(pos, pos + len).toCharArray();
			for (int idx = 0; idx < chars.length; idx++) {
				// The table index restarts at 0 for every string, and the key is folded into each
				// table entry.
				chars[idx] = (char) (chars[idx] ^ (key ^ table[idx % 7]));
			}
			out[count++] = new String(chars).intern();
			pos += len;
			if (pos >= length) {
				return count;
			}
			len = data.charAt(pos);
		}
	}

	/**
	 * Private, so getInstance is the only way to build one.
	 */
	private AlertButton() {
		button = new JButton();
		button.setMaximumSize(maxButtonSize);
		updateIcon();

		// A click stops flashing and toggles the item list; setFlashing(false) already refreshes
		// the icon.
		button.addActionListener((p) -> {
			if (isFlashing())
				updateIcon();
			setFlashing(false);
			togglePopup();
		});

		// Screen size must be set before computeButtonSize reads it on the next line.
		this.screenSize.setSize(Toolkit.getDefaultToolkit().getScreenSize());
		AlertButton.popupSize = computeButtonSize();
	}

	/**
	 * The parameter is used only as the parent frame for dialogs. Each missing directory becomes
	 * an item whose action tries mkdirs, logs and warns on failure, and removes the item through
	 * attach in either case.
	 */
	public void checkDirectories(AppContext3 c) {
		AppContext context = AppContext.getInstance();
		FileWatchValidator validator = AppContext3.getInstance().getFileWatchValidator();
		final Path path = context.getInputPath();
		final File inBox = path.toFile();

		boolean exists = inBox.exists();
		if (!exists) {
			String buttonText = _s[10] + path + _s[3];

			Object[] obj = new Object[]{buttonText, (ActionListener) p -> {
				if (!inBox.mkdirs()) {
					Log.logger.error(_s[11] + path);
					String err = LocalizedMessage.format(_s[2]) + "\n" + path;
					JOptionPane.showMessageDialog(c.getFrame(),
							err, _s[2],
							JOptionPane.WARNING_MESSAGE);
				}
				attach(((ActionResult) p.getSource()));
			}};

			// create picks the ItemKind2 that matches a String followed by an ActionListener; if
			// the result is not an ActionMessagePanel, nothing is registered.
			ActionResult action = create(obj);

			if (action instanceof ActionMessagePanel) {
				ActionMessagePanel msg = (ActionMessagePanel) action;
				msg.getActionButton().setIcon(ImageIcons.loadIcon(_s[4],
						_s[6], 16));
				msg.getActionButton().setText(_s[17]);

				resolve(msg);
			}
		}
		File out = context.getOutputPath().toFile();
		// The output directory is checked only when it differs from the input path, so one folder
		// never yields two items.
		if (!(path.equals(out.toPath())) && !out.exists()) {
			checkFileDirectory(c, out);
		}

		// Skipped entirely when no validator is configured.
		if (validator.getValidator() != null) {
			if (!validator.getValidator().getPath().toFile().exists())
				checkSourceDirectory(c, validator);
		}
	}

	private void checkSourceDirectory(final AppContext3 c,
	                                  FileWatchValidator validator) {
		final File sourcePath = validator.getValidator().getPath().toFile();
		Object[] obj = new Object[]{
				_s[13] + sourcePath.getPath() + _s[3], (ActionListener) p -> {
			if (!sourcePath.mkdirs()) {
				Log.logger.error(_s[2] + sourcePath.toPath());
				String err = LocalizedMessage.format(_s[2]) + "\n" +
						sourcePath.toPath();
				JOptionPane.showMessageDialog(c.getFrame(),
						err, _s[9], JOptionPane.WARNING_MESSAGE);
			}
			attach(((ActionResult) p.getSource()));
		}};
		ActionResult action = this.create(obj);

		if (action instanceof ActionMessagePanel) {
			ActionMessagePanel msg = (ActionMessagePanel) action;
			msg.getActionButton().setIcon(ImageIcons.loadIcon(_s[4],
					_s[6], 16));
			msg.getActionButton().setText(_s[17]);
			this.resolve(msg);
		}
	}

	private void checkFileDirectory(final AppContext3 c,
	                                final File out) {
		Object[] obj = new Object[]{
				_s[15] + out.getPath() + _s[0],
				(ActionListener) p -> {
					if (!out.mkdirs()) {
						Log.logger.error(_s[2] + out.toPath());
						String err = LocalizedMessage.format(_s[2]) + "\n" +
								out.toPath();
						JOptionPane.showMessageDialog(c.getFrame(), err, _s[1],
								JOptionPane.WARNING_MESSAGE);
					}
					attach(((ActionResult) p.getSource()));
				}
		};
		ActionResult action = create(obj);

		if (action instanceof ActionMessagePanel) {
			ActionMessagePanel msg = (ActionMessagePanel) action;
			msg.getActionButton().setIcon(ImageIcons.loadIcon(
					_s[14], _s[7], 16)
			);
			msg.getActionButton().setText(_s[16]);
			resolve(msg);
		}
	}

	/**
	 * Worked example: preferred button width 30 on a 1920x1080 screen gives max(360, 320) = 360
	 * wide and 1080/3 = 360 high.
	 */
	final Dimension computeButtonSize() {
		return new Dimension(Math.max(((int) this.button.getPreferredSize()
				.getWidth()) * 12, ((int) this.screenSize.getWidth()) /
				widthDivisor), ((int) this.screenSize.getHeight()) /
				heightDivisor);
	}

	private synchronized SearchSuggestionPanel createPopup() {
		return new SearchSuggestionPanel(this);
	}

	public static AlertButton getInstance() {
		if (instance == null) {
			synchronized (AlertButton.class) {
				if (instance == null) {
					instance = new AlertButton();
				}
			}
		}
		return instance;
	}


	public JButton getButton() {
		return this.button;
	}

	@Override
	public ActionResult createFromHandler(ActionHandler handler,
	                                      Object... parms) {
		ActionResult ar = handler.createAction(this, parms);
		return resolve(ar);
	}

	/**
	 * Gives an item with a negative id a fresh one. An existing id is replaced, so a child that
	 * shares its parent's id supersedes it. The id is then queued for highlighting and flashing
	 * starts. A null item only refreshes and comes back as null.
	 */
	@Override
	public ActionResult resolve(ActionResult ar) {
		boolean flagF = FlagHelper.secondaryFlag();

		boolean flagF1 = flagF;
		if (ar != null) {
			if (ar.getId() < 0)
				ar.setId(nextId());

			if (this.items.containsKey(ar.getId())) {
				this.items.replace(ar.getId(), ar);
				if (!flagF1)
					this.items.put(ar.getId(), ar);
			} else {
				this.items.put(ar.getId(), ar);
			}

			if (!this.itemIds.contains(ar.getId()))
				this.itemIds.add(ar.getId());
			this.setFlashing(true);
			this.updateIcon();
		}
		this.refresh();
		return ar;
	}

	/**
	 * Apart from popup handling, the visible argument has no effect. With a popup open and visible
	 * false, it only hides the popup and keeps the item. Otherwise the item is removed, and once
	 * items is empty itemIds is cleared and flashing stops.
	 */
	@Override
	public void setVisible(ActionResult ar, final boolean visible) {
		boolean flagF = FlagHelper.secondaryFlag();

		boolean flagE = flagF;
		if ((this.popupMenu != null) && !visible) {
			this.popupMenu.hide();
			this.popupMenu = null;
			return;
		} else if (visible && this.popupMenu != null)
			this.popupMenu.hide();

		this.items.remove(ar.getId());

		if (this.itemIds.contains(ar.getId()))
			this.itemIds.remove(this.itemIds.indexOf(ar.getId()));


		if (this.items.isEmpty() && !this.itemIds.isEmpty()) {
			this.setFlashing(false);

			boolean flagF1 = flagE;
			if (flagF1) {
				this.refresh();
				return;
			}
		}

		if (this.items.isEmpty()) {
			this.itemIds.clear();
			this.setFlashing(false);
		}

		this.refresh();
	}

	/**
	 * When a popup is open, this call only closes it and the item stays, so a second call is
	 * needed to remove it. The removal then follows the same emptiness rules as setVisible.
	 */
	@Override
	public void attach(ActionResult ar) {
		boolean flagE = FlagHelper.primaryFlag();

		if (this.popupMenu != null) {
			this.popupMenu.hide();
			this.popupMenu = null;
			return;
		}

		this.items.remove(ar.getId());

		if (this.itemIds.contains(ar.getId()))
			this.itemIds.remove(this.itemIds.indexOf(ar.getId()));


		boolean flagE1 = flagE;
		if (this.items.isEmpty() && !this.itemIds.isEmpty()) {
			this.setFlashing(false);

			if (!flagE1) {
				this.refresh();
				return;
			}
		}
		if (this.items.isEmpty()) {
			this.itemIds.clear();
			this.setFlashing(false);
		}

		this.refresh();
	}

	@Override
	public void refresh() {
		if (this.detailPanel != null) {
			detailPanel.rebuildItems(this.currentText);
		}
	}

	public void getItem(int id) {
		this.items.get(id);
	}

	/**
	 * A null panel is ignored.
	 */
	public void addHoverListener(MainPanel mu) {
		if (mu != null) {
			mu.addMouseListener(new PressHandlerAdapter
					(this));
		}
	}

	/**
	 * Any mouse press reported by these sources closes the list panel.
	 */
	public void bindListeners(Iterable<Listenable> listenables) {
		boolean flagE = FlagHelper.primaryFlag();

		EventHandler2 handler;
		handler = (hn) -> {
			if (hn.getType() == EventType2.EVT_TYPE_MOUSE_PRESSED)
				hidePopup();
		};

		for (Listenable listenable : listenables) {
			listenable.addListener(handler);
		}
	}


	/**
	 * Clearing detailPanel lets the next toggle or showPopup build a new panel.
	 */
	final synchronized void hidePopup() {
		if ((this.detailPanel != null) && (this.detailPanel
				.popupMenu != null)) {

			this.detailPanel.popupMenu.setVisible(false);
		}
		this.detailPanel = null;
	}

	/**
	 * Reuses an open panel instead of building a second one.
	 */
	public synchronized void showPopup() {
		if (this.detailPanel == null)
			this.detailPanel = this.createPopup();
		this.detailPanel.panelFactory.setVisible(true);
	}


	/**
	 * An open list is closed first; depending on FlagHelper.secondaryFlag, the toggle either ends
	 * there or goes on to build a new panel. Any single-item popup is closed so the two never show
	 * together.
	 */
	private synchronized void togglePopup() {
		boolean flagF;
		flagF = FlagHelper.secondaryFlag();
		if (this.detailPanel != null) {
			hidePopup();
			if (flagF)
				return;
		}

		if (this.popupMenu != null) {
			this.popupMenu.hide();
			this.popupMenu = null;
		}

		this.detailPanel = this.createPopup();
	}

	private static int nextId() {
		return idCounter.getAndIncrement();
	}

	@Override
	public ActionListener createListener(ActionResult ar) {
		// Firing the listener removes the item, as attach does.
		return p -> {
			attach(ar);
		};
	}


	/**
	 * Shows ar alone in a popup above the button. It does nothing while the list panel is open or
	 * the frame is missing or hidden. Example: a 40-pixel button and a 360 popup width give px =
	 * -320, aligning the right edges, and py is minus the box height, placing it above.
	 */
	@Override
	public void detach(ActionResult ar) {
		if (this.detailPanel != null)
			return;

		if (this.popupMenu != null) {
			JPopupMenu menu = this.popupMenu;
			this.popupMenu = null;
			// The old menu is hidden later on the event thread, after the field is already
			// cleared.
			SwingUtilities.invokeLater(() -> menu.setVisible(false));
		}

		AppContext3 c = AppContext3.getInstance();
		if (c == null) {
			return;
		}
		JFrame frame = c.getFrame();
		if ((frame == null) || !frame.isVisible()) {
			return;
		}

		Component panel;
		ButtonState.HOVER.setWidth((int) this
				.getSize().getWidth());
		panel = ar.applyState(ButtonState.HOVER);

		int popWidth = (int) popupSize.getWidth();
		panel.getPreferredSize();
		this.button.getPreferredSize();

		Box b = Box.createVerticalBox();
		b.add(panel);
		b.setMinimumSize(new Dimension(popWidth, 15));
		b.setMaximumSize(new Dimension(popWidth, 200));
		Dimension d = b.getPreferredSize();
		b.setPreferredSize(new Dimension(popWidth, (int) d.getHeight()));

		int px = this.button.getWidth() - popWidth;
		int py = -(int) d.getHeight();

		popupMenu = new ContextPopupMenu(this);
		this.popupMenu.add(b);
		this.popupMenu.show(this.button, px, py);
	}

	private void updateIcon() {
		boolean flagF = FlagHelper.secondaryFlag();

		boolean flagF1 = flagF;
		if (!this.isFlashing()) {
			this.button.setIcon(AlertButton.inactiveIcon);

			if (flagF1) {
				this.button.repaint();
				this.button.revalidate();
				return;
			}
		}

		this.button.setIcon(activeIcon);

		// Scheduling only when no flip task is pending keeps repeated calls from starting parallel
		// flip chains.
		if (EventScheduler.findTask(this.iconFlashTask) == null)
			EventScheduler.addTask(this.iconFlashTask, (long) flashDelay, 0);

		this.button.repaint();
		this.button.revalidate();
	}

	/**
	 * Swaps active and inactive icons, then reschedules itself only while flashing, so clearing
	 * the flag ends the chain after one more run.
	 */
	private void flipIcon() {
		boolean flagE = FlagHelper.primaryFlag();

		boolean flagE1 = flagE;
		if (this.isFlashing() && (this.button.getIcon() == AlertButton
				.inactiveIcon)) {
			this.button.setIcon(activeIcon);

			if (flagE1) {
				this.button.setIcon(AlertButton.inactiveIcon);
			}
		} else {
			this.button.setIcon(AlertButton.inactiveIcon);
		}

		if (this.isFlashing())
			EventScheduler.addTask(this.iconFlashTask, (long) flashDelay, 0);
	}


	private void flashItems() {
		boolean flagE = FlagHelper.primaryFlag();

		// copy the ids so the list may change meanwhile
		final List<Integer> transitionIds = new
				CopyOnWriteArrayList<>(this.itemIds);

		// toggle the highlight of every flashing item
		for (Integer id : transitionIds) {
			// An id whose item is gone ends the whole pass without toggling highlighted or
			// rescheduling.
			if (this.items.get(id) == null)
				return;

			Component btn = this.items.get(id).applyState(ButtonState.LIST);
			if (!transitionIds.isEmpty())
				this.highlightComponent(btn);
		}

		// alternate between highlighted and plain on each cycle
		this.highlighted = !this.highlighted;

		boolean flagE2 = flagE;

		// schedule another flash cycle if conditions met
		if (!this.itemIds.isEmpty() && (this.flashCount <= maxFlashCount)) {
			EventScheduler.addTask(listFlashTask, (long) shortFlashDelay,
					0);
			this.flashCount++;

			if (!flagE2)
				return;
		}

		// clear the highlight and stop flashing
		for (Integer id : transitionIds) {
			Component btn = this.items.get(id).applyState
					(ButtonState.LIST);
			if (btn instanceof JPanel) {
				((JPanel) btn).setBackground(null);
			}
		}
		this.itemIds.clear();
		this.flashCount = 0;
	}

	/**
	 * On a plain cycle, the background is set; on a highlighted one, it is reset. Components that
	 * are not JPanels are left unchanged.
	 */
	private void highlightComponent(Component btn) {
		boolean flagF = FlagHelper.secondaryFlag();

		boolean flagF1 = flagF;
		if (!this.highlighted) {
			if (!(btn instanceof JPanel)) {
				return;
			}
			((JPanel) btn).setBackground(AlertButton.highlightColor);
			btn.revalidate();
			btn.repaint();

			if (flagF1)
				return;
		}

		if (btn instanceof JPanel) {
			((JPanel) btn).setBackground(null);
			btn.revalidate();
			btn.repaint();
		}
	}

	private boolean isFlashing() {
		return this.flashing.get();
	}

	/**
	 * Also refreshes the icon, so callers need not call updateIcon.
	 */
	private void setFlashing(boolean b) {
		this.flashing.set(b);
		updateIcon();
	}

	/**
	 * The first ItemKind2, in declaration order, that matches the parameters builds the item. With
	 * none, or with empty parameters, an error is logged and null is returned. The item is not
	 * registered until it is resolved.
	 */
	@Override
	@Nullable2
	public ActionResult create(Object... parms) {
		boolean flagE = FlagHelper.primaryFlag();

		if (parms.length != 0) {
			for (ItemKind2 kind : ItemKind2.values()) {
				if (kind.matches(parms)) {
					return kind.create(this, parms);
				}
			}
		}
		Log.logger.error(_s[12]);
		return null;
	}

	@Override
	public ActionResult createStyled(ChangeType2 change,
	                                Context4 ctx) {
		ActionResult ar = ItemActionBuilder.create(AppContext3.getInstance(), change,
				ctx);
		return ar;
	}

	/**
	 * Builds the panel without registering it; pass it to resolve to list it.
	 */
	@Override
	@NonNull
	public ActionResult createButton(
			String message, String title,
			String actionText, ActionListener listener) {
		ActionMessagePanel msgPanel = new ActionMessagePanel(this);
		msgPanel.setTitle(title);
		msgPanel.setMessage(message);
		msgPanel.setActionText(actionText);
		msgPanel.addActionListener(listener);

		return msgPanel;
	}

	@Override
	public ActionResult createDefault(Object... parms) {
		ActionResult ar = resolve(create(parms));
		return ar;
	}

	/**
	 * The child takes its parent's id, so resolve replaces the parent in items.
	 */
	@Override
	public ActionResult createChild(ActionResult parent,
	                                Object... parms) {
		ActionResult child = create(parms);
		child.setId(parent.getId());
		return resolve(child);
	}

	@Override
	public ActionResult combine(ActionResult parent1,
	                            ActionResult child1) {
		child1.setId(parent1.getId());
		return resolve(child1);
	}

	@Override
	public Dimension getSize() {
		return popupSize;
	}


	/** The status message of the text key, resolved in the current locale when shown. */
	public LocalizedMessage lookupText(String key) {
		return new LocalizedMessage(key);
	}

	/** Shows the status message for a moment, as {@link #notifyStatus} does for a temporary one. */
	public void setStatus(LocalizedMessage status) {
		notifyStatus(status, true);
	}

	/**
	 * Registers an item built from the status text. A temporary one is also shown at once as a
	 * popup through detach.
	 */
	public static void notifyStatus(
			@NonNull LocalizedMessage status,
			final boolean temporary) {
		AlertButton log = AlertButton.getInstance();
		ActionResult ar = log.createDefault(status.toString());

		if (temporary)
			log.detach(ar);
	}


}
