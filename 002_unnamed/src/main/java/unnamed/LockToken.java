/*
 * Wraps a lock object; the no-argument constructor supplies a fresh Object.
 */
package unnamed;

@RuntimeMarker
record LockToken(Object lock) {
    LockToken() {
        this(new Object());
    }
}
