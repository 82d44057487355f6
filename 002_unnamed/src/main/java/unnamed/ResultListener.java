/*
 * A callback interface for progress, error and completion events; getListenerClass returns the
 * runtime class, cast unchecked to whatever listener type the caller asks for.
 */
package unnamed;

import java.util.EventListener;

public interface ResultListener extends EventListener {

    void onProgress(Bundle bundle);
    void onError(ErrorEvent error);
    void onComplete(Bundle bundle);

    default <T extends ResultListener> Class<T> getListenerClass() {
        return (Class<T>) getClass();
    }
}
