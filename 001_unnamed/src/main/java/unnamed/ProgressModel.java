/*
 * Keeps a progress count against a total supplied by subclasses and reports changes to one
 * optional listener as a percentage plus a message. Every count change goes through setCount:
 * reset, advance and advanceToEnd only pick the target value, and setCount refuses values above
 * the total before storing and notifying. Subclasses also supply tryAdvanceTo and the frame node,
 * from which getParentNode reads the parent model.
 */
package unnamed;

import annotations.NonNull;
import annotations.Nullable2;

import java.util.function.BiConsumer;

public abstract class ProgressModel {
   private static final String summaryFormat;
   /**
    * Within this class only setCount writes it after construction.
    */
   protected int count;
   @Nullable2
   protected BiConsumer<Float, LocalizedString> listener = null;

   static {
      // Decodes the format string used by toString, XORing each char with 59 and a repeating
      // seven-entry mask.
      char[] chars = "".toCharArray();
      int[] mask = { 35, 102, 95, 66, 20, 28, 83 };
      for (int k = 0; k < chars.length; k++) {
         chars[k] = (char) (chars[k] ^ (59 ^ mask[k % 7]));
      }
      summaryFormat = new String(chars).intern();
   }

   public void reset() {
      this.setCount(0, PlainString.blankInstance);
   }

   public boolean advance(@Nullable2 LocalizedString eventMessage) {
      return this.setCount(this.getCount() + 1, eventMessage);
   }

   public int getCount() {
      return this.count;
   }

   public float getPercent() {
      // Float ratio scaled to 100: count 3 of total 12 gives 25.0.
      return 100.0F * (float)this.getCount() / (float)this.getTotal();
   }

   public abstract int getTotal();

   @Override
   public String toString() {
      return String.format(summaryFormat, this.getCount(), this.getTotal(), this.getPercent());
   }

   public void setListener(@Nullable2 BiConsumer<Float, LocalizedString> listener) {
      this.listener = listener;
   }

   @Nullable2
   public BiConsumer<Float, LocalizedString> getListener() {
      return this.listener;
   }

   public ProgressModel() {
      this.count = 0;
   }

   public boolean fire(@Nullable2 LocalizedString eventMessage) {
      if (this.getListener() == null) {
         return false;
      } else {
         // Sends null in place of a percentage, so the listener gets a message without a progress
         // value.
         this.getListener().accept(null, eventMessage);
         return true;
      }
   }

   public boolean setCount(int value, @Nullable2 LocalizedString eventMessage) {
      // Values above the total are refused without a listener call: with total 10, setCount(11)
      // returns false and count is unchanged.
      if (value > this.getTotal()) {
         return false;
      } else {
         this.count = value;
         if (this.getListener() != null) {
            this.getListener().accept(this.getPercent(), eventMessage);
         }

         return true;
      }
   }

   public abstract boolean tryAdvanceTo(int value);

   public boolean isComplete() {
      // A count at or past the total counts as done.
      return this.getCount() >= this.getTotal();
   }

   @Nullable2
   public abstract Frame2 getNode();

   @Nullable2
   public ProgressModel getParentNode() {
      Frame2 node = this.getNode();
      return node == null ? null : node.getPolicy();
   }

   public void advanceToEnd(@Nullable2 LocalizedString eventMessage) {
      this.setCount(this.getTotal(), eventMessage);
   }

   @NonNull
   public ProgressModel asBase() {
      return this;
   }
}
