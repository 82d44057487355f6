/*
 * Table cell editor for a length in metres. Editing starts by wrapping the cell's Double in a
 * Measure and loading it into a value field; stopCellEditing accepts only a non-null, non-NaN
 * value, pushing it into the field and its value model, and otherwise marks the spinner red and
 * keeps editing open.
 */
package unnamed;

import java.awt.Color;
import java.awt.Component;

import javax.swing.DefaultCellEditor;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.border.LineBorder;

public class QuantityCellEditor extends DefaultCellEditor
{
   private static final long serialVersionUID = -226489301021264032L;

   /**
    * Built during instance initialization, before the constructor body, so getComponent below can
    * already reach its spinner.
    */
   protected TextEditor quantity = UiStyles.createValueField(PropertyType.LENGTH, UnitSystem.METRE, 0.,  title, LocalizedMessage.EMPTY);

   public QuantityCellEditor()
   {
      super( new JTextField() );
      // Replaces the plain text field given to super with the spinner's text field returned by the
      // overridden getComponent.
      editorComponent = (JComponent)getComponent();
   }

   @Override
   public Object getCellEditorValue()
   {
      return quantity.currentValue();
   }

   @Override
   public boolean stopCellEditing()
   {
      Measure newValue = (Measure) getCellEditorValue();
      // For example a NaN entry returns false here, so the table stays in edit mode until a number
      // is entered.
      if( newValue != null && !Double.isNaN(newValue.doubleValue()) )
      {
         quantity.accept( newValue );
         quantity.applyValue( newValue );
         quantity.getValueModel().setValue(null, newValue, true);

         return super.stopCellEditing();
      }
      quantity.createComponent2().setBorder( new LineBorder( Color.red ) );
      return false;
   }

   @Override
   public Component getComponent()
   {
      ModelSpinner spinner = (ModelSpinner) quantity.createComponent2();
      return spinner.getTextField2();
   }

   @Override
   public Component getTableCellEditorComponent(JTable table, Object v, boolean isSelected, int row, int col)
   {
      final int count = Settings.getCounter();
      Component component;
      component = super.getTableCellEditorComponent(table, v, isSelected, row, col);
      Measure newValue;
      // The cell value must be a Double; it is taken as metres.
      newValue = new Measure<>( UnitSystem.METRE, ((Double) v).doubleValue() );
      quantity.accept( newValue );
      ((JComponent) component).setBorder( new LineBorder( Color.BLACK ) );
      if(Counter2.getFlag() != 0)
         Settings.setCounter( count+1 );
      return component;
   }

private static final String title;
// XOR-decoded constant
static
{
   char[] chars = "".toCharArray();
   int index = 0;
   do
   {
      int mask = switch (index % 7)
      {  case 0 -> 17;
         case 1 -> 37;
         case 2 -> 28;
         case 3 -> 21;
         case 4 -> 124;
         case 5 -> 37;
         default -> 24;
      };
      chars[index] = (char)(chars[index] ^ (115 ^ mask));
      index++;
   } while (index < chars.length);
   title = new String(chars).intern();
}
}
