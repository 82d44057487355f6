package unnamed;

import java.awt.FlowLayout;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * The display options of the design shown in the scene dialog: where the design is placed (the
 * node's placement mode: origin, centre of the bounds, side of the bounds), whether it is locked
 * and whether its objects can be selected. A change is passed on to the dialog, which draws the
 * design again.
 */
public class DesignDisplayPanel extends JPanel {
	private static final long serialVersionUID = 1L;

	/** The placements in the order of the node's modes 1, 2 and 3. */
	private static final String[] PLACEMENTS = { "Origin", "Centre", "Side" };

	private final SceneDialog dialog;
	private final JComboBox<String> placementBox = new JComboBox<>(PLACEMENTS);
	private final JCheckBox lockedBox = new JCheckBox("Locked");
	private final JCheckBox selectableBox = new JCheckBox("Selectable");
	/**
	 * True while setScene fills the widgets, so the listeners' changed() does not redraw the
	 * dialog for values loaded from the node.
	 */
	private boolean updating = false;

	public DesignDisplayPanel(SceneDialog dialog) {
		super(new FlowLayout(FlowLayout.LEFT));
		this.dialog = dialog;
		add(new JLabel("Place at"));
		add(placementBox);
		add(lockedBox);
		add(selectableBox);
		placementBox.addActionListener(e -> changed());
		lockedBox.addActionListener(e -> changed());
		selectableBox.addActionListener(e -> changed());
		// The panel starts with no node, so all options are disabled.
		setScene(null);
	}

	/** Shows the options of the design node (none: the options are disabled). */
	public void setScene(DesignNode node) {
		updating = true;
		try {
			boolean present = node != null;
			placementBox.setEnabled(present);
			lockedBox.setEnabled(present);
			selectableBox.setEnabled(present);
			if (present) {
				long mode = node.getScale();
				// Mode 1..3 maps to index 0..2, so mode 2 shows "Centre". Any other mode shows as
				// "Origin".
				placementBox.setSelectedIndex(mode >= 1 && mode <= PLACEMENTS.length ? (int) mode - 1 : 0);
				lockedBox.setSelected(node.isLocked());
				selectableBox.setSelected(node.isEnabled());
			}
		} finally {
			updating = false;
		}
	}

	/** The placement mode chosen: 1 origin, 2 centre of the bounds, 3 side of the bounds. */
	public long getScale() {
		// This is the inverse of setScene's mapping: index 0..2 gives mode 1..3.
		return placementBox.getSelectedIndex() + 1;
	}

	public boolean isLocked() {
		return lockedBox.isSelected();
	}

	public boolean isSelectable() {
		return selectableBox.isSelected();
	}

	private void changed() {
		if (!updating && dialog != null) {
			dialog.refresh();
		}
	}
}
