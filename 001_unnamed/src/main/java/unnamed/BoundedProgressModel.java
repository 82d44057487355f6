/*
 * Progress model whose total is set at construction and must be at least one; it has no frame
 * node, so getParentNode yields null.
 */
package unnamed;

public class BoundedProgressModel extends ProgressModel {
   private static final String invalidTotalMessage;
   protected int total;

   static {
      // Builds the exception message by XORing each character with 67 and a repeating seven-entry
      // mask.
      char[] chars = "".toCharArray();
      int[] mask = { 94, 28, 10, 111, 111, 19, 104 };
      for (int k = 0; k < chars.length; k++) {
         chars[k] = (char) (chars[k] ^ (67 ^ mask[k % 7]));
      }
      invalidTotalMessage = new String(chars).intern();
   }

   public BoundedProgressModel(int total) {
      // A total below one would leave getPercent dividing by zero or a negative, so it is refused
      // here.
      if (total < 1) {
         throw new IllegalArgumentException(invalidTotalMessage);
      } else {
         this.total = total;
      }
   }

   @Override
   public int getTotal() {
      return this.total;
   }

   @Override
   public boolean tryAdvanceTo(int value) {
      if (value <= this.getCount()) {
         return false;
      }

      this.total = value;
      return true;
   }

   @Override
   public Frame2 getNode() {
      return null;
   }
}
