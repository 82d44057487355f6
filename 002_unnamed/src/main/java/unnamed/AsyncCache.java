/*
 * Loads keyed values synchronously or asynchronously and stores them in a ValueCache taken from a
 * CacheRegistry, where each entry is keyed by this cache instance together with the key. Lookups
 * first try peekValue, then reject keys that fail isValid, and only then load through the subclass
 * hooks load or createFuture. A single pendingLoad future lets callers that arrive while a load is
 * running wait on that load instead of starting another; storeValue clears the field once a result
 * is stored. Tickets returned by request and loadWith register interest in an entry and keep its
 * strong reference from being released.
 */
package unnamed;

import annotations.NonNull;
import annotations.Nullable2;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.Objects;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.function.BiFunction;
import java.util.function.Function;

import org.jogamp.java3d.Texture;

public abstract class AsyncCache<TKey, TData> {


    /**
     * Shared store for this key/data type pair; because entries are keyed by owner plus key,
     * several AsyncCache instances can keep separate entries in one ValueCache.
     */
    @NonNull
    final ValueCache<TKey, TData> cache;
    @NonNull
    final CacheRegistry source;
    /**
     * Future of the load in progress; it is set under the instance lock in loadNow and startLoad,
     * and set back to null by storeValue.
     */
    private CompletableFuture<TData> pendingLoad;
    private static String tag;
    /**
     * Three decoded message texts built in the static block, used as error text by estimateSize
     * (0), getQuietly (1) and checkRequest (2).
     */
    private static final String[] STRINGS;

    static {
        String[] decoded = new String[3];
        int count = 0;
        String packed = "";
        int packedLength = ""
                .length();
        char chunkLength = '\\';
        int offset = -1;
        // The static tag is reset before the string table is built.
        setTag(null);
        // Each chunk is XOR-decoded; the length of the next chunk follows it in the packed text
        while (true) {
            offset++;
            char[] chars = packed.substring(offset, offset + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 94;
                        break;
                    case 1:
                        mask = 72;
                        break;
                    case 2:
                        mask = 112;
                        break;
                    case 3:
                        mask = 17;
                        break;
                    case 4:
                        mask = 35;
                        break;
                    case 5:
                        mask = 38;
                        break;
                    default:
                        mask = 18;
                        break;
                }
                // The key for each character cycles with period seven through the mask table and
                // is combined with a fixed value before the XOR.
                chars[index] = (char) (chars[index] ^ (16 ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            // The offset moves past the chunk just decoded; the character there gives the next
            // chunk length, and the offset++ at the top of the loop then skips that length
            // character.
            if ((offset += chunkLength) < packedLength) {
                chunkLength = packed.charAt(offset);
                continue;
            }
            break;
        }
        STRINGS = decoded;
    }

    public AsyncCache(@NonNull CacheRegistry source, @NonNull Class<TKey> keyType, @NonNull Class<TData> dataType) {
        // A null source throws NullPointerException here, before the registry is asked for a
        // cache.
        this.source = Objects.requireNonNull(source);
        this.cache = this.source.getOrCreateCache(keyType, dataType);
    }

    protected CacheRegistry getSource() {
        return this.source;
    }

    /**
     * Returns the cached value if one is reachable; otherwise it throws ResourceException for a
     * key that fails isValid, or else loads the value synchronously through loadNow.
     */
    protected TData loadValue(@NonNull TKey key, @Nullable2 Ticket<TData> listener) throws ResourceException, InterruptedException, ExecutionException, IOException {
        var target = this.peekValue(key);
        if (target != null)
            return target;

        if (!this.isValid(key))
            throw new ResourceException(this, key);

        return this.loadNow(key, listener);
    }

    // A load already in progress is awaited instead of starting another one
    protected final TData loadNow(TKey slot, Ticket<TData> listener) throws InterruptedException, ExecutionException, ResourceException, IOException {
        CompletableFuture future;
        // Checking and setting pendingLoad under the instance lock means only one caller creates
        // the future, and every later caller blocks in get() until that future completes.
        synchronized (this) {

            if (this.pendingLoad != null)
                return this.pendingLoad.get();
            future = new CompletableFuture();
            this.pendingLoad = future;
        }

        // The load runs outside the lock, so other threads can reach the waiting branch while it
        // runs.
        var data = this.load(slot);
        // With no listener given, a fresh CacheTicket for the slot is registered, so the stored
        // entry always gets a listener from this path.
        var safeListener = listener != null ? listener : this.newRequest(slot);
        // storeValue clears pendingLoad before the future is completed, and waiters already
        // holding the future still receive the data.
        this.storeValue(slot, data, safeListener);
        future.complete(data);
        return data;
    }

    public TData getValue(@NonNull TKey slot) throws ResourceException, InterruptedException, ExecutionException, IOException {
        return this.loadValue(slot, null);
    }

    @NonNull
    public final CompletableFuture<TData> getAsync(@NonNull TKey slot) {
        return this.getAsyncWithListener(slot, null);
    }

    /**
     * Follows the same steps as loadValue, but reports a cached hit as a completed future and an
     * invalid key as a failed future instead of throwing.
     */
    protected final CompletableFuture<TData> getAsyncWithListener(TKey slot, CacheTicket listener) {
        var target = this.peekValue(slot);

        if (target != null)
            return CompletableFuture.completedFuture(target);

        if (!this.isValid(slot))
            return CompletableFuture.failedFuture(new ResourceException(this, slot));

        return this.startLoad(slot, listener);
    }

    /**
     * If no load is pending, the subclass future is chained with storeValue so the result is
     * cached when it completes, and that chained future becomes pendingLoad. If a load is pending
     * and a listener is given, the caller gets a derived future that registers the listener on the
     * entry after completion. In any other case the pending future itself is returned.
     */
    synchronized CompletableFuture<TData> startLoad(TKey slot, @Nullable2 CacheTicket listener) {
        if (this.pendingLoad == null) {
            this.pendingLoad = this.createFuture(slot).thenApply(val -> {
                this.storeValue(slot, val, listener);
                return val;
            });
        } else if (listener != null) {
            return this.pendingLoad.thenApply(val -> {
                this.findSlot(slot).addListener(listener);
                return val;
            });
        }

        return this.pendingLoad;
    }

    protected abstract CompletableFuture<TData> createFuture(TKey slot);

    public final <UData> AsyncCache<TKey, UData> mapValues(Class<UData> type, BiFunction<TKey, TData, UData> mapper) {
        return new ValueMappedCache<>(this, this.getSource(), type, mapper);
    }

    public <UKey> AsyncCache<UKey, TData> mapKeys(Class<UKey> type, Function<UKey, TKey> mapper) {
        return new KeyMappedAsyncCache<>(
                this, this.getSource(), type, this.cache.getDataType(), mapper
        );
    }

    protected CacheTicket newRequest(@NonNull TKey slot) {
        return new CacheTicket(this, slot);
    }

    /**
     * True only when an entry exists and still holds a strong value or a weakly reachable one.
     */
    public boolean isCached(@NonNull TKey slot) {
        return this.cache.containsKey(this, slot);
    }

    void checkRequest(@Nullable2 Ticket<TData> listener) {
        // Only CacheTicket instances are checked for ownership, so null and other Ticket
        // implementations pass.
        if (listener instanceof CacheTicket l && !l.belongsTo(this))
            throw new IllegalArgumentException(STRINGS[2]);
    }

    @Nullable2
    public TData peekValue(@NonNull TKey slot) {
        return this.cache.getData(this, slot);
    }

    /**
     * Creates the entry if needed, and the registered ticket keeps canRelease false and isUnused
     * false for that entry.
     */
    @NonNull
    public Ticket<TData> request(@NonNull TKey slot) {
        var listener = new CacheTicket(this, slot);
        this.getOrCreateSlot(slot).addListener(listener);
        return listener;
    }

    protected boolean hasPendingListeners(@NonNull TKey slot) {
        var entry = this.findSlot(slot);
        return entry != null && entry.hasListeners();
    }

    @NonNull
    protected CacheEntry<TKey, TData> getOrCreateSlot(@NonNull TKey slot) {
        return this.cache.getOrCreateEntry(this, slot);
    }

    @Nullable2
    protected CacheEntry<TKey, TData> findSlot(@NonNull TKey slot) {
        return this.cache.findEntry(this, slot);
    }

    /**
     * Stores the given data, which may be null, directly without calling load, and ties it to a
     * newly registered ticket.
     */
    public Ticket<TData> loadWith(@NonNull TKey slot, @Nullable2 TData data) {
        var listener = this.request(slot);
        this.storeValue(slot, data, listener);
        return listener;
    }

    /**
     * Returns the previously weakly held value when an entry already existed, or null when putData
     * created a new entry.
     */
    protected TData storeValue(@NonNull TKey slot, @Nullable2 TData data, @Nullable2 Ticket<TData> listener) {
        this.pendingLoad = null;
        this.checkRequest(listener);
        return this.cache.putData(this, slot, data, listener);
    }

    public abstract boolean isValid(@Nullable2 TKey key);

    @NonNull
    protected abstract TData load(TKey slot) throws InterruptedException, IOException, ExecutionException;

    protected abstract boolean isOpen();

    protected final long sizeOf(@NonNull TData data) {
        return estimateSize(this.cache.getDataType(), data);
    }

    @Nullable2
    public final TData getQuietly(@NonNull TKey slot, boolean log) {
        try {
            return this.getValue(slot);

        } catch (ResourceException | IOException | ExecutionException e) {

            if (log)
                Log.logger.error(Log.describe(e, STRINGS[1] + this.toString()));

        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();

        }

        return null;
    }

    /**
     * Both the declared data type and the runtime class must match a case. A String counts its
     * bytes in the platform default charset, so "abc" gives 3; Texture, Double and Object count a
     * fixed 8; null counts 0; any other type throws IllegalArgumentException.
     */
    static <UData> long estimateSize(@NonNull Class<UData> dataType, @Nullable2 UData data) {
        if (data == null)
            return 0;

        if (dataType == String.class && data instanceof String) {
            return ((String) data).getBytes().length;
        }
        if (dataType == BufferedImage.class && data instanceof BufferedImage) {
            return ImageUtil.byteSize((BufferedImage) data);
        }
        if (dataType == Texture.class && data instanceof Texture) {
            return 8;
        }
        if (dataType == byte[].class && data instanceof byte[]) {
            return ((byte[]) data).length;
        }

        if (dataType == Double.class && data instanceof Double) {
            return 8;
        }
        if (dataType == Object.class)
            return 8;

        throw new IllegalArgumentException(STRINGS[0]);
    }

    @NonNull
    protected abstract String keyName(@NonNull TKey key);

    /**
     * Uses LockToken keys with Object data in the registry's shared INSTANCE.
     */
    protected static AsyncCache<LockToken, Object> createDefault() {
        return new SimpleCache<>(CacheRegistry.INSTANCE, LockToken.class, Object.class);
    }

    protected static <TData> AsyncCache<LockToken, TData> forType(Class<TData> type) {
        return create(LockToken.class, type);
    }

    private static <TKey, TData> AsyncCache<TKey, TData> create(Class<TKey> keyType, Class<TData> dataType) {
        return new SimpleCache(CacheRegistry.INSTANCE, keyType, dataType);
    }

    public static <TKey, TData> AsyncCache<TKey, TData> createWithDefaults(Class<TKey> keyType, Class<TData> dataType) {
        // The data type is passed twice to the DirectCache constructor.
        return new DirectCache(CacheRegistry.INSTANCE, keyType, dataType, dataType);
    }

    public static void setTag(String tag){
        AsyncCache.tag = tag;
    }

    public static String getTag(){
        return AsyncCache.tag;
    }
}
