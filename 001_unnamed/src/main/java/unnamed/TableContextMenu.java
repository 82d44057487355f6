/*
 * Builds a context menu for a table whose column 1 holds entity keys. buildContextMenu looks up
 * the selected row's entity in the active document model and adds items to open the entity, when
 * it isn't primary, and its primary. The settings given to the constructor go into a static field
 * that all instances share and that the menu actions read when clicked. Labels and icon names come
 * from a string table that the static initializer fills in two passes.
 */
package unnamed;

import java.awt.datatransfer.Clipboard;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTable;

public class TableContextMenu {
   private static final String[] menuLabels;
   protected static AppSettings tableModel;
   public Clipboard clipboard = null;

   public TableContextMenu(JTable table, AppSettings settings) {
      tableModel = settings;
      attachListener(table, new JPopupMenu());
   }

   private static JPopupMenu buildContextMenu(JPopupMenu menu, JTable table) {
      // Clears earlier items so that reusing one popup does not pile up entries.
      menu.removeAll();
      AppContext3 context = AppContext3.getInstance();
      Object value = table.getValueAt(table.getSelectedRow(), 1);
      if(context != null && value != null) {
         String key = String.valueOf(value);
         Entity entity = SelectionManager.getActiveDocumentModel().findEntity(key);
         Entity primary;
         // A primary entity is its own primary, so it gets only the second item; a non-primary
         // entity gets an item for itself and, when getPrimary is non-null, one for its primary.
         if(entity.isPrimary()) {
            primary = entity;
         } else {
            primary = entity.getPrimary();
         }

         String label;
         String icon;
         JMenuItem item;
         if(!entity.isPrimary()) {
            // Table entries 1 and 3 are item labels, and entries 0 and 2 are their icon names.
            label = menuLabels[1];
            icon = menuLabels[0];
            item = new JMenuItem(label);
            item.setIcon(CollectionUtil.loadIcon(icon));
            // The action reads tableModel only when clicked, so a later constructor call changes
            // what it passes to open.
            item.addActionListener((event) -> {
               context.open(tableModel, entity, null);
            });
            menu.add(item);
         }

         if(primary != null) {
            label = menuLabels[3];
            icon = menuLabels[2];
            item = new JMenuItem(label);
            item.setIcon(CollectionUtil.loadIcon(icon));
            item.addActionListener((event) -> {
               context.open(tableModel, primary, null);
            });
            menu.add(item);
         }
      }

      return menu;
   }

   private static void attachListener(JTable table, JPopupMenu menu) {
      // Installs a TableMouseHandler built for this table.
      table.addMouseListener(new TableMouseHandler(table));
   }

   static {
      // decodes the string table in two passes with different keys
      String[] labels = new String[4];
      int count = 0;
      String data = "";
      int length = "".length();
      int chunk = '\u001e';
      int key = 112;
      int pos = -1;

      while(true) {
         ++pos;
         char[] chars = data.substring(pos, pos + chunk).toCharArray();
         int charCount = chars.length;
         int index = 0;

         do {
            int mask;
            switch(index % 7) {
            case 0:
               mask = 49;
               break;
            case 1:
               mask = 15;
               break;
            case 2:
               mask = 10;
               break;
            case 3:
               mask = 78;
               break;
            case 4:
               mask = 99;
               break;
            case 5:
               mask = 31;
               break;
            default:
               mask = 1;
            }

            chars[index] = (char)(chars[index] ^ (key ^ mask));
            ++index;
         } while(index < charCount);

         labels[count++] = new String(chars).intern();
         // While data remains, the next chunk's length is read from the char before it; at the end
         // of the first pass the loop restarts on new data with chunk length 25 and key 42, and
         // the end of that pass stops it.
         if((pos += chunk) < length) {
            chunk = data.charAt(pos);
            continue;
         }

         if(key == 42) {
            break;
         }

         data = "";
         length = "".length();
         chunk = '\u0019';
         key = 42;
         pos = -1;
      }

      menuLabels = labels;
      // tableModel stays null until a constructor sets it.
      tableModel = null;
   }
}
