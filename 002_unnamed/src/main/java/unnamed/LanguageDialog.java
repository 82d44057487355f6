/*
 * A modal utility dialog that lets the user pick an interface language from a keyed combo box and
 * confirm it or back out. Choosing an item switches the default locale at once and relabels the
 * dialog, so the user previews the language live. OK or Enter calls dismiss, which saves the
 * choice through the app settings and refreshes the app's controller. Escape and the window
 * listener route to confirmClose, which restores the language the dialog opened with. Labels and
 * layout constraints come from a static string table built once when the class loads.
 */
package unnamed;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.Locale;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;
import javax.swing.WindowConstants;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;

import net.miginfocom.swing.MigLayout;

public class LanguageDialog extends JDialog {
   private static final long serialVersionUID = 2689925427179519182L;

   /**
    * Held as a field so the same listener object can be registered for the Escape key in the
    * constructor.
    */
   ActionListener cancelAction = this::onCancelAction;
   JFrame ownerFrame;
   AppContext5 app;
   private AppContext2 settings;
   private KeyedComboBox languageCombo;
   /**
    * Stays false until the constructor's last step, so the combo listener ignores any events fired
    * while the dialog is being assembled.
    */
   private boolean ready = false;
   private JDialog dialog;
   private JButton okButton;
   boolean changed = false;
   private JCheckBox rememberBox;
   private String currentLanguage = "";
   public String selectedLanguage = "";
   /**
    * Set true only by dismiss and false when confirmClose reverts, so after the modal dialog
    * returns a caller can tell an accepted choice from a backed-out one.
    */
   public boolean confirmed = false;

   private static final String[] strings;

   static {
      // Holds 17 entries, filled in order across both blocks and indexed by position in the rest
      // of the class.
      String[] decoded = new String[17];
      int count = 0;
      // Two encoded blocks; each entry is prefixed by its length and decoded with the block's key.
      String data = "";
      int dataLength = "".length();
      int chunkLength = '%';
      int pos = -1;
      int key = 94;
      boolean secondBlock = false;
      while (true) {
         pos++;
         String chunk = data.substring(pos, pos + chunkLength);
         decoded[count++] = decode(chunk, key);
         if ((pos += chunkLength) < dataLength) {
            chunkLength = data.charAt(pos);
            continue;
         }
         if (secondBlock) {
            break;
         }
         secondBlock = true;
         data = "";
         dataLength = "".length();
         chunkLength = '%';
         pos = -1;
         key = 89;
      }
      strings = decoded;
   }

   /**
    * Each character is XORed with the block key combined with one of seven masks chosen by its
    * position modulo 7, and the result is interned.
    */
   private static String decode(String chunk, int key) {
      char[] chars = chunk.toCharArray();
      int index = 0;
      // The first character is always processed, as in the original decoder.
      do {
         int mask;
         switch (index % 7) {
            case 0:
               mask = 88;
               break;
            case 1:
               mask = 4;
               break;
            case 2:
               mask = 32;
               break;
            case 3:
               mask = 14;
               break;
            case 4:
               mask = 70;
               break;
            case 5:
               mask = 84;
               break;
            default:
               mask = 35;
               break;
         }
         chars[index] = (char) (chars[index] ^ (key ^ mask));
         index++;
      } while (index < chars.length);
      return new String(chars).intern();
   }

   public LanguageDialog(AppContext5 app, Frame frame, String language) {
      // Application modality means a setVisible(true) call blocks until dismiss or confirmClose
      // hides the dialog.
      super(frame, Dialog.ModalityType.APPLICATION_MODAL);
      this.setType(Window.Type.UTILITY);
      this.setResizable(false);
      this.dialog = this;
      this.setSize(278, 175);
      this.app = app;
      if (this.app != null) {
         this.ownerFrame = this.app.getFrame();
      }

      // A non-null frame argument overrides the app's frame; the cast fails with
      // ClassCastException if that frame is not a JFrame.
      if (frame != null) {
         this.ownerFrame = (JFrame)frame;
      }

      this.currentLanguage = language;
      // Both start equal, so closing without a new choice leaves the language as it was.
      this.selectedLanguage = this.currentLanguage;
      this.addWindowListener(new CancelOnCloseListener(this));
      this.addComponentListener(new CenterOnShowListener(this));
      this.addWindowFocusListener(new LanguageFocusHandler(this));
      KeyStroke escapeKey = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
      this.rootPane.registerKeyboardAction(this.cancelAction, escapeKey, JComponent.WHEN_IN_FOCUSED_WINDOW);
      if (this.app != null) {
         this.settings = this.app.getContext();
      }

      this.setTitle(SwingLocalizedMessage.getLocalString(strings[15]));
      this.getContentPane().setLayout(new MigLayout("", strings[4], strings[9]));
      this.languageCombo = new KeyedComboBox();
      this.languageCombo.addActionListener((event) -> {
         if (this.ready) {
            String[] item = (String[]) this.languageCombo.getSelectedItem();
            // The selected item is a string array whose third element is the language key used to
            // build the Locale.
            this.selectedLanguage = item[2];
            Locale locale = new Locale(this.selectedLanguage);
            SwingLocalizedMessage.setDefaultLocale(locale);
            PreferenceRegistry.applyLocale(locale);
            this.refreshLabels();
         }
      });
      this.getContentPane().add(this.languageCombo, strings[7]);
      this.rememberBox = new JCheckBox(SwingLocalizedMessage.getLocalString(strings[3]));
      this.getContentPane().add(this.rememberBox, strings[16]);
      this.rememberBox.setSelected(true);
      this.okButton = new JButton(SwingLocalizedMessage.getLocalString(strings[10]));
      this.getContentPane().add(this.okButton, strings[13]);
      this.okButton.addActionListener((event) -> {
         this.dismiss();
      });
      this.okButton.setIcon(ImageIcons.loadIcon(strings[6], strings[1], 12));
      this.okButton.setActionCommand(strings[14]);
      // The original border is captured before it is replaced, so the final border wraps it around
      // 2-pixel vertical and 20-pixel horizontal padding.
      Border border = this.okButton.getBorder();
      EmptyBorder padding = new EmptyBorder(2, 20, 2, 20);
      this.okButton.setBorder(padding);
      this.okButton.setBorder(new CompoundBorder(border, padding));
      // Pressing Enter anywhere in the dialog triggers the OK button and therefore dismiss.
      this.getRootPane().setDefaultButton(this.okButton);
      this.ready = true;
   }

   private void refreshLabels() {
      String title = SwingLocalizedMessage.getLocalString(strings[0]);
      this.dialog.setTitle(title);
      this.rememberBox.setText(SwingLocalizedMessage.getLocalString(strings[11]));
      this.okButton.setText(SwingLocalizedMessage.getLocalString(strings[5]));
   }

   private void dismiss() {
      this.onHidden();
      // Without an app context there is no settings object, so the choice is applied to the live
      // locale only and not saved.
      if (this.settings != null) {
         AppContext2.saveLanguage(this.selectedLanguage);
         this.settings.applyChanges();
      }

      this.changed = false;
      this.confirmed = true;
      this.setVisible(false);
      if (this.app != null) {
         this.app.getController().refresh();
      }

   }

   final void confirmClose() {
      DisplaySettingsDialog.isThemeDefault();
      // Without pending changes no prompt is shown and answer stays 0, which equals OK_OPTION, so
      // the revert branch runs and the dialog closes with confirmed false.
      int answer = 0;
      if (this.changed) {
         String message = SwingLocalizedMessage.getLocalString(strings[2]);
         answer = JOptionPane.showConfirmDialog(this.dialog, message, SwingLocalizedMessage.getLocalString(strings[12]), JOptionPane.OK_CANCEL_OPTION);
      }

      // Choosing Cancel keeps the window open. Closing the prompt itself returns CLOSED_OPTION,
      // which matches neither branch, so nothing happens.
      if (answer == JOptionPane.CANCEL_OPTION) {
         this.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
         return;
      }

      if (answer == JOptionPane.OK_OPTION) {
         this.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
         this.changed = false;
         // Reverting resets the live locale to the language the dialog was opened with, undoing
         // any preview from the combo box.
         this.selectedLanguage = this.currentLanguage;
         Locale locale = new Locale(this.currentLanguage);
         SwingLocalizedMessage.setDefaultLocale(locale);
         PreferenceRegistry.setLocale(locale);
         this.confirmed = false;
         this.setVisible(false);
         if (this.app != null) {
            this.app.getController().refresh();
         }
      }

   }

   private void onHidden() {
   }

   final void selectDefaultLanguage() {
      // An empty starting language falls back to a fixed entry from the string table before the
      // combo box is matched by key.
      if (this.currentLanguage.equals("")) {
         this.currentLanguage = strings[8];
      }

      this.languageCombo.selectByKey(this.currentLanguage);
   }

   /**
    * Escape takes the same path as closing the window, so it never saves a choice.
    */
   private void onCancelAction(ActionEvent e) {
      this.confirmClose();
   }
}
