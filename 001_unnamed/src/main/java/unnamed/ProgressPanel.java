package unnamed;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

public class ProgressPanel extends JPanel implements ActionListener, PropertyChangeListener {
   private JLabel label;
   private JProgressBar progressBar;
   private boolean dismissOnFinish = false;
   private float progress = 0.0f;

   private JButton button;

   boolean done = false;

   private static final String[] STRINGS;

   // Decodes the obfuscated string table
   static {
      String[] decoded = new String[7];
      int count = 0;
      String pool = "";
      int poolLength = pool.length();
      int segmentLength = '\u001f';
      int key = 23;
      boolean lastPool = false;
      int pos = -1;
      while (true) {
         pos++;
         char[] chars = pool.substring(pos, pos + segmentLength).toCharArray();
         int index = 0;
         do {
            int mask;
            switch (index % 7) {
               case 0: mask = 71; break;
               case 1: mask = 52; break;
               case 2: mask = 98; break;
               case 3: mask = 117; break;
               case 4: mask = 44; break;
               case 5: mask = 118; break;
               default: mask = 20; break;
            }
            chars[index] = (char) (chars[index] ^ (key ^ mask));
            index++;
         } while (index < chars.length);
         decoded[count++] = new String(chars).intern();
         pos += segmentLength;
         if (pos < poolLength) {
            segmentLength = pool.charAt(pos);
         } else if (lastPool) {
            break;
         } else {
            pool = "";
            poolLength = pool.length();
            segmentLength = '\u000b';
            key = 3;
            pos = -1;
            lastPool = true;
         }
      }
      STRINGS = decoded;
   }

   public void setDismissOnFinish(boolean dismissOnFinish) { this.dismissOnFinish = dismissOnFinish; }
   public JProgressBar getProgressBar() { return progressBar; }
   public JButton getButton() { return button; }
   public JLabel getLabel() { return label; }

   public boolean isDone() { return done; }
   public void setButtonAction(Action action) {
      if (button == null) return;
      String text = button.getText();
      String tip = button.getToolTipText();
      Icon icon = button.getIcon();
      button.setAction(action);
      if (icon != null) button.setIcon(icon);
   }

   public void setContentVisible(boolean vis) {
      if (progressBar != null) progressBar.setVisible(vis);
      if (button != null) button.setVisible(vis);
      if (label != null) label.setVisible(vis);
      validate();
   }
   
   public void update(boolean progress, boolean button, boolean label, String message, int value) {
      this.progress = value;
      if (this.progressBar != null) {
         this.progressBar.setVisible(progress);
         this.progressBar.setValue(value);
      }
      if (this.button != null) {
         this.button.setVisible(button);
      }
      if (this.label != null) {
         this.label.setText(message);
         this.label.setVisible(label);
      }
      validate();
   }
   
   public void setMessage(String message) { this.label.setText(message); }
   public void setLabelVisible(boolean visible) { this.label.setVisible(visible); }
   
   public ProgressPanel() {
      this(true);
   }

   public ProgressPanel(boolean includeLabel) {
      String text = includeLabel ? "" : STRINGS[2];
      setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
      label = new JLabel(STRINGS[5], SwingConstants.RIGHT);
      add(label);
      label.setVisible(false);
      progressBar = new JProgressBar(0, 100);
      setProgressValue(0);
      progressBar.setStringPainted(true);
      progressBar.setForeground(Theme.progressForeground);
      UIManager.put(STRINGS[0], Color.black);
      UIManager.put(STRINGS[3], Color.black);
      progressBar.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEtchedBorder(), BorderFactory.createEmptyBorder(0, 0, 0, 5)));
      add(progressBar);
      
      button = new JButton();
      ImageIcon icon = IconLoader.loadIcon(STRINGS[1], STRINGS[4], 12);
      button.setIcon(icon);
      button.setVisible(false);
      add(button);
      setButtonAction(new EnableFlagAction(this, ""));
      
      setOpaque(true);
      validate();
   }
   
   public void finish() {
      setCursor(null);
      if (dismissOnFinish)
         SwingStyles.toFrame(this).dispose();
   }

   public void addProgress(float i) {
      synchronized (this) {
         progress += i;
         progressBar.setValue((int) progress);
      }
   }
   public void setProgress(float i) {
      synchronized (this) {
         progress = i;
         progressBar.setValue((int) progress);
      }
   }
   public void setProgressValue(int i) {
      synchronized (this) {
         progress = i;
         progressBar.setValue((int) progress);
      }
   }
   public void setProgressRatio(long value, long max) {
      double percent = 100d * value / (double) max;
      int i = (int) percent;
      synchronized (this) {
         progress = i;
         progressBar.setValue((int) progress);
      }
   }
   public float getProgress() { return progress; }

   /** Progress as a fraction of the whole (0 to 1). */
   public void setFraction(float fraction) {
      setProgress(fraction * 100f);
   }

   /** Marks the work running or done; done work finishes the panel. */
   public void setRunning(boolean running) {
      done = !running;
      if (!running)
         finish();
   }

   /** Same as {@link #setRunning(boolean)}: inactive work is done and finishes the panel. */
   public void setActive(boolean active) {
      setRunning(active);
   }

   /** Shows a wait cursor and an indeterminate bar while busy. */
   public void setBusy(boolean busy) {
      setCursor(busy ? java.awt.Cursor.getPredefinedCursor(java.awt.Cursor.WAIT_CURSOR) : null);
      progressBar.setIndeterminate(busy);
   }

   @Override
   public void actionPerformed(ActionEvent e) { }

   @Override
   public void propertyChange(PropertyChangeEvent evt) { 
      if (STRINGS[6] == evt.getPropertyName()) {
         int progress = (Integer) evt.getNewValue();
         setProgressValue(progress);
      }
   }

   public void setIndeterminate(boolean newValue) {
      progressBar.setIndeterminate(newValue);
   }
   
   @Override
   public void setVisible(boolean b) {
      super.setVisible(b);
      progressBar.setVisible(b);
      validate();
   }

   public void setPartsVisible(boolean progress, boolean button, boolean text) {
      super.setVisible(progress || button || text);
      if (this.progressBar != null) this.progressBar.setVisible(progress);
      if (this.button != null) this.button.setVisible(button);
      if (this.label != null) this.label.setVisible(text);
      validate();
   }
   
   public static boolean isPanelDone(ProgressPanel panel) {
      if (panel != null && panel.isDone()) return true;
      return false;
   }
   
   public static void startTask(ProgressPanel panel, String message, double progressValue) {
      if (panel != null) {
         panel.done = false;
         panel.update(true, true, true, message, 0);
         setProgressSafe(panel, progressValue);
      }
   }
   
   public static void hidePanel(ProgressPanel panel) {
      if (panel != null) {
         panel.setContentVisible(false);
      }
   }
   
   public static void advance(ProgressPanel panel, double inc) {
      if (panel != null) {
         panel.addProgress((float) inc);
      }
   }
   
   public static void setProgressSafe(ProgressPanel panel, double progress) {
      if (panel != null) {
         panel.setProgressValue((int) progress);
      }
   }
   
   public static double getProgressSafe(ProgressPanel panel) {
      return panel != null ? panel.progress : 0.0;
   }

   public static boolean wasCancelled(ProgressPanel panel) {
      return isPanelDone(panel);
   }

   public static void start(ProgressPanel panel, String message, double progressValue) {
      startTask(panel, message, progressValue);
   }

   public static void hide(ProgressPanel panel) {
      hidePanel(panel);
   }

   public static void setProgressTo(ProgressPanel panel, double progress) {
      setProgressSafe(panel, progress);
   }

   public static double progressOf(ProgressPanel panel) {
      return getProgressSafe(panel);
   }
}
