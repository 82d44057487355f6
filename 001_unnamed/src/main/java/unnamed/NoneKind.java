/*
 * PropertyKey of type NONE whose name and string form are one label. The label is built once in
 * the static initializer by XORing each char with key ^ mask, the mask cycling through seven
 * values by position. toString delegates to name, so both always return the same interned string.
 */
package unnamed;

class NoneKind implements PropertyKey {
   private static final String label;

   @Override
   public PropertyType getType() {
      return PropertyType.NONE;
   }

   @Override
   public String name() {
      return label;
   }

   @Override
   public String toString() {
      return this.name();
   }

   static {
      // decodes the label
      char[] chars = "".toCharArray();
      int charCount = chars.length;
      int key = 105;
      int index = 0;

      do {
         int mask;
         switch(index % 7) {
         case 0:
            mask = 64;
            break;
         case 1:
            mask = 14;
            break;
         case 2:
            mask = 80;
            break;
         case 3:
            mask = 125;
            break;
         case 4:
            mask = 34;
            break;
         case 5:
            mask = 93;
            break;
         default:
            mask = 105;
         }

         chars[index] = (char)(chars[index] ^ (key ^ mask));
         ++index;
      } while(index < charCount);

      label = new String(chars).intern();
   }
}
