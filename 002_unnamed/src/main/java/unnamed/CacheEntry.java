/*
 * Holds one cached value both strongly and through a WeakReference, along with a weakly held set
 * of tickets that have registered interest in it. The strong reference can be dropped only while
 * no tickets remain, after which the value lives only as long as something else reaches it. get()
 * puts the strong reference back from the weak one when the value is still alive, and ValueCache
 * uses hasValue, isUnused and releaseStrong to decide what to report, release and prune.
 */
package unnamed;

import annotations.NonNull;
import annotations.Nullable2;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

final class CacheEntry<TKey, TData> {
    @Nullable2
    private TData value;
    @Nullable2
    private WeakReference<TData> weakValue;
    @NonNull
    private final Set<Ticket<TData>> listeners = Collections.newSetFromMap(new WeakHashMap<>());

    CacheEntry(@Nullable2 TData data, @Nullable2 Ticket<TData> listener) {
        this.update(data, listener);
    }

    /**
     * Drops the strong value only when no listeners remain and a strong value exists; it returns
     * whether it dropped one.
     */
    public boolean releaseStrong() {
        if (!this.canRelease()) {
            return false;
        } else {
            this.clearStrong();
            return true;
        }
    }

    CacheEntry() {
        this(null, null);
    }

    @Nullable2
    TData getStrong() {
        return this.value;
    }

    boolean hasStrong() {
        return this.getStrong() != null;
    }

    boolean hasValue() {
        return this.hasStrong() || this.hasWeak();
    }

    void setStrong(@Nullable2 TData nextValue) {
        this.value = nextValue;
    }

    @Nullable2
    TData getWeak() {
        return this.weakValue == null ? null : this.weakValue.get();
    }

    // Returns the value that was weakly held before the update
    final TData update(@Nullable2 TData nextData, @Nullable2 Ticket<TData> nextListener) {
        var prevValue = this.getWeak();
        this.setStrong(nextData);
        this.setWeak(nextData);
        // A null listener is ignored by addListener.
        this.addListener(nextListener);
        return prevValue;
    }

    private void setWeak(@Nullable2 TData nextValue) {
        if (nextValue != null) {
            this.weakValue = new WeakReference<>(nextValue);
        } else {
            this.weakValue = null;
        }
    }

    // Restores the strong reference from the weak one when it is still reachable
    @Nullable2
    TData get() {
        if (!this.hasStrong()) {
            if (this.weakValue == null)
                return null;
            // If the weak referent was already collected, this stores null and the method returns
            // null.
            this.setStrong(this.weakValue.get());
        }
        return this.getStrong();
    }

    protected void clearStrong() {
        this.setStrong(null);
    }

    boolean hasWeak() {
        return this.weakValue != null && this.weakValue.get() != null;
    }

    boolean isWeakOnly() {
        return !this.hasStrong() && this.hasWeak();
    }

    boolean hasListeners() {
        return !this.listeners.isEmpty();
    }

    boolean canRelease() {
        return !this.hasListeners() && this.hasStrong();
    }

    /**
     * ValueCache.removeUnused drops entries for which this is true.
     */
    boolean isUnused() {
        return !this.hasListeners() && !this.hasValue();
    }

    /**
     * Returns FAIL for null, SKIP when the ticket is already registered, and SUCCESS when it is
     * newly added.
     */
    CopyResult addListener(@Nullable2 Ticket<TData> listener) {
        if (listener == null)
            return CopyResult.FAIL;

        else
            return this.listeners.add(listener) ? CopyResult.SUCCESS
                    : CopyResult.SKIP;
    }

    public boolean removeListener(@Nullable2 Ticket<TData> listener) {
        if (!this.listeners.remove(listener)) {
            return false;
        } else {
            // After a successful removal, the strong value is released only when this was the last
            // listener.
            this.releaseStrong();
            return true;
        }
    }

    public boolean hasListener(Ticket<TData> listener) {
        return this.listeners.contains(listener);
    }
}
