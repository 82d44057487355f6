/*
 * Stores the entries for one key/data type pair in a ConcurrentHashMap keyed by the owning
 * AsyncCache together with the key, so several caches can share one store. The constructor accepts
 * only certain key types. AsyncCache calls in for lookup, entry creation, insertion and update,
 * while bulk operations release strong references, prune unused entries and total estimated sizes
 * per owner.
 */
package unnamed;

import annotations.NonNull;
import annotations.Nullable2;

import java.io.File;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class ValueCache<TKey, TData> {


    /**
     * Key classes accepted in addition to records, enums and classes annotated with RuntimeMarker.
     */
    private static Set<Class<?>> knownTypes;
    private static final String[] STRINGS;

    static {
        String[] decoded = new String[3];
        int count = 0;
        String packed = "";
        int packedLength = ""
                .length();
        char chunkLength = '\u0017';
        int offset = -1;
        // Each chunk is XOR-decoded; the length of the next chunk follows it in the packed text
        while (true) {
            offset++;
            char[] chars = packed.substring(offset, offset + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 31;
                        break;
                    case 1:
                        mask = 57;
                        break;
                    case 2:
                        mask = 82;
                        break;
                    case 3:
                        mask = 103;
                        break;
                    case 4:
                        mask = 45;
                        break;
                    case 5:
                        mask = 35;
                        break;
                    default:
                        mask = 127;
                        break;
                }
                // As in AsyncCache, the XOR key repeats every seven characters.
                chars[index] = (char) (chars[index] ^ (41 ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((offset += chunkLength) < packedLength) {
                chunkLength = packed.charAt(offset);
                continue;
            }
            break;
        }
        STRINGS = decoded;
        // Filled after the string table is built, and read by validateType when each ValueCache is
        // constructed.
        knownTypes = new HashSet<>(CollectionUtil.listOf(new Class[]{
                Integer.class,
                Long.class,
                Path.class,
                File.class
        }));
    }

    @NonNull
    private final ConcurrentHashMap<KeyedEntry<TKey, TData>, CacheEntry<TKey, TData>> entries = new ConcurrentHashMap<>();
    @NonNull
    private final Class<TKey> keyType;
    @NonNull
    private final Class<TData> dataType;

    public Class<TData> getDataType() {
        return this.dataType;
    }

    public Class<TKey> getKeyType() {
        return this.keyType;
    }

    public ValueCache(@NonNull Class<TKey> keyType, @NonNull Class<TData> dataType) {
        // Only the key type is restricted; the data type is just null-checked, and it is checked
        // first.
        this.dataType = Objects.requireNonNull(dataType);
        this.keyType = validateType(keyType);
    }

    @NonNull
    private static <T> Class<T> validateType(@NonNull Class<T> type) {
        Objects.requireNonNull(type);

        if (type.isRecord() || type.isEnum() || type.isAnnotationPresent(RuntimeMarker.class) || knownTypes.contains(type))
            return type;

        // The exception message joins the rejected class with two decoded texts.
        throw new IllegalArgumentException(type + STRINGS[1] + STRINGS[2]);
    }

    public boolean containsKey(@NonNull AsyncCache<TKey, TData> source, @NonNull TKey key) {

        var entry = this.entries.get(this.toEntryKey(source, key));
        return entry != null && entry.hasValue();
    }

    private KeyedEntry<TKey, TData> toEntryKey(@NonNull AsyncCache<TKey, TData> source, @NonNull TKey key) {
        return new KeyedEntry<>(source, key);
    }

    @NonNull
    public CacheEntry<TKey, TData> getOrCreateEntry(@NonNull AsyncCache<TKey, TData> source, @NonNull TKey key) {
        // computeIfAbsent creates an empty entry atomically, so concurrent callers for the same
        // owner and key get the same entry.
        return this.entries.computeIfAbsent(this.toEntryKey(source, key), in -> new CacheEntry<>());
    }

    @Nullable2
    public CacheEntry<TKey, TData> findEntry(@NonNull AsyncCache<TKey, TData> source, @NonNull TKey key) {
        return this.entries.get(this.toEntryKey(source, key));
    }

    @Nullable2
    public TData getData(@NonNull AsyncCache<TKey, TData> source, @NonNull TKey key) {
        var entry = this.findEntry(source, key);
        // entry.get() can put a still-live weak value back as the strong reference, so a read can
        // re-pin data.
        return entry == null ? null : entry.get();
    }

    public TData putData(@NonNull AsyncCache<TKey, TData> source, @NonNull TKey key, TData data, @Nullable2 Ticket<TData> listener) {
        // A new entry is built even when one already exists. In that case the existing entry is
        // updated and its previous weak value is returned, while null is returned for a new
        // insertion.
        var entry = this.entries.putIfAbsent(this.toEntryKey(source, key), new CacheEntry<>(data, listener));
        return entry == null ? null : entry.update(data, listener);
    }

    /**
     * Entries stay in the map; only those with no listeners lose their strong value, and weak
     * references are untouched.
     */
    public void clearEntries() {
        for (var entry : this.entries.values()) {
            entry.releaseStrong();
        }
    }

    public void removeUnused() {
        this.entries.entrySet().removeIf(e -> e.getValue().isUnused());
    }

    public <RKey, RData> boolean matchesTypes(@NonNull Class<RKey> keyType, @NonNull Class<RData> dataType) {
        // Compares Class objects by identity, so subtypes or supertypes do not match.
        return this.keyType == keyType && this.dataType == dataType;

    }

    @Nullable2
    protected <RKey, RData> ValueCache<RKey, RData> narrow(@NonNull Class<RKey> keyType, @NonNull Class<RData> dataType) {
        // Returns this under the requested type parameters when both classes match exactly,
        // otherwise null.
        return this.matchesTypes(keyType, dataType) ? (ValueCache<RKey, RData>) this : null;
    }

    /**
     * The first component sums strongly held data, and the second sums data reachable only weakly.
     * For example, one strong String "ab" and one weak-only Double give (2, 8). An entry with a
     * strong value is counted only in the first component.
     */
    public LongVector2 computeStats() {
        long casheBytes = 0, virtualBytes = 0;

        for (var entry : this.entries.entrySet()) {
            // Sizes are estimated by the owning AsyncCache, whose estimateSize uses this store's
            // data type.
            var cache = entry.getKey().store();
            var cacheEntry = entry.getValue();

            var data = cacheEntry.getStrong();

            if (data != null) {
                casheBytes += cache.sizeOf(data);
                continue;
            }

            if (cacheEntry.hasWeak()) {
                // If the weak referent is collected after hasWeak, getWeak yields null and
                // estimateSize adds 0.
                virtualBytes += cache.sizeOf(cacheEntry.getWeak());
            }
        }

        return new LongVector2(casheBytes, virtualBytes);
    }

    @Override
    public String toString() {
        return String.format(STRINGS[0], this.keyType, this.dataType);
    }

    public long size() {
        return this.entries.size();
    }
}
