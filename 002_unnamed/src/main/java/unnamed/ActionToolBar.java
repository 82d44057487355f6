/*
 * A split-button panel shows the currently chosen item as a primary button at index 0, with a
 * downward arrow button at index 1 that opens a popup menu of the items just below the panel.
 * Construction runs initialize. setItems first builds one wrapped Action per item, then
 * createPopup pairs those actions with the items by position to fill the popup. Choosing a popup
 * entry makes that item the primary button and, when fireOnSelect is set, also runs the item's own
 * action. The primary button gets the panel's maximum width minus buttonWidth, and the arrow gets
 * the rest.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.plaf.basic.BasicArrowButton;

public class ActionToolBar extends JPanel implements ActionListener{
   protected JButton primaryButton;
   protected JButton arrowButton;
   protected List<ButtonFactory> items;
   protected List<Action> actions;
   protected ActionContext popup;
   /**
    * When true, choosing an entry from the popup also invokes the chosen item's action with an
    * ACTION_PERFORMED event whose source is this panel; when false, the choice only swaps the
    * primary button.
    */
   protected boolean fireOnSelect;
   /**
    * Width kept for the arrow button, set to 16 in the static initializer; it is subtracted from
    * the panel's maximum width for the primary button, so a 51-wide panel leaves 35.
    */
   public static int buttonWidth;
   
   public JButton getPrimaryButton() {
      return primaryButton;
   }
   public JButton getArrowButton() {
      return arrowButton;
   }
   
   public ActionToolBar(List<ButtonFactory> items) {
      this(items,true);
   }
   
   public ActionToolBar(List<ButtonFactory> items,boolean fireOnSelect) {
      // The default maximum size is 51x35.
      this(items,fireOnSelect,new Dimension(51,35));
   }
   
   public ActionToolBar(List<ButtonFactory> items,Dimension dimension) {
      this(items,true,dimension);
   }
  
   /**
    * The maximum size must be set before initialize, because initialize and setPrimaryItem read
    * getMaximumSize to size both buttons.
    */
   public ActionToolBar(List<ButtonFactory> items,boolean fireOnSelect,Dimension dimension) {
      super();
      this.fireOnSelect = fireOnSelect;
      this.items = items;
      this.setMaximumSize(dimension);
      initialize();
   }
   
      protected void initialize() {
         // setItems must run before createPopup, since createPopup reads actions.get(i) for each
         // index; in the other order actions would still be null.
         setItems(items);
         createPopup(items);
         LayoutFactory fl = new LayoutFactory(strings[0], strings[3] ,strings[6] );
         setLayout(fl.createLayout());
         // The first item becomes the initial primary button.
         setPrimaryItem(items.get(0));
         arrowButton = new BasicArrowButton(BasicArrowButton.SOUTH);
         arrowButton.addActionListener(this);
         // The arrow is buttonWidth wide at the panel's full maximum height; for the demo's 48x32
         // panel that is 16x32.
         Dimension btDimension = new Dimension(buttonWidth,this.getMaximumSize().height);
         arrowButton.setMaximumSize(btDimension);
         // Index 1 places the arrow after the primary button, which setPrimaryItem always inserts
         // at index 0.
         add(arrowButton,1);
         this.setAlignmentY(Component.CENTER_ALIGNMENT);
      }
      
      /**
       * Each item is paired with the action of the same index through withAction, turned into a
       * JMenuItem by applyTo and wrapped as a MenuEntry. The ActionContext is anchored on this
       * panel, and its Point is replaced in actionPerformed before each show.
       */
      private void createPopup(List<ButtonFactory> items) {
         String debugFlag = RuntimeFlags.getFlag();
         List<ButtonFactory> values = new ArrayList<ButtonFactory>();
         int i = 0;
         // without the flag the first item is taken before the bounds check
         boolean checkBounds = debugFlag != null;
         while (true) {
            if (checkBounds && i >= items.size()) {
               break;
            }
            values.add(items.get(i).withAction(actions.get(i)));
            i++;
            checkBounds = true;
         }
         List<MenuEntry> entries = new ArrayList<MenuEntry>();
         for (ButtonFactory value : values) {
            JMenuItem menuItem = new JMenuItem();
            value.applyTo(menuItem);
            entries.add(new WrappedMenuItem(menuItem));
         }
         popup = new ActionContext(this,ActionVisitor.of(entries),new Point());
      }
      
      /**
       * Builds one Action per item, in item order, which createPopup relies on. Each lambda
       * captures its own item co, so firing it swaps the primary button to that item and, if
       * fireOnSelect, forwards a fresh event to co.getAction().
       */
      private void setItems(List<ButtonFactory> items) {
         String debugFlag = RuntimeFlags.getFlag();
         this.items = items;
         actions = new ArrayList<Action>();
         Iterator<ButtonFactory> iterator = this.items.iterator();
         // without the flag the first item is taken before checking for more
         boolean checkNext = debugFlag != null;
         while (true) {
            if (checkNext && !iterator.hasNext()) {
               return;
            }
            ButtonFactory co = iterator.next();
            Action listen = ButtonFactory.wrap(()->{
                  setPrimaryItem(co);
                  if(fireOnSelect) {
                     ActionEvent e = new ActionEvent(this, ActionEvent.ACTION_PERFORMED,null);
                     co.getAction().actionPerformed(e);
                  }
               
            });
            actions.add(listen);
            checkNext = true;
         }
      }
      
      /**
       * The old primary button is removed first so the panel never holds two. A fresh button is
       * then built from the item with its text cleared and inserted at index 0.
       */
      private void setPrimaryItem(ButtonFactory val) {
         String debugFlag = RuntimeFlags.getFlag();
         if(primaryButton != null) {
            remove(primaryButton);
         }
         
         if(val == null) {
            Log.logger.error(strings[14]);
            primaryButton = new JButton();
            if(debugFlag == null) {
               primaryButton = (JButton) val.createButton();
               primaryButton.setText("");
            }
         }
         else{
            primaryButton = (JButton) val.createButton();
            primaryButton.setText("");
         }
        
         add(primaryButton, 0);
         // The width left after the arrow, at full height, becomes both the maximum and the
         // minimum size; the default 51x35 panel gives a 35x35 button.
         Dimension dim = this.getMaximumSize();
         dim.width = dim.width - buttonWidth;
         primaryButton.setMaximumSize(dim);
         primaryButton.setMinimumSize(dim);
         primaryButton.setEnabled(true);
         // The panel is invalidated and its UI refreshed so a swap made after the panel is already
         // shown, such as one chosen from the popup, is laid out and repainted.
         invalidate();
         updateUI();
      }
      
   @Override
   public void actionPerformed(ActionEvent e) {
      // Positioning and showing are deferred to a later event-queue task, so the screen point is
      // computed after the arrow click's handling finishes.
      SwingUtilities.invokeLater(() -> {
         Point point = getPopupLocation();
         popup.withComponent((Component) null).withPoint(point).showPopup();
      });
   }
   
   
   /**
    * Returns the screen point of the panel's bottom-left corner: a panel at (100, 200) with height
    * 35 gives (100, 235). getLocationOnScreen needs the panel to be showing.
    */
   public Point getPopupLocation() {
      Point p = this.getLocationOnScreen();
      return new Point(p.x,p.y + this.getHeight());
      
   }
   
   /**
    * Builds a frame with a toolbar holding a plain button and an ActionToolBar of two identical
    * items. The toolbar panel is 32 plus buttonWidth wide, so its primary button ends up 32 wide.
    */
   public static void showDemo() {
      JFrame frame = new JFrame(strings[10]);
      frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
      frame.getContentPane().setLayout(new BorderLayout());
      JPanel panel = new JPanel();
      panel.setLayout(new BorderLayout());
      JToolBar tb = new JToolBar(strings[7]);
      List<ButtonFactory> list = new ArrayList<ButtonFactory>();
      LocalizedMessage bc = new LocalizedMessage(strings[5]);
      list.add(new ButtonFactory(bc,LocalizedMessage.EMPTY,strings[13],32,AccessMode.ENABLED,true,JButton.class));
      list.add(new ButtonFactory(bc,LocalizedMessage.EMPTY,strings[13],32,AccessMode.ENABLED,true,JButton.class));
      ActionToolBar atb = new ActionToolBar(list, true, new Dimension(32 + buttonWidth, 32));
      tb.add(new JButton(strings[4]));
      tb.add(atb);
      LayoutFactory fl = new LayoutFactory(strings[11], "", strings[12]);
      fl.setFlag(true);
      tb.setLayout(fl.createLayout());
      panel.add(new JLabel(strings[8]), strings[1]);
      frame.getContentPane().add(tb,strings[9]);
      frame.getContentPane().add(panel,strings[2]);
      frame.setSize(200, 100);
      frame.show();
   }
   
   public static void main(String args[]) {
      showDemo();
   }
   /**
    * Text used for layout constraints, titles, labels and the log message, filled once by the
    * static initializer below.
    */
   private static final String[] strings;
   // Decodes the string table from XOR-masked chunks; each following chunk length is stored in the data.
   static {
      String[] temp = new String[15];
      int tempIndex = 0;
      String s = "";
      int sLength = "".length();
      char ch = '%';
      int index = -1;
      int key = 56;
      boolean secondBlock = false;
      while (true) {
         index++;
         char[] chars = s.substring(index, index + ch).toCharArray();
         int i1 = 0;
         do {
            int mask;
            switch (i1 % 7) {
               case 0:
                  mask = 119;
                  break;
               case 1:
                  mask = 1;
                  break;
               case 2:
                  mask = 66;
                  break;
               case 3:
                  mask = 101;
                  break;
               case 4:
                  mask = 54;
                  break;
               case 5:
                  mask = 76;
                  break;
               default:
                  mask = 27;
                  break;
            }
            chars[i1] = (char) (chars[i1] ^ (key ^ mask));
            i1++;
         } while (i1 < chars.length);
         temp[tempIndex++] = new String(chars).intern();
         index += ch;
         if (index < sLength) {
            ch = s.charAt(index);
            continue;
         }
         if (secondBlock) {
            break;
         }
         s = "";
         sLength = "".length();
         ch = '\u0017';
         index = -1;
         key = 117;
         secondBlock = true;
      }
      strings = temp;
      // buttonWidth is assigned once, during class initialization.
      buttonWidth = 16;
   }
}
