package unnamed;

/**
 * A mutable pair of an untyped value and a boolean flag. Both constructors start the flag false,
 * and only setFlag changes it.
 */
public class ValueHolder3 {
   private boolean flag;
   private Object value;

   public ValueHolder3() {
      this.flag = false;
      this.value = null;
   }

   public ValueHolder3(Object value) {
      this.flag = false;
      this.value = value;
   }

   public boolean getFlag() {
      return this.flag;
   }

   public void setFlag(boolean flag) {
      this.flag = flag;
   }

   public Object getValue() {
      return this.value;
   }

   public void setValue(Object value) {
      this.value = value;
   }
}
