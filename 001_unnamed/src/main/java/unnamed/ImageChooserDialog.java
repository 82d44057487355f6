/*
 * Shows the root format options from the selection manager in a list, with a panel below listing
 * the attributes of whichever one is selected. Selection changes and mouse clicks reach the dialog
 * through listener objects built in the constructor, and a context menu offers actions on the
 * clicked entry. The list model is rebuilt from scratch on every refresh, and the detail panel is
 * rebuilt only when the selected item changes. Choosing an entry makes it the selection manager's
 * current root.
 */
package unnamed;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import net.miginfocom.swing.MigLayout;

public class ImageChooserDialog extends JDialog implements KeyHandler {

	private static final long serialVersionUID = 1L;

	private JComponent detailPanel;
	private FormatOption selectedItem;
	JList<FormatOption> list;
	private static final String[] strings;

	static {
		// the string table is stored XOR-encoded as length-prefixed chunks in two blocks
		String[] decoded = new String[10];
		int count = 0;
		String data = "";
		int dataLength = data.length();
		int chunkLength = '\u001e';
		int pos = -1;
		int key = 82;
		boolean lastBlock = false;
		while (true) {
			pos++;
			char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
			int n = 0;
			do {
				int mask;
				switch (n % 7) {
				case 0:
					mask = 28;
					break;
				case 1:
					mask = 112;
					break;
				case 2:
					mask = 69;
					break;
				case 3:
					mask = 8;
					break;
				case 4:
					mask = 98;
					break;
				case 5:
					mask = 51;
					break;
				default:
					mask = 51;
					break;
				}
				chars[n] = (char) (chars[n] ^ (key ^ mask));
				n++;
			} while (n < chars.length);
			decoded[count++] = new String(chars).intern();
			if ((pos += chunkLength) < dataLength) {
				chunkLength = data.charAt(pos);
				continue;
			}
			if (lastBlock)
				break;
			data = "";
			dataLength = data.length();
			chunkLength = '%';
			pos = -1;
			key = 104;
			lastBlock = true;
		}
		strings = decoded;
	}

	/**
	 * The list and its listeners must exist before refreshList runs, because that method reads and
	 * replaces the list's model and selection.
	 */
	public ImageChooserDialog(final Frame owner, String title, boolean modal) {
		super(owner, title, modal);
		getContentPane().setLayout(new MigLayout("", strings[0], strings[5]));

		list = new JList<>();
		final JScrollPane scrollPane = new JScrollPane(list);
		getContentPane().add(scrollPane, strings[3]);
		list.setCellRenderer(new BorderedCellRenderer());
		list.addListSelectionListener(new SelectionListener2(this));
		list.addMouseListener(new ListClickMouseListener(this));

		setPreferredSize(new Dimension(600, 600));
		refreshList();
		setLocationRelativeTo(owner);
	}

	/**
	 * The lambdas capture the value selected when the menu opens, so their actions apply to that
	 * item even if the selection changes later. The third entry appears only for a SizeHandle. The
	 * method always returns true.
	 */
	protected final boolean showContextMenu(MouseEvent evt) {
		FormatOption selValue = list.getSelectedValue();
		MenuItem activateAction = new MenuItem(new Messages(strings[1]), false, strings[4], () -> {
			activateItem(selValue);
		});
		MenuItem setCurrentAction = new MenuItem(new Messages(strings[7]), true, strings[9], () -> {
			setCurrentItem(selValue);
		});
		java.util.List<MenuItem> menuItems = new ArrayList<>();
		menuItems.add(activateAction);
		menuItems.add(setCurrentAction);
		if (selValue instanceof SizeHandle) {
			SizeHandle item = (SizeHandle) selValue;
			menuItems.add(new MenuItem(new Messages(strings[8]), false, strings[6], () -> {
				AppContext3.getContext().unregister(item);
			}));
		}
		new InputContext(list, ClickHandler.createMenu(menuItems), evt.getPoint(), false).showPopup();
		return true;
	}

	/**
	 * A selected document must exist, since its app state is read before the type checks. A
	 * SizeHandle is moved through ItemIndex, an AttributedItem gets a new SizeHandle in the active
	 * document's root context, and any other type only has the selection applied.
	 */
	protected void activateItem(FormatOption item) {
		Document2 doc = SelectionManager.getSelectedDocument();
		AppState appState = doc.getAppState();
		if (item instanceof SizeHandle) {
			SizeHandle di = (SizeHandle) item;
			ItemIndex.moveVertex(di, appState);
			applySelection();
			return;
		}
		if (item instanceof AttributedItem)
			SizeHandle.create((AttributedItem) item, SelectionManager.getActiveDocumentData().getRootContext());
		applySelection();
	}

	/**
	 * For a modal dialog, setVisible blocks until the dialog closes, so the dialog stays
	 * registered exactly while it is open. For a modeless one, it is unregistered right away.
	 */
	public void showDialog() {
		AppContext3.getContext().register(this);
		setVisible(true);
		AppContext3.getContext().unregister(this);
	}

	/**
	 * A previous selection is kept by value. With none, the first entry equal to the root
	 * observable is selected. If nothing matches, the list is left unselected.
	 */
	void refreshList() {
		FormatOption selValue = null;
		if (!list.isSelectionEmpty())
			selValue = list.getSelectedValue();
		final AttributedItem rootObservable = SelectionManager.getInstance().getRootObservable();
		FormatOption[] roots = SelectionManager.getRoots(true);
		DefaultListModel<FormatOption> model = new DefaultListModel<>();
		for (FormatOption item : roots)
			model.addElement(item);
		list.setModel(model);
		if (selValue == null) {
			for (int i = 0; i < list.getModel().getSize(); i++) {
				if (rootObservable.equals(list.getModel().getElementAt(i))) {
					list.setSelectedIndex(i);
					break;
				}
			}
		} else
			list.setSelectedValue(selValue, false);
	}

	private void updateDetailPanel() {
		final FormatOption item = list.getSelectedValue();
		// The check compares references, so the same item selected again does not rebuild the
		// panel.
		if (selectedItem == item || item == null)
			return;

		final Container contentPane = getContentPane();
		// The old panel is removed before the new one is added, so at most one detail panel is in
		// the content pane.
		if (detailPanel != null)
			contentPane.remove(detailPanel);
		this.selectedItem = item;
		detailPanel = createDetailPanel(selectedItem);
		contentPane.add(detailPanel, strings[2]);
		pack();
		contentPane.validate();
		contentPane.repaint();
	}

	/** The panel showing the frame's properties, one row each: the property and its value. */
	private static JComponent createDetailPanel(FormatOption option) {
		JPanel panel = new JPanel(new MigLayout("", "[][grow]"));
		// Each key gives one label and value pair, and "wrap" ends the row. String.valueOf shows a
		// null attribute as "null".
		option.getKeys().forEach(key -> {
			panel.add(new JLabel(key.getLabel()));
			panel.add(new JLabel(String.valueOf(option.getAttribute(key))), "wrap");
		});
		return panel;
	}

	final void applySelection() {
		FormatOption item = list.getSelectedValue();
		setCurrentItem(item);
	}

	private void setCurrentItem(FormatOption item) {
		SelectionManager.getInstance().setCurrentRoot(item);
		// updateUI reinstalls the list's UI delegate, which makes the cells render again.
		list.updateUI();
	}

	final void refreshDetail() {
		updateDetailPanel();
	}

	@Override
	public boolean matchesKey(KeyEvent evt) {
		// Always returns false, so no key event matches this handler.
		return false;
	}

	public void reload() {
		// The list is rebuilt first, so the detail panel reflects the selection that the rebuild
		// produces.
		refreshList();
		refreshDetail();
	}

}
