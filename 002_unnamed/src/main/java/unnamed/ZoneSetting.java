/*
 * A Setting kept with a ZoneSurface owner; toString gives only the key.
 */
package unnamed;

class ZoneSetting extends Setting {

   ZoneSetting( ZoneSurface owner, String key ) {
      super( key );
      this.owner = owner;
   }

   final ZoneSurface owner;

   @Override
   public String toString() {
      return getKey();
   }

}
