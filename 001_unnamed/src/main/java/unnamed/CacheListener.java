package unnamed;

import java.util.EventListener;

/**
 * Receives the changes of an application's cached tree: nodes created, loaded, updated, unloaded, destroyed, or
 * the whole tree cleared.
 */
public interface CacheListener extends EventListener {

    /**
     * Every callback gets an event whose config map describes the change.
     */
    void onCreate(CacheEvent event);

    void onLoad(CacheEvent event);

    void onUpdate(CacheEvent event);

    void onUnload(CacheEvent event);

    void onDestroy(CacheEvent event);

    void onClear(CacheEvent event);
}
