/*
 * Renders each list cell by reusing one panel holding a centered text field, filled with a
 * FileNode's label and, if bordering is on, a matte border in the node's color. Values other than
 * FileNode, null included, leave the last cell's text and border unchanged.
 */
package unnamed;

import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.ListCellRenderer;
import javax.swing.SwingConstants;
import javax.swing.border.Border;

class ItemCellRenderer2 extends JPanel implements ListCellRenderer {
	private static final long serialVersionUID = 1L;

	private JTextField textField;
	
	private boolean bordered;

	public ItemCellRenderer2(boolean bordered) {
		super();
		
		this.bordered = bordered;
		
		textField = new JTextField();
		textField.setHorizontalAlignment(SwingConstants.CENTER);
		
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		add(textField);
	}

	@Override
	public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
			boolean cellHasFocus) {
		
		if( !(value instanceof FileNode fileUnit ))
			return this;
		
		
		if(fileUnit!=null){
		
		if (bordered) {
			int ypad = 2;
			// Selected cells get 10-pixel side borders instead of 2, so their insets become 2, 10,
			// 2, 10.
			int xpad = isSelected ? 10 : ypad;
			Border selectedBorder = BorderFactory.createMatteBorder(ypad, xpad, ypad, xpad, fileUnit.getColor());
			textField.setBorder(selectedBorder);
		}
		
			textField.setText(fileUnit.getLabel());
		
		} 
		
		
		return this;
	}

}
