package unnamed;

import java.util.EventListener;

/**
 * A listener notified with an {@link ElementSpec} event.
 */
public interface ProjectListener extends EventListener {
    public void onProjectChanged(ElementSpec event);
}
