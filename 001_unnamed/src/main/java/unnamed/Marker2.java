/*
 * Wraps one value, and the no-argument form uses a fresh Object.
 */
package unnamed;

@RuntimeMarker
record Marker2(Object value) {
    Marker2() {
        this(new Object());
    }
}
