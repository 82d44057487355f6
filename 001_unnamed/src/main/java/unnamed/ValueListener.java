/*
 * A listener notified through onChange with a ValuePair argument.
 */
package unnamed;

import java.util.EventListener;

public interface ValueListener extends EventListener
{
   void onChange(final ValuePair event);
}
