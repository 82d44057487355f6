// Stand-in for the Cryptlex LexFloatClient licence library (com.cryptlex.lexfloatclient), which is not on Maven Central; it always refuses.
package com.cryptlex.lexfloatclient;

/**
 * Use counts of a licence meter attribute.
 */
public class HostLicenseMeterAttribute {

    public final String name;
    public final int allowedUses;
    public final int totalUses;
    public final int grossUses;

    public HostLicenseMeterAttribute(String name, int allowedUses, int totalUses, int grossUses) {
        this.name = name;
        this.allowedUses = allowedUses;
        this.totalUses = totalUses;
        this.grossUses = grossUses;
    }
}
