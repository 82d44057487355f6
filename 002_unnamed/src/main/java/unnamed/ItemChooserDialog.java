/*
 * Lists the items from Registry2 in a dialog, shows a detail panel for the selected one and sends
 * choices back to the registry. The constructor builds the list with its renderer, selection
 * handler and popup mouse listener, then refreshItems fills the model and restores or picks a
 * selection. refreshDetail rebuilds the detail panel only when the selected object changes.
 * applyItem and applySelection push a value to Registry2 and redraw the list. onItemChosen and the
 * context menu both end in applyItem.
 */
package unnamed;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JScrollPane;

import net.miginfocom.swing.MigLayout;

/**
 * A dialog that lists the available items and shows a detail panel for the
 * selected one.
 */
public class ItemChooserDialog extends JDialog implements KeyFilter
{
   private static final long serialVersionUID = 1L;
   // Our item list
   JList<Object> list;
   private JComponent detailPanel;
   /**
    * The item the current detail panel was built for; updateDetail compares it by identity, so
    * picking the same object again keeps the existing panel.
    */
   private Object currentDetail;
   private static final String[] labels;
   /**
    * Fills labels, the layout constraints and menu texts read by index below, by xor-ing each char
    * with key ^ mask, where the mask repeats every seven positions.
    */
   static
   {
      String[] decoded = new String[10];
      int count = 0;
      String encoded = "";
      int encodedLength = encoded.length();
      int chunkLength = 17;
      int key = 60;
      boolean lastPart = false;
      int pos = -1;
      // every chunk after the first is preceded by its length; chars are
      // xor-ed with the key and a mask depending on their position
      while (true)
      {
         pos++;
         char[] chars = encoded.substring(pos, pos + chunkLength).toCharArray();
         int index = 0;
         do
         {
            int mask;
            switch (index % 7)
            {
               case 0:
                  mask = 10;
                  break;

               case 1:
                  mask = 30;
                  break;

               case 2:
                  mask = 111;
                  break;

               case 3:
                  mask = 94;
                  break;

               case 4:
                  mask = 93;
                  break;

               case 5:
                  mask = 115;
                  break;

               default:
                  mask = 60;
                  break;
            }
            chars[index] = (char)(chars[index] ^ (key ^ mask));
            index++;
         } while (index < chars.length);
         decoded[count++] = new String(chars).intern();
         // The char just after a chunk holds the next chunk's length; the pos++ at the top of the
         // loop then steps past it.
         pos += chunkLength;
         if (pos < encodedLength)
         {
            chunkLength = encoded.charAt(pos);
            continue;
         }
         if (lastPart)
         {
            break;
         }
         // A second pass runs with its own key and first chunk length; lastPart ends the loop once
         // that pass runs out of chars.
         encoded = "";
         encodedLength = encoded.length();
         chunkLength = 39;
         key = 11;
         lastPart = true;
         pos = -1;
      }
      labels = decoded;
   }

   /**
    * Creates the dialog.
    */
   public ItemChooserDialog(Frame parent, String windowTitle, boolean modal)
   {
      super(parent, windowTitle, modal);
      getContentPane().setLayout(new MigLayout("", labels[9], labels[8]));
      list = new JList<>();
      JScrollPane pane = new JScrollPane(list);
      getContentPane().add(pane, labels[5]);
      list.setCellRenderer(new BorderedItemRenderer());
      list.addListSelectionListener(new SelectionHandler(this));
      list.addMouseListener(new ListPopupMouseListener(this));
      setPreferredSize(new Dimension(600, 600));
      // Runs only after list exists, since refreshItems reads and replaces its model.
      refreshItems();
      setLocationRelativeTo(parent);
   }

   /**
    * Shows the context menu for the selected item.
    * 
    * @param e
    *           mouse event giving the menu position
    * @return always true
    */
   protected final boolean showContextMenu(MouseEvent e)
   {
      boolean handled = false;
      // The lambdas below capture this value when the menu is built, so a later change of
      // selection does not change what a menu entry acts on.
      final Object selectedItem = list.getSelectedValue();
      final List actionMap = new ArrayList<>();
      final String[] str = labels;
      actionMap.add(new TextMenuItem(new LocalizedMessage(str[4]), false, str[6],
         () -> onItemChosen(selectedItem)));
      actionMap.add(new TextMenuItem(new LocalizedMessage(str[2]), true, str[3],
         () -> applyItem(selectedItem)));
      // The edit entry is added only for an EditableItem, so the menu has either two or three
      // entries.
      if (selectedItem instanceof EditableItem)
      {
         final EditableItem editable = (EditableItem)selectedItem;
         actionMap.add(new TextMenuItem(new LocalizedMessage(str[7]), false, str[1],
            () -> AppContext2.getInstance().editItem(editable)));
      }
      final InputContext context = new InputContext(list, ClickHandler.createMenu(actionMap), e.getPoint(),
         false);
      context.showPopup();
      handled = true;
      return (handled);
   }

   /**
    * Handles the chosen item and applies the current selection.
    */
   protected void onItemChosen(Object format)
   {
      final int theme = DisplaySettingsDialog.getTheme();
      final Analysis2 analysis = Registry2.getAnalysis();
      final Layer2 layer = analysis.getLayer();
      // An EditableItem is run against the current layer first; theme only decides whether it is
      // then also tested as an Environment, and applySelection runs once on either path.
      if (format instanceof EditableItem)
      {
         ActionRunner.run((EditableItem)format, layer, ((EditableItem)format).getOptions());
         if (theme == 0)
         {
            applySelection();
            return;
         }
      }
      if (format instanceof Environment)
      {
         Environment.setCurrent((Environment)format);
      }
      applySelection();
   }

   /**
    * Shows the dialog while it is registered with the application context.
    */
   public void showDialog()
   {
      // For a modal dialog, setVisible(true) blocks until the dialog is hidden, so the
      // registration covers the whole time it is shown; a non-modal dialog is unregistered right
      // away.
      AppContext2.getInstance().register(this);
      this.setVisible(true);
      AppContext2.getInstance().unregister(this);
   }

   /**
    * populate the list.
    */
   void refreshItems()
   {
      final int theme = DisplaySettingsDialog.getTheme();
      // The old selection is read before the model is replaced, because JList.setModel clears the
      // selection.
      Object selection = null;
      if (!list.isSelectionEmpty())
      {
         selection = list.getSelectedValue();
      }

      final Material3 current = Registry2.getInstance().getCurrent();
      final FileFormat[] all = Registry2.getItems(true);

      final DefaultListModel<Object> model = new DefaultListModel<>();
      // with a non-zero theme the first entry is taken before the bounds check
      for (int index = 0; (theme != 0 && index == 0) || index < all.length; index++)
      {
         model.addElement(all[index]);
      }
      list.setModel(model);
      // Select the current item when nothing was selected before
      if (selection == null)
      {
         // With theme 0 the scan stops at the first row equal to current; otherwise it continues,
         // so the last match wins: matches at rows 2 and 5 select 2 or 5.
         for (int row = 0; (theme != 0 && row == 0) || row < list.getModel().getSize(); row++)
         {
            if (current != null && current.equals(list.getModel().getElementAt(row)))
            {
               list.setSelectedIndex(row);
               if (theme == 0)
               {
                  return;
               }
            }
         }
      }
      else
      {
         // Matches by equals against the new model and does not scroll the list to the row.
         list.setSelectedValue(selection, false);
      }
   }

   private void updateDetail()
   {
      final Object currentSelection = list.getSelectedValue();
      // No need to change since selection wasn't changed
      if (currentDetail == currentSelection || currentSelection == null)
      {
         return;
      }
      final Container p = this.getContentPane();
      // The old panel is removed before the new one is added, so the content pane holds at most
      // one detail panel.
      if (detailPanel != null)
      {
         p.remove(detailPanel);
      }
      currentDetail = currentSelection;
      detailPanel = DetailPanelFactory.createPanel(currentDetail);
      p.add(detailPanel, labels[0]);
      // pack resizes the dialog to fit the new panel before the container is validated and
      // repainted.
      pack();
      p.validate();
      p.repaint();
   }

   /**
    * Apply selection
    */
   final void applySelection()
   {
      applyItem(list.getSelectedValue());
   }

   /**
    * Apply selection
    * 
    * @param selectedFormat
    */
   private void applyItem(final Object selectedFormat)
   {
      Registry2.getInstance().select(selectedFormat);
      // Reinstalls the list's UI delegate so every cell is drawn again after the registry's
      // selection changes.
      list.updateUI();
   }

   /**
    * Refresh detail
    */
   final void refreshDetail()
   {
      updateDetail();
   }

   @Override
   public boolean accepts(KeyEvent e)
   {
      // Rejects every key event, whatever its code.
      return (false);
   }

   /**
    * Refresh list
    */
   public void reload()
   {
      // Items are refreshed first so the detail panel is built for the selection restored in the
      // new model.
      refreshItems();
      refreshDetail();
   }
}
