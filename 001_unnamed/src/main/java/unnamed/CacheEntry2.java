/*
 * Holds one cached value twice, strongly and through a weak reference, and keeps a weak set of
 * handle listeners that pin it. replace installs a value and registers a handle. removeListener
 * calls tryEvict, which drops only the strong value once no listeners remain, so the value can
 * still be recovered through resolve until it is collected. canRemove reports when the entry has
 * neither listeners nor any reachable value.
 */
package unnamed;

import annotations.NonNull;
import annotations.Nullable;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * An entry in a {@link TypedCache}.
 *
 */
final class CacheEntry2<TKey, TData> {

  @Nullable
  private TData value;

  @Nullable
  private WeakReference<TData> valueRef;

  /**
   * The set is backed by a WeakHashMap, so a collected handle leaves the set without
   * removeListener being called, and no eviction attempt follows.
   */
  @NonNull
  private final Set<Handle<TData>> listeners = Collections.newSetFromMap(new WeakHashMap<Handle<TData>, Boolean>());

  /** Whether a load of the entry is under way; a {@link BusyGuard} clears it when the load ends. */
  final java.util.concurrent.atomic.AtomicBoolean busy = new java.util.concurrent.atomic.AtomicBoolean();

  CacheEntry2(@Nullable TData value, @Nullable Handle<TData> initialRef) {
    replace(value, initialRef);
  }

  CacheEntry2() {
    this(null, null);
  }

  @Nullable
  TData getValue() {
    return this.value;
  }

  boolean hasValue() {
    return (getValue() != null);
  }

  boolean isReachable() {
    return (hasValue() || hasReferent());
  }

  void setValue(@Nullable TData value) {
    this.value = value;
  }

  @Nullable
  TData getReferent() {
    if (valueRef == null) {
      return null;
    } else {
      return valueRef.get();
    }

  }

  /**
   * The old value is read through the weak reference before either field changes. A null
   * initialRef registers no listener.
   */
  final TData replace(@Nullable TData value, @Nullable Handle<TData> initialRef) {
    TData oldValue = getReferent();
    setValue(value);
    setReferent(value);

    addListener(initialRef);

    return oldValue;
  }

  /**
   * The weak reference is kept only while LoadingCache.getFlags() is non-null; otherwise valueRef
   * ends up null even for a non-null value.
   */
  private void setReferent(@Nullable TData value) {
    String[] flags = LoadingCache.getFlags();
    if (value != null) {
      this.valueRef = new WeakReference<TData>(value);
      if (flags != null) {
        return;
      }
    }
    this.valueRef = null;
  }

  /**
   * With no strong value, the referent is re-pinned as the strong value; if it was collected, the
   * value stays null.
   */
  @Nullable
  TData resolve() {
    if (!hasValue()) {
      if (this.valueRef == null) {
        return null;
      }
      setValue(this.valueRef.get());
    }
    return getValue();
  }

  protected void clearValue() {
    setValue(null);
  }

  boolean hasReferent() {
    if (this.valueRef != null && this.valueRef.get() != null) {
      return true;
    } else {
      return false;
    }
  }

  boolean isWeaklyHeld() {
    if (!hasValue() && hasReferent()) {
      return true;
    } else {
      return false;
    }
  }

  boolean hasListeners() {
    return !listeners.isEmpty();
  }
  
  /**
   * Eviction clears only the strong value, while removal also needs the weak referent to be gone.
   */
  boolean canEvict() {
    return !hasListeners() && hasValue();
  }

  boolean canRemove() {
    return !hasListeners() && !isReachable();
  }

  /**
   * Null gives FAIL, a handle already in the set gives SKIP, and a new handle gives SUCCESS.
   */
  LoadResult addListener(@Nullable Handle<TData> listener) {
    if (listener == null) {
      return LoadResult.FAIL;
    }
    boolean result = this.listeners.add(listener);

    return result ? LoadResult.SUCCESS : LoadResult.SKIP;
  }

  public boolean removeListener(@Nullable Handle<TData> relinquishedListener) {
    // Eviction is attempted only when the handle was actually in the set.
    if (!this.listeners.remove(relinquishedListener)) {
      return false;
    }
    tryEvict();
    return true;
  }

  public boolean tryEvict() {
    //Evict this entry if there are no listeners and if there is still a value held.
    if (!canEvict()) {
      return false;
    }
    clearValue();
    return true;
  }

  public boolean hasListener(Handle<TData> handle) {
    return listeners.contains(handle);
  }

}
