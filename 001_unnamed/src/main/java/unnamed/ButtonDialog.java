/*
 * Abstract base for a dialog that shows a panel of property editors above a row of buttons, with
 * the buttons chosen by the subclass's button type. show builds the editor panel from handlers
 * made for the bound keys, creates the JDialog with the subclass's title and modality, wires
 * Escape to dismiss, and then lets refresh rebuild the button row. Each property change goes to
 * the Bindable default, is passed on to observers registered for that key, and queues a refresh.
 * Validating buttons close the dialog only while isValid holds and otherwise shake the window;
 * dismissing buttons run onDismiss and then close.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.List;
import java.util.Observer;

import javax.swing.Action;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

public abstract class ButtonDialog implements Bindable {
   private JDialog dialog;
   private JComponent content;
   private Box buttonRow;
   /**
    * Kept in a field so that one listener instance is registered on the root pane; it calls the
    * private dismiss, so Escape runs onDismiss before hiding.
    */
   ActionListener escapeListener = event -> this.dismiss();
   private final ObserverRegistry observers = new ObserverRegistry();
   /**
    * Filled once by the static block; show, refresh and the button and label factories pick
    * entries from it by position.
    */
   private static final String[] strings;

   static {
      String[] decoded = new String[10];
      int count = decodeInto(decoded, 0, "", 2, 19);
      decodeInto(decoded, count, "", 8, 43);
      strings = decoded;
   }

   // Entries are stored back to back, each one after a char holding its length; the first length is passed in.
   private static int decodeInto(String[] target, int count, String data, int firstLength, int key) {
      int length = firstLength;
      int pos = -1;
      while (true) {
         // pos starts at -1 so the first increment lands on 0; on later passes the increment steps
         // over the char that held the length.
         ++pos;
         target[count++] = decode(data.substring(pos, pos + length), key);
         pos += length;
         if (pos >= data.length()) {
            return count;
         }
         // The char's numeric value is the next entry's length, and count is the next free slot,
         // which is returned so a second call can append after the first.
         length = data.charAt(pos);
      }
   }

   /**
    * Each char is XORed with the key combined with a mask that cycles through seven values by
    * position, so chars 0 and 7 share a mask, as do 1 and 8; the result is interned.
    */
   private static String decode(String chunk, int key) {
      char[] chars = chunk.toCharArray();
      int index = 0;
      do {
         int mask;
         switch (index % 7) {
            case 0:
               mask = 126;
               break;
            case 1:
               mask = 1;
               break;
            case 2:
               mask = 16;
               break;
            case 3:
               mask = 124;
               break;
            case 4:
               mask = 69;
               break;
            case 5:
               mask = 82;
               break;
            default:
               mask = 22;
               break;
         }
         chars[index] = (char)(chars[index] ^ (key ^ mask));
         ++index;
      } while (index < chars.length);
      return new String(chars).intern();
   }

   public boolean isModal() {
      return true;
   }

   /**
    * Order matters: content and buttonRow must exist before refresh removes and re-adds them, and
    * pack runs after refresh so the rebuilt buttons are sized; for a modal type, setVisible does
    * not return until the dialog is hidden.
    */
   public void show(Window parent) {
      this.content = PropertyEditorFactory.createPanel(this.createHandlers());
      this.buttonRow = Box.createHorizontalBox();
      this.dialog = new JDialog(parent, this.getTitle(), this.getModalityType());
      this.dialog.setLayout(new BorderLayout());
      this.dialog.setLocationRelativeTo(parent);
      this.dialog.setDefaultCloseOperation(this.getButtonType().getCloseOperation());
      this.dialog.add(this.content, strings[3]);
      this.dialog.add(this.buttonRow, strings[1]);
      this.dialog.setMinimumSize(this.getMinimumSize());
      this.registerEscapeKey();
      this.refresh();
      this.dialog.pack();
      this.dialog.setVisible(true);
   }

   public void registerEscapeKey() {
      // WHEN_IN_FOCUSED_WINDOW lets Escape fire wherever focus sits inside the dialog.
      this.dialog.getRootPane().registerKeyboardAction(this.escapeListener, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
   }

   protected Dimension getMinimumSize() {
      // Width 500 and height 1 fix a minimum width while leaving the height to pack.
      return new Dimension(500, 1);
   }

   protected void rebuildButtons() {
      // Cleared first so repeated refreshes don't pile up buttons; NONE, NONE_CLOSE and any
      // unlisted type leave the row empty.
      this.buttonRow.removeAll();
      switch(this.getButtonType()) {
         case NONE:
         case NONE_CLOSE:
            return;
         case OK:
         case OK_CLOSE:
            this.buttonRow.add(this.createPrimaryButton());
            return;
         case YES_NO:
         case YES_NO_CANCEL:
            // The dismissing button comes first and the validating one second, the same order as
            // for VALIDATE_CANCEL below.
            this.buttonRow.add(this.createDismissButton());
            this.buttonRow.add(this.createTertiaryButton());
            return;
         case VALIDATE_CANCEL:
            this.buttonRow.add(this.createAltButton());
            this.buttonRow.add(this.createSecondaryButton());
            return;
         default:
            return;
      }
   }

   protected JButton createSecondaryButton() {
      // A validating button's enabled state is read from isOkEnabled only when the row is rebuilt,
      // so it changes only on refresh.
      return this.createButton(strings[8], this.validateAction(), (String)null, this.isOkEnabled());
   }

   protected JButton createPrimaryButton() {
      return this.createButton(strings[0], this.validateAction(), (String)null, this.isOkEnabled());
   }

   protected JButton createTertiaryButton() {
      return this.createButton(strings[2], this.validateAction(), (String)null, this.isOkEnabled());
   }

   protected abstract boolean isOkEnabled();

   protected JButton createAltButton() {
      return this.createButton(strings[7], this.dismissAction(), (String)null);
   }

   protected JButton createDismissButton() {
      return this.createButton(strings[9], this.dismissAction(), (String)null);
   }

   protected JButton createButton(String str, Action action, String tooltip) {
      return this.createButton(str, action, tooltip, true);
   }

   protected JButton createButton(String str, Action action, String tooltip, boolean enabled) {
      // The label key gets the stored prefix, while a tooltip key with no translation becomes null
      // before reaching ButtonFactory.
      JButton button = ButtonFactory.createButton(this.createLabel(str), this.labelOf(tooltip), action);
      button.setEnabled(enabled);
      return button;
   }

   protected LocalizedString createLabel(String str) {
      return new LocalizedString(strings[5] + str);
   }

   protected LocalizedString labelOf(String str) {
      return str != null && LocalizedString.hasTranslation(str) ? new LocalizedString(str) : null;
   }

   @Override
   public boolean onChanged(PropertyKey key, Object value, boolean manual) {
      // Observers hear of the change at once, but the rebuild is queued with invokeLater so it
      // runs later on the Swing event thread.
      boolean result = Bindable.super.onChanged(key, value, manual);
      this.notify(key, value);
      SwingUtilities.invokeLater(this::refresh);
      return result;
   }

   protected void refresh() {
      // Does nothing before show or after hideDialog, since dialog is null then.
      if (this.dialog != null) {
         this.dialog.remove(this.content);
         this.dialog.remove(this.buttonRow);
         this.rebuildButtons();
         this.dialog.add(this.content, strings[6]);
         this.dialog.add(this.buttonRow, strings[4]);
         this.dialog.repaint(10L);
      }
   }

   protected abstract ButtonType getButtonType();

   protected Dialog.ModalityType getModalityType() {
      return this.isModal() ? Dialog.ModalityType.APPLICATION_MODAL : Dialog.ModalityType.MODELESS;
   }

   protected String getTitle() {
      return (new LocalizedString(this.getTitleKey(), this.getTitleArgs())).toString();
   }

   protected Object[] getTitleArgs() {
      return new Object[0];
   }

   protected abstract String getTitleKey();

   protected ToolContext2[] createHandlers() {
      List keys = this.keys().toList();
      // The raw key list is copied into a PropertyKey array, and this dialog is passed as the
      // binding target of every node.
      return PropertyType.createNodes((PropertyKey[])keys.toArray(new PropertyKey[keys.size()]), this);
   }

   public void onClosed() {
   }

   private void dismiss() {
      this.onDismiss();
      this.hideDialog();
   }

   protected void onDismiss() {
   }

   private void validateThenClose() {
      // Unlike dismiss, a successful validation closes without calling onDismiss.
      if (this.isValid()) {
         this.hideDialog();
      } else {
         this.shakeDialog();
      }

   }

   private void shakeDialog() {
      // Moves 10 pixels down-right and then up-left five times, sleeping 10 ms per round, then
      // returns to the start; an interrupted sleep prints its trace and the loop goes on.
      Point start = this.dialog.getLocationOnScreen();
      int offset = 10;
      Point p1 = new Point(start.x + offset, start.y + offset);
      Point p2 = new Point(start.x - offset, start.y - offset);

      for(int i = 0; i < 5; ++i) {
         this.dialog.setLocation(p1);
         this.dialog.setLocation(p2);

         try {
            Thread.sleep(10L);
         } catch (InterruptedException e) {
            e.printStackTrace();
         }
      }

      this.dialog.setLocation(start);
   }

   protected abstract boolean isValid();

   protected void hideDialog() {
      if (this.dialog != null) {
         this.dialog.setVisible(false);
      }

      // Clearing the field turns later refresh and hideDialog calls into no-ops; the window is
      // hidden, not disposed.
      this.dialog = null;
   }

   private Action dismissAction() {
      return ButtonFactory.createAction(this::dismiss);
   }

   private Action validateAction() {
      return ButtonFactory.createAction(this::validateThenClose);
   }

   @Override
   public void addObserver(PropertyKey propertyKey, Observer observer) {
      // Observers are grouped by property key, so notify reaches only those registered for the
      // changed key.
      this.observers.addObserver3(propertyKey, observer);
   }

   @Override
   public void removeObserver(PropertyKey propertyKey, Observer observer) {
      this.observers.removeObserver(propertyKey, observer);
   }

   @Override
   public void notify(PropertyKey key, Object value) {
      this.observers.notifyObservers(key, value);
   }
}
