package unnamed;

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

public class ItemListFrame extends JFrame implements KeyFilter, MouseListener {

	private JPanel mainPanel;
	private JTextField searchField;
	private JTable table;
	private Session project = null;
	private ItemShape group = null;
	
	private DefaultTableModel tableModel;
	private HashMap<String, ActivityGroup> layerMap = new HashMap<String, ActivityGroup>();
	private HashMap<String, ItemShape> groupMap = new HashMap<String, ItemShape>();
	
	
	public static void main(String[] args) {
		EventQueue.invokeLater(new NoOpTask2());
	}
	
	public Session getProject() {
		return project;
	}

	public void setProject(Session project) {
		this.project = project;
	}
	
	public HashMap<String, ActivityGroup> getLayerMap() {
		return layerMap;
	}

	public HashMap<String, ItemShape> getGroupMap(){
		return groupMap;
	}
	
	public List<EntryStore2> getRecords() {
		return project.getEntries();
	}
	
	public ItemListFrame(Session project, ItemShape group) {
		String[] layout = labels;
		
		setTitle(layout[22]);
		setAlwaysOnTop(true);
		setBounds(100, 100, 450, 300);
		this.mainPanel = new JPanel();
		mainPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		setContentPane(mainPanel);
		this.mainPanel.setLayout(new MigLayout("", layout[7], layout[17]));
		addWindowFocusListener(new WindowFocusHandler3(this, project));
		
		JPanel combinationPane = new JPanel();
		mainPanel.add(combinationPane, layout[20]);
		combinationPane.setLayout(new MigLayout("", layout[4], layout[0]));
		
		
		this.project = project;
		this.group = group;
	
		combinationPane.add(new JLabel(this.group.getLabel()), layout[18]);
		
		JScrollPane scrollPane = new JScrollPane();
		mainPanel.add(scrollPane, layout[10]);

		mainPanel.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, Color.DARK_GRAY, null), "", TitledBorder.CENTER, TitledBorder.TOP, null, null));
				
		Object[] columnNames = {layout[19], layout[12], layout[9], layout[2], layout[14], layout[13], layout[8], layout[15]};
	
		this.tableModel = new ReadOnlyTableModelB(this, null, columnNames);
		
		
		table = new ItemTable(this, tableModel);
		
		Iterator iter = group.getTracks().iterator();
		while (iter.hasNext()) {
			Track record = (Track)iter.next();
		
			int id = record.getId();
			double x = record.getPosition().x;
			double y = record.getPosition().y;
			double z = record.getPosition().z;
			double angle = record.getAngle();
			angle = angle * 180 / Math.PI;
			
			String action = record.getName();
			String duration = TimeFormat.format(record.getDuration());
		
			String comment = record.getComment();
			Object[] rowData = {id, x, y, z, angle, action, duration, comment};
			
			tableModel.addRow(rowData);
		}
		
		scrollPane.setViewportView(table);
		
		
		
		table.addMouseListener(this);
		
		JPanel commandPane = new JPanel();
		mainPanel.add(commandPane, layout[5]);
		
		JButton selectButton = new JButton(layout[21]);
		selectButton.addActionListener(e -> {this.setVisible(false);});
		commandPane.setLayout(new MigLayout("", layout[16], layout[6]));
		commandPane.add(selectButton, layout[1]);
		
		JButton cancelButton = new JButton(layout[3]);
		cancelButton.addActionListener(e -> {this.setVisible(false);});
		commandPane.add(cancelButton, layout[11]);
	}

	public boolean accepts(KeyEvent e) {
		switch(e.getKeyCode()) {
		case KeyEvent.VK_CONTROL: return true;
		default: break;
		}
		return true;
	}

	public void mouseClicked(MouseEvent e) {}
	public void mousePressed(MouseEvent e) {}
	public void mouseReleased(MouseEvent e) {}
	public void mouseEntered(MouseEvent e) {}
	public void mouseExited(MouseEvent e) {}

public static int[] getIndices() {
		return indices;
	}

	public static void setIndices(int[] indices) {
		ItemListFrame.indices = indices;
	}

	private static final String[] labels;
	private static int[] indices;
	// Decodes the label table from two packed parts, each chunk prefixed by its length
	static {
		String[] decoded = new String[23];
		setIndices(new int[5]);
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		char chunkLength = '\u0002';
		int position = -1;
		int key = 78;
		boolean lastPart = false;
		while (true) {
			position++;
			char[] chars = packed.substring(position, position + chunkLength).toCharArray();
			for (int k = 0; k < chars.length; k++) {
				int mask = k % 7 == 0 ? 90 : (k % 7 == 1 ? 76 : (k % 7 == 2 ? 45 : (k % 7 == 3 ? 117 : (k % 7 == 4 ? 122 : (k % 7 == 5 ? 13 : 72)))));
				chars[k] = (char)(chars[k] ^ (key ^ mask));
			}
			decoded[count++] = new String(chars).intern();
			position += chunkLength;
			if (position < packedLength) {
				chunkLength = packed.charAt(position);
				continue;
			}
			if (lastPart) {
				break;
			}
			packed = "";
			packedLength = "".length();
			chunkLength = '\u0002';
			position = -1;
			key = 89;
			lastPart = true;
		}
		labels = decoded;
	}
	
}
