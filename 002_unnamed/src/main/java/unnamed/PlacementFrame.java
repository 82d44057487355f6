package unnamed;

import geometry.Matrix4dExt;
import geometry.Transform;
import geometry.Vector3dExt;
import geometry.Vector3fExt;

import java.awt.Color;
import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.table.DefaultTableModel;

import net.miginfocom.swing.MigLayout;

public class PlacementFrame extends JFrame implements KeyFilter, MouseListener {
	private JPanel contentPanel;
	private JTextField valueField;
	JTable objectTable;
	Session scene;
	private DefaultTableModel tableModel;
	EntryStore2 selection;
	private List<Item3> sceneObjects;
	private Vector3fExt lastPosition = new Vector3fExt();
	private double[] lastAngles = new double[3];
	HashMap<String, Item3> objectsByName = new HashMap<>();
	private HashMap<String, PropertyMap> transformsByName = new HashMap<>();
	HashMap<String, ItemShape> projectsByName = new HashMap<>();
	private JTextField labelField;
	
	public static void main(String[] args) {
		EventQueue.invokeLater(new NoOpRunnable2());
	}

	public Session getScene() {
		return scene;
	}
	
	public void setScene(Session scene) {
		this.scene = scene;
	}

	public HashMap<String, Item3> getObjectsByName() {
		return objectsByName;
	}

	public HashMap<String, ItemShape> getProjectsByName() {
		return projectsByName;
	}

	public List<ItemShape> getRows() {
		return scene.getMissions();
	}


	public List<ItemShape> getEntries() {
		return scene.getMissions();
	}

	ItemShape project = null;

	public PlacementFrame(Session scene, ItemShape p) {
		setTitle(stringTable[3]);
		this.scene = scene;
		this.project = p;
		if (this.project == null) {
			project = scene.newMission();
		}
		setAlwaysOnTop(true);
		setBounds(100, 100, 450, 300);
		contentPanel = new JPanel();
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		setContentPane(contentPanel);
		contentPanel.setLayout(new MigLayout("", stringTable[32], stringTable[50]));
		this.addWindowFocusListener(new WindowFocusHandler3(this, scene));
		JPanel firstPanel = new JPanel();
		contentPanel.add(firstPanel, stringTable[31]);
		firstPanel.setLayout(new MigLayout("", stringTable[46], stringTable[15]));

		sceneObjects = null;
		if (scene != null) {
			sceneObjects = scene.getObjects();
		}

		JLabel nameLabel = new JLabel(stringTable[7]);
		firstPanel.add(nameLabel, stringTable[53]);

		JTextField objectName = new JTextField();
		objectName.setText(project.getName());
		firstPanel.add(objectName, stringTable[19]);
		objectName.setColumns(10);

		String[] objectNames = null;
		if (this.sceneObjects != null) {
			objectNames = new String[this.sceneObjects.size()];
			for (int ii = 0; ii < this.sceneObjects.size(); ii++) {
				Item3 obj = this.sceneObjects.get(ii);
				objectNames[ii] = obj.getName();
				this.objectsByName.put(obj.getName(), obj);
				this.transformsByName.put(obj.getName(), obj.getTransformation());
			}
		}

		JComboBox comboBox = null;
		if ((objectNames != null) && (objectNames.length > 0)) {
			comboBox = new JComboBox(objectNames);
		} else {
			comboBox = new JComboBox();
		}
		final JComboBox comboBox3 = comboBox;
		comboBox.addActionListener((ActionEvent actionEvent) -> {
			String option0 = (String) comboBox3.getSelectedItem();
			
			Item3 obj = objectsByName.get(option0);
			if (obj instanceof LinkedItem) {
				lastAngles = computeEulerAngles(obj, lastPosition);
			} else {
				PropertyMap transformation = null;
				Transform tr = obj.getTransform();
				lastPosition.set(tr.m03,
						tr.m13, tr.m23);
				lastAngles = CoordTransform.toEulerAngles(new Matrix4dExt(tr));
			}
			return;
		});
		JLabel nameLabel2 = new JLabel(stringTable[24]);
		firstPanel.add(nameLabel2, stringTable[38]);

		firstPanel.add(comboBox, stringTable[6]);

		JButton button = new JButton(stringTable[47]);

		final JComboBox comboBox4 = comboBox;
		button.addActionListener((ActionEvent e) -> {
			String option0 = (String) comboBox4.getSelectedItem();
			final Item3 obj = objectsByName.get(option0);
			MainFrame4.dispatchEvent(obj);
		});
		firstPanel.add(button, stringTable[29]);

		JButton button2 = new JButton(stringTable[30]);
		final JComboBox comboBox5 = comboBox;
		button2.addActionListener((ActionEvent e) -> {
			showObjectInfo(comboBox5);
		});
		firstPanel.add(button2, stringTable[18]);
		
		JLabel label = new JLabel(stringTable[0]);
		firstPanel.add(label, stringTable[42]);
		
		String[] distances = {"", "", ""};
		JComboBox movementUnitBox = new JComboBox(distances);
		firstPanel.add(movementUnitBox, stringTable[45]);
		
		JLabel lblNewLabel_3 = new JLabel(stringTable[56]);
		firstPanel.add(lblNewLabel_3, stringTable[33]);
		
		valueField = new JTextField();
		firstPanel.add(valueField, stringTable[14]);
		valueField.setColumns(10);
		valueField.setText("");
		
		JComboBox userTimeUnitBox = new JComboBox(DurationUnit.values());
		firstPanel.add(userTimeUnitBox, stringTable[35]);
		
		JLabel lblNewLabel_4 = new JLabel(stringTable[54]);
		firstPanel.add(lblNewLabel_4, stringTable[1]);
		
		labelField = new JTextField();
		firstPanel.add(labelField, stringTable[55]);
		labelField.setColumns(10);
		
		JButton addObjectButton = new JButton(stringTable[52]);

		final JComboBox comboBox6 = comboBox;
		addObjectButton.addActionListener((ActionEvent e) -> {
					int rowCount = tableModel.getRowCount();
					String option0 = (String) comboBox6.getSelectedItem();
					Item3 obj = objectsByName.get(option0);
					double[] angles = null;
					Vector3fExt pos = new Vector3fExt();
					if (obj instanceof LinkedItem) {
						angles = computeEulerAngles(obj, pos);
					} else {
						Transform tr = obj.getTransform();
						pos.set(tr.m03, tr.m13, tr.m23);
						angles = CoordTransform.toEulerAngles(new Matrix4dExt(tr));
					}
					double sourceValue = Double.parseDouble(valueField.getText());
					Object selectedUnit = userTimeUnitBox.getSelectedItem();
					long offsetInMillis = (long) DurationUnit.convert(sourceValue, (DurationUnit) selectedUnit);
					String labelText = labelField.getText();
					String unitType = (String) movementUnitBox.getSelectedItem();
					float xTrs = 0;
					if (unitType.equalsIgnoreCase("")) {						 
						xTrs = (float) ((float)angles[0] - lastAngles[0]);
					} else if (unitType.equalsIgnoreCase("")) {						 
						xTrs = (float) ((float)angles[1] - lastAngles[1]);						
					} else if (unitType.equalsIgnoreCase("")) {						 
						xTrs = (float) ((float)angles[2] - lastAngles[2]);		
					}
					Vector3fExt diff = new Vector3fExt();
					diff.set(pos.x - lastPosition.x,
								pos.y - lastPosition.y,
								pos.z - lastPosition.z);
					Track track = project.addTrack(rowCount, diff, xTrs, unitType, offsetInMillis, labelText);
					double x = track.getTranslation().x;
					double y = track.getTranslation().y;
					double z = track.getTranslation().z;
					Object[] objects = new Object[] { rowCount, x, y, z, xTrs*180.0F/Math.PI, unitType, TimeFormat.format(offsetInMillis), labelText };
					tableModel.addRow(objects);
					lastPosition.set(pos);
					lastAngles = angles;
					return;
				});
		firstPanel.add(addObjectButton, stringTable[5]);

		{
			JScrollPane tablePanel = new JScrollPane();
			contentPanel.add(tablePanel, stringTable[22]);

			String[] titleTable = new String[8];
			titleTable[0] = stringTable[43];
			titleTable[1] = stringTable[25];
			titleTable[2] = stringTable[28];
			titleTable[3] = stringTable[16];
			titleTable[4] = stringTable[10];
			titleTable[5] = stringTable[41];
			titleTable[6] = stringTable[8];
			titleTable[7] = stringTable[21];

			tableModel = new ReadOnlyTableModelA(this, null, titleTable);

			List<Track> events = project.getTracks();
		    if (events.size() > 0) {
				for (Track e : events) {
					double x = e.getTranslation().x;
					double y = e.getTranslation().y;
					double z = e.getTranslation().z;
					double xrot = e.getAngle();
					String unitType = e.getAxis();
					long msecs = e.getTimeMillis();
					String transType = e.getLabel();
					Object[] tableRow = new Object[] { e.getIndex(), x, y, z, xrot, unitType, TimeFormat.format(msecs), transType };
					tableModel.addRow(tableRow);
				}
			}

		    objectTable = new ItemTable(this, tableModel);

			tablePanel.setViewportView(objectTable);

			objectTable.addMouseListener(new TableCellMouseListener(this));
		}
		{
			JPanel buttonPanel = new JPanel();
			contentPanel.add(buttonPanel, stringTable[48]);
			{
				JButton okButton = new JButton(stringTable[9]);
				okButton.addActionListener((ActionEvent actionEvent)-> {
					String projectName = objectName.getText();
					project.setName(projectName);
					project.update();
					if (p == null) {
						if (getEntries() != null) {
							scene.addMission(project);
						}
					} else {
						this.scene.updateMission(project);
					}
					applyTransforms();
					this.setVisible(false);						
					return;
				});
				buttonPanel.setLayout(new MigLayout("", stringTable[49], stringTable[51]));
				buttonPanel.add(okButton, stringTable[11]);
			}
			{
				JButton cancelButton = new JButton(stringTable[34]);
				cancelButton.addActionListener((ActionEvent actionEvent) -> {
					applyTransforms();
					PlacementFrame.this.setVisible(false);
					return;
				});
				buttonPanel.add(cancelButton, stringTable[40]);
			}
		}
		
		if (Counter2.getCount() != 0) {
			ItemListFrame.setIndices(new int[3]);
		}

	}

	private double[] computeEulerAngles(Item3 obj, Vector3fExt pos) {
		PropertyMap transformation = null;
		LinkedItem tObj = (LinkedItem) obj;
		Item3 tObj2 = tObj.getTarget();
		Transform tr = tObj2.getTransform();
		Transform trd = obj.getCurrentTransform();
		pos.set(trd.m03, trd.m13, trd.m23);
		return CoordTransform.toEulerAngles(new Matrix4dExt(tr));
	}

	private void showObjectInfo(final JComboBox comboBox) {
		String option0 = (String) comboBox.getSelectedItem();
		Item3 obj = objectsByName.get(option0);
		
		Transform tr = null;
		double[] angles = null;
		Vector3fExt pos = new Vector3fExt();
		if (obj instanceof LinkedItem) {
			angles = computeEulerAngles(obj, pos);
		} else {
			tr = obj.getCurrentTransform();
			pos.set(tr.m03, tr.m13, tr.m23);
			angles = CoordTransform.toEulerAngles(new Matrix4dExt(tr));
		}

		Vector3dExt vec = TransformUtil.newVector3dE(pos.x, pos.y, pos.z);
		JFrame frame = new JFrame(stringTable[23]);
		frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		frame.getContentPane()
				.setLayout(
						new MigLayout("", stringTable[57], stringTable[36]));

		JPanel propertyPanel = new JPanel();
		propertyPanel
				.setLayout(new MigLayout("", stringTable[57], stringTable[20]));
		propertyPanel.setBorder(new TitledBorder(new EtchedBorder(
				EtchedBorder.LOWERED, Color.DARK_GRAY, null), stringTable[23],
				TitledBorder.CENTER, TitledBorder.TOP, null, null));

		frame.getContentPane().add(propertyPanel, stringTable[13]);

		JLabel positionLabel = new JLabel(stringTable[44]);
		propertyPanel.add(positionLabel, stringTable[13]);

		JTextField textField_0 = new JTextField();
		textField_0.setText(new StringBuilder().append(TimeFormat.format(vec.x)).toString());
		textField_0.setColumns(10);
		propertyPanel.add(textField_0, stringTable[12]);

		JTextField textField_1 = new JTextField();
		textField_1.setText(new StringBuilder().append(TimeFormat.format(vec.y)).toString());
		textField_1.setColumns(10);
		propertyPanel.add(textField_1, stringTable[17]);

		JTextField textField_2 = new JTextField();
		textField_2.setText(new StringBuilder().append(TimeFormat.format(vec.z)).toString());
		textField_2.setColumns(10);
		propertyPanel.add(textField_2, stringTable[4]);

		JLabel rotationLabel = new JLabel(stringTable[37]);
		propertyPanel.add(rotationLabel, stringTable[27]);

		JTextField textField_3 = new JTextField();
		textField_3.setText(new StringBuilder().append(TimeFormat.format(angles[0]*180.0/Math.PI)).toString());
		textField_3.setColumns(10);
		propertyPanel.add(textField_3, stringTable[39]);

		JTextField textField_4 = new JTextField();
		textField_4.setText(new StringBuilder().append(TimeFormat.format(angles[1]*180.0/Math.PI)).toString());
		textField_4.setColumns(10);
		propertyPanel.add(textField_4, stringTable[2]);

		JTextField textField_5 = new JTextField();
		textField_5.setText(new StringBuilder().append(TimeFormat.format(angles[2]*180.0/Math.PI)).toString());
		textField_5.setColumns(10);
		propertyPanel.add(textField_5, stringTable[26]);

		frame.pack();
		frame.setVisible(true);
	}

	private void applyTransforms() {
		for (Iterator<Item3> iter = sceneObjects.iterator(); iter.hasNext();) {
			Item3 obj = iter.next();
			PropertyMap transformation = null;
			transformation = transformsByName.get(obj.getName());

			Matrix4dExt mat = new Matrix4dExt();
			mat.setIdentity();
			obj.applyTransformation(mat, transformation, true, true, true);
		}
	}

	@Override
	public boolean accepts(KeyEvent kev) {
		switch (kev.getKeyCode()) {
		case KeyEvent.VK_CONTROL:
			return true;
		default:
			return true;
		}
	}

	@Override
	public void mouseClicked(MouseEvent arg0) {
	}

	@Override
	public void mouseEntered(MouseEvent arg0) {
	}

	@Override
	public void mouseExited(MouseEvent arg0) {
	}

	@Override
	public void mousePressed(MouseEvent arg0) {
	}

	@Override
	public void mouseReleased(MouseEvent arg0) {
	}

	private static final String[] stringTable;

	// Decodes the packed UI strings; each entry is preceded by its length,
	// the second packed part uses another seed
	static {
		String[] strings = new String[58];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		char entryLength = '\b';
		int offset = -1;
		boolean secondPart = false;
		while (true) {
			int seed = secondPart ? 32 : 27;
			offset++;
			char[] chars = packed.substring(offset, offset + entryLength).toCharArray();
			int index = 0;
			do {
				int key;
				switch (index % 7) {
				case 0:
					key = 59;
					break;
				case 1:
					key = 7;
					break;
				case 2:
					key = 33;
					break;
				case 3:
					key = 98;
					break;
				case 4:
					key = 12;
					break;
				case 5:
					key = 61;
					break;
				default:
					key = 59;
					break;
				}
				chars[index] = (char) (chars[index] ^ (seed ^ key));
				index++;
			} while (index < chars.length);
			strings[count++] = new String(chars).intern();
			offset += entryLength;
			if (offset < packedLength) {
				entryLength = packed.charAt(offset);
				continue;
			}
			if (secondPart) {
				break;
			}
			packed = "";
			packedLength = packed.length();
			entryLength = '\u0006';
			offset = -1;
			secondPart = true;
		}
		stringTable = strings;
	}
}
