/*
 * Builds and drives a Swing progress panel: a status label, a button wired through the controller,
 * a wrapping description area and a progress bar laid out with MigLayout, plus an optional details
 * button. Percentages arrive through isValid, text through setTitle and setTooltip, and log lines
 * through logMessage; each visible change ends in refresh, which asks the controller to
 * initialize. A names list starts with one fixed entry and is edited by the add, set and remove
 * methods. The start time stamped by close backs getTimeout and the elapsed time from getMaxSize.
 */
package unnamed;

import annotations.NonNull;
import annotations.Nullable2;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.border.BevelBorder;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EtchedBorder;

import net.miginfocom.swing.MigLayout;

public class ProgressPanel2 implements ImportResult {
   private static final String[] strings;
   public static final int MAX_TEXT_LENGTH = 65;
   private JPanel root = new JPanel();
   private JButton button;
   @NonNull
   private final ProgressPanel progressBar;
   /**
    * -1 means no level set; getCount maps any negative level to -1.
    */
   private int index = -1;
   private JLabel label;
   private JTextArea textArea;
   private static final ComponentType2 type;
   @Nullable2
   private StringListStore details;
   @Nullable2
   private JButton actionButton;
   /**
    * Stamped by close, which the constructor calls, so it holds the construction time until close
    * runs again.
    */
   protected long startTime;
   @NonNull
   private ComponentFactory2 controller;
   /**
    * getNames returns this list itself, so callers share later edits.
    */
   private List<String> entries = new ArrayList<>();

   static {
      String[] decoded = new String[14];
      int count = 0;
      // two encoded blocks of length-prefixed segments; only the first segment length of each block is fixed
      String[] blocks = { "", "" };
      int[] firstLengths = { 25, 18 };
      int[] blockKeys = { 3, 78 };
      int[] mask = { 63, 26, 93, 97, 61, 6, 89 };
      for (int block = 0; block < blocks.length; block++) {
         String encoded = blocks[block];
         int segmentLength = firstLengths[block];
         int pos = 0;
         while (true) {
            char[] chars = encoded.substring(pos, pos + segmentLength).toCharArray();
            for (int k = 0; k < chars.length; k++) {
               // The key for each character is the block key XORed with the mask entry chosen by
               // position modulo 7.
               chars[k] = (char) (chars[k] ^ (blockKeys[block] ^ mask[k % 7]));
            }
            decoded[count++] = new String(chars).intern();
            pos += segmentLength;
            if (pos >= encoded.length()) {
               break;
            }
            // The char right after a segment is read as the next segment's length, not as text,
            // which is why pos moves one further.
            segmentLength = encoded.charAt(pos);
            pos++;
         }
      }
      strings = decoded;
      type = ComponentType2.PROGRESSBAR;
   }

   public ComponentFactory2 getController() {
      return this.controller;
   }

   @Override
   @Nullable2
   public StringListStore getSettingsStore() {
      return this.details;
   }

   public ProgressPanel2(ComponentFactory2 controller) {
      this.label = new JLabel(strings[9]);
      this.controller = controller;
      this.entries.add(strings[8]);
      Box statusPanel = Box.createHorizontalBox();
      statusPanel.setBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null));
      statusPanel.add(this.label);
      this.root.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));
      this.textArea = new JTextArea();
      this.textArea.setLineWrap(true);
      this.textArea.setMinimumSize(new Dimension(300, 0));
      this.textArea.setWrapStyleWord(true);
      this.textArea.setText(strings[1]);
      this.textArea.setOpaque(false);
      this.progressBar = new ProgressPanel();
      this.root.setLayout(new MigLayout("", strings[6], strings[12]));
      this.root.add(statusPanel, strings[2]);
      this.button = new JButton();
      this.root.add(this.button, strings[7]);
      // The listener comes from the controller, which is handed this panel.
      this.button.addActionListener(controller.createListener(this));
      this.root.add(this.textArea, strings[3]);
      this.root.add(this.progressBar, strings[0]);
      // Stamps startTime so the timing getters measure from construction.
      this.close();
   }

   @Override
   public void setLevel(int index) {
      this.index = index;
   }

   @Override
   public int getCount() {
      // Any negative level, not only the initial -1, reads back as -1.
      return this.index < 0 ? -1 : this.index;
   }

   @Override
   public String getLabel() {
      return this.label.getText();
   }

   public ComponentType2 getType() {
      return type;
   }

   /** A panel is not made by a session handler: null. */
   @Override
   public SessionHandler getModel() {
      return null;
   }

   @Override
   public void setTooltip(@Nullable2 String description) {
      // Null clears the area rather than failing.
      if (description == null) {
         description = "";
      }

      this.textArea.setText(description);
      this.refresh();
   }

   @Override
   public void setTitle(String title) {
      // Titles over 65 characters keep only their first 64: a 70-character title becomes 64
      // characters.
      if (title.length() > 65) {
         title = title.substring(0, 64);
      }

      this.label.setText(title);
      this.refresh();
   }

   @Override
   public boolean isValid(@Nullable2 Float percent) {
      // Bar visibility depends on the range and on whether Flags3 returns flags: null is refused
      // with false; a negative value with flags hides the bar; without flags it falls through and
      // the bar shows; 100 or more is clamped to 100, so 150 becomes 100, and the bar hides unless
      // flags are null; anything in between shows it.
      int[] flags = Flags3.getFlags();
      if (percent == null) {
         return false;
      }

      boolean scroll;
      if (percent < 0.0F) {
         scroll = false;
         if (flags != null) {
            this.progressBar.setVisible(scroll);
            this.progressBar.setProgress(percent);
            this.refresh();
            return true;
         }
      }

      if (percent >= 100.0F) {
         percent = 100.0F;
         scroll = false;
         if (flags == null) {
            scroll = true;
         }
      } else {
         scroll = true;
      }

      this.progressBar.setVisible(scroll);
      this.progressBar.setProgress(percent);
      this.refresh();
      return true;
   }

   @Override
   public float getRatio() {
      return this.progressBar.getProgress();
   }

   @Override
   public void reset() {
      this.progressBar.setVisible(false);
      // The details button reappears only when both it and a non-empty store exist.
      if (this.actionButton != null && this.getSettingsStore() != null) {
         this.actionButton.setVisible(!this.getSettingsStore().isEmpty());
      }
   }

   @Override
   public JPanel createView(ViewMode mode) {
      int[] flags = Flags3.getFlags();
      // HOVER blanks the main button; LIST replaces its text with a 16-pixel icon; other modes
      // leave the button as it is.
      switch (mode) {
         case HOVER:
            this.getButton().setText("");
            this.getButton().setIcon(null);
            if (flags != null) {
               break;
            }
            // without flags the hover view also gets the list icon
         case LIST:
            this.getButton().setText("");
            AbstractButton listButton = this.getButton();
            listButton.setIcon(IconLoader.loadIcon(strings[10], strings[11], 16));
            break;
         default:
            break;
      }
      this.root.setBorder(new CompoundBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED), BorderFactory.createEmptyBorder(1, 5, 0, 5)));
      this.root.getPreferredSize();
      // Width is the mode's width less 2 and height the preferred height, capping the panel at its
      // content height.
      this.root.setMaximumSize(new Dimension(mode.getWidth() - 2, (int)this.root.getPreferredSize().getHeight()));
      this.root.setAlignmentX(0.0F);
      return this.root;
   }

   @Override
   public void refresh() {
      // Every display change funnels here, so the controller re-initializes after each update.
      this.controller.initialize();
   }

   @Override
   public AbstractButton getButton() {
      return this.button;
   }

   @Override
   public List<String> getNames() {
      return this.entries;
   }

   public void addEntry(String name) {
      this.entries.add(name);
   }

   @Override
   public void setItems(String[] names) {
      // Appends all names after the existing ones; duplicates are kept.
      Collections.addAll(this.entries, names);
   }

   public void removeEntry(String name) {
      // Removes only the first matching entry.
      this.entries.remove(name);
   }

   @Override
   public void setValues(String[] names) {
      int[] flags = Flags3.getFlags();
      int index = 0;
      // without flags the first entry is removed before the bounds are checked
      boolean checkBounds = flags != null;
      while (true) {
         if (checkBounds && index >= names.length) {
            return;
         }

         // Each name removes at most its first matching entry.
         this.entries.remove(names[index]);
         index++;
         checkBounds = true;
      }
   }

   @Override
   public ProgressPanel getHandler() {
      return this.progressBar;
   }

   public void detach() {
      this.controller.detach(this);
   }

   @Override
   public void logMessage(String context, String details) {
      // The store is made on first use; after flush it is made again here.
      if (this.details == null) {
         this.details = new StringListStore();
         this.ensureActionButton();
      }

      this.details.addEntry(context, details);
      // Once the button exists this call returns false, so it is added to the layout only once.
      this.ensureActionButton();
   }

   protected boolean ensureActionButton() {
      // An existing button, even one hidden by flush, is left as it is; reset is what makes it
      // visible again.
      if (this.actionButton != null) {
         return false;
      } else {
         this.actionButton = new JButton(strings[13]);
         this.root.add(this.actionButton, strings[4]);
         this.actionButton.addActionListener((evt) -> {
            // The dialog reads the label and the current details at click time.
            TextDisplayDialog dialog = new TextDisplayDialog(AppContext2.getInstance().getFrame(), strings[5], this.label.getText(), this.details.dump());
            dialog.setVisible(true);
         });
         return true;
      }
   }

   @Override
   public void flush() {
      // Dropping the store means the next logMessage starts a fresh one.
      this.details = null;
      if (this.actionButton != null) {
         this.actionButton.setVisible(false);
      }

   }

   @Override
   public final void close() {
      // Final, so the constructor's call cannot run a subclass override.
      this.startTime = System.currentTimeMillis();
   }

   @Override
   public long getTimeout() {
      return this.startTime;
   }

   @Override
   public long getMaxSize() {
      // Elapsed milliseconds since the last close, e.g. 1500 when close ran 1.5 seconds ago.
      return System.currentTimeMillis() - this.startTime;
   }
}
