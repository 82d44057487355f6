package unnamed;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.tree.DefaultTreeCellRenderer;

import org.jdesktop.swingx.treetable.MutableTreeTableNode;

public class StatusCellRenderer extends DefaultTreeCellRenderer {
	private static final long serialVersionUID = 1L;
	private static final Icon closedIcon;
	private static final Icon openIcon;
	private static final String[] strings;
	
	private Border cellBorder = BorderFactory.createEmptyBorder(-2, 0, 0, 0);
	private Border panelBorder = BorderFactory.createEmptyBorder(-3, 0, 0, 0);

	PropertyMap iconMapper;
	List<String> propertyNames;
	String textProperty;
	int labelWidth;
	ImageIcon mainIcon = null;
	
	JPanel panel;
	JLabel textLabel;
	List<JLabel> labels = new ArrayList<>();

	static {
		String[] table = new String[4];
		int count = decodeChunks("", '\u0004', 14, table, 0);
		decodeChunks("", '\u0004', 10, table, count);
		strings = table;
		closedIcon = (Icon) UIManager.get(strings[3]);
		openIcon = (Icon) UIManager.get(strings[1]);
	}
	
	// Splits a masked blob into chunks; every chunk after the first is preceded by its length
	private static int decodeChunks(String blob, char firstLength, int key, String[] out, int index) {
		int pos = -1;
		char length = firstLength;
		while (true) {
			pos++;
			out[index++] = unmask(blob.substring(pos, pos + length), key);
			pos += length;
			if (pos >= blob.length())
				return index;
			length = blob.charAt(pos);
		}
	}
	
	private static String unmask(String chunk, int key) {
		char[] chars = chunk.toCharArray();
		int pos = 0;
		do {
			chars[pos] = (char) (chars[pos] ^ (key ^ maskAt(pos)));
			pos++;
		} while (pos < chars.length);
		return new String(chars).intern();
	}
	
	private static int maskAt(int pos) {
		switch (pos % 7) {
		case 0:
			return 115;
		case 1:
			return 49;
		case 2:
			return 66;
		case 3:
			return 97;
		case 4:
			return 113;
		case 5:
			return 21;
		default:
			return 15;
		}
	}
	
	public StatusCellRenderer(PropertyMap iconMapper, List<String> propertyNames, String textProperty, ImageIcon mainIcon, int labelWidth) {
		this.iconMapper = iconMapper;
		this.propertyNames = propertyNames;
		this.textProperty = textProperty;
		this.labelWidth = labelWidth;
		this.mainIcon = mainIcon;
		
		panel = new JPanel(new BorderLayout());
		panel.setOpaque(true);
		
		JPanel labelPanel = new JPanel();
		labelPanel.setOpaque(false);
		
		ToggleControl toggle = new ToggleControl(this, this.mainIcon);
		labels.add(toggle);
		labelPanel.add(toggle);
		
		for (String s : this.propertyNames) {
			JLabel label = new JLabel(new ImageIcon());
			labels.add(label);
			labelPanel.add(label);
		}
			
		panel.add(labelPanel, strings[0]);

		textLabel = new JLabel(" ");
		textLabel.setPreferredSize(new Dimension(labelWidth, 0));
		textLabel.setBorder(cellBorder);
		labelPanel.setBorder(panelBorder);
		setBorder(cellBorder);

		panel.add(textLabel, strings[2]);
		
	}

	@Override
	public Component getTreeCellRendererComponent(JTree tree, Object value,
			boolean selected, boolean expanded, boolean leaf, int row,
			boolean hasFocus) {
		super.getTreeCellRendererComponent(tree, value, leaf, expanded, leaf, row, hasFocus);
		NodeTransferable item = (NodeTransferable)((MutableTreeTableNode)value).getUserObject();

		for (JLabel l : labels)
			l.setVisible(false);
		
		ToggleControl toggle = (ToggleControl) labels.get(0);
		toggle.setVisible(false);
		if (item.getNode() instanceof Layer2) {
			Layer2 L = (Layer2)item.getNode();
			Analysis2 analysis = L.getAnalysis();
			if (analysis != null) {
				toggle.setValue(analysis.getValue());
				if (L.isActive())
					toggle.setChecked(true);
				else
					toggle.setChecked(false);
				toggle.setToggleEnabled(true);
				toggle.setVisible(true);
			}
		}
				
		int i = 1;	// don't process first label, it's ToggleControl
		for (String s : propertyNames) {
			JLabel label = labels.get(i);
			Object data = null;
			boolean valid = false;
			try {
				data = item.getNodeData(s);
				valid = true;
			} catch (Exception e) { }
		
			if (data != null && valid) {
				ImageIcon icon = (ImageIcon) ((PropertyMap)iconMapper.get(s)).get(data);
				if (icon != null) {
					label.setIcon(icon);
					label.setVisible(true);
				}
			}
			i++;
		}
		
		setOpenIcon(openIcon);
		setClosedIcon(closedIcon);
		panel.setOpaque(false);
		
		Object o = null;
		try {
			o = item.getNodeData(textProperty);
		} catch (Exception e) {Log.logger.debug(Log.format(e));}
		if (o != null) {
			textLabel.setText(o.toString());
			Font font = textLabel.getFont();
			textLabel.setFont(font.deriveFont(Font.PLAIN));
			if (item.getNode() instanceof Layer2) {
				Layer2 L = (Layer2)item.getNode();
				if (L.isActive())
					textLabel.setFont(font.deriveFont(Font.BOLD));
			}
		}
		return panel;
	}

}
