/*
 * Element-free annotation whose default class retention hides it from runtime reflection.
 */
package unnamed;

public @interface CacheMarker {
}
