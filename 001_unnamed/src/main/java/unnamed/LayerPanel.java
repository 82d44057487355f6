/*
 * A Swing window that edits one column view of a project. It lists the project's child components
 * in a combo box. Each Add appends an account holding the position and angle change since the
 * previously recorded component, plus an amount converted from a chosen length unit and a note.
 * Selecting a component and adding an account both update the shared baseline in lastPosition and
 * lastAngles. OK stores the name, prepares the view, registers it with the project and then
 * re-applies each component's saved config; Cancel only re-applies the configs. Titles, labels and
 * layout constraints come from a static string table built when the class loads.
 */
package unnamed;

import geometry.Matrix4dExt;
import geometry.Normal;
import geometry.Transform;
import geometry.Vector3Ext;

import java.awt.Color;
import java.awt.EventQueue;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.HashMap;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.WindowConstants;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.table.DefaultTableModel;

import net.miginfocom.swing.MigLayout;

public class LayerPanel extends JFrame implements KeyFilter, MouseListener {

	private javax.swing.JPanel contentPanel;
	private javax.swing.JTextField amountField;
	JTable table;
	Project project;
	private DefaultTableModel tableModel;
	Bond bond;
	private List<Component2> components;
	/**
	 * Baseline position for the next account, updated by selection and by each successful Add; new
	 * accounts store the offset from it.
	 */
	private Normal lastPosition;
	/**
	 * Baseline angles in radians, indexed 0 to 2, read together with lastPosition when an angle
	 * change is computed.
	 */
	private double[] lastAngles;
	/**
	 * Keyed by component name, so if two components share a name the later one in the list
	 * replaces the earlier one.
	 */
	HashMap<String, Component2> componentMap;
	/**
	 * Config of each component as captured at construction; applyTransforms re-applies these when
	 * the window closes.
	 */
	private HashMap<String, ConfigMap> configMap;
	HashMap<String, ColumnView> columnViews;
	private javax.swing.JTextField noteField;
	ColumnView columnView;

	public Project getProject() {
		return this.project;
	}

	public void setProject(final Project project) {
		this.project = project;
	}

	public HashMap<String, Component2> getComponentMap() {
		return this.componentMap;
	}

	public HashMap<String, ColumnView> getColumnViews() {
		return this.columnViews;
	}

	public List<ColumnView> getColumns() {
		return this.project.listColumnViews();
	}

	public List<ColumnView> getAllColumns() {
		return this.project.listColumnViews();
	}

	/**
	 * Create the frame.
	 */

	public LayerPanel(final Project project, final ColumnView columnView) {
		this.project = null;
		this.lastPosition = new Normal();
		this.lastAngles = new double[3];
		this.componentMap = new HashMap<>();
		this.configMap = new HashMap<>();
		this.columnViews = new HashMap<>();
		this.columnView = null;

		setTitle(LayerPanel.strings[30]);
		this.project = project;
		this.columnView = columnView;
		// When no view is passed, a new one is created from the project, so the project must be
		// non-null at this point.
		if (this.columnView == null) {
			this.columnView = this.project.createView();
		}

		setAlwaysOnTop(true);
		setBounds(100, 100, 450, 300);
		this.contentPanel = new javax.swing.JPanel();
		this.contentPanel.setBorder(new javax.swing.border.EmptyBorder(5, 5, 5, 5));
		setContentPane(this.contentPanel);
		this.contentPanel.setLayout(new MigLayout("", strings[39], strings[9]));

		addWindowFocusListener(new WindowFocusUpdateListener(this, project));

		javax.swing.JPanel fieldPanel = new javax.swing.JPanel();
		this.contentPanel.add(fieldPanel, strings[53]);
		fieldPanel.setLayout(new MigLayout("", strings[45], strings[52]));

		this.components = null;
		if (this.project != null) {
			this.components = this.project.getChildNodes();
		}
		fieldPanel.add(new javax.swing.JLabel(strings[36]), strings[54]);
		javax.swing.JTextField nameField = new javax.swing.JTextField();
		nameField.setText(this.columnView.getName());
		nameField.setColumns(10);
		fieldPanel.add(nameField, strings[31]);

		// Stays null when there are no components; the combo box then gets an empty array instead.
		String[] componentNames = null;
		if (this.components != null) {
			int i = 0;
			componentNames = new String[this.components.size()];
			for (final Component2 c : this.components) {
				componentNames[i++] = c.getName();
				this.componentMap.put(c.getName(), c);
				this.configMap.put(c.getName(), c.getConfig());
			}
		}
		fieldPanel.add(new javax.swing.JLabel(strings[13]), strings[15]);
		final javax.swing.JComboBox<String> changeBox = new javax.swing.JComboBox<>(componentNames != null && componentNames.length > 0 ? componentNames
				: new String[] {});
		// Selecting a component moves the baseline to it. A FileNode reports its world position
		// and its root's angles through computeAngles; other components use the translation column
		// and rotation of their own transform.
		changeBox.addActionListener(e -> {
			final String name = (String) changeBox.getSelectedItem();
			final Component2 component = LayerPanel.this.componentMap.get(name);
			if (component instanceof FileNode) {
				LayerPanel.this.lastAngles = computeAngles(component, LayerPanel.this.lastPosition);
			} else {
				final Transform transform = component.getTransform();

				LayerPanel.this.lastPosition.set(transform.m03, transform.m13, transform.m23);
				LayerPanel.this.lastAngles = ArrayUtil.toAngles(new Matrix4dExt(transform));
			}
		});
		fieldPanel.add(changeBox, strings[22]);

		final javax.swing.JButton inspectButton = new javax.swing.JButton(strings[18]);
		inspectButton.addActionListener(e -> {
			final String name = (String) changeBox.getSelectedItem();
			MainFrame.dispatchTarget(LayerPanel.this.componentMap.get(name));
		});
		fieldPanel.add(inspectButton, strings[40]);

		final javax.swing.JButton detailsButton = new javax.swing.JButton(strings[57]);
		detailsButton.addActionListener(e -> showDetails(changeBox));

		fieldPanel.add(detailsButton, strings[55]);

		fieldPanel.add(new javax.swing.JLabel(strings[19]), strings[48]);
		final String[] xyzComboBox = { "", "", "" };
		final javax.swing.JComboBox<String> xyzBox = new javax.swing.JComboBox<>(xyzComboBox);
		fieldPanel.add(xyzBox, strings[32]);

		fieldPanel.add(new javax.swing.JLabel(strings[33]), strings[38]);
		this.amountField = new javax.swing.JTextField();
		fieldPanel.add(this.amountField, strings[4]);
		this.amountField.setColumns(10);
		this.amountField.setText("");

		final javax.swing.JComboBox<LengthUnit> amountUnitBox = new javax.swing.JComboBox<>(LengthUnit.values());
		fieldPanel.add(amountUnitBox, strings[25]);

		fieldPanel.add(new javax.swing.JLabel(strings[6]), strings[46]);
		this.noteField = new javax.swing.JTextField();
		fieldPanel.add(this.noteField, strings[17]);
		this.noteField.setColumns(10);

		final javax.swing.JButton addButton = new javax.swing.JButton(strings[2]);
		// Builds one account relative to the current baseline, shows it as a table row, then makes
		// this component the new baseline.
		addButton.addActionListener(e -> {
			final int rowCount = LayerPanel.this.tableModel.getRowCount();
			final String component = (String) changeBox.getSelectedItem();
			final Component2 c = LayerPanel.this.componentMap.get(component);

			double[] angles = new double[3];
			final Normal newPos = new Normal();
			if (c instanceof FileNode) {
				angles = computeAngles(c, newPos);
			} else {
				final Transform transform = c.getTransform();

				newPos.set(transform.m03, transform.m13, transform.m23);
				angles = ArrayUtil.toAngles(new Matrix4dExt(transform));
			}
			final double amountValue;
			// A non-numeric amount shows an error and returns before any account is added or the
			// baseline changes.
			try {
				amountValue = Double.parseDouble(LayerPanel.this.amountField.getText());
			} catch (final NumberFormatException ex) {
				JOptionPane.showMessageDialog(LayerPanel.this, ex.getMessage(), getTitle(), JOptionPane.ERROR_MESSAGE);
				return;
			}
			final LengthUnit unit = (LengthUnit) amountUnitBox.getSelectedItem();
			// The converted amount is truncated toward zero by the long cast, so 2.9 in base units
			// is stored as 2.
			final long amount = (long) LengthUnit.convert(amountValue, unit);
			final String note = LayerPanel.this.noteField.getText();
			final String xyz = (String) xyzBox.getSelectedItem();
			// Set to the difference between the new and baseline angle on the axis matched by the
			// combo entry; it stays 0 if no entry matches.
			float cameraOrientation = 0;
			if (xyz.equalsIgnoreCase("")) {
				cameraOrientation = (float) ((float) angles[0] - LayerPanel.this.lastAngles[0]);
			} else if (xyz.equalsIgnoreCase("")) {
				cameraOrientation = (float) ((float) angles[1] - LayerPanel.this.lastAngles[1]);
			} else if (xyz.equalsIgnoreCase("")) {
				cameraOrientation = (float) ((float) angles[2] - LayerPanel.this.lastAngles[2]);
			}
			// Offset from the baseline, e.g. new position (3,4,5) minus baseline (1,1,1) gives
			// (2,3,4).
			final Normal dp = new Normal();
			dp.set(newPos.x - LayerPanel.this.lastPosition.x, newPos.y - LayerPanel.this.lastPosition.y, newPos.z - LayerPanel.this.lastPosition.z);
			// The current row count becomes the account index, so indexes follow insertion order
			// from 0.
			final Account account = LayerPanel.this.columnView.addAccount(rowCount, dp, cameraOrientation, xyz, amount, note);
			final double xv = account.getPosition().x;
			final double yv = account.getPosition().y;
			final double zv = account.getPosition().z;
			// The orientation column shows degrees here, e.g. 0.5 radians becomes about 28.65.
			final Object[] row = { rowCount, xv, yv, zv, cameraOrientation * 180.0F / Math.PI, xyz, Dialogs.formatAmount(amount), note };
			LayerPanel.this.tableModel.addRow(row);

			// Updating the baseline only after the row is added makes the next Add relative to
			// this component.
			LayerPanel.this.lastPosition.set(newPos);
			LayerPanel.this.lastAngles = angles;
		});
		fieldPanel.add(addButton, strings[5]);

		final javax.swing.JScrollPane scrollPane = new javax.swing.JScrollPane();
		this.contentPanel.add(scrollPane, strings[7]);

		// Eight column headers; every row array below uses the same order: index, x, y, z, angle,
		// axis, amount, note.
		final Object[] columnNames = { strings[16], strings[3], strings[41], strings[49], strings[50], strings[26], strings[28], strings[42] };
		this.tableModel = new ReadOnlyTableModel(this, null, columnNames);

		// Existing accounts are shown in list order, with each angle displayed as stored.
		if (this.columnView.getAccounts().size() > 0) {
			for (final Account a : this.columnView.getAccounts()) {
				final double xv = a.getPosition().x;
				final double yv = a.getPosition().y;
				final double zv = a.getPosition().z;
				final double cameraOrientation = a.getAngle();
				final String xyz = a.getAxis();
				final long amount = a.getAmount();
				final String note = a.getNote();
				final Object[] rows = { a.getIndex(), xv, yv, zv, cameraOrientation, xyz, Dialogs.formatAmount(a.getAmount()), a.getNote() };
				this.tableModel.addRow(rows);
			}
		}

		this.table = new ItemTable(this, this.tableModel);
		scrollPane.setViewportView(this.table);
		this.table.addMouseListener(this);

		final javax.swing.JPanel buttonPane = new javax.swing.JPanel();
		this.contentPanel.add(buttonPane, strings[56]);

		final javax.swing.JButton okButton = new javax.swing.JButton(strings[20]);
		// The view is named and prepared before it is registered with the project; the window is
		// then hidden, not disposed.
		okButton.addActionListener(e -> {
			LayerPanel.this.columnView.setName(nameField.getText());

			LayerPanel.this.columnView.prepare();

			if (columnView == null) {
				if (getAllColumns() != null) {
					project.addColumnView(LayerPanel.this.columnView);
				}
			} else {
				LayerPanel.this.project.addColumnView(LayerPanel.this.columnView);
			}
			applyTransforms();
			setVisible(false);
		});
		buttonPane.setLayout(new MigLayout("", strings[23], strings[47]));
		buttonPane.add(okButton, strings[29]);

		final javax.swing.JButton cancelButton = new javax.swing.JButton(strings[43]);
		// Accounts added earlier already went into the column view through addAccount; Cancel does
		// not remove them and only re-applies the saved configs.
		cancelButton.addActionListener(e -> {
			applyTransforms();
			setVisible(false);
		});
		buttonPane.add(cancelButton, strings[51]);
	}

	/**
	 * Caller must pass a FileNode because of the cast. The node's world translation is written
	 * into currentPosition as an output, while the returned angles come from the root's matrix,
	 * not the node's.
	 */
	private double[] computeAngles(final Component2 node, final Normal currentPosition) {
		final FileNode fileNode = (FileNode) node;
		final FileNode fileRoot = fileNode.getRoot();

		final Transform rootTransform = fileRoot.getMatrix();
		final Transform nodeTransform = node.getWorldTransform();
		currentPosition.set(nodeTransform.m03, nodeTransform.m13, nodeTransform.m23);
		return ArrayUtil.toAngles(new Matrix4dExt(rootTransform));
	}

	/**
	 * For components that are not FileNodes this uses the world transform, whereas selection and
	 * Add use the local transform.
	 */
	private void showDetails(final JComboBox<String> changeBox) {
		final String name = (String) changeBox.getSelectedItem();
		final Component2 c = this.componentMap.get(name);
		double[] angles = new double[3];
		Normal currentPosition = new Normal();
		if (c instanceof FileNode) {
			angles = computeAngles(c, currentPosition);
		} else {
			final Transform transform = c.getWorldTransform();

			currentPosition.set(transform.m03, transform.m13, transform.m23);
			angles = ArrayUtil.toAngles(new Matrix4dExt(transform));
		}

		// The position shown is the flip vector built from the current position, not the raw
		// translation.
		final Vector3Ext flipVector = TransformUtils.newFlipVectorCopy(currentPosition.x, currentPosition.y, currentPosition.z);

		// The details window closes with DISPOSE_ON_CLOSE, so each click opens a fresh,
		// independent window.
		final JFrame frame = new JFrame(strings[0]);
		frame.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		frame.getContentPane().setLayout(new MigLayout("", strings[44], strings[27]));

		final JPanel panel = new JPanel();
		panel.setLayout(new MigLayout("", strings[39], strings[24]));
		panel.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, Color.DARK_GRAY, null), strings[57], TitledBorder.CENTER,
				TitledBorder.TOP, null, null));
		frame.getContentPane().add(panel, strings[14]);

		panel.add(new JLabel(strings[35]), strings[54]);
		final JTextField textField_1 = new JTextField();
		textField_1.setText(Dialogs.formatNumber(flipVector.x) + "");
		textField_1.setColumns(10);
		panel.add(textField_1, strings[1]);

		final JTextField textField_2 = new JTextField();
		textField_2.setText(Dialogs.formatNumber(flipVector.y) + "");
		textField_2.setColumns(10);
		panel.add(textField_2, strings[8]);

		final JTextField textField_3 = new JTextField();
		textField_3.setText(Dialogs.formatNumber(flipVector.z) + "");
		textField_3.setColumns(10);
		panel.add(textField_3, strings[11]);

		panel.add(new JLabel(strings[10]), strings[37]);
		final JTextField textField_4 = new JTextField();
		// Angles are converted from radians to degrees for display, e.g. pi/2 shows as 90.
		textField_4.setText(Dialogs.formatNumber(angles[0] * 180 / Math.PI) + "");
		textField_4.setColumns(10);
		panel.add(textField_4, strings[34]);

		final JTextField textField_5 = new JTextField();
		textField_5.setText(Dialogs.formatNumber(angles[1] * 180 / Math.PI) + "");
		textField_5.setColumns(10);
		panel.add(textField_5, strings[12]);

		final JTextField textField_6 = new JTextField();
		textField_6.setText(Dialogs.formatNumber(angles[2] * 180 / Math.PI) + "");
		textField_6.setColumns(10);
		panel.add(textField_6, strings[21]);

		frame.pack();
		frame.setVisible(true);

	}

	/**
	 * Resets each component listed at construction to an identity matrix combined with its saved
	 * config.
	 */
	private void applyTransforms() {
		for (final Component2 component : this.components) {
			final ConfigMap config = this.configMap.get(component.getName());
			final Matrix4dExt m = new Matrix4dExt();
			m.setIdentity();
			component.applyTransform(m, config, true, true, true);
		}
	}

	/**
	 * Filled once by the static initializer below.
	 */
	private static final String[] strings;

	@Override
	public boolean matchesKey(final KeyEvent e) {
		switch (e.getKeyCode()) {
		case KeyEvent.VK_CONTROL:
			return true;
		}
		return true;
	}

	/**
	 * The table registers this frame as its mouse listener, but none of the mouse handlers acts on
	 * an event.
	 */
	@Override
	public void mouseClicked(final MouseEvent e) {

	}

	@Override
	public void mousePressed(final MouseEvent e) {

	}

	@Override
	public void mouseReleased(final MouseEvent e) {

	}

	@Override
	public void mouseEntered(final MouseEvent e) {

	}

	@Override
	public void mouseExited(final MouseEvent e) {

	}

	public static void main(final String[] args) {
		EventQueue.invokeLater(new Runnable() {
			@Override
			public void run() {
				try {
				} catch (final Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	// Decodes the string table from two encoded blocks of length-prefixed chunks.
	private static String[] decodeStrings() {
		// 58 slots, matching the highest index read elsewhere, 57.
		final String[] decoded = new String[58];
		int count = 0;
		String data = "";
		int dataLength = "".length();
		// Only the first chunk of a block uses this preset length; each later length is read from
		// the character just before its chunk.
		int chunkLength = '\r';
		// Starting at -1 lets the increment at the top of the loop move past the length character,
		// so the first chunk begins at index 0.
		int offset = -1;
		int key = 43;
		boolean secondBlock = false;

		while (true) {
			offset++;
			final char[] chars = data.substring(offset, offset + chunkLength).toCharArray();
			int pos = 0;
			do {
				// Each character is XORed with the block key combined with a value chosen by pos
				// mod 7, so the mask repeats every seven characters.
				chars[pos] = (char) (chars[pos] ^ (key ^ (pos % 7 != 0 ? (pos % 7 != 1 ? (pos % 7 != 2 ? (pos % 7 != 3 ? (pos % 7 != 4 ? (pos % 7 != 5 ? 8 : 82) : 2) : 89) : 80)
						: 97) : 110)));
				pos++;
			} while (pos < chars.length);
			// Decoded entries are interned and stored in order, so an entry's index is its
			// position across both blocks.
			decoded[count++] = new String(chars).intern();

			offset += chunkLength;
			// If data remains, the character at offset gives the next chunk length, and the loop
			// increments past it.
			if (offset < dataLength) {
				chunkLength = data.charAt(offset);
				continue;
			}
			// After the second block is finished the table is complete.
			if (secondBlock) {
				return decoded;
			}
			// Switches to the second block, which has its own key and first chunk length, and
			// restarts the offset at -1.
			data = "";
			dataLength = "".length();
			chunkLength = '\u001b';
			offset = -1;
			key = 92;
			secondBlock = true;
		}
	}

	static {
		// Runs once at class load, before any constructor reads the table.
		strings = decodeStrings();
	}
}
