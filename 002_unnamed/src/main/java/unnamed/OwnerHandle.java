/*
 * Wraps the JobReport given at construction and hands it back through getOwner.
 */
package unnamed;

public class OwnerHandle {

   private JobReport owner;

   public OwnerHandle(JobReport owner) {
      this.owner = owner;
   }

   public JobReport getOwner() {
      return owner;
   }
}
