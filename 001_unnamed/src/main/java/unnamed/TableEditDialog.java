/*
 * A modal dialog lets the user edit an Entity2's landmarks in a sortable table, then either write
 * the rows back to the entity or discard them. The constructor loads the entity's landmarks into
 * an ObjectTablePanel, wires the add, remove, save and cancel buttons, and registers the dialog
 * with AppContext4. Selection changes drive which buttons are enabled. Save walks the table rows,
 * updating existing landmarks by position and appending new ones. Labels, layout constraints and
 * icon names come from a string table built once in a static initializer.
 */
package unnamed;

import annotations.NonNull;
import annotations.Nullable2;

import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.Iterator;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableColumnModel;

import net.miginfocom.swing.MigLayout;

import org.jdesktop.swingx.JXTable;

public class TableEditDialog extends JDialog implements DataEventListener, KeyFilter {

	private static final long serialVersionUID = 2627537664082565699L;

	private final JPanel contentPanel = new JPanel();
	private JPanel tablePanel;
	private JLabel headerLabel;
	private JButton addButton;
	private JButton removeButton;
	private JLabel rowCountLabel;

	/**
	 * Entity whose landmarks are copied into the table in the constructor and written back in
	 * save.
	 */
	private Entity2 model;
	private ObjectTablePanel tableModel;

	/**
	 * Bound to the Escape key in the constructor, so Escape closes the dialog the same way the
	 * cancel button does.
	 */
	ActionListener cancelAction = e -> cancel();

	private JButton saveButton;
	private JButton cancelButton;
	private JPanel buttonPanel;

	/**
	 * Set to true only by save and to false by cancel; callers read it through isSaved once the
	 * dialog has closed.
	 */
	private boolean saved = false;

	public boolean isSaved() {
		return saved;
	}

	public static void main(String[] args) {
		EventQueue.invokeLater(new MainWindowLauncher());
	}

	/**
	 * Create the dialog.
	 */
	public TableEditDialog(@NonNull Entity2 entity, @Nullable2 Window window) {
		// Application modality blocks input to the application's other windows while the dialog is
		// open; a null window gives the dialog no owner.
		super(window, ModalityType.APPLICATION_MODAL);
		int guard = LandmarkColumn.getGuard();
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		setTitle(SwingLocalizedString.getMessage(strings[28]));
		// Any exception during construction is only logged, so the dialog can be left partly
		// built.
		try {
			model = entity;
			KeyStroke escapeStroke = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
			// WHEN_IN_FOCUSED_WINDOW makes Escape work wherever focus sits inside the dialog, not
			// only on the root pane.
			getRootPane().registerKeyboardAction(cancelAction, escapeStroke, JComponent.WHEN_IN_FOCUSED_WINDOW);
			setSize(666, 418);
			getContentPane().setLayout(new MigLayout(strings[14], strings[7], strings[3]));
			contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
			getContentPane().add(contentPanel, strings[12]);
			contentPanel.setLayout(new MigLayout(strings[20], strings[30], strings[13]));

			headerLabel = new JLabel(SwingLocalizedString.getMessage(strings[0]));
			headerLabel.setFont(new Font(strings[22], java.awt.Font.BOLD, 12));
			contentPanel.add(headerLabel, strings[4]);
			removeButton = new JButton(SwingLocalizedString.getMessage(strings[8]));
			removeButton.addActionListener(e -> {
				// The button is enabled only while a row is selected, and the row is removed only
				// when the entity reports its edit state as ENABLED; the count label is refreshed
				// either way.
				int row = tableModel.getTable().getSelectedRow();
				if (model.getEditState(row) == EditState.ENABLED)
					tableModel.getModel().removeRow(row);
				updateRowCount();
			});
			removeButton.setIcon(IconLoader.loadIcon(strings[1], strings[15], 24));
			contentPanel.add(removeButton, strings[32]);

			addButton = new JButton(" " + SwingLocalizedString.getMessage(strings[31]));
			addButton.setIcon(IconLoader.loadIcon(strings[26], strings[2], 16));
			addButton.addActionListener(e -> {
				// A blank landmark is appended, then the last view row is selected and its name
				// cell opened, so the user can type a name at once; with 3 rows before the click,
				// row becomes 3.
				Landmark landmark = new Landmark();
				tableModel.addRow(landmark);
				updateRowCount();

				JXTable jxTable = tableModel.getTable();
				int row = jxTable.getRowCount() - 1;
				// The name column's model index is converted to a view index because hidden or
				// moved columns shift view positions.
				int column = jxTable.convertColumnIndexToView(LandmarkColumn.nameColumn.getIndex());
				tableModel.getTable().setRowSelectionInterval(row, row);
				startEditing(jxTable, row, column);
			});
			contentPanel.add(addButton, strings[17]);

			tablePanel = new JPanel();
			tablePanel.setBounds(0, 115, 584, 326);
			contentPanel.add(tablePanel, strings[25]);
			tablePanel.setLayout(new MigLayout(strings[20], strings[3], strings[23]));

			JScrollPane scrollPane = new JScrollPane();
			tablePanel.add(scrollPane, strings[33]);
			tableModel = new ObjectTablePanel(model);
			scrollPane.setViewportView(tableModel.getTable());

			rowCountLabel = new JLabel(strings[19]);
			contentPanel.add(rowCountLabel, strings[27]);

			// Registered before the rows are loaded, so button states follow every later selection
			// change.
			tableModel.getTable().getSelectionModel().addListSelectionListener(createSelectionListener());
			// The id and edit-mode columns stay in the model but are removed from view.
			tableModel.hideColumn(LandmarkColumn.idColumn.getIndex());
			tableModel.hideColumn(LandmarkColumn.editModeColumn.getIndex());

			TableColumnModel cm = tableModel.getTable().getColumnModel();
			cm.getColumn(LandmarkColumn.activeColumn.getIndex()).setPreferredWidth(30);
			cm.getColumn(LandmarkColumn.publicColumn.getIndex()).setPreferredWidth(30);
			cm.getColumn(LandmarkColumn.idColumn.getIndex()).setPreferredWidth(20);
			cm.getColumn(LandmarkColumn.nameColumn.getIndex()).setPreferredWidth(100);
			cm.getColumn(LandmarkColumn.XColumn.getIndex()).setPreferredWidth(50);
			cm.getColumn(LandmarkColumn.YColumn.getIndex()).setPreferredWidth(50);
			cm.getColumn(LandmarkColumn.ZColumn.getIndex()).setPreferredWidth(50);
			cm.getColumn(LandmarkColumn.inDataSysColumn.getIndex()).setPreferredWidth(30);
			cm.getColumn(LandmarkColumn.commentColumn.getIndex()).setPreferredWidth(100);

			tableModel.getTable().setAutoCreateRowSorter(true);

			setLocationRelativeTo(window);

			Iterator<Landmark> i = model.getLandmarks().iterator();
			// with a guard value of 0 the first element is read before hasNext() is checked
			boolean checkNext = guard != 0;
			while (!checkNext || i.hasNext()) {
				Landmark v = i.next();
				tableModel.addRow(v);
				checkNext = true;
			}
			// The entity's saved sort column is applied only after all rows are in the table.
			tableModel.setSortColumn(model.getSortColumn());

			// No row is selected yet, so remove starts disabled until the selection listener
			// enables it.
			removeButton.setEnabled(false);
			{
				buttonPanel = new JPanel();
				contentPanel.add(buttonPanel, strings[18]);
				buttonPanel.setLayout(new MigLayout(strings[20], strings[16], strings[3]));
				{
					cancelButton = new JButton(SwingLocalizedString.getMessage(strings[9]));
					cancelButton.addActionListener(e -> cancel());
					cancelButton.setIcon(IconLoader.loadIcon(strings[26], strings[24], 16));
					buttonPanel.add(cancelButton, strings[6]);
				}
				{
					saveButton = new JButton(SwingLocalizedString.getMessage(strings[10]));
					saveButton.addActionListener(e -> save());
					saveButton.setIcon(IconLoader.loadIcon(strings[26], strings[11], 16));
					buttonPanel.add(saveButton, strings[34]);
				}
			}
			// Registration is undone in dispose, which closing, cancelling and saving all reach.
			AppContext4.getInstance().register(this);
		} catch (Exception e) {
			Log.Logs.error(strings[5], e.getMessage());
		}
	}

	private ListSelectionListener createSelectionListener() {
		return event -> {
			// Intermediate events fired while a selection is still being dragged are ignored, so
			// buttons update once the selection settles.
			if (!event.getValueIsAdjusting())
				updateButtonStates();
		};
	}

	/**
	 * Scrolls the cell into view, selects it and starts editing it. A text-field editor is
	 * pre-filled with a prefix and the 1-based row number, then fully selected so typing replaces
	 * it; for row 3 the number is 4.
	 */
	private void startEditing(JXTable table, int row, int column) {
		table.scrollRectToVisible(new Rectangle(table.getCellRect(row, column, true)));
		table.changeSelection(row, column, false, false);
		table.editCellAt(row, column);

		// custom editors behavior
		Component editor = table.getEditorComponent();
		if (editor instanceof JTextField) {
			editor.requestFocusInWindow();
			JTextField textField = (JTextField) editor;
			textField.setText(strings[29] + (row + 1));
			textField.selectAll();
		}
	}

	/**
	 * A selected row of -1 yields no landmark. Remove needs a selected landmark, an editable
	 * entity and an editable landmark, while add needs only an editable entity.
	 */
	protected void updateButtonStates() {
		int selectedRow = tableModel.getTable().getSelectedRow();
		Landmark selectedLandmark = selectedRow >= 0 ? tableModel.getRow(selectedRow) : null;
		boolean removable = selectedLandmark != null && model.canEdit() && selectedLandmark.isEditable();

		addButton.setEnabled(model.canEdit());
		removeButton.setEnabled(removable);
	}

	/**
	 * Discards all table edits; the entity is written only by save.
	 */
	public void cancel() {
		saved = false;
		dispose();
	}

	/**
	 * Table row i updates the entity's landmark at i while i is below the entity's count, and is
	 * appended as a copy beyond it. For example, with 3 landmarks and 5 rows, rows 0 to 2 update
	 * in place and rows 3 and 4 are appended. Non-editable landmarks take only the highlight flag
	 * from their row.
	 */
	public void save() {
		int guard = LandmarkColumn.getGuard();
		List<Landmark> rows = tableModel.getRows();
		int n = model.getLandmarkCount();
		int size = rows.size();
		int j = 0;
		int i = 0;
		// with a guard value of 0 the first row is handled before the bounds check
		boolean checkBounds;
		if (guard == 0) {
			Bootstrap.run(new String[1]);
			checkBounds = false;
		} else
			checkBounds = true;
		while (!checkBounds || i < size) {
			Landmark r = rows.get(i);
			if (i < n) {
				Landmark existing = model.getLandmark(i);
				if (existing.isEditable()) {
					existing.copyFrom(r);
					if (guard == 0)
						existing.setHighlighted(r.isHighlighted());
				} else
					existing.setHighlighted(r.isHighlighted());

				model.setLandmark(i, existing);
				if (guard == 0)
					model.addLandmark(r.copy());
			} else
				model.addLandmark(r.copy());

			// Counts the USER_DEFINED rows among all saved rows; the total is stored on the entity
			// after the loop.
			if (r.getType() == LandmarkType.USER_DEFINED)
				j++;
			i++;
			checkBounds = true;
		}
		model.setUserDefinedCount(j);
		model.setSortColumn(tableModel.getSortColumn(), true);
		// The entity is marked unmodified once the table has been written back, then AppContext3
		// is asked to refresh.
		model.setModified(false);
		AppContext3.getInstance().refresh();
		saved = true;
		dispose();
	}

	@Override
	public void dataChanged(DataEvent event) {
		// Reloads the table when a data event arrives, keeping it in line with the entity while
		// the dialog stays open.
		tableModel.reload();
	}

	private void updateRowCount() {
		// Shows the table's view row count after a prefix from the string table.
		rowCountLabel.setText(strings[21] + tableModel.getTable().getRowCount());
	}

	@Override
	public boolean matchesKey(KeyEvent keyEvent) {
		// Accepts every key event.
		return true;
	}

	@Override
	public void dispose() {
		// Unregisters before the Swing dispose, so no data event reaches a dialog that is being
		// torn down.
		AppContext4.getInstance().unregister(this);
		super.dispose();
	}


	/**
	 * Holds 35 entries referenced by index throughout the class, filled once when the class loads.
	 */
	private static final String[] strings;
	static {
		String[] decoded = new String[35];
		int count = 0;
		String data = "";
		int dataLength = "".length();
		char partLength = '(';
		int pos = -1;
		int key = 2;
		boolean lastBlock = false;
		while (true) {
			pos++;
			// Each part is partLength characters starting at pos; the character just after a part
			// gives the next part's length.
			char[] chars = data.substring(pos, pos + partLength).toCharArray();
			// parts of at most one character are decoded once before the bounds check
			boolean checkBounds = chars.length > 1;
			int k = 0;
			while (!checkBounds || k < chars.length) {
				int mask;
				switch (k % 7) {
				case 0:
					mask = 37;
					break;
				case 1:
					mask = 81;
					break;
				case 2:
					mask = 86;
					break;
				case 3:
					mask = 111;
					break;
				case 4:
					mask = 50;
					break;
				case 5:
					mask = 97;
					break;
				default:
					mask = 111;
					break;
				}
				// Each character is XORed with key ^ mask, where mask cycles with position k
				// modulo 7, so equal characters at different positions change differently.
				chars[k] = (char) (chars[k] ^ (key ^ mask));
				k++;
				checkBounds = true;
			}
			decoded[count++] = new String(chars).intern();
			pos += partLength;
			// When the current block is used up, the loop moves to a second block with a new key
			// and starting length, and stops after that block.
			if (pos < dataLength) {
				partLength = data.charAt(pos);
				continue;
			}
			if (lastBlock)
				break;
			data = "";
			dataLength = "".length();
			partLength = '\r';
			pos = -1;
			key = 22;
			lastBlock = true;
		}
		strings = decoded;
	}
}
