package unnamed;

import java.awt.Font;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JTextField;

public class TextEditor extends LabeledField<Measure<KeyStroke2>> {
   private ModelSpinner editorPanel;
   private RobotDragHandler mouseHandler2 = null;
   /** Whether the editor has the focus; while it has, its key filter takes all keys (typing triggers no shortcuts). */
   boolean focused;
   final KeyFilter keyFilter = KeyFilter.forConstant(true);
   private static final String[] lookupStrings;

   // decodes the string table of this class
   static {
      String[] strings = new String[5];
      int count = 0;
      String data = "";
      int dataLength = "".length();
      char partLength = '\u0004';
      int offset = -1;
      int key = 69;
      boolean lastPart = false;

      while(true) {
         ++offset;
         char[] chars = data.substring(offset, offset + partLength).toCharArray();
         int pos = 0;

         do {
            int mask;
            switch(pos % 7) {
            case 0:
               mask = 80;
               break;
            case 1:
               mask = 34;
               break;
            case 2:
               mask = 28;
               break;
            case 3:
               mask = 106;
               break;
            case 4:
               mask = 3;
               break;
            case 5:
               mask = 75;
               break;
            default:
               mask = 59;
            }

            chars[pos] = (char)(chars[pos] ^ (key ^ mask));
            ++pos;
         } while(pos < chars.length);

         strings[count++] = new String(chars).intern();
         if((offset += partLength) < dataLength) {
            partLength = data.charAt(offset);
         } else {
            if(lastPart) {
               break;
            }

            data = "";
            dataLength = "".length();
            partLength = '\u0018';
            offset = -1;
            key = 79;
            lastPart = true;
         }
      }

      lookupStrings = strings;
   }

   public KeyGroup getConverter() {
      return this.getContext().getKeyGroup();
   }

   public KeyAction getFormatter() {
      return this.getContext().getKeyAction();
   }

   public TextEditor(ExtendedSpec PropertyModel) {
      super(PropertyModel);
   }

   @Override
   protected Measure<KeyStroke2> fetchValue() {
      Object raw = this.readProperty();
      Measure measure = Measure.parse(raw);
      if(measure == null) {
         Log.LOGGER.error(lookupStrings[1] + this.getProperty() + lookupStrings[2] + raw);
      }

      return measure;
   }

   /** Shows the value in the spinner without committing it (the binding's setValue commits through applyValue). */
   protected void showValue(Measure<KeyStroke2> value) {
      if(this.editorPanel != null) {
         this.editorPanel.setValue(value);
      }

   }

   void selectAll2() {
      if(this.editorPanel != null) {
         this.editorPanel.getEditor().selectAll();
      }

   }

   public void refreshEditor() {
      this.editorPanel.resetEditor();
   }

   public void applyValue(Measure<KeyStroke2> value) {
      if(value.isValidFor(this.getConverter())) {
         this.commitValue(value);
      }

   }

   @Override
   protected ExtendedSpec getContext() {
      return (ExtendedSpec)this.context;
   }

   /** The store the edited value is kept in. */
   public Context3 getValueModel() {
      return this.getContext().getStore();
   }

   @Override
   public JComponent createComponent2() {
      ComponentState2 state = this.getState();
      boolean readOnly = state == ComponentState2.READ_ONLY;
      if(this.extraComponent == null && readOnly) {
         JTextField textField = new JTextField();
         this.getContext().settings.applyTo(textField);
         textField.setEditable(false);
         this.extraComponent = textField;
         this.attachMouseListener(this.extraComponent);
         return this.extraComponent;
      }

      if(this.editorPanel == null) {
         this.editorPanel = new ModelSpinner(this.getFormatter(), this.getContext().settings, this::fetchValue, this::applyValue);
         if(state == ComponentState2.ENABLED) {
            this.toggleMouseHandler(true);
         }

         this.editorPanel.setEnabled(this.getState() == ComponentState2.ENABLED && this.getContext().settings.state == ComponentState2.ENABLED);
      }

      return readOnly?this.extraComponent:this.editorPanel;
   }

   private void toggleMouseHandler(boolean active) {
      if(this.label != null) {
         if(active) {
            if(this.mouseHandler2 != null) {
               return;
            }

            this.mouseHandler2 = new RobotDragHandler(this.editorPanel, this.label);
            this.label.addMouseListener(this.mouseHandler2);
            this.label.addMouseMotionListener(this.mouseHandler2);
            return;
         }

         if(this.mouseHandler2 == null) {
            return;
         }

         this.label.removeMouseListener(this.mouseHandler2);
         this.label.removeMouseMotionListener(this.mouseHandler2);
         this.mouseHandler2 = null;
      }

   }

   @Override
   @Deprecated
   protected void updateState(Binding4 d) {
      super.updateState(d);
      ComponentState2 state = this.getState();
      if(state != ComponentState2.READ_ONLY) {
         this.editorPanel.refreshIfIdle();
         this.toggleMouseHandler(state == ComponentState2.ENABLED);
         return;
      }

      if(this.extraComponent != null) {
         Measure it = (Measure)this.get();
         String value = it == null?lookupStrings[0]:it.formatText();
         ((JTextField)this.extraComponent).setText(value);
         this.toggleMouseHandler(false);
      }

   }

   public void setFont2(Font font) {
      this.getComponent().setFont(font);
   }

   @Override
   public Measure<KeyStroke2> currentValue() {
      return this.editorPanel.getCurrentValue();
   }

   @Override
   public List<MenuItem> getChildren() {
      List parent = super.getChildren();
      LocalizedMessage msg = new LocalizedMessage(lookupStrings[4], this.getContext().getPropertyKey().getDisplayName());
      MenuItem item = new TextMenuItem(msg, true, lookupStrings[3], () -> {
         this.copyValue(1);
      });
      parent.add(item);
      return parent;
   }
}
