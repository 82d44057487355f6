package unnamed;

import annotations.NonNull;
import annotations.Nullable;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.Objects;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.function.BiFunction;
import java.util.function.Function;

import org.jogamp.java3d.Texture;

/**
 * A cache that loads values by key and keeps them in a {@link TypedCache}.
 *
 */
public abstract class LoadingCache<TKey, TData> {

  @NonNull
  final TypedCache<TKey, TData> store;

  @NonNull
  final CacheRegistry config;

  private CompletableFuture<TData> pendingFuture;

  private static String[] flags;

  private static final String[] MESSAGES;

  // Decodes the messages used by this class.
  static {
    String[] decoded = new String[3];
    int count = 0;
    setFlags(new String[2]);
    String packed = "";
    int packedLength = ""
        .length();
    char chunkLength = '\u000e';
    int offset = -1;
    while (true) {
      offset++;
      char[] chars = packed.substring(offset, offset + chunkLength).toCharArray();
      int index = 0;
      do {
        int mask;
        switch (index % 7) {
          case 0:
            mask = 120;
            break;
          case 1:
            mask = 104;
            break;
          case 2:
            mask = 17;
            break;
          case 3:
            mask = 46;
            break;
          case 4:
            mask = 67;
            break;
          case 5:
            mask = 33;
            break;
          default:
            mask = 28;
            break;
        }
        chars[index] = (char) (chars[index] ^ (92 ^ mask));
      } while (++index < chars.length);
      decoded[count++] = new String(chars).intern();
      if ((offset += chunkLength) >= packedLength) {
        break;
      }
      chunkLength = packed.charAt(offset);
    }
    MESSAGES = decoded;
  }

  /**
   * Creates a new {@link LoadingCache} whose store is obtained from the specified {@link CacheRegistry}.
   *
   */

  public LoadingCache(@NonNull CacheRegistry config, @NonNull Class<TKey> keyClass, @NonNull Class<TData> valueCls) {
    this.config = Objects.requireNonNull(config);

    this.store = config.findOrCreateCache(keyClass, valueCls);
  }

  protected CacheRegistry getConfig() {
    return config;
  }

  protected TData getOrLoad(@NonNull TKey key, @Nullable Handle<TData> initialRef)
      throws MissingEntryException, InterruptedException, ExecutionException, IOException {

    final TData existingGenericValue = getCached(key);
    if (existingGenericValue != null) {
      return existingGenericValue;
    }

    if (!isLoadable(key)) {
      throw new MissingEntryException(this, key);
    }
    return loadAndStore(key, initialRef);
  }

  protected final TData loadAndStore(final TKey key, final Handle<TData> initialRef)
      throws InterruptedException, ExecutionException, MissingEntryException, IOException {

    final CompletableFuture<TData> freshLoad;

    synchronized (this) {
      if (this.pendingFuture != null) {
        return this.pendingFuture.get();
      }
      freshLoad = new CompletableFuture<>();
      this.pendingFuture = freshLoad;
    }

    final TData loaded = load(key);

    final Handle<TData> requestingHandle;
    if (initialRef == null) {
      requestingHandle = newRequest(key);
    } else {
      //Use an existing loading request
      requestingHandle = initialRef;
    }

    putValue(key, loaded, requestingHandle);

    freshLoad.complete(loaded);

    return loaded;
  }

  public TData get2(@NonNull TKey key) throws MissingEntryException, InterruptedException, ExecutionException, IOException {
    return getOrLoad(key, null);
  }

  @NonNull
  public final CompletableFuture<TData> getAsync(@NonNull TKey key) {
    return getAsyncWithRequest(key, null);
  }

  protected final CompletableFuture<TData> getAsyncWithRequest(TKey key, CacheRequest request) {
    //Try to get from cache.
    final TData existingGenericValue = getCached(key);
    if (existingGenericValue != null) {
      return CompletableFuture.completedFuture(existingGenericValue);
    }

    if (!isLoadable(key)) {
      return CompletableFuture.failedFuture(new MissingEntryException(this, key));
    }
    return loadAsync(key, request);
  }

  synchronized CompletableFuture<TData> loadAsync(TKey key, @Nullable CacheRequest initialRef) {
    if (this.pendingFuture == null) {
      return this.pendingFuture = fetchAsync(key).thenApply(value -> {
        putValue(key, value, initialRef);
        return value;
      });
    }
    if (initialRef != null) {
      return this.pendingFuture.thenApply(value -> {
        getEntry(key).addListener(initialRef);
        return value;
      });
    }
    return pendingFuture;
  }

  protected abstract CompletableFuture<TData> fetchAsync(TKey key);

  public final <UData> LoadingCache<TKey, UData> mapValues(Class<UData> dataClass, BiFunction<TKey, TData, UData> mapper) {
    return new MappedCache<>(this, getConfig(), dataClass, mapper);
  }

  public <UKey> LoadingCache<UKey, TData> mapKeys(Class<UKey> keyClass, Function<UKey, TKey> mapper) {
    return new KeyMappedCache<>(this, getConfig(), keyClass, this.store.getDataType(), mapper);
  }

  /** Creates and returns a new {@link CacheRequest} for this cache
   *
   * @param key
   */
  protected CacheRequest newRequest(@NonNull TKey key) {
    return new CacheRequest(this, key);
  }

  public boolean evict(@NonNull TKey key) {
    return this.store.containsEntry(this, key);
  }

  void validateRequest(@Nullable Handle<TData> request) {
    if (request instanceof CacheRequest) {
      final CacheRequest cacheRequest = (CacheRequest) request;
      if (!cacheRequest.isForCache(this)) {
        throw new IllegalArgumentException(MESSAGES[2]);
      }
    }
  }

  @Nullable
  public TData getCached(@NonNull TKey key) {
    return this.store.getValue(this, key);
  }

  @NonNull
  public Handle<TData> createHandle(@NonNull TKey key) {
    CacheRequest request = new CacheRequest(this, key);
    getOrCreateEntry(key).addListener(request);
    return request;
  }

  protected boolean hasEntries(@NonNull TKey key) {
    CacheEntry2 entry = getEntry(key);
    if (entry == null) {
      return false;
    }
    return entry.hasListeners();
  }

  @NonNull
  protected CacheEntry2<TKey, TData> getOrCreateEntry(@NonNull TKey key) {
    return this.store.getOrCreateEntry(this, key);
  }

  @Nullable
  protected CacheEntry2<TKey, TData> getEntry(@NonNull TKey key) {
    return this.store.findEntry(this, key);
  }

  public Handle<TData> putHandle(@NonNull TKey key, @Nullable TData value) {
    Handle<TData> request = createHandle(key);
    putValue(key, value, request);
    return request;
  }

  /** Puts the specified value into this cache.
   *
   * @param key
   * @param value
   * @param request
   * @return
   */
  protected TData putValue(@NonNull TKey key, @Nullable TData value, @Nullable Handle<TData> request) {
    this.pendingFuture = null;

    validateRequest(request);

    return this.store.putValue(this, key, value, request);
  }

  public abstract boolean isLoadable(@Nullable TKey key);

  /** Loads the value with the specified key.
   *
   * @param key
   * @return
   * @throws IOException
   * @throws InterruptedException
   * @throws ExecutionException
   */
  @NonNull
  protected abstract TData load(TKey key) throws InterruptedException, IOException, ExecutionException;

  protected abstract boolean isSynchronous();

  protected final long sizeOf(@NonNull TData obj) {
    TypedCache<TKey, TData> keyDataCache = this.store;
    return estimateSize(keyDataCache.getDataType(), obj);
  }

  /** Loads the value with the specified key without forcing callers to declare
   * exceptions, optionally logging failures.
   *
   * @param key
   * @param logError
   * @return
   */

  @Nullable
  public final TData getQuietly(@NonNull TKey key, boolean logError) {
    try {
      return get2 (key);
    } catch (MissingEntryException | IOException | ExecutionException ex) {
      if (logError) {
        Log.Logs.error(Log.formatException(ex, MESSAGES[0] + this.toString()));
      }
    } catch (InterruptedException ex) {
      //Re-interrupt the thread.
      Thread.currentThread().interrupt();
    }
    return null;
  }

  static <UData> long estimateSize(@NonNull Class<UData> cls, @Nullable UData obj) {
    if (obj == null) {
      return 0;
    }
    if (cls == String.class && obj instanceof String) {
      String str = (String) obj;
      return str.getBytes().length;
    } else if (cls == BufferedImage.class && obj instanceof BufferedImage) {
      BufferedImage img = (BufferedImage) obj;
      return ColorConverter.byteSize(img);
    } else if (cls == Texture.class && obj instanceof Texture) {
      //Approximate minimum size.
      return 8L;
    } else if (cls == byte[].class && obj instanceof byte[]) {
      byte[] bytes = (byte[]) obj;
      return bytes.length;
    } else if (cls == Double.class && obj instanceof Double) {
      return Double.BYTES;
    } else if (cls == Object.class) {
      //Assume a pointer.
      return 8L;
    }
    throw new IllegalArgumentException(MESSAGES[1]);
  }

  @NonNull
  protected abstract String describeKey(@NonNull TKey key);

  protected static LoadingCache<Marker2, Object> createDefault() {
    return new ObjectCache(CacheRegistry.INSTANCE, Marker2.class, Object.class);
  }

  protected static <TData> LoadingCache<Marker2, TData> forValueClass(Class<TData> dataClass) {
    return create(Marker2.class, dataClass);
  }

  private static <TKey, TData> LoadingCache<TKey, TData> create(Class<TKey> keyCls, Class<TData> dataCls) {

    return new ClassKeyedCache(CacheRegistry.INSTANCE, keyCls, dataCls);
  }

  public static <TKey, TData> LoadingCache<TKey, TData> createTyped(Class<TKey> keyCls, Class<TData> dataCls) {

    return new IdentityCache(CacheRegistry.INSTANCE, keyCls, dataCls, dataCls);
  }

  public static void setFlags(String[] newFlags) {
    flags = newFlags;
  }

  public static String[] getFlags() {
    return flags;
  }
}
