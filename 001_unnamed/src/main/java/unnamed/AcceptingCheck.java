/*
 * Tree item holding an App reference that always reports itself as a folder.
 */
package unnamed;

class AcceptingCheck implements TreeItem {
   final App app;

   AcceptingCheck(App app) {
      this.app = app;
   }

   @Override
   public boolean isFolder() {
      return true;
   }
}
