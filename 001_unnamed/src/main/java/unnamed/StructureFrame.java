/*
 * Builds an always-on-top window that lists the accounts of one ColumnView as read-only table
 * rows. Each row holds an account's index, position, azimuth in degrees, axis, formatted time and
 * note. The constructor needs a non-null compound, because it reads its name and accounts at once.
 * The project is passed to the window focus handler and used by getBonds. Every label, column
 * title and layout constraint comes from the static strings table, which the static initializer
 * fills when the class loads, before any constructor can run.
 */
package unnamed;

import java.awt.Color;
import java.awt.EventQueue;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.HashMap;
import java.util.List;

import javax.swing.JButton;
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

public class StructureFrame extends JFrame implements KeyFilter, MouseListener 
{
	private final JPanel contentPanel;
	private JTextField textField;
	private JTable table;

	private Project project = null;
	private ColumnView compound = null;
	
    private DefaultTableModel tableModel;
	
	private HashMap<String,ActivityElement> propertyMap = new HashMap<String,ActivityElement>(); 
	private HashMap<String,ColumnView> compoundMap = new HashMap<String,ColumnView>();


		public static void main(String[] args) 
	{
		// Only queues NoOpRunnable3 on the Swing event dispatch thread and returns; main builds no
		// frame itself.
		EventQueue.invokeLater(new NoOpRunnable3());
		
	}
	
	public Project getProject() {
		return project;
	}

	public void setProject(Project project) {
		this.project = project;
	}

	public HashMap<String,ActivityElement> getPropertyMap() {
		return propertyMap;
	}
	
	public HashMap<String,ColumnView> getCompoundMap() {
		return compoundMap;
	}
	
	
	/**
	 * Delegates to the project field, so calling it before a project is set throws a
	 * NullPointerException.
	 */
	public List<Bond> getBonds()
	{
		return project.getBonds();
	}
	
	public StructureFrame(Project project, ColumnView compound) {	
		
		setTitle(strings[12]);
		setAlwaysOnTop(true);
		setBounds(100, 100, 450, 300);
		contentPanel = new JPanel();
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		setContentPane(contentPanel);
		contentPanel.setLayout(new MigLayout("", strings[9], strings[10]));
		{
			
			// The handler gets the constructor's project argument, since the field is assigned
			// only a few lines further down.
			addWindowFocusListener(new WindowFocusHandler6(this,project));
			

			JPanel panel = new JPanel();
			contentPanel.add(panel, strings[14]);
			panel.setLayout(new MigLayout("", strings[19], strings[18]));
			{
			    this.project = project;
			    this.compound = compound;

				JLabel lblNewLabel = new JLabel(this.compound.getName());
				panel.add(lblNewLabel,strings[11]);
			
				JScrollPane scrollPane = new JScrollPane();
				contentPanel.add(scrollPane, strings[17] );
				contentPanel.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, Color.DARK_GRAY, null), "", TitledBorder.CENTER, TitledBorder.TOP, null, null));
			  
				Object[] columnNamesResults = { strings[22],strings[1], strings[13],strings[8],strings[7],strings[2],strings[21],strings[4]};
			
			    // The eight values put into each row below must keep the same order as these eight
			    // column titles.
			    tableModel = new ReadOnlyGridModel(this, null,columnNamesResults);
			
				table = new ResultTable(this,tableModel);

				//Populate the row data
				
				for (Account w: (Iterable<Account>) this.compound.getAccounts())
				{
				
				    
				int index = w.getIndex();
				double x = w.getPosition().x;
				double y = w.getPosition().y;
				double z = w.getPosition().z;
				double azimuth = w.getAzimuth();
				String experimentId = w.getAxis();
				long time = w.getAmount();
				String flags = w.getNote();
				
				  // Azimuth is converted from radians to degrees; for example, Math.PI/2 becomes
				  // 90.0. The x, y and z values go in unchanged.
				  Object[] rowDataResults={index, x,y,z,azimuth*180/Math.PI,experimentId,Dialogs.formatTime(time),flags};
		        
				  tableModel.addRow(rowDataResults);
				  
				}
				  
			    scrollPane.setViewportView(table);
	
			    table.addMouseListener(new ResultsMouseHandler(this));
				
	      		JPanel buttonPane = new JPanel();
				contentPanel.add(buttonPane, strings[20]);
				JButton okButton = new JButton(strings[3]);
				// Does the same as the cancel button below: it only hides the frame and leaves it
				// in memory.
				okButton.addActionListener (e -> {
					setVisible(false);
				});
	
				buttonPane.setLayout(new MigLayout("", strings[0], strings[15]));
				buttonPane.add(okButton, strings[5]);
				JButton cancelButton = new JButton(strings[6]);
				cancelButton.addActionListener(e -> setVisible(false));
				
				buttonPane.add(cancelButton,strings[16] );
				
				
			}
		}
	}


	@Override
	public boolean matchesKey(KeyEvent e) {
		
		// Both branches return true, so every key event matches, whether or not it is Control.
		switch (e.getKeyCode()) {

		case KeyEvent.VK_CONTROL:

			return true;

			
		default:

			return true;
		}
	}


	@Override
	public void mouseClicked(MouseEvent e) {
		
	}


	@Override
	public void mouseEntered(MouseEvent e) {
		
	}


	@Override
	public void mouseExited(MouseEvent e) {
		
	}


	@Override
	public void mousePressed(MouseEvent e) {
		
	}


	@Override
	public void mouseReleased(MouseEvent e) {
		
	}
	private  static int[] state;

	/**
	 * Keeps the caller's array reference, so any later writes to that array show through getStates
	 * and flags.
	 */
	public static void setState(final int[] states) {

		state = states;
		
	}
	
	/** Same as getStates. */
	public static int[] flags() {
		return getStates();
	}

	public static int[] getStates() {

		return state;
		
	}

	private static final String[] strings;

	// Decodes the XOR-encoded string table in chunks whose lengths are stored inline
	static {
		// The table has 23 slots. count is the next free slot, and each decoded chunk fills
		// exactly one of them.
		String[] decoded = new String[23];
		int count = 0;
		int[] buffer = new int[5];
		String encoded = "";
		int length = encoded.length();
		int chunkSize = 12;
		int index = -1;
		// Publishes the five-int buffer as the static state before any decoding starts.
		StructureFrame.setState(buffer);
		outer:
		while (true) {
			int key = 60;
			index++;
			// index goes from -1 to 0, so the first chunk covers characters 0 to 11. Each later
			// chunk's length is the character just before that chunk.
			String chunk = encoded.substring(index, index + chunkSize);
			int mode = -1;
			while (true) {
				char[] chars = chunk.toCharArray();
				int n = 0;
				do {
					final int dx;
					// Each character is XORed with key ^ dx. dx cycles through seven fixed values
					// by position, so position 7 reuses position 0's value.
					switch (n % 7) {
					case 0:
						dx = 48;
						break;
					case 1:
						dx = 35;
						break;
					case 2:
						dx = 63;
						break;
					case 3:
						dx = 48;
						break;
					case 4:
						dx = 6;
						break;
					case 5:
						dx = 120;
						break;
					default:
						dx = 10;
						break;
					}
					chars[n] = (char) (chars[n] ^ (key ^ dx));
					n++;
				} while (n < chars.length);
				String value = new String(chars).intern();
				// Mode -1 decodes the first table with key 60. When that table runs out, encoded
				// is replaced, the next length becomes 5 and the mode becomes 0. In mode 0,
				// running out of input assigns decoded to strings and leaves both loops.
				switch (mode) {
				case 0:
					decoded[count++] = value;
					if ((index += chunkSize) < length) {
						chunkSize = encoded.charAt(index);
						break;
					}
					strings = decoded;
					break outer;
				default:
					decoded[count++] = value;
					// For example, after a 12-character chunk at 0, index becomes 12. The
					// character there is read as the next length, and index++ then moves to 13,
					// where that chunk starts.
					if ((index += chunkSize) < length) {
						chunkSize = encoded.charAt(index);
						continue outer;
					}
					encoded = "";
					length = encoded.length();
					chunkSize = 5;
					index = -1;
					break;
				}
				// Reached when the first table ends and after each mode-0 chunk that has input
				// left. The key stays 9 for every remaining chunk.
				key = 9;
				index++;
				chunk = encoded.substring(index, index + chunkSize);
				mode = 0;
			}
		}
	}
}
