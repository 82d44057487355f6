/*
 * A Swing combo box edits a property whose allowed values come from its context's choice list. The
 * box is built once and reused. updateState refills its model with the current choices, picks a
 * renderer and selects the bound value before calling the parent. Choosing an item commits the
 * selection through the action listener.
 */
package unnamed;

import java.io.Serializable;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.ListCellRenderer;

import org.jdesktop.swingx.renderer.DefaultListRenderer;
import org.jdesktop.swingx.renderer.StringValue;

public class ComboBoxEditor<T> extends LabeledField<T> {
   private JComboBox<T> comboBox;

   public ComboBoxEditor(ChoiceSpec<T> context) {
      super(context);
   }

   @Override
   protected void applyValue(T value) {
      // The given value is ignored: the box is rebuilt from the current choices and bound value,
      // with no binding passed on.
      this.updateState((Binding4)null);
   }

   @Override
   protected T fetchValue() {
      return (T)super.readProperty();
   }

   @Override
   protected ChoiceSpec<T> getContext() {
      return (ChoiceSpec)super.getContext();
   }

   @Override
   protected void updateState(Binding4 d) {
      Object[] os = this.getContext().getChoices();
      JComboBox comboBox = this.createComponent2();
      comboBox.setModel(new DefaultComboBoxModel(os));

      Object renderer;
      // short lists of analyses get the item panel renderer, everything else plain text
      if(os.length > 0 && os.length < 200 && os[0] instanceof Analysis2) {
         renderer = new ItemRendererPanel(this, true);
         comboBox.setRenderer((ListCellRenderer)renderer);
      } else {
         renderer = (StringValue & Serializable)item -> {
            return this.getContext().getDisplayText((T)item);
         };
         renderer = new DefaultListRenderer((StringValue)renderer);
         comboBox.setRenderer((ListCellRenderer)renderer);
      }

      comboBox.setSelectedItem(this.get());
      super.updateState(d);
   }

   @Override
   public JComboBox<T> createComponent2() {
      // Built only once, so the action and mouse listeners are attached a single time.
      if(this.comboBox == null) {
         this.comboBox = new JComboBox();
         this.comboBox.setToolTipText(this.getTooltipText());
         this.comboBox.addActionListener((event) -> {
            if(event.getSource() == this.comboBox) {
               this.commitCurrent();
            }

         });
         // Any state other than ENABLED leaves the box disabled from creation.
         if(this.getState() != ComponentState2.ENABLED) {
            this.comboBox.setEnabled(false);
         }

         this.attachMouseListener(this.comboBox);
      }

      return this.comboBox;
   }

   @Override
   public T currentValue() {
      // Builds the box if needed, so this never fails for want of a component.
      return (T)this.createComponent2().getSelectedItem();
   }
}
