/*
 * Key and value pair with no setters, plus a tag and a note that stay null until set.
 */
package unnamed;

public class ValuePair2 {


   private Object   first=null;
   private Object   second=null;
   private Object   tag=null;
   private Object   note=null;

   public Object getFirst() {
       return(first);
   }

   public Object getSecond() {
      return(second);
   }

   public Object getTag() {
      return(tag);
   }

   public Object getNote() {
      return(note);
   }

   public void setTag(Object tag) {
      this.tag=tag;
   }

   public void setNote(Object note) {
      this.note=note;
   }


   /**
    * key is stored as first and value as second.
    */
   public ValuePair2(Object key,Object value) {
      this.first=key;
      this.second=value;
   }
}
