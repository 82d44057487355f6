/*
 * Renders combo-box list cells as a centred text field inside a vertical BoxLayout panel. The same
 * panel instance is returned for every cell, updated with the value's label and, when showBorder
 * is set, with a matte border painted from the value's icon.
 */
package unnamed;

import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.ListCellRenderer;

class ItemRendererPanel extends JPanel implements ListCellRenderer{
   private static final long serialVersionUID = 1L;
   private boolean showBorder;
   private JTextField textField;
   final ComboBoxEditor owner;
   

   public ItemRendererPanel(ComboBoxEditor owner,boolean showBorder) {
      super();
      this.owner = owner;
      this.showBorder = showBorder;
      textField = new JTextField();
      textField.setHorizontalAlignment(JTextField.CENTER);
      this.setLayout(new BoxLayout(this,BoxLayout.Y_AXIS));
      add(textField);
      
   }
   
   @Override
   public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
      // Values that are not Element4 leave the text field as it was last set, because the shared
      // panel is returned unchanged.
      if (value instanceof Element4) {
         Element4 item = (Element4) value;
         if (item != null) {
            if(showBorder) {
               int v = 2;
               // Selected cells get wider side borders, 10 on the left and right against 2, with 2
               // on the top and bottom either way.
               int h = isSelected?10:2;
               textField.setBorder(BorderFactory.createMatteBorder(v, h, v, h, item.getIcon()));
            }

            

            textField.setText(item.getLabel());
         }
      }
      return this;
   }
}
