/*
 * Keeps the entries for one exact key class and data class, indexing each entry by its owning
 * LoadingCache together with its key, so several stores share one map. getOrCreateEntry and
 * putValue create or update entries, and findEntry and getValue read them. refreshAll asks each
 * entry to try eviction but keeps it in the map, while evictExpired removes entries that report
 * canRemove.
 */
package unnamed;

import annotations.NonNull;
import annotations.Nullable;

import java.io.File;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
<p>
A gateway to objects "managed" by the cache system
<p>
Holds the entries of one key type and one data type.
*/
public class TypedCache<TKey, TData> {

	/** Identifies an entry by the cache it belongs to and its key. */
	private record KeyedEntry<TKey, TData>(@NonNull LoadingCache<TKey, TData> store, @NonNull TKey key) {
		/**
		 * The record's generated equals and hashCode compare both store and key, so one key under
		 * two stores gives two separate entries. A null component throws here.
		 */
		KeyedEntry {
			Objects.requireNonNull(store);
			Objects.requireNonNull(key);
		}
	}
	
	/**
	 * A concurrent map, so CacheRegistry's scheduled cleanup thread can iterate the map while
	 * other threads add or look up entries.
	 */
	@NonNull private final ConcurrentHashMap<KeyedEntry<TKey, TData>, CacheEntry2<TKey, TData>> entries =
		new ConcurrentHashMap<KeyedEntry<TKey, TData>, CacheEntry2<TKey, TData>>();
	@NonNull private final Class<TKey> keyType;
	@NonNull private final Class<TData> dataType;
	public Class<TData> getDataType() { return this.dataType; }
	public Class<TKey> getKeyType() { return this.keyType; }
	
	private static Set<Class<?>> allowedTypes;
	/**
	 * Index 0 and index 1 build the rejection message in validateType, and index 2 is the format
	 * used by toString.
	 */
	private static final String[] messages;

	// Decodes the packed message table, then fills the allowed key types
	static {
		// Each chunk is XOR-ed with this 7-entry mask combined with a constant, and the character
		// after a chunk gives the next chunk's length.
		final int[] mask = {87, 64, 97, 17, 127, 91, 56};
		String[] decoded = new String[3];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		int chunkLength = ')';
		int position = -1;
		while (true) {
			position++;
			char[] chars = packed.substring(position, position + chunkLength).toCharArray();
			int index = 0;
			do {
				chars[index] = (char) (chars[index] ^ (43 ^ mask[index % 7]));
				index++;
			} while (index < chars.length);
			decoded[count++] = new String(chars).intern();
			if ((position += chunkLength) >= packedLength)
				break;
			chunkLength = packed.charAt(position);
		}
		messages = decoded;
		// Membership is by exact Class identity, so a subclass passed as keyType is accepted only
		// if it passes another test.
		allowedTypes = new HashSet<>(Null.toSet(new Class<?>[] {Integer.class, Long.class, Path.class, File.class}));
	}

	public TypedCache(@NonNull Class<TKey> keyType, @NonNull Class<TData> dataType) {
		this.dataType = Objects.requireNonNull(dataType);
		this.keyType = TypedCache.validateType(keyType);
	}
	@NonNull private static <T> Class<T> validateType(@NonNull Class<T> type) {
		// Accepts records, enums, classes marked with RuntimeMarker, or a listed class. For
		// example, String.class fails all four tests and throws IllegalArgumentException.
		if (Objects.requireNonNull(type).isRecord()
			|| type.isEnum()
			|| type.isAnnotationPresent(RuntimeMarker.class)
			|| TypedCache.allowedTypes.contains(type))
			return type;
		
		throw new IllegalArgumentException(type + TypedCache.messages[0] + TypedCache.messages[1]);
	}
	
	public boolean containsEntry(@NonNull LoadingCache<TKey, TData> store, @NonNull TKey key) {
		CacheEntry2<TKey, TData> entry = this.entries.get(
			this.makeKey(store, key));
		
		if (entry == null) return false;
		
		// A present but unreachable entry counts as absent here, even though findEntry still
		// returns it.
		return entry.isReachable();
	}
	private KeyedEntry<TKey, TData>	makeKey(@NonNull LoadingCache<TKey, TData> store, @NonNull TKey key) {
		return new KeyedEntry<TKey, TData>(store, key);
	}
	@NonNull public CacheEntry2<TKey, TData> getOrCreateEntry(
		@NonNull LoadingCache<TKey, TData> store, @NonNull TKey key)
	{
 		KeyedEntry<TKey, TData> hashingProxy = this.makeKey(store, key);
		
		// computeIfAbsent gives concurrent callers the same single empty entry for a store/key
		// pair.
		return this.entries.computeIfAbsent(hashingProxy,
			forceNull -> new CacheEntry2<>()
			);
	}

	public @Nullable CacheEntry2<TKey, TData> findEntry(@NonNull LoadingCache<TKey, TData> store, @NonNull TKey key) {
		KeyedEntry<TKey, TData> hashingProxy = this.makeKey(store, key);
		return this.entries.get(hashingProxy);
	}
	/** NOTE: Will return null if unavailable or NULL - This is a primitive "gateway". Consumers are expected to consult entry, for extra info! */
	public @Nullable TData getValue(@NonNull LoadingCache<TKey, TData> store, @NonNull TKey key) {
		CacheEntry2<TKey, TData> entry = this.findEntry(store, key);
		if (entry == null) return null;
		
		return entry.resolve();
	}
	/** @return old target if exists */
	public TData putValue(@NonNull LoadingCache<TKey, TData> store, @NonNull TKey key, TData target, @Nullable Handle<TData> reference) {
		// Returns null when a new entry is inserted. Otherwise the existing entry is updated in
		// place by replace, and its result is returned.
		CacheEntry2<TKey, TData> old = this.entries.putIfAbsent(
			this.makeKey(store, key), new CacheEntry2<>(target, reference));
		
		if (old == null) return null;
		
		return old.replace(target, reference);
	}
	
	public void refreshAll() { 
		for (CacheEntry2<TKey, TData> entry : this.entries.values()) {
			// Entries stay in the map, and removal happens only in evictExpired.
			entry.tryEvict();
		}
	}
	public void evictExpired() {
		this.entries.entrySet().removeIf(entry -> entry.getValue().canRemove());
	}
	
	public <RKey, RData> boolean matches(@NonNull Class<RKey> keyClass, @NonNull Class<RData> dataClass){
		// There is no subtype matching: a cache for Integer keys does not answer a request for
		// Number.
		if (this.keyType != keyClass) return false;
		if (this.dataType != dataClass) return false;
		
		return true;
	}
	@SuppressWarnings({ "unchecked" })
	@Nullable
	protected <RKey, RData> TypedCache<RKey, RData> castTo(
		@NonNull Class<RKey> keyClass, @NonNull Class<RData> dataClass)
	{		
		if (!this.matches(keyClass, dataClass))
			return null;

		return (TypedCache<RKey, RData>) this;
	}
	public Offset collectStats() {
		long valueSize = 0;
		long collectedSize = 0;
		
		for (Map.Entry<KeyedEntry<TKey, TData>, CacheEntry2<TKey, TData>> entry : this.entries.entrySet()) {
			LoadingCache<TKey, TData> store = entry.getKey().store;
			CacheEntry2<TKey, TData> cache = entry.getValue();
			
			// A live value adds to the first total. Otherwise a referent that is still held adds
			// to the second total, and an entry with neither adds nothing.
			TData value = cache.getValue();
			if (value != null) {
				valueSize += store.sizeOf(value);
			}else {				
				if (cache.hasReferent())
					collectedSize += store.sizeOf(cache.getReferent());
			}
		}

		return new Offset(valueSize, collectedSize);
	}
	
	@Override
	public String toString() {
		return String.format(TypedCache.messages[2], this.keyType, this.dataType);
	}
	public long size() {
		// Counts all mappings, including entries whose value is gone.
		return this.entries.size();
	}
}
