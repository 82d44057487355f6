/*
 * Accepts a scene node for picking only if it is an Entity2 but not a CompositeItem, the shared
 * strings are non-null, and acceptsPick agrees for the stored context.
 */
package unnamed;

import java.util.function.Predicate;

class PickFilter implements Predicate<SceneNode> {

   private final AppContext owner;

   PickFilter(AppContext model) {
      this.owner = model;
   }

   @Override
   public boolean test(SceneNode node) {
      String[] values = PickResult2.getSharedStrings();
      if (node instanceof Entity2 && values != null) {
         return node instanceof CompositeItem ? false : ((Entity2) node).acceptsPick(owner);
      }
      return false;
   }

}
