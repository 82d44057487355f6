/*
 * Combo box model over a list of paths supplied by the caller, which is read directly on each size
 * or element call.
 */
package unnamed;

import java.nio.file.Path;
import java.util.List;

import javax.swing.AbstractListModel;
import javax.swing.ComboBoxModel;

class PathComboModel extends AbstractListModel<Path> implements ComboBoxModel<Path>
{
   private static final long serialVersionUID = 6259835032737490460L;
   private Object selectedItem;
   private List<Path> paths;
   final PathChooser owner;

   public PathComboModel(PathChooser pathChooser, List _paths)
   {
      owner = pathChooser;
      paths = _paths;
   }

   @Override
   public Object getSelectedItem()
   {
      return selectedItem;
   }

   @Override
   public void setSelectedItem(Object anItem)
   {
      // Any object is accepted as the selection, even one not in the list, and no change event is
      // fired.
      selectedItem = anItem;
   }

   @Override
   public int getSize()
   {
      return paths.size();
   }

   @Override
   public Path getElementAt(int index)
   {
      return paths.get(index);
   }
}
