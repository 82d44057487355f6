/*
 * A Setting built from a name alone; toString gives just the key.
 */
package unnamed;

class SimpleSetting extends Setting {

   SimpleSetting( String name ) {
      super( name );
   }

   @Override
   public String toString() {
      return getKey();
   }

}
