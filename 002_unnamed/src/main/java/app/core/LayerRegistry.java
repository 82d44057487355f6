package app.core;

/**
 * Base of the keys that cached resources are registered and found under: two keys that are equal
 * find the same resource, so every key says what makes it equal.
 */
public abstract class LayerRegistry {

    /**
     * Redeclared abstract, so every subclass must supply its own equality and hash.
     */
    @Override
    public abstract boolean equals(Object other);

    @Override
    public abstract int hashCode();
}
