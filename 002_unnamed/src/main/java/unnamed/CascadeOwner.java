/*
 * Swing panel that edits one ColumnCell: its name, an object chosen from the session's items, a
 * shape type, a duration with a unit, an optional group of nodes, a placemark name, and an X/Y/Z
 * position shown next to its offset from a base point. The constructor takes its collaborators
 * from the host DialogFrame, builds the top rows and then the bottom rows, and only then loads the
 * cell's current values into them. The three vectors baseVector, currentVector and deltaVector tie
 * the coordinate fields, their labels and tree selection events together. applyTo writes the
 * edited values back into a cell and saves its entry store, and the listener callbacks rebuild
 * combo models when shapes, items or placemark data change.
 */
package unnamed;

import geometry.Matrix3f;
import geometry.Matrix4dExt;
import geometry.Point3dExt;
import geometry.Transform;
import geometry.Vector3fExt;

import annotations.NonNull;

import java.awt.Color;
import java.awt.EventQueue;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.function.Consumer;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeListener;

import net.miginfocom.swing.MigLayout;

public class CascadeOwner extends JPanel
		implements
			MeEventListener,
			TreeEventListener,
			NotificationListener {
	/**
	 * Filled once by the static initializer; every label text, border title and MigLayout
	 * constraint in the panel is looked up here by index.
	 */
	private static final String[] strings;
	
	public static void main(String[] args) {
		// Schedules CascadeOwnerLauncher on the Swing event dispatch thread, so any UI it builds
		// is created on that thread.
		EventQueue.invokeLater(new CascadeOwnerLauncher());
	}
	public ColumnCell getTarget() {
		return target;
	}
	/**
	 * The cell's own item wins; the object combo is consulted only when the cell has no item, so
	 * once an item is set, changing the combo does not change what this returns.
	 */
	private Item3 getSelectedObject()
	{
		if (target == null) {
			return null;
		}
		if (target.getItem() != null) {
			return target.getItem();
		}
		
		return findSelectedObject();
	}

	private Item3 findSelectedObject() {
		// The cast assumes the object combo holds Strings, which holds because its models are
		// built only from item names.
		String selectedItem = (String) objectCombo.getSelectedItem();
		return repository.findObject(selectedItem);
	}
	
	public CascadeOwner(DialogFrame host, @NonNull ColumnCell target) {
		this.host = host;
		// With no host the constructor returns at once and leaves every field and widget unset, so
		// later calls that use them must not be made on such an instance.
		if (this.host == null) {
			return;
		}
		
		controller = host.getContentPanel();
		repository = host.getSession();
		settings = host.getEventBus();
		this.target = target;
		entity = target.getEntryStore();
		if ((this.target==null)||(this.controller==null)||(this.repository==null))
		{
			return;
		}
		
		setBounds(100, 100, 450, 300);
		String[] s = strings;
		// Layout and border arguments come from the string table by index; changing an index
		// changes the panel's layout or title.
		setLayout(new MigLayout("", s[30], s[14]));
		setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, Color.WHITE, null), s[28], TitledBorder.CENTER, TitledBorder.TOP, null, null));
		if (!this.target.getGroups().isEmpty())
		{
			// The chooser dialog is created only when the cell has groups, which is the same
			// condition under which initGroupRow creates groupCheck, so a selected groupCheck
			// always has a dialog behind it.
			dialog = new PageChooserFrame(s[1], repository, this.target);
		}
		
		Transform transform = entity.getTransform();
		AppConfig config = Registry2.getInstance().getConfig();
		
		if (transform != null)
		{
			// m03, m13 and m23 are the translation column of the entity's transform, so the base
			// point is the entity's position; without a transform it stays at the default point.
			baseVector = config.createPoint(transform.m03,transform.m13,transform.m23,true);
		}
		
		// initPanels must run before refreshFields, because refreshFields writes into the combos,
		// fields and labels that initPanels creates.
		initPanels();
		
		refreshFields();
	}

	/**
	 * Copies the cell's stored values into the widgets; setting the object combo's selection here
	 * also fires its action listener, which rewrites the name, coordinate fields and node list.
	 */
	private void refreshFields() {
		if (this.target != null) {
			if (this.target.getItem() != null)
				objectCombo.setSelectedItem(this.target.getItem().getName());
			if (this.target.getLink() != null)
				typeCombo.setSelectedItem(this.target.getLink().getLabel());
			ItemShape shape = this.target.getLink();
			if (shape != null)
				activeType = shape;
			long value = this.target.getDuration();
			DurationUnit unit = TimeFormat.pickUnit(value);
			// The stored duration is divided by the length of one chosen unit, so the field shows
			// it in the unit TimeFormat.pickUnit picked; applyTo performs the reverse conversion.
			double amount = value / DurationUnit.convert(1, unit);
			valueField.setText(amount + "");
			unitCombo.setSelectedItem(unit);
			Transform transform = this.target.getTransform();
			Transform baseTransform = this.target.getBaseTransform();
			AppConfig config = Registry2.getInstance().getConfig();
			
			if (transform != null)
			{
				// The current position is taken from the translation column of the cell's
				// transform; without a transform currentVector keeps its earlier value and the
				// fields are left blank below.
				currentVector = config.createPoint(transform.getM03(),transform.getM13(),transform.getM23(),true);
			}
			
			Point3dExt point = new Point3dExt();
			if (baseTransform != null)
			{
				point = config.createPoint(baseTransform.getM03(),baseTransform.getM13(),baseTransform.getM23(),true);
			}
			// deltaVector is the cell's base transform translation, or a fresh default point when
			// there is no base transform.
			deltaVector = point;
			
			xInput.setText(transform != null ? TimeFormat.format(currentVector.x) + "" : "");
			yInput.setText(transform != null ? TimeFormat.format(currentVector.y) + "" : "");
			zInput.setText(transform != null ? TimeFormat.format(currentVector.z) + "" : "");
			String[] s = strings;
			// The entry at index 74 is put before the number only when the delta is zero or
			// positive, so negative and non-negative offsets are labelled differently.
			xLabel.setText(s[9] + (deltaVector.x >= 0 ? s[74] : "") + TimeFormat.format(deltaVector.x) + "");
			yLabel.setText(s[66] + (deltaVector.y >= 0 ? s[74] : "") + TimeFormat.format(deltaVector.y) + "");
			zLabel.setText(s[49] + (deltaVector.z >= 0 ? s[74] : "") + TimeFormat.format(deltaVector.z) + "");
			if (this.target.hasNodeSelection()) {
				nodeCombo.setSelectedItem(this.target.getNodeSelection());
			}
		}
	}

	/**
	 * Builds the top panel first and then the bottom rows; the bottom rows read the object combo
	 * through getSelectedObject, so initFields has to run before setEnabledStates.
	 */
	protected void initPanels() {
		topPanel = new JPanel();
		String[] s = strings;
		topPanel.setLayout(new MigLayout("", s[12], s[44]));
		add(topPanel, s[82]);
		autoCheck = new JCheckBox(s[47]);
		add(autoCheck, s[0]);
		autoCheck.addActionListener(new AutoCheckListener(this));
		// CascadingEnableContainer receives this panel as its constructor argument; every bottom
		// row below is added to it rather than to this panel.
		bottomPanel = new CascadingEnableContainer(this);
		bottomPanel.setLayout(new MigLayout("", s[30], s[80]));
		initFields();
		setEnabledStates(true);
		validate();
		repaint(50);
	}

	private void initNameField() {
		String[] s = strings;
		JLabel nameLabel = new JLabel(s[33]);
		topPanel.add(nameLabel, s[24]);
		
		nameField = new JTextField();
		nameField.setText(target != null ? target.getName() : "");
		nameField.setColumns(10);
		topPanel.add(nameField, strings[64]);
	}
	
	/**
	 * The name field is created before the object row, because the object combo's listener writes
	 * into nameField.
	 */
	private void initFields() {
		initNameField();
		initObjectRow();
		initTypeRow();
	}

	/**
	 * Despite its name this builds the four bottom rows, passing the flag on as each widget's
	 * initial enabled state.
	 */
	private void setEnabledStates(boolean enabled) {
		initValueRow(enabled);
		initGroupRow(enabled);
		initCoordinateRow(enabled);
		initButtonRow(enabled);
	}

	private void initButtonRow(boolean enabled) {
		// Dispatches an Item5 to the session's dispatcher; when the mode flag is zero it returns
		// after that, otherwise it also tests for Analysis2 and dispatches that too.
		Consumer<ActiveTarget> consumer = target -> {
            int flag = RuntimeFlags.getModeFlag();
            if (target instanceof Item5) {
                Item5 mesh = (Item5) target;
                repository.getDispatcher().dispatch(mesh, host);
                if (flag == 0) {
                    return;
                }
            }
            if (target instanceof Analysis2) {
                Analysis2 analysis = (Analysis2) target;
                repository.getDispatcher().dispatch(analysis, host);
            }
        };
		String[] s = strings;
		JLabel onLabel = new JLabel(s[34]);
		onLabel.setEnabled(enabled);
		bottomPanel.add(onLabel, s[32]);
		initObjectCombo(enabled);
		
		JButton propertyButton = new JButton(s[11]);
		propertyButton.setEnabled(true);
		propertyButton.addActionListener(event -> {
            // Looks the object up from the combo selection only, unlike getSelectedObject, so it
            // ignores the cell's own item.
            Item3 object = findSelectedObject();
            if (object instanceof ActiveTarget) {
                ActiveTarget activeTarget = (ActiveTarget) object;
                consumer.accept(activeTarget);
            }
        });
		propertyButton.setEnabled(enabled);
		bottomPanel.add(propertyButton, s[60]);
	}

	private void initValueRow(boolean enabled) {
		String[] s = strings;
		JLabel durationLabel = new JLabel(s[73]);
		durationLabel.setEnabled(enabled);
		bottomPanel.add(durationLabel, s[61]);
		
		valueField = new JTextField();
		valueField.setEnabled(enabled);
		bottomPanel.add(valueField, s[79]);
		valueField.setColumns(10);
		valueField.setText("");
		
		// The unit combo holds DurationUnit constants directly, which applyTo relies on when it
		// casts the selection.
		unitCombo = new JComboBox<>(DurationUnit.values());
		unitCombo.setEnabled(enabled);
		bottomPanel.add(unitCombo, s[72]);
	}

	private void initTypeRow() {
		String[] s = strings;
		JLabel typeLabel = new JLabel(s[54]);
		topPanel.add(typeLabel, s[78]);
		initTypeCombo();
		JButton newButton = new JButton(s[8]);
		
		newButton.addActionListener(event -> {
            // Opens a new ItemListFrame for the currently active shape each time the button is
            // pressed.
            new ItemListFrame(repository, activeType).setVisible(true);
        });
		
		topPanel.add(newButton, s[35]);
	}

	private void initGroupRow(boolean enabled) {
		// Cells without groups get no group row at all, leaving groupCheck null; applyTo treats a
		// null groupCheck as "no node list".
		if (target.getGroups().size()==0) return;
		String[] s = strings;
		groupCheck = new JCheckBox(s[23]);
		
		JButton setNodeButton = new JButton(s[16]);
		setNodeButton.setEnabled(false);
		if (!target.getGroups().isEmpty()) {
			setNodeButton.setEnabled(true);
			groupCheck.setSelected(true);
		}
		// The set-node button follows the check box, so unchecking it disables the button.
		groupCheck.addActionListener(event -> {
            setNodeButton.setEnabled(((JCheckBox) event.getSource()).isSelected());
        });
		groupCheck.setEnabled(enabled);
		bottomPanel.add(groupCheck, s[5]);
		setNodeButton.addActionListener(event -> {
            // Shows the chooser built in the constructor; the nodes picked there are read back in
            // applyTo through getSelectedNodes.
            dialog.setVisible(true);
            dialog.pack();
        });
		bottomPanel.add(setNodeButton, s[36]);
	}
	
	@Deprecated
	private void initCoordinateRow(boolean enabled) {
		String[] s = strings;
		JLabel transferXLabel = new JLabel(s[58]);
		transferXLabel.setEnabled(enabled);
		bottomPanel.add(transferXLabel, s[10]);
		initCoordinateFields(enabled);
		JButton cursorButton = new JButton(s[71]);
		
		// Moves the selected object to the typed position: the translation comes from
		// currentVector and the rotation and scale part from the transform computed from the
		// item's properties.
		cursorButton.addActionListener(event -> {
            
            AppConfig config = Registry2.getInstance().getConfig();
            int one = 1;
            Transform transform = CoordTransform.newTransform();
            
            transform.setTranslation(new Vector3fExt(TransformUtil.transformPoint3dA(currentVector)));
            Item3 item = getSelectedObject();
            
            if (item != null)
            {
                PropertyMap properties = item.getProperties();
                Transform computed = ColumnCell.computeTransform(properties,item);
                Matrix3f rotation = new Matrix3f();
                computed.getRotationScale(rotation);
                transform.setRotation(rotation);
                
                // Writes the string-table entry at index 13 to the logger at error level each time
                // the button is used.
                Log.logger.error(strings[13]);
                
                // Applies the combined matrix to the item and then notifies MainFrame4 so views of
                // the item update.
                item.applyMatrix(new Matrix4dExt(transform), properties, true, true);
                MainFrame4.notifyItemChanged(item);
            }
            
        });
		cursorButton.setEnabled(enabled);
		bottomPanel.add(cursorButton, s[42]);
	}

	private void initObjectRow() {
		String[] s = strings;
		JLabel objectLabel = new JLabel(s[62]);
		topPanel.add(objectLabel, s[17]);
		initObjectCombo2();
		JButton calculateButton = new JButton(s[56]);
		
		// Reapplies an identity matrix to the selected item with freshly loaded properties and
		// then notifies MainFrame4 of the change.
		calculateButton.addActionListener(event -> {
            Item3 item = getSelectedObject();
            if (item != null)
            {
                PropertyMap properties = repository.loadProperties(item.getPropertyId());
                Matrix4dExt matrix = new Matrix4dExt();
                matrix.setIdentity();
                item.applyTransform(matrix, properties, true, true, true);
                MainFrame4.notifyItemChanged(item);
            }
        });
		topPanel.add(calculateButton, s[43]);
	}

	/**
	 * Writes the panel's values back into the cell it was built for.
	 */
	public void applyChanges() {
		applyTo(target);
	}
	public void applyTo(ColumnCell cell)
	{
		
		// Double.parseDouble throws NumberFormatException on an empty or non-numeric duration
		// field, so the field must hold a number before this is called.
		double parseDouble = Double.parseDouble(valueField.getText());
		DurationUnit selectedItem = (DurationUnit) unitCombo.getSelectedItem();
		// The cast to long drops any fraction after conversion; for example a converted value of
		// 1500.9 is stored as 1500.
		long value = (long) DurationUnit.convert(parseDouble, selectedItem);
		
		AppConfig config = Registry2.getInstance().getConfig();
		String nodeName = (String) nodeCombo.getSelectedItem();
		Placemark placemark = itemsByName.get(nodeName);
		
		if (cell != null)
		{
			Item3 item = getSelectedObject();
			
			ArrayList list;
			
			// The node list is passed only when the group box exists and is ticked; otherwise
			// cell.apply receives null.
			if ((groupCheck != null) && (groupCheck.isSelected()))
			{
				list = dialog.getSelectedNodes();
			}
			else
			{
				list = null;
			}
			
			// Properties are loaded only when there is a selected object, so cell.apply receives
			// null item and null properties together.
			PropertyMap properties = (item != null) ? repository.loadProperties(item.getPropertyId()) : null;
			Matrix4dExt matrix = CoordTransform.newMatrix();
			cell.apply(value,nameField.getText(),activeType,item,properties,matrix,list);
			
		}
		if (cell != null)
		{
			// Saves the cell's entry store through the session after the values have been applied.
			this.repository.saveEntry(cell.getEntryStore());
		}
	}

	/**
	 * Maps each placemark name to its placemark; it is rebuilt whenever the node list changes, and
	 * when two placemarks share a name the later one replaces the earlier.
	 */
	private HashMap<String,Placemark> itemsByName = new HashMap<>();
	private JTextField xInput;
	private JTextField yInput;
	private JTextField zInput;
	/**
	 * Shape chosen in the type combo, kept up to date by the combo's listener and passed to
	 * cell.apply and to the new-item frame.
	 */
	private ItemShape activeType = null;
	private JComboBox objectCombo;
	private JComboBox typeCombo;
	
	/**
	 * Fills the node combo with placemark names of the selected object and records each in
	 * itemsByName; with the mode flag at zero the loop copies every name in order.
	 */
	private void initObjectCombo(boolean enabled) {
		int flag = RuntimeFlags.getModeFlag();
		String[] items = null;
		
		List list = (this.getSelectedObject() != null) ? this.getSelectedObject().getPlacemarks() : null;
		if (list != null)
		{
			int i = 0;
			items = new String[list.size()];
			while (((flag != 0) && (i == 0)) || (i < list.size()))
			{
				Placemark n = (Placemark) list.get(i);
				items[i] = n.getName();
				itemsByName.put(n.getName(),n);
				i++;
			}
		}
		
		if ((items != null) && (items.length > 0)) {
			nodeCombo = new JComboBox<>(items);
			// Only with the mode flag at zero is the filled combo kept; otherwise it is replaced
			// by an empty combo below, though itemsByName stays filled.
			if (flag == 0) {
				nodeCombo.setEnabled(enabled);
				bottomPanel.add(nodeCombo, strings[29]);
				return;
			}
		}
		nodeCombo = new JComboBox<>();
		nodeCombo.setEnabled(enabled);
		bottomPanel.add(nodeCombo, strings[29]);
	}
	
	/**
	 * Placemark names of the selected object; its model is replaced whenever the object changes or
	 * its placemark data is modified.
	 */
	JComboBox nodeCombo = null;
	
	private void initCoordinateFields(boolean enabled) {
		xInput = new JTextField();
		xInput.setEnabled(enabled);
		bottomPanel.add(xInput, strings[65]);
		xInput.setColumns(10);
		// Until refreshFields runs, currentVector is still the default point, so these initial
		// texts are overwritten moments later.
		xInput.setText((getSelectedObject() != null) ? TimeFormat.format(currentVector.x) + "" : "");
		ChangeListener listener = event -> {
            // Each edit parses the field as a float, so text that Float.parseFloat cannot read
            // throws inside the listener and leaves the vectors unchanged.
            currentVector.x = Float.parseFloat(xInput.getText());
            
            // The delta is the typed value minus the base point; for example a base x of 2.0 and a
            // typed 5.5 give a delta of 3.5, which the label then shows.
            deltaVector.x = currentVector.x - baseVector.x;
            String[] s = strings;
            xLabel.setText(s[53] + (deltaVector.x >= 0 ? s[74] : "") + TimeFormat.format(deltaVector.x) + "");
        };
		UiStyles.addTextChangeListener(xInput, listener);
		String[] s = strings;
		xLabel = new JLabel(s[45] + (deltaVector.x >= 0 ? s[74] : "") + TimeFormat.format(deltaVector.x) + "");
		xLabel.setEnabled(enabled);
		bottomPanel.add(xLabel, s[48]);
		yInput = new JTextField();
		yInput.setEnabled(enabled);
		bottomPanel.add(yInput, s[21]);
		yInput.setColumns(10);
		yInput.setText((getSelectedObject() != null) ? TimeFormat.format(currentVector.y) + "" : "");
		
		ChangeListener listener1 = event -> {
            currentVector.y = Float.parseFloat(yInput.getText());
            deltaVector.y = currentVector.y - baseVector.y;
            String[] texts = strings;
            yLabel.setText(texts[83] + (deltaVector.y >= 0 ? texts[41] : "") + TimeFormat.format(deltaVector.y) + "");
        };
		UiStyles.addTextChangeListener(yInput, listener1);
		yLabel = new JLabel(s[75] + (deltaVector.y >= 0 ? s[74] : "") + TimeFormat.format(deltaVector.y) + "");
		yLabel.setEnabled(enabled);
		bottomPanel.add(yLabel, s[19]);
		zInput = new JTextField();
		zInput.setEnabled(enabled);
		bottomPanel.add(zInput, s[59]);
		zInput.setColumns(10);
		zInput.setText((getSelectedObject() != null) ? TimeFormat.format(currentVector.z) + "" : "");
		
		ChangeListener listener2 = event -> {
            currentVector.z = Float.parseFloat(zInput.getText());
            deltaVector.z = currentVector.z - baseVector.z;
            String[] texts = strings;
            zLabel.setText(texts[76] + (deltaVector.z >= 0 ? texts[74] : "") + TimeFormat.format(deltaVector.z) + "");
        };
		UiStyles.addTextChangeListener(zInput, listener2);
		zLabel = new JLabel(s[68] + (deltaVector.z >= 0 ? s[74] : "") + TimeFormat.format(deltaVector.z) + "");
		zLabel.setEnabled(enabled);
		bottomPanel.add(zLabel, strings[15]);
	}

	private void initTypeCombo() {
		// With the mode code at zero the loop copies every shape label in order.
		int mode = RuntimeFlags.getModeCode();
		String[] shapes = null;
		List list = repository.getShapes();
		if (list != null) {
			int i1 = 0;
			shapes = new String[list.size()];
			while (((mode == 0) && (i1 == 0)) || (i1 < list.size())) {
				shapes[i1] = ((ItemShape) list.get(i1)).getLabel();
				i1++;
			}
		}
		// The combo starts with the shape labels only when the list is non-empty and the mode code
		// is nonzero; otherwise it starts empty.
		typeCombo = ((shapes != null) && (shapes.length > 0) && (mode != 0))
				? new JComboBox<>(shapes)
				: new JComboBox<>();
		
		String selectedItem = (String) typeCombo.getSelectedItem();
		// Sets the active shape from the first selection right away, so activeType is set even if
		// the user never touches the combo.
		activeType = repository.findShape(selectedItem);
		typeCombo.addActionListener(event -> {
            String chosen = (String) typeCombo.getSelectedItem();
            activeType = repository.findShape(chosen);
        });
		topPanel.add(typeCombo, strings[67]);
	}
	private void initObjectCombo2() {
		int mode = RuntimeFlags.getModeFlag();
		String[] items = null;
		List list = repository.getItems();
		if (list != null) {
			int i1 = 0;
			items = new String[list.size()];
			// With the mode flag at zero the loop copies every item name in order.
			while (((mode != 0) && (i1 == 0)) || (i1 < list.size())) {
				items[i1] = ((Item3) list.get(i1)).getName();
				i1++;
			}
		}
		objectCombo = ((items != null) && (items.length > 0) && (mode == 0))
				? new JComboBox<>(items)
				: new JComboBox<>();
		
		topPanel.add(objectCombo, strings[3]);
		// On each selection the name field, the three coordinate fields and the node list are
		// rebuilt from the chosen item; when the item has no transform, the previous currentVector
		// is shown.
		objectCombo.addActionListener(event -> {
            int code = RuntimeFlags.getModeCode();
            Item3 item = findSelectedObject();
            nameField.setText((item != null) ? item.getName() : "");
            Transform transform = (item != null) ? item.getTransform() : null;
            AppConfig config = Registry2.getInstance().getConfig();
            if (transform != null)
            {
                currentVector = config.createPoint(transform.getM03(),transform.getM13(),transform.getM23(),true);
            }
            xInput.setText((item != null) ? (TimeFormat.format(currentVector.x)) + "" : "");
            yInput.setText((item != null) ? (TimeFormat.format(currentVector.y)) + "" : "");
            zInput.setText((item != null) ? (TimeFormat.format(currentVector.z)) + "" : "");
            final List nodeList = (item != null) ? item.getPlacemarks() : null;
            String[] names = new String[0];
            // The name map is cleared before rebuilding, so names of the previously chosen item's
            // placemarks cannot linger.
            itemsByName.clear();
            if (nodeList != null) {
                int index = 0;
                names = new String[nodeList.size()];
                while (((code == 0) && (index == 0)) || (index < nodeList.size())) {
                    Placemark node = (Placemark) nodeList.get(index);
                    names[index] = node.getName();
                    itemsByName.put(node.getName(), node);
                    index++;
                }
            }
            nodeCombo.setModel(new DefaultComboBoxModel<>(names));
        });
	}
	
	/**
	 * Builds one string purely from fixed string-table entries, putting the entry at index 20
	 * between the entries at 52 and 31 when it is not null; the entry at 69 recurs between several
	 * segments.
	 */
	public String listObjectNames()
	{
		String[] s = strings;
		String name = s[20];
		String string2 = s[4];
		string2 = string2 + s[2];
		if (name != null) {
			string2 = string2 + s[52]
					+ name + s[31];
		}
		string2 += s[22];
		string2 += s[18];
		string2 += s[50];
		string2 += s[6];
		string2 += s[57];
		string2 += s[7];
		string2 += s[51];
		string2 += s[69];
		string2 += s[81];
		
		string2 += s[37];
		string2 += s[46];
		string2 += s[69];
		string2 += s[38];
		string2 += s[25];
		string2 += s[39];
		string2 += s[69];
		string2 += s[40];
		string2 += s[26];
		string2 += s[69];
		string2 += s[27];
		string2 += s[70];
		
		return string2;
	}
	
	/**
	 * Reapplies an identity matrix with freshly loaded properties to every item in the session;
	 * unlike the calculate button it sends no change notification.
	 */
	public void updateTransforms()
	{
		int flag = RuntimeFlags.getModeFlag();
		List items = this.repository.getItems();
		
		int i = 0;
		while (((flag != 0) && (i == 0)) || (i < items.size()))
		{
			Item3 item = (Item3) items.get(i);
			PropertyMap properties = this.repository.loadProperties(item.getPropertyId());
			Matrix4dExt matrix = new Matrix4dExt();
			matrix.setIdentity();
			item.applyTransform(matrix, properties, true, true, true);
			i++;
		}
	}
	
	/**
	 * Rebuilds the object combo from the session's items and then tries to restore the earlier
	 * selection; for a non-editable combo a name no longer present leaves the new model's first
	 * entry selected.
	 */
	private void refreshObjectModel() {
		int code = RuntimeFlags.getModeCode();
		String[] items = null;
		List list = repository.getItems();
		if (list != null) {
			int i1 = 0;
			items = new String[list.size()];
			while (((code == 0) && (i1 == 0)) || (i1 < list.size())) {
				items[i1] = ((Item3) list.get(i1)).getName();
				i1++;
			}
		}
		String selectedItem = (String) objectCombo.getSelectedItem();
		objectCombo.setModel(new DefaultComboBoxModel<>(items));
		objectCombo.setSelectedItem(selectedItem);
	}
	
	/**
	 * Same rebuild for the shape combo, keeping the previous label selected when it still exists.
	 */
	private void refreshTypeModel()
	{
		List l = repository.getShapes();
		
		int flag = RuntimeFlags.getModeCode();
		String[] types = null;
		if (l != null)
		{
			int i = 0;
			types = new String[l.size()];
			while (((flag == 0) && (i == 0)) || (i < l.size()))
			{
				ItemShape p = (ItemShape) l.get(i);
				types[i] = p.getLabel();
				i++;
			}
		}
		
		String selectedItem = (String) typeCombo.getSelectedItem();
		typeCombo.setModel(new DefaultComboBoxModel<>(types));
		typeCombo.setSelectedItem(selectedItem);
	}

	protected DialogFrame host;
	protected MainFrame4 controller;
	protected Session repository;
	protected AppContext2 settings;
	protected EntryStore2 entity;
	protected ColumnCell target;
	private PageChooserFrame dialog = null;
	@Override
	public void onEventE(CalendarEvent event) {
		String[] texts = strings;
		Session database = (Session)event.getAttribute(texts[55]);
		Item5 mesh = (Item5)event.getAttribute(texts[77]);
		if ((Object) getSelectedObject() == mesh) {
			Transform transform = getSelectedObject().getCurrentTransform();
            currentVector = Registry2.getInstance().getConfig().
                    createPoint(transform.getM03(),transform.getM13(),transform.getM23(),true);
			xInput.setText(TimeFormat.format(currentVector.x) + "");
			yInput.setText(TimeFormat.format(currentVector.y) + "");
			zInput.setText(TimeFormat.format(currentVector.z) + "");
		}
	}
	@Override
	public void onEventA(CalendarEvent event) {
		
	}
	@Override
	public void onEventB(CalendarEvent event) {
		
	}
	@Override
	public void onEventC(CalendarEvent event) {
		
	}
	@Override
	public void onEventD(CalendarEvent event) {
		
	}
	@Override
	public void onEventF(CalendarEvent event) {
		
	}
	@Override
	public void onEventG(CalendarEvent event) {
		
	}
	@Override
	public void onEventH(CalendarEvent event) {
		
	}
	@Override
	public void onEventI(CalendarEvent event) {
		
	}
	@Override
	public void onEventJ(CalendarEvent event) {
		
	}
	@Override
	public void onEventK(CalendarEvent event) {
		
	}
	@Override
	public void onEventL(CalendarEvent event) {
		
	}
	@Override
	public void onEventM(CalendarEvent event) {
		// Shape list events rebuild the type combo so new or removed shapes appear.
		refreshTypeModel();
	}
	@Override
	public void onEventN(CalendarEvent event) {
		
	}
	@Override
	public void onEventO(CalendarEvent event) {
		refreshTypeModel();
	}
	@Override
	public void onEventP(CalendarEvent event) {
		// Item list events rebuild the object combo while keeping the current selection where
		// possible.
		refreshObjectModel();
		
	}
	@Override
	public void onEventQ(CalendarEvent event) {
		
	}
	@Override
	public void onEventR(CalendarEvent event) {
		refreshObjectModel();
		
	}
	@Override
	public void onEventS(CalendarEvent event) {
		
	}
	@Override
	public void onEventT(CalendarEvent event) {
		
	}
	@Override
	public void onEventU(CalendarEvent event) {
		
	}
	@Override
	public void onEventV(CalendarEvent event) {
		
	}
	@Override
	public void onEventW(CalendarEvent event) {
		
	}

	/**
	 * Reference point that offsets are measured from; set from the entity's transform in the
	 * constructor and replaced on each tree node selection.
	 */
	private Point3dExt baseVector = new Point3dExt();
	private JLabel zLabel;
	private JLabel yLabel;
	private JLabel xLabel;
	/**
	 * Position currently shown in the X/Y/Z fields; the field listeners write into it and the
	 * cursor button reads it.
	 */
	private Point3dExt currentVector = new Point3dExt();
	/**
	 * Offset of currentVector from baseVector, shown in the three coordinate labels.
	 */
	private Point3dExt deltaVector = new Point3dExt();
	private JCheckBox groupCheck;
	private JComboBox unitCombo;
	private JTextField nameField;
	private JTextField valueField;
	private JPanel topPanel;
	/**
	 * Package-private so that code outside this class in the same package can reach the bottom
	 * rows.
	 */
	JPanel bottomPanel;
	
	@Override
	public void nodeAdded(TreeEvent event)
	{
		
	}
	@Override
	public void nodeChanged(TreeEvent event)
	{
		
	}
	@Override
	public void nodeRemoved(TreeEvent event)
	{
		
	}
	@Override
	public void nodeExpanded(TreeEvent event)
	{
		
	}
	@Override
	public void nodeCollapsed(TreeEvent event)
	{
		
	}
	@Override
	public void nodeSelected(TreeEvent event)
	{
		// The new base point comes from the event attribute keyed by string-table entry 63 and
		// must be a Point3dExt, or the cast throws.
		baseVector = (Point3dExt)event.getAttribute(strings[63]);
		
		// Each field becomes the new base plus the kept delta, so the offset is preserved; for
		// example a delta of 3.5 and a new base of 10 show 13.5.
		xInput.setText(TimeFormat.format(baseVector.x + deltaVector.x) + "");
		yInput.setText(TimeFormat.format(baseVector.y + deltaVector.y) + "");
		zInput.setText(TimeFormat.format(baseVector.z + deltaVector.z) + "");
	}
	private JCheckBox autoCheck;
	@Override
	public void onChange(RequestContext r)
	{
		int flag = RuntimeFlags.getModeFlag();
		switch (r.getContext())
		{
			case SPECIFIC_DATA_MODIFIED :
			{
				Item5 mesh = r.getParent();
				
				// The node list is used only when the modified mesh is the object shown here; for
				// any other mesh the list is null, so the node combo and itemsByName end up empty.
				final List nodeList = (mesh != null) ? (((Object) getSelectedObject() == mesh) ? getSelectedObject().getPlacemarks() : null) : null;
				String[] names = new String[0];
				itemsByName.clear();
				if (nodeList != null)
				{
					int i = 0;
					names = new String[nodeList.size()];
					// With the mode flag at zero the loop copies every placemark name in order.
					while (((flag != 0) && (i == 0)) || (i < nodeList.size()))
					{
						Placemark n = (Placemark) nodeList.get(i);
						names[i] = n.getName();
						itemsByName.put(n.getName(),n);
						i++;
					}
				}
				nodeCombo.setModel(new DefaultComboBoxModel<>(names));
				break;
			}
		}
	}
	// decodes the string table: two encoded blocks, each split into length-prefixed chunks
	static {
		String[] table = new String[84];
		int count = 0;
		String encoded = "";
		int encodedLength = encoded.length();
		char chunkLength = 20;
		int pos = -1;
		int seed = 35;
		boolean lastBlock = false;
		while (true) {
			pos++;
			// Each pass reads one chunk starting at pos; the pos++ above moves past the length
			// character that precedes every chunk after the first.
			String chunk = encoded.substring(pos, pos + chunkLength);
			char[] charArray = chunk.toCharArray();
			int index = 0;
			do {
				int keyIndex = index % 7;
				char key;
				if (keyIndex == 0) {
					key = 31;
				}
				else if (keyIndex == 1) {
					key = 71;
				}
				else if (keyIndex == 2) {
					key = 101;
				}
				else if (keyIndex == 3) {
					key = 67;
				}
				else if (keyIndex == 4) {
					key = 8;
				}
				else {
					key = (char) (keyIndex == 5 ? 8 : 53);
				}
				// Each character is XORed with a key chosen from a seven-step cycle by its
				// position in the chunk, and then with the block's seed.
				charArray[index] = (char) (charArray[index] ^ key ^ seed);
				index++;
			} while (index < charArray.length);
			// Interning makes equal table entries share one String instance.
			String decoded = String.valueOf(charArray).intern();
			table[count++] = decoded;
			pos += chunkLength;
			// After the chunk, pos points at the next length character; while input remains, its
			// code is used as the next chunk's length.
			if (pos < encodedLength) {
				chunkLength = encoded.charAt(pos);
				continue;
			}
			// The table is published only after the second block has been decoded; the first
			// block's end switches the source and seed and starts again from position zero.
			if (lastBlock) {
				strings = table;
				break;
			}
			encoded = "";
			encodedLength = encoded.length();
			chunkLength = 20;
			pos = -1;
			seed = 10;
			lastBlock = true;
		}
	}
}
