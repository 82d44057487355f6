/*
 * An abstract base whose onChange does nothing, so subclasses override only what they need.
 */
package unnamed;

public abstract class ValueListenerAdapter implements ValueListener
{
   @Override
   public void onChange(final ValuePair event)
   {
      ;
   }
}
