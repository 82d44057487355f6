/*
 * Read-only list model that asks the ListEditor for its current list on every size or element
 * query, firing no change events.
 */
package unnamed;

import javax.swing.AbstractListModel;

class ListAdapterModel extends AbstractListModel
{
   final ListEditor source;

   ListAdapterModel(ListEditor listEditor)
   {
      source = listEditor;
   }

   @Override
   public int getSize()
   {
      return source.fetchValue().size();
   }

   @Override
   public Object getElementAt(int index)
   {
      return source.fetchValue().get(index);
   }
}
