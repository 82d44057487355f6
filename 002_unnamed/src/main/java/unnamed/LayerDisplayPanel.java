package unnamed;

import java.awt.FlowLayout;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * The display options of the layer shown in the scene viewer dialog: where the view is placed
 * (the layer's mode: origin, centre of the bounds, side of the bounds), whether the layer is drawn
 * filled and whether it is shown. A change is passed on to the dialog, which draws the layer again.
 */
public class LayerDisplayPanel extends JPanel {
	private static final long serialVersionUID = 1L;

	/** The view positions in the order of the layer's modes 1, 2 and 3. */
	private static final String[] POSITIONS = { "Origin", "Centre", "Side" };

	private final SceneViewerDialog dialog;
	private final JComboBox<String> positionBox = new JComboBox<>(POSITIONS);
	private final JCheckBox filledBox = new JCheckBox("Filled");
	private final JCheckBox shownBox = new JCheckBox("Visible", true);
	/**
	 * Set while setDocument fills the boxes, so their listeners don't make the dialog redraw for
	 * values it set itself.
	 */
	private boolean updating = false;

	public LayerDisplayPanel(SceneViewerDialog dialog) {
		super(new FlowLayout(FlowLayout.LEFT));
		this.dialog = dialog;
		add(new JLabel("View from"));
		add(positionBox);
		add(filledBox);
		add(shownBox);
		positionBox.addActionListener(e -> changed());
		filledBox.addActionListener(e -> changed());
		shownBox.addActionListener(e -> changed());
		// Starts with no layer, so every option is disabled.
		setDocument(null);
	}

	/** Shows the options of the layer (none: the options are disabled). */
	public void setDocument(Layer3 layer) {
		updating = true;
		try {
			boolean present = layer != null;
			positionBox.setEnabled(present);
			filledBox.setEnabled(present);
			shownBox.setEnabled(present);
			if (present) {
				long mode = layer.getMode();
				// A mode outside 1..3 shows "Origin"; mode 2 selects index 1, "Centre".
				positionBox.setSelectedIndex(mode >= 1 && mode <= POSITIONS.length ? (int) mode - 1 : 0);
				filledBox.setSelected(layer.isFilled());
				shownBox.setSelected(layer.isVisible());
			}
		} finally {
			updating = false;
		}
	}

	/** The layer mode chosen: 1 origin, 2 centre of the bounds, 3 side of the bounds. */
	public long getMode() {
		// Index 0 gives mode 1, keeping the mapping the reverse of setDocument.
		return positionBox.getSelectedIndex() + 1;
	}

	public boolean isFilled() {
		return filledBox.isSelected();
	}

	public boolean isShown() {
		return shownBox.isSelected();
	}

	private void changed() {
		if (!updating && dialog != null) {
			dialog.refreshView();
		}
	}
}
