/*
 * Edits one item through four labeled fields in a main panel, with a check box placed above it.
 * Name, label and description are written back to the item when Enter is pressed in one of them;
 * position is read-only. apply swaps the item and reloads. Every model and sequence callback
 * reloads from the item, ignoring its argument.
 */
package unnamed;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

/**
 * The properties of the item edited in a camera editor: its name, label, description and position, in a main
 * panel that a check box shows or hides. It shows another item when applied one, and reloads the shown values
 * on every model or sequence event.
 */
public class ItemPropertiesPanel extends JPanel implements ModelListener4, SequenceListener {

	/**
	 * The editor this panel belongs to; the constructor only stores it.
	 */
	final CameraEditorPanel owner;
	/**
	 * Built with this panel; reload switches its enabled state by whether an item is shown.
	 */
	final JPanel mainPanel = new ChildEnablingPanel(this);
	private final JCheckBox showCheck = new JCheckBox();
	private final JTextField nameField = new JTextField(20);
	private final JTextField labelField = new JTextField(20);
	private final JTextField descriptionField = new JTextField(20);
	private final JTextField positionField = new JTextField(20);
	/**
	 * Null means nothing is shown: the fields are empty and mainPanel is disabled.
	 */
	private Item item;

	public ItemPropertiesPanel(CameraEditorPanel owner, Item item) {
		this.owner = owner;
		// One growing column and two rows; the second row grows, so the main panel takes the spare
		// height.
		setLayout(new MigLayout("", "[grow]", "[][grow]"));
		// The label column keeps its preferred width and the field column grows; each "wrap"
		// starts the next row.
		mainPanel.setLayout(new MigLayout("", "[][grow]", ""));
		mainPanel.add(new JLabel("Name"));
		mainPanel.add(nameField, "growx, wrap");
		mainPanel.add(new JLabel("Label"));
		mainPanel.add(labelField, "growx, wrap");
		mainPanel.add(new JLabel("Description"));
		mainPanel.add(descriptionField, "growx, wrap");
		mainPanel.add(new JLabel("Position"));
		mainPanel.add(positionField, "growx, wrap");
		// Display only; store never writes the position back.
		positionField.setEditable(false);
		// A JTextField fires its action on Enter, so typing alone changes nothing in the item
		// until Enter is pressed.
		nameField.addActionListener(e -> store());
		labelField.addActionListener(e -> store());
		descriptionField.addActionListener(e -> store());
		showCheck.setSelected(true);
		showCheck.addActionListener(new SettingsActionListener(this));
		add(showCheck, "wrap");
		add(mainPanel, "grow");
		// Called last because reload writes into fields that must already exist.
		apply(item);
	}

	/** Shows the given item. */
	public void apply(Item item) {
		this.item = item;
		reload();
	}

	public Item getItem() {
		return item;
	}

	/** Writes the edited texts into the shown item. */
	void store() {
		if (item == null) {
			return;
		}
		// All three texts are written together, so Enter in one field also commits edits waiting
		// in the other two.
		item.setName(nameField.getText());
		item.setLabel(labelField.getText());
		item.setDescription(descriptionField.getText());
	}

	/** Loads the shown item's values into the fields. */
	void reload() {
		boolean present = item != null;
		// setText fires no action event, so reloading does not call store back.
		nameField.setText(present ? item.getName() : "");
		labelField.setText(present ? item.getLabel() : "");
		descriptionField.setText(present ? item.getDescription() : "");
		// A missing item or a null position both show an empty field; otherwise the position's
		// toString text is shown.
		positionField.setText(present && item.getPosition() != null ? String.valueOf(item.getPosition()) : "");
		mainPanel.setEnabled(present);
	}

	/**
	 * Each model callback re-reads the item and overwrites the fields, losing any text typed but
	 * not yet committed with Enter.
	 */
	@Override public void onAdded(EventPayload2 payload) { reload(); }
	@Override public void onRemoved(EventPayload2 payload) { reload(); }
	@Override public void onCleared(EventPayload2 payload) { reload(); }
	@Override public void onChanged(EventPayload2 payload) { reload(); }
	@Override public void onRefresh(EventPayload2 payload) { reload(); }
	@Override public void onUpdated(EventPayload2 payload) { reload(); }

	/**
	 * Each tree event does the same full reload, whatever the event holds.
	 */
	@Override public void onEvent1(TreeEvent hm) { reload(); }
	@Override public void onEvent2(TreeEvent hm) { reload(); }
	@Override public void onEvent3(TreeEvent hm) { reload(); }
	@Override public void onEvent4(TreeEvent hm) { reload(); }
	@Override public void onEvent5(TreeEvent hm) { reload(); }
	@Override public void onEvent6(TreeEvent hm) { reload(); }
	@Override public void onEvent7(TreeEvent hm) { reload(); }
	@Override public void onEvent8(TreeEvent hm) { reload(); }
	@Override public void onEvent9(TreeEvent hm) { reload(); }
	@Override public void onEvent10(TreeEvent hm) { reload(); }
	@Override public void onEvent11(TreeEvent hm) { reload(); }
	@Override public void onEvent12(TreeEvent hm) { reload(); }
	@Override public void onEvent13(TreeEvent hm) { reload(); }
	@Override public void onEvent14(TreeEvent hm) { reload(); }
	@Override public void onEvent15(TreeEvent hm) { reload(); }
	@Override public void onEvent16(TreeEvent hm) { reload(); }
	@Override public void onEvent17(TreeEvent hm) { reload(); }
	@Override public void onEvent18(TreeEvent hm) { reload(); }
	@Override public void onEvent19(TreeEvent hm) { reload(); }
	@Override public void onEvent20(TreeEvent hm) { reload(); }
	@Override public void onEvent21(TreeEvent hm) { reload(); }
	@Override public void onEvent22(TreeEvent hm) { reload(); }
	@Override public void onEvent23(TreeEvent hm) { reload(); }
}
