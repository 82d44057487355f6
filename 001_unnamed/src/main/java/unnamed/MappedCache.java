/*
 * Wraps a source LoadingCache and stores values converted by a BiFunction of key and source value,
 * under the source's key type. isLoadable and isSynchronous are delegated to the source. A
 * synchronous load calls source.load and maps the result. fetchAsync goes through source.getAsync,
 * which also caches the source value, and runs the mapper on the source config's executor.
 * describeKey puts prefix before the source's description.
 */
package unnamed;

import java.io.IOException;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.function.BiFunction;

/** Represents a mapping of one cache to a different type.
 *
 */
final class MappedCache<UData> extends LoadingCache {

  private static final String prefix;

  // Decodes the prefix used when describing keys.
  static {
    char[] chars = "".toCharArray();
    int index = 0;
    do {
      int mask;
      switch (index % 7) {
        case 0:
          mask = 60;
          break;
        case 1:
          mask = 123;
          break;
        case 2:
          mask = 17;
          break;
        case 3:
          mask = 52;
          break;
        case 4:
          mask = 87;
          break;
        case 5:
          mask = 10;
          break;
        default:
          mask = 15;
          break;
      }
      chars[index] = (char) (chars[index] ^ (79 ^ mask));
    } while (++index < chars.length);
    prefix = new String(chars).intern();
  }

  final LoadingCache source;

  private final BiFunction mapper;


  MappedCache(LoadingCache source, CacheRegistry config, Class<?> dstCls, BiFunction mapper) {
    // The key type is taken from the source's store so both caches accept the same keys, while
    // dstCls selects this cache's own store from the registry.
    super(config, source.store.getKeyType(), dstCls);

    this.source = source;
    this.mapper = mapper;

  }

  @Override
  public boolean isLoadable(Object key) {
    return this.source.isLoadable(key);
  }

  @Override
  protected Object load(Object key) throws InterruptedException, ExecutionException, IOException {
    // Calling source.load rather than get2 means the source's cache is neither consulted nor
    // filled on this path.
    return this.mapper.apply(key, this.source.load(key));
  }

  @Override
  protected CompletableFuture fetchAsync(Object key) {
    return this.source.getAsync(key).thenApplyAsync(value -> {
      return this.mapper.apply(key, value);
    }, this.source.config.getExecutor());
  }

  @Override
  protected boolean isSynchronous() {
    return this.source.isSynchronous();
  }

  @Override
  protected String describeKey(Object key) {
    return prefix + this.source.describeKey(key);
  }

}
