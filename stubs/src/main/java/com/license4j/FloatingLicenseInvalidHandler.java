// Stand-in for the license4j licence library (com.license4j), which is not on Maven Central; it always refuses.
package com.license4j;

/**
 * Told when a floating licence is no longer valid.
 */
public interface FloatingLicenseInvalidHandler {

    void floatingLicenseInvalid(License license);
}
