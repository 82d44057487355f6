/*
 * A Swing dialog for editing one camera shot, held as a Bond in the project config. It edits the
 * shot's name, its position and its sequence type, and shows a table of the shot's items. The
 * position fields show view coordinates, which the active view converts to and from the model
 * translation stored in the shot's Transform. Each edit to a field updates the shared position
 * point and sends it to the registered ModelListener4 listeners. OK writes the fields into the
 * shot, appends items added during the session, and then adds the shot to the config or updates it
 * there.
 */
package unnamed;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;
import javax.swing.table.DefaultTableModel;

import geometry.Point3dExt;
import geometry.Point3fExt;
import geometry.Transform;

import net.miginfocom.swing.MigLayout;

public class CameraEditorPanel extends OptionsFrame {
	/**
	 * Shared by every instance. The static initializer sets it to true, so isEditable stays false
	 * until setViewOnly(false) is called.
	 */
	private static boolean viewOnly;
	/**
	 * Items created with the add button. Their table rows appear at once, but they reach the shot
	 * only in onOk, so cancelling drops them.
	 */
	private List<Item> addedShots = new ArrayList<Item>();
	JTable shotTable;
	DefaultTableModel tableModel;
	public List<Bond> getShots() {
		return config.getBonds();
	}
	Bond shot;
	private JTextField xValueLabel = new JTextField();
	private JTextField yValueLabel = new JTextField();
	private JTextField zValueLabel = new JTextField();
	private JTextField zField = new JTextField();
	private JTextField yField = new JTextField();
	private JTextField xField = new JTextField();
	JPanel detailPanel;
	private JTextField nameField = new JTextField();
	/**
	 * The shot's position in view coordinates. buildPositionFields replaces it, and the text
	 * listeners then change it one axis at a time.
	 */
	private Point3dExt position = new Point3dExt();
	private final EventListenerList listeners2 = new EventListenerList();
	/**
	 * Stays null until buildPositionFields runs, so getSelectedMode may only be called after the
	 * layout is built.
	 */
	private ButtonGroup modeGroup = null;

	/**
	 * A ButtonGroup allows at most one selected button, so this returns that button, or null when
	 * none is selected.
	 */
	public JRadioButton getSelectedMode() {
		for (Enumeration<AbstractButton> buttons = modeGroup.getElements(); buttons.hasMoreElements();) {
			AbstractButton button = buttons.nextElement();
			if (button.isSelected()) {
				return (JRadioButton) button;
			}
		}
		return null;
	}

	/**
	 * Checks identity first, because EventListenerList.add on its own would register the same
	 * listener twice and it would then receive every event twice.
	 */
	public void addPanelListener(ModelListener4 listener) {
		boolean editable = isEditable();
		for (ModelListener4 l : listeners2.getListeners(ModelListener4.class)) {
			if (l == listener) {
				return;
			}
		}
		listeners2.add(ModelListener4.class, listener);
	}

	public void removePanelListener(ModelListener4 listener) {
		listeners2.remove(ModelListener4.class, listener);
	}

	public ModelListener4[] getPanelListeners2() {
		return listeners2.getListeners(ModelListener4.class);
	}

	private JPanel innerPanel;
	/**
	 * @wbp.parser.constructor
	 */
	public CameraEditorPanel(String title, MainFrame view, Bond shot) {
		super(title, view, (byte) 6);
		this.shot = shot;
		if (shot == null) {
			Transform transform = new Transform();
			transform.setIdentity();
			this.shot = new Bond(config.getAnimationGroup(), ((getShots() != null ? getShots().size() : 0) + 1) + "", "", 0L, transform);
			Transform rest = new Transform();
			rest.setIdentity();
			this.shot.setTransform(rest);
		}
		buildLayout();
	}
	@Override
	protected void initMiddlePanel()
	{
		middlePanel = new StepTask(this, (byte) 7);
		contentPanel.add(middlePanel, STRINGS[53]);
		// afterMiddlePanel is called only after the step panel has been added under its card name.
		afterMiddlePanel();
	}

	private static final String[] STRINGS;

	public static Project getController(CameraEditorPanel p) {
		return p.config;
	}
	@Override
	protected void onOk()
	{		
		boolean editable = isEditable();
		okButton.setName(STRINGS[20]);

		// An empty shot with nothing added needs a confirmation first, and answering NO keeps the
		// dialog open.
		if ((shot.getItems().size() == 0) && (addedShots.size() == 0) && (JOptionPane.showConfirmDialog(this, STRINGS[15], STRINGS[29], JOptionPane.YES_NO_OPTION) == JOptionPane.NO_OPTION)) {
			return;
		}

		// A field that does not parse shows the error and keeps the dialog open. The name has
		// already been set on the shot by then, but no items have been appended.
		try {
			applyChanges();
		} catch (NumberFormatException e) {
			JOptionPane.showMessageDialog(this, e.getMessage(), getTitle(), JOptionPane.ERROR_MESSAGE);
			return;
		}
		// This runs after applyChanges, so the prepare/commit loop there touches only items the
		// shot already had, not the ones added here.
		shot.addItems(addedShots);

		// A new shot is added to the config, and is also passed to updateBond only when editable.
		// A shot already in the config is always updated.
		if (!config.getBonds().contains(shot)) {
			if (getShots() != null) {
				config.addBond(shot);
				if (editable) {
					config.updateBond(shot);
				}
			}
		} else {
			config.updateBond(shot);
		}

		setVisible(false);
	}
	@Override
	protected void onCancel()
	{
		if (JOptionPane.showConfirmDialog(this, STRINGS[23], STRINGS[36], JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
			setVisible(false);
		}
	}

	/**
	 * Any NumberFormatException from the three fields propagates to the caller. The parsed view
	 * point is converted to model space by the active view and narrowed to floats.
	 */
	private void applyChanges()
	{
		shot.setName(nameField.getText());
		float x = Float.parseFloat(xField.getText());
		float y = Float.parseFloat(yField.getText());
		float z = Float.parseFloat(zField.getText());

		boolean editable = isEditable();
		Point3dExt p4 = SelectionManager.getActiveDocumentModel().getActiveView().toModel(x, y, z, true);
		Point3fExt p3 = new Point3fExt(p4);

		// A fresh identity transform holds only the translation column (m03, m13, m23), so any
		// rotation or scale in the old transform is replaced.
		Transform transform = new Transform();
		transform.setIdentity();
		transform.m03 = p3.x;
		transform.m13 = p3.y;
		transform.m23 = p3.z;

		shot.setTransform(transform);

		for (BaseItem p_ : shot.getItems()) {
			Item p = (Item) p_;
			p.prepare();

			p.commit();
		}

		// When the selected mode matches STRINGS[2] and the panel is not editable, the method
		// returns with type STRINGS[34]. Otherwise it continues to the next step, which sets
		// STRINGS[55].
		if (getSelectedMode().getText() == STRINGS[2]) {
			shot.setSequenceType(SequenceType.valueOf(STRINGS[34]));
			if (!editable) {
				return;
			}
		}
		shot.setSequenceType(SequenceType.valueOf(STRINGS[55]));
	}
	private ItemPropertiesPanel propertiesPanel = null;

	/**
	 * The table model gets one row per existing item. A row that throws is printed and skipped, so
	 * one bad item does not stop the table from being built.
	 */
	public void buildShotTable(JPanel parent, JPanel panel)
	{
		boolean viewOnly = isViewOnly();
		parent.add(panel, STRINGS[17]);
		panel.setLayout(new MigLayout("", STRINGS[26], STRINGS[50]));
		panel.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, Color.WHITE, null), STRINGS[59], TitledBorder.CENTER, TitledBorder.TOP,
				null, null));

		JScrollPane pane = new JScrollPane();
		panel.add(pane, STRINGS[64]);

		// Eight column headers, in the same order as the row array built in addShotRow.
		Object[] columnNames = { STRINGS[21], STRINGS[30], STRINGS[3], STRINGS[47], STRINGS[68], 
				STRINGS[48], STRINGS[51], STRINGS[66] };
		tableModel = new ReadOnlyRowModel(this, null, columnNames);
		if (shot.getItems().size() > 0) {
			for (BaseItem p1 : shot.getItems()) {
				Item p = (Item) p1;
				try {
					addShotRow(p);
				} catch (Throwable t) {
					System.out.println(t.toString());
					continue;
				}
			}
		}
		shotTable = new ShotTable(this, tableModel);
		pane.setViewportView(shotTable);
		shotTable.addMouseListener(new ResultsPopupListener(this));
	}
	/**
	 * The check box's ToggleActionListener receives the outer panel. The name field goes into
	 * innerPanel, and the position fields go into detailPanel, built enabled.
	 */
	public void buildPositionPanel(JPanel panel)
	{
		panel.setLayout(new MigLayout("", STRINGS[26], STRINGS[50]));
		panel.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, Color.WHITE, null), STRINGS[42], TitledBorder.CENTER, TitledBorder.TOP,
				null, null));
		innerPanel = new JPanel();

		innerPanel.setLayout(new MigLayout("", STRINGS[26], STRINGS[50]));
		panel.add(innerPanel, STRINGS[65]);

		JCheckBox relative = new JCheckBox(STRINGS[27]);
		panel.add(relative, STRINGS[62]);

		relative.addActionListener(new ToggleActionListener(this, panel));
		detailPanel = new ChildToggledPanel(this);
		detailPanel.setLayout(new MigLayout("", STRINGS[26], STRINGS[50]));
		buildNameField(innerPanel);
		buildPositionFields(detailPanel, true);
	}
	private void buildNameField(JPanel panel)
	{
		panel.add(new JLabel(STRINGS[63]), STRINGS[10]);
		// This replaces the instance created by the field initializer, and applyChanges reads this
		// new one.
		nameField = new JTextField();
		nameField.setText(shot.getName());
		panel.add(nameField, STRINGS[16]);
		nameField.setColumns(10);
	}
	/**
	 * The relative flag enables or disables every label, field and mode button built here.
	 */
	private void buildPositionFields(JPanel panel, boolean relative)
	{
		JLabel positionLabel = new JLabel(STRINGS[5]);

		positionLabel.setEnabled(relative);
		boolean viewOnly = isViewOnly();

		panel.add(positionLabel, STRINGS[10]);

		Point3dExt p2 = new Point3dExt();
		Transform tr = shot.getTransform();

		Projector3 projector3 = SelectionManager.getActiveDocumentModel().getActiveView();
		// With no transform the point stays at the origin, so the fields show 0.0 on each axis.
		if (tr != null) {
			p2 = projector3.toView(tr.getM03(), tr.getM13(), tr.getM23(), true);
		}

		this.position = new Point3dExt(p2.x, p2.y, p2.z);
		xField.setEnabled(relative);
		panel.add(xField, STRINGS[18]);
		xField.setColumns(10);
		xField.setText(this.position.x + "");

		// Runs on every text change. Text that does not parse throws before the assignment, so
		// that axis keeps its previous value and no notification is sent.
		ChangeListener l = e -> {
            position.x = Float.parseFloat(xField.getText());
            xValueLabel.setText(Dialogs.format(position.x) + "");
            notifyPositionChanged();
        };
		SwingStyles.addTextListener(xField, l);

		yField.setEnabled(relative);
		panel.add(yField, STRINGS[28]);
		yField.setColumns(10);
		yField.setText(position.y + "");

		ChangeListener l1 = e -> {
            position.y = Float.parseFloat(yField.getText());
            yValueLabel.setText(Dialogs.format(position.y) + "");
            notifyPositionChanged();
        };
		SwingStyles.addTextListener(yField, l1);


		zField.setEnabled(relative);
		panel.add(zField, STRINGS[39]);
		zField.setColumns(10);
		zField.setText(position.z + "");

		ChangeListener l2 = e -> {
            position.z = Float.parseFloat(zField.getText());
            zValueLabel.setText(Dialogs.format(position.z) + "");
            notifyPositionChanged();
        };
		SwingStyles.addTextListener(zField, l2);
		JLabel positionType = new JLabel(STRINGS[22]);

		positionType.setEnabled(relative);
		panel.add(positionType, STRINGS[1]);
		JRadioButton relativeButton = new JRadioButton(STRINGS[9]);
		JRadioButton absoluteButton = new JRadioButton(STRINGS[69]);
		// Both buttons can be selected before they join the group. ButtonGroup.add then clears a
		// selected button that arrives after one that is already selected. So a Sequenceur_Camera
		// shot ends with relative selected when not view-only, and with absolute selected when
		// view-only.
		if (shot.getSequenceType() == SequenceType.Sequenceur_Camera) {
			absoluteButton.setSelected(true);
			if (!viewOnly) {
				relativeButton.setSelected(true);
			}
		} else {
			relativeButton.setSelected(true);
		}
		modeGroup = new ButtonGroup();
		modeGroup.add(relativeButton);
		modeGroup.add(absoluteButton);
		relativeButton.setEnabled(relative);
		absoluteButton.setEnabled(relative);

		panel.add(relativeButton, STRINGS[49]);
		panel.add(absoluteButton, STRINGS[57]);
	}
	/**
	 * The properties panel edits a template Item of this shot and is registered as a listener, so
	 * it receives the position events sent by notifyPositionChanged.
	 */
	public void buildCameraPanel(JPanel panel, JPanel panel2) {
		JPanel parent = new JPanel();
		parent.setLayout(new MigLayout("", STRINGS[37], STRINGS[13]));
		panel.add(parent, STRINGS[12]);
		propertiesPanel = new ItemPropertiesPanel(this, new Item(shot));
		addPanelListener((ModelListener4) propertiesPanel);
		addPanelListener((SequenceListener) propertiesPanel);
		App.getInstance().register(propertiesPanel);
		parent.add(propertiesPanel, STRINGS[60]);
		buildAddButton(parent);
	}
	private void buildAddButton(JPanel parent) {
		JButton addButton = new JButton(STRINGS[56]);
		// Each click builds a new Item from the properties panel. Its id is the row count plus
		// one, counting the original item rows: with 2 rows the new id is "3".
		addButton.addActionListener(arg0 -> {
            Item shotEditor = new Item(shot);
            propertiesPanel.apply(shotEditor);
            int index = tableModel.getRowCount() + 1;
            shotEditor.setId(index + "");

            addShotRow(shotEditor);
            addedShots.add(shotEditor);
        });
		parent.add(addButton, STRINGS[1]);
	}

	/**
	 * A missing method leaves the description and speed cells empty, and a missing light intensity
	 * gives an empty cell.
	 */
	private void addShotRow(Item shot)
	{
		String id = shot.getId();
		String name = shot.getName();
		String layer = shot.getLayer().getLabel();
		String method = shot.getMethod() != null ? shot.getMethod().getDescription() : "";
		String speed = shot.getMethod() != null ? Dialogs.format(shot.getMethod().getSpeed()) : "";

		String animation = shot.getAnimation();
		String delay = shot.getDelay();
		String lightIntensity = shot.getLightIntensity() != null ? shot.getLightIntensity() : "";
		Object[] rowValue = { id, name, layer, method, speed, animation, delay, lightIntensity };

		tableModel.addRow(rowValue);
	}
	/**
	 * Builds the text by joining fixed table entries in order; STRINGS[54] appears several times
	 * between them. The label block is added only when STRINGS[35] is non-null.
	 */
	@Override
	public String buildSummary() {
		boolean editable = isEditable();
		String label = STRINGS[35];
		String type = STRINGS[32];
		type = type + STRINGS[38];
		if (label != null) {
			type = type + STRINGS[11] + label + STRINGS[6];
		}
		type = type + STRINGS[52];

		type = type + STRINGS[40];
		type = type + STRINGS[0];
		type = type + STRINGS[70];
		type = type + STRINGS[7];
		type = type + STRINGS[24];
		type = type + STRINGS[43];
		type = type + STRINGS[54];
		type = type + STRINGS[41];
		type = type + STRINGS[14];
		type = type + STRINGS[25];
		type = type + STRINGS[54];
		type = type + STRINGS[67];
		type = type + STRINGS[33];
		type = type + STRINGS[8];
		type = type + STRINGS[54];
		type = type + STRINGS[58];
		type = type + STRINGS[31];
		type = type + STRINGS[54];
		type = type + STRINGS[46];
		type = type + STRINGS[61];
		type = type + STRINGS[54];
		type = type + STRINGS[44];
		type = type + STRINGS[45];
		if (editable) {
			Diagnostics.log(new String[4]);
		}

		return type;
	}
	/**
	 * Puts the current position under key STRINGS[4] and calls onCleared on each ModelListener4 in
	 * the order they were registered.
	 */
	private void notifyPositionChanged()
	{
		EventPayload2 event = new EventPayload2();
		boolean editable = isEditable();
		event.put(STRINGS[4], position);

		ModelListener4[] panelListeners;
		int j = (panelListeners = getPanelListeners2()).length;
		for (int i = 0; i < j; i++)
		{
			ModelListener4 modelListener = panelListeners[i];modelListener.onCleared(event);
		}
	}
	/**
	 * Checks the superclass's listener array, but sends the event, keyed STRINGS[19], to the
	 * listeners2 list.
	 */
	private void fireSceneChanged() {
		boolean viewOnly = isViewOnly();
		if ((getPanelListeners() != null) && (getPanelListeners().length > 0)) {
			EventPayload2 event = new EventPayload2();
			event.put(STRINGS[19], position);

			ModelListener4[] panelListeners;
			int j = (panelListeners = getPanelListeners2()).length;
			for (int i = 0; i < j; i++)
			{
				ModelListener4 modelListener =  panelListeners[i];modelListener.onCleared(event);
			}
		}
	}

	/** While the step panel is paused nothing in it can be edited, and the dialog can't be closed with OK. */
	void pauseTask(Object argument) {
		setStepEnabled(false);
	}

	/** The step panel goes on: its fields can be edited again. */
	void resumeTask(AbstractTask task, Object argument) {
		setStepEnabled(true);
	}

	/** The step panel is done: what it holds is applied to the shot. */
	void finishTask(AbstractTask task, Object argument) {
		setStepEnabled(true);
		// Unlike onOk, this does not catch a field that fails to parse, so the exception reaches
		// the caller.
		applyChanges();
	}

	/**
	 * Only the direct children of the middle panel are toggled. The null checks allow calls before
	 * those components exist.
	 */
	private void setStepEnabled(boolean enabled) {
		if (middlePanel != null) {
			for (java.awt.Component c : middlePanel.getComponents()) {
				c.setEnabled(enabled);
			}
		}
		if (okButton != null) {
			okButton.setEnabled(enabled);
		}
	}

	public static void setViewOnly(boolean viewOnly) {
		CameraEditorPanel.viewOnly = viewOnly;
	}

	public static boolean isViewOnly() {
		return viewOnly;
	}

	// Decodes the string table: two blocks of length-prefixed chunks, each char XOR-ed with a block key and a 7-step pattern.
	static {
		// Holds 71 entries, used by index throughout the class for labels, layout constraints and
		// dialog texts. It must be filled before any instance builds its layout.
		String[] strings = new String[71];
		int count = 0;
		String data = "";
		int dataLength = "".length();
		char chunkLength = '\u0081';
		int index = -1;
		// Every instance starts view-only, so isEditable returns false until setViewOnly(false) is
		// called.
		setViewOnly(true);
		int key = 77;
		boolean secondBlock = false;
		while (true) {
			index++;
			String chunk = data.substring(index, index + chunkLength);
			char[] chars = chunk.toCharArray();
			int pos = 0;
			do {
				int mask;
				switch (pos % 7) {
				case 0:
					mask = 46;
					break;
				case 1:
					mask = 22;
					break;
				case 2:
					mask = 68;
					break;
				case 3:
					mask = 49;
					break;
				case 4:
					mask = 14;
					break;
				case 5:
					mask = 4;
					break;
				default:
					mask = 120;
				}
				chars[pos] = (char) (chars[pos] ^ (key ^ mask));
				pos++;
			} while (pos < chars.length);
			strings[count++] = new String(chars).intern();
			if ((index += chunkLength) < dataLength) {
				chunkLength = data.charAt(index);
				continue;
			}
			if (secondBlock) {
				break;
			}
			data = "";
			dataLength = "".length();
			chunkLength = '\u0015';
			index = -1;
			key = 100;
			secondBlock = true;
		}
		STRINGS = strings;
	}

	/**
	 * Returns the negation of the static viewOnly flag.
	 */
	public static boolean isEditable() {
		if (!isViewOnly()) {
			return true;
		}
		return false;
	}

}
