/*
 * Event listener callback that receives a RequestContext through onChange.
 */
package unnamed;

import java.util.EventListener;

public interface NotificationListener extends EventListener{
    void onChange(RequestContext context);
}
