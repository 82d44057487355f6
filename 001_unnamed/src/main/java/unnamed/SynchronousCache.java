/*
 * Fixes isSynchronous to true and builds load by blocking on fetchAsync, so subclasses supply only
 * the asynchronous fetch; a failed fetch surfaces from get as ExecutionException.
 */
package unnamed;

import java.util.concurrent.ExecutionException;

/** A cache that loads synchronously.
 *
 */
public abstract class SynchronousCache<TKey, TData> extends LoadingCache<TKey, TData> {

  public SynchronousCache(CacheRegistry config, Class<TKey> keyCls, Class<TData> valueCls) {

    super(config, keyCls, valueCls);
  }

  @Override
  protected final boolean isSynchronous() {
    return true;
  }

  @Override
  protected final TData load(TKey key) throws InterruptedException, ExecutionException {
    return fetchAsync(key).get();
  }
}
