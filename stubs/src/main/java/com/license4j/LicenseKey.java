// Stand-in for the license4j licence library (com.license4j), which is not on Maven Central; it always refuses.
package com.license4j;

/**
 * A licence key as the user entered it.
 */
public final class LicenseKey {

    private final String theKey;

    LicenseKey(String theKey) {
        this.theKey = theKey;
    }

    public String getTheKey() {
        return theKey;
    }

    @Override
    public String toString() {
        return theKey;
    }
}
