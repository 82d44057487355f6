// Stand-in for the license4j licence library (com.license4j), which is not on Maven Central; it always refuses.
package com.license4j;

/**
 * Told when the floating licence server can't be reached.
 */
public interface FloatingLicenseServerConnectionErrorHandler {

    void floatingLicenseServerConnectionError(License license);
}
