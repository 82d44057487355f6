/*
 * Abstract JobListener whose onEvent ignores the handle; subclasses may override it.
 */
package unnamed;

public abstract class EventAdapter implements JobListener {
   @Override
   public void onEvent(OwnerHandle handle) {

   }
}
