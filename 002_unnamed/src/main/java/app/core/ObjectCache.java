/*
 * Keeps a concurrent map from layer registries to config entries and runs maintenance passes over
 * it. updateAndRemove has each entry update itself against idle and allocation limits and drops
 * those that then report expired. countAndReport splits entries into active and inactive, sums
 * their loads through computeLoad for one debug line, and adds the two counts to totals owned by
 * the caller.
 */
package app.core;

import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import annotations.NonNull;
import unnamed.CollectionUtil;
import unnamed.Log;

class ObjectCache<D extends LayerRegistry, R extends Config<?>> {
	@NonNull
	private Class<D> keyType;
	@NonNull
	private Class<R> valueType;
	/**
	 * A ConcurrentHashMap lets the maintenance passes iterate while other threads add or remove
	 * entries.
	 */
	@NonNull
	private final ConcurrentHashMap<D, R> items;

	/**
	 * Returns the live map rather than a copy, so changes made through it change the cache.
	 */
	@NonNull
	public Map<D, R> getItems() {
		return items;
	}

	public ObjectCache(@NonNull Class<D> keyType, @NonNull Class<R> valueType) {
		this.keyType = Objects.requireNonNull(keyType);
		this.valueType = Objects.requireNonNull(valueType);
		this.items = new ConcurrentHashMap<>();
	}

	public void clear() {
		items.clear();
	}

	public int size() {
		return items.size();
	}

	public Set<Map.Entry<D, R>> entries() {
		return items.entrySet();
	}

	/**
	 * Updates every item with the two given times and removes the items
	 * that then report themselves as expired.
	 */
	public void updateAndRemove(long maxIdleTime, long maxAllocatedTime) {
		// removeIf on the values view removes the whole map entry. update runs before the expiry
		// check, so each entry is judged on its refreshed state.
		items.values().removeIf(entry -> {
			entry.update(maxIdleTime, maxAllocatedTime);
			return entry.isExpired();
		});
	}

	/**
	 * Logs the load of the active and of the remaining items and adds
	 * their counts to the given totals.
	 */
	public void countAndReport(boolean trigerList, AtomicLong total, AtomicLong memo) {
		AtomicLong _total = new AtomicLong(0);
		AtomicLong _memo = new AtomicLong(0);
		AtomicInteger alive = new AtomicInteger(0);
		AtomicInteger items = new AtomicInteger(0);
		// Active entries feed the first load sum and count; every other entry feeds the second.
		getItems().values().forEach(test -> {
			if (test.isActive()) {
				_total.addAndGet(computeLoad(test));
				alive.incrementAndGet();
				return;
			}
			_memo.addAndGet(computeLoad(test));
			items.incrementAndGet();
		});
		Log.logger.debug(CollectionUtil.format(messages[0], new Object[] { valueType.getSimpleName(), alive.get(),
				CollectionUtil.formatSize(_total.get()), items.get(), CollectionUtil.formatSize(_memo.get()) }));
		Log.logger.debug(messages[1]);
		// Only the counts reach the caller's totals, not the byte loads: two active entries and
		// one inactive add 2 to total and 1 to memo.
		total.addAndGet(alive.get());
		memo.addAndGet(items.get());
	}

	/**
	 * Logs the load of the given item and returns it, or 0 when it has none.
	 */
	static long computeLoad(@NonNull Config<?> test) {
		long load = 0L;
		// Only loaded entries contribute memorySize(true), returned as is even when it is not
		// positive. Pending and all other entries just log and return 0.
		if (test.isLoaded()) {
			load = test.memorySize(true);
			if (load > 0) {
				Log.logger.debug(CollectionUtil.format(messages[4], new Object[] { System.identityHashCode(test),
						test.hashCode(), test, CollectionUtil.formatSize(load) }));
			} else {
				Log.logger.debug(CollectionUtil.format(messages[3], new Object[] { System.identityHashCode(test), test }));
			}
		} else if (test.isPending())
			Log.logger.debug(CollectionUtil.format(messages[2], new Object[] { test }));
		else
			Log.logger.debug(CollectionUtil.format(messages[5], new Object[] { test }));
		return load;
	}
	private static final String[] messages;
	// Decodes the message table from two blocks of length-prefixed encoded chunks
	static {
		String[] decoded = new String[6];
		int count = 0;
		String[] blocks = { "", "" };
		char[] firstLengths = { '-', '\u001e' };
		int[] keys = { 100, 49 };
		int[] mask = { 42, 51, 26, 25, 29, 79, 52 };
		for (int block = 0; block < blocks.length; block++) {
			String data = blocks[block];
			int chunkLength = firstLengths[block];
			int pos = 0;
			while (true) {
				char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
				int index = 0;
				do {
					chars[index] = (char) (chars[index] ^ (keys[block] ^ mask[index % 7]));
					index++;
				} while (index < chars.length);
				decoded[count++] = new String(chars).intern();
				pos += chunkLength;
				if (pos >= data.length())
					break;
				chunkLength = data.charAt(pos);
				pos++;
			}
		}
		messages = decoded;
	}
}
