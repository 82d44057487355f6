/*
 * Edits a BoundingBox2 through two Vector3Editor fields, one showing its center and one its size.
 * A change to the center moves the whole box by the same offset. A change to the size rebuilds the
 * box around the current center. Each edit replaces the model through setModel, which sends every
 * registered listener a copy; toggling the check box sends one too. setVisible(true) registers the
 * panel with AppContext3 and shows it in a popup near the owner, while setVisible(false)
 * unregisters it and hides that popup.
 */
package unnamed;

import geometry.Axis;
import geometry.Point2;
import geometry.Point3dExt;
import geometry.Vector3Ext;

import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

public class OptionsPanel extends JPanel implements KeyFilter {
   private Component owner;
   private JPopupMenu popup;
   private BoundingBox2 model = new BoundingBox2();
   /**
    * A copy-on-write list lets a listener add or remove listeners while notifyListeners is
    * looping, without a ConcurrentModificationException.
    */
   private final List<Consumer<BoundingBox2>> listeners = new CopyOnWriteArrayList<>();
   private JCheckBox checkBox;
   private JTextField textField;

   /**
    * Holds the title, layout constraints and labels used by the constructors; it is filled once by
    * the static block below.
    */
   private static final String[] STRINGS;

   // Decodes the obfuscated string table
   static {
      String[] decoded = new String[13];
      int count = 0;
      String pool = "";
      int poolLength = pool.length();
      int segmentLength = '\u0016';
      int key = 41;
      boolean lastPool = false;
      int pos = -1;
      while (true) {
         pos++;
         char[] chars = pool.substring(pos, pos + segmentLength).toCharArray();
         int index = 0;
         do {
            int mask;
            switch (index % 7) {
               case 0: mask = 97; break;
               case 1: mask = 98; break;
               case 2: mask = 58; break;
               case 3: mask = 42; break;
               case 4: mask = 103; break;
               case 5: mask = 90; break;
               default: mask = 40; break;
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
            segmentLength = '\u0010';
            key = 88;
            pos = -1;
            lastPool = true;
         }
      }
      STRINGS = decoded;
   }

   /**
    * Launch the application.
    */
   public static void main(String[] args) {
      EventQueue.invokeLater(new MainLauncher());
   }
   
   public OptionsPanel(Component parent, BoundingBox2 box, boolean checked) {
      this(parent, STRINGS[1], box, checked);
   }
   
   public OptionsPanel(Component parent, String title, BoundingBox2 box, boolean checked) {
      super();
      owner = parent;
      // With no box, the model becomes the cube from (-1,-1,-1) to (1,1,1). Otherwise the caller's
      // box object itself becomes the model. No listener can be registered yet, so neither path
      // notifies anyone.
      if (box == null) { 
         model.include(-1, -1, -1);
         model.include(1, 1, 1);
      } else 
         setModel(box);
      setBorder(BorderFactory.createTitledBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5), title));
      
      setLayout(new MigLayout(
            "", 
            STRINGS[3], 
            STRINGS[8]));
            
         Vector3Editor vector3Editor_1 = new Vector3Editor(STRINGS[9]);
         vector3Editor_1.setValue(model.getCenter());
         // Each center edit moves the box (applyFirstTransform).
         vector3Editor_1.addListener(this::applyFirstTransform);
         add(vector3Editor_1, STRINGS[7]);
         
         Vector3Editor vector3Editor_2 = new Vector3Editor(STRINGS[0], false);
         // Each size edit rescales the box about its center (applyHalfScale).
         vector3Editor_2.addListener(this::applyHalfScale);
         vector3Editor_2.setValue(model.getSize());
         add(vector3Editor_2, STRINGS[10]);
         
         JCheckBox checkBox_1 = new JCheckBox(STRINGS[11]);
         checkBox_1.setEnabled(false);
         add(checkBox_1, STRINGS[4]);
         
         checkBox = new JCheckBox(STRINGS[6], checked);
         add(checkBox, STRINGS[12]);
         
         textField = new JTextField();
         textField.setText(STRINGS[2]);
         add(textField, STRINGS[5]);
         textField.setColumns(10);

      checkBox.addActionListener(this::onCheckToggled);

   }

   /**
    * Replaces the model reference instead of mutating it, then notifies on the calling thread.
    */
   private synchronized void setModel(BoundingBox2 model_) {
      model = model_;
      notifyListeners();
   }

   private void onCheckToggled(ActionEvent e) { notifyListeners(); }

   private void notifyListeners() {
      // Each listener gets the result of model.copy() rather than the model field.
      for (Consumer<BoundingBox2> listener : listeners)
         listener.accept(model.copy());
   }

   public boolean addListener(Consumer<BoundingBox2> listener) { return listeners.add(listener); }
   public boolean removeListener(Consumer<BoundingBox2> listener) { return listeners.remove(listener); }

   /**
    * Takes the offset from the current center to the new point p and adds it to both the min and
    * max corners, so the box moves without changing size. The new box is then installed through
    * setModel.
    */
   private void applyFirstTransform(Point3dExt p) {
      BoundingBox2 rcopy = new BoundingBox2();
      Vector3Ext u = VectorMath.subtract(p, model.getCenter());
      Point3dExt p1 = model.getMax();
      rcopy.add((Point2) VectorMath.add((Point2) model.getMin(), (Axis) u));
      rcopy.add((Point2) VectorMath.add((Point2) p1, (Axis) u));
      setModel(rcopy);
   }

   /**
    * q is read as the full extent, so half of it is added to and subtracted from the current
    * center. For center (0,0,0) and q = (4,2,2), v is (2,1,1) and the corners become (-2,-1,-1)
    * and (2,1,1).
    */
   private void applyHalfScale(Point3dExt q) {
      BoundingBox2 rcopy = new BoundingBox2();
      Point3dExt p0 = model.getCenter();
      Vector3Ext v = new Vector3Ext(q);
      v.scale(0.5);
      Point3dExt p1 = VectorMath.add((Point2) p0, (Axis) v);
      rcopy.add((Point2) VectorMath.subtract((Point2) p0, (Axis) v));
      rcopy.add((Point2) p1);
      setModel(rcopy);
   }

   public boolean isChecked() { return checkBox.isSelected(); }

   @Override
   public void setVisible(boolean b) {
      AppContext3 ctx3 = AppContext3.getInstance();
      if (b) {
         if (ctx3 != null) {
            // Registration is skipped when AppContext3 has no instance.
            ctx3.register(this);
         }
         // With no owner, or an owner not on screen, the method returns after registering, so the
         // panel stays registered with no popup shown.
         if (owner == null || !owner.isVisible()) return;
         Point defaultPt = owner.getLocationOnScreen();
         // Every showing builds a new popup, and the field keeps only the latest one, which is
         // what the hide branch closes.
         popup = new JPopupMenu();
         popup.add(this);
         popup.show(owner, defaultPt.x + 5, defaultPt.y + 5);
         popup.addPopupMenuListener(new PopupCloseListener(this));
      } else {
         if (ctx3 != null) {
            ctx3.unregister(this);
         }
         // Hiding only closes the popup and unregisters; the panel's own visibility is left as it
         // was.
         if (popup != null) {
            popup.setVisible(false);
         }
      }
   }

   @Override
   public boolean matchesKey(KeyEvent evt) {
      // Returns false only for Escape and true for every other key code.
      switch(evt.getKeyCode()) {
      case KeyEvent.VK_ESCAPE:  return false;
      default:    return true;
      }
   }
}
