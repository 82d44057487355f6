// Stand-in for the Cryptlex LexActivator licence library (com.cryptlex.lexactivator), which is not on Maven Central; it always refuses.
package com.cryptlex.lexactivator;

/**
 * A feature flag of the licensed product version: whether it is enabled, and its data.
 */
public class ProductVersionFeatureFlag {

    public final String name;
    public final boolean enabled;
    public final String data;

    public ProductVersionFeatureFlag(String name, boolean enabled, String data) {
        this.name = name;
        this.enabled = enabled;
        this.data = data;
    }
}
