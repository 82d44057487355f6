/*
 * Wraps a MessageTableModel built from one Item5 source together with the JXTable that displays
 * it. It offers row access and column hiding that check for a missing model. The constructor
 * creates the model first because the table is built on it, then installs the Measure cell editor.
 * getRow returns null without a model and otherwise whatever the model's getRowAt gives.
 */
package unnamed;

import annotations.NonNull;

import java.util.List;

import javax.swing.table.TableColumnModel;

import org.jdesktop.swingx.JXTable;

/**
 * Utrzymuje model oraz tabelę wierszy powiązanych z obiektem źródłowym.
 */
public class MessageTableHolder {

	private MessageTableModel model;
	private final JXTable table;

	private final Item5 source;

	public MessageTableModel getModel() {
		return model;
	}

	public JXTable getTable() {
		return table;
	}

	public MessageTableHolder(@NonNull Item5 source) {
		super();
		this.source = source;
		model = new MessageTableModel(this.source);
		table = new JXTable(model);
		table.setDefaultEditor(Measure.class, new QuantityCellEditor());
	}

	public MessageTableModel getActiveModel() {
		return getModel();
	}

	public List<Placemark> getRows() {
		return getModel().getRows();
	}

	/**
	 * Ukrywa wskazaną kolumnę, ustawiając jej szerokość na zero.
	 * @param modelColumn indeks kolumny
	 */
	public void hideColumn(int modelColumn) {
		// A missing model turns the call into a no-op before the column model is touched.
		if (getModel() == null) {
			return;
		}

		TableColumnModel colModel = getTable().getColumnModel();
		// All three widths are pinned to zero so the column stays collapsed. With only the
		// preferred width at zero, the minimum width would still reserve space.
		colModel.getColumn(modelColumn).setPreferredWidth(0);
		colModel.getColumn(modelColumn).setMinWidth(0);
		colModel.getColumn(modelColumn).setMaxWidth(0);
	}

	public void clearModel() {
		MessageTableModel m = getModel();
		if (m != null) {
			m.clear();
		}
	}

	public void addRow(Placemark mark) {
		MessageTableModel m = getModel();
		if (m != null) {
			m.addRow(mark);
		}
	}

	public void setSelectedRow(int rowNum) {
		model.selectedRow = rowNum;
	}

	public int getSelectedRow() {
		return model.selectedRow;
	}

	public Placemark getRow(int rowNum) {
		MessageTableModel m = getModel();
		if (m != null) {
			return m.getRowAt(rowNum);
		} else {
			return null;
		}
	}

}
