/*
 * Dialog for editing one scene: its name, its display-space position, its camera mode and the
 * shots it holds, with the scene registered in or updated on the session when OK is pressed. The
 * constructor makes a fresh scene when none is given, then builds the panels. Edits to the three
 * position fields update the shared position and are broadcast to the shot listeners, among them
 * the shot panel. The Add button turns that panel's settings into a new shot, which is shown in
 * the table and kept pending until onOk applies the fields and hands the pending shots to the
 * scene. Every label, layout constraint and message is read from the static strings table, and
 * modeFlag, through getModeCode, picks branches in onOk, applyFields, getSummary and the radio
 * buttons.
 */
package unnamed;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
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

import net.miginfocom.swing.MigLayout;

import geometry.Point3dExt;
import geometry.Point3fExt;
import geometry.Transform;

public class CameraShotDialog extends DialogFrame {
	JTable shotTable;
	private CascadeOwner shotPanel=null;
	DefaultTableModel tableModel;
	EntryStore2 scene;
	/**
	 * Shots made with the Add button; they reach the scene only in onOk, after applyFields, so
	 * applyFields never commits them.
	 */
	private List<ColumnCell> pendingShots=new ArrayList<>();
	private JTextField xField=new JTextField();
	private JTextField yField=new JTextField();
	private JTextField zField=new JTextField();
	private JTextField xInput=new JTextField();
	private JTextField yInput=new JTextField();
	private JTextField zInput=new JTextField();
	private JTextField nameField=new JTextField();
	/**
	 * Edited position in display coordinates; x is fed by zInput, y by yInput and z by xInput, and
	 * each change is mirrored into xField, yField and zField respectively.
	 */
	private Point3dExt position=new Point3dExt();
	/**
	 * Holds only the shot listeners, apart from whatever listener list the superclass keeps.
	 */
	private final EventListenerList listeners2=new EventListenerList();
	/**
	 * Set by addPositionFields, so getSelectedButton and applyFields need that method to have run.
	 */
	private ButtonGroup modeGroup=null;
	private JPanel settingsPanel;
	JPanel cameraPanel;
	
	public List<EntryStore2> getShots() {
		return session.getScenes();
	}
	public JRadioButton getSelectedButton() {
		// Returns the first selected member of the mode group, or null if none is selected.
		for (Enumeration e = modeGroup.getElements(); e.hasMoreElements();) {
			AbstractButton button = (AbstractButton) e.nextElement();
			if (button.isSelected()) {
			    return (JRadioButton) button;
			}
		}
		return null;
	}
	public void addShotListener(TreeEventListener listener) {
		// EventListenerList accepts duplicates, so an identity check keeps a listener from being
		// added twice.
		for (TreeEventListener l : getShotListeners()) {
			if (l==listener) {
				return;
			}
		}
		listeners2.add(TreeEventListener.class, listener);
	}
	public void removeShotListener(TreeEventListener listener) {
		listeners2.remove(TreeEventListener.class, listener);
	}
	public TreeEventListener[] getShotListeners() {
		return listeners2.getListeners(TreeEventListener.class);
	}
	public CameraShotDialog(String title, MainFrame4 mainFrame, EntryStore2 shot)
	{
		// Calls the superclass constructor first, so session is read through the superclass; the
		// new scene's name is the scene count plus one, so with 3 scenes it is "4", and "1" when
		// getShots() returns null.
		super(title, mainFrame,(byte)6);
		scene=shot;
		if (scene==null) {
			Transform local=new Transform();
			local.setIdentity();
			scene=new EntryStore2(session.getSceneRoot(), String.valueOf((getShots()!=null ? getShots().size() : 0)+1), "",0L, local);
			Transform random=new Transform();
			random.setIdentity();
			scene.setTransform(random);
		}
		layoutPanels();
	}
	@Override
	protected void layoutMiddlePanel() {
		middlePanel = new StepDriver(this, (byte)(0 + 7));
		contentPanel.add(middlePanel, strings[70]);
		afterMiddleLayout();
	}
	@Override
	protected void onOk() {
		// modeCode is 0 only when modeFlag is non-zero; in that case a newly added scene is also
		// updated right away.
		int modeCode=getModeCode();
		// store the dialog values in the scene, register the scene with the session and close the dialog
		okButton.setName(strings[65]);
		if (scene.getShotList().size()==0 && this.pendingShots.size()==0) {
			String message=strings[15];
			String title=strings[66];
			// With no shots at all the user is asked to confirm; NO (value 1) leaves the dialog
			// open, while YES or closing the prompt goes on.
			int value=JOptionPane.showConfirmDialog(this, message, title, JOptionPane.YES_NO_OPTION);
			if (value==1) return;
		}
		// applyFields parses the position fields, so non-numeric text throws NumberFormatException
		// here and nothing is added to the scene or session.
		applyFields();
		scene.addShots(pendingShots);
		if (!session.getScenes().contains(scene)) {
			// A new scene is added only when the session returns a scene list.
			if (getShots()!=null) {
				session.addScene(scene);
				if (modeCode==0) {
					session.updateScene(scene);
				}
			}
		}
		else {
			// a scene already known to the session is only updated
			session.updateScene(scene);
		}
	    setVisible(false);
	}
	@Override
	protected void onCancel() {
		String message = strings[39];
		String title = strings[24];
		// Only YES hides the dialog; NO or closing the prompt keeps editing.
		int value = JOptionPane.showConfirmDialog(this, message, title, JOptionPane.YES_NO_OPTION);
		if (value == JOptionPane.YES_OPTION) {
			setVisible(false);
		}
	}
	
	/** The step panel pauses: its fields can't be edited until it goes on. */
	void receiveA(Object argument) {
		setStepEnabled(false);
	}

	/** The step panel is done: what it holds is applied to the scene. */
	void receiveB(AbstractTask step, Object argument) {
		setStepEnabled(true);
		applyFields();
	}

	/** The step panel goes on: its fields can be edited again. */
	void receiveC(AbstractTask step, Object argument) {
		setStepEnabled(true);
	}

	/**
	 * Affects only the direct children of middlePanel plus the OK button, so OK can't be pressed
	 * while the step is paused.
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

	private void applyFields() {
		int modeCode=getModeCode();
		scene.setName(nameField.getText());
		float zval = Float.parseFloat(zInput.getText());
		float yval = Float.parseFloat(yInput.getText());
		float xval = Float.parseFloat(xInput.getText());
		// The first argument comes from zInput, the field holding position.x, matching the order
		// worldToDisplay produced in addPositionFields.
		Point3dExt w = Registry2.getInstance().getConfig().displayToWorld(zval, yval, xval, true);
		Point3fExt v=new Point3fExt(w);
		// The new transform is the identity plus the translation column, so any rotation or scale
		// in the previous transform is dropped.
		Transform tf=new Transform();
		tf.setIdentity();
		tf.m03=v.x;
		tf.m13=v.y;
		tf.m23=v.z;
	    
		scene.setTransform(tf);
		
		// Each shot already in the scene is committed then updated; pending shots are not in this
		// list yet.
		for (Iterator<ColumnCell> iterator = scene.getShotList().iterator(); iterator.hasNext();) {
			ColumnCell cellValue = iterator.next();
            cellValue.commit();
            cellValue.update();
		}
		// For the button with text strings[11], mode strings[27] stays set only while modeCode is
		// non-zero (modeFlag 0); otherwise the code falls through and mode strings[51] replaces
		// it.
		if (getSelectedButton().getText()==strings[11]) {
			scene.setCameraMode(CameraMode.valueOf(strings[27]));
			if (modeCode!=0) {
				return;
			}
		}
		scene.setCameraMode(CameraMode.valueOf(strings[51]));
	}
	public void addShotTable(JPanel panel1, JPanel panel2) {
		panel1.add(panel2, strings[44]);
		panel2.setLayout(new MigLayout("", strings[4],
				strings[25]));
		
		panel2.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, Color.WHITE, null), strings[19], TitledBorder.CENTER, TitledBorder.TOP, null, null));
		//create the table
		JScrollPane scrollPane = new JScrollPane();
		panel2.add(scrollPane, strings[55]);
		// Column order must match the row array built in addShotRow.
		Object[] columnNames={strings[38],strings[8],strings[13],strings[10],strings[49],strings[33],strings[63],strings[34]};
		tableModel=new ReadOnlyTableModelC(this,null,columnNames);
		if (scene.getShotList().size()>0) {
			for (Iterator<ColumnCell> iterator = scene.getShotList().iterator(); iterator.hasNext();) {
				ColumnCell val=iterator.next();
				// A shot whose row can't be built is printed and skipped so the other rows still
				// load.
				try {
					 addShotRow(val);
				}
				catch (Throwable thr) {
					 System.out.println(thr.toString());
					 continue;
				 }
			}
		}
		shotTable=new ShotTable(this,tableModel);
		scrollPane.setViewportView(shotTable);
		shotTable.addMouseListener(new ShotTableMouseListener(this));
	}
	

	/**
	 * Name field goes into settingsPanel; the position and mode controls go into cameraPanel,
	 * which is not added to swapPanel here.
	 */
	public void buildSettings(JPanel swapPanel) {
		swapPanel.setLayout(new MigLayout("", strings[28]
				, strings[50]));
		swapPanel.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, Color.WHITE, null), strings[35], TitledBorder.CENTER, TitledBorder.TOP, null, null));
		settingsPanel=new JPanel();
		settingsPanel.setLayout(new MigLayout("", strings[4], strings[25]));
		swapPanel.add(settingsPanel, strings[37]);
		
		JCheckBox addButton=new JCheckBox(strings[12]);
		swapPanel.add(addButton, strings[61]);
		addButton.addActionListener(new ToggleListener2(this,swapPanel));
		cameraPanel=new CascadingEnablePanel(this);
		cameraPanel.setLayout(new MigLayout("", strings[4], strings[25]));
		addNameField(settingsPanel);
		addPositionFields(cameraPanel, true);
	}
	private void addNameField(JPanel settingsPanel2) {
		JLabel xLabel = new JLabel(strings[69]);
		settingsPanel2.add(xLabel, strings[42]);
		// A new text field replaces the one made at construction, so the field read by applyFields
		// is this one.
		nameField = new JTextField();
		nameField.setText(scene.getName());
		settingsPanel2.add(nameField, strings[18]);
		nameField.setColumns(10);
	}
	private void addPositionFields(JPanel controlPanel, boolean on) {
		    //get the position data from the selected item
		    JLabel label10 = new JLabel(strings[36]);
		    label10.setEnabled(on);
		    controlPanel.add(label10, strings[31]);
		    Transform localToView = scene.getTransform();
		    Point3dExt context = new Point3dExt();
			AppConfig toZUp = Registry2.getInstance().getConfig();
		    // Only the translation column of the scene transform is read and converted to display
		    // coordinates; without a transform the default Point3dExt is used.
		    if (localToView!=null) {
		    	context = toZUp.worldToDisplay(localToView.getM03(), localToView.getM13(), localToView.getM23(), true);
		    }
			position=new Point3dExt(context.x, context.y, context.z);
		    zInput.setEnabled(on);
			controlPanel.add(zInput, strings[62]);
		    zInput.setColumns(10);
		    zInput.setText(position.x+"");
		    // Each edit parses the whole text, so partial input such as "-" throws inside the
		    // listener and leaves position unchanged.
		    ChangeListener docListener = e -> {position.x=Float.parseFloat(zInput.getText());
		    xField.setText(TimeFormat.format(position.x)+"");
		    notifyPositionChanged();};
		    UiStyles.addTextChangeListener(zInput, docListener);	    
		    yInput.setEnabled(on);
			controlPanel.add(yInput, strings[57]);
		    yInput.setColumns(10);
		    yInput.setText(position.y+"");
		    
		    ChangeListener docListener2 = e -> {position.y=Float.parseFloat(yInput.getText());
		    yField.setText(TimeFormat.format(position.y)+"");
		    notifyPositionChanged();};
		    UiStyles.addTextChangeListener(yInput, docListener2);	    
		    xInput.setEnabled(on);
			controlPanel.add(xInput, strings[53]);
		    xInput.setColumns(10);
		    xInput.setText(position.z+"");
		    
		    ChangeListener docListener3 = e -> {position.z=Float.parseFloat(xInput.getText());
		    zField.setText(TimeFormat.format(position.z)+"");
		    notifyPositionChanged();};
		    UiStyles.addTextChangeListener(xInput, docListener3);	    
			// camera mode choice of the scene
		    JLabel label3 = new JLabel(strings[26]);
		    label3.setEnabled(on);
			controlPanel.add(label3, strings[67]);
	        JRadioButton rb1=new JRadioButton(strings[6]);
			JRadioButton rb2=new JRadioButton(strings[68]);
            // In Sequenceur_Camera mode rb2 is chosen, unless modeFlag is non-zero; then both get
            // selected before grouping, and ButtonGroup.add keeps rb1, added first, and clears
            // rb2.
            if (scene.getCameraMode()==CameraMode.Sequenceur_Camera) {
            	rb2.setSelected(true);
            	if (getModeFlag()!=0) {
            		rb1.setSelected(true);
            	}
            }
            else {
            	rb1.setSelected(true);
            }
			modeGroup = new ButtonGroup( );
			modeGroup.add(rb1);
			modeGroup.add(rb2);
			rb1.setEnabled(on);
			rb2.setEnabled(on);
			controlPanel.add(rb1, strings[41]);
			controlPanel.add(rb2, strings[29]);
		}
		public void addLinkPanel(JPanel swapPanel, JPanel targetPanel) {
			// A new panel is always built here and placed in swapPanel under strings[3].
			targetPanel=new JPanel();
			targetPanel.setLayout(new MigLayout("", strings[4],strings[25]));
			swapPanel.add(targetPanel, strings[3]);
			// The shot panel works on a cell bound to this scene and is hooked to shot events,
			// panel events and the event bus notifications, so it hears each position change.
			shotPanel= new CascadeOwner(this,new ColumnCell(scene));
			addShotListener(shotPanel);
			addPanelListener(shotPanel);
			getEventBus().addNotificationListener(shotPanel);
			targetPanel.add(shotPanel, strings[42]);
			addAddButton(targetPanel);
			
		}
		private void addAddButton(JPanel parent) {
			JButton addButton=new JButton(strings[43]);
			// The new cell copies the shot panel's current settings and is named by the next row
			// number: with 2 rows it becomes "3".
			addButton.addActionListener(e -> 				{ColumnCell local = new ColumnCell(scene);
				 shotPanel.applyTo(local);
				 int count=(tableModel.getRowCount()+1);
				 local.setName(count+"");
				 addShotRow(local);
			 pendingShots.add(local);});
			parent.add(addButton, strings[3]);
		}
	private void addShotRow(ColumnCell shot)
		{
			String name = shot.getName();
			String camera = shot.getCameraName();
			// Missing transition fields and a missing next entry become empty strings; name,
			// camera, link, position and previous are used as returned.
			String mode = shot.getLink().getLabel();
			String transition = shot.getTransition()!=null ? shot.getTransition().getName() : "";
			String duration = shot.getTransition()!=null ? TimeFormat.format(shot.getTransition().getDuration()) : "";
			String position = shot.getPosition();
			String prevEntry = shot.getPrevious();
			String nextEntry = shot.getNext()!=null ? shot.getNext() : "";
			Object[] row = {name, camera, mode, transition, duration, position, prevEntry, nextEntry};
			tableModel.addRow(row);
		}
	@Override
	public String getSummary() {
		int modeCode = getModeCode();
		String scriptHeader = strings[14];
		String detail2 = strings[17];
		// The summary is built from fixed table entries in a set order; the strings[7],
		// strings[14] and strings[48] block is included only when strings[14] isn't null.
		String	summaryDetail =new StringBuilder(String.valueOf(detail2)).append(strings[60]).toString();
			if( scriptHeader!=null) {
				summaryDetail =new StringBuilder(String.valueOf(summaryDetail)).append(strings[7]).append(scriptHeader).append(strings[48]).toString();
			}
			summaryDetail =new StringBuilder(String.valueOf(summaryDetail))
					.append(strings[20]).toString();
			summaryDetail =new StringBuilder(String.valueOf(summaryDetail))
					.append(strings[30]).toString();
			summaryDetail =new StringBuilder(String.valueOf(summaryDetail))
					.append(strings[46]).toString();
			summaryDetail =new StringBuilder(String.valueOf(summaryDetail))
					.append(strings[54]).toString();
			summaryDetail =new StringBuilder(String.valueOf(summaryDetail))
					.append(strings[45]).toString();
			summaryDetail =new StringBuilder(String.valueOf(summaryDetail))
					.append(strings[59]).toString();
			summaryDetail =new StringBuilder(String.valueOf(summaryDetail)).append(strings[1]).toString();
			summaryDetail =new StringBuilder(String.valueOf(summaryDetail))
					.append(strings[9]).toString();
			summaryDetail =new StringBuilder(String.valueOf(summaryDetail))
					.append(strings[56]).toString();
			summaryDetail =new StringBuilder(String.valueOf(summaryDetail))
					.append(strings[16]).toString();
			summaryDetail =new StringBuilder(String.valueOf(summaryDetail)).append(strings[0]).toString();
			summaryDetail =new StringBuilder(String.valueOf(summaryDetail))
					.append(strings[9]).toString();	
			summaryDetail =new StringBuilder(String.valueOf(summaryDetail))
					.append(strings[2]).toString();
			summaryDetail =new StringBuilder(String.valueOf(summaryDetail))
					.append(strings[52]).toString();	
			summaryDetail =new StringBuilder(String.valueOf(summaryDetail))
					.append(strings[64]).toString();
			summaryDetail =new StringBuilder(String.valueOf(summaryDetail))
					.append(strings[9]).toString();
			summaryDetail =new StringBuilder(String.valueOf(summaryDetail))
					.append(strings[32]).toString();
			summaryDetail =new StringBuilder(String.valueOf(summaryDetail))
					.append(strings[5]).toString();	
			summaryDetail =new StringBuilder(String.valueOf(summaryDetail))
					.append(strings[9]).toString();
			summaryDetail =new StringBuilder(String.valueOf(summaryDetail))
					.append(strings[47]).toString();
			summaryDetail =new StringBuilder(String.valueOf(summaryDetail))
					.append(strings[58]).toString();
			summaryDetail =new StringBuilder(String.valueOf(summaryDetail))
					.append(strings[9]).toString();
			summaryDetail =new StringBuilder(String.valueOf(summaryDetail))
					.append(strings[21]).toString();
			summaryDetail =new StringBuilder(String.valueOf(summaryDetail))
					.append(strings[40]).toString();
		// Each call made while modeCode is 0 (modeFlag non-zero) raises the Counter2 count by one,
		// so calling this repeatedly counts more than once.
		if (modeCode==0) {
			Counter2.setCount(Counter2.getCount()+1);
		}
		return summaryDetail;
	}
	private void notifyPositionChanged() {
		// The event carries the position object itself under strings[22], delivered through
		// nodeSelected.
		TreeEvent event=new TreeEvent();
		event.put(strings[22], position);
		for(TreeEventListener listener: getShotListeners()){
            listener.nodeSelected(event);
        }
	}
	private void notifyChanged() {
		// The check uses the superclass listener array, but the event still goes only to the shot
		// listeners.
		if (getListenerArray()!=null && getListenerArray().length>0) {
			TreeEvent event=new TreeEvent();
			event.put(strings[23], position);
			for(TreeEventListener listener: getShotListeners()){
		        listener.nodeSelected(event);
		    }
		}
	}
	/**
	 * Static accessor that gives other classes the dialog's session.
	 */
	static Session getController(CameraShotDialog cameraShotDialog) {
		return cameraShotDialog.session;
	}
	static {
		// Fills the table from data by reading a length char, taking that many chars and xoring
		// each with the key combined with a mask that repeats every seven chars; after the first
		// run the data, length and key are reset for a second stage, and the loop ends once the
		// data is used up.
		String[] decryptedStrings = new String[71];
		int count = 0;
		String data = "";
		int dataLength = data.length();
		char partLength = 'S';
		int index = -1;
		// Resets modeFlag to 0 whenever the class is loaded, so getModeCode starts at 86.
		setModeFlag(0);
		outer: while (true) {
			int key = 24;
			index++;
			String part = data.substring(index, index + partLength);
			int stage = -1;
			while (true) {
				char[] chars = part.toCharArray();
				int pos = 0;
				// every char is xored with the key and a seven-step mask
				do {
					int mask;
					switch (pos % 7) {
					case 0:
						mask = 30;
						break;
					case 1:
						mask = 76;
						break;
					case 2:
						mask = 5;
						break;
					case 3:
						mask = 42;
						break;
					case 4:
						mask = 46;
						break;
					case 5:
						mask = 40;
						break;
					default:
						mask = 27;
						break;
					}
					chars[pos] = (char) (chars[pos] ^ (key ^ mask));
				} while (++pos < chars.length);
				String value = new String(chars).intern();
				decryptedStrings[count++] = value;
				index += partLength;
				if (stage == 0) {
					if (index >= dataLength) {
						break outer;
					}
					partLength = data.charAt(index);
				} else {
					if (index < dataLength) {
						partLength = data.charAt(index);
						continue outer;
					}
					data = "";
					dataLength = data.length();
					partLength = '\u0010';
					index = -1;
				}
				key = 113;
				index++;
				part = data.substring(index, index + partLength);
				stage = 0;
			}
		}
		strings = decryptedStrings;
	}
	private static int modeFlag;
	public static void setModeFlag(int flag) {
	    CameraShotDialog.modeFlag = flag ;
	}
	public static int getModeFlag() {
	    return modeFlag;
	}
	public static int getModeCode() {
		// modeFlag 0 gives 86 and any other flag gives 0, so callers test for 0 to find a non-zero
		// flag.
		if (CameraShotDialog.getModeFlag()==0)
			return 86; else return 0;
	}
/**
 * Text table with 71 slots, filled once by the static block and read by every method above.
 */
private static final String[] strings;
}
