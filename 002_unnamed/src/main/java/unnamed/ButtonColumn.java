package unnamed;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.AbstractCellEditor;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.LineBorder;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;

/**
 * The ButtonColumn class provides a renderer and an editor that looks like a
 * JButton. The renderer and editor will then be used for a specified column in
 * the table. The TableModel will contain the String to be displayed on the
 * button.
 *
 * The button can be invoked by a mouse click or by pressing the space bar when
 * the cell has focus. Optionally a mnemonic can be set to invoke the button.
 * When the button is invoked the provided Action is invoked. The source of the
 * Action will be the table. The action command will contain the model row
 * number of the button that was clicked.
 *
 */
public class ButtonColumn extends AbstractCellEditor
   implements TableCellRenderer, TableCellEditor, ActionListener, MouseListener
{
   private static final long serialVersionUID = 1L;
   private JTable table;
   private Action action;
   private int mnemonic;
   private Border defaultBorder;
   private Border focusBorder;

   private JButton rendererButton;
   private JButton editorButton;
   private Object value;
   private boolean pressed;

   /**
    * @param table    the table
    * @param action   the Action to be invoked
    * @param column   the column to which the button renderer and editor is added
    */
   public ButtonColumn(JTable table, Action action, int column)
   {
      this.table = table;
      this.action = action;

      rendererButton = new JButton();
      editorButton = new JButton();
      editorButton.setFocusPainted( false );
      editorButton.addActionListener( this );
      defaultBorder = editorButton.getBorder();


      setFocusBorder( new LineBorder(Color.BLUE) );

      TableColumnModel columnModel = table.getColumnModel();
      columnModel.getColumn(column).setCellRenderer( this );
      columnModel.getColumn(column).setCellEditor( this );
      table.addMouseListener( this );
   }

   /**
    *  Get the border of the button when the cell has focus
    *
    *  @return the focus border
    */
   public Border getFocusBorder()
   {
      return focusBorder;
   }

   /**
    *  The border of the button when the cell has focus
    *
    *  @param focusBorder the focus border
    */
   public void setFocusBorder(Border focusBorder)
   {
      this.focusBorder = focusBorder;
      editorButton.setBorder( focusBorder );
   }

   public int getMnemonic()
   {
      return mnemonic;
   }

   /**
    *  The mnemonic to activate the button when the cell has focus
    *
    *  @param mnemonic the mnemonic
    */
   public void setMnemonic(int mnemonic)
   {
      this.mnemonic = mnemonic;
      rendererButton.setMnemonic(mnemonic);
      editorButton.setMnemonic(mnemonic);
   }

   @Override
   public Component getTableCellEditorComponent(
      JTable table, Object value, boolean isSelected, int row, int column)
   {
      final Counter2[] counters = DebugFlags.getCounters();
      if (value == null)
      {
         editorButton.setText("");
         editorButton.setIcon(null);
         if(counters != null)
         {
            this.value = value;
            return editorButton;
         }
      }

      if (value instanceof Icon)
      {
         editorButton.setText("");
         editorButton.setIcon((Icon)value);
         if(counters == null)
         {
            editorButton.setText( value.toString() );
            editorButton.setIcon(null);
         }
      }
      else
      {
         editorButton.setText( value.toString() );
         editorButton.setIcon(null);
      }

      this.value = value;
      return editorButton;
   }

   @Override
   public Object getCellEditorValue()
   {
      return value;
   }

    //  Implement TableCellRenderer interface

   @Override
   public Component getTableCellRendererComponent(
      JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
   {
      final Counter2[] counters = DebugFlags.getCounters();
      if (isSelected)
      {
         rendererButton.setForeground(table.getSelectionForeground());
          rendererButton.setBackground(table.getSelectionBackground());
         if(counters == null)
         {
            rendererButton.setForeground(table.getForeground());
            rendererButton.setBackground( UIManager.getColor(backgroundKey) );
         }
      }
      else
      {
         rendererButton.setForeground(table.getForeground());
         rendererButton.setBackground( UIManager.getColor(backgroundKey) );
      }

      if (hasFocus)
      {
         rendererButton.setBorder( focusBorder );
         if(counters == null)
         {
            rendererButton.setBorder(defaultBorder);
         }
      }
      else
      {
         rendererButton.setBorder(defaultBorder);
      }

      if (value == null)
      {
         rendererButton.setText("");
         rendererButton.setIcon(null);
         if(counters != null)
            return rendererButton;
      }

      if (value instanceof Icon)
      {
         rendererButton.setText("");
         rendererButton.setIcon((Icon)value);
         if(counters == null)
         {
            rendererButton.setText( value.toString() );
            rendererButton.setIcon(null);
         }
      }
      else
      {
         rendererButton.setText( value.toString() );
         rendererButton.setIcon(null);
      }

      return rendererButton;
   }

    //  Implement ActionListener interface

   /*
    *	The button has been pressed. Stop editing and invoke the custom Action
    */
   @Override
   public void actionPerformed(ActionEvent e)
   {
      int row =  table.convertRowIndexToModel( table.getEditingRow() );
      fireEditingStopped();

      //  Invoke the Action

      ActionEvent event = new ActionEvent(
         table,
         ActionEvent.ACTION_PERFORMED,
         "" + row);
      action.actionPerformed(event);
   }

   //  Implement MouseListener interface

   /*
    *  When the mouse is pressed the editor is invoked. If you then then drag
    *  the mouse to another cell before releasing it, the editor is still
    *  active. Make sure editing is stopped when the mouse is released.
    */
   @Override
   public void mousePressed(MouseEvent e)
   {
      if (table.isEditing()
      &&  table.getCellEditor() == this)
         pressed = true;
   }

   @Override
   public void mouseReleased(MouseEvent e)
   {
      if (pressed
      &&  table.isEditing() )
         table.getCellEditor().stopCellEditing();

      pressed = false;
   }

   @Override
   public void mouseClicked(MouseEvent e) { }

   @Override
   public void mouseEntered(MouseEvent e) { }

   @Override
   public void mouseExited(MouseEvent e) { }

private static final String backgroundKey;
// XOR-decoded constant
static
{
   char[] chars = "".toCharArray();
   int index = 0;
   do
   {
      int mask = switch (index % 7)
      {  case 0 -> 117;
         case 1 -> 30;
         case 2 -> 77;
         case 3 -> 37;
         case 4 -> 59;
         case 5 -> 62;
         default -> 110;
      };
      chars[index] = (char)(chars[index] ^ (71 ^ mask));
      index++;
   } while (index < chars.length);
   backgroundKey = new String(chars).intern();
}

}
