/*
 * A mutable holder of two untyped objects, first and second; only first has a setter. A static
 * initialized flag is false until setInitialized sets it. While it is true, each construction also
 * passes a one-element array to Diagnostics.record.
 */
package unnamed;

public class ValuePair {

   private Object second;

   private Object first;
   {
      second = null;
   }
   {
      first = null;
   }

   private static boolean initialized;

   static {
      if (isInitialized()) {
         setInitialized(true);
      }
   }

   public ValuePair(final Object first, final Object second)
   {
      boolean uninitialized = ValuePair.isUninitialized();
      this.first = first;
      this.second = second;
      if (!uninitialized) {
         Diagnostics.record(new String[1]);
      }
   }

   public Object getSecond()
   {
      return second;
   }

   public Object getFirst()
   {
      return first;
   }

   public void setFirst(Object value) {
      this.first = value;
   }

   public static void setInitialized(boolean initialized) {
      ValuePair.initialized = initialized;
   }

   public static boolean isInitialized() {
      return initialized;
   }

   public static boolean isUninitialized() {
      return !isInitialized();
   }


}
