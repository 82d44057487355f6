// Stand-in for the Cryptlex LexActivator licence library (com.cryptlex.lexactivator), which is not on Maven Central; it always refuses.
package com.cryptlex.lexactivator;

/**
 * Use counts of a licence meter attribute.
 */
public class LicenseMeterAttribute {

    public final String name;
    public final int allowedUses;
    public final int totalUses;
    public final int grossUses;

    public LicenseMeterAttribute(String name, int allowedUses, int totalUses, int grossUses) {
        this.name = name;
        this.allowedUses = allowedUses;
        this.totalUses = totalUses;
        this.grossUses = grossUses;
    }
}
