/*
 * Checks a cache entry that holds its value strongly, can drop to a weak reference, and gets the
 * strong one back on get. The value may be released only while no holder is registered. When the
 * last holder is removed, the strong reference goes too.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.concurrent.CompletableFuture;

import org.junit.jupiter.api.Test;

class CacheEntryTest {

    /** A ticket that only stands for a holder of the entry. */
    private static final class Holder implements Ticket<String> {
        @Override public String get() { return null; }
        @Override public String getIfPresent() { return null; }
        @Override public String resolve(boolean varForceReload) { return null; }
        @Override public CompletableFuture<String> getFuture() { return null; }
        @Override public void release() { }
        @Override public boolean isDone() { return false; }
        @Override public boolean isCancelled() { return false; }
        @Override public String replace(String value) { return null; }
        @Override public boolean isLoading() { return false; }
    }

    @Test
    void anUnheldValueIsReleasedToTheWeakReferenceAndComesBackOnGet() {
        // new String makes a distinct object, so assertSame below proves that get hands back this
        // very instance.
        String value = new String("tile-0");
        CacheEntry<String, String> entry = new CacheEntry<>(value, null);
        assertTrue(entry.canRelease());

        // With no holder the strong reference can be dropped. The test's own variable keeps the
        // value reachable, so the weak reference cannot be cleared before get.
        assertTrue(entry.releaseStrong());
        assertFalse(entry.hasStrong());
        assertTrue(entry.isWeakOnly());
        // Weak-only differs from unused: the value is still held weakly.
        assertFalse(entry.isUnused());

        // get takes the value from the weak reference and holds it strongly again.
        assertSame(value, entry.get());
        assertTrue(entry.hasStrong());

        // update hands back the value held before
        assertSame(value, entry.update("tile-1", null));
        assertEquals("tile-1", entry.get());

        // An entry built with no value is unused: get gives null and there is nothing to release.
        CacheEntry<String, String> empty = new CacheEntry<>();
        assertTrue(empty.isUnused());
        assertNull(empty.get());
        assertFalse(empty.releaseStrong());
    }

    @Test
    void aHeldValueStaysUntilItsLastHolderLeaves() {
        Holder holder = new Holder();
        CacheEntry<String, String> entry = new CacheEntry<>("block-3", holder);
        // The holder passed at construction is already registered, so adding it again is skipped,
        // and a null listener fails.
        assertEquals(CopyResult.SKIP, entry.addListener(holder));
        assertEquals(CopyResult.FAIL, entry.addListener(null));
        assertTrue(entry.hasListener(holder));

        // While a holder is registered, the strong reference cannot be released.
        assertFalse(entry.canRelease());
        assertFalse(entry.releaseStrong());
        assertTrue(entry.hasStrong());

        // Removing the last holder also drops the strong reference, and a second removal finds
        // nothing to remove.
        assertTrue(entry.removeListener(holder));
        assertFalse(entry.hasStrong());
        assertFalse(entry.hasListeners());
        assertFalse(entry.removeListener(holder));
    }
}
