package unnamed;

class ZoneSetting extends Setting {

   ZoneSetting( Zone owner, String key ) {
      super( key );
      this.owner = owner;
   }

   final Zone owner;

   @Override
   public String toString() {
      return getKey();
   }

}
