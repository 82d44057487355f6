/*
 * A Swing frame that creates or edits one mission as a list of path segments, held in a session.
 * The constructor builds a name panel, an entry panel, a read-only table and an action bar. The
 * Add handler turns the entry fields into a segment on the mission and mirrors it as a table row.
 * The Save handler applies the name, calls update and hands the mission to the session. All UI
 * text and layout constraints come from STRINGS, which is filled once at class load by decode.
 */
package unnamed;

import geometry.Point3dExt;
import geometry.Vector3dExt;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.HashMap;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.table.DefaultTableModel;

import net.miginfocom.swing.MigLayout;

public class MissionDialog extends JFrame implements KeyFilter,	MouseListener {

	/**
	 * UI texts and MigLayout constraints, looked up by fixed index throughout the class.
	 */
	private static final String STRINGS[];
	static {
		// Both blocks write into this one array in order, so together they may yield at most 95
		// chunks.
		String[] inPart = new String[95];
		int inPartCount = 0;
		String cipher = "";
		int scramble = cipher.length();
		// The first chunk's length is this initial value and is not read from the text. With 15,
		// the chunk is chars 0 to 14, i becomes 15, charAt(15) gives the next length, and that
		// chunk starts at 16.
		char key = 15;
		int i = -1;
		// first block: chunks are prefixed by their length, decoded with key 20
		while (true) {
			String chunk = cipher.substring(++i, i + key);
			// The ++i inside substring runs before i + key is computed, so the chunk begins right
			// after the length char.
			inPart[inPartCount++] = decode(chunk.toCharArray(), 20).intern();
			// The loop stops once the running position reaches or passes the end of the text.
			if ((i += key) >= scramble) {
				break;
			}
			key = cipher.charAt(i);
		}
		// second block: same layout, decoded with key 17
		cipher = "";
		scramble = cipher.length();
		// The second block's first chunk is 64 chars long.
		key = '@';
		i = -1;
		while (true) {
			String chunk = cipher.substring(++i, i + key);
			inPart[inPartCount++] = decode(chunk.toCharArray(), 17).intern();
			if ((i += key) >= scramble) {
				break;
			}
			key = cipher.charAt(i);
		}
		// Assigned only after both blocks are decoded, so indices from the second block follow
		// those of the first.
		STRINGS = inPart;
	}

	private JPanel contentPanel;
	private JTextField nameField;

	/**
	 * The session that missions are read from and saved into; the constructor sets it from its
	 * argument.
	 */
	private Session session = null;
	
	
	public static void main(String[] args) {
		
		EventQueue.invokeLater(new AppLauncher3());
	}
	
	JTable table;

	public Session getSession() {
		return session;
	}

	public void setSession(Session session) {
		this.session = session;
	}


	public List<ItemShape> getMissions() {
		return session.getMissions();
	}

	DefaultTableModel tableModel;

	/**
	 * The mission being edited. The constructor replaces a null argument with
	 * session.newMission(), so the lambdas act on this field.
	 */
	ItemShape mission = null;
	
	/**
	 * Maps each table header text to its column position; filled once in the constructor.
	 */
	HashMap<String,Integer> columnIndex;;

	/**
	 * Create the frame.
	 */
	public MissionDialog(Session session, ItemShape mission) {
		
		int selectedMissions[] = ItemListFrame.getIndices();

		columnIndex = new HashMap<String,Integer>();
		this.session = session;
		this.mission = mission;

		setAlwaysOnTop(true);

		// Only the field is replaced. The parameter mission stays null, and the title, the save
		// label and the save branch test that parameter to tell a new mission from an edit.
		if (this.mission == null) {
			this.mission = session.newMission();
		}
		
		setTitle((mission == null ? STRINGS[81] : STRINGS[52]) + STRINGS[30]);

		setBounds(100, 100, 450, 300);
		setPreferredSize(new Dimension(500, 700));
		
		
		
		contentPanel = new JPanel();
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		setContentPane(contentPanel);
		contentPanel.setLayout(new MigLayout("", STRINGS[31], STRINGS[4]));
		
		
		addWindowFocusListener(new WindowFocusHandler3(this,session));
		

		
		JPanel missionPanel = new JPanel();
		missionPanel.setLayout(new MigLayout("", STRINGS[83], STRINGS[0]));
		missionPanel.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, Color.DARK_GRAY, null), STRINGS[79], TitledBorder.CENTER, TitledBorder.TOP, null, null));		

		JPanel entryPanel = new JPanel();
		entryPanel.setLayout(new MigLayout("", STRINGS[83], STRINGS[23]));
		entryPanel.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, Color.DARK_GRAY, null), STRINGS[20], TitledBorder.CENTER, TitledBorder.TOP, null, null));
		
		contentPanel.add(missionPanel, STRINGS[46]);
		contentPanel.add(entryPanel, STRINGS[74]);
		

		
		
		missionPanel.add(new JLabel(STRINGS[58]), STRINGS[73]);
		
		JTextField missionField = new JTextField();
		missionField.setText(this.mission.getName());
		
		missionField.setColumns(10);
		
		missionPanel.add(missionField,STRINGS[7]);
		
	
		entryPanel.add(new JLabel(STRINGS[66]), STRINGS[73]);
		
		JTextField vectorXField = new JTextField();
		vectorXField.setText("");
		vectorXField.setColumns(10);
		entryPanel.add(vectorXField,STRINGS[34]);
		
		JTextField vectorYField = new JTextField();
		vectorYField.setText("");
		vectorYField.setColumns(10);
		entryPanel.add(vectorYField,STRINGS[59]);
		
		JTextField vectorZField = new JTextField();
		vectorZField.setText("");
		vectorZField.setColumns(10);
		entryPanel.add(vectorZField,STRINGS[6]);
		
		entryPanel.add(new JLabel(STRINGS[14]),STRINGS[35]);
		
		JTextField angleField = new JTextField();
		angleField.setText("");
		angleField.setColumns(10);
		entryPanel.add(angleField,STRINGS[75]);
	
		String directionLabels[] = {"","",""};
		JComboBox directionBox = new JComboBox(directionLabels);
		entryPanel.add(directionBox, STRINGS[63]);
		
		entryPanel.add(new JLabel(STRINGS[18]),STRINGS[33]);
		
		JTextField pointXField = new JTextField();
		pointXField.setText("");
		pointXField.setColumns(10);
		entryPanel.add(pointXField,STRINGS[45]);
		
		JTextField pointYField = new JTextField();
		pointYField.setText("");
		pointYField.setColumns(10);
		entryPanel.add(pointYField,STRINGS[69]);
		
		JTextField pointZField = new JTextField();
		pointZField.setText("");
		pointZField.setColumns(10);
		entryPanel.add(pointZField,STRINGS[76]);

		entryPanel.add(new JLabel(STRINGS[94]),STRINGS[65]);
		
		JTextField durationField = new JTextField();
		durationField.setText("");
		durationField.setColumns(10);
		entryPanel.add(durationField,STRINGS[84]);
	
		// Lists every DurationUnit, with SECONDS preselected; the Add handler resets it to
		// SECONDS.
		JComboBox unitBox = new JComboBox(DurationUnit.values());
		unitBox.setSelectedItem(DurationUnit.SECONDS);

		entryPanel.add(unitBox, STRINGS[27]);
		
		entryPanel.add(new JLabel(STRINGS[82]),STRINGS[88]);
		
		JTextField noteField = new JTextField();
		noteField.setText("");
		noteField.setColumns(10);
		entryPanel.add(noteField,STRINGS[41]);
		
		JButton addButton = new JButton(STRINGS[89]);

		addButton.addActionListener( x ->
		{
			// Segment numbers follow the table: with 3 rows, the new segment gets index 4.
			int index= tableModel.getRowCount()+1;
			// parseDouble throws NumberFormatException on blank or non-numeric text, so the
			// handler stops before the mission or table changes and the fields keep their text.
			double vx = Double.parseDouble(vectorXField.getText());
			double vy = Double.parseDouble(vectorYField.getText());
			double vz = Double.parseDouble(vectorZField.getText());
			
			Vector3dExt v3d = TransformUtil.newVector3dA(vx,vy,vz);
			
			double px = Double.parseDouble(pointXField.getText());
			double py = Double.parseDouble(pointYField.getText());
			double pz = Double.parseDouble(pointZField.getText());
			
			Point3dExt p3d = TransformUtil.transformedVector3dA(px,py,pz);
			
			double da = Double.parseDouble(angleField.getText());
			// Degrees to radians as float: 90 gives about 1.5708.
			float ra = (float) (da*Math.PI/180);
			
			String d = (String) directionBox.getSelectedItem();
			
			double duration = Double.parseDouble(durationField.getText());
			DurationUnit units = (DurationUnit) unitBox.getSelectedItem();
			// The converted duration is truncated to long, so any fraction is dropped.
			long p = (long) DurationUnit.convert(duration, units);
			
			String n = noteField.getText();
			
			Direction direction = PathSegment.toDirection(d);
			
			// The mission stores radians and the transformed vector and point. The row below shows
			// the raw typed components and degrees.
			this.mission.addSegment(index, v3d, ra, direction , p3d,p, n);
			
			
			Object row[] = {index,vx,vy,vz,da,d,TimeFormat.format(p),n};
			tableModel.addRow(row);
			
			// Runs only after a successful add, so the next segment starts from blank fields.
			vectorXField.setText("");
			vectorYField.setText("");
			vectorZField.setText("");
			angleField.setText("");
			directionBox.setSelectedItem(directionLabels[0]);
			durationField.setText("");
			unitBox.setSelectedItem(DurationUnit.SECONDS);
			noteField.setText("");
			
		}
		
		);
	
		entryPanel.add(addButton, STRINGS[11]);

		JSeparator separator = new JSeparator();
		
		entryPanel.add(separator, STRINGS[91]);
		
		JSeparator separator_1 = new JSeparator();
		
		entryPanel.add(separator_1, STRINGS[24]);

JPanel listPanel = new JPanel();
		
		JScrollPane scrollPane = new JScrollPane();
		listPanel.setLayout(new MigLayout("", STRINGS[83], STRINGS[23]));
		listPanel.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, Color.DARK_GRAY, null), STRINGS[22], TitledBorder.CENTER, TitledBorder.TOP, null, null));
		
		
		listPanel.add(scrollPane, STRINGS[36]);

		contentPanel.add(listPanel, STRINGS[86]);

		// Eight headers, matching the eight values in each row built by Add and by the load loop.
		Object[] columnNames = { STRINGS[67],STRINGS[12],STRINGS[32],STRINGS[8], STRINGS[37], STRINGS[28], STRINGS[2],
				STRINGS[56]};
		
		// The counter is bumped only when no list indices were returned at construction.
		if (selectedMissions == null) {
			UsageCounter.setCount(UsageCounter.getCount() + 1);
		}
		
		// map each column name to its index
		for(int c = 0; c < columnNames.length; c++) {
			columnIndex.put(columnNames[c].toString(), c);
		}
		
		// No cell is editable; segments enter only through the entry panel.
		tableModel = new DefaultTableModel(null,columnNames) {
			@Override
			public boolean isCellEditable(int row, int column) {
				return false;
			}
		};

		
		// Rebuilds rows for existing segments. Stored radians become degrees again (π/2 gives 90),
		// and the position goes through newVector3dE.
		if(this.mission.getSegments().size() >0) {
			
			for(PathSegment s : this.mission.getSegments()) {
				
				Vector3dExt v = TransformUtil.newVector3dE(s.getPosition().x, s.getPosition().y, s.getPosition().z);
				
				String d = s.getDirectionName();
				
				double a = s.getAngle() * 180/Math.PI;
				
				Object row[] = {s.getIndex(),v.x,v.y,v.z,a,d, TimeFormat.format(s.getDuration()), s.getNote()};
				tableModel.addRow(row);
				
		
			}
		}
		
		// The table is created after the model is filled, so it starts with every existing
		// segment.
		table = new ItemTable(this,tableModel);
		scrollPane.setViewportView(table);
		
			table.addMouseListener(new TableActionListener(this));

		
		JPanel actionPanel = new JPanel();
		contentPanel.add(actionPanel, STRINGS[92]);

		JButton saveButton = new JButton(mission == null ? STRINGS[48]
				: STRINGS[90]);
		saveButton.addActionListener(x ->
		{	
			
			
			// Indices are read again at save time, not reused from construction.
			int indices[] = ItemListFrame.getIndices();

			// Only an explicit No aborts. Yes, or closing the prompt, continues with the save.
			if(this.mission.getSegments().size() == 0)
			{
				
				String actionSave = mission == null ? STRINGS[70] : STRINGS[55];
				String message = STRINGS[40].concat(actionSave).concat(STRINGS[25]);
				int getConfirm = JOptionPane.showConfirmDialog(this,message, (mission == null ? STRINGS[16]: STRINGS[26])+STRINGS[60],JOptionPane.YES_NO_OPTION);
				if(getConfirm == JOptionPane.NO_OPTION) {
					return;
				}
			}
				// Name and update apply to new and edited missions alike, before the session is
				// touched.
				this.mission.setName(missionField.getText());
				
				this.mission.update();


			// A new mission is added only when the session returns a non-null list, and is also
			// passed to updateMission only when no indices are set.
			if(mission == null) {
			
				
				List<ItemShape> i= getMissions();
				if( i != null) {
					session.addMission(this.mission);
		
				if(indices == null) {
					this.session.updateMission(this.mission);
				}
				
				}
				
				
			}
			else {
				
				this.session.updateMission(this.mission);
				
			
			}
			
			// The frame is hidden, not disposed.
			setVisible(false);
		}
		
		);
		actionPanel.setLayout(new MigLayout("", STRINGS[49], STRINGS[47]));
		actionPanel.add(saveButton, STRINGS[87]);
		JButton cancelButton = new JButton(STRINGS[38]);
		// Cancel only hides the frame. Segments already added by Add stay in the mission object.
		cancelButton.addActionListener(x -> setVisible(false));
		actionPanel.add(cancelButton,  STRINGS[57]);
		
		// The help text is built once, here, so it reflects buildSummary at construction time.
		LocalizedMessage helpMessage = new LocalizedMessage(null, buildSummary());
		JButton helpButton = ButtonFactory.createButton(null, STRINGS[10], STRINGS[10], STRINGS[10],
				STRINGS[10], STRINGS[3], null, new ViewPanelDPlaceholderAction(this,""),
				helpMessage, 32);
		helpButton.setSelected(false);
		actionPanel.add(helpButton, STRINGS[29]);
	
	
	}
	
	
	
	/**
	 * Builds the help text shown by the help button.
	 */
	
	public String buildSummary() {
			
		String name = STRINGS[72];

		
		// Entries are appended in a fixed order; entry 21 recurs three times between groups.
		StringBuilder msg = new StringBuilder();
		msg.append(STRINGS[42]);
		msg.append(STRINGS[53]);

		if (name != null) {
			msg.append(STRINGS[71]).append(name)
					.append(STRINGS[85]);
		}
		msg.append(STRINGS[5]);
		msg.append(STRINGS[17]);
		msg.append(STRINGS[80]);
		msg.append(STRINGS[62]);
		msg.append(STRINGS[68]);
		msg.append(STRINGS[50]);
		msg.append(STRINGS[1]);
		msg.append(STRINGS[21]);
		msg.append(STRINGS[93]);
		msg.append(STRINGS[43]);
		msg.append(STRINGS[51]);
		msg.append(STRINGS[13]);
		msg.append(STRINGS[21]);
		msg.append(STRINGS[44]);
		msg.append(STRINGS[77]);
		msg.append(STRINGS[54]);
		msg.append(STRINGS[19]);
		msg.append(STRINGS[61]);
		msg.append(STRINGS[9]);
		msg.append(STRINGS[64]);
		msg.append(STRINGS[78]);
		msg.append(STRINGS[21]);
		msg.append(STRINGS[15]);
		msg.append(STRINGS[39]);

		return msg.toString();

	}

	/**
	 * Every key code is accepted; both branches return true.
	 */
	@Override
	public boolean accepts(KeyEvent e) {

		switch (e.getKeyCode()) {
		case KeyEvent.VK_CONTROL: {
			return true;
		}
		default: {
			return true;
		}
		}

	}

	/**
	 * All five MouseListener methods do nothing, and the constructor registers a
	 * TableActionListener on the table rather than this frame.
	 */
	@Override
	public void mouseClicked(MouseEvent e) {

	}

	@Override
	public void mousePressed(MouseEvent e) {

	}

	@Override
	public void mouseReleased(MouseEvent e) {

	}

	@Override
	public void mouseEntered(MouseEvent e) {

	}

	@Override
	public void mouseExited(MouseEvent e) {

	}

	/**
	 * XORs each char in place with key ^ mask, where mask cycles through seven values by position.
	 * At position 0 with key 20 the char is XORed with 20 ^ 77 = 89, and position 7 reuses that
	 * mask. XOR undoes itself, so the same call both encodes and decodes. The do-while reads index
	 * 0 before checking the length, so the array must not be empty.
	 */
	private static String decode(char[] chars, int key) {
		int i = 0;
		do {
			int mask;
			switch (i % 7) {
			case 0:
				mask = 77;
				break;
			case 1:
				mask = 21;
				break;
			case 2:
				mask = 75;
				break;
			case 3:
				mask = 59;
				break;
			case 4:
				mask = 14;
				break;
			case 5:
				mask = 124;
				break;
			default:
				mask = 62;
				break;
			}
			chars[i] = (char) (chars[i] ^ (key ^ mask));
			i++;
		} while (i < chars.length);
		return new String(chars);
	}

}
