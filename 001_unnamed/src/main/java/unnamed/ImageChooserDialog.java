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
import javax.swing.JList;
import javax.swing.JScrollPane;

import net.miginfocom.swing.MigLayout;

public class ImageChooserDialog extends JDialog implements KeyHandler {

	private static final long serialVersionUID = 1L;

	private JComponent detailPanel;
	private BindingFactory selectedItem;
	JList<ComboItem> list;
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

	protected final boolean showContextMenu(MouseEvent evt) {
		ComboItem selValue = list.getSelectedValue();
		MenuItem activateAction = new MenuItem(new Messages(strings[1]), false, strings[4], () -> {
			activateItem(selValue);
		});
		MenuItem setCurrentAction = new MenuItem(new Messages(strings[7]), true, strings[9], () -> {
			setCurrentItem(selValue);
		});
		java.util.List<MenuItem> menuItems = new ArrayList<>();
		menuItems.add(activateAction);
		menuItems.add(setCurrentAction);
		if (selValue instanceof Model2) {
			Model2 item = (Model2) selValue;
			menuItems.add(new MenuItem(new Messages(strings[8]), false, strings[6], () -> {
				AppContext3.getContext().unregister(item);
			}));
		}
		new PopupMenu(list, EventHandler.create(menuItems), evt.getPoint(), false).dispatch();
		return true;
	}

	protected void activateItem(ComboItem item) {
		Document2 doc = AppContext2.getActiveNode();
		AppState appState = doc.getAppState();
		if (item instanceof Model2) {
			Model2 di = (Model2) item;
			ItemIndex.index(di, appState, di.getLevel());
			applySelection();
			return;
		}
		if (item instanceof Selection)
			Model2.create((Selection) item, appState);
		applySelection();
	}

	public void showDialog() {
		AppContext3.getContext().register(this);
		setVisible(true);
		AppContext3.getContext().unregister(this);
	}

	void refreshList() {
		ComboItem selValue = null;
		if (!list.isSelectionEmpty())
			selValue = list.getSelectedValue();
		final Selection rootObservable = AppContext2.getInstance().getRootObservable();
		ComboItem[] roots = AppContext2.getRoots(true);
		DefaultListModel<ComboItem> model = new DefaultListModel<>();
		for (ComboItem item : roots)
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
		final BindingFactory item = list.getSelectedValue();
		if (selectedItem == item || item == null)
			return;

		final Container contentPane = getContentPane();
		if (detailPanel != null)
			contentPane.remove(detailPanel);
		this.selectedItem = item;
		detailPanel = ComponentFactory.create(selectedItem);
		contentPane.add(detailPanel, strings[2]);
		pack();
		contentPane.validate();
		contentPane.repaint();
	}

	final void applySelection() {
		ComboItem item = list.getSelectedValue();
		setCurrentItem(item);
	}

	private void setCurrentItem(ComboItem item) {
		AppContext2.getInstance().setCurrentRoot(item);
		list.updateUI();
	}

	final void refreshDetail() {
		updateDetailPanel();
	}

	@Override
	public boolean matchesKey(KeyEvent evt) {
		return false;
	}

	public void reload() {
		refreshList();
		refreshDetail();
	}

}
