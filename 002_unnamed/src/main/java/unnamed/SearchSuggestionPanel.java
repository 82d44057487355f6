/*
 * Shows an AlertButton's ActionResult entries in a popup list, with an editable combo box of item
 * names that acts as a filter. Picking or typing a combo value stores it in state.currentText and
 * calls state.refresh. rebuildItems refills the list with the matching entries, or with all
 * entries when the filter is empty, and reloads the combo with every name seen. The clear button
 * empties the shared state.items map along with the local suggestions and panels.
 */
package unnamed;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.Box;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.plaf.basic.BasicComboBoxEditor;

public class SearchSuggestionPanel {

	JPopupMenu popupMenu;
	/**
	 * Being a TreeSet, it drops duplicates and sorts names, so the combo lists them alphabetically
	 * with the empty entry first.
	 */
	private final Set<String> suggestions;
	private JPanel listPanel;
	private JComboBox<String> comboBox;
	FlagHelper panelFactory;
	final AlertButton state;
	private static final String[] labels;

	// Dekoduje zaszyfrowane napisy zapisane kolejno w jednym ciągu.
	static {
		String[] decoded = new String[2];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		int chunkLength = 3;
		int pos = -1;
		while (true) {
			pos++;
			char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
			int i = 0;
			do {
				int key;
				switch (i % 7) {
				case 0:
					key = 50;
					break;
				case 1:
					key = 34;
					break;
				case 2:
					key = 28;
					break;
				case 3:
					key = 24;
					break;
				case 4:
					key = 20;
					break;
				case 5:
					key = 46;
					break;
				default:
					key = 34;
					break;
				}
				chars[i] = (char) (chars[i] ^ (63 ^ key));
			} while (++i < chars.length);
			decoded[count++] = new String(chars).intern();
			pos += chunkLength;
			if (pos >= packedLength) {
				break;
			}
			chunkLength = packed.charAt(pos);
		}
		labels = decoded;
	}

	SearchSuggestionPanel(AlertButton state) {
		super();
		this.state = state;
		suggestions = new TreeSet<>();
		panelFactory = new FlagHelper();
		// Screen size and AlertButton.popupSize are set before rebuildItems runs, because it sizes
		// and places the popup from popupSize.
		state.screenSize.setSize(Toolkit.getDefaultToolkit().getScreenSize());
		AlertButton.popupSize = state.computeButtonSize();
		comboBox = panelFactory.comboBox();
		listPanel = panelFactory.listPanel();
		panelFactory.actionButton().addActionListener((e) -> {
			state.items.clear();
			suggestions.clear();
			comboBox.removeAll();
			listPanel.removeAll();
			state.refresh();
		});
		// The empty entry is offered every time the combo is filled, so the user can choose no
		// filter.
		suggestions.add("");
		suggestions.add(labels[0]);
		String[] items = new String[suggestions.size()];
		suggestions.toArray(items);
		comboBox.removeAllItems();
		for (String item : items) {
			comboBox.addItem(item);
		}
		comboBox.setEditable(true);
		comboBox.setEditor(new BasicComboBoxEditor());
		// Each combo action copies the selected or typed text into the shared state and asks that
		// state to refresh.
		comboBox.addActionListener((e) -> {
			state.currentText = comboBox.getSelectedItem().toString();
			state.refresh();
		});
		rebuildItems(state.currentText);
	}

	void rebuildItems(String selection) {
		listPanel.removeAll();
		suggestions.clear();
		// These offsets put the popup's right edge on the button's right edge and its bottom on
		// the button's top. For example, a 40-wide button with a 300x200 popup gives (-260, -200).
		int menuX = state.button.getWidth() - (int) AlertButton.popupSize.getWidth();
		int menuY = -(int) AlertButton.popupSize.getHeight();
		if (popupMenu == null) {
			popupMenu = new JPopupMenu();
		}
		JPanel top = panelFactory.popupContent(AlertButton.popupSize);
		popupMenu.add(top);
		popupMenu.setPopupSize(AlertButton.popupSize);
		popupMenu.show(state.button, menuX, menuY);
		int width = panelFactory.scrollPane().getViewport().getWidth();
		Component glue = Box.createVerticalGlue();
		for (Map.Entry<Integer, ActionResult> e : state.items.entrySet()) {
			ActionResult res = e.getValue();
			// Names are collected from every entry before filtering, so the combo keeps offering
			// names of entries the current filter hides.
			collectNames(res);
			// The match uses state.currentText rather than the selection argument. The argument
			// only decides whether filtering applies at all.
			if (!"".equals(selection) && !matchesSelection(res)) {
				continue;
			}
			if (listPanel.getComponentCount() > 0) {
				listPanel.add(Box.createVerticalStrut(2));
			}
			Component comp = e.getValue().applyState(ButtonState.LIST);
			// Each entry's width is capped at the viewport width read above, so entries do not
			// grow wider than the visible area.
			comp.setMaximumSize(new Dimension(width, (int) comp.getPreferredSize().getHeight()));
			listPanel.add(comp);
			panelFactory.validate();
			listPanel.add(glue);
			comp.repaint();
		}
		suggestions.add("");
		suggestions.add(labels[1]);
		String[] arr = new String[suggestions.size()];
		suggestions.toArray(arr);
		comboBox.setModel(new DefaultComboBoxModel<>(arr));
		comboBox.setEditable(true);
		panelFactory.revalidate();
		panelFactory.repaint();
		comboBox.setSelectedItem(state.currentText);
		panelFactory.revalidate();
		panelFactory.repaint();
	}

	private void collectNames(ActionResult res) {
		for (String nm : res.getItems()) {
			suggestions.add(nm);
		}
	}

	private boolean matchesSelection(ActionResult cand1) {
		for (String nm : cand1.getItems()) {
			// Only an exact, case-sensitive match of a whole item name counts. Partial text does
			// not match.
			if (nm.equals(this.state.currentText)) {
				return true;
			}
		}
		return false;
	}

}
