/*
 * A Setting kept with a DockUi owner; toString gives only the key.
 */
package unnamed;

class ModelSetting extends Setting {

   ModelSetting( DockUi owner, String key ) {
      super( key );
      this.owner = owner;
   }

   final DockUi owner;

   @Override
   public String toString() {
      return getKey();
   }
}
