/*
 * A modal dialog lets the user pick one pair from a FileNode's pair list and writes the choice
 * back to that node. The constructor builds the layout, fills a PairTableController with every
 * pair, preselects the node's current pair and registers the dialog as an observer on AppContext4.
 * Closing goes through cancel or confirm, and both end in dispose, which unregisters the observer.
 * Callers read isConfirmed once the modal dialog returns, to tell an accepted choice from a
 * dismissal. Labels, layout constraints and icon arguments come by index from a string table built
 * in the static initializer.
 */
package unnamed;

import annotations.NonNull;
import annotations.Nullable;

import java.awt.Dialog;
import java.awt.Font;
import java.awt.Window;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.List;

import javafx.util.Pair;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableColumnModel;

import net.miginfocom.swing.MigLayout;

public class ItemPickerDialog extends JDialog implements
		DataEventListener, KeyFilter {
	private static final long serialVersionUID = 1L;

	private final JPanel contentPanel = new JPanel();

	private JPanel tablePanel;
	private JLabel titleLabel;
	private JLabel hintLabel;

	private FileNode dataSource;

	private PairTableController itemTable;

	/**
	 * Shared by the Escape key binding, so Escape behaves exactly like the Cancel button.
	 */
	ActionListener escapeAction = e -> cancel();

	private JButton okButton;

	private JButton cancelButton;

	private JPanel buttonPanel;

	/**
	 * Starts false and only confirm sets it true, so closing the window, Escape and Cancel all
	 * report "not confirmed".
	 */
	private boolean confirmed = false;

	public boolean isConfirmed() {
		return confirmed;
	}

	public ItemPickerDialog(final @NonNull FileNode dataSource,
			final @Nullable Window owner) {
		super(owner, Dialog.ModalityType.APPLICATION_MODAL);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		setTitle(SwingLocalizedString.getMessage(strings[3]));
		// Any exception during construction is logged with its message and swallowed, leaving the
		// dialog with whatever components were added before the failure.
		try {
			this.dataSource = dataSource;
			final KeyStroke ks = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
			// WHEN_IN_FOCUSED_WINDOW makes Escape work whichever child component has focus.
			rootPane.registerKeyboardAction(escapeAction, ks,
					JComponent.WHEN_IN_FOCUSED_WINDOW);
			setSize(666, 418);
			getContentPane().setLayout(
					new MigLayout(strings[24],
							strings[14],
							strings[22]));
			contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
			getContentPane().add(contentPanel, strings[8]);
			contentPanel.setLayout(new MigLayout(strings[2],
					strings[5],
					strings[9]));
			titleLabel = new JLabel(SwingLocalizedString.getMessage(strings[1]));
			titleLabel.setFont(new Font(strings[18], Font.BOLD, 12));
			contentPanel.add(titleLabel,
					strings[26]);

			tablePanel = new JPanel();
			tablePanel.setBounds(0, 115, 584, 326);
			contentPanel.add(tablePanel,
					strings[19]);
			tablePanel
					.setLayout(new MigLayout(strings[2],
							strings[22],
							strings[15]));

			final JScrollPane tableScrollPane = new JScrollPane();
			tablePanel.add(tableScrollPane,
					strings[13]);

			itemTable = new PairTableController();
			tableScrollPane.setViewportView(itemTable
					.getTable());

			hintLabel = new JLabel(
					strings[7]);
			contentPanel.add(hintLabel,
					strings[20]);

			itemTable.getTable().getSelectionModel()
					.addListSelectionListener(selectionListener());
			final TableColumnModel idxTableColumnModel = itemTable
					.getTable().getColumnModel();
			idxTableColumnModel.getColumn(ItemColumn.activeColumn.getIndex())
					.setPreferredWidth(30);
			idxTableColumnModel.getColumn(ItemColumn.inDataSysColumn.getIndex())
					.setPreferredWidth(30);
			idxTableColumnModel.getColumn(ItemColumn.itemNameColumn.getIndex())
					.setPreferredWidth(100);
			idxTableColumnModel.getColumn(ItemColumn.nameColumn.getIndex())
					.setPreferredWidth(100);
			idxTableColumnModel.getColumn(ItemColumn.commentColumn.getIndex())
					.setPreferredWidth(100);
			itemTable.getTable().setAutoCreateRowSorter(true);

			setLocationRelativeTo(owner);

			// Pairs are matched by reference (==) on both key and value, not by equals, so only
			// the very same instances count as the current selection.
			final Pair<Entity2, Landmark> initItem = dataSource
					.getSelectedPair();
			// Stays -1 when the list is empty, no pair is selected or none matches; if several
			// match, the last wins. Example: if the selected pair uses the same two objects as
			// list entry 1 of three, idx ends as 1.
			int idx = -1;
			final List<Pair<Entity2, Landmark>> list = dataSource.getPairs();
			if (!CollectionUtil.isEmpty(list)) {
				for (int i = 0; i < list.size(); i++) {
					final Pair<Entity2, Landmark> p = list.get(i);
					itemTable.addPair(p);
					if (initItem != null
							&& p.getKey() == initItem.getKey()
							&& p.getValue() == initItem
									.getValue())
						idx = i;
				}
			}
			itemTable.setCurrentIndex(idx);

			buttonPanel = new JPanel();
			contentPanel.add(buttonPanel, strings[4]);
			buttonPanel.setLayout(new MigLayout(strings[2],
					strings[16],
					strings[22]));
			cancelButton = new JButton(SwingLocalizedString.getMessage(strings[0]));
			cancelButton.addActionListener(e -> cancel());
			cancelButton.setIcon(IconLoader.loadIcon(
					strings[25], strings[21], 16));
			buttonPanel.add(cancelButton,
					strings[6]);
			okButton = new JButton(SwingLocalizedString.getMessage(strings[17]));
			okButton.addActionListener(e -> confirm());
			okButton.setIcon(IconLoader.loadIcon(
					strings[12], strings[10], 16));
			buttonPanel.add(okButton,
					strings[23]);

			// Registered last, so a failure earlier in the constructor leaves the dialog
			// unregistered.
			AppContext4.getInstance().addObserver(this);
		} catch (final Exception e) {
			Logs.LOGGER.error(strings[11], e.getMessage());
		}
	}

	private ListSelectionListener selectionListener() {
		return (final ListSelectionEvent event) -> {
			// Skips the intermediate events fired while a selection is still being dragged, so the
			// handler runs once per finished change.
			if (!event.getValueIsAdjusting()) {
				onSelectionChanged();
			}
		};
	}

	protected void onSelectionChanged() {
		itemTable.getTable().getSelectedRow();
	}

	public void cancel() {
		confirmed = false;
		dispose();
	}

	public void confirm() {
		// Stores the table's current pair on the data source before the refresh, so the refresh
		// sees the new choice.
		dataSource
				.setSelectedPair(itemTable.getCurrentPair());
		AppContext3.getInstance().refresh();
		// Set before dispose, so it is already true when a caller blocked on the modal dialog
		// resumes.
		confirmed = true;
		this.dispose();
	}

	@Override
	public void dataChanged(final DataEvent e) {
		// Every data event empties the table; nothing here refills it.
		itemTable.clear();
	}

	@Override
	public boolean matchesKey(final KeyEvent k) {
		// Accepts every key event.
		return true;
	}

	@Override
	public void dispose() {
		// Unregisters first so no data events reach the dialog once it is closing; every close
		// path (cancel, confirm, window close) passes through here.
		AppContext4.getInstance().removeObserver(this);
		super.dispose();
	}

	private static final String[] strings;
	// Decodes the packed string table: two packed sources, each split into
	// length-prefixed chunks that are XOR-masked with a per-source key.
	static {
		// Holds 27 entries, read by index 0 to 26 in the constructor.
		String[] decoded = new String[27];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		// Each chunk's length is the character just before it; this initial value covers the first
		// chunk.
		char chunkLength = '(';
		int offset = -1;
		outer: while (true) {
			// The first source uses key 43; the second uses key 91, set below.
			int key = 43;
			offset++;
			String chunk = packed.substring(offset, offset + chunkLength);
			int stage = -1;
			while (true) {
				char[] chars = chunk.toCharArray();
				int pos = 0;
				do {
					int mask;
					// The mask cycles through seven values by character position, so position 7
					// reuses the mask of position 0.
					switch (pos % 7) {
					case 0:
						mask = 78;
						break;
					case 1:
						mask = 60;
						break;
					case 2:
						mask = 99;
						break;
					case 3:
						mask = 85;
						break;
					case 4:
						mask = 102;
						break;
					case 5:
						mask = 53;
						break;
					default:
						mask = 114;
						break;
					}
					// Each character is XORed with the source key combined with its position mask.
					chars[pos] = (char) (chars[pos] ^ (key ^ mask));
					pos++;
				} while (pos < chars.length);
				// Interned so equal decoded strings share one instance.
				String value = new String(chars).intern();
				// Stage -1 means the first source is being read; when it runs out, the second
				// source is loaded and stage 0 takes over until that one ends, which leaves the
				// outer loop.
				switch (stage) {
				case 0:
					decoded[count++] = value;
					if ((offset += chunkLength) < packedLength) {
						chunkLength = packed.charAt(offset);
						break;
					}
					break outer;
				default:
					decoded[count++] = value;
					if ((offset += chunkLength) < packedLength) {
						chunkLength = packed.charAt(offset);
						continue outer;
					}
					packed = "";
					packedLength = packed.length();
					chunkLength = '\u0010';
					offset = -1;
					break;
				}
				key = 91;
				offset++;
				chunk = packed.substring(offset, offset + chunkLength);
				stage = 0;
			}
		}
		strings = decoded;
	}
}
