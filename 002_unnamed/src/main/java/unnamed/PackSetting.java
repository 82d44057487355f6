/*
 * A Setting kept with a ParentNode owner; toString gives only the key.
 */
package unnamed;

class PackSetting extends Setting {

   PackSetting( ParentNode owner, String key ) {
      super( key );
      this.owner = owner;
   }

   final ParentNode owner;

   @Override
   public String toString() {
      return getKey();
   }

}
