package unnamed;

import java.util.List;

import javafx.util.Pair;

import javax.swing.table.TableColumnModel;

import org.jdesktop.swingx.JXTable;

/**
 * Utrzymuje model oraz tabelę. Umożliwia szybki dostęp do danych modelu oraz
 * manipulację stanem tabeli.
 */
public class ResultTableHolder {

	private ItemTableModel model = new ItemTableModel();

	private final JXTable table = new JXTable(model);

	/**
	 * @return model tabeli
	 */
	public ItemTableModel getModel() {
		return model;
	}

	/**
	 * @return tabela
	 */
	public JXTable getTable() {
		return table;
	}

	/**
	 * Tworzy tabelę i ustawia edytor dla komórek typu {@link Measure}.
	 */
	public ResultTableHolder() {
		super();
		table.setDefaultEditor(Measure.class, new QuantityCellEditor());
	}

	/**
	 * @return aktualnie aktywny model tabeli
	 */
	public ItemTableModel getActiveModel() {
		return getModel();
	}

	/**
	 * @return lista wierszy modelu tabeli
	 */
	public List<Pair<Item5, Placemark>> getPairs() {
		return getModel().getRows();
	}

	/**
	 * Ukrywa wskazaną kolumnę, ustawiając jej szerokość na zero.
	 * @param modelColumn indeks kolumny
	 */
	public void hideColumn(int modelColumn) {
		if (getModel() == null) {
			return;
		}

		TableColumnModel colModel = getTable().getColumnModel();
		colModel.getColumn(modelColumn).setPreferredWidth(0);
		colModel.getColumn(modelColumn).setMinWidth(0);
		colModel.getColumn(modelColumn).setMaxWidth(0);
	}

	/**
	 * Odświeża model tabeli.
	 */
	public void clearModel() {
		ItemTableModel m = getModel();
		if (m != null) {
			m.refresh();
		}
	}

	/**
	 * Dodaje wiersz do tabeli.
	 * @param pair dodawany wiersz
	 */
	public void addPair(Pair<Item5, Placemark> pair) {
		ItemTableModel m = getModel();
		if(m != null) {
			m.addRow(pair);
		}
	}

	/**
	 * Ustawia wiersz wybrany w modelu.
	 * @param rowNum indeks wiersza
	 */
	public void setSelectedRow(int rowNum) {
		model.selectedRow = rowNum;
	}

	/**
	 * Zwraca parę dla danego wiersza modelu.
	 * @param rowNum indeks wiersza modelu
	 * @return para danych wiersza lub <code>null</code>
	 */
	public Pair<Item5, Placemark> getPair(int rowNum) {
		ItemTableModel m = getModel();
		if (m != null) {
			return m.getPairAt(rowNum);
		} else {
			return null;
		}
	}

	/**
	 * Zwraca parę dla wybranego wiersza.
	 * @return para danych
	 */
	public Pair<Item5, Placemark> getCurrentPair() {
		return getModel().getSelectedPair();
	}

}
